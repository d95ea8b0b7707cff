/*
 * Builds multipart add requests from a one-line COBOL file and runs AddElementJob against the
 * stub. Tests check the status, the VVLL read from the report, and the refusal of an element that
 * already exists. One test changes the stub's sync-in-place settings and captures the warnings the
 * job logs.
 */
package com.ca.endevor.jobs.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.example.Example;
import com.ca.endevor.jobs.AgainstStub;
import com.ca.endevor.service.EndevorStatus;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.junit.jupiter.api.Test;

import stub.RestServerStub;

class AddElementJobTest extends AgainstStub {
	/**
	 * Each call writes a file named after the element into the shared temporary folder. The form's
	 * synchronize field mirrors the option flag as "yes" or "no".
	 */
	private static AddElementJob job(String element, boolean update, boolean synchronize) throws Exception {
		Path file = Files.writeString(dir.resolve(element), "       IDENTIFICATION DIVISION.\n");
		FormDataMultiPart form = new FormDataMultiPart();
		form.bodyPart(new FileDataBodyPart("fromFile", file.toFile()));
		form.field("synchronize", synchronize ? "yes" : "no");
		return new AddElementJob("Add " + element, form,
				new AddActionOptions(element, "DEV", "1", "FINANCE", "LEDGER", "COBOL", update, synchronize), conn);
	}

	@Test
	void addThenUpdateRaisesTheLevel() throws Exception {
		// A new element starts at VVLL 0100, and updating it raises the level to 0101.
		AddElementJob add = job("NEWPROG", false, false);
		IStatus added = Example.run(add);
		assertEquals(IStatus.OK, added.getSeverity());
		assertEquals("Element add ended", added.getMessage());
		assertEquals("0100", add.getVvllForElement());
		AddElementJob update = job("NEWPROG", true, false);
		Example.run(update);
		assertEquals("0101", update.getVvllForElement());
	}

	@Test
	void addingAnExistingElementIsRefused() throws Exception {
		// The refusal comes back as ERROR with the server's message in the response, yet the
		// report still gives the existing element's VVLL, 0103.
		AddElementJob add = job("LEDGPOST", false, false);
		EndevorStatus status = (EndevorStatus) Example.run(add);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(List.of("Element LEDGPOST type COBOL exists already"), status.getResponse().getMessages());
		assertEquals("0103", add.getVvllForElement());
	}

	@Test
	void warnsWhenSyncInPlaceIsMissingOrDisabled() throws Exception {
		List<String> warnings = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.WARNING) {
					warnings.add(record.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Held here, so that the logger the jobs log to is the one with the handler.
		Logger log = Logger.getLogger("com.ca.endevor");
		log.addHandler(handler);
		// Changes made through this node take effect on the stub's later requests, which the three
		// runs below rely on.
		ObjectNode sync = (ObjectNode) RestServerStub.inventory.path("syncInPlace");
		// With the starting settings, this run logs no warning; the next two each log one.
		Example.run(job("SYNCED", false, true));
		sync.put("installed", false);
		Example.run(job("NOSYNC", false, true));
		sync.put("installed", true).put("enabled", false);
		Example.run(job("OFFSYNC", false, true));
		log.removeHandler(handler);
		// Logged warnings carry a prefix ending in " - ", and only the text after it is compared:
		// "X - msg" gives "msg".
		assertEquals(List.of(Messages.bind(Messages.AddElementJob_SyncInPlaceNotInstalled, "NOSYNC"),
				Messages.bind(Messages.AddElementJob_SyncInPlaceNotEnabled, "OFFSYNC")),
				warnings.stream().map(w -> w.substring(w.indexOf(" - ") + 3)).toList());
	}
}
