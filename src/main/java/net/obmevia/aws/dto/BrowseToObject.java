/*
 * Holds the parameters of one folder listing or search request (target id, type, paging, sorting
 * and flags) and turns them into a string key. Constructors fill it from raw values, an FsInfo
 * entry, a BrowseVo or a Search, and the BrowseToObject(String) method rebuilds the same fields
 * from a '!'-separated string. Paging is kept as a page number for Browse and as an offset for
 * Search, and setSearchOffset and setBrowsePage convert between the two using pageSize. toString
 * builds the key from these fields, and removeBtoCache builds a near-identical key to delete the
 * matching XML file under the browse cache root.
 */
package net.obmevia.aws.dto;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseToObject {

  /**
   * Defaults to Browse and is overwritten by every constructor; its int form is written into the
   * key and decides which paging field the setters update.
   */
  private BrowseToObject.BrowseType browseType = BrowseType.Browse;

  private String browseId;
  /**
   * Starts as a one-element list holding browseId in constructors that set an id; the constructors
   * taking only a type or a Search leave it null.
   */
  private ArrayList<String> ancestorIds;

  private String browseName;
  private boolean isBackup = false;
  private boolean isReadOnly = false;
  /**
   * When false, toString writes 5000 in place of pageSize.
   */
  private boolean pageEnable = false;
  private boolean isGroupAware = false;

  // for search
  private int searchOffset = 0;

  // for browse
  private int browsePage = 1;

  /**
   * Used with searchOffset and browsePage to convert between a zero-based offset and a 1-based
   * page.
   */
  private int pageSize = 20;

  private SortBy sortBy = SortBy.LastChangeTime;
  private SortDirection sortDirection = SortDirection.ASC;

  private Search search;
  private ApiConfig apicfg;

  /**
   * Set only by the constructors that also take an area; the others keep Folder.
   */
  private FsInfo.EntryType entryType = FsInfo.EntryType.Folder;

  /**
   * Set only by the constructors that take an area; the others leave it 0.
   */
  private int area = 0;

  // for collection data browse
  private String collOwnerId;
  private String contributor;

  /**
   * Set only by the eight-argument constructor or its setter.
   */
  private String needToSaveShareCode;

  public BrowseToObject(int area, BrowseType browseType, String browseId, String browseName, boolean isBackup, boolean isReadOnly, FsInfo.EntryType entryType) {
    this.area = area;
    this.browseType = browseType;
    this.browseId = browseId;
    ancestorIds = new ArrayList<String>();
    ancestorIds.add(browseId);
    this.browseName = browseName;
    this.isBackup = isBackup;
    this.isReadOnly = isReadOnly;
    this.entryType = entryType;
  }

  public BrowseToObject(int area, BrowseType browseType, String browseId, String browseName, boolean isBackup, boolean isReadOnly, FsInfo.EntryType entryType, String needToSaveShareCode) {
    this.area = area;
    this.browseType = browseType;
    this.browseId = browseId;
    ancestorIds = new ArrayList<String>();
    ancestorIds.add(browseId);
    this.browseName = browseName;
    this.isBackup = isBackup;
    this.isReadOnly = isReadOnly;
    this.entryType = entryType;
    this.needToSaveShareCode = needToSaveShareCode;
  }

  /**
   * Leaves browseId and ancestorIds null. The switch marks search and list-style types read-only;
   * the SavedSearch and ShareCollection branches set pageEnable to false, which is already its
   * default. Types not listed, such as Browse, keep every flag false.
   */
  public BrowseToObject(ApiConfig apicfg, BrowseToObject.BrowseType browseType) {
    this.apicfg = apicfg;
    this.browseType = browseType;
    switch (browseType) {
      case SavedSearch:
        pageEnable = false;
        break;
      case ShareCollection:
        pageEnable = false;
        break;
      case Search:
      case AllShares:
      case RecentChanges:
      case RecentUpload:
      case ShareDataBrowse:
        isReadOnly = true;
        break;
    }
  }

  public BrowseToObject(ApiConfig apicfg, BrowseToObject.BrowseType browseType, String browseId, String browseName, boolean isBackup, boolean isReadOnly) {
    this.apicfg = apicfg;
    this.browseType = browseType;
    this.browseId = browseId;
    ancestorIds = new ArrayList<String>();
    ancestorIds.add(browseId);
    this.browseName = browseName;
    this.isBackup = isBackup;
    this.isReadOnly = isReadOnly;
  }

  /**
   * fi.id must be non-null, since equals is called on it.
   */
  public BrowseToObject(ApiConfig apicfg, FsInfo fi) {
    this.apicfg = apicfg;
    browseType = BrowseType.Browse;
    browseId = fi.id;
    ancestorIds = new ArrayList<String>();
    // The home root id built from the config's package display name is replaced by "0", and the
    // ancestor list receives the replaced value.
    if (browseId.equals("system." + apicfg.packageDisplay + ".home.root"))
      browseId = "0";
    ancestorIds.add(browseId);
    browseName = fi.display;
    // Only the exact string "1" counts as a backup; null or any other value gives false.
    isBackup = (fi.isbackup != null && fi.isbackup.equals("1"));
    isReadOnly = fi.isReadOnly;
    // Any isgroupaware value other than 1 gives false.
    if (fi.isgroupaware == 1)
      isGroupAware = true;
    else
      isGroupAware = false;
    collOwnerId = fi.collOwnerId;
    contributor = fi.contributor;
  }

  /**
   * Search mode with no browseId or ancestor list, so getAncestorIds returns null.
   */
  public BrowseToObject(ApiConfig apicfg, Search search) {
    this.apicfg = apicfg;
    browseType = BrowseType.Search;
    this.search = search;
  }

  public BrowseToObject(ApiConfig apicfg, Search search, BrowseType btype) {
    this.apicfg = apicfg;
    // A null type falls back to Search, so this then behaves like the two-argument constructor.
    if (btype != null)
      browseType = btype;
    else
      browseType = BrowseType.Search;
    this.search = search;
  }

  public BrowseToObject(ApiConfig apicfg, BrowseVo bv) {
    this.apicfg = apicfg;
    browseType = BrowseType.Browse;
    browseId = bv.getBrowseFolderId();
    ancestorIds = new ArrayList<String>();
    ancestorIds.add(browseId);
    browseName = bv.getBrowseFolderName();
    isBackup = bv.isBackup();
    isReadOnly = bv.isReadOnly();
  }

  /*
   * Parses a '!'-separated value: user id, browse type, browse id, paging ("1" = enabled),
   * search offset, browse page, page size, sort direction. "-" stands for an empty field.
   */
  public void BrowseToObject(String value) {
    String self_data = value;
    // String.split drops trailing empty strings, so missing trailing fields fall outside the array
    // and getKeywordAttr returns null for them.
    String[] attrs = self_data.split("!");

    // An existing config is reused and only its userid and isPrivate are overwritten.
    if (apicfg == null)
      apicfg = new ApiConfig();

    apicfg.userid = getKeywordAttr(attrs, 0);
    apicfg.isPrivate = Res.bypassSSL(ASUSWebstorage.applicationContext);
    // A missing or "-" type field yields null and Integer.parseInt throws NumberFormatException;
    // numbers outside 0 to 10 map to Browse.
    browseType = BrowseType.getType(Integer.parseInt(getKeywordAttr(attrs, 1)));
    browseId = getKeywordAttr(attrs, 2);
    ancestorIds = new ArrayList<String>();
    ancestorIds.add(browseId);
    String paging = getKeywordAttr(attrs, 3);
    pageEnable = (paging != null && paging.equals("1"));
    // Fields 4 to 7 must be present and numeric: a null from getKeywordAttr makes Integer.valueOf
    // throw NumberFormatException, leaving the fields assigned so far already changed.
    searchOffset = Integer.valueOf(getKeywordAttr(attrs, 4));
    browsePage = Integer.valueOf(getKeywordAttr(attrs, 5));
    pageSize = Integer.valueOf(getKeywordAttr(attrs, 6));
    // Any direction value other than 1 gives ASC.
    sortDirection = SortDirection.getType(Integer.valueOf(getKeywordAttr(attrs, 7)));
  }

  public BrowseToObject.BrowseType getBrowseType() {
    return browseType;
  }

  public void setBrowseType(BrowseToObject.BrowseType browseType) {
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

  public Search getSearch() {
    return search;
  }

  public boolean isBackup() {
    return isBackup;
  }

  public void setBackup(boolean isBackup) {
    this.isBackup = isBackup;
  }

  public boolean isReadOnly() {
    return isReadOnly;
  }

  public void setReadOnly(boolean isReadOnly) {
    this.isReadOnly = isReadOnly;
  }

  public int getSearchOffset() {
    return searchOffset;
  }

  // 從外部直接設定offset，所以需重新設定page
  public void setSearchOffset(int searchOffset) {
    // Example: pageSize 20 and offset 45 on a non-Search type give page 45/20+1 = 3, so an offset
    // inside a page rounds down to that page; searchOffset itself stays unchanged in that branch.
    if (this.browseType == BrowseToObject.BrowseType.Search)
      this.searchOffset = searchOffset;
    else {
      if (pageSize > 0)
        this.browsePage = (searchOffset / pageSize) + 1;
      else
        this.browsePage = 1;
    }
  }

  public int getBrowsePage() {
    return browsePage;
  }

  /**
   * For Browse the page is stored as is; for any other type it becomes an offset, so page 3 with
   * pageSize 20 gives 40 and browsePage stays unchanged. This tests Browse while setSearchOffset
   * tests Search, so other types go to the page field there and the offset field here.
   */
  public void setBrowsePage(int page) {
    if (this.browseType == BrowseToObject.BrowseType.Browse)
      this.browsePage = page;
    else
      this.searchOffset = 0 + (pageSize * (page - 1));
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  /**
   * Disabling paging resets to page 1 with pageSize 500 and ignores the page and pageSize
   * arguments.
   */
  public void setBrowsePaging(boolean pageEnable, int page, int pageSize) {
    this.pageEnable = pageEnable;
    if (pageEnable) {
      browsePage = page;
      this.pageSize = pageSize;
    } else {
      browsePage = 1;
      this.pageSize = 500;
    }
  }

  /**
   * Mirrors setBrowsePaging for the offset: disabling paging resets the offset to 0 and pageSize
   * to 500.
   */
  public void setSearchPaging(boolean pageEnable, int offset, int pageSize) {
    this.pageEnable = pageEnable;
    if (pageEnable) {
      searchOffset = offset;
      this.pageSize = pageSize;
    } else {
      searchOffset = 0;
      this.pageSize = 500;
    }
  }

  public SortBy getSortBy() {
    return sortBy;
  }

  public void setSortBy(SortBy sortBy) {
    this.sortBy = sortBy;
  }

  public SortDirection getSortDirection() {
    return sortDirection;
  }

  public void setSortDirection(SortDirection sortDirection) {
    this.sortDirection = sortDirection;
  }

  public boolean isGroupAware() {
    return isGroupAware;
  }

  public void setGroupAware(boolean isGroupAware) {
    this.isGroupAware = isGroupAware;
  }

  public FsInfo.EntryType getEntryType() {
    return entryType;
  }

  public void setEntryType(FsInfo.EntryType entryType) {
    this.entryType = entryType;
  }

  public void setSort(SortBy sortBy, SortDirection sortDirection) {
    this.sortBy = sortBy;
    this.sortDirection = sortDirection;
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

  /**
   * Rebuilds the toString key with the offset fixed at "0" instead of searchOffset; when
   * searchOffset is 0 the file name equals toString() plus ".xml".
   */
  public void removeBtoCache() {
    StringBuffer sb = new StringBuffer();
    if (this.apicfg != null && this.apicfg.userid != null)
      ASUSWebstorage.concatenateFileName(sb, this.apicfg.userid);
    else
      ASUSWebstorage.concatenateFileName(sb, "");
    ASUSWebstorage.concatenateFileName(sb, String.valueOf(browseType.getInt()));
    ASUSWebstorage.concatenateFileName(sb, browseId);

    ASUSWebstorage.concatenateFileName(sb, pageEnable ? "1" : "0");
    ASUSWebstorage.concatenateFileName(sb, "0");
    ASUSWebstorage.concatenateFileName(sb, String.valueOf(browsePage));
    if (pageEnable)
      ASUSWebstorage.concatenateFileName(sb, String.valueOf(pageSize));
    else
      ASUSWebstorage.concatenateFileName(sb, "5000");
    ASUSWebstorage.concatenateFileName(sb, String.valueOf(sortDirection.getInt()));
    try {
      File tmp = new File(ExternalStorageHandler.getBrowseCacheRoot(), sb.toString() + ".xml");
      // File.delete reports failure by returning false, which is ignored, and any exception from
      // locating the cache root is swallowed, so this method never fails.
      tmp.delete();
    } catch (Exception e) {

    }
  }

  @Override
  public String toString() {
    // Writes userid, type number, browseId, paging flag, offset, page, page size and direction in
    // the same order the string parser reads them; a missing config or userid contributes an empty
    // first field.
    StringBuffer sb = new StringBuffer();
    if (this.apicfg != null && this.apicfg.userid != null)
      ASUSWebstorage.concatenateFileName(sb, this.apicfg.userid);
    else
      ASUSWebstorage.concatenateFileName(sb, "");
    ASUSWebstorage.concatenateFileName(sb, String.valueOf(browseType.getInt()));
    ASUSWebstorage.concatenateFileName(sb, browseId);

    ASUSWebstorage.concatenateFileName(sb, pageEnable ? "1" : "0");
    ASUSWebstorage.concatenateFileName(sb, String.valueOf(searchOffset));
    ASUSWebstorage.concatenateFileName(sb, String.valueOf(browsePage));
    // With paging off the size field is always 5000, whatever pageSize holds, for example the 500
    // set by the paging setters.
    if (pageEnable)
      ASUSWebstorage.concatenateFileName(sb, String.valueOf(pageSize));
    else
      ASUSWebstorage.concatenateFileName(sb, "5000");
    ASUSWebstorage.concatenateFileName(sb, String.valueOf(sortDirection.getInt()));

    return sb.toString();
  }

  /**
   * Returns null for a null array, an index past the end, a null or empty element, or the
   * placeholder "-"; any other element is returned unchanged. Example: for "u1!0!-!1", index 2
   * gives null and index 3 gives "1".
   */
  private static String getKeywordAttr(String[] attrs, int offset) {
    String s;
    try {
      if (attrs != null) {
        s = attrs[offset];
        if (null == s) {
          s = "";
        }
        if (s.length() > 0) {
          if ("-".equals(s)) {
            s = null;
          }
        } else
          s = null;
      } else
        s = null;
    } catch (IndexOutOfBoundsException e) {
      s = null;
    }
    return s;
  }

  public enum BrowseType {
    /**
     * The numbers are written into keys and parsed back by getType, so changing one changes the
     * keys and the meaning of stored strings.
     */
    Browse(0), Search(1), SavedSearch(2), AllShares(3), RecentChanges(4), RecentUpload(5), RecentPhotos(6), RecentMusic(7), ShareCollection(8), ShareDataBrowse(9),CollDataBrowse(10);

    private final int key_id;

    BrowseType(int get_key_id) {
      this.key_id = get_key_id;
    }

    /**
     * Unknown values such as 11 or -1 fall back to Browse rather than failing.
     */
    public static BrowseType getType(int value) {
      switch (value) {
        case 0:
          return BrowseType.Browse;
        case 1:
          return BrowseType.Search;
        case 2:
          return BrowseType.SavedSearch;
        case 3:
          return BrowseType.AllShares;
        case 4:
          return BrowseType.RecentChanges;
        case 5:
          return BrowseType.RecentUpload;
        case 6:
          return BrowseType.RecentPhotos;
        case 7:
          return BrowseType.RecentMusic;
        case 8:
          return BrowseType.ShareCollection;
        case 9:
          return BrowseType.ShareDataBrowse;
        case 10:
          return BrowseType.CollDataBrowse;
        default:
          return BrowseType.Browse;
      }
    }

    public int getInt() {
      return key_id;
    }
  }

  public enum SortBy {
    RawEntryName(1), LastChangeTime(2), None(3);
    private final int key_id;

    SortBy(int get_key_id) {
      this.key_id = get_key_id;
    }

    /**
     * Values outside 1 to 3 fall back to LastChangeTime, the field's default.
     */
    public static SortBy getType(int value) {
      switch (value) {
        case 1:
          return SortBy.RawEntryName;
        case 2:
          return SortBy.LastChangeTime;
        case 3:
          return SortBy.None;
        default:
          return SortBy.LastChangeTime;
      }
    }

    public int getInt() {
      return key_id;
    }
  }

  public enum SortDirection {
    ASC(0), DESC(1);
    private final int key_id;

    SortDirection(int get_key_id) {
      this.key_id = get_key_id;
    }

    /**
     * Any value other than 0 or 1 falls back to ASC.
     */
    public static SortDirection getType(int value) {
      switch (value) {
        case 0:
          return SortDirection.ASC;
        case 1:
          return SortDirection.DESC;
        default:
          return SortDirection.ASC;
      }
    }

    public int getInt() {
      return key_id;
    }
  }

  public int getArea() {
    return area;
  }

  /**
   * Returns the stored list itself, so a caller's changes affect this object; it is null where the
   * constructor set no id.
   */
  public ArrayList<String> getAncestorIds() {
    return ancestorIds;
  }

  public void setAncestorIds(ArrayList<String> ancestorIds) {
    this.ancestorIds = ancestorIds;
  }
}
