package com.ca.endevor.service.beans;

/**
 * A stage record of the server's answer.
 */
public class StageJsonBean {
	private String stgName;
	private String stgNum;

	public String getStgName() {
		return stgName;
	}

	public String getStgNum() {
		return stgNum;
	}
}
