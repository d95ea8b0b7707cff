/*
 * Deletes a package through the REST packages resource as an Eclipse background job. run logs the
 * request and registers the element with the shared PackageViewController. It honours a cancel
 * that arrived before the DELETE is sent, then parses the JSON reply. A successful reply also
 * removes the local SCL copy and the package's entry in the connection's list, and the view is
 * synced with different codes for success and failure. HTTP errors, a missing reply and unexpected
 * exceptions each end in a syncWithUI call and an EndevorStatus.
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

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Delete package.
 *
 */
public class DeletePackageJob extends RESTServiceJob {

    /**
     * Shared by every instance of this class and set on the first construction.
     */
    private static PackageViewController pvc = null;
    private EndevorServiceRest.DatasourcePackages client;
    private String packageName;
    /**
     * Volatile because canceling() writes it from another thread while run reads it; it stays INFO
     * until a cancel arrives.
     */
    private volatile int status = IStatus.INFO;

    /**
     * Deletion job.
     *
     * @param name        - given name for job
     * @param conn        - Endevor connection
     * @param packageName - given name for package
     * @param client      - REST client
     */
    public DeletePackageJob(final String name, final Connection conn, final String packageName,
            EndevorServiceRest.DatasourcePackages client) {
        super(name, conn);

        if (pvc == null) {
            pvc = PackageViewController.getInstance();
        }

        this.client = client;
        this.packageName = packageName;
        // INTERACTIVE is the highest Eclipse job priority, so a delete is scheduled ahead of SHORT
        // and LONG jobs such as a define or a cast.
        setPriority(Job.INTERACTIVE);
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {

        ProcessedActionResponse response = null;
        PackageViewElement pve = null;

        try {
            UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-2$
                    + Messages.DeletePackageJob_DeletePackage + " " //$NON-NLS-1$
                    + ((this.packageName == null) ? " " : this.packageName)); //$NON-NLS-1$

            // pve is null if the package is not in the list; it is still passed to the controller
            // calls.
            pve = connection.getPackageList().getElement(packageName);

            pvc.setRefreshForExecutingPkgs(pve);

            // The cancel flag is checked before the delete request is sent; once it is sent, the
            // server's answer is applied.
            if (status == IStatus.CANCEL) {
                pvc.syncWithUI(IStatus.OK, null, connection, pve);
                return new EndevorStatus(status, Messages.DeletePackageJob_PackageDelete,
                        Messages.DeletePackageJob_PackageDelete + Messages.Canceled);
            }

            String resultJSON = ""; //$NON-NLS-1$
            try {
                // The monitor is passed to the client, and the reply body is read as a JSON
                // string.
                resultJSON = client.packagename(this.packageName).deleteAsJson(String.class, monitor);
            } catch (WebApplicationException e) {
               	// This path both syncs the view with the server's error response and logs the
               	// exception before returning the converted INFO status; response is still null at
               	// this point.
               	EndevorStatus endevorStatus = EndevorRestManager.getEndevorStatusFromException(
                    e, IStatus.INFO,
                    connection,
                    Messages.DeletePackageJob_DeletePackage + " " + this.packageName, //$NON-NLS-1$
                    Messages.DeletePackageJob_PackageDelete);
               	pvc.syncWithUI(IStatus.OK, endevorStatus.getResponse(), connection, pve);
                EndevorRestManager.logResult(response, connection.getConnectionName(),
                        Messages.DeletePackageJob_DeletePackage + " " + this.packageName, //$NON-NLS-1$
                        e);
               	return endevorStatus;
            }

            // A null body counts as no server answer: the view is synced without a response, and
            // the status keeps the current flag.
            if (resultJSON == null) {
                EndevorRestManager.logResult(response, connection.getConnectionName(),
                        Messages.DeletePackageJob_PackageDelete + " " + this.packageName, //$NON-NLS-1$
                        null);
                pvc.syncWithUI(IStatus.OK, null, connection, pve);
                return new EndevorStatus(status, Messages.DeletePackageJob_PackageDelete,
                    UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            }

            response = new ProcessedActionResponse(resultJSON);

            EndevorRestManager.logResult(response, connection.getConnectionName(),
                Messages.DeletePackageJob_DeletePackage + " " + this.packageName, //$NON-NLS-1$
                    null);

            // The two local clean-ups sit in separate try blocks, so a failure to delete the SCL
            // copy still lets the package entry be removed; either failure is only logged.
            if (response.isSuccess()) {
                try {
                    connection.getPackageList().deleteLocalSCL(packageName);
                } catch (CoreException e) {
                    EndevorRestManager.logResult(connection.getConnectionName(),
                            Messages.DeletePackageJob_AfterDeleteDeleteLocalSCL, e);
                }
                try {
                    connection.getPackageList().deletePackage(packageName);
                } catch (CoreException e) {
                    EndevorRestManager.logResult(connection.getConnectionName(),
                            Messages.DeletePackageJob_AfterDeleteDeleteInternalPackage, e);
                }
                // Success is synced with code 3 after the local clean-up, and an unsuccessful
                // reply with code 2, with no local clean-up.
                pvc.syncWithUI(3, response, connection, pve);
            } else {
                pvc.syncWithUI(2, response, connection, pve);
            }

        } catch (Exception e) {

            // Any other exception, including one from parsing, syncs the view with an
            // ActionResponse built from the code 1000, logs it and returns an INFO status wrapping
            // it.
            pvc.syncWithUI(IStatus.OK, new ActionResponse(
                Integer.toString(1000), null), connection, pve);

            EndevorRestManager.logResult(connection.getConnectionName(),
                Messages.DeletePackageJob_DeletePackage + " " + (this.packageName == null ? "" : this.packageName), //$NON-NLS-1$ //$NON-NLS-2$
                e);

            return new EndevorStatus(IStatus.INFO, Messages.DeletePackageJob_PackageDelete,
                Messages.DeletePackageJob_PackageDelete + Messages.Failed, e);
        }

        return new EndevorStatus(IStatus.OK, Messages.DeletePackageJob_PackageDelete,
                Messages.DeletePackageJob_PackageDelete + Messages.Ended, response);
    }

    /** {@inheritDoc} */
    @Override
    protected final void canceling() {

        super.canceling();

        // Stops the request only if run has not yet passed its cancel check.
        status = IStatus.CANCEL;

        UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
                + Messages.DeletePackageJob_DeletePackage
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
        // Reports only whether a client reference is held.
        if (this.client != null) {
            return true;
        }
        return false;
    }
}
