/*
 * A named subsystem on a connection, made from a server subsystem record's name or from a plain
 * name.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.SubsystemJsonBean;

public class SubSystem extends NamedEntity {
	public SubSystem(SubsystemJsonBean bean, Connection connection) {
		this(bean.getSbsName(), connection);
	}

	public SubSystem(String name, Connection connection) {
		super(name, connection);
	}
}
