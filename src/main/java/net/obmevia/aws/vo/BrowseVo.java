/*
 * Holds the result and context of one browse or search call: the entries listed, the current and
 * parent folder, the total count, paging values, flags about the folder, an owner, a status and an
 * error message. A new object starts as a Browse type on page 1 with offset 0, total 0, every flag
 * false and status null until setStatus is called. Attaching a search through setSearch also
 * switches the browse type to Search. BrowseStatus turns a numeric result code into one of five
 * named outcomes.
 */
package net.obmevia.aws.vo;

import java.util.List;

import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;

public class BrowseVo {
	
	/**
	 * Each constant keeps its numeric code, so getInt and getType convert in both directions.
	 */
	public enum BrowseStatus{
		Success(0),
		AuthFail(2),
		AccFrozen(226),
		ProcessPwdFail(229),
		GeneralErr(999);
		
		private final int key_id ;
		
		private BrowseStatus(int key) {
			this.key_id	= key ;
		}
		
		/**
		 * Codes 0, 2, 226 and 229 map to their own constants, and any other code becomes
		 * GeneralErr; for example getType(226) gives AccFrozen and getType(5) gives GeneralErr.
		 * For every constant c, getType(c.getInt()) returns c again, 999 included.
		 */
		public static BrowseStatus getType(int status){
			BrowseStatus c = BrowseStatus.GeneralErr;
			switch (status) {
			case 0:
				c	= BrowseStatus.Success;
				break;
			case 2:
				c	= BrowseStatus.AuthFail;
				break;
			case 226:
				c	= BrowseStatus.AccFrozen;
				break;
			case 229:
				c	= BrowseStatus.ProcessPwdFail;
				break;
			}
			return c;
		}
		
		public int getInt(){
			return this.key_id;
		}
		
		/**
		 * Decimal text of the code, for example "229" for ProcessPwdFail.
		 */
		public String getString(){
			return String.valueOf(key_id);
		}
	}
	
	/**
	 * Browse is the default, so a result with no search attached is treated as a plain browse.
	 */
	private BrowseToObject.BrowseType browseType	= BrowseToObject.BrowseType.Browse;
	private List<FsInfo> fsInfos	= null;
	private String browseFolderId	= null;
	private String browseFolderName	= null;
	private String parentFolderId	= null;
	private String parentFolderName	= null;
	private int browseTotal			= 0;
	private int searchOffset		= 0;
	/**
	 * Paging starts at 1, while searchOffset starts at 0.
	 */
	private int browsePage			= 1;
	private boolean isBackup		= false;
	private boolean isReadOnly		= false;
	private boolean isPublic		= false;
	private boolean isGroup			= false;
	private Search search;
	
	private boolean isCachData		= false;
	
	/**
	 * Left null until set, so callers reading it before setStatus get null rather than Success or
	 * GeneralErr.
	 */
	private BrowseStatus status;
	private String errMsg;
	
	private String owner;
	
	public BrowseVo(BrowseToObject.BrowseType browseType) {
		this.browseType = browseType;
	}
	
	public BrowseToObject.BrowseType getBrowseType() {
		return browseType;
	}
	public void setBrowseType(BrowseToObject.BrowseType browseType) {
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
		this.search	= search;
		// Switching the type here means a later setBrowseType call is the only way to undo it;
		// setting search to null still leaves the type as Search.
		browseType	= BrowseToObject.BrowseType.Search;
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
