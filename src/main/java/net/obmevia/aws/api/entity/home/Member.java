/*
 * Holds a member's userid and usedspace. usedspace is a float, so fractional megabytes survive,
 * and it reads 0.0 until set.
 */
package net.obmevia.aws.api.entity.home;

/**
 * A member of an attachable area (<member>): used space in MB.
 */
public class Member {
	private String userid;
	private float usedspace;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public float getUsedspace() {
		return usedspace;
	}

	public void setUsedspace(float usedspace) {
		this.usedspace = usedspace;
	}
}
