/*
 * Asks the server through FileConvertFormatHelper to convert a file's format, repeating the
 * request up to a configured count with a configured pause. It reports success, a server status or
 * a failure to the listener.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import net.obmevia.aws.api.entity.FileConvertFormatResponse;
import net.obmevia.aws.api.helper.FileConvertFormatHelper;

public class FileConvertFormatTask extends BaseAsyncTask{
    public static final String TAG = "FileConvertFormatTask";
    /**
     * -1 when no version is given. After each answer it takes the version the server returns, so
     * later attempts ask for that version.
     */
    private int version    = -1;
    private String fileId;
    public FileConvertFormatTask(Context context,String fileId){
        this.context = context;
        this.fileId = fileId;
        usedDialog = true;
    }
    public FileConvertFormatTask(Context context,String fileId,int version){
        this.context = context;
        this.fileId = fileId;
        this.version = version;
        usedDialog = true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String deviceId      = "0";
            apiConfig = ASUSWebstorage.getApiCfg(deviceId);
            // Example: a count of 3 and a time of 5 give at most three requests, each one not
            // returning status 0 followed by a 5-second sleep, about 15 s asleep at worst. A count
            // of 0 or less sends nothing and leaves status untouched.
            int retryCount = ConfigUtility.convertFormatCount(context);
            int failSecond = ConfigUtility.convertFormatTime(context);
            for (int i = 0; i < retryCount;i++){
                FileConvertFormatHelper helper =  new FileConvertFormatHelper(true,true,true,"", fileId,version);
                FileConvertFormatResponse response =  (FileConvertFormatResponse) helper.process(apiConfig);
                if(null != response){
                    version = response.getVersion();
                    if (response.getStatus() == 0) {
                        status = 1;
                        this.response = response;
                        break;
                    }
                    // A non-zero server status is kept as text and the request is tried again.
                    // Only the last attempt decides status, so a null answer after a -2 turns it
                    // into -1.
                    status = -2;
                    errorMessage =  response.getStatus()+"";
                } else {
                    status = -1;
                }
                Thread.sleep(1000 * failSecond);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached if the sleep is interrupted; onPostExecute reports -3 the same way as
            // -1.
            status = -3;
            errorMessage = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(status == 1){
            listener.taskSuccess(TAG,(Object) response);
        } else if(status == -1 || status == -3){
            listener.taskFail(TAG);
        } else if(status == -2){
            listener.taskOtherProblem(TAG,errorMessage);
        }
    }
}
