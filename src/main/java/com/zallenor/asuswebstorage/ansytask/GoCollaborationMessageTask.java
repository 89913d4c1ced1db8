/*
 * Opens the entry that a collaboration message points to. If the message is unread, it is first
 * marked as read on the server. Then the entry's details are fetched and turned into an FsInfo for
 * the listener. onPostExecute maps status to a listener callback: taskSuccess with the FsInfo for
 * 1, taskOtherProblem with the API error text and entry id for -2, and taskFail for everything
 * else. A progress dialog is requested because usedDialog is true.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.io.IOException;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.MessageHelper;

public class GoCollaborationMessageTask extends BaseAsyncTask {
public static final String TAG = "GoCollaborationMessageTask";
private FsInfo fsinfo;
private long accessFolderId;
private String errorMessage;
private MessageInfoModel model;

public GoCollaborationMessageTask(Context context, ApiConfig apiConfig, MessageInfoModel model) {
  super();
  this.context = context;
  this.apiConfig = apiConfig;
  // -9999 marks a task that has not run yet; doInBackground resets it to 0 before doing any work.
  this.status = -9999;
  this.usedDialog = true;
  this.model = model;
  // The model's entry id must be numeric, otherwise Long.parseLong throws here, already at
  // construction.
  accessFolderId = Long.parseLong(model.getEntryId());
}

@Override
protected Void doInBackground(Void... params) {
  status = 0;
  boolean isFolder = model.isFolder();
  FsInfo.EntryType entryType = isFolder ? FsInfo.EntryType.Folder : FsInfo.EntryType.File;
  BaseHelper helper = new GetEntryInfoHelper(entryType.getInt() == 1, Long.parseLong(model.getEntryId()));

  try {
    if(model != null && !model.isRead()){
      MessageHelper messageHelper = new MessageHelper(apiConfig.chameleonDB,apiConfig.isPrivate);
      // Sets the message's read flag to "true". A null map or a non-zero "status" entry aborts
      // with -1 before the entry is fetched.
      HashMap hashMap = messageHelper.update(apiConfig,model.getKey(),null,"true",null);
      if(hashMap == null || (Integer)hashMap.get("status") != 0){
        status = -1;
        return null;
      }
    }

    GetEntryInfoResponse response = (GetEntryInfoResponse) helper.process(apiConfig);
    if(response != null && response.getStatus() == 0){
      fsinfo = new FsInfo();
      fsinfo.id = model.getEntryId();
      fsinfo.display = response.getDisplay();
      // Id, type and owner come from the message model. Name, size, attribute and the infection
      // and privacy flags come from the server response.
      fsinfo.entryType = model.isFolder() ? FsInfo.EntryType.Folder : FsInfo.EntryType.File;
      fsinfo.fsize = response.getFileSize();
      fsinfo.attribute = response.getAttribute();
      fsinfo.icon = ItemFormatUtility.getFileTypeIcon(fsinfo.display, fsinfo.entryType);
      fsinfo.collOwnerId = model.getOwner();
      fsinfo.isinfected = response.getIsInfected();
      fsinfo.isprivacyrisk = response.isPrivacyRisk();
      fsinfo.isprivacysuspect = response.isPrivacySuspect();
      status = 1;
    }else{
      status = -1;
    }

  } catch (APIException e) {
    e.printStackTrace();
    errorMessage = e.getMessage();
    // Only API errors get -2 and keep their message for taskOtherProblem. I/O errors fall into the
    // generic -1 failure.
    status = -2;
  } catch (IOException e) {
    e.printStackTrace();
    status = -1;
  }
  return null;
}

@Override
protected void onPostExecute(Void result) {
  super.onPostExecute(result);
  try {
    if (listener != null) {
      if (status == 1) {
        listener.taskSuccess(TAG, fsinfo);
      } else if(status == -2) {
        listener.taskOtherProblem(errorMessage,accessFolderId);
      }else{
        listener.taskFail(TAG);
      }
    }
  }catch (Exception e){
    // Exceptions thrown by the listener callbacks are caught and logged here, so they do not
    // escape onPostExecute.
    e.printStackTrace();
  }
}

}
