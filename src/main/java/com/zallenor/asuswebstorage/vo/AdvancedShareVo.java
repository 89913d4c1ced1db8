/*
 * Holds the options for one share request on a single entry: the flags that clear sharing, the
 * password or the validity duration, the new password and duration, the group-ware flag, the
 * target user ids and a folder quota. The constructor sets every field at once, and each setter
 * replaces one value afterwards. Nothing checks the values or how they relate, so a clear flag and
 * a new value can both be set.
 */
package com.zallenor.asuswebstorage.vo;

import java.util.ArrayList;

public class AdvancedShareVo {
	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	protected String password;
	protected String validityDuration;
	protected boolean isGroupWare;
	/**
	 * The list is stored as passed in, not copied, so later changes to the caller's list show up
	 * here and in getShareForUserId.
	 */
	private ArrayList<String> shareForUserId;
	/**
	 * A plain long with no range check, so zero or a negative value is kept as given.
	 */
	protected long folderQuota;

	/**
	 * The arguments follow field order, except that clearPassword and clearValidityDuration come
	 * before the password and duration values they go with.
	 */
	public AdvancedShareVo(boolean isFolder, String entryId, boolean clearShare, boolean clearPassword,
			boolean clearValidityDuration, String password, String validityDuration, boolean isGroupWare,
			ArrayList<String> shareForUserId, long folderQuota) {

		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		this.shareForUserId = shareForUserId;
		this.folderQuota = folderQuota;
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
	}

	public String getValidityDuration() {
		return this.validityDuration;
	}

	public void setValidityDuration(String duration) {
		this.validityDuration = duration;
	}

	public long getFolderQuota() {
		return this.folderQuota;
	}

	public void setFolderQuota(long quota) {
		this.folderQuota = quota;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public boolean isClearShare() {
		return clearShare;
	}

	public void setClearShare(boolean clearShare) {
		this.clearShare = clearShare;
	}

	public boolean isGroupWare() {
		return this.isGroupWare;
	}

	public void setGroupWare(boolean isGroupWare) {
		this.isGroupWare = isGroupWare;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pwd) {
		this.password = pwd;
	}

	public ArrayList<String> getShareForUserId() {
		return shareForUserId;
	}

	public void setShareForUserId(ArrayList<String> id) {
		this.shareForUserId = id;
	}

	public boolean isClearPassword() {
		return clearPassword;
	}

	public void setClearPassword(boolean clearPassword) {
		this.clearPassword = clearPassword;
	}

	public boolean isClearValidityDuration() {
		return clearValidityDuration;
	}

	public void setClearValidityDuration(boolean clearValidityDuration) {
		this.clearValidityDuration = clearValidityDuration;
	}

}
