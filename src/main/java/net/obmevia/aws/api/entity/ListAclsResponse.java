/*
 * The entry list starts empty, never null; getEntryList returns that same list, not a copy.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the ListAcls call.
 */
public class ListAclsResponse extends ApiResponse {
	private ArrayList<Entry> entryList = new ArrayList<Entry>();

	public ArrayList<Entry> getEntryList() {
		return entryList;
	}
}
