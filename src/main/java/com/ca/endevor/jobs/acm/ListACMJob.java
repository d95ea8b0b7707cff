/*
 * Lists the ACM data for elements that match a type and element pattern at a location, as an
 * Eclipse job backed by a REST client. The constructor turns the location into path segments,
 * using "*" for each missing part, and builds the client once. run() then fetches JSON, parses it
 * into ACM beans and stores them for the getters to read after the job finishes. The volatile
 * status field holds the severity used for failures: INFO for quiet jobs, ERROR otherwise, and
 * CANCEL once canceling() runs. isSameJob lets callers spot a duplicate request for the same
 * connection, patterns, location and options.
 */
package com.ca.endevor.jobs.acm;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.IListJob;
import com.ca.endevor.jobs.Messages;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ACMJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Gets the ACM info for the ACMs under element with given location
 *
 */
public class ListACMJob extends RESTServiceJob implements IListJob {
	/**
	 * REST resource bound at construction to the environment, stage, system, subsystem, type and
	 * element segments; closeClient() releases it.
	 */
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEleElementAcm client;
	private LocationDescriptor location;
	private ListACMActionOptions options;
	private String elementPattern;
	private String typePattern;
	/**
	 * Severity given to failure statuses from run(). The constructor and canceling() write it and
	 * run() reads it, which may happen on another thread, hence volatile.
	 */
	private volatile int status = IStatus.INFO;
	/**
	 * Null until run() parses a response, and it stays null if run() fails.
	 */
	private List<ACMJsonBean> acmData;

	/**
	 * Passes the element's own type and name as the patterns, so the listing targets that one
	 * element.
	 */
	public ListACMJob(Connection connection, Element ele, ListACMActionOptions options, boolean isQuiet) {
		this(connection, ele.getLocation(), ele.getTypeName(), ele.getName(), options, isQuiet);
	}

	public ListACMJob(Connection connection, LocationDescriptor location, final String typePattern,
			final String elementPattern, ListACMActionOptions options,
			boolean isQuiet) {
		super(Messages.ListACMJob_JobName, connection);
		this.options = options;
		// A null options argument is replaced by a default ListACMActionOptions, so isSameJob can
		// call areSameOptions without a null check.
		if (options == null) {
			this.options = new ListACMActionOptions();
		}
		this.elementPattern = elementPattern;
		this.typePattern = typePattern;
		this.location = location;
		// Each location part left null is sent as the wildcard "*". For example, a location with
		// only environment and system set queries every stage and subsystem of that system.
		String envName = "*"; //$NON-NLS-1$
		String sysName = "*"; //$NON-NLS-1$
		String subsysName = "*"; //$NON-NLS-1$
		String stageNum = "*"; //$NON-NLS-1$
		if (location.getEnvironment() != null) {
			envName = location.getEnvironment().getName();
		}
		if (location.getSystem() != null) {
			sysName = location.getSystem().getName();
		}
		if (location.getSubsystem() != null) {
			subsysName = location.getSubsystem().getName();
		}
		if (location.getStage() != null) {
			stageNum = location.getStage().getSequenceNumberAsString();
		}
		this.client = EndevorRestManager.getInstance().acmAPIResource(connection, envName, stageNum, sysName,
				subsysName, typePattern, elementPattern);
		// Quiet jobs report failures as INFO so that they do not surface as errors.
		this.status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		setPriority(Job.INTERACTIVE);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		String resultJSON = ""; //$NON-NLS-1$
		ProcessedActionResponse response = null;

		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.bind(Messages.ActionForElement, //$NON-NLS-1$//$NON-NLS-2$
					Messages.ListACMJob_ActionName, elementPattern + "." + typePattern)); //$NON-NLS-1$

			try {
				// If this call throws WebApplicationException, EndevorRestManager turns it into a
				// status with the current severity, so after a cancel that status carries CANCEL.
				resultJSON = client.getAsJson(String.class, monitor);
			} catch (WebApplicationException e) {
				return EndevorRestManager.getEndevorStatusFromException(e, status, connection,
						Messages.ListACMJob_ActionName, Messages.ListACMJob_ActionName);
			}
			// A null body is treated as an unreachable server and is always reported as ERROR,
			// whatever the quiet setting. response is still null when it is logged here.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.ListACMJob_ActionName, null);
				return new EndevorStatus(IStatus.ERROR, Messages.ListACMJob_ActionName,
						"Server not available"); //$NON-NLS-1$
			}
			response = new ProcessedActionResponse(resultJSON);
			// The parsed beans are kept in the field so callers can read them after the job ends.
			acmData = response.getProcessedData(ACMJsonBean.class);
			EndevorRestManager.logResult(response, connection.getConnectionName(),
					Messages.bind(Messages.ActionForElement, Messages.ListACMJob_ActionName,
							elementPattern + "." + typePattern), //$NON-NLS-1$
					null);
		} catch (Exception e) {
			// Any other failure, including a parsing error, is logged and returned with the job's
			// current severity. acmData keeps whatever value it had before.
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.ListACMJob_ActionName, e);
			return new EndevorStatus(status, Messages.ListACMJob_JobFamilyName,
					Messages.ListACMJob_JobFamilyName + Messages.Failed, e);
		}

		// No need to return any content in the final IStatus object.
		return new EndevorStatus(IStatus.OK, Messages.ListACMJob_JobFamilyName,
				Messages.ListACMJob_JobFamilyName + Messages.Ended);
	}

	public final List<ACMJsonBean> getAllACMData() {
		return this.acmData;
	}

	/**
	 * Unlike getAllACMData, this never returns null: a fresh empty list is returned when no data
	 * was parsed.
	 */
	public final List<ACMJsonBean> getACMComponentsList() {
		if (acmData == null) {
			return new ArrayList<ACMJsonBean>();
		}
		return acmData;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// Any failure status that run() produces after this point carries CANCEL severity.
		this.status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.bind(Messages.ActionHasBeenCanceled, //$NON-NLS-1$//$NON-NLS-2$
				Messages.ListACMJob_ActionName));
	}

	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListACMJob)) {
			return false;
		}
		ListACMJob acmJob = (ListACMJob) job;
		if (!connection.getConnectionName().equals(acmJob.getConnection().getConnectionName())) {
			return false;
		}
		// The element pattern is compared with equals. The type pattern below is compared
		// null-safely, so a null type pattern matches only another null.
		if (!elementPattern.equals(acmJob.getElementPattern())) {
			return false;
		}
		if (!location.isSameLocation(acmJob.getLocation())) {
			return false;
		}
		if (!options.areSameOptions(acmJob.getOptions())) {
			return false;
		}
		if (typePattern == null) {
			if (acmJob.getTypePattern() != null) {
				return false;
			}
		} else if (!typePattern.equals(acmJob.getTypePattern())) {
			return false;
		}
		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public LocationDescriptor getLocation() {
		return location;
	}

	public ListACMActionOptions getOptions() {
		return options;
	}

	public String getElementPattern() {
		return elementPattern;
	}

	public String getTypePattern() {
		return typePattern;
	}

	@Override
	public void closeClient() {
		client.closeClient();
	}

	@Override
	public boolean isClientOpened() {
		// Reports the client as open whenever it was built, which the constructor always does;
		// closeClient() does not clear the field.
		if (client != null) {
			return true;
		}
		return false;
	}
}
