/*
 * Holds one entry of a search or query reply as a plain mutable bean. Every field starts at its
 * Java default (null, 0 or false) and changes only through its setter, with no checks or
 * conversion, so whatever fills it from a reply, or reads it, goes through these accessors alone.
 */
package net.obmevia.aws.api.entity;

/**
 * A search result entry (<entry> of the query replies); time is "yyyyMMddHHmmss".
 */
public class EntryInfo {
	/** What an entry is; ALL asks a list call for both files and folders. */
	public static enum KIND {
		/**
		 * KIND is a separate type from FulltextQueryRequest.Kind, even though both list the same
		 * three constants, so code that passes a kind from one to the other must map it
		 * explicitly.
		 */
		FILE, FOLDER, ALL
	}

	private String id;
	private String rawentryname;
	private String parent;
	private long size;
	/**
	 * Kept as the raw text with no parsing or check of its format, so the getter returns exactly
	 * what was set.
	 */
	private String time;
	private KIND kind;
	private String marks;
	private Attribute attribute;
	private boolean isbackup;
	private boolean isorigdeleted;
	private boolean ispublic;
	private boolean isgroupaware;
	private boolean isinfected;
	private boolean isprivacyrisk;
	private boolean isprivacysuspect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRawentryname() {
		return rawentryname;
	}

	public void setRawentryname(String rawentryname) {
		this.rawentryname = rawentryname;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public KIND getKind() {
		return kind;
	}

	public void setKind(KIND kind) {
		this.kind = kind;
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

	/**
	 * The boolean accessors use two naming forms, getIs.../setIs... up to here and is.../set...
	 * from isGroupAware on, so code that finds them by name must use each form exactly as written.
	 */
	public boolean getIsBackup() {
		return isbackup;
	}

	public void setIsBackup(boolean isbackup) {
		this.isbackup = isbackup;
	}

	public boolean getIsorigdeleted() {
		return isorigdeleted;
	}

	public void setIsorigdeleted(boolean isorigdeleted) {
		this.isorigdeleted = isorigdeleted;
	}

	public boolean getIspublic() {
		return ispublic;
	}

	public void setIspublic(boolean ispublic) {
		this.ispublic = ispublic;
	}

	public boolean isGroupAware() {
		return isgroupaware;
	}

	public void setGroupAware(boolean isgroupaware) {
		this.isgroupaware = isgroupaware;
	}

	public boolean isInfected() {
		return isinfected;
	}

	public void setInfected(boolean isinfected) {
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
