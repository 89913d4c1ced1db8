/*
 * Loads the comment list of a file or folder with two server calls. The first is an entry-info
 * lookup. Only if that returns status 0 for an entry that is not infected does a comment query
 * follow, and its JSON result is parsed with Gson into a CommentList. doInBackground records the
 * outcome in status, errorMessage and list, and onPostExecute passes a copy of the entries, the
 * error text, or a plain failure to the listener.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.message.CommentList;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.EntryCommonHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;

public class GetCommentTask extends BaseAsyncTask {
    public static final String TAG = GetCommentTask.class.getName();
    private String entryId = null;
    private boolean isFolder;
    /**
     * Text passed with status -2; it stays null when the entry-info check itself fails.
     */
    private String errorMessage;
    private CommentList list;

    public GetCommentTask(Context context, ApiConfig apiConfig, String entryId, boolean isFolder) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.status = -9999;
        this.usedDialog = true;
        this.entryId = entryId;
        this.isFolder = isFolder;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // entryId must be a decimal number. Otherwise parseLong throws NumberFormatException,
            // which the last catch turns into status -3.
            GetEntryInfoHelper getEntryHelper = new GetEntryInfoHelper(isFolder, Long.parseLong(entryId));
            GetEntryInfoResponse rs = (GetEntryInfoResponse) getEntryHelper.process(apiConfig);
            if (rs != null && (rs.getStatus() == 0) && (!rs.getIsInfected())) {
                // Continue performing the next transaction
                EntryCommonHelper entryCommonHelper = new EntryCommonHelper(apiConfig.chameleonDB, apiConfig.isPrivate);
                // The third argument is "1" for a folder and "0" for a file, and the contributor
                // from the info response is passed along.
                HashMap result = entryCommonHelper.queryList(this.apiConfig, this.entryId, (this.isFolder ? "1" : "0"), rs.getContributor());
                if (result != null) {
                    // The helper's map carries an Integer under "status" and the JSON text under
                    // "result". A non-zero status becomes -2 with the number as the message; for
                    // example, 3 gives "3".
                    if (((Integer) result.get("status")).intValue() == 0) {
                        String json = (String) result.get("result");
                        Gson gson = new Gson();
                        this.list = gson.fromJson(json, CommentList.class);
                        this.status = 1;
                    } else {
                        this.status = -2;
                        this.errorMessage = String.format("%s", result.get("status"));
                    }
                } else {
                    this.status = 1;
                }
            } else {
                this.status = -2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
            this.status = -3;
        } catch (BackupPCNotExistException e) {
            this.errorMessage = e.getMessage();
            this.status = -2;
        } catch (EntryNotExistException e) {
            this.errorMessage = e.getMessage();
            this.status = -2;
        } catch (NoPriorityException e) {
            this.errorMessage = e.getMessage();
            this.status = -2;
        } catch (Exception e) {
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
            this.errorMessage = e.getMessage();
            this.status = -3;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Errors from copying the entries or from the listener are printed and swallowed, so
        // onPostExecute does not throw.
        try {
            if (status == 1) {
                listener.taskSuccess(TAG, new ArrayList<>(list.Entries));
            } else if (status == -2) {
                listener.taskOtherProblem(TAG, errorMessage);
            } else {
                listener.taskFail(TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
