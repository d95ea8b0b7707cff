/*
 * A named system on a connection, made from a server system record's name or from a plain name;
 * where imported, its name hides java.lang.System.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.SystemJsonBean;

public class System extends NamedEntity {
	public System(SystemJsonBean bean, Connection connection) {
		this(bean.getSysName(), connection);
	}

	public System(String name, Connection connection) {
		super(name, connection);
	}
}
