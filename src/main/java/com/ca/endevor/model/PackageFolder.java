package com.ca.endevor.model;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The local folder that holds a connection's package SCL files, one file named after each package.
 */
public class PackageFolder {
	private final File folder;

	public PackageFolder(File folder) {
		this.folder = folder;
	}

	public IPath getLocation() {
		return Path.fromOSString(folder.getAbsolutePath());
	}
}
