/*
 * Fetches folder listings, searches, shared entries, recent changes and collaboration lists from
 * the storage API and turns each response into FsInfo lists wrapped in a FolderBrowseReturn. Most
 * public methods build a request helper, run process on an ApiConfig (this instance's apicfg, an
 * area-specific one, or the shared area "0" one) and filter the entries: encrypted, infected or
 * originally deleted items are dropped depending on the call and its isUseOriginalDel flag.
 * Failures come back either as a FolderBrowseReturn carrying only a status code, or as null with a
 * message key or exception text left in the public errMsg field. Page one of a normal folder
 * browse also prepends pending uploads read from the local upload queue.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.FullTxtSearchEntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchResponse;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.entity.SqlQueryResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.BrowseFolderHelper;
import net.obmevia.aws.api.helper.FulltextQueryHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.GetLatestChangeFilesHelper;
import net.obmevia.aws.api.helper.GetLatestUploadsHelper;
import net.obmevia.aws.api.helper.GetSharedEntriesHelper;
import net.obmevia.aws.api.helper.ListAclsHelper;
import net.obmevia.aws.api.helper.OfflineFolderBrowseHelper;
import net.obmevia.aws.api.helper.OfflineGetLatestChangeFilesHelper;
import net.obmevia.aws.api.helper.SqlQueryHelper;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

/**
 * An instance keeps mutable state between calls (errMsg, apicfg, cp), so a result field such as
 * errMsg reflects only the most recent call that wrote it.
 */
public class FolderBrowseHandler {
	
	private static final String TAG = "FolderBrowseHandler"; 
	
	/**
	 * Holds a message key such as "err.connect" or ">>" plus exception text; it is set to empty
	 * only by the constructors and the OK branch of the login checks, so a stale key can survive a
	 * later successful call.
	 */
	public String errMsg = "";
	private Context ctx = null;
	private ApiConfig apicfg = null;
	/**
	 * Separator placed between extensions, producing query strings such as "jpeg or jpg or bmp or
	 * png".
	 */
	private final String OR = " or ";
	private CheckPrivilege cp;
	public boolean isBackup = false;
	public boolean isOriginalDel = false;
	public boolean isReadOnly = false;
	final String DOC_EX = "pdf" + OR + 
			  "doc" + OR +
			  "docx" + OR +
			  "html" + OR +
			  "htm" + OR +
			  "txt";
	
	final String PIC_EX = "jpeg" + OR +
						  "jpg" + OR +
						  "bmp" + OR +
						  "png";
	final String VID_EX = "flv" + OR +
						  "3gp";
	final String MUS_EX = "aac" + OR + 
						  "ac3" + OR +
						  "aiff" + OR +
						  "ape" + OR +
						  "flac" + OR +
						  "mp2" + OR +
						  "mp3" + OR +
						  "ogg" + OR +
						  "wav" + OR +
						  "wma";

	/**
	 * Passed, with each listed entry's contributor and the user id, into CheckPrivilege; only the
	 * four-argument constructor sets owner and privilege, otherwise they stay null.
	 */
	private String owner;
	private String privilege;
	
    public static enum SearchType{ 	    	
    	FULL_TEXT,
    	SQL
    }
    
    /**
     * Each value maps to an extension group in FileType2Ext; ALL also makes getKind choose the ALL
     * query kind.
     */
    public static enum FileType{
    	ALL,
    	DOC,
    	PIC,
    	VIDEO,
    	MUSIC
    }

	public FolderBrowseHandler() {
		
	}
	
	public FolderBrowseHandler(Context ctx, ApiConfig apicfg) {
		this.errMsg = "";
		this.ctx = ctx;
		this.apicfg = apicfg;
		// Validation may replace the apicfg just stored with the shared area "0" config, so the
		// argument is kept only when the login check does not succeed.
		validateApicfg(ctx, apicfg, 0);

		return;
	}
	
	public FolderBrowseHandler(Context ctx, ApiConfig apicfg, String owner, String privilege) {
		this.errMsg = "";
		this.ctx = ctx;
		this.apicfg = apicfg;
		this.owner = owner;
		this.privilege = privilege;
		validateApicfg(ctx, apicfg, 0);

		return;
	}
	
	/**
	 * Sets errMsg from the login status and, on OK or FREEZE, swaps in the shared area "0" config.
	 * NG and WAIT_FOR_EMAIL_COMFIRM set the fail key; any other status leaves errMsg untouched.
	 * The ctx parameter is passed along on retries but not read.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt){
		LoginHandler.AAAStatus aaastat;
		
		aaastat = LoginHandler.validateApiCfg(apicfg);
		if (aaastat == LoginHandler.AAAStatus.OK || 
			aaastat == LoginHandler.AAAStatus.FREEZE) {
			if(aaastat == LoginHandler.AAAStatus.FREEZE)
				this.errMsg = "err.login.freeze";
			else
				this.errMsg = "";
			// Every later call on this instance that uses this.apicfg therefore goes out on the
			// area "0" config.
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		}
		else if (aaastat == LoginHandler.AAAStatus.NG || 
				 aaastat == LoginHandler.AAAStatus.WAIT_FOR_EMAIL_COMFIRM) {
			this.errMsg = "err.login.fail";
		}
		else if (aaastat == LoginHandler.AAAStatus.Err) {
			// The counter is incremented before the test, so a start of 0 allows three checks in
			// all: Err at 0 retries with 1, Err at 1 retries with 2, Err at 2 reaches 3 and sets
			// "err.connect".
			if (++rtyCnt >= 3) {
				this.errMsg = "err.connect";
			}
			else {
				validateApicfg(ctx, apicfg, rtyCnt);
			}
		}
		return;
	}
	
	/**
	 * Starts the retry chain with a count of 0 and the instance config.
	 */
	public FolderBrowseReturn getShareCollectionList(boolean isUseOriginalDel) {
		FolderBrowseReturn fbr = null;
		fbr = getSharedCollectionListRty(this.apicfg, 0, isUseOriginalDel);
		return fbr;
	}
	
