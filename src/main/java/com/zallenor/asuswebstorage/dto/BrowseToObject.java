/*
 * Holds the parameters of one browse or search request against the storage service: which list to
 * show, the folder id and its ancestor chain, read-only and backup flags, paging, and sort order.
 * Constructors fill it from raw values, an `FsInfo` entry, a `BrowseVo` or a `Search`. `toString`
 * turns the type, id, paging and sort direction into an eight-field key. The
 * `BrowseToObject(String)` method reads that key back field by field. `removeBtoCache` rebuilds
 * the same key with offset 0 to delete a cached XML file. The paging setters convert between page
 * number and offset depending on `browseType`.
 */
package com.zallenor.asuswebstorage.dto;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class BrowseToObject  {
    private BrowseType 			browseType 		= BrowseType.Browse;
    private String 				browseId;   	// 查看網址,
    /**
     * Chain of folder ids. Every constructor that takes a folder id seeds it with that id as its
     * only element; the constructors that take only a type or a `Search` leave it null.
     */
    private ArrayList<String> ancestorIds;
    private String 				browseName;		// 查看名稱,
    private boolean 			isBackup 		= false;		// 是否為備分
    private boolean				isReadOnly		= false;			//是否為唯讀
    private ApiConfig 			apicfg 			= null;
    private boolean 			pageEnable 		= false; 			//起用分頁
    private boolean 			isGroupAware 	= false;		//group:// and ownedsharedata:// (GroupAware = 1 ) =true<br>Include non groupaware (GroupAware = 0) = false<br>
    private int 				searchOffset 	= 0; 				//搜尋位置(0,10...)
    private int 				browsePage 		= 1; 				//瀏覽頁數
    private int 				pageSize 		= 20;
    private SortBy 				sortBy 			= SortBy.LastChangeTime;
    private SortDirection 		sortDirection 	= SortDirection.ASC;
    private FsInfo.EntryType 	entryType 		= FsInfo.EntryType.Folder;
    /**
     * Only the two constructors that take an `int` area set it; every other path leaves it at 0.
     */
    private int 				area 			= 0;
    /**
     * Share code passed only to the eight-argument constructor; null otherwise unless set later.
     */
    private String 				needToSaveShareCode;
    private String				collOwnerId;
    private String				contributor;
    private Search				search;
    
    
    /**
     * Builds from raw values without an `ApiConfig`, so `apicfg` stays null. `toString` and
     * `removeBtoCache` then use an empty user id.
     */
    public BrowseToObject(int area, BrowseType browseType, String browseId, String browseName, boolean isBackup, 
    		boolean isReadOnly, FsInfo.EntryType entryType,String shareCode){
    	this.area 			= area;
    	this.browseType 	= browseType;
		this.browseId 		= browseId;
		this.ancestorIds	= new ArrayList<String>();
		this.ancestorIds.add(browseId);
        this.browseName 	= browseName;
        this.isBackup 		= isBackup;
        this.isReadOnly 	= isReadOnly;
        this.entryType 		= entryType;
        this.needToSaveShareCode = shareCode;
    }
    
    /**
     * Same as the share-code constructor but leaves `needToSaveShareCode` null.
     */
    public BrowseToObject(int area, BrowseType browseType, String browseId, String browseName, boolean isBackup, 
    		boolean isReadOnly, FsInfo.EntryType entryType){
    	this.area 			= area;
    	this.browseType 	= browseType;
		this.browseId 		= browseId;
		this.ancestorIds	= new ArrayList<String>();
		this.ancestorIds.add(browseId);
        this.browseName 	= browseName;
        this.isBackup 		= isBackup;
        this.isReadOnly 	= isReadOnly;
        this.entryType 		= entryType;
    }
    
    /**
     * No folder id is given, so `browseId` and `ancestorIds` stay null. Search, ShareDataBrowse,
     * AllShares, RecentChanges and RecentUpload become read-only. SavedSearch and ShareCollection
     * set paging off, which matches the default.
     */
    public BrowseToObject(ApiConfig apicfg, BrowseType browseType) {
        this.apicfg = apicfg;
        this.browseType = browseType;
        switch (browseType) {
            case Browse:
                break;
            case Search:
                isReadOnly = true;
                break;
            case ShareDataBrowse: 
                isReadOnly = true;
                break;
            case SavedSearch:
                pageEnable = false;
                break;
            case AllShares:
                isReadOnly = true;
                break;
            case RecentChanges:
                isReadOnly = true;
                break;
            case RecentUpload:
               isReadOnly = true;
               break;
            case ShareCollection: 
        		pageEnable = false;
        		break;
            case RecentPhotos:
                break;
            case RecentMusic:
                break;
            
        }
    }

    /**
     * Sets `ApiConfig` directly; sort, paging and entry type keep their field defaults.
     */
    public BrowseToObject(ApiConfig apicfg, BrowseType browseType, String browseId, String browseName, boolean isBackup, boolean isReadOnly) {
        this.apicfg = apicfg;
        this.browseType = browseType;
        this.browseId = browseId;
	    this.ancestorIds = new ArrayList<String>();
	    this.ancestorIds.add(browseId);
        this.browseName = browseName;
        this.isBackup = isBackup;
        this.isReadOnly = isReadOnly;
    }

    /**
     * 初始化
     */
    public BrowseToObject(ApiConfig apicfg, FsInfo info) {
        // Builds a Browse-type request for the folder described by an `FsInfo` entry.
        this.apicfg 	= apicfg;
        this.browseType = BrowseType.Browse;
        this.browseId 	= info.id ;		// 查看網址,
        this.ancestorIds= new ArrayList<String>();
	    // The home root id is replaced by "0" before it is stored, so both `browseId` and the
	    // first ancestor hold "0". A null `info.id` throws a `NullPointerException` here.
	    if(this.browseId.equals("system." + apicfg.packageDisplay + ".home.root")){
	    	this.browseId="0";
	    }
	    this.ancestorIds.add(this.browseId);
        this.browseName = info.display;		// 查看名稱,
        // Only the exact string "1" marks a backup; null or any other value gives false.
        this.isBackup 	= (info.isbackup != null && info.isbackup.equals("1")) ? true : false;
        this.isReadOnly = info.isReadOnly;
        if(info.isgroupaware==1){
        	this.isGroupAware = true;
        }else{
        	this.isGroupAware = false;
        }
        this.collOwnerId = info.collOwnerId;
        this.contributor = info.contributor;
        
    }

    /**
     * Search requests carry the `Search` object instead of a folder id, so `browseId` and
     * `ancestorIds` stay null.
     */
    public BrowseToObject(ApiConfig apicfg, Search search) {
        this.apicfg 	= apicfg;
        this.browseType = BrowseType.Search;
        //将搜寻物件设定到这里
        this.search = search;
    }

    /**
     * A null type falls back to Search, so passing null matches the two-argument constructor.
     */
    public BrowseToObject(ApiConfig apicfg, Search search, BrowseType type) {
        this.apicfg 	= apicfg;
        if (type != null)
        	this.browseType = type;
        else
        	this.browseType = BrowseType.Search;
        //将搜寻物件设定到这里
        this.search = search;
    }
    
    /**
     * Folder id, name and flags come from the view object; `isGroupAware` keeps its default of
     * false.
     */
    public BrowseToObject(ApiConfig apicfg, BrowseVo vo){
    	this.apicfg 	= apicfg;
    	this.browseType = BrowseType.Browse;
    	this.browseId 	= vo.getBrowseFolderId();			// 查看網址,
    	this.ancestorIds= new ArrayList<String>();
    	this.ancestorIds.add(this.browseId);
 	    this.browseName = vo.getBrowseFolderName();		// 查看名稱,
 	    this.isBackup 	= vo.isBackup();
 	    this.isReadOnly = vo.isReadOnly();
    }
    
    /**
     * 將字串存成物件
     */
    public void BrowseToObject(String str) {
        // Parses a key written in the field order of `toString`. It is a void method, not a
        // constructor, and it overwrites this object's fields in place. `browseName`, `sortBy` and
        // the flags are not restored.
        String key[] = str.split("!");
        if (this.apicfg == null) {
            apicfg = new ApiConfig();
        }
        // A missing, empty or "-" user id field becomes a null `userid`.
        this.apicfg.userid = getKeywordAttr(key, 0);
        this.apicfg.isPrivate = Res.bypassSSL(ASUSWebstorage.applicationContext);
        // Field 1 must be present; a null from `getKeywordAttr` makes `parseInt` throw
        // `NumberFormatException`. Unknown numbers map to Browse.
        this.browseType = BrowseType.getType(Integer.parseInt(getKeywordAttr(key, 1)));
        this.browseId = getKeywordAttr(key, 2);
        this.ancestorIds = new ArrayList<String>();
	    this.ancestorIds.add(this.browseId);
        // Only "1" turns paging on; a missing field gives false.
        String baPaging = getKeywordAttr(key, 3);
        this.pageEnable = baPaging != null && baPaging.equals("1");
        // Fields 4 to 7 must be numeric; a missing one throws `NumberFormatException` from
        // `Integer.valueOf`.
        this.searchOffset = Integer.valueOf(getKeywordAttr(key, 4));
        this.browsePage = Integer.valueOf(getKeywordAttr(key, 5));
        this.pageSize = Integer.valueOf(getKeywordAttr(key, 6));
        this.sortDirection = SortDirection.getType(Integer.valueOf(getKeywordAttr(key, 7)));
    }

    public BrowseType getBrowseType() {
        return browseType;
    }

    public void setBrowseType(BrowseType browseType) {
        this.browseType = browseType;
    }

    public String getBrowseId() {
        return browseId;
    }

    public void setBrowseId(String browseId) {
        this.browseId = browseId;
    }

    public String getBrowseName() {
        return browseName;
    }

    public void setBrowseName(String browseName) {
        this.browseName = browseName;
    }

    public ApiConfig getApicfg() {
        return apicfg;
    }

    public void setApicfg(ApiConfig apicfg) {
        this.apicfg = apicfg;
    }


    public boolean isPageEnable() {
        return pageEnable;
    }

    public void setPageEnable(boolean pageEnable) {
        this.pageEnable = pageEnable;
    }

    public  Search getSearch() {
        return search;
    }

    public boolean isBackup() {
        return isBackup;
    }

    public void setBackup(boolean backup) {
        this.isBackup = backup;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
    }

    public int getSearchOffset() {
        return searchOffset;
    }

    /**
     * For Search the offset is stored as is. Every other type converts it to a 1-based page
     * instead, leaving `searchOffset` unchanged. Example: offset 40 with page size 20 gives page
     * 40/20+1 = 3.
     */
    public void setSearchOffset(int offset) {
        if (browseType == BrowseType.Search) {
            this.searchOffset = offset;
        } else {
            // Guards the division; a page size of 0 or less pins the page to 1.
            if ( this.pageSize > 0 ) {
                this.browsePage = (offset / this.pageSize) + 1;                
            } else {
                this.browsePage = 1; 
            }
        }
    }

    public int getBrowsePage() {
        return browsePage;
    }

    /**
     * Only Browse stores the page. Other types convert it to an offset: page 3 with size 20 gives
     * 20*(3-1) = 40. Page 1 gives 0; page 0 gives a negative offset.
     */
    public void setBrowsePage(int page) {
        if (browseType == BrowseType.Browse) {
            this.browsePage = page;
        } else {
            this.searchOffset = pageSize * (page - 1) + 0; 
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }

    /**
     * Disabling paging resets to page 1 with size 500, although `toString` writes "5000" for the
     * size whenever paging is off.
     */
    public void setBrowsePaging(boolean enabled, int pageId, int pageSize) {
        this.pageEnable = enabled;
        if (enabled) {
            this.browsePage = pageId;
            this.pageSize = pageSize;
        } else {
            this.browsePage = 1; 
            this.pageSize = 500; // 设定瀏覽不分页为500
        }
    }

    /**
     * The `enabled` argument is ignored.
     */
    public void setSearchPaging(boolean enabled, int offset, int pageSize) {
        this.pageEnable = true; // search always has paging.
        this.searchOffset = offset;
        this.pageSize = pageSize;
    }

    public  SortBy getSortBy() {
        return sortBy;
    }

    public  void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }
    
    public  SortDirection getSortDirection() {
        return sortDirection;
    }

    public  void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    public boolean isGroupAware() {
		return isGroupAware;
	}

	public void setGroupAware(boolean isGroupAware) {
		this.isGroupAware = isGroupAware;
	}

    /**
     * @return the entryType
     */
    public FsInfo.EntryType getEntryType() {
        return entryType;
    }

    /**
     * @param entryType the entryType to set
     */
    public void setEntryType(FsInfo.EntryType entryType) {
        this.entryType = entryType;
    }
    
    public void setSort(BrowseToObject.SortBy sort, BrowseToObject.SortDirection direction) {
        this.sortBy         = sort;
        this.sortDirection  = direction;
    }

	public String getNeedToSaveShareCode() {
		return needToSaveShareCode;
	}

	public void setNeedToSaveShareCode(String needToSaveShareCode) {
		this.needToSaveShareCode = needToSaveShareCode;
	}

	

	public String getCollOwnerId() {
		return collOwnerId;
	}

	public void setCollOwnerId(String collOwnerId) {
		this.collOwnerId = collOwnerId;
	}

	public String getContributor() {
		return contributor;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}
	
	
	/**  [userId]![browseType]![browseId]![pageEnable]![searchOffset]![pageId]![PageSize]![sortDirection] * */
    public static enum BrowseType {

        /**
         * The numbers passed here are what `getInt` returns and what `toString` writes into the
         * key.
         */
        Browse(0), Search(1), SavedSearch(2), AllShares(3), RecentChanges(4), RecentUpload(5), RecentPhotos(6), RecentMusic(7), ShareCollection(8), ShareDataBrowse(9), CollDataBrowse(10), ProjectSpaceBrowse(11);
        private final int key_id;

        private BrowseType(int id) {
            this.key_id = id;
        }
        /**
         * Maps key numbers back to constants; any number outside 0 to 11 falls back to Browse
         * rather than failing.
         */
        public static BrowseType getType(int i)
        {
        	switch(i)
        	{
	        	case 0:
	        		return Browse;
	        	case 1:
	        		return Search;
	        	case 2:
	        		return SavedSearch;
	        	case 3:
	        		return AllShares;
	        	case 4:
	        		return RecentChanges;
	        	case 5:
	        		return RecentUpload;
	        	case 6:
	        		return RecentPhotos;
	        	case 7:
	        		return RecentMusic;
	        	case 8:
	        		return ShareCollection;
	        	case 9:
	        		return ShareDataBrowse;
	        	case 10:
	        		return CollDataBrowse;
	        	case 11:
	        		return ProjectSpaceBrowse;
	        	default:
	        		return Browse;	
        	}
        }
        public int getInt()
        {
        	return this.key_id;
        }
        
    }
    
    public static enum SortDirection {

        ASC(0), DESC(1);
        private final int key_id;

        private SortDirection(int id) {
            this.key_id = id;
        }
        /**
         * 1 gives DESC; 0 and any other number give ASC.
         */
        public static SortDirection getType(int i)
        {
        	switch(i)
        	{
	        	case 0:
	        		return ASC;
	        	case 1:
	        		return DESC;
	        	default:
	        		return ASC;	
        	}
        }
        public int getInt()
        {
        	return this.key_id;
        }
    }

    public static enum SortBy {

        RawEntryName(1), LastChangeTime(2), None(3);
        private final int key_id;

        private SortBy(int id) {
            this.key_id = id;
        }
        /**
         * Numbering starts at 1; 0 and any other unknown number give LastChangeTime, the field
         * default.
         */
        public static SortBy getType(int i)
        {
        	switch(i)
        	{
	        	case 1:
	        		return RawEntryName;
	        	case 2:
	        		return LastChangeTime;
	        	case 3:
	        		return None;
	        	default:
	        		return LastChangeTime;	
        	}
        }
        public int getInt()
        {
        	return this.key_id;
        }
    }

    @Override
    public String toString() {

        // Appends eight fields in the order `BrowseToObject(String)` reads them. A null `apicfg`
        // or user id writes an empty first field.
        final StringBuffer sb = new StringBuffer();
        if(apicfg!=null&&apicfg.userid!=null){
        	ASUSWebstorage.concatenateFileName(sb, apicfg.userid);
        }else{
        	ASUSWebstorage.concatenateFileName(sb, "");
        }
        ASUSWebstorage.concatenateFileName(sb, String.valueOf(browseType.getInt()));
        ASUSWebstorage.concatenateFileName(sb, browseId);
        ASUSWebstorage.concatenateFileName(sb, pageEnable ? "1" : "0");
        ASUSWebstorage.concatenateFileName(sb, String.valueOf(searchOffset));
        ASUSWebstorage.concatenateFileName(sb, String.valueOf(browsePage));
        // With paging off, the size field is always "5000", whatever `pageSize` holds.
        if (this.pageEnable) {
            ASUSWebstorage.concatenateFileName(sb, String.valueOf(pageSize));
        } else {
            ASUSWebstorage.concatenateFileName(sb, "5000");
        }
        ASUSWebstorage.concatenateFileName(sb, String.valueOf(sortDirection.getInt()));
        return sb.toString();
    }

    /**
     * Deletes the cached browse result file for this object, keyed with search offset 0.
     */
    public void removeBtoCache() {
        // Builds the same key as `toString`, except the offset field, and deletes `<key>.xml`
        // under the internal "folderBrowseCache" directory.
        final StringBuffer sb = new StringBuffer();
        if(apicfg!=null&&apicfg.userid!=null){
        	ASUSWebstorage.concatenateFileName(sb, apicfg.userid);
        }else{
        	ASUSWebstorage.concatenateFileName(sb, "");
        }
        ASUSWebstorage.concatenateFileName(sb, String.valueOf(browseType.getInt()));
        ASUSWebstorage.concatenateFileName(sb, browseId);
        ASUSWebstorage.concatenateFileName(sb, pageEnable ? "1" : "0");
        // The offset is fixed at "0", so a cache file written with a nonzero offset is not
        // matched.
        ASUSWebstorage.concatenateFileName(sb, "0");
        ASUSWebstorage.concatenateFileName(sb, String.valueOf(browsePage));
        if (this.pageEnable) {
            ASUSWebstorage.concatenateFileName(sb, String.valueOf(pageSize));
        } else {
            ASUSWebstorage.concatenateFileName(sb, "5000");
        }
        ASUSWebstorage.concatenateFileName(sb, String.valueOf(sortDirection.getInt()));
        // The result of `delete` and any exception are discarded, so a missing file or failed
        // delete passes silently.
        try{
        	
        	File dt = new File(StorageUtility.getInternalFilesFile(ASUSWebstorage.applicationContext, "folderBrowseCache"), sb.toString() + ".xml" );
        	dt.delete();
        }catch (Exception e) {
        	
		}
    }

    /**
     * 抓探keyword取得string的位置 ...
     */
    private static String getKeywordAttr(String[] keyword, int pos) {
        // Returns the field at `pos` as written, or null when the array is null, the index is out
        // of range, or the field is empty or "-". Example: "u1!0!-" gives null at position 2 and
        // at position 5.
        try {
            String key = (keyword != null ? keyword[pos] : "");
            if (key == null) {
                key = "";
            }
            if (key.length() > 0) {
            	// "-" is read as an explicit empty value and also returns null.
            	if("-".equals(key)){return null;}
                return key;
            }
            return null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

	public int getArea() {
		return area;
	}
	/**
	 * Returns the live list, not a copy; it is null for objects built from only a type or a
	 * `Search`.
	 */
	public ArrayList<String> getAncestorIds() {
		return ancestorIds;
	}
	public void setAncestorIds(ArrayList<String> ancestorIds) {
		this.ancestorIds = ancestorIds;
	}
	
	

}
