/*
 * An immutable status record whose command, status code and detail flag are fixed at construction.
 * The constants come in signed pairs, where the positive value enables a feature and its negation
 * disables it: PWD_ENABLE is 2 and PWD_DISABLE is -2.
 */
package com.zallenor.asuswebstorage.vo;

public class ShareStatusVo {
	public static final int SHARE_STATUS_PUBLIC = 1;
	public static final int SHARE_STATUS_COLL = -1;

	public static final int USER_ENABLE = 5;
	public static final int USER_DISABLE = -5;

	public static final int PWD_ENABLE = 2;
	public static final int PWD_DISABLE = -2;

	public static final int QUOTA_ENABLE = 4;
	public static final int QUOTA_DISABLE = -4;

	public static final int TIME_ENABLE = 3;
	public static final int TIME_DISABLE = -3;

	private final String command;
	/**
	 * Any int is accepted; nothing limits it to the constants above.
	 */
	private final int status;
	private final boolean hasDetail;

	public ShareStatusVo(String command, int status, boolean hasdetail) {
		this.command = command;
		this.status = status;
		this.hasDetail = hasdetail;
	}

	public String getCommand() {
		return this.command;
	}

	public int getStatus() {
		return this.status;
	}

	public boolean getHasDetail() {
		return this.hasDetail;
	}
}
