/*
 * Fetches the processor groups for one location and type from the REST service as an Eclipse
 * background job, and turns them into ProcessorGroup entities. The constructor replaces each unset
 * environment, system, stage or type with "*" and binds a client to that path. run fetches JSON
 * through the client, either plainly or with the search and return query options, then parses it
 * and drops repeated entries. canceling and run share a volatile status, which run checks after
 * the fetch returns. getProcessorGroups reads the list that run creates, so it needs run to have
 * started first.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ProcessorGroupJsonBean;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class ListProcessorGroupsJob extends RESTServiceJob implements IListJob {
	/**
	 * Serves as the log text, as the plugin field of failure statuses and as the prefix of their
	 * messages.
	 */
	private static final String GRP_LIST = Messages.ListProcessorGroupsJob_ListProcessorGroup;
	/**
	 * Static, so every instance shares it; each constructor stores the singleton from getInstance
	 * here again.
	 */
	private static EndevorRestManager rest;
	/**
	 * Bound once to the environment, stage, system and type path; run, closeClient and
	 * isClientOpened all use it.
	 */
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemTypeTypePgroup client;
	private ArrayList<ProcessorGroup> processorGroups;
	/**
	 * Null selects the plain fetch in run; only the four-argument constructor sets it.
	 */
	private ListActionOptions options;
	/**
	 * Volatile because canceling and run can be on different threads; it stays INFO until
	 * canceling sets CANCEL.
	 */
	private volatile int status = IStatus.INFO;

	public ListProcessorGroupsJob(Connection conn, LocationDescriptor location, String typeName) {
		super(Messages.ListProcessorGroupsJob_ListProcessorGroupIn + conn.getConnectionName(), conn);
		rest = EndevorRestManager.getInstance();
		// Each level the location leaves unset becomes the "*" wildcard. For example, a location
		// with only an environment gives its name, stage "*" and system "*".
		String envName ="*";
        String sysName = "*"; 
        String stageNum = "*"; 
        
        if(location.getEnvironment()!= null) {
        	envName = location.getEnvironment().getName();
        }
        if(location.getSystem()!= null) {
        	sysName = location.getSystem().getName();
        }
        if(location.getStage()!= null) {
        	// The stage goes into the path as its sequence number string, not its name.
        	stageNum = location.getStage().getSequenceNumberAsString();
        }
        if(typeName == null) {
        	typeName = "*";
        }
		client = rest.processorGroupAPIResource(conn, envName, stageNum, sysName, typeName);
		// The four-argument constructor sets options only after this constructor returns, so
		// clearing them here does not undo that.
		options = null;
		setPriority(Job.SHORT);
	}

	public ListProcessorGroupsJob(Connection conn, LocationDescriptor location, ListActionOptions options, String typeName) {
		this(conn, location, typeName);
		this.options = options;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProcessedActionResponse response = null;
		// Recreated on each run, so a rerun starts from an empty list.
		processorGroups = new ArrayList<ProcessorGroup>();
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + GRP_LIST);
			String resultJSON = null;
			try {
				if (options == null) {
					resultJSON = client.getAsJson(String.class, monitor);
				} else {
					// Sends the search and return options as query strings on the same resource.
					resultJSON = client.getAsJson(null, options.getSearchAsQuery(), options.getReturnAsQuery(), String.class, monitor);
				}

			} catch (WebApplicationException e) {
				// An HTTP error becomes an ERROR status built from the exception, and parsing is
				// skipped.
				return EndevorRestManager.getEndevorStatusFromException(e, IStatus.ERROR, connection, GRP_LIST + " ", GRP_LIST);
			}
			// Checked only after the fetch returns, so a cancel during the request discards
			// whatever came back.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, Messages.ListProcessorGroupsJob_ListProcessorGroup, Messages.ListProcessorGroupsJob_ListProcessorGroup + Messages.Canceled);
			}
			// A null body is reported as no server, with the current status, which is INFO here
			// because the CANCEL case has already returned.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.ListProcessorGroupsJob_ListProcessorGroup, null);
				return new EndevorStatus(status, Messages.ListProcessorGroupsJob_ListProcessorGroup, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}

			response = new ProcessedActionResponse(resultJSON);
			ArrayList<ProcessorGroupJsonBean> processorGroupBeans = response.getProcessedData(ProcessorGroupJsonBean.class);
			//Keeps one entry per processor group name, type, environment, system and stage
			ArrayList<ProcessorGroupJsonBean> filteredProcessorGroupBeans = new ArrayList<ProcessorGroupJsonBean>();
			// Compares each bean with every kept bean, so the first occurrence wins and the server
			// order is kept. For example, group A type T stage 1, again A T 1, then A T 2, yields
			// two groups.
			for(ProcessorGroupJsonBean bean : processorGroupBeans) {
				boolean found = false;
				for(ProcessorGroupJsonBean filteredBean : filteredProcessorGroupBeans) {
					// equals is called on the incoming bean's fields, so a null name field throws,
					// and the outer catch turns that into a failed status.
					if(bean.getProcGrpName().equals(filteredBean.getProcGrpName()) 
							&& bean.getTypeName().equals(filteredBean.getTypeName())
							&& bean.getEnvName().equals(filteredBean.getEnvName())
							&& bean.getSysName().equals(filteredBean.getSysName())
							&& bean.getStgId().equals(filteredBean.getStgId())) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					processorGroups.add(new ProcessorGroup(bean, connection));
					filteredProcessorGroupBeans.add(bean);
				}
			}
			
			EndevorRestManager.logResult(response, connection.getConnectionName(), GRP_LIST, null);
		} catch (Exception e) {
			// This catches any other failure, including parse errors. Groups added before the
			// failure stay in the list.
			EndevorRestManager.logResult(connection.getConnectionName(), GRP_LIST, e);
			return new EndevorStatus(IStatus.INFO, GRP_LIST, GRP_LIST + Messages.Failed, e);
		}

		// On success the status carries the parsed response.
		return new EndevorStatus(IStatus.OK, Messages.ListProcessorGroupsJob_ListProcessorGroup, Messages.ListProcessorGroupsJob_ListProcessorGroup + Messages.Ended, response);
	}

	public final ProcessorGroup[] getProcessorGroups() {
		// Copies the list into a new array, so callers cannot change the job's list through the
		// result.
		return processorGroups.toArray(new ProcessorGroup[processorGroups.size()]);
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// run reads this after its fetch to return a cancel status instead of data.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + GRP_LIST + Messages.HasBeenCancelled);
	}

	@Override
	public final boolean isSameJob(Job job) {
		if (!(job instanceof ListProcessorGroupsJob)) {
			return false;
		}
		ListProcessorGroupsJob listProcGroupsJob = (ListProcessorGroupsJob) job;
		if (!listProcGroupsJob.getConnection().getConnectionName().equals(this.connection.getConnectionName())) {
			return false;
		}
		ListActionOptions otherOptions = listProcGroupsJob.getOptions();
		// Both options null counts as a match, and other null with this set counts as a mismatch.
		// Otherwise areSameOptions decides.
		if (otherOptions == null ? this.options != null : !otherOptions.areSameOptions(this.options)) {
			return false;
		}
		return true;
	}

	@Override
	public final Connection getConnection() {
		return connection;
	}

	public ListActionOptions getOptions() {
		return options;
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
