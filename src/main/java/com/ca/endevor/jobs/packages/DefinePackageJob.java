/*
 * Defines a new package or updates an existing one as an Eclipse background job. setOptions must
 * run first: it obtains the REST client for the connection and builds a multipart form from the
 * non-empty DefinePackageParameters values and an optional SCL file. Without a client, run returns
 * an error status at once. run POSTs the form for a create or PUTs it for an update, then parses
 * the JSON reply. If the request used the generic name, the real package name is read from the
 * message report. On success it deletes or copies the local SCL file and pushes the result to the
 * shared PackageViewController.
 */
package com.ca.endevor.jobs.packages;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.DefinePackageParameters;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;

/**
 * Define package.
 *
 */
public class DefinePackageJob extends RESTServiceJob {
	
    /**
     * Matched against each whole report line; the named group captures the text inside the quotes.
     * For the line " 10:15:30 ENMP090I JOB1 initiating creation of 'PKGA'" the group yields PKGA.
     * Because .* is greedy, a line with further quotes captures up to the last one.
     */
    private static final String RPT_ENMP090I_PATTERN =
            "\\s+[0-9][0-9]:[0-9][0-9]:[0-9][0-9]\\s+ENMP090I\\s+\\S+ initiating creation of '(?<pkgname>.*)'\\s*"; //$NON-NLS-1$

    /**
     * Shared by every instance of this class and set on the first construction.
     */
    private static PackageViewController pvc = null;
    private EndevorServiceRest.DatasourcePackages client;
    private String packageName;
    /**
     * True sends a POST that creates the package, false a PUT that updates it; set only by
     * setOptions.
     */
    private boolean doCreate;
    /**
     * When true, a successful define deletes the local SCL copy; when false, a template SCL file
     * is copied into the local package folder instead.
     */
    private boolean deleteLocalSCL;
    /**
     * Volatile because canceling() writes it from another thread while run reads it; it stays INFO
     * until a cancel arrives.
     */
    private volatile int status = IStatus.INFO;
    private DefinePackageParameters parms;
    /**
     * Built by setOptions and sent unchanged by run; it holds only the fields whose values were
     * non-null and non-empty.
     */
    private FormDataMultiPart formDataMultiPart;

    /**
     * Define job.
     *
     * @param name        - given name for job
     * @param conn        - Endevor connection
     * @param packageName - given name for package
     */
    public DefinePackageJob(final String name, final Connection conn, final String packageName) {
        super(name, conn);

        if (pvc == null) {
            pvc = PackageViewController.getInstance();
        }

        this.packageName = packageName;
        // Unlike the cast and delete jobs, this constructor takes no client; setOptions creates
        // it. SHORT is the Eclipse scheduling priority for short jobs.
        setPriority(Job.SHORT);
    }

    /**
     * Sets define command options.
     *
     * @param defineParms - parameters for define
     * @param parDoCreate - 'true' means that the package is created, otherwise 'false'
     *                    and the existing package is updated
     * @param parDeleteLocalSCL - 'true' means that local copy of package scl file should be deleted
     */
    public final void setOptions(DefinePackageParameters defineParms,
             boolean parDoCreate,
             boolean parDeleteLocalSCL) {

        // Becomes true once the form names a content source: a copy-from package, an import data
        // set, an import member or an SCL file. The append field is sent only in that case.
        boolean isAppendValid = false;

        this.parms = defineParms;

        // The client is created here rather than in the constructor. run therefore sees a null
        // client and stops early if setOptions was never called or no client was obtained.
        client = EndevorRestManager.getInstance().packageAPIResource(connection);

        formDataMultiPart = new FormDataMultiPart();
        formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);

        // Each optional value is added only when it is non-null and non-empty, so blank values are
        // left out of the request instead of being sent as empty fields.
        if (parms.getPkgType() != null && !parms.getPkgType().isEmpty()) {
            formDataMultiPart.field("type", parms.getPkgType()); //$NON-NLS-1$
        }

