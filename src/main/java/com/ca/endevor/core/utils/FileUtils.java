package com.ca.endevor.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {
	private FileUtils() {
	}

	/**
	 * Copies the file, replacing the destination and making its folder when missing.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		Files.createDirectories(destination.getAbsoluteFile().getParentFile().toPath());
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
