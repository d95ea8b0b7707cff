package com.ca.endevor.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one server action: its return code and reason code, as text, and its messages.
 */
public class ActionResponse {
	protected String returnCode;
	protected String reasonCode;
	protected List<String> messages = new ArrayList<String>();

	public ActionResponse(String returnCode, String reasonCode) {
		this.returnCode = returnCode;
		this.reasonCode = reasonCode;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public List<String> getMessages() {
		return messages;
	}
}
