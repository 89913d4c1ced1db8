/*
 * Toggles the offline state of one cloud entry. If the local offline list already has the entry,
 * doInBackground deletes its record, and onPostExecute deletes the local file and its map entry.
 * Otherwise doInBackground builds an OfflineItem from the FsInfo and queues it with the offline
 * service; onPostExecute then marks it, stores it in the shared map and starts the service's work.
 * Both success paths end in the successSetOffline hook.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.OfflineServiceInterface;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;

import java.io.File;

import net.obmevia.aws.api.ApiConfig;

public class FileOfflineTask extends BaseAsyncTask{
    public static final String TAG = "FileOfflineTask";
    private OfflineItem offlineItemModel;
    private static final int TASK_SUCCESS_DELETE = 0;
    private static final int TASK_SUCCESS_CREATE = 1;
    private static final int TASK_FAILED = -1;
    private String owner = null;
    private FsInfo fsInfo;
    /**
     * Service interface is read from the application object when the task is built, not when it
     * runs.
     */
    private OfflineServiceInterface offlineDownloadManager;

    public FileOfflineTask(Context context, ApiConfig apiConfig,FsInfo fsInfo){
        this.context = context;
        this.apiConfig = apiConfig;
        this.fsInfo = fsInfo;
        offlineDownloadManager = ASUSWebstorage.offlineInterface;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        offlineItemModel = OfflineFileListHelper.getExistOfflineItem(context, fsInfo.id);
        if(offlineItemModel != null){//remove
            OfflineFileListHelper.deleteOfflineItem(context, offlineItemModel.fsItemId);
            status = TASK_SUCCESS_DELETE;
        } else {//add new
            // isowner "1" or empty means the current user owns the entry, so owner becomes their
            // user id; otherwise owner stays null. isowner must not be null.
            if(fsInfo.isowner.equals("1") || fsInfo.isowner.length() == 0){
                owner = apiConfig.userid;
            }

            long creationTime = System.currentTimeMillis();
            // Uses the server creation time when it is a non-empty numeric string, otherwise the
            // current time.
            if(fsInfo.attribute != null && fsInfo.attribute.getCreationtime() != null && fsInfo.attribute.getCreationtime().length() > 0){
                creationTime = Long.parseLong(fsInfo.attribute.getCreationtime());
            }

            // Example: entry id 42 gets the path star_tag_offline/42 inside the offline directory
            // that StorageUtility resolves.
            File file = new File(StorageUtility.getFilesFile(context, "offline"), "star_tag_offline");
            String filePath = new File(file.getAbsolutePath(), fsInfo.id).getAbsolutePath();


            // isorigdeleted, isbackup and ispublic must hold integer strings, since
            // Integer.parseInt throws on anything else.
            offlineItemModel = new OfflineItem(
                    fsInfo.id, apiConfig.userid, apiConfig.deviceId,
                    fsInfo.display, filePath, fsInfo.parent,
                    fsInfo.entryType.getInt(), creationTime, Integer.parseInt(fsInfo.isorigdeleted),
                    fsInfo.isStarred ? 1 : 0, Integer.parseInt(fsInfo.isbackup),
                    ItemFormatUtility.getOfflineFileType(fsInfo.display).value(),
                    System.currentTimeMillis(), 0, Integer.parseInt(fsInfo.ispublic),
                    fsInfo.isgroupaware, ownerType(fsInfo), owner,
                    fsInfo.contributor, 1,
                    fsInfo.isinfected ? "1" : "0",
                    fsInfo.isprivacyrisk ? "1" : "0",
                    fsInfo.isprivacysuspect ? "1" : "0",
                    fsInfo.fsize,
                    fsInfo.version
            );
            try {
                // A RemoteException is only logged; status still reports the item as created.
                offlineDownloadManager.addInfoToTaskList(offlineItemModel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            status = TASK_SUCCESS_CREATE;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if(status == TASK_SUCCESS_DELETE){
                // The file is looked up by the stored path and item name; a missing file is not an
                // error.
                File offlineFile = new File(offlineItemModel.path, offlineItemModel.itemName);
                if (offlineFile.exists()) {
                    offlineFile.delete();
                }
                ASUSWebstorage.offlineItemModelMap.remove(offlineItemModel.fsItemId);
                successSetOffline();
            } else if(status == TASK_SUCCESS_CREATE){
                // Set on the UI thread after the item was queued, and before it goes into the
                // shared map.
                offlineItemModel.downloadStatus = 1;
                ASUSWebstorage.offlineItemModelMap.put(offlineItemModel.fsItemId, offlineItemModel);
                offlineDownloadManager.startOfflineTask();
                successSetOffline();
            } else {
                // Any status other than the two success codes shows the server failure message.
                Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same ownership test as in doInBackground: 1 when the current user owns the entry or isowner
     * is empty, else 0.
     */
    private int ownerType(FsInfo fsInfo) {
        if(fsInfo.isowner.equals("1") || fsInfo.isowner.length() == 0){
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Empty hook that subclasses override to react after the offline state changes.
     */
    protected void successSetOffline(){
    }
}
