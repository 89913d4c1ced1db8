/*
 * Holds the GetEntryInfo reply: the name, parent, sizes, head version, attributes, contributor and
 * four status flags, each with a plain getter and setter.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetEntryInfo call.
 */
public class GetEntryInfoResponse extends ApiResponse {
	private String display;
	private String parent;
	/**
	 * filesize and treesize are longs, so sizes above 2 GiB, e.g. 3,000,000,000, fit; both start
	 * at 0 when absent.
	 */
	private long filesize;
	private long treesize;
	private int headversion;
	/**
	 * attribute stays null unless set, so callers must check it before reading its members.
	 */
	private Attribute attribute;
	private String contributor;
	/**
	 * The flags default to false, so a missing flag reads the same as a false one.
	 */
	private boolean isbackup;
	private boolean isinfected;
	private boolean isprivacyrisk;
	private boolean isprivacysuspect;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public long getFileSize() {
		return filesize;
	}

	public void setFileSize(long filesize) {
		this.filesize = filesize;
	}

	public long getTreesize() {
		return treesize;
	}

	public void setTreesize(long treesize) {
		this.treesize = treesize;
	}

	public int getHeadVersion() {
		return headversion;
	}

	public void setHeadVersion(int headversion) {
		this.headversion = headversion;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public String getContributor() {
		return contributor;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	/**
	 * The boolean getters mix styles: getIsBackup and getIsInfected here, and isPrivacyRisk and
	 * isPrivacySuspect below.
	 */
	public boolean getIsBackup() {
		return isbackup;
	}

	public void setIsBackup(boolean isbackup) {
		this.isbackup = isbackup;
	}

	public boolean getIsInfected() {
		return isinfected;
	}

	public void setIsInfected(boolean isinfected) {
		this.isinfected = isinfected;
	}

	public boolean isPrivacyRisk() {
		return isprivacyrisk;
	}

	public void setPrivacyRisk(boolean isprivacyrisk) {
		this.isprivacyrisk = isprivacyrisk;
	}

	public boolean isPrivacySuspect() {
		return isprivacysuspect;
	}

	public void setPrivacySuspect(boolean isprivacysuspect) {
		this.isprivacysuspect = isprivacysuspect;
	}
}
