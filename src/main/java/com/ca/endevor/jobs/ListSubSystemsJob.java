/*
 * Fetches subsystems from the REST service as an Eclipse job and wraps them as SubSystem entities.
 * The client is bound with "*" for environment, stage and system, so the search spans all of them.
 * run asks either for the one subsystem name given or for the whole collection, parses the JSON
 * and appends a SubSystem for every bean. canceling and run share a volatile status. It holds the
 * failure severity chosen by isQuiet until a cancel switches it to CANCEL, which run checks after
 * the fetch returns. belongsTo groups this connection's refresh jobs under one family.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.SubsystemJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class ListSubSystemsJob extends RESTServiceJob implements IListJob {
	/**
	 * Used in the cancel and success statuses and in the cancel log line.
	 */
	public static final String ACTION_NAME = "Listing Subsystems";
	/**
	 * The client path is fixed at "*" for environment, stage and system, so a job cannot narrow
	 * the search by location.
	 */
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys client;
	/**
	 * Null or empty means every subsystem; the two-argument constructor passes "".
	 */
	private String subsystemName;
	/**
	 * Created once in the constructor, so a rerun appends to the earlier results.
	 */
	private ArrayList<SubSystem> subsystemList;
	private volatile int status = IStatus.INFO;

	public ListSubSystemsJob(Connection conn, String subsystemName, boolean isQuiet) {
		super("Endevor: Refresh SubSystems in " + conn.getConnectionName(), conn);
		EndevorRestManager rest = EndevorRestManager.getInstance();
		client = rest.subsystemAPIResource(conn, "*", "*", "*");
		this.subsystemName = subsystemName;
		subsystemList = new ArrayList<SubSystem>();
		// Quiet jobs report HTTP errors, a null body and exceptions at INFO, and others at ERROR.
		status = isQuiet ? IStatus.INFO : IStatus.ERROR ;
		setPriority(Job.INTERACTIVE);
	}

	public ListSubSystemsJob(Connection conn, boolean isQuiet) {
		this(conn, "", isQuiet);
	}

	@Override
	public final boolean belongsTo(Object family) {
		// Matches a family made of the refresh-subsystems message plus this connection's name, so
		// one connection's refresh jobs can be found or cancelled together.
		if (family.equals(Messages.ListSubSystemsJob_refreshSubSystems + connection.getConnectionName())) {
			return true;
		}
		return super.belongsTo(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListSubSystemsJob_listingSubsystems);
			String resultJSON = null;
			try {
				// With a name, the request goes to the subsystem sub-resource, which still sits
				// under the "*" environment, stage and system path.
				if (subsystemName != null && !subsystemName.isEmpty()) {
					resultJSON = client.subsystem(subsystemName).getAsJson(String.class, monitor);
				} else {
					resultJSON = client.getAsJson(String.class, monitor);
				}
			} catch (WebApplicationException e) {
				// Uses status as the severity, so a quiet job's HTTP error comes back as INFO.
				return EndevorRestManager.getEndevorStatusFromException(e, status, connection, Messages.ListSubSystemsJob_listingSubsystems, Messages.ListSubSystemsJob_listingSubsystems);
			}

			// Checked only after the fetch completes, so a cancel during the request discards the
			// result.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, ACTION_NAME, ACTION_NAME + " canceled!");
			}

			// A null body is reported as no server, at the quiet or error severity.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListSubSystemsJob_listingSubsystems, null);
				return new EndevorStatus(status, Messages.ListSubSystemsJob_listingSubsystems, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}

			response = new ProcessedActionResponse(resultJSON);
			ArrayList<SubsystemJsonBean> responseSubSystemList = response.getProcessedData(SubsystemJsonBean.class);
			// Every bean becomes a SubSystem, and no duplicates are removed.
			for (SubsystemJsonBean bean : responseSubSystemList) {
				subsystemList.add(new SubSystem(bean, connection));
			}
			EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListSubSystemsJob_listingSubsystems, null);
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.ListSubSystemsJob_listingSubsystems, e);
			// Subsystems added before the exception remain in the list.
			return new EndevorStatus(status, Messages.ListSubSystemsJob_listingSubsystems, Messages.ListSubSystemsJob_listingSubsystems + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, ListSubSystemsJob.ACTION_NAME, ListSubSystemsJob.ACTION_NAME + " ended", response);
	}

	public final ArrayList<SubSystem> getSubSystemList() {
		// Returns the live list, not a copy.
		return subsystemList;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// run reads this after its fetch to return a cancel status.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + ListSubSystemsJob.ACTION_NAME + " action has been cancelled!");
	}

	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListSubSystemsJob)) {
			return false;
		}
		ListSubSystemsJob subSystemsJob = (ListSubSystemsJob) job;
		if (!subSystemsJob.getConnection().getConnectionName().equals(this.connection.getConnectionName())) {
			return false;
		}
		// Calls equals on the other job's subsystem name, so jobs on one connection match when
		// their names match.
		if (!subSystemsJob.getSubsystemName().equals(this.subsystemName)) {
			return false;
		}
		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public String getSubsystemName() {
		return subsystemName;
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
