/*
 * Holds one parsed entry of the ACL and sharing lists with no logic of its own: every value comes
 * in through a setter except the bind rules, which are added to the list the getter returns.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * An entry of the ACL and sharing lists (<entry>): a shared file or folder with its owner, privilege and quota.
 */
public class Entry {
	private String entryid;
	private String rawentryname;
	/**
	 * An int, not a boolean like the flags below, so the value passes through as received.
	 */
	private int isfolder;
	private String userid;
	private String usernickname;
	/**
	 * privilege and nonmemberprivilege are strings, kept as received.
	 */
	private String privilege;
	private String nonmemberprivilege;
	/**
	 * quota, used and filesizelimit are longs, so values past the int range, about 2.1 billion,
	 * are kept.
	 */
	private long quota;
	private long used;
	private long filesizelimit;
	private String rootfolderid;
	/**
	 * time is a plain string; no format is applied here.
	 */
	private String time;
	/**
	 * Starts empty and has no setter; callers add Bind rules through getBindList, which returns
	 * this list itself.
	 */
	private ArrayList<Bind> bindList = new ArrayList<Bind>();
	/**
	 * Both entity-mode values are kept as strings with no parsing.
	 */
	private String entitymodecontributor;
	private String entitymodeteammember;
	private boolean isprivacyrisk;
	private boolean isprivacysuspect;
	private boolean isbulletin;
	private boolean ismark;
	private boolean ispasswordaccess;

	public String getEntryid() {
		return entryid;
	}

	public void setEntryid(String entryid) {
		this.entryid = entryid;
	}

	public String getRawentryname() {
		return rawentryname;
	}

	public void setRawentryname(String rawentryname) {
		this.rawentryname = rawentryname;
	}

	public int getIsfolder() {
		return isfolder;
	}

	public void setIsfolder(int isfolder) {
		this.isfolder = isfolder;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsernickname() {
		return usernickname;
	}

	public void setUsernickname(String usernickname) {
		this.usernickname = usernickname;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getNonmemberprivilege() {
		return nonmemberprivilege;
	}

	public void setNonmemberprivilege(String nonmemberprivilege) {
		this.nonmemberprivilege = nonmemberprivilege;
	}

	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public long getFilesizelimit() {
		return filesizelimit;
	}

	public void setFilesizelimit(long filesizelimit) {
		this.filesizelimit = filesizelimit;
	}

	/**
	 * The accessors say RootFolderId while the field is rootfolderid; the bean property is
	 * rootFolderId.
	 */
	public String getRootFolderId() {
		return rootfolderid;
	}

	public void setRootFolderId(String rootfolderid) {
		this.rootfolderid = rootfolderid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<Bind> getBindList() {
		return bindList;
	}

	public String getEntityModeContributor() {
		return entitymodecontributor;
	}

	public void setEntityModeContributor(String entitymodecontributor) {
		this.entitymodecontributor = entitymodecontributor;
	}

	public String getEntityModeTeamMember() {
		return entitymodeteammember;
	}

	public void setEntityModeTeamMember(String entitymodeteammember) {
		this.entitymodeteammember = entitymodeteammember;
	}

	/**
	 * These getIsX accessors, unlike the three below, give bean property names that keep the
	 * prefix, such as isPrivacyrisk.
	 */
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

	/**
	 * The last three flags use isX/setX accessors, so their bean property names are bulletin, mark
	 * and passwordAccess.
	 */
	public boolean isBulletin() {
		return isbulletin;
	}

	public void setBulletin(boolean isbulletin) {
		this.isbulletin = isbulletin;
	}

	public boolean isMark() {
		return ismark;
	}

	public void setMark(boolean ismark) {
		this.ismark = ismark;
	}

	public boolean isPasswordAccess() {
		return ispasswordaccess;
	}

	public void setPasswordAccess(boolean ispasswordaccess) {
		this.ispasswordaccess = ispasswordaccess;
	}
}
