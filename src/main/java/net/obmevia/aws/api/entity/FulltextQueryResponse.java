/*
 * Holds a total count and a list of entries. The list always exists, starts empty and is handed
 * out directly, so entries are added through getEntries().
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the FulltextQuery call.
 */
public class FulltextQueryResponse extends ApiResponse {
	private int total;
	private ArrayList<EntryInfo> entries = new ArrayList<EntryInfo>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<EntryInfo> getEntries() {
		return entries;
	}
}
