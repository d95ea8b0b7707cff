package com.ca.endevor.model;

import java.io.File;

/**
 * One REST server connection: its name, the base URL of the REST API, the datasource, the
 * credentials the requests send, and the local package folder with the connection's packages.
 */
public class Connection {
	private final String connectionName;
	private final String restUrl;
	private final String datasource;
	private final String user;
	private final String password;
	private final PackageList packageList;
	private final PackageFolder packagePath;

	public Connection(String connectionName, String restUrl, String datasource, String user, String password,
			File packageFolder) {
		this.connectionName = connectionName;
		this.restUrl = restUrl;
		this.datasource = datasource;
		this.user = user;
		this.password = password;
		this.packageList = new PackageList(packageFolder);
		this.packagePath = new PackageFolder(packageFolder);
	}

	public String getConnectionName() {
		return connectionName;
	}

	public String getRestUrl() {
		return restUrl;
	}

	public String getDatasource() {
		return datasource;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public PackageList getPackageList() {
		return packageList;
	}

	public PackageFolder getPackagePath() {
		return packagePath;
	}
}
