package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that lists entities of a connection. isSameJob tells whether another job asks for the
 * same list, so that a caller can skip scheduling it twice.
 */
public interface IListJob {
	boolean isSameJob(Job job);

	Connection getConnection();
}
