/*
 * Runs a package cast as an Eclipse background job against the REST packages resource. The
 * constructor takes the REST client and notes, and setOptions stores the backout,
 * component-validation and execution-window values. run sends all of them in one PUT and parses
 * the JSON reply into a ProcessedActionResponse. Each outcome is pushed to the shared
 * PackageViewController and returned as an EndevorStatus: a cancel before sending, an HTTP error,
 * a missing reply, a parsed reply or an unexpected exception. canceling() sets a volatile flag
 * that run reads before the request goes out.
 */
package com.ca.endevor.jobs.packages;

import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Cast package.
 *
 */
public class CastPackageJob extends RESTServiceJob {

        /**
         * Shared by every instance of this class and set from PackageViewController.getInstance()
         * on the first construction; run reports all view updates through it.
         */
        private static PackageViewController pvc = null;
        private EndevorServiceRest.DatasourcePackages client;
        private String packageName;
        /**
         * The constructor always replaces this list with the caller's, which is passed unchanged
         * to the cast request.
         */
        private ArrayList<String> notesList = new ArrayList<String>();
        /**
         * Volatile because canceling() writes it on the cancelling thread while run reads it on
         * the job's worker thread; it stays INFO until a cancel arrives.
         */
        private volatile int status = IStatus.INFO;
        /**
         * These six values are set only by setOptions and sent as they are with the PUT; they stay
         * null if setOptions is not called before the job runs.
         */
        private String backout;
        private String validateComponents;
        private String ewfromdate;
        private String ewfromtime;
        private String ewtodate;
        private String ewtotime;


    /**
     * Cast job.
     *
     * @param name            - given name for job
     * @param conn            - Endevor connection
     * @param packageName     - given name for package
     * @param client          - REST client
     * @param notesList       - notes for the package
     */
    public CastPackageJob(final String name, final Connection conn, final String packageName,
            EndevorServiceRest.DatasourcePackages client, final ArrayList<String> notesList) {
        super(name, conn);

        if (pvc == null) {
            pvc = PackageViewController.getInstance();
        }

        this.client = client;
        this.packageName = packageName;
        // LONG is the Eclipse scheduling priority for long-running jobs, so this job yields to
        // short and interactive ones.
        setPriority(Job.LONG);
        this.notesList = notesList;
    }

