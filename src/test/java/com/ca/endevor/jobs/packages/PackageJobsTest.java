/*
 * Drives the package define, cast and delete jobs against the stub, writing SCL files into the
 * class's temporary folder. Tests check the local SCL copy in the packages folder, the
 * connection's package list, the list of packages awaiting approval, and the server's refusal
 * messages.
 */
package com.ca.endevor.jobs.packages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.endevor.example.Example;
import com.ca.endevor.jobs.AgainstStub;
import com.ca.endevor.model.DefinePackageParameters;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.ui.UIPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class PackageJobsTest extends AgainstStub {
	/**
	 * scl.txt is rewritten on every call. With create false, an existing package is updated, as
	 * the second test shows.
	 */
	private static IStatus define(String pkg, boolean create, boolean template, boolean deleteLocalSCL) throws Exception {
		DefinePackageParameters parms = new DefinePackageParameters();
		parms.setDescription("test package");
		parms.setSclFilePath(Files.writeString(dir.resolve("scl.txt"), "SET OPTIONS.\n").toString());
		parms.setTemplateSCL(template);
		DefinePackageJob job = new DefinePackageJob("Define", conn, pkg);
		job.setOptions(parms, create, deleteLocalSCL);
		return Example.run(job);
	}

	/**
	 * Casts with options "Y" and "N" and four nulls, passing a fresh mutable list that holds one
	 * note.
	 */
	private static IStatus cast(String pkg) throws Exception {
		CastPackageJob job = new CastPackageJob("Cast", conn, pkg, EndevorRestManager.getInstance().packageAPIResource(conn),
				new ArrayList<>(List.of("first note")));
		job.setOptions("Y", "N", null, null, null, null);
		return Example.run(job);
	}

	/**
	 * Returns the IDs of the packages awaiting approval on this connection, in list order.
	 */
	private static List<String> awaitingApproval() {
		return PackageViewController.getInstance().getListOfPackagesForApproval(conn).stream()
				.map(PackageViewElement::getPkgId).collect(Collectors.toList());
	}

	/**
	 * Runs a package's whole life. Defining from a template copies the SCL locally. Casting
	 * deletes that copy and puts the package in approval. A second cast is refused with the
	 * server's message. Deleting removes the package from both lists, and deleting it again
	 * reports that it does not exist.
	 */
	@Test
	void definesCastsAndDeletesAPackage() throws Exception {
		Path local = dir.resolve("packages").resolve("PKG1");
		assertEquals(IStatus.OK, define("PKG1", true, true, false).getSeverity());
		assertTrue(Files.exists(local), "the template SCL is copied into the package folder");
		assertNotNull(conn.getPackageList().getElement("PKG1"));
		assertEquals(IStatus.OK, cast("PKG1").getSeverity());
		assertFalse(Files.exists(local), "the local SCL is deleted after the cast");
		assertTrue(awaitingApproval().contains("PKG1"));
		IStatus again = cast("PKG1");
		assertNotEquals(IStatus.OK, again.getSeverity());
		assertEquals("Package PKG1 can't be cast: it is IN-APPROVAL", again.getMessage());
		IStatus deleted = Example.run(new DeletePackageJob("Delete", conn, "PKG1",
				EndevorRestManager.getInstance().packageAPIResource(conn)));
		assertEquals(IStatus.OK, deleted.getSeverity());
		assertNull(conn.getPackageList().getElement("PKG1"));
		assertFalse(awaitingApproval().contains("PKG1"));
		IStatus unknown = Example.run(new DeletePackageJob("Delete", conn, "PKG1",
				EndevorRestManager.getInstance().packageAPIResource(conn)));
		assertEquals("Package PKG1 does not exist", unknown.getMessage());
	}

	/**
	 * Updating with deleteLocalSCL removes the local copy. Updating PKG3, which was never defined,
	 * does not end OK.
	 */
	@Test
	void updateWithDeleteLocalSCLDeletesTheLocalCopy() throws Exception {
		Path local = dir.resolve("packages").resolve("PKG2");
		define("PKG2", true, true, false);
		assertTrue(Files.exists(local));
		assertEquals(IStatus.OK, define("PKG2", false, false, true).getSeverity());
		assertFalse(Files.exists(local));
		assertNotEquals(IStatus.OK, define("PKG3", false, false, false).getSeverity());
	}

	/**
	 * The generated package is taken as the last one in the connection's list; its ID starts with
	 * GENPKG, and it can be cast like any other.
	 */
	@Test
	void genericIdIsReadFromTheReport() throws Exception {
		define("<Generic ID>", true, false, false);
		String generated = conn.getPackageList().get(conn.getPackageList().size() - 1).getPkgId();
		assertTrue(generated.startsWith("GENPKG"), generated);
		assertEquals(IStatus.OK, cast(generated).getSeverity());
	}

	/**
	 * Without setOptions the job has no REST client, and its status message is the bundle text for
	 * that key.
	 */
	@Test
	void defineWithoutOptionsHasNoClient() throws Exception {
		IStatus status = Example.run(new DefinePackageJob("Define", conn, "PKG4"));
		assertEquals(UIPlugin.bind("PackageViewController.NoRESTClientMsg"), status.getMessage());
	}
}
