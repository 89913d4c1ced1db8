/*
 * Extends BrowsedEntry with the file-only fields of a browse reply: size, head version,
 * last-modified time and three flags. It is a plain bean with no checks, so unset numbers stay 0,
 * flags stay false and the time stays null.
 */
package net.obmevia.aws.api.entity;

/**
 * A file of a browsed folder (<file> of the browse reply).
 */
public class FileInfo extends BrowsedEntry {
	private long size;
	private int headversion;
	/**
	 * Stored as the raw string from the reply, not parsed.
	 */
	private String lastmodifiedtime;
	private boolean isinfected;
	private boolean isprivacyrisk;
	private boolean isprivacysuspect;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getHeadversion() {
		return headversion;
	}

	public void setHeadversion(int headversion) {
		this.headversion = headversion;
	}

	public String getLastmodifiedtime() {
		return lastmodifiedtime;
	}

	public void setLastmodifiedtime(String lastmodifiedtime) {
		this.lastmodifiedtime = lastmodifiedtime;
	}

	/**
	 * These getters keep the getIs... form, unlike isInfected() and isPrivacyRisk() on EntryInfo.
	 */
	public boolean getIsinfected() {
		return isinfected;
	}

	public void setIsinfected(boolean isinfected) {
		this.isinfected = isinfected;
	}

	public boolean getIsprivacyrisk() {
		return isprivacyrisk;
	}

	public void setIsprivacyrisk(boolean isprivacyrisk) {
		this.isprivacyrisk = isprivacyrisk;
	}

	public boolean getIsprivacysuspect() {
		return isprivacysuspect;
	}

	public void setIsprivacysuspect(boolean isprivacysuspect) {
		this.isprivacysuspect = isprivacysuspect;
	}
}
