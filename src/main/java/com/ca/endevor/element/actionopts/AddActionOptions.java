/*
 * Holds the fixed choices of one element add: the element's name, its environment, stage, system,
 * subsystem and type, and two switches. Callers read these only through the getters. Nothing can
 * change them after construction.
 */
package com.ca.endevor.element.actionopts;

/**
 * Where an element is added and how: as a new element or an update, with or without the
 * synchronize request.
 */
public class AddActionOptions {
	private final String elementName;
	private final String environment;
	private final String stage;
	private final String system;
	private final String subsystem;
	private final String typeName;
	/**
	 * True to add the element as an update. Example sets this when any argument is "update".
	 */
	private final boolean doUpdate;
	/**
	 * Example feeds this from the same "sync" argument that sets the form's synchronize field, so
	 * both carry one value.
	 */
	private final boolean synchronize;

	public AddActionOptions(String elementName, String environment, String stage, String system, String subsystem,
			String typeName, boolean doUpdate, boolean synchronize) {
		this.elementName = elementName;
		this.environment = environment;
		this.stage = stage;
		this.system = system;
		this.subsystem = subsystem;
		this.typeName = typeName;
		this.doUpdate = doUpdate;
		this.synchronize = synchronize;
	}

	public String getElementName() {
		return elementName;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getStage() {
		return stage;
	}

	public String getSystem() {
		return system;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isDoUpdate() {
		return doUpdate;
	}

	public boolean isSynchronize() {
		return synchronize;
	}
}
