/*
 * Holds one page of shared entries as SharedEntry items in a list created empty, which the getter
 * returns live.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the GetSharedEntries call.
 */
public class GetSharedEntriesResponse extends ApiResponse {
	private ArrayList<SharedEntry> sharedEntryList = new ArrayList<SharedEntry>();

	public ArrayList<SharedEntry> getSharedEntryList() {
		return sharedEntryList;
	}
}
