/*
 * Runs a file search, or lists saved searches, on a background thread and pages the results into a
 * caller-supplied list for display. doInBackground picks the request path, calls
 * FolderBrowseHandler and records an outcome in status: 1 success, 2 no request, -2 a response
 * whose status is 2, 0 any other failure. onPostExecute then runs on the UI thread and dispatches
 * by that code. On success it merges the new page into fsInfos and hands the model to the
 * overridable onSuccessBrowseFunction hook. Failures go to onFailedBrowseFunction, which shows a
 * toast unless the search threw IllegalArgumentException.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;

import java.util.LinkedList;
import java.util.List;

public class SearchTask extends BaseAsyncTask {
    public static final String TAG = BaseAsyncTask.class.getSimpleName();
    private FolderBrowseHandler folderBrowseHandler;
    private BrowseFolderModel searchItemResponseModel;
    private BrowseFolderModel searchItemRequestModel;
    /**
     * Sort flags passed unchanged to every search call; nothing in this class changes them, so
     * results come newest-first only if the handler reads them that way.
     */
    private boolean orderByTime = false;
    private boolean orderDescending = true;
    /**
     * The list the caller is already showing; later pages are appended to it, so the caller sees
     * the merged list through the returned model.
     */
    private List<FsInfo> fsInfos;
    /**
     * Set only when the search call throws IllegalArgumentException; it stops
     * onFailedBrowseFunction from showing its toast.
     */
    private boolean isIllegalArgument;

    public SearchTask(Context context, BrowseFolderModel requestData, List<FsInfo> fsInfos) {
        this.context = context;
        this.fsInfos = fsInfos;
        this.searchItemRequestModel = requestData;
        usedDialog = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Progress 0 is published before any work, so the base class's progress handling runs even
        // if the request turns out to be null.
        publishProgress(0);
        try {
            if (this.searchItemRequestModel == null) {
                // Status 2 sends onPostExecute to onNullInput without touching the handler or the
                // server.
                status = 2;
                return null;
            }
            this.apiConfig = ASUSWebstorage.getApiCfg("0");
            this.searchItemRequestModel.setApiConfig(apiConfig);
            folderBrowseHandler = new FolderBrowseHandler(context, apiConfig);
            if (this.searchItemRequestModel.getBrowseType() == BrowseFolderModel.BrowseType.SavedSearch) {
                // Saved searches are listed from the saved-search folder instead of searched
                FolderBrowseReturn savedSearchList = this.folderBrowseHandler.getSavedSearchList(false);
                // The request model itself becomes the response, so the saved-search list and its
                // total overwrite fields on the caller's request object.
                this.searchItemResponseModel = this.searchItemRequestModel;
                this.searchItemResponseModel.setFsInfos(savedSearchList == null ? null : savedSearchList.getFsInfos());
                this.searchItemResponseModel.setPageItemTotalCount(savedSearchList == null ? 0 : savedSearchList.getFbTotal());
            } else try {
                // Without a type choice the search runs without an extension filter
                if ("0".equals(this.searchItemRequestModel.getSearch().getChoiceall()) && this.searchItemRequestModel.getSearch().getChoice() == null) {
                    this.searchItemResponseModel = this.folderBrowseHandler.getSearchItemFunction(this.searchItemRequestModel, "1".equals(this.searchItemRequestModel.getSearch().getSrhopt()), this.searchItemRequestModel.getSearch().getName(), this.searchItemRequestModel.getSearch().getMark(), null, this.searchItemRequestModel.getAncestorIds(), this.searchItemRequestModel.getPageSize(), this.searchItemRequestModel.getSearchOffset(), this.orderByTime, this.orderDescending);
                } else {
                    this.searchItemResponseModel = this.folderBrowseHandler.getSearchItemFunction(this.searchItemRequestModel, "1".equals(this.searchItemRequestModel.getSearch().getSrhopt()), this.searchItemRequestModel.getSearch().getName(), this.searchItemRequestModel.getSearch().getMark(), this.searchItemRequestModel.getSearch().getExt(), this.searchItemRequestModel.getAncestorIds(), this.searchItemRequestModel.getPageSize(), this.searchItemRequestModel.getSearchOffset(), this.orderByTime, this.orderDescending);
                }
            } catch (IllegalArgumentException e) {
                // Here the response model stays null, so the status check below falls through to 0
                // (general failure).
                isIllegalArgument = true;
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The response's status 2 is mapped to -2, which onPostExecute routes to onFailAuth;
            // onFailAuth can use the model because it is non-null on this path.
            if (this.searchItemResponseModel != null && this.searchItemResponseModel.getStatus() == 2) {
                status = -2;
            } else if (this.searchItemResponseModel == null || this.searchItemResponseModel.getFsInfos() == null) {
                status = 0;
            } else {
                // Success needs a non-null result list, which lets onPostExecute add that list
                // without a null check.
                status = 1;
                return null;
            }
            return null;
        } catch (Exception e3) {
            status = 0;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (status == 1) {
                // On a later search page (offset at least one page size), the trailing "more"
                // placeholder left by the previous page is dropped before the new items are
                // appended. With page size 20 and offset 20, the old 20 items plus the SearchMore
                // entry shrink back to 20.
                if (this.searchItemResponseModel.getBrowseType() == BrowseFolderModel.BrowseType.Search && this.searchItemResponseModel.getSearchOffset() >= this.searchItemResponseModel.getPageSize() && this.fsInfos != null && this.fsInfos.size() > 0) {
                    if (this.fsInfos.get(this.fsInfos.size() - 1).entryType == FsInfo.EntryType.SearchMore) {
                        this.fsInfos.remove(this.fsInfos.size() - 1);
                    } else if (this.fsInfos.get(this.fsInfos.size() - 1).entryType == FsInfo.EntryType.BrowseMore) {
                        this.fsInfos.remove(this.fsInfos.size() - 1);
                    }
                }
                // Offset 0 means a new search, so the previous results are discarded instead of
                // appended to.
                if (this.fsInfos == null || this.searchItemResponseModel.getSearchOffset() == 0) {
                    this.fsInfos = new LinkedList();
                }
                this.fsInfos.addAll(this.searchItemResponseModel.getFsInfos());
                // A "more" entry is added only while unread items remain. With page size 20 and a
                // total of 55: offset 20 gives 40 < 55, so the entry is added; offset 40 gives 60,
                // which is not below 55, so it is not.
                if (this.searchItemResponseModel.isPageEnable() && this.searchItemResponseModel.getSearchOffset() + this.searchItemResponseModel.getPageSize() < this.searchItemResponseModel.getPageItemTotalCount()) {
                    this.fsInfos.add(new FsInfo(FsInfo.EntryType.SearchMore, this.context.getString(R.string.common_more)));
                }
                this.searchItemResponseModel.setFsInfos(this.fsInfos);
                this.searchItemResponseModel.setStatus(BrowseFolderModel.BrowseStatus.Success.getInt());
                this.searchItemResponseModel.setBackup(false);
                // Search results are always handed back read-only and not flagged as backup.
                this.searchItemResponseModel.setReadOnly(true);
                onSuccessBrowseFunction(this.searchItemResponseModel);
            } else if (status == 2) {
                onNullInput();
            } else if (status == -2) {
                onFailAuth();
            } else {
                // If no response model was returned, the request model carries the failure.
                if (this.searchItemResponseModel == null) {
                    this.searchItemResponseModel = this.searchItemRequestModel;
                }
                // On failure the caller's existing list is put back unchanged, and the total is
                // set to 0.
                this.searchItemResponseModel.setFsInfos(this.fsInfos);
                this.searchItemResponseModel.setPageItemTotalCount(0);
                this.searchItemResponseModel.setStatus(BrowseFolderModel.BrowseStatus.GeneralErr.getInt());
                // A full-text search (srhopt "1") gets the full-text error prefix; every other
                // search, including one with no search data, gets the general server-error prefix.
                if (this.searchItemResponseModel.getSearch() == null || this.searchItemResponseModel.getSearch().getSrhopt() == null || !this.searchItemResponseModel.getSearch().getSrhopt().equals("1")) {
                    folderBrowseHandler.errorMessage = this.context.getString(R.string.dialog_svr_err) + folderBrowseHandler.errorMessage;
                } else {
                    folderBrowseHandler.errorMessage = this.context.getString(R.string.dialog_fulltext101) + folderBrowseHandler.errorMessage;
                }
                this.searchItemResponseModel.setBackup(false);
                this.searchItemResponseModel.setReadOnly(true);
                onFailedBrowseFunction(this.searchItemResponseModel, folderBrowseHandler.errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that subclasses override to receive the merged, read-only result model.
     */
    protected void onSuccessBrowseFunction(BrowseFolderModel result) {
    }

    /**
     * The toast uses the application context, so it does not hold on to an activity that may be
     * closing.
     */
    protected void onFailedBrowseFunction(BrowseFolderModel result, String errorMessage) {
        if (!this.isIllegalArgument) {
            Toast.makeText(this.context.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty hook for the case where the task was started without a request model.
     */
    protected void onNullInput() {
    }

    /**
     * The server's own message is replaced by the plain server-error string, and the model is then
     * passed through the normal failure path.
     */
    protected void onFailAuth() {
        this.searchItemResponseModel.setFsInfos(this.fsInfos);
        this.searchItemResponseModel.setPageItemTotalCount(0);
        this.searchItemResponseModel.setStatus(BrowseFolderModel.BrowseStatus.GeneralErr.getInt());
        folderBrowseHandler.errorMessage = this.context.getString(R.string.dialog_svr_err);
        onFailedBrowseFunction(this.searchItemResponseModel, folderBrowseHandler.errorMessage);
    }
}
