/*
 * Binds each public static String field to the entry of the same name in the
 * com.ca.endevor.jobs.messages bundle when the class first loads. Job code then reads its texts as
 * plain fields.
 */
package com.ca.endevor.jobs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.messages"; //$NON-NLS-1$
	public static String ActionForElement;
	public static String ActionHasBeenCanceled;
	public static String CancelMessage;
	public static String Canceled;
	public static String Ended;
	public static String Failed;
	public static String HasBeenCancelled;
	public static String ListACMJob_ActionName;
	public static String ListACMJob_JobFamilyName;
	public static String ListACMJob_JobName;
	public static String ListProcessorGroupsJob_ListProcessorGroup;
	public static String ListProcessorGroupsJob_ListProcessorGroupIn;
	public static String ListStagesJob_ListingStages;
	public static String ListStagesJob_refreshStages;
	public static String ListSubSystemsJob_listingSubsystems;
	public static String ListSubSystemsJob_refreshSubSystems;
	public static String ListSystemsJob_JobTitle;
	public static String ListSystemsJob_ListingSystems;
	public static String ListSystemsJob_refreshSystems;

	static {
		// Keys are matched to field names, so renaming a field needs its key renamed too. A field
		// with no key gets a placeholder text naming the missing key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Fields only; never instantiated.
	 */
	private Messages() {
	}
}
