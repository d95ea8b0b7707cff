/*
 * Loads the element jobs' texts from com.ca.endevor.jobs.elements.messages into these static
 * fields by name, once, when the class loads.
 */
package com.ca.endevor.jobs.elements;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.elements.messages"; //$NON-NLS-1$
	public static String AddElementJob_addElement;
	public static String AddElementJob_elementADD;
	public static String AddElementJob_SyncInPlaceNotEnabled;
	public static String AddElementJob_SyncInPlaceNotInstalled;
	public static String Canceled;
	public static String Ended;
	public static String Failed;
	public static String HasBeenCancelled;

	static {
		// Each field name must match a bundle key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
