/*
 * Loads the package jobs' texts from com.ca.endevor.jobs.packages.messages into these static
 * fields by name, once, when the class first loads.
 */
package com.ca.endevor.jobs.packages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.packages.messages"; //$NON-NLS-1$
	public static String CastPackageJob_AfterCastDeleteLocalSCL;
	public static String CastPackageJob_CastPackage;
	public static String CastPackageJob_PackageCast;
	public static String DefinePackageJob_AfterDefineCopySCLFromTmpToLocal;
	public static String DefinePackageJob_AfterDefineDeleteLocalSCL;
	public static String DefinePackageJob_DefinePackage;
	public static String DefinePackageJob_PackageDefine;
	public static String DeletePackageJob_AfterDeleteDeleteInternalPackage;
	public static String DeletePackageJob_AfterDeleteDeleteLocalSCL;
	public static String DeletePackageJob_DeletePackage;
	public static String DeletePackageJob_PackageDelete;
	/**
	 * These four names also exist in the other job bundles, but they are read from this package's
	 * own file, so that file needs them too.
	 */
	public static String Canceled;
	public static String Ended;
	public static String Failed;
	public static String HasBeenCancelled;

	static {
		// A field with no matching key gets a placeholder text naming the missing key, not an
		// exception.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