        if (parms.isSharablePkg() != null && !parms.isSharablePkg().isEmpty()) {
            formDataMultiPart.field("sharable", parms.isSharablePkg()); //$NON-NLS-1$
        }

        if (parms.isEnableBackout() != null && !parms.isEnableBackout().isEmpty()) {
            formDataMultiPart.field("backout", parms.isEnableBackout()); //$NON-NLS-1$
        }

        if (parms.getCpyPkgId() != null && !parms.getCpyPkgId().isEmpty()) {
            formDataMultiPart.field("fromPackage", parms.getCpyPkgId()); //$NON-NLS-1$
            isAppendValid = true;
        }

        if (parms.getImportDsn() != null && !parms.getImportDsn().isEmpty()) {
            formDataMultiPart.field("fromDSN", parms.getImportDsn()); //$NON-NLS-1$
            isAppendValid = true;
        }

        if (parms.getImportMember() != null && !parms.getImportMember().isEmpty()) {
            formDataMultiPart.field("fromMember", parms.getImportMember()); //$NON-NLS-1$
            isAppendValid = true;
        }

        if (parms.isValidateSCL() != null && !parms.isValidateSCL().isEmpty()) {
            formDataMultiPart.field("validateSCL", parms.isValidateSCL()); //$NON-NLS-1$
        }

        if (parms.isPromPkg() != null && !parms.isPromPkg().isEmpty()) {
            formDataMultiPart.field("promotion", parms.isPromPkg()); //$NON-NLS-1$
        }

        if (parms.getEwFromDate() != null && !parms.getEwFromDate().isEmpty()) {
            formDataMultiPart.field("ewfromdate", parms.getEwFromDate()); //$NON-NLS-1$
        }

        if (parms.getEwFromTime() != null && !parms.getEwFromTime().isEmpty()) {
            formDataMultiPart.field("ewfromtime", parms.getEwFromTime()); //$NON-NLS-1$
        }

        if (parms.getEwToDate() != null && !parms.getEwToDate().isEmpty()) {
            formDataMultiPart.field("ewtodate", parms.getEwToDate()); //$NON-NLS-1$
        }

        if (parms.getEwToTime() != null && !parms.getEwToTime().isEmpty()) {
            formDataMultiPart.field("ewtotime", parms.getEwToTime()); //$NON-NLS-1$
        }

        if (parms.getDescription() != null && !parms.getDescription().isEmpty()) {
            formDataMultiPart.field("description", parms.getDescription()); //$NON-NLS-1$
        }

        // The SCL file goes as an octet-stream part named sclfile and counts as a content source
        // for the append check below.
        if (parms.getSclFilePath() != null && !parms.getSclFilePath().isEmpty()) {
            FileDataBodyPart sclfileDataBodyPart =
                    new FileDataBodyPart("sclfile", //$NON-NLS-1$
                            new File(parms.getSclFilePath()),
                            MediaType.APPLICATION_OCTET_STREAM_TYPE);
            formDataMultiPart.bodyPart(sclfileDataBodyPart);
            isAppendValid = true;
        }

        // Example: a non-empty append value with only a description given leaves isAppendValid
        // false, so no append field is sent.
        if (parms.isAppend2Pkg() != null && !parms.isAppend2Pkg().isEmpty() && isAppendValid) {
            formDataMultiPart.field("append", parms.isAppend2Pkg()); //$NON-NLS-1$
        }

        if (parms.getNotes() != null && !parms.getNotes().isEmpty()) {
            formDataMultiPart.field("notesfile", parms.getNotes()); //$NON-NLS-1$
        }

        try {
            // A failure to close is only logged; the create and delete flags are still stored
            // below.
            formDataMultiPart.close();
        } catch (IOException e) {
            EndevorRestManager.logResult(connection.getConnectionName(),
                    Messages.DefinePackageJob_DefinePackage, e);
        }