    /**
     * Sets cast command options.
     * @param parBackout parameter for backout key
     * @param parValidateComponents parameter for validate components key
     * @param parEwfromdate parameter for execution window start date key
     * @param parEwfromtime parameter for execution window start time key
     * @param parEwtodate parameter for execution window end date key
     * @param parEwtotime parameter for execution window end time key
     */
    public final void setOptions(final String parBackout,
    final String parValidateComponents,
    final String parEwfromdate,
    final String parEwfromtime,
    final String parEwtodate,
    final String parEwtotime) {
        this.backout = parBackout;
        this.validateComponents = parValidateComponents;
        this.ewfromdate = parEwfromdate;
        this.ewfromtime = parEwfromtime;
        this.ewtodate = parEwtodate;
        this.ewtotime = parEwtotime;
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {

        ProcessedActionResponse response = null;
        PackageViewElement pve = null;

        try {
            UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-2$
                    + Messages.CastPackageJob_CastPackage + " " //$NON-NLS-1$
                    + (this.packageName == null ? "" : this.packageName)); //$NON-NLS-1$

            String resultJSON = ""; //$NON-NLS-1$
            // The element is null when the package is not in the connection's list; it is still
            // passed to the controller calls below.
            pve = connection.getPackageList().getElement(packageName);

            // Registered before the cancel check, so even a cancelled run is followed by a
            // syncWithUI for the same element.
            pvc.setRefreshForExecutingPkgs(pve);

            // canceling() sets the flag; it is checked before the request goes out. Once the
            // request is sent, the server's answer is applied.
            if (status == IStatus.CANCEL) {
                pvc.syncWithUI(IStatus.OK, null, connection, pve);
                return new EndevorStatus(status, Messages.CastPackageJob_PackageCast,
                        Messages.CastPackageJob_PackageCast + Messages.Canceled);
            }

        try {
            // One PUT carries the package name and notes together with the six options; the
            // monitor is passed through to the client call.
            resultJSON = client.packagenameCast(
                            this.packageName,
                            this.notesList).putAsJson(
                                this.backout,
                                this.validateComponents,
                                this.ewfromdate,
                                this.ewfromtime,
                                this.ewtodate,
                                this.ewtotime,
                                String.class,
                                monitor);
            } catch (WebApplicationException e) {
                // HTTP failures are converted into an INFO-severity EndevorStatus; its response is
                // shown in the view and the status becomes the job result.
                EndevorStatus endevorStatus = EndevorRestManager.getEndevorStatusFromException(
                    e, IStatus.INFO,
                    connection,
                    Messages.CastPackageJob_CastPackage + " " + this.packageName, //$NON-NLS-1$
                    Messages.CastPackageJob_PackageCast);
                pvc.syncWithUI(1, endevorStatus.getResponse(),
                    connection, pve);
                return endevorStatus;
            }

            // A null body counts as no server answer: nothing is parsed, the view is synced
            // without a response, and the returned status keeps the current flag, which is INFO,
            // or CANCEL if canceling() ran after the check above.
            if (resultJSON == null) {
                EndevorRestManager.logResult(response, connection.getConnectionName(),
                    Messages.CastPackageJob_PackageCast + " " + this.packageName, //$NON-NLS-1$
                    null);
                pvc.syncWithUI(IStatus.OK, null, connection, pve);
                return new EndevorStatus(status, Messages.CastPackageJob_PackageCast,
                    UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            }

            response = new ProcessedActionResponse(resultJSON);

            EndevorRestManager.logResult(response, connection.getConnectionName(),
                    Messages.CastPackageJob_CastPackage + " " + this.packageName, //$NON-NLS-1$
                    null);

            // Only a successful cast deletes the local SCL copy; a CoreException there is only
            // logged and leaves the OK result unchanged.
            if (response.isSuccess()) {
                try {
                    connection.getPackageList().deleteLocalSCL(packageName);
                } catch (CoreException e) {
                    EndevorRestManager.logResult(connection.getConnectionName(),
                            Messages.CastPackageJob_AfterCastDeleteLocalSCL, e);
                }
            }

            // Every parsed reply reaches the view here, successful or not; the status returned
            // below carries the same response.
            pvc.syncWithUI(1, response, connection, pve);

        } catch (Exception e) {

            // Any other exception, including one from parsing the reply, syncs the view with an
            // ActionResponse built from the code 1000, logs the exception and returns an INFO
            // status wrapping it.
            pvc.syncWithUI(IStatus.OK, new ActionResponse(
                    Integer.toString(1000), null), connection, pve);

            EndevorRestManager.logResult(connection.getConnectionName(),
                Messages.CastPackageJob_CastPackage + " " + (this.packageName == null ? "" : this.packageName), //$NON-NLS-1$ //$NON-NLS-2$
                e);

            return new EndevorStatus(IStatus.INFO, Messages.CastPackageJob_PackageCast,
                    Messages.CastPackageJob_PackageCast + Messages.Failed, e);
        } finally {
            // Runs on every exit from the try, including the cancel, HTTP-error and no-server
            // returns, so the approval list is requested for this connection after each cast
            // attempt.
            PackageViewController.getInstance().getListOfPackagesForApproval(connection);
        }

        return new EndevorStatus(IStatus.OK, Messages.CastPackageJob_PackageCast,
                Messages.CastPackageJob_PackageCast + Messages.Ended, response);
    }

    /** {@inheritDoc} */
    @Override
    protected final void canceling() {

        // The flag set here stops the request only if run has not yet passed its cancel check.
        super.canceling();

        status = IStatus.CANCEL;

        UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
                + Messages.CastPackageJob_CastPackage
                + Messages.HasBeenCancelled);
    }

    @Override
    public void closeClient() {
        // Throws NullPointerException if the constructor was given a null client; isClientOpened
        // can be checked first.
        this.client.closeClient();
    }

    @Override
    public boolean isClientOpened() {
        // Reports only whether a client reference is held, not whether its connection is still
        // usable.
        if (this.client != null) {
            return true;
        }
        return false;
    }
}
