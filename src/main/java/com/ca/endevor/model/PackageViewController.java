package com.ca.endevor.model;

import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.ProcessedActionResponse;

import java.util.ArrayList;

/**
 * Keeps the connections' package lists in step with the package actions.
 */
public class PackageViewController {
	private static final PackageViewController INSTANCE = new PackageViewController();

	public static PackageViewController getInstance() {
		return INSTANCE;
	}

	/**
	 * Marks the package as having an action running on it.
	 */
	public void setRefreshForExecutingPkgs(PackageViewElement pve) {
		if (pve != null) {
			pve.setExecuting(true);
		}
	}

	/**
	 * Updates the package list once an action on the package has ended: 1 (defined or cast) puts
	 * the package in the connection's list, 3 (deleted) takes it out; 2 (delete failed) and
	 * IStatus.OK (cancelled, failed or no answer) only clear the mark and keep the response.
	 */
	public void syncWithUI(int code, ActionResponse response, Connection conn, PackageViewElement pve) {
		if (pve == null) {
			return;
		}
		pve.setExecuting(false);
		pve.setResponse(response);
		PackageList packages = conn.getPackageList();
		if (code == 1 && packages.getElement(pve.getPkgId()) == null) {
			packages.add(pve);
		} else if (code == 3) {
			packages.remove(pve);
		}
	}

	/**
	 * Asks the server for the connection's packages that await approval. A failed request is
	 * logged and gives an empty list.
	 */
	public ArrayList<PackageViewElement> getListOfPackagesForApproval(Connection conn) {
		EndevorServiceRest.DatasourcePackages client = EndevorRestManager.getInstance().packageAPIResource(conn);
		try {
			return new ProcessedActionResponse(client.getAsJson("IN-APPROVAL", String.class, null)) //$NON-NLS-1$
					.getProcessedData(PackageViewElement.class);
		} catch (Exception e) {
			EndevorRestManager.logResult(conn.getConnectionName(), "Listing packages for approval", e); //$NON-NLS-1$
			return new ArrayList<PackageViewElement>();
		} finally {
			client.closeClient();
		}
	}
}
