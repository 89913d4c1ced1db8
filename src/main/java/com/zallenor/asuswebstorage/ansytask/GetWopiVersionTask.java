/*
 * Fetches the WOPI version string from the server in the background and reports back through one
 * of two overridable hooks. onPostExecute calls onSuccess with the version when status is 1, and
 * onFailed with errorMessage for every other status.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.WopiVersionResponse;
import net.obmevia.aws.api.helper.WopiVersionHelper;

public class GetWopiVersionTask extends BaseAsyncTask {
public static final String TAG = "GetWopiVersionTask";
private String version;

public GetWopiVersionTask(Context context,ApiConfig apiConfig){
  super();
  this.context=context;
  this.apiConfig=apiConfig;
  this.usedDialog=false;
}

@Override
protected Void doInBackground(Void... params) {
  WopiVersionHelper helper = new WopiVersionHelper();
  try {
    WopiVersionResponse response = (WopiVersionResponse)helper.process(apiConfig);
    if(response == null){
      errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
      // Each failure kind gets its own code: -1 for a null response, -2 for a non-zero server
      // status, -3 for a thrown exception. onPostExecute treats all three the same.
      status = -1;
    }
    else if(response.getStatus() == 0){
      version = response.getVersion();
      status = 1;
    }
    else{
      errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + response.getStatus();
      status = -2;
    }
  } catch (Exception e) {
    e.printStackTrace();
    status = -3;
    // The raw exception message replaces the localized server-unavailable text, so onFailed can
    // receive null when the exception carries no message.
    errorMessage = e.getMessage();
  }
  return null;
}

@Override
protected void onPostExecute(Void result) {
  super.onPostExecute(result);
  if(status == 1){
    onSuccess(version);
  }else{
    onFailed(errorMessage);
  }
}

/**@param version the wopi version*/
protected void onSuccess(String version){}
/**@param errorMessage failure message*/
protected void onFailed(String errorMessage){}
}
