/*
 * Runs the list jobs for stages, systems, subsystems, processor groups and ACM components against
 * the stub server that AgainstStub starts for the class, and checks names, order and status
 * severity. The expected values come from the stub's fixed inventory. Server errors, a connection
 * nobody listens on, and isSameJob comparisons are covered too.
 */
package com.ca.endevor.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.example.Example;
import com.ca.endevor.jobs.acm.ListACMJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.NamedEntity;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ACMJsonBean;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class ListJobsTest extends AgainstStub {
	/**
	 * Keeps the list's order and its repeats, so the assertions check both.
	 */
	private static List<String> names(List<? extends NamedEntity> entities) {
		return entities.stream().map(NamedEntity::getName).collect(Collectors.toList());
	}

	/**
	 * The stage text is passed for both Stage arguments, and a null subsystem leaves that part
	 * null. The entity System is written out in full so that System in this file still means
	 * java.lang.System.
	 */
	private static LocationDescriptor location(String env, String stage, String system, String subsystem) {
		return new LocationDescriptor(new Environment(env, conn), new Stage(stage, stage, conn),
				new com.ca.endevor.model.entities.System(system, conn), subsystem == null ? null : new SubSystem(subsystem, conn));
	}

	/**
	 * With no names, every environment's stages come back in order, four in all. Naming DEV and QA
	 * gives the single QA stage, whose sequence number is "2".
	 */
	@Test
	void listsStagesOfEveryEnvironmentOrOneNamedStage() throws Exception {
		ListStagesJob all = new ListStagesJob(conn, false);
		assertEquals(IStatus.OK, Example.run(all).getSeverity());
		assertEquals(List.of("UNIT", "QA", "FIX", "PROD"), names(all.getStageList()));
		ListStagesJob one = new ListStagesJob(conn, "DEV", "QA", false);
		Example.run(one);
		assertEquals("2", one.getStageList().get(0).getSequenceNumberAsString());
		assertEquals(1, one.getStageList().size());
	}

	/**
	 * The default list keeps repeats: FINANCE appears three times among four records.
	 */
	@Test
	void listsSystemsByDefaultNameOrOneName() throws Exception {
		ListSystemsJob all = new ListSystemsJob(conn, false);
		Example.run(all);
		assertEquals(List.of("FINANCE", "PAYROLL", "FINANCE", "FINANCE"), names(all.getSystemList()));
		ListSystemsJob one = new ListSystemsJob(conn, "PAYROLL", false);
		Example.run(one);
		assertEquals(List.of("PAYROLL"), names(one.getSystemList()));
	}

	/**
	 * The stub holds five subsystems; naming TAX narrows the list to that one.
	 */
	@Test
	void listsEverySubsystemOrOneName() throws Exception {
		ListSubSystemsJob all = new ListSubSystemsJob(conn, false);
		Example.run(all);
		assertEquals(5, all.getSubSystemList().size());
		ListSubSystemsJob one = new ListSubSystemsJob(conn, "TAX", false);
		Example.run(one);
		assertEquals(List.of("TAX"), names(one.getSubSystemList()));
	}

	/**
	 * A name that matches nothing is not an error: the status is OK and the list is empty.
	 */
	@Test
	void nameMatchingNothingIsOkAndEmpty() throws Exception {
		ListStagesJob none = new ListStagesJob(conn, "DEV", "NOPE", false);
		assertEquals(IStatus.OK, Example.run(none).getSeverity());
		assertTrue(none.getStageList().isEmpty());
	}

	/**
	 * The server's message for an unknown datasource becomes the status message. With the last
	 * constructor argument true, the same failure comes back as INFO instead of ERROR.
	 */
	@Test
	void serverErrorBecomesStatusWithItsMessage() throws Exception {
		Connection unknown = new Connection("bad", conn.getRestUrl(), "NODS", "USER1", "x", new File("."));
		IStatus loud = Example.run(new ListSubSystemsJob(unknown, false));
		assertEquals(IStatus.ERROR, loud.getSeverity());
		assertEquals("Datasource NODS is not defined", loud.getMessage());
		assertEquals(IStatus.INFO, Example.run(new ListStagesJob(unknown, true)).getSeverity());
	}

	/**
	 * Nothing listens on port 1, so the request fails before any answer exists; the ERROR status
	 * then carries the exception instead of a server message.
	 */
	@Test
	void stoppedServerGivesFailedStatus() throws Exception {
		Connection stopped = new Connection("down", "http://localhost:1/api", "MAIN", "USER1", "x", new File("."));
		IStatus status = Example.run(new ListSystemsJob(stopped, false));
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertNotNull(status.getException());
	}

	/**
	 * The plain job collapses repeated groups to two. ListActionOptions(true, false) widens the
	 * result to four groups, still collapsing exact repeats.
	 */
	@Test
	void processorGroupsCollapseRepeatsAndFollowOptions() throws Exception {
		ListProcessorGroupsJob plain = new ListProcessorGroupsJob(conn, location("DEV", "1", "FINANCE", null), "COBOL");
		assertEquals(IStatus.OK, Example.run(plain).getSeverity());
		assertEquals(List.of("CBLBATCH", "CBLONLINE"), names(Arrays.asList(plain.getProcessorGroups())));
		ListProcessorGroupsJob up = new ListProcessorGroupsJob(conn, location("DEV", "1", "FINANCE", null),
				new ListActionOptions(true, false), "COBOL");
		Example.run(up);
		// The QA CBLBATCH differs in its stage, so it stays.
		assertEquals(List.of("CBLBATCH", "CBLONLINE", "CBLBATCH", "CBLDEBUG"), names(Arrays.asList(up.getProcessorGroups())));
	}

	/**
	 * An element gives its components in order, LEDGREC then DATEUTIL. An all-null location with
	 * pattern LEDG* matches two records, and NONE* gives OK with an empty list.
	 */
	@Test
	void listsAcmComponentsOfAnElementOrAPattern() throws Exception {
		LocationDescriptor ledger = location("DEV", "1", "FINANCE", "LEDGER");
		ListACMJob element = new ListACMJob(conn, new Element(ledger, "COBOL", "LEDGPOST", conn), null, false);
		assertEquals(IStatus.OK, Example.run(element).getSeverity());
		List<ACMJsonBean> acm = element.getACMComponentsList();
		assertEquals(List.of("LEDGREC", "DATEUTIL"),
				acm.get(0).getComponents().stream().map(ACMJsonBean.Component::getElmName).collect(Collectors.toList()));
		ListACMJob pattern = new ListACMJob(conn, new LocationDescriptor(null, null, null, null), "COBOL", "LEDG*", null, false);
		Example.run(pattern);
		assertEquals(2, pattern.getACMComponentsList().size());
		ListACMJob none = new ListACMJob(conn, ledger, "*", "NONE*", null, false);
		assertEquals(IStatus.OK, Example.run(none).getSeverity());
		assertTrue(none.getACMComponentsList().isEmpty());
	}

	/**
	 * Options are compared by value, since a new ListActionOptions(true, false) matches. A job
	 * with options never matches one without, in either direction. For ACM, a default
	 * ListACMActionOptions matches null options. Locations are compared part by part by name, so
	 * fresh objects match, while another stage or a missing subsystem does not.
	 */
	@Test
	void sameJobComparesOptionsAndLocation() {
		LocationDescriptor unit = location("DEV", "1", "FINANCE", "LEDGER");
		ListActionOptions search = new ListActionOptions(true, false);
		ListProcessorGroupsJob groups = new ListProcessorGroupsJob(conn, unit, search, "COBOL");
		assertTrue(groups.isSameJob(new ListProcessorGroupsJob(conn, unit, new ListActionOptions(true, false), "COBOL")));
		assertFalse(groups.isSameJob(new ListProcessorGroupsJob(conn, unit, new ListActionOptions(true, true), "COBOL")));
		assertFalse(groups.isSameJob(new ListProcessorGroupsJob(conn, unit, "COBOL")));
		assertFalse(new ListProcessorGroupsJob(conn, unit, "COBOL").isSameJob(groups));
		ListACMJob acm = new ListACMJob(conn, unit, "COBOL", "LEDGPOST", new ListACMActionOptions(), true);
		assertTrue(acm.isSameJob(new ListACMJob(conn, location("DEV", "1", "FINANCE", "LEDGER"), "COBOL", "LEDGPOST", null, true)));
		assertFalse(acm.isSameJob(new ListACMJob(conn, location("DEV", "2", "FINANCE", "LEDGER"), "COBOL", "LEDGPOST", null, true)));
		assertFalse(acm.isSameJob(new ListACMJob(conn, location("DEV", "1", "FINANCE", null), "COBOL", "LEDGPOST", null, true)));
	}
}
