/*
 * Carries the parameters of one advanced share request for a single entry: whether it is a folder,
 * its id, share and group-ware flags, password, validity duration, target user ids and folder
 * quota. The constructor sets every field and the setters change them freely, with no checks on
 * any value. The clear flags for share, password and validity duration are stored apart from the
 * password and duration values, so one object can hold both a value and a flag asking for it to be
 * cleared.
 */
package net.obmevia.aws.vo;

import java.util.ArrayList;

public class AdvancedShareVo {
	protected boolean isFolder;
	protected String entryId;
	protected boolean clearShare;
	protected String password;
	protected String validityDuration;
	protected boolean isGroupWare;
	private ArrayList<String> shareForUserId;
	
	protected long folderQuota;
	
	protected boolean clearPassword;
	protected boolean clearValidityDuration;
	
	/**
	 * Argument order differs from field order: clearPassword and clearValidityDuration come right
	 * after clearShare, making three booleans in a row, which a caller can swap without any
	 * compile error.
	 */
	public AdvancedShareVo(boolean isFolder, String entryId, boolean clearShare,
			boolean clearPassword, boolean clearValidityDuration,
			String password, String validityDuration, boolean isGroupWare,
			ArrayList<String> shareForUserId, long folderQuota) {
		super();
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.clearShare = clearShare;
		this.password = password;
		this.validityDuration = validityDuration;
		this.isGroupWare = isGroupWare;
		// The list is stored as given, not copied, so changes the caller makes to it later show up
		// through getShareForUserId.
		this.shareForUserId = shareForUserId;
		// No unit or range is enforced; the value is kept exactly as passed.
		this.folderQuota = folderQuota;
		
		this.clearPassword = clearPassword;
		this.clearValidityDuration = clearValidityDuration;
	}
	
	
	public String getValidityDuration() {
		return validityDuration;
	}


	public void setValidityDuration(String validityDuration) {
		this.validityDuration = validityDuration;
	}


	public long getFolderQuota() {
		return folderQuota;
	}


	public void setFolderQuota(long folderQuota) {
		this.folderQuota = folderQuota;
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
		return isGroupWare;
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
	public void setPassword(String password) {
		this.password = password;
	}
	public ArrayList<String> getShareForUserId() {
		return shareForUserId;
	}
	public void setShareForUserId(ArrayList<String> shareForUserId) {
		this.shareForUserId = shareForUserId;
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
