/*
 * Runs a single search against the storage service for offline use and reports the outcome as an
 * OfflineSearchTaskModel. It builds a BrowseToObject from a fixed search spec and the account's
 * saved sort settings, then chooses between a saved-search listing, a quick search and a full
 * search that also filters by extension. Each path ends in one of four states: logout when no
 * account setting exists, exception when the search call throws, success with the results copied
 * out, or fail otherwise.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class OfflineSearchTaskAction {
	/**
	 * Returns a model in every case; the search result is set only for STATE_SUCCESS.
	 */
	public static OfflineSearchTaskModel doOfflineSearchTaskAction(Context context , ApiConfig cfg){
		AccSetting mSetting;
		Search search_data = new Search("0?-?-?1?0?");
		BrowseToObject browse_obj = new BrowseToObject(cfg,search_data);
		// Sets the default paging from the app-wide page settings, starting at offset 0;
		// recent-item browse types replace it below.
		browse_obj.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
		
		OfflineSearchTaskModel searchActionModel = new OfflineSearchTaskModel();
		// With no account setting for this user id, no search is tried and the model reports
		// STATE_LOGOUT.
		mSetting = ASUSWebstorage.getAccSetting(cfg.userid);
		
		if(mSetting != null){
			int SearchTypeSort = mSetting.browseSort;
			int SearchTypeSortAsc = mSetting.browseSortByDesc;
			
			// The saved sort field and direction codes become enum values before the search is
			// sent.
			browse_obj.setSort(BrowseToObject.SortBy.getType(SearchTypeSort), BrowseToObject.SortDirection.getType(SearchTypeSortAsc));
			if (browse_obj.getBrowseType()==BrowseToObject.BrowseType.RecentChanges ||
					browse_obj.getBrowseType()==BrowseToObject.BrowseType.RecentMusic ||
					browse_obj.getBrowseType()==BrowseToObject.BrowseType.RecentPhotos) {
				// Recent-changes, recent-music and recent-photo browses use a fixed page size of
				// 20 instead of the app-wide page size.
				browse_obj.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, 20);	
			}
			
			FolderBrowseHandler aaBrowse = new FolderBrowseHandler(context , browse_obj.getApicfg());
			FolderBrowseReturn currBrs = null;
			
			// A saved-search browse lists the saved searches instead of running the search spec.
			if (browse_obj.getBrowseType()==BrowseToObject.BrowseType.SavedSearch) {
				currBrs = aaBrowse.getSavedSearchList(true);
			} else {
				// The quick search runs only when choiceall is "0" and no choice is set; otherwise
				// the full search runs, which also passes the extension filter.
				if ("0".equals(browse_obj.getSearch().getChoiceall())&&browse_obj.getSearch().getChoice()==null) {
					try {
						currBrs = aaBrowse.quickSearchFileDir(
								"1".equals(browse_obj.getSearch().getSrhopt()), 
								browse_obj.getSearch().getName(), 
								browse_obj.getSearch().getMark(),
								null, browse_obj.getPageSize(), 
								browse_obj.getSearchOffset(),
								true, false);
					} catch (Exception e) {
						// Any exception from the quick search returns at once with STATE_EXCEPTION
						// and no result list.
						searchActionModel.setState(OfflineSearchTaskModel.STATE_EXCEPTION);
						return searchActionModel;
					}
				}else{
					try {
						currBrs = aaBrowse.searchFileDir(
								"1".equals(browse_obj.getSearch().getSrhopt()), 
								browse_obj.getSearch().getName(), 
								browse_obj.getSearch().getMark(),
								browse_obj.getSearch().getExt(),
								null, browse_obj.getPageSize(), 
								browse_obj.getSearchOffset(),
								true, false);
					} catch (Exception e) {
						searchActionModel.setState(OfflineSearchTaskModel.STATE_EXCEPTION);
						return searchActionModel;
					}
				}
			}
			
			// Success needs a non-null reply, status 0 and a non-null item list; an empty list
			// still counts as success.
			if (currBrs!=null && currBrs.getStatus()==0 && currBrs.getFsInfos()!=null) {
				
				// Copies the items into a new list, so the model does not hold the list inside the
				// handler's reply.
				ArrayList<FsInfo> results = new ArrayList<FsInfo>();
				for(int i=0;i<currBrs.fsInfos.size();i++){
					results.add(currBrs.getFsInfos().get(i));
				}
				
				searchActionModel.setState(OfflineSearchTaskModel.STATE_SUCCESS);
				searchActionModel.setSearchResult(results);
				return searchActionModel;
			}else{
				searchActionModel.setState(OfflineSearchTaskModel.STATE_FAIL);
				return searchActionModel;
			}
		}else{
			searchActionModel.setState(OfflineSearchTaskModel.STATE_LOGOUT);
			return searchActionModel;
		}
	}
}