	/**
	 * Follows the same login-status and retry pattern as validateApicfg, but returns the parsed
	 * listing. Any status other than OK, FREEZE, NG or Err leaves errMsg as it was and returns
	 * null; three Err results in a row also give null with "err.connect".
	 */
	public FolderBrowseReturn getSharedCollectionListRty(ApiConfig apicfg, int rtyCnt, boolean isUseOriginalDel) {
		FolderBrowseReturn fbrtn = null;
		LoginHandler.AAAStatus aaastat;
		
		if((aaastat = LoginHandler.validateApiCfg(apicfg)) == LoginHandler.AAAStatus.OK ||
				aaastat == LoginHandler.AAAStatus.FREEZE) {
			if(aaastat == LoginHandler.AAAStatus.FREEZE){
				this.errMsg = "err.login.freeze";
			}else{
				this.errMsg = "";
			} 
			// The apicfg argument only decides the login status; the request itself always uses
			// the shared area "0" config.
			ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
			BrowseFolderResponse response = null;
			// Lists the share-collection folder taken from the account settings: paging off, page
			// size 500, page 1, in the user's browse sort order.
			BaseHelper apihelper = new BrowseFolderHelper(String.valueOf(ASUSWebstorage.accSetting.shareCollectionFolder),
					ASUSWebstorage.accSetting.browseSort, ASUSWebstorage.accSetting.browseSortByDesc, false, 500, 1);
			try {
				// Any exception is only printed and leaves response null, so the method then
				// returns null without setting an error key.
				response = (BrowseFolderResponse)apihelper.process(apiCfg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (response != null) {
				// Only the folder list is parsed, since share collections are read as folders
				// here.
				fbrtn = parseShareCollectionFolderInfoList(response.getFolderList(), isUseOriginalDel);
			}
		}else if(aaastat == LoginHandler.AAAStatus.NG){
			this.errMsg = "err.login.fail";
		}else if(aaastat == LoginHandler.AAAStatus.Err){
			if(++rtyCnt >=3){
				this.errMsg = "err.connect";
			}else{
				fbrtn = getSharedCollectionListRty(apicfg, rtyCnt, isUseOriginalDel);
			}	
		}
		return fbrtn;
	}
	
	public FolderBrowseReturn getSavedSearchList(boolean isUseOriginalDel) {
		FolderBrowseReturn fbr = null;
		fbr = getSavedSearchListRty(this.apicfg, 0, isUseOriginalDel);
		return fbr;
	}
	
	/**
	 * Same flow as getSharedCollectionListRty, except that WAIT_FOR_EMAIL_COMFIRM is not matched
	 * either and the file list of a fixed folder is parsed.
	 */
	public FolderBrowseReturn getSavedSearchListRty(ApiConfig apicfg, int rtyCnt, boolean isUseOriginalDel) {
		FolderBrowseReturn fbrtn = null;
		LoginHandler.AAAStatus aaastat;
		
		if((aaastat = LoginHandler.validateApiCfg(apicfg)) == LoginHandler.AAAStatus.OK ||
				aaastat == LoginHandler.AAAStatus.FREEZE) {
			if(aaastat == LoginHandler.AAAStatus.FREEZE){
				this.errMsg = "err.login.freeze";
			}else{
				this.errMsg = "";
			} 
			ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
			BrowseFolderResponse response = null;
			// Uses the fixed folder id -13 with the same sort, paging-off, 500-entry, page-1
			// arguments as the share-collection request.
			BaseHelper apihelper = new BrowseFolderHelper(Long.toString(-13L), ASUSWebstorage.accSetting.browseSort, ASUSWebstorage.accSetting.browseSortByDesc, false, 500, 1); 

			try {
				response = (BrowseFolderResponse)apihelper.process(apiCfg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (response != null) {
				fbrtn = parseSaveSearchFolderInfoList(response.getFileList(), isUseOriginalDel);
			}
		}else if(aaastat == LoginHandler.AAAStatus.NG){
			this.errMsg = "err.login.fail";
		}else if(aaastat == LoginHandler.AAAStatus.Err){
			if(++rtyCnt >=3){
				this.errMsg = "err.connect";
			}else{
				fbrtn = getSavedSearchListRty(apicfg, rtyCnt, isUseOriginalDel);
			}	
		}
		return fbrtn;
	}
	
	/**
	 * Keeps an entry only when the Search built from its display string has a non-null name;
	 * originally deleted entries also need isUseOriginalDel. The total is the number kept, not a
	 * server count: three files, one deleted with the flag false and one whose Search name is
	 * null, give a total of 1.
	 */
	private FolderBrowseReturn parseSaveSearchFolderInfoList(List<FileInfo> finfolist, boolean isUseOriginalDel) {
		List<FsInfo> savedsearchlist = new ArrayList<FsInfo>();
		Search search;
		FsInfo fsinfo;
		for (Iterator<FileInfo> fitm = finfolist.iterator(); fitm.hasNext();) {
			FileInfo fi = (FileInfo) fitm.next();
			if(fi.getIsorigdeleted()){
				if(isUseOriginalDel){
					search = new Search(fi.getDisplay());
					fsinfo = new FsInfo(fi, FsInfo.EntryType.SavedSearch);
					fsinfo.entryType = FsInfo.EntryType.SavedSearch;
			
					if (search.getName() != null) {
						savedsearchlist.add(fsinfo);
					}
				}
			}else{
				search = new Search(fi.getDisplay());
				fsinfo = new FsInfo(fi, FsInfo.EntryType.SavedSearch);
				fsinfo.entryType = FsInfo.EntryType.SavedSearch;
		
				if (search.getName() != null) {
					savedsearchlist.add(fsinfo);
				}
			}
		}
		
		return new FolderBrowseReturn(savedsearchlist, savedsearchlist.size());
	}
	
	/**
	 * Applies the deleted-entry filter of the saved-search parser but no name check, so every
	 * non-deleted folder, and with the flag every deleted one, is kept.
	 */
	private FolderBrowseReturn parseShareCollectionFolderInfoList(List<FolderInfo> finfolist, boolean isUseOriginalDel) {
		List<FsInfo> shareCollectionlist = new ArrayList<FsInfo>();
		ShareCollection shareCollection;
		FsInfo fsinfo;
		for (Iterator<FolderInfo> fitm = finfolist.iterator(); fitm.hasNext();) {
			FolderInfo fi = (FolderInfo) fitm.next();
			if(fi.getIsorigdeleted()){
				if(isUseOriginalDel){
					shareCollection = new ShareCollection(fi.getDisplay());
					fsinfo = new FsInfo(fi, FsInfo.EntryType.ShareCollection);
					fsinfo.entryType = FsInfo.EntryType.ShareCollection;
			
					if (shareCollection != null) {
						shareCollectionlist.add(fsinfo);
					}
				}
			}else{
				shareCollection = new ShareCollection(fi.getDisplay());
				fsinfo = new FsInfo(fi, FsInfo.EntryType.ShareCollection);
				fsinfo.entryType = FsInfo.EntryType.ShareCollection;
		
				if (shareCollection != null) {
					shareCollectionlist.add(fsinfo);
				}
			}
		}
		
		return new FolderBrowseReturn(shareCollectionlist, shareCollectionlist.size());
	}
	
	/**
	 * Same as searchFileDir with no extension filter, so the SQL path also queries folders.
	 */
	public FolderBrowseReturn quickSearchFileDir(boolean isFullTextSearch,
			 							   String keyword,
			 							   String markid,
			 							   ArrayList<String> ancestorids,
			 							   int pagesize, int offset, 
			 							   boolean orderByTime, 
			 							   boolean orderDescending) throws Exception{	
		return searchFileDir(isFullTextSearch, keyword, markid, null, ancestorids, pagesize, offset, orderByTime, orderDescending);
	}
	 
	/**
	 * Runs either the SQL search (folders, then files) or the full-text search and converts the
	 * result through EntryInfoList2Browse or EntryInfoFulTxtList2Browse. A login failure returns a
	 * bare status-2 result; other exceptions from SearchHandler propagate to the caller. Failed
	 * queries set errMsg and leave total at -1.
	 */
	public FolderBrowseReturn searchFileDir(boolean isFullTextSearch, 
											   String keyword, 
											   String markid,
											   String extension,
											   ArrayList<String> ancestorids,
											   int pagesize, int offset, 
											   boolean orderByTime, 
											   boolean orderDescending) throws Exception{
		List<EntryInfo> elist = null;
		List<FullTxtSearchEntryInfo> fulList= null;
		FulltextSearchResponse fultxtresponse = null;
		FulltextQueryResponse response;
	    int total = -1;
	    
	    // The folder and file queries use the same pagesize and offset, so their pages are fetched
	    // independently and concatenated, folders first.
	    if (!isFullTextSearch) {
	    	try{
		    	if(extension == null || extension.length() == 0){
		    		// Only the first ancestor id scopes the SQL query; a null list means no scope,
		    		// while an empty list would throw on get(0).
		    		if(ancestorids == null)
		    			response = SearchHandler.getSqlQuery(apicfg, 
		    					 keyword, 
		    					 markid,
		    					 extension,
		    					 null,
		    					 pagesize, offset, FulltextQueryRequest.Kind.FOLDER, orderByTime, orderDescending);
		    		else
		    			response = SearchHandler.getSqlQuery(apicfg, 
		    					 keyword, 
		    					 markid,
		    					 extension,
		    					 ancestorids.get(0),
		    					 pagesize, offset, FulltextQueryRequest.Kind.FOLDER, orderByTime, orderDescending);						
					if (response == null) {
						this.errMsg = "err.sql.folder.null";
						if(ASUSWebstorage.DEBUG)
							Log.d(TAG, "getDefaultSqlQuery: response is null(query folder)");	
					}
					else if (response.getStatus() != 0) {
						this.errMsg = "err.sql.folder.ngstatus";
						if(ASUSWebstorage.DEBUG)
							Log.d(TAG, "getDefaultSqlQuery: response folder status is not 0");		
					}
					else {
						// Example: a folder total of 5 and a file total of 7 give a combined total
						// of 12 below.
						total = response.getTotal();
						elist = response.getEntries();
					}
		    	}
		    	else{
		    		// Folders are skipped when filtering by extension
		    		elist = new LinkedList<EntryInfo>();
		    		total = 0;
		    	}

		    	if(ancestorids == null)
	    			response = SearchHandler.getSqlQuery(apicfg, 
	    					 keyword, 
	    					 markid,
	    					 extension, 
	    					 null,
	    					 pagesize, offset, FulltextQueryRequest.Kind.FILE, orderByTime, orderDescending);
	    		else
	    			response = SearchHandler.getSqlQuery(apicfg, 
	    					 keyword, 
	    					 markid,
	    					 extension, 
	    					 ancestorids.get(0),
	    					 pagesize, offset, FulltextQueryRequest.Kind.FILE, orderByTime, orderDescending);	
				if (response == null) {
					this.errMsg = "err.sql.folder.null";
					if(ASUSWebstorage.DEBUG)
						Log.d(TAG, "getDefaultSqlQuery: response is null(query file)");	
				}
				else if (response.getStatus() != 0) {
					this.errMsg = "err.sql.folder.ngstatus";
					if(ASUSWebstorage.DEBUG)
						Log.d(TAG, "getDefaultSqlQuery: response file status is not 0");		
				}
				else {
					// Adds to the folder total; in the extension branch total starts at 0, so the
					// sum holds only files. If the folder query failed, the sum starts from 0.
					if(total < 0)
						total = 0;
					total += response.getTotal();
					if(response.getEntries() != null){
						// elist is null when the folder query failed, so it is created here.
						if(elist == null)
							elist = new LinkedList<EntryInfo>();
						elist.addAll(response.getEntries());
					}
				}
			}
			catch (AAAException e) {
				// A login failure in either query discards any folder entries already read.
				return new FolderBrowseReturn(2);
			}
		}
		else {
			try {
				// The full-text query receives the whole ancestor list rather than its first
				// element.
				fultxtresponse = SearchHandler.getFulltextQuery(apicfg, keyword, ancestorids, pagesize, offset);
				if (fultxtresponse == null) {
					this.errMsg = "err.full.text.null";
					Log.w(TAG, "getDefaultFulltextQuery null");	
				}
				else if (fultxtresponse.getStatus() != 0){
					this.errMsg = "err.full.text.ngstatus";
					Log.w(TAG, "getDefaultFulltextQuery status!=0");	
				}
				else{
					total = fultxtresponse.getTotal();
					Log.e(TAG, "total: " + total);
					fulList = fultxtresponse.fulTxtEntries;
				}
			}
			catch (AAAException e) {
				return new FolderBrowseReturn(2);
			}
		}		
		
		// A null elist means the full-text path ran, or the SQL folder query failed and the file
		// query added no entries, and then the result is built from the full-text fields, which
		// stay null.
		if(elist == null)
			return EntryInfoFulTxtList2Browse(fultxtresponse, fulList, total, keyword);
		else
			return EntryInfoList2Browse(elist, total);	
	}

	/**
	 * Each originally deleted entry is dropped and subtracts one from total: a total of 12 with a
	 * page of 5 holding 2 deleted entries gives 3 FsInfos and a total of 10. A total of 0 or less
	 * skips the list and is returned as is, so failed queries yield an empty list with total -1.
	 */
	private FolderBrowseReturn EntryInfoList2Browse(List<EntryInfo> elist, int total){
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		if (elist != null && total > 0) {
			for (Iterator<EntryInfo> itms = elist.iterator(); itms.hasNext();) {
				EntryInfo ei = (EntryInfo) itms.next();
				if(ei.getIsorigdeleted()){
					total--;
				}else{
					fsInfos.add(new FsInfo(ei));
				}
			}
		}
		return new FolderBrowseReturn(fsInfos, null, null, total);
	}
	
	/**
	 * Same deleted-entry handling as EntryInfoList2Browse; a null response or list, or a total of
	 * 0 or less, gives an empty list. Entries with content matches get trimmed snippets and their
	 * raw name, the others get a highlighted display name.
	 */
	private FolderBrowseReturn EntryInfoFulTxtList2Browse(FulltextSearchResponse response, List<FullTxtSearchEntryInfo> elist, int total, String keyword){
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		if(response != null && elist != null && total > 0){		
			for (Iterator<FullTxtSearchEntryInfo> itms = elist.iterator(); itms.hasNext();) {
				FullTxtSearchEntryInfo ei = (FullTxtSearchEntryInfo) itms.next();
				if(ei.getIsorigdeleted()){
					total--;
				}else{
					FsInfo info = new FsInfo(ei);
					if(ei.getContent() != null){
						ArrayList<String> useContents = new ArrayList<String>();
						String useContent = null;
						for(int i = 0; i < ei.getContent().size(); i++){
							try{
								// Start the snippet a few characters before the first highlight
								useContent = ei.getContent().get(i).substring(ei.getContent().get(i).indexOf("<font color='red'>") - 5);
								useContents.add(useContent);
							}catch(StringIndexOutOfBoundsException e){
								useContent = ei.getContent().get(i);
								useContents.add(useContent);
							}
						}
						info.content = useContents;
						info.rawentryName = ei.getRawentryName();
					}
					else{
						String name;
						// Entries without content matches are highlighted on their name; since
						// getFsNameHeightLight never returns null, the test always passes.
						if((name = getFsNameHeightLight(info.display, keyword)) != null)
							info.searchHightLightName = name;
					}
					fsInfos.add(info);	
				}
			}
		}
		return new FolderBrowseReturn(fsInfos, null, null, total);
	}
	
	// Wraps each keyword match in the name (without extension) in red font tags
	private String getFsNameHeightLight(String name, String keyword){
		String s = name;
		if(name.contains(".")){
			s = name.substring(0, name.lastIndexOf("."));
		}
		// Matching runs on the trimmed, lower-cased name while the keyword is compared as given,
		// so a keyword with upper-case letters cannot match. The keyword must be non-empty
		// whenever the name is, since tC[0] is read.
		String useS = s.trim().toLowerCase();	
		char[] useC = useS.toCharArray();
		char[] tC = keyword.toCharArray();
		ArrayList<Integer> preIndex = new ArrayList<Integer>();
		ArrayList<Integer> sufIndex = new ArrayList<Integer>();
		// Records every start index i where the keyword matches, with the exclusive end i +
		// keyword length; each i is tested on its own, so overlapping matches are all recorded.
		for(int i = 0; i < useC.length; i++){
			if(useC[i] == (tC[0])){
				boolean isSame = true;
				for(int j = 1; j < tC.length; j++){
					// A match that would run past the end of the name is rejected.
					if(i+j > useC.length - 1){
						isSame = false;
						break;
					}else{
						if(useC[i+j] != (tC[j])){
							isSame = false;
							break;
						}else{
							isSame = true;
						}
					}
				}
				if(isSame){
					preIndex.add(i);
					sufIndex.add(tC.length + i);
				}
			}
		}
		
		String contain = "";
		// Example: "Report.pdf" with keyword "port" strips the extension to "Report", matches at 2
		// with end 6, opens the tag at index 2 and closes it after index 5, giving "Re<font
		// color='red'>port</font>".
		if(!preIndex.isEmpty() && !sufIndex.isEmpty()){
			char[] containC = s.toCharArray();
			int pIndex = -1;
			int sIndex = -1;
			// Start and end positions are taken from their lists in order, one pair at a time, so
			// each tag closes before the next one opens when matches do not overlap.
			for(int i = 0; i < containC.length ; i++){
				if(pIndex == -1 && !preIndex.isEmpty())
					pIndex = preIndex.remove(0);
				if(sIndex == -1 && !sufIndex.isEmpty())
					sIndex = sufIndex.remove(0);
				if(i == pIndex){
					contain += "<font color='red'>" + containC[i];
					pIndex = -1;
				}
				else if (i == sIndex - 1){
					contain += containC[i] + "</font>";
					sIndex = -1;
				}
				else{
					contain += containC[i];
				}
			}
		}
		else
			contain = name;
		
		return contain;
	}
	
	/**
	 * Resolves the config for the entry's area, then on the first page checks the entry with
	 * GetEntryInfo before listing it. A folder is browsed through getFolderBrowseReturn; any other
	 * entry type becomes a single FsInfo built from the entry info. Later pages skip the check and
	 * browse the folder directly.
	 */
	public FolderBrowseReturn getSharedBrowseReturn(boolean isgroupware,
													long fid, 
												   	int area,												   
												   	FsInfo.EntryType entryType,
												   	int sort,
												   	int sortByDesc,
												   	boolean pageEnable,
												   	int pagesize,
												   	int page,
												   	boolean isUseOriginalDel,
												   	String... xmlSavePath
													)
	{
		FolderBrowseReturn fbrtn = null;
		ApiConfig apicfg;
		
		// Groupware entries use the shared area "0" config; others use their area's config,
		// requesting a token for that area once if none is stored.
		if(isgroupware)
			apicfg = ASUSWebstorage.getApiCfg("0");
		else{
			apicfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
			if(apicfg == null){
				LoginHandler.AAAStatus as = ASUSWebstorage.requestAreaToken(String.valueOf(area));
				if(as == LoginHandler.AAAStatus.OK){
					apicfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
				}
			}
		}
		
		if(page <= 1){
			// The first argument is whether the entry type's int code is 1.
			BaseHelper apihelper = new GetEntryInfoHelper(entryType.getInt() == 1, fid);
			try {
				if(apicfg != null){
					GetEntryInfoResponse response = (GetEntryInfoResponse) apihelper.process(apicfg);
					// A null response, a non-zero status or an infected entry falls through to the
					// status-only results below.
					if (response != null && response.getStatus() == 0 && !response.getIsInfected()) {
					
						fbrtn = new FolderBrowseReturn();
		
						if (page <= 1) {
							fbrtn.fsInfos = new ArrayList<FsInfo>();
						}
		
						fbrtn.setStatus(response.getStatus());
						
						// A non-folder entry is reported as a one-item list with total 1 and owner
						// flag "0".
						if(entryType != FsInfo.EntryType.Folder){
							FsInfo fs = new FsInfo();
							fs.parent = fbrtn.getParentFolderId();
							fs.id = String.valueOf(fid);
							fs.area = area;
							fs.display = response.getDisplay();
							fs.entryType = entryType;
							fs.fsize = response.getFileSize();
							fs.attribute = response.getAttribute();
							fs.isowner = "0";
							fs.isinfected = response.getIsInfected() ? "1" : "0";
							fs.icon = fs.getBrowseRawIcon(fs.display, fs.entryType);
							fs.isprivacyrisk = response.isPrivacyRisk();
							fbrtn.fsInfos.add(fs);
							fbrtn.setFbTotal(1);
							// The parent becomes the share-collection folder from the account
							// settings of the area "0" user.
							fbrtn.setParentFolderId(String.valueOf(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).shareCollectionFolder));
						}
						else{
							// For folders the listing replaces the result built above, including
							// its status.
							fbrtn = getFolderBrowseReturn(String.valueOf(fid), area, sort, sortByDesc, pageEnable, pagesize, page, isUseOriginalDel, xmlSavePath);
						}
						fbrtn.setShareSavedStr(response.getDisplay());
					}
					else if(response != null){
						fbrtn = new FolderBrowseReturn(response.getStatus());
					}
					else{
						// A null response, a missing config and a missing entry or backup PC all
						// produce this same status-only result.
						fbrtn = new FolderBrowseReturn(512 - 293);
					}
				}
				else{
					fbrtn = new FolderBrowseReturn(512 - 293);
				}
			}catch(EntryNotExistException e) {
				fbrtn = new FolderBrowseReturn(512 - 293);
			}catch(BackupPCNotExistException e) {
				fbrtn = new FolderBrowseReturn(512 - 293);
			}catch(NoPriorityException e) {
				fbrtn = new FolderBrowseReturn(512 - 267);
			}catch(Exception e){
				// Only exceptions with a message set errMsg; any other exception still returns
				// null.
				if(e != null && e.getMessage() != null){
					this.errMsg = ">>" + e.getMessage();
					e.printStackTrace();
				}
				fbrtn = null;
			}	
		}
		else{
			// Pages after the first skip the entry check, so an infected or missing entry is
			// reported only by the folder browse itself.
			fbrtn = getFolderBrowseReturn(String.valueOf(fid), area, sort, sortByDesc, pageEnable, pagesize, page, isUseOriginalDel, xmlSavePath);
		}
	
		return fbrtn;
	}
	
	/**
	 * Returns null for a null fid. For any folder other than the backup root, page 1 first lists
	 * pending uploads from the local queue, then appends the server's folders and files. Encrypted
	 * files and the encrypted root folder are never listed; originally deleted files only with
	 * isUseOriginalDel.
	 */
	public FolderBrowseReturn getFolderBrowseReturn(String fid, 
												   	int area,												   
												   	int sort,
												   	int sortByDesc,
												   	boolean pageEnable,
												   	int pagesize,
												   	int page,
												   	boolean isUseOriginalDel,
												   	String... xmlSavePath
												   )
	{
		FolderBrowseReturn rtn;
 
		if(fid == null){
			rtn = null;	
			return rtn;
		}else{
		
			boolean isBackUp = false;
			// The backup root skips the upload queue and marks each listed file as backup.
			if(fid.equals("system.backup.root"))
				isBackUp = true;
				
			BrowseFolderResponse response;
			List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
			
			if(!isBackUp){
				if(page == 1){
					long uploadFolder;
					if(fid.equals("system." + apicfg.packageDisplay + ".home.root"))
						fsInfos = getUploadFileDir(0L);
					else{
						try{
							// A non-numeric id other than the home root throws here and is
							// ignored, leaving only server entries; a numeric id of 0 or less
							// falls back to the queue of folder 0.
							uploadFolder = Long.valueOf(fid);
							if(uploadFolder > 0)
								fsInfos = getUploadFileDir(uploadFolder);
							else
								fsInfos = getUploadFileDir(0L);
						}catch(Exception e){}
					}
				}
			}
			
			BaseHelper apihelper = new BrowseFolderHelper(fid, sort, sortByDesc, 
														  pageEnable, pagesize, page, xmlSavePath);
			try {
				// Area 0 uses the instance config; any other area uses that area's stored config.
				if(area != 0){
					response = (BrowseFolderResponse)apihelper.process(ASUSWebstorage.getApiCfg(String.valueOf(area)));
				}else{
					response = (BrowseFolderResponse)apihelper.process(this.apicfg);
				}
			} catch (AAAException e) {
		    	return new FolderBrowseReturn(2);
			} catch(NoPriorityException e) {
				rtn = new FolderBrowseReturn(512 - 267);
				return rtn;
			} catch (NotConfirmEmailException e) {
				rtn = new FolderBrowseReturn(512 - 260);
				return rtn;
			}catch(Exception e){
				if(e != null && e.getMessage() != null){
					this.errMsg = ">>" + e.getMessage();
					e.printStackTrace();
				}
				return null;
			}			
			
			Iterator<FolderInfo> folderItems = response.getFolderList().iterator();
			Iterator<FileInfo> fileItems = response.getFileList().iterator();
			
			while (folderItems.hasNext()) {
				FolderInfo fi = folderItems.next();
				// cp is rebuilt for each entry from the user id, the entry's contributor and the
				// owner/privilege pair.
				cp = new CheckPrivilege(apicfg.userid, fi.getContributor(), owner, privilege);
				if(!"system.my.encrypted.root".equals(fi.getId())){
					FsInfo fsi = new FsInfo(fi);
					fsi.parent = fid;
					fsi.area = area;
					fsi.owner = response.getOwner();
					fsInfos.add(fsi);		
				}
			}
			
			while (fileItems.hasNext()) {
				FileInfo fi = fileItems.next();
				cp = new CheckPrivilege(apicfg.userid, fi.getContributor(), owner, privilege);
				
				if(fi.getIsencrypted())
					continue;
				
				if(fi.getIsorigdeleted()){
					if(isUseOriginalDel){
						if(isBackUp)
							fi.setIsbackup(true);
						FsInfo fsi = new FsInfo(fi);
						// Originally deleted files take their parent from the response, while
						// every other entry takes the requested fid.
						fsi.parent = response.getParent();
						fsi.area = area;
						fsi.owner = response.getOwner();
						fsInfos.add(fsi);	
					}
				}else{
					if(isBackUp)
						fi.setIsbackup(true);
					FsInfo fsi = new FsInfo(fi);
					fsi.parent = fid;
					fsi.area = area;
					fsi.owner = response.getOwner();
					fsInfos.add(fsi);
				}
			}
			
			// The folder's display name and public flag are included only when the response
			// carries a self-folder entry.
			if(response.getSelfFolder() != null){
				rtn = new FolderBrowseReturn(response.getSelfFolder().getDisplay(), 
						response.getSelfFolder().getIspublic(), 
						fsInfos, 
						response.getParentFolder().getId(), 
						response.getParentFolder().getName(),
						response.getTotalcount());
				rtn.setOwner(response.getOwner());
			}
			else{
				rtn = new FolderBrowseReturn(fsInfos, 
						response.getParentFolder().getId(), 
						response.getParentFolder().getName(),
						response.getTotalcount());
				rtn.setOwner(response.getOwner());
			}
		}
		return rtn;
	}
	
	/**
	 * Offline counterpart of getFolderBrowseReturn using OfflineFolderBrowseHelper with an
	 * xmlSavePath. It differs in that a login failure returns null instead of status 2, a numeric
	 * id of 0 or less gets no queued uploads, and entries take their parent from the response with
	 * no area or owner set.
	 */
	public FolderBrowseReturn getOffLineFolderBrowseReturn(String fid, int sort,
														   int sortByDesc, boolean pageEnable,
														   int pagesize, int page, boolean isUseOriginalDel,
														   String xmlSavePath){
		boolean isBackUp = false;
		if(fid.equals("system.backup.root"))
			isBackUp = true;
			
		BrowseFolderResponse response;
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		
		if(!isBackUp){
			if(page == 1){
				long uploadFolder;
				if(fid.equals("system." + apicfg.packageDisplay + ".home.root"))
					fsInfos = getUploadFileDir(0L);
				else{
					try{
						uploadFolder = Long.valueOf(fid);
						if(uploadFolder > 0)
							fsInfos = getUploadFileDir(uploadFolder);
					}catch(Exception e){}
				}
			}
		}
		
		BaseHelper apihelper = new OfflineFolderBrowseHelper(fid, sort, sortByDesc, 
													  pageEnable, pagesize, page, xmlSavePath);
		
		FolderBrowseReturn rtn = null;
		
		try {
			response = (BrowseFolderResponse)apihelper.process(this.apicfg);
		} catch (AAAException e) {
			return rtn;
		} catch(NoPriorityException e) {
			rtn = new FolderBrowseReturn(512 - 267);
			return rtn;
		} catch (NotConfirmEmailException e) {
			rtn = new FolderBrowseReturn(512 - 260);
			return rtn;
		}catch(Exception e){
			if(e != null && e.getMessage() != null){
				this.errMsg = ">>" + e.getMessage();
				e.printStackTrace();
			}
			return null;
		}
		
		Iterator<FolderInfo> folderItems;
		Iterator<FileInfo> fileItems;
		try{
			folderItems = response.getFolderList().iterator();
			fileItems = response.getFileList().iterator();
		}catch(NullPointerException e){
			return rtn;
		}
		
		while (folderItems.hasNext()) {
			FolderInfo fi = folderItems.next();
			cp = new CheckPrivilege(apicfg.userid, fi.getContributor(), owner, privilege);
			if(!"system.my.encrypted.root".equals(fi.getId())){
				FsInfo useFs = new FsInfo(fi);
				useFs.parent = response.getParent();
				fsInfos.add(useFs);
			}
		}
		
		while (fileItems.hasNext()) {
			FileInfo fi = fileItems.next();
			cp = new CheckPrivilege(apicfg.userid, fi.getContributor(), owner, privilege);
			if(fi.getIsencrypted())
				continue;
			
			if(fi.getIsorigdeleted()){
				if(isUseOriginalDel){
					if(isBackUp)
						fi.setIsbackup(true);
					FsInfo useFs = new FsInfo(fi);
					useFs.parent = response.getParent();
					fsInfos.add(useFs);	
				}
			}else{
				if(isBackUp)
					fi.setIsbackup(true);
				FsInfo useFs = new FsInfo(fi);
				useFs.parent = response.getParent();
				fsInfos.add(useFs);
			}
		}
		
		if(response.getSelfFolder() != null){
			rtn = new FolderBrowseReturn(response.getSelfFolder().getDisplay(), 
					response.getSelfFolder().getIspublic(), 
					fsInfos, 
					response.getParentFolder().getId(), 
					response.getParentFolder().getName(),
					response.getTotalcount());
			rtn.setOwner(response.getOwner());
		}
		else{
			rtn = new FolderBrowseReturn(fsInfos, 
					response.getParentFolder().getId(), 
					response.getParentFolder().getName(),
					response.getTotalcount());
			rtn.setOwner(response.getOwner());
		}
		return rtn;	
	}
	
	/**
	 * Lists entries of all kinds, with firstentrybound passed through to the helper. Unlike the
	 * browse methods, the generic catch sets errMsg even when the exception has no message, giving
	 * ">>null".
	 */
	public FolderBrowseReturn getSharedEntries(int sortby, int sortdirection, int pagesize, String firstentrybound)
	{
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		BaseHelper apihelper = new GetSharedEntriesHelper(EntryInfo.KIND.ALL, 
														  pagesize, 
														  sortby, 
														  sortdirection,
														  firstentrybound
														 );
		GetSharedEntriesResponse response;
		try {
			response = (GetSharedEntriesResponse)apihelper.process(this.apicfg);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}		 catch(Exception e){
			this.errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}
			
		Iterator<SharedEntry> seItems = response.getSharedEntryList().iterator();

	    while (seItems.hasNext()) {
	    	SharedEntry se = seItems.next();
	    	fsInfos.add(new FsInfo(se));
	    }
		// No count is known here, so the total is -1 with empty parent id and name.
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", -1);
		
		return fbr;
	}
	
	/**
	 * Lists recently changed files under the fixed root list "0,-3,-5", skipping infected entries
	 * and keeping originally deleted ones only with isUseOriginalDel.
	 */
	public FolderBrowseReturn getRecentChanges(int top, int sortdirection, boolean isUseOriginalDel, String ...xmlSavePath) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		final String targetroot = "0,-3,-5";
		BaseHelper apihelper = new GetLatestChangeFilesHelper(top, targetroot, sortdirection, xmlSavePath);
		GetLatestChangeFilesResponse response;
		try {
			response = (GetLatestChangeFilesResponse)apihelper.process(this.apicfg);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}			 catch(Exception e){
			this.errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}			
		Iterator<BaseEntry> fileItems = response.getLatestChangeFileList().iterator();

	    while (fileItems.hasNext()) {
	    	BaseEntry fi = fileItems.next();
	    	if(fi.getIsInfected())
	    		continue;
	    	if(fi.getIsOrigdeleted()){
	    		if(isUseOriginalDel){
	    			fsInfos.add(new FsInfo(fi));	
	    		}
	    	}	
	    	else{
	    		fsInfos.add(new FsInfo(fi));
	    	}
	    }
		// The total is the requested top, not the number of entries kept after filtering.
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
		return fbr;
	}
	
	/**
	 * Offline counterpart of getRecentChanges reading through OfflineGetLatestChangeFilesHelper
	 * with the given xmlSavePath; filtering, errors and the total work the same way.
	 */
	public FolderBrowseReturn getOfflineRecentChanges(int top, int sortdirection, boolean isUseOriginalDel, String xmlSavePath){
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		final String targetroot = "0,-3,-5";
		BaseHelper apihelper = new OfflineGetLatestChangeFilesHelper(top, targetroot, sortdirection, xmlSavePath);
		GetLatestChangeFilesResponse response;
		try {
			response = (GetLatestChangeFilesResponse)apihelper.process(this.apicfg);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}			 catch(Exception e){
			this.errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}			
		Iterator<BaseEntry> fileItems = response.getLatestChangeFileList().iterator();

	    while (fileItems.hasNext()) {
	    	BaseEntry fi = fileItems.next();
	    	if(fi.getIsInfected())
	    		continue;
	    	if(fi.getIsOrigdeleted()){
	    		if(isUseOriginalDel){
	    			fsInfos.add(new FsInfo(fi));	
	    		}
	    	}	
	    	else{
	    		fsInfos.add(new FsInfo(fi));
	    	}
	    }
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
		return fbr;	
	}
	
	/**
	 * Lists recent uploads under the same fixed root list; unlike the recent-changes calls, no
	 * infected or deleted entry is filtered out.
	 */
	public FolderBrowseReturn getRecentUploads(int top, int sortdirection) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();	
		final String targetroot = "0,-3,-5";
		BaseHelper apihelper = new GetLatestUploadsHelper(top, targetroot, sortdirection);
		GetLatestUploadsResponse response;
		try {
			response = (GetLatestUploadsResponse)apihelper.process(this.apicfg);
		} catch (AAAException e) {
	    	return new FolderBrowseReturn(2);
		} catch (NotConfirmEmailException e) {
			return new FolderBrowseReturn(512 - 260);
		}		 catch(Exception e){
			this.errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}			
		Iterator<BaseEntry> fileItems = response.getLLastestUploadsList().iterator();

	    while (fileItems.hasNext()) {
	    	BaseEntry fi = fileItems.next();
	    	fsInfos.add(new FsInfo(fi));
	    }
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
		
		return fbr;
	}
	
	/**
	 * Builds one FsInfo per ACL entry returned for clientSet, marking each as group-aware and as
	 * owned when its user id matches the config's user id. Status 0 means success; a non-zero
	 * response status is copied, and a null response returns null.
	 */
	public FolderBrowseReturn getCollaborationInfos(String clientSet) {
		ListAclsHelper helper = new ListAclsHelper(clientSet);
		ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
		// The result is created before the request, so status-only failures still return it with
		// ispublic true and any entries already added.
		FolderBrowseReturn fbRtn = new FolderBrowseReturn(infos);
		fbRtn.setIspublic(true);

		try {
			ListAclsResponse response = (ListAclsResponse)helper.process(apicfg);
			if(response != null && response.getStatus() == 0) {
				for(int i = 0;i < response.getEntryList().size();i++) {
					Entry entry = response.getEntryList().get(i);
					FsInfo info = new FsInfo();
					// An isfolder value of 1 makes a folder entry; any other value makes a file
					// entry.
					if(entry.getIsfolder() == 1) {
						info = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
					}else {
						info = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
					}
					info.contributor = entry.getUserid();
					info.id = entry.getEntryid();
					info.isCollPassword = entry.isPasswordAccess();
					info.shareOthersUserId = entry.getUserid();
					
					info.collOwnerId = entry.getUserid();
					info.owner = entry.getUserid();
					info.privilege = entry.getPrivilege();
					info.nonmemberprivilege = entry.getNonmemberprivilege();
					info.isStarred = entry.isMark();
					info.isBulletin = entry.isBulletin();
					info.parent = entry.getRootFolderId();
					info.attribute = new Attribute();
					info.isorigdeleted = "0";
					info.isbackup = "0";
					info.ispublic = "0";
					info.isgroupaware = 1;
					if(entry.getUserid().equals(apicfg.userid)) {
						info.isowner = "1";
					}else {
						info.isowner = "0";
					}
					infos.add(info);
				}
				fbRtn.setStatus(0);
			} else if(response != null) {
				fbRtn.setStatus(response.getStatus());
			} else {
				fbRtn = null;
			}
		}  catch (APIException ae) {
	    	// API errors copy their status; any other exception, including a null entry list,
	    	// gives status 999.
	    	fbRtn.setStatus(ae.status);
		} catch (Exception e) {
			fbRtn.setStatus(999);
		}
		return fbRtn;
	}
	
	/**
	 * Reads the upload queue items for this user, device and folder that are not yet ready and
	 * wraps each in an FsInfo; getFolderBrowseReturn puts them ahead of the server entries.
	 */
	private List<FsInfo> getUploadFileDir(long folderid){
		LinkedList<UploadItem> uiList = UploadQueueHelper.getAllUploadNoReadyQueueByFolderId(ctx, apicfg.userid, apicfg.deviceId, folderid);
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		Iterator<UploadItem> uploadItems = uiList.iterator();	
		while (uploadItems.hasNext()) {
			UploadItem ui = uploadItems.next();
			fsInfos.add(new FsInfo(ui));
		}	
		return fsInfos;
	}
	
	/**
	 * Runs an SQL query whose kind and extension filter come from the file types. A login failure
	 * requests a new token but does not repeat the query, so the caller gets null; other API
	 * errors are printed and also give null.
	 */
	private SqlQueryResponse getSqlQuery(ApiConfig apicfg, String keyword, String markid, FileType[] fts, int pagesize, int offset){
		SqlQueryResponse response = null;
		FulltextQueryRequest.Kind kind = getKind(fts);
		String extStr = makeExtStr(fts);

		SqlQueryHelper apihelper = new SqlQueryHelper(keyword, markid, 
				pagesize, offset, kind, extStr, null);
		try {
			response = (SqlQueryResponse)apihelper.process(apicfg);
		} catch (AAAException e) {
			LoginHandler.requestToken(apicfg);
		}
		catch(APIException e){
			e.printStackTrace();
		}
		return response;
		
	}
	
	/**
	 * Same pattern as getSqlQuery with the full-text helper and an empty second argument.
	 */
	private FulltextQueryResponse getFulltextQuery(ApiConfig apicfg, String keyword, FileType[] fts, int pagesize, int offset){
		FulltextQueryResponse response = null;
		FulltextQueryRequest.Kind kind = getKind(fts);
		String extStr = makeExtStr(fts);
		FulltextQueryHelper apihelper = new FulltextQueryHelper(keyword, "", 
				pagesize, offset, kind, extStr);
		try {
			response = (FulltextQueryResponse)apihelper.process(apicfg);
		} catch (AAAException e) {
			LoginHandler.requestToken(apicfg);
		}
		catch(APIException e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Returns ALL as soon as any element is ALL, otherwise FILE: [DOC, PIC] gives FILE, [PIC, ALL]
	 * gives ALL. The array must be non-null, since it is iterated directly.
	 */
	private FulltextQueryRequest.Kind getKind(FileType[] fts){
		FulltextQueryRequest.Kind rtn = FulltextQueryRequest.Kind.FILE;
		for(FileType ft : fts){
			if(ft == FileType.ALL){
				rtn = FulltextQueryRequest.Kind.ALL;
				break;
			}
		}
		return rtn;
	}
	
	/**
	 * ALL joins all four groups with the same separator, giving one combined "or" list.
	 */
	private String FileType2Ext(FileType ft){
		String rtn = "";
		switch(ft){
		case ALL:
			rtn = DOC_EX + OR + PIC_EX + OR + VID_EX + OR + MUS_EX;
			break;
		case DOC:
			rtn = DOC_EX;
			break;
		case PIC:
			rtn = PIC_EX;
			break;
		case VIDEO:
			rtn = VID_EX;
			break;
		case MUSIC:
			rtn = MUS_EX;
			break;
		}
		return rtn;
	}
	
	/**
	 * Joins each type's extensions with " or ": [DOC, PIC] gives "pdf or doc or docx or html or
	 * htm or txt or jpeg or jpg or bmp or png". A null or empty array gives an empty string.
	 */
	private String makeExtStr(FileType[] ft){
		StringBuffer sb = new StringBuffer();
		if(ft != null && ft.length > 0){
			sb.append(FileType2Ext(ft[0]));
			for (int i=1; i<ft.length; i++) {
				sb.append(OR).append(FileType2Ext(ft[i]));
			}
		}
		return sb.toString();
	}	
}
