package com.ca.endevor.element.actionopts;

/**
 * The search and return options of a list: whether the search goes up the map from the given
 * stage, and whether only the first match of each name is returned.
 */
public class ListActionOptions {
	private final boolean search;
	private final boolean returnFirst;

	public ListActionOptions(boolean search, boolean returnFirst) {
		this.search = search;
		this.returnFirst = returnFirst;
	}

	public String getSearchAsQuery() {
		return search ? "yes" : "no"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getReturnAsQuery() {
		return returnFirst ? "first" : "all"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean areSameOptions(ListActionOptions other) {
		return other != null && search == other.search && returnFirst == other.returnFirst;
	}
}
