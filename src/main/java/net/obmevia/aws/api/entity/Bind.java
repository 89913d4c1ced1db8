/*
 * Holds one extension rule as read from the reply; it carries no matching logic of its own.
 */
package net.obmevia.aws.api.entity;

/**
 * A file-extension rule of a shared folder (<bind>): ispositive = only these extensions, else all but these.
 */
public class Bind {
	private String ext;
	/**
	 * Defaults to false, the exclusion reading, until set.
	 */
	private boolean ispositive;

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public boolean getIspositive() {
		return ispositive;
	}

	public void setIspositive(boolean ispositive) {
		this.ispositive = ispositive;
	}
}
