package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;

/**
 * An inventory entity of a connection, known by its name.
 */
public abstract class NamedEntity {
	private final String name;
	private final Connection connection;

	protected NamedEntity(String name, Connection connection) {
		this.name = name;
		this.connection = connection;
	}

	public String getName() {
		return name;
	}

	public Connection getConnection() {
		return connection;
	}
}
