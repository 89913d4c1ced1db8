/*
 * Opens a tapped file. Images and videos go to FilePreviewActivity with a play list of items of
 * the same type. Anything else is downloaded and opened through DownloadAndOpenTask2.
 * doInBackground builds the preview Intent and encodes the decision in status: 1 means the preview
 * is ready, -1 no connection, -20000 the download path, 0 failure. onPostExecute acts on that
 * status on the UI thread. The context must be a BaseDrawerActivity, because its nowBrowseType
 * decides several extras.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.ASUSExtLoginActivity;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.GetSystemFolderModel;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class GoFilePreviewTask extends BaseAsyncTask {
public static final String TAG = "GoFilePreviewTask";

private FsInfo fi;
public String parentFolder = null;
private Bundle bundle;
private Intent intent;

public GoFilePreviewTask(Context context,ApiConfig apiConfig,FsInfo fi,Bundle bundle){
  this.context = context;
  this.apiConfig = apiConfig;
  this.fi = fi;
  // A null bundle is replaced by an empty one, so the file's fields can always be added to it
  // later.
  this.bundle = (bundle==null)?(new Bundle()):bundle;
}

@Override
protected Void doInBackground(Void... params) {
  status = 0;
  try{
    if (!(ItemFormatUtility.getOfflineFileType(fi.display) == ItemFormatUtility.FileTypeModel.IMAGE || ItemFormatUtility.getOfflineFileType(fi.display) == ItemFormatUtility.FileTypeModel.VIDEO)) {
      // not previewable here, download and open instead
      status = -20000;
    }
    else {
        // Without internet, only images can still be previewed, unless the browse type is -514;
        // then videos continue as well.
        if (!ASUSWebstorage.haveInternet() && ((BaseDrawerActivity) context).nowBrowseType != -514 && ItemFormatUtility.getOfflineFileType(fi.display) != ItemFormatUtility.FileTypeModel.IMAGE) {
          status = -1;
        } else {
          intent = new Intent(context, FilePreviewActivity.class);
          if (((BaseDrawerActivity) context).nowBrowseType == -514) {
            intent.putExtra("is_offline", false);
          }

          if (((BaseDrawerActivity) context).nowBrowseType == -521) {
            intent.putExtra("shareBtnGone", true);
          }

          if (((BaseDrawerActivity) context).nowBrowseType == -512
              || ((BaseDrawerActivity) context).nowBrowseType == -522
              ) {
            intent.putExtra("isOnlyRead", true);
          }

          // If the config's token equals that of the config registered under "0", the preview is
          // tagged as area "0" and MySyncFolderId is refreshed on the config. Otherwise the
          // config's own areaid is used, if it has one.
          if (apiConfig != null && apiConfig.getToken() != null
              && apiConfig.getToken().equals(ASUSWebstorage.getApiCfg("0").getToken())) {
            apiConfig.MySyncFolderId = GetSystemFolderModel.getMySyncFolderId(context, apiConfig);
            intent.putExtra("area", "0");
          } else if (apiConfig != null && apiConfig.areaid != null) {
            intent.putExtra("area", apiConfig.areaid);
          }

          if (parentFolder != null && parentFolder.trim().length() > 0) {
            intent.putExtra("parentFolder", parentFolder);
          }

          // Both sides of this condition require enableCreatePublicShare to be 0, so the share
          // button is hidden whenever that flag is 0.
          if (AWSUtility.isUnLimiteUser(context, apiConfig) && apiConfig.enableCreatePublicShare == 0
              || apiConfig.enableCreatePublicShare == 0) {
            intent.putExtra("shareBtnGone", true);
          }

          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          if (fi != null) {
            try {
              Bundle b = bundle;
              // The file's fields are added on top of the extras the caller supplied. Status
              // becomes 1 only if this step completes, so an exception here leaves status at 0.
              b = fi.putIntoBundle(b);
              intent.putExtras(b);
              status = 1;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }catch(Exception e){
      // Any exception in the decision ends with status 0, which onPostExecute sends to the
      // errorMessage switch.
      status = 0;
  }
  return null;
}

@Override
protected void onPostExecute(Void result) {
  super.onPostExecute(result);
  try {
  if (status == -1) {
    AlertDialogComponent.showMessage(context,
        null,
        context.getString(R.string.dialog_na_server),
        context.getString(R.string.app_continue),
        null);
  } else if (status == 1) {
    ASUSWebstorage ar = (ASUSWebstorage) context.getApplicationContext();

    ItemFormatUtility.FileTypeModel type = ItemFormatUtility.getOfflineFileType(fi.display);
    if(type == ItemFormatUtility.FileTypeModel.OTHER){
      ar.playList.clear();
      ar.playList.add(fi);
      ar.playIdx = 0;
    }else{
      // keep only items of the same type in the play list
      List<FsInfo> leldlst = ar.playList;
      // Example: with a play list of a.jpg, b.mp4, c.jpg and fi being c.jpg, temp becomes a.jpg,
      // c.jpg and playIdx becomes 1.
      ArrayList<FsInfo> temp = new ArrayList<FsInfo>();
      for(int i=0;i<leldlst.size();i++){
        FsInfo f = leldlst.get(i);
        ItemFormatUtility.FileTypeModel type2 = ItemFormatUtility.getOfflineFileType(f.display);
        if(type == type2){
          temp.add(f);
        }
      }

      // The index is found by matching display names. The last match wins, and if nothing matches,
      // playIdx keeps its previous value.
      for (int i = 0; i < temp.size(); i++) {
        if (temp.get(i).display.equals(fi.display)) {
          ar.playIdx = i;
        }
      }

      ar.playList = temp;
    }

    context.startActivity(intent);

  } else if (status == -20000) {
    long lastmtime = 0;
    try {
      // The last-write time is stored in seconds and converted to milliseconds. A missing or
      // unparsable value leaves 0.
      lastmtime = Long.parseLong(fi.attribute.getLastwritetime()) * 1000;
    } catch (Exception e) {
    }
    DownloadAndOpenTask2 task = new DownloadAndOpenTask2(context, 0,
        apiConfig,
        Long.parseLong(fi.id),
        fi.display,
        fi.fsize,
        lastmtime) {
      @Override
      protected void onFailAuth() {
        // Authentication failures of the download task are forwarded to this task's
        // onFailAuthToken hook.
        GoFilePreviewTask.this.onFailAuthToken();
      }
    };

    task.setOffline(false);
    task.execute((Void) null);
  }else{
    // Failure keys pick a dialog: a connection error shows server-unavailable, a login failure
    // leads to a login screen, and a frozen account logs out. Any other value shows nothing.
    switch (errorMessage) {
      case "err.connect":
        AlertDialogComponent.showMessage(context,
            null,
            context.getString(R.string.dialog_na_server),
            context.getString(R.string.app_continue),
            null);
        break;
      case "err.login.fail":
        AlertDialogComponent.showMessage(context,
            null,
            context.getString(R.string.dialog_login_fail_authen),
            context.getString(R.string.app_continue),
            (dialog1, which) -> {
              // Uses the external login activity when the ASUS service is present, and the app's
              // own login page otherwise.
              if (ASUSWebstorage.isAsusServiceExist(context)) {
                context.startActivity(new Intent(context, ASUSExtLoginActivity.class));
              } else {
                GoPageUtil.goLoginPage(context);
              }
            });
        break;
      case "err.login.freeze":
        AlertDialogComponent.showMessage(context,
            context.getString(R.string.dialog_warning),
            context.getString(R.string.dialog_acc_freeze),
            context.getString(R.string.app_continue),
            (dialog, which) -> ASUSWebstorage.logoutAndGoIntro(context));
        break;
      default:
        break;
    }
  }
  }catch(Exception e){
    e.printStackTrace();
  }
}

/**
 * Empty hook for subclasses; it is called when the download path fails authentication.
 */
protected void onFailAuthToken(){

}
}
