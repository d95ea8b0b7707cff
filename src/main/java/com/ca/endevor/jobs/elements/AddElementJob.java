/*
 * Adds or updates one element on the server by sending a multipart form to the element resource,
 * as an Eclipse job. The constructor binds the REST client to the location taken from the
 * AddActionOptions. run() uses PUT for an update or POST otherwise, turns the JSON answer or error
 * body into a ProcessedActionResponse, and returns it inside the status. Whichever way run()
 * exits, its finally block reads the response's report to record the vvll value, exposed through
 * getVvllForElement(), and to log sync-in-place warnings. canceling() sets the shared volatile
 * status, which run() checks before sending.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class AddElementJob extends RESTServiceJob {
	/**
	 * Request body supplied by the caller and sent unchanged by either PUT or POST.
	 */
	private FormDataMultiPart formDataMultiPart;
	private String elemName = ""; //$NON-NLS-1$
	private AddActionOptions addOptions;
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
	private static final String ELM_ADD = Messages.AddElementJob_elementADD;
	/**
	 * This default is kept when no response report is available; otherwise run()'s finally block
	 * replaces it with the value from the report.
	 */
	private String vvll = "0100"; //$NON-NLS-1$
	/**
	 * Stays INFO until canceling() sets CANCEL. It is checked before the request is sent.
	 */
	private volatile int status = IStatus.INFO;

	public AddElementJob(String name, FormDataMultiPart parFormDataMultiPart, AddActionOptions addOptions,
			Connection conn) {
		super(name, conn);
		this.formDataMultiPart = parFormDataMultiPart;
		// addOptions must be non-null, because its element name and location parts are read here
		// to build the client.
		this.elemName = addOptions.getElementName();
		this.client = EndevorRestManager.getInstance().eleAPIResource(conn, addOptions.getEnvironment(),
				addOptions.getStage(), addOptions.getSystem(), addOptions.getSubsystem(), addOptions.getTypeName());
		this.addOptions = addOptions;
		setPriority(Job.INTERACTIVE);
	}

	@Override
	protected EndevorStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		String resultJSON = ""; //$NON-NLS-1$
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.AddElementJob_addElement + " " //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
					+ elemName);
			try {
				try {
					// A cancel is honoured before the request is sent; once it is sent, the server's
					// answer is reported.
					if (status == IStatus.CANCEL) {
						return new EndevorStatus(status, ELM_ADD, ELM_ADD + Messages.Canceled);
					}
					// isDoUpdate selects PUT; otherwise the form is sent with POST.
					if (addOptions.isDoUpdate()) {
						resultJSON = client.element(elemName).putMultipartFormDataAsJson(formDataMultiPart, String.class,
								monitor);
					} else {
						resultJSON = client.element(elemName).postMultipartFormDataAsJson(formDataMultiPart, String.class,
								monitor);
					}
					// A null body is reported as no server, using the current status severity,
					// which is INFO unless the job was cancelled.
					if (resultJSON == null) {
						EndevorRestManager.logResult(response, connection.getConnectionName(),
								Messages.AddElementJob_addElement + " " + elemName, null); //$NON-NLS-1$
						return new EndevorStatus(status, Messages.AddElementJob_addElement,
								UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
					}
					response = new ProcessedActionResponse(resultJSON);
				} catch (WebApplicationException e) {
					// An error that carries a body is parsed, so the server's own messages reach
					// the caller.
					Response errorResponse = e.getResponse();
					if (errorResponse.hasEntity()) {
						resultJSON = errorResponse.readEntity(String.class);
						response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
						// If the parsed body is not flagged as an error, the exception is absorbed
						// and run() continues to the OK path with this response.
						if (response.isError()) {
							EndevorRestManager.logResult(response, connection.getConnectionName(),
									Messages.AddElementJob_addElement + " " + elemName, e); //$NON-NLS-1$
							return new EndevorStatus(IStatus.ERROR, ELM_ADD, ELM_ADD + Messages.Ended, response);
						}
					} else {
						// Without a body there is nothing to parse, so the exception itself
						// becomes an ERROR status.
						EndevorRestManager.logResult(connection.getConnectionName(),
								Messages.AddElementJob_addElement + " " + elemName, e); //$NON-NLS-1$
						return new EndevorStatus(IStatus.ERROR, ELM_ADD, ELM_ADD + Messages.Failed, e);
					}
				}
			} finally {
				// Runs on every exit, including the early returns above. On the cancel path
				// response is still null, so nothing is recorded.
				if (response != null && response.scrapeReport() != null) {
					setVvllForElement(response.scrapeReport().getVvll());
					// Warns when the caller asked for synchronize but the report shows the feature
					// is not installed, or when the report shows synchronize but the feature is
					// not enabled.
					if (!response.scrapeReport().isSynchronize() && addOptions.isSynchronize()) {
						UIPlugin.logWarning("[" + connection.getConnectionName() + "] - " + //$NON-NLS-1$ //$NON-NLS-2$
								Messages.bind(Messages.AddElementJob_SyncInPlaceNotInstalled, elemName));

					} else if (response.scrapeReport().isSynchronize()
							&& !response.scrapeReport().isSyncFeatureEnabled()) {
						UIPlugin.logWarning("[" + connection.getConnectionName() + "] - " +//$NON-NLS-1$//$NON-NLS-2$
								Messages.bind(Messages.AddElementJob_SyncInPlaceNotEnabled, elemName));
					}
				}
			}
		} catch (Exception e) {
			// Any other failure is logged and returned with INFO severity rather than ERROR.
			EndevorRestManager.logResult(connection.getConnectionName(),
					Messages.AddElementJob_addElement + " " + elemName, e); //$NON-NLS-1$
			return new EndevorStatus(IStatus.INFO, ELM_ADD, ELM_ADD + Messages.Failed, e);
		}
		// Reached on success, or when a WebApplicationException body was not flagged as an error.
		// The response is attached so callers can read its messages.
		EndevorRestManager.logResult(response, connection.getConnectionName(),
				Messages.AddElementJob_addElement + " " + elemName, null); //$NON-NLS-1$
		return new EndevorStatus(IStatus.OK, ELM_ADD, ELM_ADD + Messages.Ended, response);
	}

	@Override
	protected void canceling() {
		super.canceling();
		// This only changes run()'s outcome if it happens before the request is sent.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
				Messages.AddElementJob_addElement + Messages.HasBeenCancelled);
	}

	private void setVvllForElement(String vvll) {
		this.vvll = vvll;
	}

	public String getVvllForElement() {
		return this.vvll;
	}

	@Override
	public void closeClient() {
		this.client.closeClient();
	}

	@Override
	public boolean isClientOpened() {
		// Returns true whenever the constructor built a client; closeClient() does not reset the
		// field.
		if (client != null) {
			return true;
		}
		return false;
	}
}
