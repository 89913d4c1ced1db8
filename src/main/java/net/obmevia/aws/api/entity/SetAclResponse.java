/*
 * Holds the SetAcl reply: the share code and its settings, the ACL list, and the user ids the
 * server rejected. Flag-like values such as isgroupaware stay as text, so callers compare strings,
 * not booleans.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the SetAcl call.
 */
public class SetAclResponse extends ApiResponse {
	private String sharecode;
	/**
	 * Starts as an empty list and has no setter, so it is never null. getAcls returns this same
	 * list, so changes made through it show up here.
	 */
	private ArrayList<Acl> acls = new ArrayList<Acl>();
	private String expiredtime;
	private String isgroupaware;
	private String ispasswordneeded;
	private String nonmemberprivilege;
	/**
	 * Like acls, it starts empty, is never null, and is returned by reference.
	 */
	private ArrayList<String> invaliduserid = new ArrayList<String>();

	public String getShareCode() {
		return sharecode;
	}

	public void setShareCode(String sharecode) {
		this.sharecode = sharecode;
	}

	public ArrayList<Acl> getAcls() {
		return acls;
	}

	public String getExpiredTime() {
		return expiredtime;
	}

	public void setExpiredTime(String expiredtime) {
		this.expiredtime = expiredtime;
	}

	public String getIsGroupaAware() {
		return isgroupaware;
	}

	public void setIsGroupaAware(String isgroupaware) {
		this.isgroupaware = isgroupaware;
	}

	public String getIsPassWordNeeded() {
		return ispasswordneeded;
	}

	public void setIsPassWordNeeded(String ispasswordneeded) {
		this.ispasswordneeded = ispasswordneeded;
	}

	public String getNonMemberPrivilege() {
		return nonmemberprivilege;
	}

	public void setNonMemberPrivilege(String nonmemberprivilege) {
		this.nonmemberprivilege = nonmemberprivilege;
	}

	public ArrayList<String> getInvalidUserId() {
		return invaliduserid;
	}
}
