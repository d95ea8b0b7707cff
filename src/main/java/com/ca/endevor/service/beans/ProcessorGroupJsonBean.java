/*
 * One processor group record. It has no setters, so it is filled by field-level JSON mapping, such
 * as the mapper in ProcessedActionResponse that reads fields of any visibility and ignores unknown
 * properties.
 */
package com.ca.endevor.service.beans;

/**
 * A processor group record of the server's answer.
 */
public class ProcessorGroupJsonBean {
	private String procGrpName;
	private String typeName;
	private String envName;
	private String sysName;
	private String stgId;
	private String description;

	public String getProcGrpName() {
		return procGrpName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getEnvName() {
		return envName;
	}

	public String getSysName() {
		return sysName;
	}

	public String getStgId() {
		return stgId;
	}

	public String getDescription() {
		return description;
	}
}
