/*
 * An Eclipse Status that can also carry the parsed server answer, so callers can read its codes
 * and messages. Only the constructor taking a ProcessedActionResponse sets it; with any other
 * constructor getResponse returns null.
 */
package com.ca.endevor.service;

import org.eclipse.core.runtime.Status;

/**
 * A job's status, carrying the server's answer when there is one.
 */
public class EndevorStatus extends Status {
	private ProcessedActionResponse response;

	public EndevorStatus(int severity, String action, String message) {
		super(severity, action, message);
	}

	public EndevorStatus(int severity, String action, String message, ProcessedActionResponse response) {
		super(severity, action, message);
		this.response = response;
	}

	public EndevorStatus(int severity, String action, String message, Exception e) {
		super(severity, action, message, e);
	}

	public ProcessedActionResponse getResponse() {
		return response;
	}
}
