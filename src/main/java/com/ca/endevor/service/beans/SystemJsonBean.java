package com.ca.endevor.service.beans;

/**
 * A system record of the server's answer.
 */
public class SystemJsonBean {
	private String sysName;

	public String getSysName() {
		return sysName;
	}
}
