/*
 * Holds a listing entry's path and disabled flag as final fields, set once by the constructor and
 * only read afterward.
 */
package com.zallenor.asuswebstorage.model;

/**
 * One entry of a local folder listing; a disabled entry is shown but cannot be selected.
 */
public class LocalFileEntry {
	private final String path;
	private final boolean disabled;

	public LocalFileEntry(String path, boolean disabled) {
		this.path = path;
		this.disabled = disabled;
	}

	public String getPath() {
		return path;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
