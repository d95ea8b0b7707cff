package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.NamedEntity;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.System;

/**
 * A location in the inventory: environment, stage, system and subsystem. A part may be null,
 * which the list jobs send as "*".
 */
public class LocationDescriptor {
	private final Environment environment;
	private final Stage stage;
	private final System system;
	private final SubSystem subsystem;

	public LocationDescriptor(Environment environment, Stage stage, System system, SubSystem subsystem) {
		this.environment = environment;
		this.stage = stage;
		this.system = system;
		this.subsystem = subsystem;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Stage getStage() {
		return stage;
	}

	public System getSystem() {
		return system;
	}

	public SubSystem getSubsystem() {
		return subsystem;
	}

	/**
	 * True when all four parts have the same names, or are null in both.
	 */
	public boolean isSameLocation(LocationDescriptor other) {
		return other != null && isSame(environment, other.environment) && isSame(stage, other.stage)
				&& isSame(system, other.system) && isSame(subsystem, other.subsystem);
	}

	private static boolean isSame(NamedEntity one, NamedEntity other) {
		return one == null ? other == null : other != null && one.getName().equals(other.getName());
	}
}
