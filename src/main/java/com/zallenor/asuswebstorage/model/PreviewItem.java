/*
 * Bundles the two values the preview needs into one object whose final fields are set only by the
 * constructor and then read through getters.
 */
package com.zallenor.asuswebstorage.model;

/**
 * What the preview screen shows: the url to load and its mime type ("" when the url is a viewer
 * page).
 */
public class PreviewItem {
	private final String url;
	private final String mimeType;

	public PreviewItem(String url, String mimeType) {
		this.url = url;
		this.mimeType = mimeType;
	}

	public String getUrl() {
		return url;
	}

	public String getMimeType() {
		return mimeType;
	}
}
