package com.ca.endevor.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The packages of one connection, as the Package view shows them, with their local SCL files in
 * the connection's package folder.
 */
public class PackageList extends ArrayList<PackageViewElement> {
	private static final long serialVersionUID = 1L;
	private final File folder;

	public PackageList(File folder) {
		this.folder = folder;
	}

	/**
	 * Returns the package with this ID, or null when the list does not hold it.
	 */
	public PackageViewElement getElement(String pkgId) {
		for (PackageViewElement pve : this) {
			if (pve.getPkgId().equals(pkgId)) {
				return pve;
			}
		}
		return null;
	}

	public void deletePackage(String pkgId) throws CoreException {
		remove(getElement(pkgId));
	}

	/**
	 * Deletes the local SCL file named after the package, when there is one.
	 */
	public void deleteLocalSCL(String pkgId) throws CoreException {
		try {
			Files.deleteIfExists(new File(folder, pkgId).toPath());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ca.endevor", e.toString(), e)); //$NON-NLS-1$
		}
	}
}
