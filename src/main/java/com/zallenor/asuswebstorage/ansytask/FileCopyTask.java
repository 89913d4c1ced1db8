/*
 * Copies files and folders to a parent on the server as two requests: FileCopyHelper for file ids
 * and FolderCopyHelper for folder ids. The two results are merged into one status. Each action
 * turns the server's answer into one of these: 1 for success, 214, 216, 218 or 219 kept as they
 * are, -10 with no connection, an exception's status, or 0. onPostExecute shows a toast for that
 * status, and only on success calls onFinish and then the listener.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.FileExistedException;
import net.obmevia.aws.api.helper.FileCopyHelper;
import net.obmevia.aws.api.helper.FolderCopyHelper;

public class FileCopyTask extends BaseAsyncTask{
    public static final String TAG = "FileCopyTask";
    private ArrayList<String> fileIds, folderIds;
    private boolean isGroup = false;
    private String provideUserId = null;
    private String receiverUserId = null;
    /**
     * Target folder id, passed to both helpers.
     */
    public String parent = null;
    public FileCopyTask(Context context, ApiConfig apiConfig, ArrayList<String> fileIds, ArrayList<String> folderIds,String parent,boolean isGroup,String provideUserId,String receiverUserId){
        this.context = context;
        this.apiConfig = apiConfig;
        // doInBackground always replaces this value.
        this.status = -9999;
        usedDialog = true;
        this.fileIds = fileIds;
        this.folderIds = folderIds;
        this.parent = parent;
        this.isGroup = isGroup;
        this.provideUserId = provideUserId;
        this.receiverUserId = receiverUserId;
    }

    /** Files only, for the copy-target picker, which hears the result through its listener. */
    public FileCopyTask(Context context, ApiConfig apiConfig, ArrayList<String> fileIds, String parent, boolean isGroup, String provideUserId, String receiverUserId){
        this(context, apiConfig, fileIds, null, parent, isGroup, provideUserId, receiverUserId);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A null or empty list skips its request. Copying only files, as the second
            // constructor does by passing no folders, therefore depends on the file result alone.
            int fileAction = 1,folderAction = 1;
            if (fileIds != null && !fileIds.isEmpty()) {
                fileAction = doFileCopyAction();
            }
            if (folderIds != null && !folderIds.isEmpty()) {
                // Runs after the file copy and overwrites the inherited response. The listener
                // gets the folder response when folders were copied and the file response
                // otherwise.
                folderAction = doFolderCopyAction();
            }
            // An absent id list counts as 1 (success); any other result of an action, including 0
            // for an unrecognised server status or a call that got no answer, becomes the status.
            // When both sides fail, the folder code wins.
            if (fileAction == 1 && folderAction == 1) {
                status = 1;
            } else if(fileAction == 1 && folderAction != 1) {
                status = folderAction;
            } else if(fileAction != 1 && folderAction == 1) {
                status = fileAction;
            } else {
                status = folderAction == 1 ? fileAction : folderAction;
            }
        } catch (Exception e) {
            // Set when an action throws something other than the exceptions it catches; -1 falls
            // to the default toast.
            status = -1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            switch (status){
		        case 1:
                    String copy = context.getString(R.string.button_copy) +
                            context.getString(R.string.cloud_status_0);
                    Toast.makeText(context.getApplicationContext(), copy, Toast.LENGTH_LONG).show();
                    // Subclass hook, run before the listener and only on status 1.
                    onFinish();
                    if (listener != null)
                        listener.taskSuccess(TAG, response);
                    break;
                case 214:
                    Toast.makeText(context.getApplicationContext(), R.string.cloud_status_214, Toast.LENGTH_LONG).show();
                    break;
                // 216 and 218 show the same message.
                case 216:
                case 218:
                    Toast.makeText(context.getApplicationContext(), R.string.cloud_status_218, Toast.LENGTH_LONG).show();
                    break;
                case 219:
                    Toast.makeText(context.getApplicationContext(), R.string.cloud_status_219, Toast.LENGTH_LONG).show();
                    break;
                case -10:
                    Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                    break;

                // Covers 0, -1 and any status from an APIException that has no case of its own.
                default:
                    Toast.makeText(context.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses override it to react to a successful copy.
     */
    protected void onFinish(){

    }

    private int  doFileCopyAction() {
        // Returned unchanged when FileExistedException is caught, so that case shows the
        // cloud_status_214 message.
        int status = 214;
        FileCopyHelper helper = new FileCopyHelper(fileIds, parent,isGroup,provideUserId,receiverUserId);
        try {
            if (ASUSWebstorage.haveInternet()) {
                response = helper.process(apiConfig);
                // Server statuses 0 and 215 both count as success. For example, 215 returns 1, 218
                // returns 218 and 300 returns 0.
                if (response.getStatus() != 0 && response.getStatus() != 215) {
                    if (response.getStatus() == 214 || response.getStatus() == 216 || response.getStatus() == 218 || response.getStatus() == 219 ) {
                        status = response.getStatus();
                    } else {
                        status = 0;
                    }
                } else {
                    status = 1;
                }
            } else {
                status = -10;
            }

        } catch (FileExistedException fee) {

        } catch (APIException e) {
            // The exception's status is returned unchanged and may be any code; onPostExecute maps
            // it or sends it to the default message.
            status = e.status;
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
        }
        return status;
    }

    private int  doFolderCopyAction() {
        // As in the file action, 214 is what is returned when FileExistedException is caught.
        int status = 214;
        FolderCopyHelper helper = new FolderCopyHelper(folderIds, parent,isGroup,provideUserId,receiverUserId);
        try {
            if(ASUSWebstorage.haveInternet()) {
                response = helper.process(apiConfig);
                if (response.getStatus() != 0 && response.getStatus() != 215) {
                    // As in the file branch, 219 is kept here.
                    if (response.getStatus() == 214 || response.getStatus() == 216 || response.getStatus() == 218 || response.getStatus() == 219) {
                        status = response.getStatus();
                    } else {
                        status = 0;
                    }
                } else {
                    status = 1;
                }
            } else {
                // Without a connection no request is sent.
                status = -10;
            }
        } catch (FileExistedException fee) {

        } catch (APIException e) {
            status = e.status;
            AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
        }
        return status;
    }
}
