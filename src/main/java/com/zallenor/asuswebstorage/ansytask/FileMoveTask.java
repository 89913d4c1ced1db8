/*
 * Moves a selection of files and folders into a parent folder on the server. doInBackground splits
 * the FsInfo entries by type into two comma-separated id strings, sends one FileMoveHelper request
 * for files and one FolderMoveHelper request for folders, and merges the two results into status.
 * onPostExecute shows a toast for each status and calls onFinish only on success. Unlike the copy
 * task, any server status other than success is passed through unchanged.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileMoveResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.helper.FileMoveHelper;
import net.obmevia.aws.api.helper.FolderMoveHelper;

public class FileMoveTask extends BaseAsyncTask {
    public static final String TAG = "FileMoveTask";
    private ArrayList<FsInfo> infos;
    /**
     * Id of the destination folder, given to both helpers.
     */
    public String parent        = null;
    private boolean isGroupAware        = false;
    private FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
    public FileMoveTask(Context context, ApiConfig apiConfig,FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, ArrayList<FsInfo> infos, String parent, boolean isGroupAware) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.infos = infos;
        this.parent = parent;
        this.fsInfoRecyclerViewAdapter = fsInfoRecyclerViewAdapter;
        this.isGroupAware = isGroupAware;
    }

    /** For the list screens, which reload their list in onFinish. */
    public FileMoveTask(Context context, ApiConfig apiConfig, FsInfoArrayAdapter ba, ArrayList<FsInfo> infos, String parent, boolean isGroupAware) {
        this(context, apiConfig, (FsInfoRecyclerViewAdapter) null, infos, parent, isGroupAware);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Stays 0 if building the lists throws, for example on a null infos, which gives the
        // generic failure toast.
        status = 0;
        StringBuilder fileIds = new StringBuilder();
        StringBuilder folderIds = new StringBuilder();

        try {
            for (int i = 0; i < infos.size(); i++) {
                FsInfo fileInfo = infos.get(i);
                // Entries of any type other than File or Folder are left out of both lists.
                if (fileInfo.entryType == FsInfo.EntryType.File) {
                    // Only the first id goes without a leading comma: "7" then "8" gives "7,8".
                    if (fileIds.length() == 0) {
                        fileIds.append(fileInfo.id);
                    } else {
                        fileIds.append(",");
                        fileIds.append(fileInfo.id);
                    }
                } else if (fileInfo.entryType == FsInfo.EntryType.Folder) {
                    if (folderIds.length() == 0) {
                        folderIds.append(fileInfo.id);
                    } else {
                        folderIds.append(",");
                        folderIds.append(fileInfo.id);
                    }
                }
            }
            int fileAction = 1,folderAction = 1;
            if (fileIds.length() > 0) {
                // Example: entries file 7, folder 3 and file 8 send "7,8" to the file request and
                // then "3" to the folder request.
                fileAction = doFileRemoveAction(fileIds.toString());
            }
            if (folderIds.length() > 0) {
                folderAction = doFolderRemoveAction(folderIds.toString());
            }
            // An absent id list counts as 1 (success), so the result of a helper that did not
            // return 1 becomes the status; 0 from a helper arises only from exceptions.
            if (fileAction == 1 && folderAction == 1) {
                status = 1;
            } else if(fileAction == 1 && folderAction != 1) {
                status = folderAction;
            } else if(fileAction != 1 && folderAction == 1) {
                status = fileAction;
            } else {
                // Both requests failed: the folder code is reported and the file code is dropped.
                status = folderAction;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (status == 1) {
                Toast.makeText(context.getApplicationContext(), R.string.popup_msg_move_complete, Toast.LENGTH_LONG).show();
                // Subclass hook; it is not called for any failure status.
                onFinish();
            } else if (status == -10) {
                Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            } else if (status == 214) {
                Toast.makeText(context, R.string.cloud_status_214, Toast.LENGTH_LONG).show();
            } else if (status==216 || status==218){
                Toast.makeText(context, R.string.cloud_status_218, Toast.LENGTH_LONG).show();
            } else if (status == 219){
                Toast.makeText(context, R.string.cloud_status_219, Toast.LENGTH_LONG).show();
            } else if(status == 245) {
                Toast.makeText(context, R.string.access_file_permission_denied, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses override it to act after a successful move.
     */
    protected void onFinish(){

    }
    private int  doFileRemoveAction(String fileIds) {
        // Returned unchanged when FileExistedException is caught, which shows the cloud_status_214
        // message.
        int status = 214;
        FileMoveHelper helper = new FileMoveHelper(fileIds, parent,isGroupAware);
        try {
            if(ASUSWebstorage.haveInternet()) {
                FileMoveResponse response = (FileMoveResponse) helper.process(apiConfig);
                // Success is 0 or 215. Every other status, such as 245 or 300, is returned
                // unchanged for onPostExecute to map.
                if (response.getStatus() != 0 && response.getStatus() != 215) {
                    status = response.getStatus();
                } else {
                    status = 1;
                }
            } else {
                status = -10;
            }
        } catch (FileExistedException fee) {

        } catch (APIException e) {
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
            // The error is logged before the status is taken from the exception.
            status = e.status;
        } catch (Exception e) {
            e.printStackTrace();
            // 0 here is then reported as a failure by the combining logic in doInBackground.
            status = 0;
        }
        return status;
    }

    private int  doFolderRemoveAction(String fileIds) {
        // Mirrors the file action, using the joined folder ids.
        int status = 214;
        FolderMoveHelper helper = new FolderMoveHelper(fileIds, parent,isGroupAware);
        try {
            if(ASUSWebstorage.haveInternet()) {
                FileMoveResponse response = (FileMoveResponse) helper.process(apiConfig);
                if (response.getStatus() != 0 && response.getStatus() != 215) {
                    status = response.getStatus();
                } else {
                    status = 1;
                }
            } else {
                status = -10;
            }
        } catch (FileExistedException fee) {

        } catch (APIException e) {
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
            status = e.status;
        } catch (Exception e) {
            e.printStackTrace();
            status = 0;
        }
        return status;
    }
}
