/*
 * Wraps a JAX-RS client and a web target into typed resource objects that a caller walks down
 * before it sends a request. Each resource holds the client and its own target. The navigation
 * methods (stage, system, subsystem, element, packagename) add one encoded path part and return
 * the next resource, which carries the same client. Requests accept JSON. Optional query values
 * are added only when they are non-null. Closing the client through any resource of a chain closes
 * it for every resource made from it.
 */
package com.ca.endevor.service;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * The REST client. Each nested class addresses the path it is named after, below the base URL:
 * DatasourceEnvEnvironmentStgnum is {datasource}/env/{environment}/stgnum. HTTP errors surface as
 * WebApplicationException. Requests run to their end: the monitor does not interrupt them.
 */
public class EndevorServiceRest {

	/**
	 * Holds the client shared along a chain and the target this resource points at; subclasses
	 * only add navigation or request methods on top of that target.
	 */
	public static class Resource {
		protected final Client client;
		protected final WebTarget target;

		public Resource(Client client, WebTarget target) {
			this.client = client;
			this.target = target;
		}

		/**
		 * Adds one path part, encoded, to this resource's path.
		 */
		protected WebTarget child(String value) {
			// Going through a template makes resolveTemplate encode the value, slashes included,
			// so a name such as "A/B" stays one segment as "A%2FB" rather than adding two;
			// WebTarget is immutable, so this target is left unchanged, and a null value throws.
			return target.path("{part}").resolveTemplate("part", value); //$NON-NLS-1$ //$NON-NLS-2$
		}

		protected static WebTarget query(WebTarget target, String name, Object value) {
			// A null value gives back the same target, so the parameter is left out of the
			// request; otherwise a new target with the parameter appended is returned.
			return value == null ? target : target.queryParam(name, value);
		}

		public <T> T getAsJson(Class<T> returnType, IProgressMonitor monitor) {
			// The body of a successful response is read into returnType by the client's registered
			// readers.
			return target.request(MediaType.APPLICATION_JSON_TYPE).get(returnType);
		}

		public void closeClient() {
			// The client is the one passed down the whole chain, so every resource built from it
			// stops working after this.
			client.close();
		}
	}

	/**
	 * A resource that takes a multipart form.
	 */
	public static class FormResource extends Resource {
		public FormResource(Client client, WebTarget target) {
			super(client, target);
		}

		public <T> T postMultipartFormDataAsJson(FormDataMultiPart form, Class<T> returnType, IProgressMonitor monitor) {
			// The form's own media type is used, which is multipart/form-data for a
			// FormDataMultiPart.
			return target.request(MediaType.APPLICATION_JSON_TYPE).post(Entity.entity(form, form.getMediaType()), returnType);
		}

		public <T> T putMultipartFormDataAsJson(FormDataMultiPart form, Class<T> returnType, IProgressMonitor monitor) {
			// Same as the POST above, sent as a PUT.
			return target.request(MediaType.APPLICATION_JSON_TYPE).put(Entity.entity(form, form.getMediaType()), returnType);
		}
	}

	public static class DatasourceEnvEnvironmentStgnum extends Resource {
		public DatasourceEnvEnvironmentStgnum(Client client, WebTarget target) {
			super(client, target);
		}

		/**
		 * Returns a plain Resource, so a stage can only be read with GET.
		 */
		public Resource stage(String stage) {
			return new Resource(client, child(stage));
		}
	}

	public static class DatasourceEnvEnvironmentStgnumStageSys extends Resource {
		public DatasourceEnvEnvironmentStgnumStageSys(Client client, WebTarget target) {
			super(client, target);
		}

		/**
		 * Returns a plain Resource, so a system can only be read with GET.
		 */
		public Resource system(String system) {
			return new Resource(client, child(system));
		}
	}

	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsys extends Resource {
		public DatasourceEnvEnvironmentStgnumStageSysSystemSubsys(Client client, WebTarget target) {
			super(client, target);
		}

		/**
		 * Returns a plain Resource, so a subsystem can only be read with GET.
		 */
		public Resource subsystem(String subsystem) {
			return new Resource(client, child(subsystem));
		}
	}

