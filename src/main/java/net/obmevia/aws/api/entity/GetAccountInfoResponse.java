/*
 * Carries the account profile fields of the GetAccountInfo reply on top of whatever PlanResponse
 * holds, as plain getter and setter pairs with no checks.
 */
package net.obmevia.aws.api.entity;

/**
 * Reply of the GetAccountInfo call.
 */
public class GetAccountInfoResponse extends PlanResponse {
	private String account;
	private String nickname;
	private String avatarid;
	/**
	 * Kept as the raw text of the reply; no date parsing happens here.
	 */
	private String activateddate;
	/**
	 * The numeric fields start at 0, so an absent value cannot be told apart from a real zero.
	 */
	private long usedcapacity;
	private long diskfreespace;
	private long homecloudusedspacemb;
	private long pwdexpiredtime;
	private String sourcetype;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Accessor names differ in case from the fields, e.g. getNickName for nickname and
	 * getDiskFreeSpace for diskfreespace; the fields themselves keep the all-lowercase forms.
	 */
	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarid() {
		return avatarid;
	}

	public void setAvatarid(String avatarid) {
		this.avatarid = avatarid;
	}

	public String getActivateddate() {
		return activateddate;
	}

	public void setActivateddate(String activateddate) {
		this.activateddate = activateddate;
	}

	public long getUsedcapacity() {
		return usedcapacity;
	}

	public void setUsedcapacity(long usedcapacity) {
		this.usedcapacity = usedcapacity;
	}

	public long getDiskFreeSpace() {
		return diskfreespace;
	}

	public void setDiskFreeSpace(long diskfreespace) {
		this.diskfreespace = diskfreespace;
	}

	public long getHomecloudusedspacemb() {
		return homecloudusedspacemb;
	}

	public void setHomecloudusedspacemb(long homecloudusedspacemb) {
		this.homecloudusedspacemb = homecloudusedspacemb;
	}

	public long getPwdexpiredtime() {
		return pwdexpiredtime;
	}

	public void setPwdexpiredtime(long pwdexpiredtime) {
		this.pwdexpiredtime = pwdexpiredtime;
	}

	public String getSourcetype() {
		return sourcetype;
	}

	public void setSourcetype(String sourcetype) {
		this.sourcetype = sourcetype;
	}
}
