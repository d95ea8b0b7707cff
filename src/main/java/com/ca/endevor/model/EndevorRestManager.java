package com.ca.endevor.model;

import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.UriBuilder;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Opens the REST resources of a connection, each on a Jersey client of its own that the caller
 * closes, and turns the server's answers into log lines and statuses.
 */
public class EndevorRestManager {
	private static final EndevorRestManager INSTANCE = new EndevorRestManager();

	public static EndevorRestManager getInstance() {
		return INSTANCE;
	}

	private static Client openClient(Connection conn) {
		return ClientBuilder.newClient()
				.register(HttpAuthenticationFeature.basic(conn.getUser(), conn.getPassword()))
				.register(MultiPartFeature.class);
	}

	/**
	 * Addresses the path below the connection's base URL and datasource, its values filled in and
	 * encoded.
	 */
	private static WebTarget target(Client client, Connection conn, String path, Object... values) {
		return client.target(UriBuilder.fromUri(conn.getRestUrl()).path("{datasource}") //$NON-NLS-1$
				.resolveTemplate("datasource", conn.getDatasource()).path(path).build(values)); //$NON-NLS-1$
	}

	public EndevorServiceRest.DatasourceEnvEnvironmentStgnum stageAPIResource(Connection conn, String env) {
		Client client = openClient(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnum(client,
				target(client, conn, "env/{env}/stgnum", env)); //$NON-NLS-1$
	}

	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSys systemAPIResource(Connection conn, String env,
			String stage) {
		Client client = openClient(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSys(client,
				target(client, conn, "env/{env}/stgnum/{stage}/sys", env, stage)); //$NON-NLS-1$
	}

	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys subsystemAPIResource(Connection conn,
			String env, String stage, String system) {
		Client client = openClient(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys(client,
				target(client, conn, "env/{env}/stgnum/{stage}/sys/{system}/subsys", env, stage, system)); //$NON-NLS-1$
	}

	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup processorGroupAPIResource(
			Connection conn, String env, String stage, String system, String type) {
		Client client = openClient(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup(client, target(client,
				conn, "env/{env}/stgnum/{stage}/sys/{system}/type/{type}/pgroup", env, stage, system, type)); //$NON-NLS-1$
	}

	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm acmAPIResource(
			Connection conn, String env, String stage, String system, String subsystem, String type, String element) {
		Client client = openClient(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm(
				client, target(client, conn, "env/{env}/stgnum/{stage}/sys/{system}/subsys/{subsystem}/type/{type}/ele/{element}/acm", //$NON-NLS-1$
						env, stage, system, subsystem, type, element));
	}

	public EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle eleAPIResource(
			Connection conn, String env, String stage, String system, String subsystem, String type) {
		Client client = openClient(conn);
		return new EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle(client,
				target(client, conn, "env/{env}/stgnum/{stage}/sys/{system}/subsys/{subsystem}/type/{type}/ele", //$NON-NLS-1$
						env, stage, system, subsystem, type));
	}

	public EndevorServiceRest.DatasourcePackages packageAPIResource(Connection conn) {
		Client client = openClient(conn);
		return new EndevorServiceRest.DatasourcePackages(client, target(client, conn, "packages")); //$NON-NLS-1$
	}

	/**
	 * Reads the error response's body into a response and gives a status of the given severity
	 * carrying it, with the server's messages as its text. A body that is not the server's answer
	 * leaves the HTTP error as the text.
	 */
	public static EndevorStatus getEndevorStatusFromException(WebApplicationException e, int severity,
			Connection conn, String action, String title) {
		ProcessedActionResponse response = null;
		String message = e.getMessage();
		try {
			ProcessedActionResponse answer = new ProcessedActionResponse(e.getResponse().readEntity(String.class),
					e.getResponse(), conn);
			if (answer.isError() && !answer.getMessages().isEmpty()) {
				message = String.join("\n", answer.getMessages()); //$NON-NLS-1$
			}
			response = answer;
		} catch (Exception notAnswer) {
			// Not the server's answer: the HTTP error stays the text.
		}
		logResult(response, conn.getConnectionName(), action, e);
		return new EndevorStatus(severity, title, message, response);
	}

	/**
	 * Logs an action's answer: its return code and messages, as an error when the answer is one.
	 */
	public static void logResult(ProcessedActionResponse response, String connectionName, String action, Exception e) {
		if (response == null) {
			if (e != null) {
				logResult(connectionName, action, e);
			} else {
				UIPlugin.logWarning("[" + connectionName + "] - " + action + ": no answer from the server"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return;
		}
		String line = "[" + connectionName + "] - " + action + ": RC " + response.getReturnCode() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ String.join(" ", response.getMessages()); //$NON-NLS-1$
		if (response.isError()) {
			UIPlugin.logError(line, e);
		} else {
			UIPlugin.logInfo(line);
		}
	}

	public static void logResult(String connectionName, String action, Exception e) {
		UIPlugin.logError("[" + connectionName + "] - " + action + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