	public static class DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup extends Resource {
		public DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup(Client client, WebTarget target) {
			super(client, target);
		}

		/**
		 * Lists with the given query values; a null value is not sent.
		 */
		public <T> T getAsJson(String data, String search, String returnParam, Class<T> returnType,
				IProgressMonitor monitor) {
			// Parameters are appended in this order, and each null one is skipped: data "BAS",
			// search null and returnParam "ALL" give "?data=BAS&return=ALL".
			WebTarget queried = query(query(query(target, "data", data), "search", search), "return", returnParam); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return queried.request(MediaType.APPLICATION_JSON_TYPE).get(returnType);
		}
	}

	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm extends Resource {
		public DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm(Client client, WebTarget target) {
			super(client, target);
		}
	}

	public static class DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle extends Resource {
		public DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(Client client, WebTarget target) {
			super(client, target);
		}

		/**
		 * Returns a FormResource, so an element can be posted or put as a multipart form.
		 */
		public FormResource element(String element) {
			return new FormResource(client, child(element));
		}
	}

	public static class DatasourcePackages extends Resource {
		public DatasourcePackages(Client client, WebTarget target) {
			super(client, target);
		}

		/**
		 * Lists the packages in the given status.
		 */
		public <T> T getAsJson(String status, Class<T> returnType, IProgressMonitor monitor) {
			// A null status sends no status parameter.
			return query(target, "status", status).request(MediaType.APPLICATION_JSON_TYPE).get(returnType); //$NON-NLS-1$
		}

		public DatasourcePackagesPackagename packagename(String packagename) {
			// The returned resource takes a form for POST and PUT, and can also DELETE.
			return new DatasourcePackagesPackagename(client, child(packagename));
		}

		public DatasourcePackagesPackagenameCast packagenameCast(String packagename, List<String> notes) {
			// Builds the path .../packages/{name}/Cast. child is reachable here because all these
			// classes are nested in the same outer class.
			WebTarget cast = packagename(packagename).child("Cast"); //$NON-NLS-1$
			if (notes != null && !notes.isEmpty()) {
				// The array is spread as varargs, so each note becomes its own repeated parameter:
				// ["a", "b"] gives notes=a&notes=b. A null or empty list sends no notes.
				cast = cast.queryParam("notes", notes.toArray()); //$NON-NLS-1$
			}
			return new DatasourcePackagesPackagenameCast(client, cast);
		}
	}

	public static class DatasourcePackagesPackagename extends FormResource {
		public DatasourcePackagesPackagename(Client client, WebTarget target) {
			super(client, target);
		}

		public <T> T deleteAsJson(Class<T> returnType, IProgressMonitor monitor) {
			// Deletes the package at this resource's path and reads the JSON answer.
			return target.request(MediaType.APPLICATION_JSON_TYPE).delete(returnType);
		}
	}

	public static class DatasourcePackagesPackagenameCast extends Resource {
		public DatasourcePackagesPackagenameCast(Client client, WebTarget target) {
			super(client, target);
		}

		/**
		 * Casts the package with the given options; a null option is not sent.
		 */
		public <T> T putAsJson(String backout, String validateComponents, String ewfromdate, String ewfromtime,
				String ewtodate, String ewtotime, Class<T> returnType, IProgressMonitor monitor) {
			// All cast options travel as query parameters, and each null option is skipped.
			WebTarget queried = query(query(target, "backout", backout), "validateComponents", validateComponents); //$NON-NLS-1$ //$NON-NLS-2$
			queried = query(query(queried, "ewfromdate", ewfromdate), "ewfromtime", ewfromtime); //$NON-NLS-1$ //$NON-NLS-2$
			queried = query(query(queried, "ewtodate", ewtodate), "ewtotime", ewtotime); //$NON-NLS-1$ //$NON-NLS-2$
			// The JAX-RS PUT call always takes an entity, so an empty text body is sent because
			// the options are all in the query.
			return queried.request(MediaType.APPLICATION_JSON_TYPE).put(Entity.text(""), returnType); //$NON-NLS-1$
		}
	}
}
