/*
 * Extends the advanced share code reply with the ACL list, the non-member privilege text and a
 * bulletin flag.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/**
 * Reply of the GetAcl call.
 */
public class GetAclResponse extends GetAdvancedSharecodeResponse {
	/**
	 * Starts as an empty list; setAcls replaces the reference, so passing null there makes getAcls
	 * return null.
	 */
	private ArrayList<Acl> acls = new ArrayList<Acl>();
	private String nonmemberprivilege;
	private boolean isbulletin;

	public ArrayList<Acl> getAcls() {
		return acls;
	}

	public void setAcls(ArrayList<Acl> acls) {
		this.acls = acls;
	}

	public String getNonMemberPrivilege() {
		return nonmemberprivilege;
	}

	public void setNonMemberPrivilege(String nonmemberprivilege) {
		this.nonmemberprivilege = nonmemberprivilege;
	}

	public boolean isBulletin() {
		return isbulletin;
	}

	public void setBulletin(boolean isbulletin) {
		this.isbulletin = isbulletin;
	}
}
