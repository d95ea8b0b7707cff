package com.ca.endevor.service.beans;

import java.util.List;

/**
 * One ACM record of the server's answer: an element and the components it uses.
 */
public class ACMJsonBean {
	private String elmName;
	private String typeName;
	private List<Component> components;

	public String getElmName() {
		return elmName;
	}

	public String getTypeName() {
		return typeName;
	}

	public List<Component> getComponents() {
		return components;
	}

	public static class Component {
		private String elmName;
		private String typeName;

		public String getElmName() {
			return elmName;
		}

		public String getTypeName() {
			return typeName;
		}
	}
}
