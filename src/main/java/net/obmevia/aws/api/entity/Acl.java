/*
 * Plain holder with public fields; the two-argument constructor sets only user id and privilege,
 * leaving nickname, avatar and both entity-mode fields null until assigned.
 */
package net.obmevia.aws.api.entity;

/**
 * One line of a share list (<acl>): who the entry is shared with and with which privilege. The
 * entity-mode texts are worked out on the client from the privilege.
 */
public class Acl {
	public String privilege;
	public String shareForUserid;
	public String shareForNickName;
	public String shareForAvatarID;
	public String entityModeContributor;
	public String entityModeTeamMember;

	public Acl() {
	}

	public Acl(String shareForUserid, String privilege) {
		this.shareForUserid = shareForUserid;
		this.privilege = privilege;
	}
}
