/*
 * Runs one REST job, chosen by the first command-line argument, against a connection built from
 * system properties. main builds the job from positional arguments, and run waits for it and
 * closes its client. Each case then turns what the job produced into text lines in results. Last
 * come the status, any server messages carried by an EndevorStatus, and those lines. The package
 * cases read the shared connection's package list, or ask the server again for packages awaiting
 * approval.
 */
package com.ca.endevor.example;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.jobs.ListProcessorGroupsJob;
import com.ca.endevor.jobs.ListStagesJob;
import com.ca.endevor.jobs.ListSubSystemsJob;
import com.ca.endevor.jobs.ListSystemsJob;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.jobs.acm.ListACMJob;
import com.ca.endevor.jobs.elements.AddElementJob;
import com.ca.endevor.jobs.packages.CastPackageJob;
import com.ca.endevor.jobs.packages.DefinePackageJob;
import com.ca.endevor.jobs.packages.DeletePackageJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.DefinePackageParameters;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.NamedEntity;
import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.beans.ACMJsonBean;
import com.ca.endevor.service.beans.ProcessorGroupJsonBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.internal.jobs.JobManager;
import org.eclipse.core.runtime.IStatus;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;

/**
 * Plays the part of the plug-in's views, which are not in this project: makes a connection from
 * the settings, creates the job asked for, schedules it with the job manager, waits, prints its
 * status and results, and closes its client. Settings (system properties): rest.port (9080),
 * rest.datasource (MAIN), rest.user (USER1), rest.password, packages.folder (packages).
 */
@SuppressWarnings("restriction")
public final class Example {
	/**
	 * Only static entry points; no instances.
	 */
	private Example() {
	}

