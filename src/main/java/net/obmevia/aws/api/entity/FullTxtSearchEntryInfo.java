/*
 * Extends EntryInfo with two string lists that are filled one value at a time.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * A full-text search hit: the entry plus the highlighted name and content snippets.
 */
public class FullTxtSearchEntryInfo extends EntryInfo {
	/** Null when the hit carries no content snippet (a match by name only). */
	private ArrayList<String> content;
	/**
	 * Unlike content, this list always exists, and the getter returns it directly, so callers add
	 * to it in place. It is separate from the inherited rawentryname string.
	 */
	private ArrayList<String> rawentryName = new ArrayList<String>();

	public ArrayList<String> getContent() {
		return content;
	}

	public void addContent(String value) {
		if (content == null) content = new ArrayList<String>();
		content.add(value);
	}

	public ArrayList<String> getRawentryName() {
		return rawentryName;
	}
}