        this.doCreate = parDoCreate;
        this.deleteLocalSCL = parDeleteLocalSCL;
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {

        // A null client means setOptions was not called or returned no client; the job ends with
        // the current status and without any view sync.
        if (client == null) {
            return new EndevorStatus(status, Messages.DefinePackageJob_PackageDefine,
                UIPlugin.bind("PackageViewController.NoRESTClientMsg")); //$NON-NLS-1$
        }

        ProcessedActionResponse response = null;
        PackageViewElement pve = null;

        try {
            UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-2$
                    + Messages.DefinePackageJob_DefinePackage + " " //$NON-NLS-1$
                    + (this.packageName == null ? "" : this.packageName)); //$NON-NLS-1$

            pve = connection.getPackageList().getElement(packageName);

            // pve is null when the package is not in the connection's list, and the refresh
            // registration is then skipped.
            if (pve != null) {
                pvc.setRefreshForExecutingPkgs(pve);
            }

            // The cancel flag is checked before the request is sent; once it is sent, the server's
            // answer is applied.
            if (status == IStatus.CANCEL) {
                pvc.syncWithUI(IStatus.OK, null, connection, pve);
                return new EndevorStatus(status, Messages.DefinePackageJob_PackageDefine,
                        Messages.DefinePackageJob_PackageDefine + Messages.Canceled);
            }

            String resultJSON = ""; //$NON-NLS-1$
            try {
                if (doCreate) {
                    String requestPackageName = this.packageName;
                    // For a create under the generic name, a single space is sent as the path
                    // name; getNameForGenpkgID recovers the real name after the reply. An update
                    // always uses the name as given.
                    if (this.packageName != null && this.packageName.equals("<Generic ID>")) { //$NON-NLS-1$
                        requestPackageName = " "; //$NON-NLS-1$
                    }
                    resultJSON = client.packagename(requestPackageName)
                            .postMultipartFormDataAsJson(formDataMultiPart,
                                    String.class, monitor);
                } else {
                    resultJSON = client.packagename(this.packageName)
                            .putMultipartFormDataAsJson(formDataMultiPart,
                                                        String.class,
                                                        monitor);
                }
            } catch (WebApplicationException e) {
                EndevorStatus endevorStatus = EndevorRestManager.getEndevorStatusFromException(
                    e, IStatus.INFO,
                    connection,
                    Messages.DefinePackageJob_DefinePackage + " " + this.packageName, //$NON-NLS-1$
                    Messages.DefinePackageJob_PackageDefine);
                // Only a listed package is synced with the error; otherwise the converted status
                // is just returned.
                if (pve != null) {
                    pvc.syncWithUI(IStatus.OK, endevorStatus.getResponse(),
                            connection, pve);
                }
                return endevorStatus;
            }

            // A null body counts as no server answer: the view is synced without a response, and
            // the status keeps the current flag, INFO or a late CANCEL.
            if (resultJSON == null) {
                EndevorRestManager.logResult(response, connection.getConnectionName(),
                    Messages.DefinePackageJob_PackageDefine + " " + packageName, //$NON-NLS-1$
                    null);
                pvc.syncWithUI(IStatus.OK, null, connection, pve);
                return new EndevorStatus(status, Messages.DefinePackageJob_PackageDefine,
                        UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            }

            response = new ProcessedActionResponse(resultJSON);

            // The name from the message report replaces the field here, so the log, the local SCL
            // handling and a new view element all use the real name. If no name is found, the
            // field keeps "<Generic ID>".
            if (packageName != null && packageName.equals("<Generic ID>")) { //$NON-NLS-1$
                packageName = getNameForGenpkgID(response);
            }

            EndevorRestManager.logResult(response, connection.getConnectionName(),
                    Messages.DefinePackageJob_DefinePackage + " " + packageName, //$NON-NLS-1$
                    null);

            if (response.isSuccess()) {
                if (deleteLocalSCL) {
                    try {
                        connection.getPackageList().deleteLocalSCL(packageName);
                    } catch (Exception e) {
                        EndevorRestManager.logResult(connection.getConnectionName(),
                                Messages.DefinePackageJob_AfterDefineDeleteLocalSCL, e);
                    }
                } else {
                    // The copy target is named after the possibly resolved package name; a copy
                    // failure is only logged and leaves the OK result unchanged.
                    if (parms.isTemplateSCL()) {
                        // Keep the local package SCL in sync by copying the sent SCL file
                        // into the local package folder.
                        String pathToPkgFolder = connection.getPackagePath().getLocation().toString();
                        String pkgFilePath = pathToPkgFolder + File.separator + packageName;
                        try {
                            File tmpFile = new File(parms.getSclFilePath());
                            File pkgFile = new File(pkgFilePath);
                            FileUtils.copyFile(tmpFile, pkgFile);
                        } catch (Exception e) {
                            EndevorRestManager.logResult(connection.getConnectionName(),
                                    Messages.DefinePackageJob_AfterDefineCopySCLFromTmpToLocal, e);
                        }
                    }
                }

                // A package that was not listed gets a fresh element carrying only its id, so the
                // controller still receives an element for it.
                if (pve == null) {
                    pve = new PackageViewElement();
                    pve.setPkgId(packageName);
                }

                // Only a successful reply is pushed to the view here; an unsuccessful one is
                // logged above and returned inside the OK status below.
                pvc.syncWithUI(1, response, connection, pve);
            }

        } catch (Exception e) {

            // Any other exception, including one from parsing, syncs the view with an
            // ActionResponse built from the code 1000, logs the exception and returns an INFO
            // status wrapping it.
            pvc.syncWithUI(IStatus.OK, new ActionResponse(
                Integer.toString(1000), null), connection, pve);

            EndevorRestManager.logResult(connection.getConnectionName(),
                    Messages.DefinePackageJob_DefinePackage + " " //$NON-NLS-1$
                    + (this.packageName == null ? "" : this.packageName), //$NON-NLS-1$
                    e);

            return new EndevorStatus(IStatus.INFO, Messages.DefinePackageJob_PackageDefine,
                    Messages.DefinePackageJob_PackageDefine + Messages.Failed, e);
        }

        return new EndevorStatus(IStatus.OK, Messages.DefinePackageJob_PackageDefine,
                Messages.DefinePackageJob_PackageDefine + Messages.Ended, response);
    }

