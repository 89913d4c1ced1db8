/*
 * Adds plan data to the base reply and is the parent of RequestTokenResponse, and through it of
 * ObtainTokenResponse, so those token replies carry these fields too.
 */
package net.obmevia.aws.api.entity;

/**
 * A reply that tells the account's plan: the package, its attributes and the team.
 */
public class PlanResponse extends ApiResponse {
	/**
	 * packageattrs is kept as raw text and is not parsed here.
	 */
	private String packageattrs;
	private PackageInfo packageinfo;
	private TeamInfo teaminfo;

	public String getPackageattrs() {
		return packageattrs;
	}

	public void setPackageattrs(String packageattrs) {
		this.packageattrs = packageattrs;
	}

	public PackageInfo getPackageinfo() {
		return packageinfo;
	}

	public void setPackageinfo(PackageInfo packageinfo) {
		this.packageinfo = packageinfo;
	}

	public TeamInfo getTeamInfo() {
		return teaminfo;
	}

	public void setTeamInfo(TeamInfo teaminfo) {
		this.teaminfo = teaminfo;
	}
}
