/*
 * Fetches systems from the REST service as an Eclipse job and wraps them as System entities from
 * the model package. The client is bound with "*" for environment and stage. run sends the system
 * name as a sub-resource when it is non-empty, and otherwise asks for the collection. The JSON is
 * parsed into beans, and a System is added for every bean. canceling and run share a volatile
 * status. It holds the failure severity chosen by isQuiet until a cancel switches it to CANCEL,
 * which run checks after the fetch returns. belongsTo groups this connection's refresh jobs by
 * family.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.SystemJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class ListSystemsJob extends RESTServiceJob implements IListJob {
	/**
	 * Used in the cancel and success statuses and in the cancel log line.
	 */
	public static final String ACTION_NAME = "Listing Systems";
	/**
	 * Bound with "*" for both environment and stage, so systems are sought across all of them.
	 */
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSys client;
	private String systemName;
	/**
	 * Uses the fully qualified name because System would otherwise mean java.lang.System.
	 */
	private ArrayList<com.ca.endevor.model.entities.System> systemList;
	private volatile int status = IStatus.INFO;

	public ListSystemsJob(Connection conn, String systemName, boolean isQuiet) {
		super(Messages.bind(Messages.ListSystemsJob_JobTitle, conn.getConnectionName()), conn);
		EndevorRestManager rest = EndevorRestManager.getInstance();
		client = rest.systemAPIResource(conn, "*", "*");
		this.systemName = systemName;
		systemList = new ArrayList<com.ca.endevor.model.entities.System>();
		// Quiet jobs report failures at INFO, and others at ERROR.
		status = isQuiet ? IStatus.INFO : IStatus.ERROR ;
		setPriority(Job.INTERACTIVE);
	}

	public ListSystemsJob(Connection conn, boolean isQuiet) {
		// Passes "*" rather than an empty name, so run takes the system("*") sub-resource branch,
		// not the plain collection call.
		this(conn, "*", isQuiet);
	}

	@Override
	public final boolean belongsTo(Object family) {
		// Matches a family made of the refresh-systems message plus this connection's name, so
		// only this connection's refresh jobs match.
		if (family.equals(Messages.ListSystemsJob_refreshSystems + connection.getConnectionName())) {
			return true;
		}
		return super.belongsTo(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListSystemsJob_ListingSystems);

			String resultJSON = null;
			try {
				// A "*" name is non-empty, so it also takes this branch.
				if (systemName != null && !systemName.isEmpty()) {
					resultJSON = client.system(systemName).getAsJson(String.class, monitor);
				} else {
					resultJSON = client.getAsJson(String.class, monitor);
				}
			} catch (WebApplicationException e) {
				// Uses status as the severity, so a quiet job reports HTTP errors at INFO.
				return EndevorRestManager.getEndevorStatusFromException(e, status, connection, Messages.ListSystemsJob_ListingSystems, Messages.ListSystemsJob_ListingSystems);
			}

			// Checked after the fetch returns, so a cancel during the request drops the fetched
			// data.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, ACTION_NAME, ACTION_NAME + " canceled!");
			}

			// A null body is reported as no server, at the quiet or error severity.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListSystemsJob_ListingSystems, null);
				return new EndevorStatus(status, Messages.ListSystemsJob_ListingSystems, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}

			response = new ProcessedActionResponse(resultJSON);
			ArrayList<SystemJsonBean> responseSystemList = response.getProcessedData(SystemJsonBean.class);
			// Every bean becomes a System, and no duplicates are removed.
			for (SystemJsonBean bean : responseSystemList) {
				systemList.add(new com.ca.endevor.model.entities.System(bean, connection));
			}
			EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListSystemsJob_ListingSystems, null);
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.ListSystemsJob_ListingSystems, e);
			// Systems added before the exception stay in the list.
			return new EndevorStatus(status, Messages.ListSystemsJob_ListingSystems, Messages.ListSystemsJob_ListingSystems + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, ListSystemsJob.ACTION_NAME, ListSystemsJob.ACTION_NAME + " ended", response);
	}

	public final ArrayList<com.ca.endevor.model.entities.System> getSystemList() {
		// Returns the live list, not a copy, and a rerun appends to it.
		return systemList;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// run reads this after its fetch to return a cancel status instead of data.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.bind(Messages.CancelMessage, ListSystemsJob.ACTION_NAME));
	}

	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListSystemsJob)) {
			return false;
		}
		ListSystemsJob systemsJob = (ListSystemsJob) job;
		if (!systemsJob.getConnection().getConnectionName().equals(this.connection.getConnectionName())) {
			return false;
		}
		// Calls equals on the other job's system name, so jobs on one connection match when their
		// names match.
		if (!systemsJob.getSystemName().equals(this.systemName)) {
			return false;
		}
		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public String getSystemName() {
		return systemName;
	}

	@Override
	public void closeClient() {
		client.closeClient();
	}

	@Override
	public boolean isClientOpened() {
		// True whenever the constructor built a client; closeClient does not clear the field.
		if (client != null)
			return true;
		return false;
	}
}
