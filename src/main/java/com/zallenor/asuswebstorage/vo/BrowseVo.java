/*
 * Carries the result of one folder listing or search: the entries, the folder being shown and its
 * parent, paging counters, a status decoded from a numeric server code, an error message and
 * several flags. The browse type comes from the constructor, and setSearch switches it to Search.
 * Fields set by no caller keep their initial defaults, and most of those are null.
 */
package com.zallenor.asuswebstorage.vo;

import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;

import java.util.List;

public class BrowseVo {
	/**
	 * Each constant keeps its numeric code, so getType(c.getInt()) returns c for every constant.
	 */
	public enum BrowseStatus {
		Success(0), AuthFail(2), NotExited(218), AccFrozen(226), ProcessPwdFail(
				229), GeneralErr(999), SharingFail(245);

		private final int key_id;

		private BrowseStatus(int id) {
			this.key_id = id;
		}

		public int getInt() {
			return this.key_id;
		}

		public String getString() {
			return String.valueOf(this.key_id);
		}

		/**
		 * Any code that is not listed falls to GeneralErr. For example, 500 gives GeneralErr, and
		 * so does 999 through the default branch.
		 */
		public static BrowseStatus getType(int id) {
			switch (id) {
			case 0:
				return Success;
			case 2:
				return AuthFail;
			case 218:
				return NotExited;
			case 226:
				return AccFrozen;
			case 229:
				return ProcessPwdFail;
			case 245:
				return SharingFail;
			default:
				return GeneralErr;
			}
		}
	}

	/**
	 * The constructor always overwrites this default, so it holds only if the constructor is given
	 * a non-null type.
	 */
	private BrowseType browseType = BrowseType.Browse;
	/**
	 * Stays null, not empty, until setFsInfos is called, so readers must allow for null.
	 */
	private List<FsInfo> fsInfos = null;
	private String browseFolderId = null;
	private String browseFolderName = null;

	private String parentFolderId = null;
	private String parentFolderName = null;

	/**
	 * Paging starts with total 0, offset 0 and page 1, so pages here count from 1 while the search
	 * offset counts from 0.
	 */
	private int browseTotal = 0;

	private int searchOffset = 0;

	private int browsePage = 1;
	private String errMsg;
	/**
	 * Null until setStatus is called; nothing derives it from errMsg.
	 */
	private BrowseStatus status;

	private boolean isBackup = false;
	private boolean isReadOnly = false;
	private boolean isPublic = false;
	private boolean isGroup = false;

	private String owner;

	private Search search;

	/**
	 * Defaults to false and changes only through setCachData.
	 */
	private boolean isCachData = false;

	public BrowseVo(BrowseType browseType) {
		this.browseType = browseType;
	}

	public BrowseType getBrowseType() {
		return browseType;
	}

	public void setBrowseType(BrowseType browseType) {
		this.browseType = browseType;
	}

	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}

	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}

	public String getBrowseFolderId() {
		return browseFolderId;
	}

	public void setBrowseFolderId(String browseFolderId) {
		this.browseFolderId = browseFolderId;
	}

	public String getBrowseFolderName() {
		return browseFolderName;
	}

	public void setBrowseFolderName(String browseFolderName) {
		this.browseFolderName = browseFolderName;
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

	public int getBrowseTotal() {
		return browseTotal;
	}

	public void setBrowseTotal(int browseTotal) {
		this.browseTotal = browseTotal;
	}

	public int getBrowsePage() {
		return browsePage;
	}

	public void setBrowsePage(int browsePage) {
		this.browsePage = browsePage;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public BrowseStatus getStatus() {
		return status;
	}

	public void setStatus(BrowseStatus status) {
		this.status = status;
	}

	public int getSearchOffset() {
		return searchOffset;
	}

	public void setSearchOffset(int searchOffset) {
		this.searchOffset = searchOffset;
	}

	public boolean isBackup() {
		return isBackup;
	}

	public void setBackup(boolean isBackup) {
		this.isBackup = isBackup;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public Search getSearch() {
		return search;
	}

	public void setSearch(Search search) {
		this.search = search;
		// Setting a search always forces the type to Search, even when the argument is null. A
		// later setBrowseType call replaces it again.
		this.browseType = BrowseType.Search;
	}

	public boolean isCachData() {
		return isCachData;
	}

	public void setCachData(boolean isCachData) {
		this.isCachData = isCachData;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

}
