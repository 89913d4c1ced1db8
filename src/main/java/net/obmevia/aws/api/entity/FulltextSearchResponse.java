/*
 * Holds a full-text search reply; the hit list starts empty, so readers can iterate it even when
 * no hits arrive.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the full-text search: the total and the hits with their highlighted snippets.
 */
public class FulltextSearchResponse extends FulltextQueryResponse {
	public List<FullTxtSearchEntryInfo> fulTxtEntries = new ArrayList<FullTxtSearchEntryInfo>();
}
