/*
 * Carries the result of a folder listing: the FsInfo list plus parent folder id and name, a total,
 * a status, owner, display name, a public flag and a shared-saved string. Each constructor fills a
 * different subset. Fields a constructor does not set keep their defaults of null, 0 or false
 * until a setter fills them.
 */
package com.zallenor.asuswebstorage.handler.entity;

import java.util.List;

public class FolderBrowseReturn {
	private String owner =null;	
	/**
	 * Public, and also exposed through getFsInfos and setFsInfos; both paths reach the same list
	 * reference.
	 */
	public List<FsInfo> fsInfos = null;
	private String parentFolderId = null;
	private String parentFolderName = null;
	/**
	 * Stays 0 unless a constructor or setter changes it; getSharedEntries passes -1.
	 */
	private int fbTotal = 0;
	private int status = 0;
	private String shareSavedStr = null;

	private boolean ispublic = false;
	private String display = null;

	public FolderBrowseReturn() {
	}

	public FolderBrowseReturn(String display,boolean ispublic, List<FsInfo> fsInfos,
			String parentFolderId, String parentFolderName, int fbTotal) {
		
		this.display = display;
		this.ispublic = ispublic;
		this.fsInfos = fsInfos;
		this.parentFolderId = parentFolderId;
		this.parentFolderName = parentFolderName;
		this.fbTotal = fbTotal;
	}
	
	public FolderBrowseReturn(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}
	/**
	 * Status-only result: fsInfos stays null, so code reading the list must check for null.
	 */
	public FolderBrowseReturn(int status) {
		this.status = status;
	}
	
	public FolderBrowseReturn(List<FsInfo> fsInfos, int fbTotal) {
		this.fsInfos = fsInfos;
		this.fbTotal = fbTotal;
	}

	/**
	 * getSharedEntries uses this form, passing empty strings for both parent fields.
	 */
	public FolderBrowseReturn(List<FsInfo> fsInfos, String parentFolderId,
			String parentFolderName, int fbTotal) {
		this.fsInfos = fsInfos;
		this.parentFolderId = parentFolderId;
		this.parentFolderName = parentFolderName;
		this.fbTotal = fbTotal;
	}


	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getParentFolderName() {
		return parentFolderName;
	}

	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
	}

	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}

	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}

	public int getFbTotal() {
		return fbTotal;
	}

	public void setFbTotal(int fbTotal) {
		this.fbTotal = fbTotal;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	public String getShareSavedStr() {
		return shareSavedStr;
	}

	public void setShareSavedStr(String shareSavedStr) {
		this.shareSavedStr = shareSavedStr;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	

	public boolean getIspublic() {
		return ispublic;
	}

	public void setIspublic(boolean ispublic) {
		this.ispublic = ispublic;
	}
	
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}	
	
}