    /** {@inheritDoc} */
    @Override
    protected final void canceling() {

        super.canceling();

        // Stops the request only if run has not yet passed its cancel check.
        status = IStatus.CANCEL;

        UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
                + Messages.DefinePackageJob_DefinePackage
                + Messages.HasBeenCancelled);
    }

    /**
     * Reads the C1MSGS1 report file from the response line by line and returns the name from the
     * first line that fully matches RPT_ENMP090I_PATTERN. If the report cannot be obtained or
     * read, or no line matches, it returns the current packageName, which is still "<Generic ID>"
     * when run calls it.
     */
    private String getNameForGenpkgID(final ProcessedActionResponse response) {

        File report = null;

        try {
            report = response.getFileC1MSGS1();
        } catch (Exception e) {
            e.printStackTrace();
            return this.packageName;
        }

        // open to read message report
        try (BufferedReader reader = new BufferedReader(new FileReader(report))) {

            for (String line = reader.readLine(); line != null; line = reader.readLine()) {


                // define package patterns
                Pattern pattern = Pattern.compile(RPT_ENMP090I_PATTERN);
                Matcher matcher = pattern.matcher(line);

                if (matcher.matches()) {
                    reader.close();
                    return matcher.group("pkgname"); //$NON-NLS-1$
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.packageName;
    }

    @Override
    public void closeClient() {
        // client stays null until setOptions runs, so this throws NullPointerException before
        // then; isClientOpened can be checked first.
        this.client.closeClient();
    }

    @Override
    public boolean isClientOpened() {
        // True once setOptions has obtained a client; it reflects only that a reference is held.
        if (this.client != null) {
            return true;
        }
        return false;
    }
}
