package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.StageJsonBean;

/**
 * A stage of an environment, addressed in requests by its sequence number.
 */
public class Stage extends NamedEntity {
	private final String sequenceNumber;

	public Stage(StageJsonBean bean, Connection connection) {
		this(bean.getStgName(), bean.getStgNum(), connection);
	}

	public Stage(String name, String sequenceNumber, Connection connection) {
		super(name, connection);
		this.sequenceNumber = sequenceNumber;
	}

	public String getSequenceNumberAsString() {
		return sequenceNumber;
	}
}
