/*
 * Carries one folder browse from request to result: the BrowseToObject part holds what to browse
 * and how to page and sort, and this class adds what came back. Most constructors only pass
 * through to the matching BrowseToObject constructor. The int-status constructor builds a bare
 * failure result, and the list constructor wraps entries that came from elsewhere. The getters
 * named BrowseFolder and ApiConfig are aliases over the base class's browse id, name and config.
 */
package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;

import net.obmevia.aws.api.ApiConfig;

import java.util.List;

/**
 * One folder browse: the request of BrowseToObject (type, folder, paging, sort) together with its
 * result (entries, parent folder, total count, status). The status holds the API status number,
 * 0 for success.
 */
public class BrowseFolderModel extends BrowseToObject {
	/**
	 * Maps each API status this browse code names to its number; getInt gives the number to
	 * compare with getStatus.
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
	}

	private List<FsInfo> fsInfos = null;
	private String parentFolderId = null;
	private String parentFolderName = null;
	private int pageItemTotalCount = 0;
	private String owner;
	/**
	 * Defaults to 0, which is BrowseStatus.Success, so a model built without a status reads as a
	 * success.
	 */
	private int status = 0;
	/**
	 * Whether this result may stand as cached data; a listing whose cache fallback also failed is
	 * marked false.
	 */
	private boolean cacheData = false;

	public BrowseFolderModel() {
		// The cast picks the ApiConfig overload of the base constructor, so the model starts with
		// no config and type Browse.
		super((ApiConfig) null, BrowseType.Browse);
	}

	/**
	 * A result that carries only the API status, as returned for a failed browse.
	 */
	public BrowseFolderModel(int status) {
		// Fields other than status keep their defaults: fsInfos and the parent folder are null,
		// and the total count is 0.
		this();
		this.status = status;
	}

	public BrowseFolderModel(ApiConfig apicfg, BrowseType browseType) {
		super(apicfg, browseType);
	}

	public BrowseFolderModel(ApiConfig apicfg, BrowseType browseType, String browseId, String browseName, boolean isBackup, boolean isReadOnly) {
		super(apicfg, browseType, browseId, browseName, isBackup, isReadOnly);
	}

	public BrowseFolderModel(int area, BrowseType browseType, String browseId, String browseName, boolean isBackup,
			boolean isReadOnly, FsInfo.EntryType entryType) {
		super(area, browseType, browseId, browseName, isBackup, isReadOnly, entryType);
	}

	public BrowseFolderModel(int area, BrowseType browseType, String browseId, String browseName, boolean isBackup,
			boolean isReadOnly, FsInfo.EntryType entryType, String shareCode) {
		super(area, browseType, browseId, browseName, isBackup, isReadOnly, entryType, shareCode);
	}

	public BrowseFolderModel(ApiConfig apicfg, FsInfo info) {
		super(apicfg, info);
	}

	/**
	 * Browses into info, remembering the folder it was opened from.
	 */
	public BrowseFolderModel(ApiConfig apicfg, FsInfo info, String parentFolderId, String parentFolderName) {
		super(apicfg, info);
		this.parentFolderId = parentFolderId;
		this.parentFolderName = parentFolderName;
	}

	public BrowseFolderModel(ApiConfig apicfg, Search search) {
		super(apicfg, search);
	}

	public BrowseFolderModel(ApiConfig apicfg, Search search, BrowseType type) {
		super(apicfg, search, type);
	}

	/**
	 * A result list that did not come from a folder browse, such as a search.
	 */
	public BrowseFolderModel(List<FsInfo> fsInfos, String browseFolderId, String browseFolderName, int pageSize) {
		// Example: wrapping 25 search hits with page size 20 stores all 25 entries, while
		// pageItemTotalCount stays 0 until it is set.
		this();
		this.fsInfos = fsInfos;
		setBrowseId(browseFolderId);
		setBrowseName(browseFolderName);
		setPageSize(pageSize);
	}

	/**
	 * Alias for getApicfg, so both names read the one config held by the base class.
	 */
	public ApiConfig getApiConfig() {
		return getApicfg();
	}

	public void setApiConfig(ApiConfig apiConfig) {
		setApicfg(apiConfig);
	}

	/**
	 * getBrowseFolderId and getBrowseFolderName read the base class's browse id and name; no
	 * separate copy is kept.
	 */
	public String getBrowseFolderId() {
		return getBrowseId();
	}

	public String getBrowseFolderName() {
		return getBrowseName();
	}

	public void setBrowseFolderName(String browseFolderName) {
		setBrowseName(browseFolderName);
	}

	/**
	 * The list is stored and returned as given, not copied, so changes made by a caller show
	 * through.
	 */
	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}

	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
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

	public int getPageItemTotalCount() {
		return pageItemTotalCount;
	}

	public void setPageItemTotalCount(int pageItemTotalCount) {
		this.pageItemTotalCount = pageItemTotalCount;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCacheData(boolean cacheData) {
		this.cacheData = cacheData;
	}
}
