/*
 * Fetches the stages of an environment, or one named stage, from the REST service as an Eclipse
 * job and wraps them as Stage entities. The constructor binds a client to the environment path and
 * picks the failure severity from isQuiet. run calls the named-stage sub-resource when a stage
 * name is set, and otherwise the whole collection; it parses the JSON and appends a Stage for
 * every bean. canceling and run share a volatile status. It holds the severity for failures until
 * a cancel switches it to CANCEL, which run checks after the fetch. belongsTo lets callers find
 * this connection's refresh jobs by family.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.StageJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class ListStagesJob extends RESTServiceJob implements IListJob {
	/**
	 * Used in the cancel and success statuses and in the cancel log line.
	 */
	public static final String ACTION_NAME = "Listing Stages";
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnum client;
	/**
	 * Null or empty selects the whole collection; the two-argument constructor passes "".
	 */
	private String stageName;
	/**
	 * Created once in the constructor, so running the same job again appends to earlier results.
	 */
	private ArrayList<Stage> stageList;
	private volatile int status = IStatus.INFO;

	public ListStagesJob(Connection conn, String envName, String stageName, boolean isQuiet) {
		super("Endevor: Refresh Stages in " + conn.getConnectionName(), conn);
		EndevorRestManager rest = EndevorRestManager.getInstance();
		this.client = rest.stageAPIResource(conn, envName);
		this.stageName = stageName;
		stageList = new ArrayList<Stage>();
		// Quiet jobs report failures at INFO, and others at ERROR. The same value is used for HTTP
		// errors, a null body and exceptions.
		status = isQuiet ? IStatus.INFO :IStatus.ERROR;
		setPriority(Job.INTERACTIVE);
	}

	public ListStagesJob(Connection conn, boolean isQuiet) {
		// The "*" environment and empty stage name list all stages of all environments.
		this(conn, "*", "", isQuiet);
	}

	@Override
	public final boolean belongsTo(Object family) {
		// Matches a family made of the refresh-stages message plus this connection's name, so
		// refresh jobs of other connections do not match.
		if (family.equals(Messages.ListStagesJob_refreshStages + connection.getConnectionName())) {
			return true;
		}
		return super.belongsTo(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.ListStagesJob_ListingStages);

			String resultJSON = null;
			try {
				if (stageName != null && !stageName.isEmpty()) {
					resultJSON = client.stage(stageName).getAsJson(String.class, monitor);
				} else {
					resultJSON = client.getAsJson(String.class, monitor);
				}
			} catch (WebApplicationException e) {
				// Passes status as the severity, so a quiet job reports HTTP errors as INFO.
				return EndevorRestManager.getEndevorStatusFromException(e, status, connection, Messages.ListStagesJob_ListingStages, Messages.ListStagesJob_ListingStages);
			}

			// Checked after the fetch returns, so a cancel during the request drops the result.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, ACTION_NAME, ACTION_NAME + " canceled!");
			}

			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListStagesJob_ListingStages, null);
				return new EndevorStatus(status, Messages.ListStagesJob_ListingStages, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}

			response = new ProcessedActionResponse(resultJSON);
			ArrayList<StageJsonBean> responseStageList = response.getProcessedData(StageJsonBean.class);
			// Every bean becomes a Stage, and no duplicates are removed.
			for (StageJsonBean bean : responseStageList) {
				stageList.add(new Stage(bean, connection));
			}
			EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListStagesJob_ListingStages, null);
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.ListStagesJob_ListingStages, e);
			// Stages added before the exception stay in the list.
			return new EndevorStatus(status, Messages.ListStagesJob_ListingStages, Messages.ListStagesJob_ListingStages + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, ListStagesJob.ACTION_NAME, ListStagesJob.ACTION_NAME + " ended", response);
	}

	public final ArrayList<Stage> getStageList() {
		// Returns the live list, not a copy, so callers see and can change the job's own list.
		return stageList;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + ListStagesJob.ACTION_NAME + " action has been cancelled!");
	}

	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListStagesJob)) {
			return false;
		}
		ListStagesJob stagesJob = (ListStagesJob) job;
		if (!stagesJob.getConnection().getConnectionName().equals(this.connection.getConnectionName())) {
			return false;
		}
		// Calls equals on the other job's stage name. Jobs on the same connection match when their
		// stage names match, and the environment is not compared.
		if (!stagesJob.getStageName().equals(this.stageName)) {
			return false;
		}
		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public String getStageName() {
		return stageName;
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
