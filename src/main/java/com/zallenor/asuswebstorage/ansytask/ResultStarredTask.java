/*
 * Fetches the starred-items search result for the current user in the background and hands it to
 * the listener. doInBackground builds a search request from a fixed choice string, with paging
 * from the app settings and offset 0, and runs it through the folder browse handler. It records
 * the outcome as a state on a ResultStarredModel. onPostExecute sends that model on as success,
 * fail or other problem.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.ResultStarredModel;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class ResultStarredTask extends BaseAsyncTask {
    public final static String TAG = ResultStarredTask.class.getSimpleName();

    private BrowseFolderModel searchItemRequestModel;
    private BrowseFolderModel searchItemResponseModel;
    /**
     * Carries both the outcome state and, on success, the result list to the listener.
     */
    private ResultStarredModel model;

    public ResultStarredTask(Context context, ApiConfig apiConfig, AsyncTaskListener listener) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.listener = listener;
        usedDialog = false;
        // A new model per task, so a state cannot carry over from a previous run.
        model = new ResultStarredModel();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Void doInBackground(Void... params) {
        String choice = "0?-?-?1?0?";
        Search search = new Search(choice);
        searchItemRequestModel = new BrowseFolderModel(apiConfig, search);
        searchItemRequestModel.setApiConfig(apiConfig);
        searchItemRequestModel.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
        // A missing account setting means the user is logged out; no search is sent and the state
        // becomes STATE_LOGOUT.
        if (ASUSWebstorage.getAccSetting(apiConfig.userid) != null) {
            FolderBrowseHandler handler = new FolderBrowseHandler(context, apiConfig);
            try {
                // The two calls differ only in the extension filter: it is passed as null when
                // choiceall is "0" and no choice is set, and taken from the search otherwise.
                if ("0".equals(searchItemRequestModel.getSearch().getChoiceall()) && (searchItemRequestModel.getSearch().getChoice() == null)) {
                    searchItemResponseModel = handler.getSearchItemFunction(searchItemRequestModel, "1".equals(searchItemRequestModel.getSearch().getSrhopt()),
                            searchItemRequestModel.getSearch().getName(), searchItemRequestModel.getSearch().getMark(), null, null,
                            searchItemRequestModel.getPageSize(), searchItemRequestModel.getSearchOffset(), true, false);
                } else {
                    searchItemResponseModel = handler.getSearchItemFunction(searchItemRequestModel, "1".equals(searchItemRequestModel.getSearch().getSrhopt()),
                            searchItemRequestModel.getSearch().getName(), searchItemRequestModel.getSearch().getMark(), searchItemRequestModel.getSearch().getExt(),
                            null, searchItemRequestModel.getPageSize(), searchItemRequestModel.getSearchOffset(), true, false);
                }
            } catch (Exception e) {
                model.setState(ResultStarredModel.STATE_EXCEPTION);
            }
            if (searchItemResponseModel != null) {
                if (searchItemResponseModel.getStatus() == 0) {
                    if (searchItemResponseModel.getFsInfos() != null) {
                        // The result list is copied, so the model does not share the response
                        // model's list.
                        List<FsInfo> searchItemResponseData = new ArrayList<FsInfo>(searchItemResponseModel.getFsInfos());
                        model.setState(ResultStarredModel.STATE_SUCCESS);
                        model.setSearchResult(searchItemResponseData);
                    }
                } else {
                    // A non-zero server status is stored as the state as is, so onPostExecute
                    // reports it through taskOtherProblem unless it happens to equal STATE_FAIL.
                    model.setState(searchItemResponseModel.getStatus());
                }
            } else {
                model.setState(ResultStarredModel.STATE_FAIL);
            }
        } else {
            model.setState(ResultStarredModel.STATE_LOGOUT);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The listener is called without a null check, so this task needs one from its
        // constructor.
        if (model.getState() == 0) {
            listener.taskSuccess(TAG, model);
        } else if (model.getState() == ResultStarredModel.STATE_FAIL) {
            listener.taskFail(TAG);
        } else {
            listener.taskOtherProblem(TAG, model);
        }
    }
}
