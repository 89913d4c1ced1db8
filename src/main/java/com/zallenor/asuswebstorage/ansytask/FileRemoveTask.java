/*
 * Deletes one or more entries on the server through FileRemoveHelper. After a successful delete it
 * clears the matching upload-queue record, offline record and local offline file. onPostExecute
 * reports by toast. When the task was built with an adapter, it also removes the entry from that
 * adapter before calling onFinish.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRemoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.helper.FileRemoveHelper;

public class FileRemoveTask extends BaseAsyncTask{
    public static final String TAG = "FileRemoveTask";
    /**
     * Id string sent to the server. The FsInfo constructors use the entry's id; the String
     * constructor takes it as given.
     */
    private String files    = null;
    private FsInfo fsInfo;
    private FsInfoArrayAdapter ba;
    public FileRemoveTask(Context context, ApiConfig apiConfig,FsInfo info){
        this.context = context;
        this.apiConfig = apiConfig;
        this.fsInfo = info;
        this.files = fsInfo.id;
    }
    /** On success the entry at position is also taken out of the adapter's list. */
    public FileRemoveTask(Context context, ApiConfig apiConfig, FsInfoArrayAdapter ba, int position){
        this(context, apiConfig, ba.list.get(position));
        this.ba = ba;
    }
    /**
     * fsInfo stays null here, so after a successful delete the local cleanup throws inside its own
     * catch. Only the server delete and the success status remain.
     */
    public FileRemoveTask(Context context, ApiConfig apiConfig,String files){
        this.context = context;
        this.apiConfig = apiConfig;
        this.files = files;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Stays 0 when the server answers with a non-zero status or an APIException is thrown,
        // which shows the "fail..." toast.
        status = 0;
        FileRemoveHelper helper = new FileRemoveHelper(files,true);
        try {
            if(ASUSWebstorage.haveInternet()) {
                FileRemoveResponse response = (FileRemoveResponse) helper.process(apiConfig);
                if (response.getStatus() == 0) {
                    status = 1;
                    try{
                        // The id must parse as a long. A failure anywhere in this block is caught
                        // below, skips the rest of the cleanup and keeps status 1.
                        UploadQueueHelper.removeUploadItem(context, apiConfig.userid, apiConfig.deviceId, Long.parseLong(fsInfo.id), fsInfo.parent);
                        OfflineItem offlineItem = OfflineFileListHelper.getExistOfflineItem(context, fsInfo.id);
                        if(offlineItem != null){
                            OfflineFileListHelper.deleteOfflineItem(context, offlineItem.fsItemId);
                            File offlineFile = new File(offlineItem.path, offlineItem.itemName);
                            if (offlineFile.exists()) {
                                offlineFile.delete();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else {
                status = -10;
            }
        } catch (NoPriorityException e){
            // Caught before the general APIException so it gets its own permission message.
            status = 245;
        } catch (APIException e) {
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (status == 1) {
                Toast.makeText(context, R.string.cloud_status_0, Toast.LENGTH_LONG).show();
                // ba is set only by the position constructor.
                if (ba != null) {
                    ba.remove(fsInfo);
                    ba.notifyDataSetChanged();
                }
                onFinish();
            } else if (status == 245) {
                Toast.makeText(context, R.string.access_file_permission_denied, Toast.LENGTH_LONG).show();
            } else if (status == -10) {
                Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "fail...", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses override it to act after a successful delete.
     */
    protected void onFinish(){

    }
}
