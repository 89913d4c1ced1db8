/*
 * Base for the file and folder items of a browse reply, holding what both kinds share; it is
 * abstract, so only subclasses are created, and every value stays at its default until set through
 * the setters.
 */
package net.obmevia.aws.api.entity;

/**
 * What the browse reply tells of every file and sub-folder of the browsed folder.
 */
public abstract class BrowsedEntry {
	private String id;
	private String display;
	/**
	 * Holds the item's Attribute block with its own times; null until one is set.
	 */
	private Attribute attribute;
	/**
	 * Kept as a string apart from the attribute times, with no format applied here.
	 */
	private String createdtime;
	private String contributor;
	private String contributornickname;
	private boolean isbackup;
	private boolean isencrypted;
	/**
	 * Unlike the other is-fields, an int, so values other than 0 and 1 pass through unchanged.
	 */
	private int isgroupaware;
	private boolean isorigdeleted;
	/**
	 * isowner and ispublic start false, so an item whose values were never set reads as not owned
	 * and not public.
	 */
	private boolean isowner;
	private boolean ispublic;
	private String markid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public String getCreatedtime() {
		return createdtime;
	}

	public void setCreatedtime(String createdtime) {
		this.createdtime = createdtime;
	}

	public String getContributor() {
		return contributor;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	public String getContributornickname() {
		return contributornickname;
	}

	public void setContributornickname(String contributornickname) {
		this.contributornickname = contributornickname;
	}

	public boolean getIsbackup() {
		return isbackup;
	}

	public void setIsbackup(boolean isbackup) {
		this.isbackup = isbackup;
	}

	public boolean getIsencrypted() {
		return isencrypted;
	}

	public void setIsencrypted(boolean isencrypted) {
		this.isencrypted = isencrypted;
	}

	public int getIsgroupaware() {
		return isgroupaware;
	}

	public void setIsgroupaware(int isgroupaware) {
		this.isgroupaware = isgroupaware;
	}

	public boolean getIsorigdeleted() {
		return isorigdeleted;
	}

	public void setIsorigdeleted(boolean isorigdeleted) {
		this.isorigdeleted = isorigdeleted;
	}

	public boolean getIsowner() {
		return isowner;
	}

	public void setIsowner(boolean isowner) {
		this.isowner = isowner;
	}

	public boolean getIspublic() {
		return ispublic;
	}

	public void setIspublic(boolean ispublic) {
		this.ispublic = ispublic;
	}

	public String getMarkid() {
		return markid;
	}

	public void setMarkid(String markid) {
		this.markid = markid;
	}
}
