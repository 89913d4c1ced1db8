/*
 * Gives each kind of listed entry one shared set of properties, each a private field with a plain
 * getter and setter and no checks. Unset strings stay null, numbers 0 and flags false, so an entry
 * whose reply lacked a flag reads as not backup, not deleted and not public.
 */
package net.obmevia.aws.api.entity;

/**
 * What the latest-changes, latest-uploads and shared-entries lists tell of every entry (<entry>).
 */
public abstract class ListedEntry {
	/**
	 * id and parent are strings, so ids compare with equals, not ==.
	 */
	private String id;
	private String parent;
	private long size;
	/**
	 * createdtime is kept as text while lastchangetime is a long, so the two times cannot be
	 * compared without converting one.
	 */
	private String createdtime;
	private long lastchangetime;
	private String marks;
	private Attribute attribute;
	private boolean isbackup;
	private boolean isorigdeleted;
	private boolean ispublic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
