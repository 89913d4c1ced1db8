/*
 * Asks the server for a file's video-conversion progress on a background thread. On success, it
 * passes the response to the overridable returnVideoStatus hook on the UI thread. doInBackground
 * records the outcome in status and errorMessage, and onPostExecute reads them afterwards.
 * Failures only fill errorMessage and trigger no callback here.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetVideoConvertProgressHelper;

public class GetVideoConvertProgressTask extends BaseAsyncTask {
public static final String TAG = "GetVideoConvertProgressTask";
private long fileId;
private VideoConvertProgressResponse response;

public GetVideoConvertProgressTask(Context context,ApiConfig apicfg,long fileId){
  super();
  this.apiConfig=apicfg;
  this.context = context;
  this.usedDialog=false;
  this.fileId=fileId;
}

@Override
protected Void doInBackground(Void... params) {
  status = 0;
  GetVideoConvertProgressHelper helper = new GetVideoConvertProgressHelper(fileId);
  try {
    // The config given to the constructor is replaced here by the one registered under "0", so the
    // request always runs with that config.
    apiConfig = ASUSWebstorage.getApiCfg("0");
    response = (VideoConvertProgressResponse)helper.process(apiConfig);
    if(response == null){
      errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
    }
    else if(response.getStatus() == 0){
      // Only a server status of 0 counts as success. A null response or any other code leaves
      // status at 0 and puts the reason in errorMessage.
      status = 1;
    }
    else{
      errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + response.getStatus();
    }
  } catch (APIException e) {
    errorMessage = context.getString(R.string.dialog_na_server) + "\r" + e.getMessage();
  }
  return null;
}

@Override
protected void onPostExecute(Void result) {
  super.onPostExecute(result);
  if(status == 1){
    returnVideoStatus(response);
  }
}

/**
 * Empty by default so subclasses can override it to use the progress response. It runs only when
 * status is 1.
 */
protected void returnVideoStatus(
    VideoConvertProgressResponse response
    ){}

}
