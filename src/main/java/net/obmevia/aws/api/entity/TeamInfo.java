/*
 * Plain holder of the team block: commercialid as text, and isadministrator as an int rather than
 * a boolean, which reads 0 until set.
 */
package net.obmevia.aws.api.entity;

/**
 * The <teaminfo> block of the token and account replies: the team (commercial) account and whether the user administers it.
 */
public class TeamInfo {
	private String commercialid;
	private int isadministrator;

	public String getCommercialid() {
		return commercialid;
	}

	public void setCommercialid(String commercialid) {
		this.commercialid = commercialid;
	}

	public int getIsAdministrator() {
		return isadministrator;
	}

	public void setIsAdministrator(int isadministrator) {
		this.isadministrator = isadministrator;
	}
}
