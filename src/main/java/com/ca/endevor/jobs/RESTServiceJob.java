package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that works on one connection through a REST client, which the job opens and its owner
 * closes once the job is done.
 */
public abstract class RESTServiceJob extends Job {
	protected Connection connection;

	public RESTServiceJob(String name, Connection conn) {
		super(name);
		this.connection = conn;
	}

	public abstract void closeClient();

	public abstract boolean isClientOpened();
}
