/*
 * Adds the raw entry name and a folder flag to what ListedEntry holds. isfolder is a primitive, so
 * it reads false until set.
 */
package net.obmevia.aws.api.entity;

/**
 * An entry of the shared-entries list (<entry>), a file or a folder.
 */
public class SharedEntry extends ListedEntry {
	private String rawentryname;
	private boolean isfolder;

	public String getRawentryname() {
		return rawentryname;
	}

	public void setRawentryname(String rawentryname) {
		this.rawentryname = rawentryname;
	}

	public boolean getIsFolder() {
		return isfolder;
	}

	public void setIsFolder(boolean isfolder) {
		this.isfolder = isfolder;
	}
}