	/**
	 * Each call builds a new Connection whose package list starts empty. main calls it once and
	 * hands that one connection to every job, so package results reflect only this run.
	 */
	public static Connection connection() {
		return new Connection("stub", "http://localhost:" + Integer.getInteger("rest.port", 9080) + "/api", //$NON-NLS-1$ //$NON-NLS-2$
				System.getProperty("rest.datasource", "MAIN"), System.getProperty("rest.user", "USER1"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getProperty("rest.password", "secret"), new File(System.getProperty("packages.folder", "packages"))); //$NON-NLS-1$
	}

	/**
	 * Schedules the job, waits for its end, closes its client and returns its status.
	 */
	public static IStatus run(RESTServiceJob job) throws InterruptedException {
		// join blocks until the job has ended, so getResult afterwards is the job's final status.
		job.schedule();
		job.join();
		// The check keeps close from running on a client the job never opened.
		if (job.isClientOpened()) {
			job.closeClient();
		}
		return job.getResult();
	}

	/** "*" stands for a location part left out. */
	private static LocationDescriptor location(Connection conn, String... parts) {
		// Needs at least four parts, in the order environment, stage, system, subsystem; fewer
		// throw ArrayIndexOutOfBoundsException. The stage argument serves as both name and
		// sequence number, so "2" gives a stage named "2" with number "2".
		return new LocationDescriptor(parts[0].equals("*") ? null : new Environment(parts[0], conn),
				parts[1].equals("*") ? null : new Stage(parts[1], parts[1], conn),
				parts[2].equals("*") ? null : new com.ca.endevor.model.entities.System(parts[2], conn),
				parts[3].equals("*") ? null : new SubSystem(parts[3], conn));
	}

	/**
	 * args[0] names the job, and an empty argument list throws before any work. Each case indexes
	 * args by position without checking the count.
	 */
	public static void main(String[] args) throws Exception {
		// Makes java.util.logging print each record on one line: its level, a colon, then the
		// message.
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n"); //$NON-NLS-1$ //$NON-NLS-2$
		Connection conn = connection();
		// Every argument, positional ones included, is searched for the keywords sync, update,
		// template and deletelocal. A location part or name spelled like a keyword turns that
		// switch on too.
		List<String> flags = Arrays.asList(args);
		List<Object> results = new ArrayList<Object>();
		IStatus status;
		switch (args[0]) {
		case "stages":
			// With only the job name, every stage is listed. Otherwise args[1] is passed, and
			// args[2] when given, else an empty string.
			ListStagesJob stagesJob = args.length == 1 ? new ListStagesJob(conn, false)
					: new ListStagesJob(conn, args[1], args.length > 2 ? args[2] : "", false);
			status = run(stagesJob);
			stagesJob.getStageList().forEach(stage -> results.add(stage.getSequenceNumberAsString() + " " + stage.getName()));
			break;
		case "systems":
			// One extra argument is passed through to narrow the list; without it the job is built
			// without one.
			ListSystemsJob systemsJob = args.length == 1 ? new ListSystemsJob(conn, false) : new ListSystemsJob(conn, args[1], false);
			status = run(systemsJob);
			systemsJob.getSystemList().stream().map(NamedEntity::getName).forEach(results::add);
			break;
		case "subsystems":
			ListSubSystemsJob subsystemsJob = args.length == 1 ? new ListSubSystemsJob(conn, false)
					: new ListSubSystemsJob(conn, args[1], false);
			status = run(subsystemsJob);
			subsystemsJob.getSubSystemList().stream().map(NamedEntity::getName).forEach(results::add);
			break;
		case "pgroups":
			// Needs environment, stage and system in args[1] to args[3], plus args[4]; the
			// subsystem slot is always left out. A sixth argument sets the options by substring:
			// "search,first" turns both on, while "x" gives neither.
			LocationDescriptor groupsAt = location(conn, args[1], args[2], args[3], "*");
			ListProcessorGroupsJob groupsJob = args.length == 5 ? new ListProcessorGroupsJob(conn, groupsAt, args[4])
					: new ListProcessorGroupsJob(conn, groupsAt, new ListActionOptions(args[5].contains("search"),
							args[5].contains("first")), args[4]);
			status = run(groupsJob);
			for (ProcessorGroup group : groupsJob.getProcessorGroups()) {
				ProcessorGroupJsonBean bean = group.getBean();
				// One line per group, such as name, type, then environment/stage id/system, then
				// its description.
				results.add(group.getName() + " " + bean.getTypeName() + " " + bean.getEnvName() + "/" + bean.getStgId()
						+ "/" + bean.getSysName() + " " + bean.getDescription());
			}
			break;
		case "acm":
		case "acm-search":
			// Needs all four location parts. acm builds an Element with args[5] as type and
			// args[6] as name, plus plain list options. acm-search passes the location and both
			// arguments straight to the job, with null in the fifth slot.
			LocationDescriptor acmAt = location(conn, args[1], args[2], args[3], args[4]);
			ListACMJob acmJob = args[0].equals("acm")
					? new ListACMJob(conn, new Element(acmAt, args[5], args[6], conn), new ListACMActionOptions(), false)
					: new ListACMJob(conn, acmAt, args[5], args[6], null, false);
			status = run(acmJob);
			for (ACMJsonBean acm : acmJob.getACMComponentsList()) {
				// One line per used component: "ELM.TYPE uses USEDELM.USEDTYPE".
				acm.getComponents().forEach(used -> results.add(acm.getElmName() + "." + acm.getTypeName() + " uses "
						+ used.getElmName() + "." + used.getTypeName()));
			}
			break;
		case "add":
			FormDataMultiPart form = new FormDataMultiPart();
			// Needs environment, stage, system, subsystem, type, element name and file path in
			// args[1] to args[7]. The file goes in the form's fromFile part.
			form.bodyPart(new FileDataBodyPart("fromFile", new File(args[7]))); //$NON-NLS-1$
			form.field("synchronize", flags.contains("sync") ? "yes" : "no"); //$NON-NLS-1$
			AddElementJob addJob = new AddElementJob("Add " + args[6], form, new AddActionOptions(args[6], args[1], //$NON-NLS-1$
					args[2], args[3], args[4], args[5], flags.contains("update"), flags.contains("sync")), conn);
			status = run(addJob);
			// Prints whatever getVvllForElement holds once the job has ended.
			results.add("VVLL " + addJob.getVvllForElement()); //$NON-NLS-1$
			break;
		case "define":
			DefinePackageJob defineJob = new DefinePackageJob("Define " + args[1], conn, args[1]); //$NON-NLS-1$
			// Without an SCL path in args[2], the job runs with no options set.
			if (args.length > 2) {
				DefinePackageParameters parms = new DefinePackageParameters();
				parms.setDescription("Defined through the example"); //$NON-NLS-1$
				parms.setSclFilePath(args[2]);
				parms.setTemplateSCL(flags.contains("template"));
				// The second value is true unless "update" is among the arguments; the third is
				// true only with "deletelocal".
				defineJob.setOptions(parms, !flags.contains("update"), flags.contains("deletelocal"));
			}
			status = run(defineJob);
			// Lists conn's package list after the job, so the lines show what the job left there.
			conn.getPackageList().forEach(pve -> results.add("in the package list: " + pve.getPkgId()));
			break;
		case "cast":
			// Every argument from index 2 on is copied into a new ArrayList, because subList is
			// only a view of the fixed-size list built over args.
			CastPackageJob castJob = new CastPackageJob("Cast " + args[1], conn, args[1], //$NON-NLS-1$
					EndevorRestManager.getInstance().packageAPIResource(conn),
					new ArrayList<String>(flags.subList(2, args.length)));
			castJob.setOptions("Y", "Y", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
			status = run(castJob);
			// Opens a fresh client for this request; a failed request is logged and prints nothing
			// here.
			for (PackageViewElement pve : PackageViewController.getInstance().getListOfPackagesForApproval(conn)) {
				results.add("awaiting approval: " + pve.getPkgId()); //$NON-NLS-1$
			}
			break;
		case "delete":
			status = run(new DeletePackageJob("Delete " + args[1], conn, args[1], //$NON-NLS-1$
					EndevorRestManager.getInstance().packageAPIResource(conn)));
			conn.getPackageList().forEach(pve -> results.add("in the package list: " + pve.getPkgId()));
			break;
		default:
			// Thrown before any output for a first argument that matches no case.
			throw new IllegalArgumentException("Unknown job: " + args[0]); //$NON-NLS-1$
		}
		// For example "Status: severity 4, message (exception)". Severity 4 is IStatus.ERROR, and
		// the bracketed part appears only when the status holds an exception.
		System.out.println("Status: severity " + status.getSeverity() + ", " + status.getMessage() //$NON-NLS-1$ //$NON-NLS-2$
				+ (status.getException() == null ? "" : " (" + status.getException() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A status made from an HTTP error whose body could not be read carries a null response.
		// In that case no server lines are printed.
		if (status instanceof EndevorStatus && ((EndevorStatus) status).getResponse() != null) {
			((EndevorStatus) status).getResponse().getMessages().forEach(message -> System.out.println("Server: " + message)); //$NON-NLS-1$
		}
		// The job's result lines come after the status and server messages.
		results.forEach(System.out::println);
		// As the platform does when it stops, so that no job thread outlives the example.
		JobManager.shutdown();
	}
}
