/*
 * Stand-in for the mainframe source-management REST server, which can't be had here. It serves the
 * paths the jobs call on localhost, at the port setting rest.port, and computes every answer from
 * its inventory (inventory.json beside it) and the request. Elements that are added and packages
 * live in its memory until it stops.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

@Path("{datasource}")
@Produces(MediaType.APPLICATION_JSON)
public class RestServerStub {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String[] PACKAGE_FIELDS = {"description", "type", "sharable", "backout", "promotion",
			"validateSCL", "ewfromdate", "ewfromtime", "ewtodate", "ewtotime", "notesfile", "fromDSN", "fromMember"};
	private static final String[] CAST_OPTIONS = {"backout", "validateComponents", "ewfromdate", "ewfromtime",
			"ewtodate", "ewtotime"};
	/** The inventory, read from inventory.json; added elements join its "elements". */
	public static ObjectNode inventory;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final Map<String, ObjectNode> PACKAGES = new LinkedHashMap<>();
	private static int generatedIds;

	@PathParam("datasource")
	private String datasource;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.getInteger("rest.port", 9080));
		System.out.println("REST server stub at http://localhost:" + server.getAddress().getPort() + "/api");
	}

	/** Starts the stub on localhost at the port (0 takes a free one), with a fresh inventory. */
	public static HttpServer start(int port) throws IOException {
		try (InputStream in = RestServerStub.class.getResourceAsStream("/inventory.json")) {
			inventory = (ObjectNode) MAPPER.readTree(in);
		}
		PACKAGES.clear();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api", ContainerFactory.createContainer(HttpHandler.class,
				new ResourceConfig(RestServerStub.class, MultiPartFeature.class)));
		server.start();
		return server;
	}

	@GET
	@Path("env/{env}/stgnum")
	public String stages(@PathParam("env") String env) {
		return list("stages", env, "*");
	}

	@GET
	@Path("env/{env}/stgnum/{stage}")
	public String stage(@PathParam("env") String env, @PathParam("stage") String stage) {
		return list("stages", env, stage);
	}

	@GET
	@Path("env/{env}/stgnum/{stage}/sys")
	public String systems(@PathParam("env") String env, @PathParam("stage") String stage) {
		return list("systems", env, stage);
	}

	@GET
	@Path("env/{env}/stgnum/{stage}/sys/{system}")
	public String system(@PathParam("env") String env, @PathParam("stage") String stage,
			@PathParam("system") String system) {
		return list("systems", env, stage, "sysName", system);
	}

	@GET
	@Path("env/{env}/stgnum/{stage}/sys/{system}/subsys")
	public String subsystems(@PathParam("env") String env, @PathParam("stage") String stage,
			@PathParam("system") String system) {
		return list("subsystems", env, stage, "sysName", system);
	}

	@GET
	@Path("env/{env}/stgnum/{stage}/sys/{system}/subsys/{subsystem}")
	public String subsystem(@PathParam("env") String env, @PathParam("stage") String stage,
			@PathParam("system") String system, @PathParam("subsystem") String subsystem) {
		return list("subsystems", env, stage, "sysName", system, "sbsName", subsystem);
	}

	/**
	 * search=yes also takes the stages after the given one in the environment, as a search up the
	 * map would; return=first keeps the first match of each processor group name.
	 */
	@GET
	@Path("env/{env}/stgnum/{stage}/sys/{system}/type/{type}/pgroup")
	public String processorGroups(@PathParam("env") String env, @PathParam("stage") String stage,
			@PathParam("system") String system, @PathParam("type") String type, @QueryParam("search") String search,
			@QueryParam("return") String returnParam) {
		boolean up = "yes".equals(search);
		List<JsonNode> groups = find("processorGroups", env, up ? "*" : stage, "sysName", system, "typeName", type);
		if (up) {
			groups.removeIf(group -> !stage.equals("*") && group.path("stgNum").asText().compareTo(stage) < 0);
		}
		if ("first".equals(returnParam)) {
			Set<String> names = new HashSet<>();
			groups.removeIf(group -> !names.add(group.path("procGrpName").asText()));
		}
		return answer(0, List.of(), null, groups);
	}

	@GET
	@Path("env/{env}/stgnum/{stage}/sys/{system}/subsys/{subsystem}/type/{type}/ele/{element}/acm")
	public String acm(@PathParam("env") String env, @PathParam("stage") String stage,
			@PathParam("system") String system, @PathParam("subsystem") String subsystem,
			@PathParam("type") String type, @PathParam("element") String element) {
		return list("elements", env, stage, "sysName", system, "sbsName", subsystem, "typeName", type, "elmName", element);
	}

	@POST
	@Path("env/{env}/stgnum/{stage}/sys/{system}/subsys/{subsystem}/type/{type}/ele/{element}")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public String addElement(@PathParam("env") String env, @PathParam("stage") String stage,
			@PathParam("system") String system, @PathParam("subsystem") String subsystem,
			@PathParam("type") String type, @PathParam("element") String element, FormDataMultiPart form) {
		return element(env, stage, system, subsystem, type, element, form, false);
	}

	@PUT
	@Path("env/{env}/stgnum/{stage}/sys/{system}/subsys/{subsystem}/type/{type}/ele/{element}")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public String updateElement(@PathParam("env") String env, @PathParam("stage") String stage,
			@PathParam("system") String system, @PathParam("subsystem") String subsystem,
			@PathParam("type") String type, @PathParam("element") String element, FormDataMultiPart form) {
		return element(env, stage, system, subsystem, type, element, form, true);
	}

	/**
	 * Adds a new element at 0100, or replaces an existing one's text and raises its level. The
	 * report states the VVLL and, for a synchronize request, what sync in place did with it.
	 */
	private synchronized String element(String env, String stage, String system, String subsystem, String type,
			String name, FormDataMultiPart form, boolean update) {
		checkDatasource();
		if (find("types", env, stage, "sysName", system, "typeName", type).isEmpty()) {
			String message = "Type " + type + " is not defined at " + env + "/" + stage + "/" + system;
			throw error(404, message, report(List.of(message)));
		}
		List<JsonNode> found = find("elements", env, stage, "sysName", system, "sbsName", subsystem, "typeName",
				type, "elmName", name);
		if (update == found.isEmpty()) {
			String message = "Element " + name + " type " + type + (update ? " does not exist" : " exists already");
			throw error(update ? 404 : 409, message, report(update ? List.of(message) : List.of(message, vvll(found.get(0)))));
		}
		ObjectNode element;
		if (update) {
			element = (ObjectNode) found.get(0);
			element.put("vvll", String.format("%04d", element.path("vvll").asInt() + 1));
		} else {
			element = ((ArrayNode) inventory.path("elements")).addObject().put("envName", env).put("stgNum", stage)
					.put("sysName", system).put("sbsName", subsystem).put("typeName", type).put("elmName", name)
					.put("vvll", "0100");
			element.putArray("components");
		}
		element.put("text", form.getField("fromFile").getValueAs(String.class));
		List<String> report = new ArrayList<>(List.of(vvll(element)));
		FormDataBodyPart synchronize = form.getField("synchronize");
		JsonNode sync = inventory.path("syncInPlace");
		if (synchronize != null && "yes".equals(synchronize.getValue())) {
			report.add(!sync.path("installed").asBoolean() ? "SYNCHRONIZE IGNORED, SYNC IN PLACE NOT INSTALLED"
					: "SYNCHRONIZE REQUESTED, SYNC IN PLACE FEATURE " + (sync.path("enabled").asBoolean() ? "ENABLED" : "DISABLED"));
		}
		return answer(0, List.of("Element " + name + (update ? " updated" : " added")), report(report), List.of(element));
	}

	private static String vvll(JsonNode element) {
		return "ELEMENT " + element.path("elmName").asText() + " TYPE " + element.path("typeName").asText() + " VVLL "
				+ element.path("vvll").asText();
	}

	@GET
	@Path("packages")
	public synchronized String packages(@QueryParam("status") String status) {
		checkDatasource();
		List<JsonNode> found = new ArrayList<>(PACKAGES.values());
		found.removeIf(pkg -> status != null && !status.equals(pkg.path("status").asText()));
		return answer(0, List.of(), null, found);
	}

	@POST
	@Path("packages/{pkg}")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public String createPackage(@PathParam("pkg") String pkg, @HeaderParam("Authorization") String auth,
			FormDataMultiPart form) {
		return definePackage(pkg, auth, form, true);
	}

	@PUT
	@Path("packages/{pkg}")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public String updatePackage(@PathParam("pkg") String pkg, @HeaderParam("Authorization") String auth,
			FormDataMultiPart form) {
		return definePackage(pkg, auth, form, false);
	}

	/**
	 * Creates a package in edit status, or updates one, from the form. A name of a single space
	 * makes a new package ID, which the report names.
	 */
	private synchronized String definePackage(String pkg, String auth, FormDataMultiPart form, boolean create) {
		checkDatasource();
		if (create && pkg.isBlank()) {
			do {
				pkg = String.format("GENPKG%04d", ++generatedIds);
			} while (PACKAGES.containsKey(pkg));
		}
		ObjectNode defined = PACKAGES.get(pkg);
		if (create == (defined != null)) {
			throw error(create ? 409 : 404, "Package " + pkg + (create ? " exists already" : " does not exist"), null);
		}
		if (create) {
			defined = MAPPER.createObjectNode().put("pkgId", pkg).put("status", "IN-EDIT");
			PACKAGES.put(pkg, defined);
		}
		for (String field : PACKAGE_FIELDS) {
			if (form.getField(field) != null) {
				defined.put(field, form.getField(field).getValue());
			}
		}
		String scl = form.getField("sclfile") == null ? null : form.getField("sclfile").getValueAs(String.class);
		FormDataBodyPart from = form.getField("fromPackage");
		if (from != null) {
			ObjectNode source = PACKAGES.get(from.getValue());
			if (source == null || !source.has("scl")) {
				throw error(404, "Package " + from.getValue() + " has no SCL to copy", null);
			}
			scl = source.path("scl").asText();
		}
		FormDataBodyPart append = form.getField("append");
		if (scl != null && append != null && "Y".equals(append.getValue()) && defined.has("scl")) {
			scl = defined.path("scl").asText() + scl;
		}
		if (scl != null) {
			defined.put("scl", scl);
		}
		// This stub takes only the user name from the Basic Authorization header, to word its
		// report line, and never checks the password; the stage, system, element and cast paths
		// ignore the header. So any credentials pass here, unlike a server that authenticates its
		// requests and turns away wrong ones.
		String user = new String(Base64.getDecoder().decode(auth.substring("Basic ".length()))).split(":")[0];
		String line = create ? user + " initiating creation of '" + pkg + "'" : user + " updating '" + pkg + "'";
		return answer(0, List.of("Package " + pkg + (create ? " created" : " updated")),
				report(List.of("ENMP090I " + line)), List.of(defined));
	}

	/** Moves a package in edit status that has SCL to awaiting approval, with the notes and options. */
	@PUT
	@Path("packages/{pkg}/Cast")
	public synchronized String cast(@PathParam("pkg") String pkg, @QueryParam("notes") List<String> notes,
			@Context UriInfo uri) {
		ObjectNode cast = existingPackage(pkg);
		if (!"IN-EDIT".equals(cast.path("status").asText()) || !cast.has("scl")) {
			throw error(409, "Package " + pkg + " can't be cast: it is " + cast.path("status").asText()
					+ (cast.has("scl") ? "" : " and has no SCL"), null);
		}
		cast.put("status", "IN-APPROVAL");
		notes.forEach(cast.putArray("notes")::add);
		for (String option : CAST_OPTIONS) {
			if (uri.getQueryParameters().containsKey(option)) {
				cast.put(option, uri.getQueryParameters().getFirst(option));
			}
		}
		return answer(0, List.of("Package " + pkg + " cast"), null, List.of(cast));
	}

	@DELETE
	@Path("packages/{pkg}")
	public synchronized String deletePackage(@PathParam("pkg") String pkg) {
		ObjectNode deleted = existingPackage(pkg);
		PACKAGES.remove(pkg);
		return answer(0, List.of("Package " + pkg + " deleted"), null, List.of(deleted));
	}

	private ObjectNode existingPackage(String pkg) {
		checkDatasource();
		if (!PACKAGES.containsKey(pkg)) {
			throw error(404, "Package " + pkg + " does not exist", null);
		}
		return PACKAGES.get(pkg);
	}

	private String list(String kind, String env, String stage, String... fieldPatterns) {
		checkDatasource();
		return answer(0, List.of(), null, find(kind, env, stage, fieldPatterns));
	}

	/**
	 * The records of the kind whose environment, stage (its number or its name) and named fields
	 * match the patterns, in data order.
	 */
	private static List<JsonNode> find(String kind, String env, String stage, String... fieldPatterns) {
		List<JsonNode> found = new ArrayList<>();
		for (JsonNode record : inventory.path(kind)) {
			boolean matches = matches(env, record.path("envName"))
					&& (matches(stage, record.path("stgNum")) || matches(stage, record.path("stgName")));
			for (int i = 0; matches && i < fieldPatterns.length; i += 2) {
				matches = matches(fieldPatterns[i + 1], record.path(fieldPatterns[i]));
			}
			if (matches) {
				found.add(record);
			}
		}
		return found;
	}

	/** A pattern matches its value exactly, or, ending in "*", any value that begins with the rest. */
	private static boolean matches(String pattern, JsonNode value) {
		String text = value.asText();
		return pattern.endsWith("*") ? text.startsWith(pattern.substring(0, pattern.length() - 1)) : pattern.equals(text);
	}

	private void checkDatasource() {
		if (!datasource.equals(inventory.path("datasource").asText())) {
			throw error(404, "Datasource " + datasource + " is not defined", null);
		}
	}

	private static String report(List<String> lines) {
		StringBuilder report = new StringBuilder();
		lines.forEach(line -> report.append("  ").append(LocalTime.now().format(TIME)).append(' ')
				.append(line).append('\n'));
		return report.toString();
	}

	private static WebApplicationException error(int httpStatus, String message, String report) {
		return new WebApplicationException(Response.status(httpStatus).type(MediaType.APPLICATION_JSON)
				.entity(answer(12, List.of(message), report, List.of())).build());
	}

	private static String answer(int returnCode, List<String> messages, String report, List<JsonNode> data) {
		ObjectNode answer = MAPPER.createObjectNode().put("returnCode", String.format("%04d", returnCode))
				.put("reasonCode", "0000");
		messages.forEach(answer.putArray("messages")::add);
		answer.putObject("reports").put("C1MSGS1", report);
		answer.putArray("data").addAll(data);
		return answer.toString();
	}
}
