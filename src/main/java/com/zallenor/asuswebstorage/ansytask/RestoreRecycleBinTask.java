/*
 * Restores a mixed selection from the recycle bin. doInBackground splits the selected entries into
 * file ids and folder ids and sends one restore request for each non-empty group, files first.
 * Restore responses are not examined. onPostExecute always ends by calling the clearFinish hook.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileRestoreResponse;
import net.obmevia.aws.api.entity.FolderRestoreResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FileRestoreHelper;
import net.obmevia.aws.api.helper.FolderRestoreHelper;

public class RestoreRecycleBinTask extends BaseAsyncTask {
    public final static String TAG = RestoreRecycleBinTask.class.getSimpleName();
    /**
     * Must be non-null; doInBackground iterates it directly. An empty list sends no requests.
     */
    private List<FsInfo> fsInfoList;
    private int status = -1;


    public RestoreRecycleBinTask(Context ctx, ApiConfig apicfg, List<FsInfo> f) {
        context = ctx;
        apiConfig = apicfg;
        fsInfoList = f;
    }


    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<String> fileList = new ArrayList<String>();
        ArrayList<String> folderList = new ArrayList<String>();
        for (FsInfo s : fsInfoList) {
            // Entries that are not files are all treated as folders.
            if (s.isEntryTypeFile()) {
                fileList.add(s.id);
            } else {
                folderList.add(s.id);
            }
        }
        FileRestoreHelper fileHelper = new FileRestoreHelper(fileList);
        FolderRestoreHelper folderRestoreHelper = new FolderRestoreHelper(folderList);
        try {
            FileRestoreResponse fileRestoreResponse = null;
            FolderRestoreResponse folderRestoreResponse = null;
            // An empty group is skipped, so a selection of only files sends no folder request, and
            // the reverse.
            if (fileList.size() > 0) {
                fileRestoreResponse = (FileRestoreResponse) fileHelper.process(apiConfig);
            }
            if (folderList.size() > 0) {
                folderRestoreResponse = (FolderRestoreResponse) folderRestoreHelper.process(apiConfig);
            }

        } catch (APIException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Called whether or not the restores succeeded, so subclasses cannot tell the outcome from
        // this hook.
        clearFinish();
    }


    /**
     * Empty hook for subclasses to refresh their view after the restore.
     */
    protected void clearFinish() {
    }
}
