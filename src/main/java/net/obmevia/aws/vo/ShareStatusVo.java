/*
 * Immutable record of one share setting: a command string, a status code and a hasDetail flag,
 * each set once in the constructor. The constants pair each setting as a positive enabled value
 * and the same value negated when disabled, from 1/-1 for public versus collaboration sharing up
 * to 5/-5 for users.
 */
package net.obmevia.aws.vo;

public class ShareStatusVo {

	public static final int SHARE_STATUS_PUBLIC	= 1;
	public static final int SHARE_STATUS_COLL	= -1;
	public static final int PWD_ENABLE			= 2;
	public static final int PWD_DISABLE			= -2;
	public static final int TIME_ENABLE			= 3;
	public static final int TIME_DISABLE		= -3;
	public static final int QUOTA_ENABLE		= 4;
	public static final int QUOTA_DISABLE		= -4;
	public static final int USER_ENABLE			= 5;
	public static final int USER_DISABLE		= -5;
	
	private final String command;
	private final int status ;
	private final boolean hasDetail ;
	
	public ShareStatusVo(String command, int status, boolean hasDetail) {
		this.command	= command;
		this.status		= status;
		this.hasDetail	= hasDetail;
	}
	
	public String getCommand() {
		return command;
	}
	public int getStatus() {
		return status;
	}
	
	public boolean getHasDetail() {
		return hasDetail;
	}
}
