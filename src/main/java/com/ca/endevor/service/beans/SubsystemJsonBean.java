package com.ca.endevor.service.beans;

/**
 * A subsystem record of the server's answer.
 */
public class SubsystemJsonBean {
	private String sbsName;

	public String getSbsName() {
		return sbsName;
	}
}
