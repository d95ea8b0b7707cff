package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.beans.ProcessorGroupJsonBean;

/**
 * A processor group of a type at one environment, stage and system.
 */
public class ProcessorGroup extends NamedEntity {
	private final ProcessorGroupJsonBean bean;

	public ProcessorGroup(ProcessorGroupJsonBean bean, Connection connection) {
		super(bean.getProcGrpName(), connection);
		this.bean = bean;
	}

	public ProcessorGroupJsonBean getBean() {
		return bean;
	}
}
