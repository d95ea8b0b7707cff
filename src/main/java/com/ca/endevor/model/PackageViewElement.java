package com.ca.endevor.model;

import com.ca.endevor.service.ActionResponse;

/**
 * A package as the Package view shows it: its ID, whether an action is running on it,
 * and the response of the last action.
 */
public class PackageViewElement {
	private String pkgId;
	private transient boolean executing;
	private transient ActionResponse response;

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public boolean isExecuting() {
		return executing;
	}

	public void setExecuting(boolean executing) {
		this.executing = executing;
	}

	public ActionResponse getResponse() {
		return response;
	}

	public void setResponse(ActionResponse response) {
		this.response = response;
	}
}
