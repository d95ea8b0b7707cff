/*
 * An environment known only by its name and connection.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;

public class Environment extends NamedEntity {
	public Environment(String name, Connection connection) {
		super(name, connection);
	}
}
