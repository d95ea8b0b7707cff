package com.ca.endevor.element.actionopts;

/**
 * The options of an ACM list: a plain list, with no search up the map.
 */
public class ListACMActionOptions extends ListActionOptions {
	public ListACMActionOptions() {
		super(false, false);
	}
}
