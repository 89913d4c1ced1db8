/*
 * Holds one version of a file: the contributor, times, size, version number and three status
 * flags, as plain getter and setter pairs.
 */
package net.obmevia.aws.api.entity;

import java.util.Date;

/**
 * One version of a file (<history> of the file-history reply).
 */
public class HistoryFileInfo {
	private String contributor;
	private String contributornickname;
	/**
	 * createdtime is a Date while origintime stays raw text; the setter stores the given Date
	 * object itself, and the getter returns that same object.
	 */
	private Date createdtime;
	private String origintime;
	/**
	 * size is a long, so files over 2 GiB fit; size and version both start at 0 when absent.
	 */
	private long size;
	private int version;
	private boolean isinfected;
	private boolean isprivacyrisk;
	private boolean isprivacysuspect;

	public String getContributor() {
		return contributor;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	public String getContributorNickname() {
		return contributornickname;
	}

	public void setContributorNickname(String contributornickname) {
		this.contributornickname = contributornickname;
	}

	public Date getCreatedtime() {
		return createdtime;
	}

	public void setCreatedtime(Date createdtime) {
		this.createdtime = createdtime;
	}

	public String getOrigintime() {
		return origintime;
	}

	public void setOrigintime(String origintime) {
		this.origintime = origintime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * isIsinfected keeps the whole field name after is, unlike isPrivacyRisk and isPrivacySuspect,
	 * which drop the field's is prefix.
	 */
	public boolean isIsinfected() {
		return isinfected;
	}

	public void setIsinfected(boolean isinfected) {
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
