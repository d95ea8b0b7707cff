package com.ca.endevor.model;

/**
 * The values of a package define, as the define dialog gives them: text values, "Y" or "N" for
 * the switches, and null or empty for what is not sent. A template SCL is a file that is copied
 * into the package folder once the define succeeds.
 */
public class DefinePackageParameters {
	private String pkgType;
	private String sharablePkg;
	private String enableBackout;
	private String cpyPkgId;
	private String importDsn;
	private String importMember;
	private String validateSCL;
	private String promPkg;
	private String ewFromDate;
	private String ewFromTime;
	private String ewToDate;
	private String ewToTime;
	private String description;
	private String sclFilePath;
	private String append2Pkg;
	private String notes;
	private boolean templateSCL;

	public String getPkgType() {
		return pkgType;
	}

	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}

	public String isSharablePkg() {
		return sharablePkg;
	}

	public String isEnableBackout() {
		return enableBackout;
	}

	public String getCpyPkgId() {
		return cpyPkgId;
	}

	public String getImportDsn() {
		return importDsn;
	}

	public String getImportMember() {
		return importMember;
	}

	public String isValidateSCL() {
		return validateSCL;
	}

	public String isPromPkg() {
		return promPkg;
	}

	public String getEwFromDate() {
		return ewFromDate;
	}

	public String getEwFromTime() {
		return ewFromTime;
	}

	public String getEwToDate() {
		return ewToDate;
	}

	public String getEwToTime() {
		return ewToTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSclFilePath() {
		return sclFilePath;
	}

	public void setSclFilePath(String sclFilePath) {
		this.sclFilePath = sclFilePath;
	}

	public String isAppend2Pkg() {
		return append2Pkg;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isTemplateSCL() {
		return templateSCL;
	}

	public void setTemplateSCL(boolean templateSCL) {
		this.templateSCL = templateSCL;
	}
}
