package com.ca.endevor.ui;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plug-in's log and its own message bundle. Without the workbench's error log, the log goes
 * to java.util.logging under the name "com.ca.endevor".
 */
public final class UIPlugin {
	private static final Logger LOG = Logger.getLogger("com.ca.endevor"); //$NON-NLS-1$
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ca.endevor.ui.uiplugin"); //$NON-NLS-1$

	private UIPlugin() {
	}

	public static void logInfo(String message) {
		LOG.info(message);
	}

	public static void logWarning(String message) {
		LOG.warning(message);
	}

	public static void logError(String message, Throwable e) {
		LOG.log(Level.SEVERE, message, e);
	}

	/**
	 * Returns the plug-in's message for the key.
	 */
	public static String bind(String key) {
		return BUNDLE.getString(key);
	}
}
