package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * A full-text search hit: the entry plus the highlighted name and content snippets.
 */
public class FullTxtSearchEntryInfo extends EntryInfo {
	private ArrayList<String> content = new ArrayList<String>();
	private ArrayList<String> rawentryName = new ArrayList<String>();

	public ArrayList<String> getContent() {
		return content;
	}

	public ArrayList<String> getRawentryName() {
		return rawentryName;
	}
}
