/*
 * Checks the current login, then shows the starred-items results page. doInBackground runs
 * validateApicfg and sets status from connectivity and the resulting errorMessage. onPostExecute
 * then opens ResultStarTagFragment with a fixed search key and does not read status.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.folder.ResultStarTagFragment;

import net.obmevia.aws.api.ApiConfig;

public class GoMarkedTask extends BaseAsyncTask {
public static final String TAG = "GoMarkedTask";
boolean isCloseSource = false;

public GoMarkedTask(Context context,ApiConfig apicfg,boolean isCloseSource, boolean usedDialog){
  this.context = context;
  this.apiConfig=apicfg;
  this.isCloseSource = isCloseSource;
  this.usedDialog = usedDialog;
}

@Override
protected Void doInBackground(Void... params) {
  status = 0;

  try {
    validateApicfg(0);

    // Connectivity is checked first, so an offline device gets -1 even when validation produced an
    // error key.
    if(!ASUSWebstorage.haveInternet()){
      status = -1;
    }else if(errorMessage != null && errorMessage.length() > 0) {
      status = 0;
    }else{
      status = 1;
    }
  } catch (Exception e) {
    status = 0;
  }


  return null;
}

@Override
protected void onPostExecute(Void result) {
  super.onPostExecute(result);

    Bundle tmpb = new Bundle();
    tmpb.putString("skey","0?-?-?1?0?");
    GoPageUtil.goFragment(context, ResultStarTagFragment.newInstance(tmpb) ,false,null);
}

/**
 * Turns the login check into an errorMessage key: empty for OK and "err.login.freeze" for FREEZE,
 * and both also switch apiConfig to the config under "0". NG gives "err.login.fail", and Err
 * recurses. Any other status leaves errorMessage as it was.
 */
public void validateApicfg(int rtyCnt){
  LoginHandler.AAAStatus aaaStatus = LoginHandler.validateApiCfg(apiConfig);
  if(aaaStatus == LoginHandler.AAAStatus.OK || aaaStatus == LoginHandler.AAAStatus.FREEZE){
    if(aaaStatus == LoginHandler.AAAStatus.FREEZE){
      errorMessage = "err.login.freeze";
    }else{
      errorMessage = "";
    }
    apiConfig = ASUSWebstorage.getApiCfg("0");
  }else if(aaaStatus == LoginHandler.AAAStatus.NG){
    errorMessage = "err.login.fail";
  }else if(aaaStatus == LoginHandler.AAAStatus.Err){
    // retry up to three times before giving up
    rtyCnt++;
    // Starting at 0, three Err results in a row call validateApiCfg three times. The third
    // increment reaches 3 and sets "err.connect".
    if(rtyCnt >= 3){
      errorMessage = "err.connect";
    }else{
      validateApicfg(rtyCnt);
    }
  }
}
}
