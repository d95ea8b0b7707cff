/*
 * An element known by its name, its type name and the location it lives at.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ui.LocationDescriptor;

/**
 * An element of a type at a location.
 */
public class Element extends NamedEntity {
	private final LocationDescriptor location;
	private final String typeName;

	/**
	 * The type comes before the name, so Example passes args[5] as the type and args[6] as the
	 * name.
	 */
	public Element(LocationDescriptor location, String typeName, String name, Connection connection) {
		super(name, connection);
		this.location = location;
		this.typeName = typeName;
	}

	public LocationDescriptor getLocation() {
		return location;
	}

	public String getTypeName() {
		return typeName;
	}
}
