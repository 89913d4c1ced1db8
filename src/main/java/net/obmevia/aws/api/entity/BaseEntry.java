package net.obmevia.aws.api.entity;

/**
 * A file of the latest-changes and latest-uploads lists (<entry>); lastchangetime is in seconds.
 */
public class BaseEntry {
	private String id;
	private String rawfilename;
	private String parent;
	private long size;
	private String createdtime;
	private long lastchangetime;
	private String marks;
	private Attribute attribute;
	private boolean isbackup;
	private boolean isorigdeleted;
	private boolean ispublic;
	private boolean isinfected;
	private boolean isprivacyrisk;
	private boolean isprivacysuspect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRawfilename() {
		return rawfilename;
	}

	public void setRawfilename(String rawfilename) {
		this.rawfilename = rawfilename;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getCreatedtime() {
		return createdtime;
	}

	public void setCreatedtime(String createdtime) {
		this.createdtime = createdtime;
	}

	public long getLastchangetime() {
		return lastchangetime;
	}

	public void setLastchangetime(long lastchangetime) {
		this.lastchangetime = lastchangetime;
	}

	public String getMarks() {
		return marks;
	}

	public void setMarks(String marks) {
		this.marks = marks;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public boolean getIsBackup() {
		return isbackup;
	}

	public void setIsBackup(boolean isbackup) {
		this.isbackup = isbackup;
	}

	public boolean getIsOrigdeleted() {
		return isorigdeleted;
	}

	public void setIsOrigdeleted(boolean isorigdeleted) {
		this.isorigdeleted = isorigdeleted;
	}

	public boolean getIsPublic() {
		return ispublic;
	}

	public void setIsPublic(boolean ispublic) {
		this.ispublic = ispublic;
	}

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
