/*
 * Adds the raw file name and three security flags to what ListedEntry carries; the flags start
 * false and the raw name null until set through the setters.
 */
package net.obmevia.aws.api.entity;

/**
 * A file of the latest-changes and latest-uploads lists (<entry>); lastchangetime is in seconds.
 */
public class BaseEntry extends ListedEntry {
	private String rawfilename;
	private boolean isinfected;
	private boolean isprivacyrisk;
	private boolean isprivacysuspect;

	public String getRawfilename() {
		return rawfilename;
	}

	public void setRawfilename(String rawfilename) {
		this.rawfilename = rawfilename;
	}

	/**
	 * The getIsX/setIsX accessors give bean-style tools properties named isInfected, isPrivacyrisk
	 * and isPrivacysuspect.
	 */
	public boolean getIsInfected() {
		return isinfected;
	}

	public void setIsInfected(boolean isinfected) {
		this.isinfected = isinfected;
	}

	public boolean getIsPrivacyrisk() {
		return isprivacyrisk;
	}

	public void setIsPrivacyrisk(boolean isprivacyrisk) {
		this.isprivacyrisk = isprivacyrisk;
	}

	public boolean getIsPrivacysuspect() {
		return isprivacysuspect;
	}

	public void setIsPrivacysuspect(boolean isprivacysuspect) {
		this.isprivacysuspect = isprivacysuspect;
	}
}
