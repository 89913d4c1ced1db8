/*
 * Carries the result of a folder listing: the entries as FsInfo objects, the parent folder's id
 * and name, a total count and a status code, plus display, public, owner and share-string extras.
 * Each constructor fills a different subset and leaves the rest at their defaults (null, 0 or
 * false). Callers must therefore not rely on fields they did not set, and setters fill in the rest
 * afterwards.
 */
package net.obmevia.aws.handler.entity;

import java.util.List;

public class FolderBrowseReturn {
	private String owner;
	/**
	 * Public as well as reachable through getFsInfos and setFsInfos, so it can be replaced
	 * directly. It stays null unless a constructor or setter gives it a list.
	 */
	public List<FsInfo> fsInfos = null;
	private String parentFolderId = null;
	private String parentFolderName = null;
	/**
	 * Total count as given by the caller; it is stored unchanged and need not equal the size of
	 * fsInfos.
	 */
	private int fbTotal = 0;
	private int status = 0;
	private String shareSavedStr = null;
	private boolean ispublic = false;
	private String display;

	public FolderBrowseReturn() {

	}

	/**
	 * Builds a result that carries only a status code, with fsInfos left null.
	 */
	public FolderBrowseReturn(int status) {
		this.status = status;
	}

	public FolderBrowseReturn(String display, boolean ispublic,
			List<FsInfo> fsInfos, String parentFolderId,
			String parentFolderName, int fbTotal) {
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

	public FolderBrowseReturn(List<FsInfo> fsInfos, int fbTotal) {
		this.fsInfos = fsInfos;
		this.fbTotal = fbTotal;
	}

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
