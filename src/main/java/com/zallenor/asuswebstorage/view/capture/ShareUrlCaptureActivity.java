/*
 * Receives a VIEW intent for a share link, takes the last path segment of its URI as a share code,
 * and hands it to ShareUrlRedirectActivity through a BackGroundLoginTask. Codes of 32 or more
 * characters go under the extra inputLongShareCode, shorter ones under inputShareCode. An empty or
 * missing code starts nothing.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ansytask.BackGroundLoginTask;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class ShareUrlCaptureActivity extends Activity {

  private static final String TAG = "ShareUrlCaptureActivity";

  private long uploadFolderId = -999;
  private ApiConfig apicfg;
  private Context ctx;

  private BackGroundLoginTask backgroundLoginTask;
  private ServiceConnection mConnection;
  private boolean bBind = false;

  private ArrayList<String> filePath = new ArrayList<String>();
  private ArrayList<File> auxFile = new ArrayList<File>();
  private int quickCapture = -1;

  private String PhotoPath;

  private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
  private Date mDate = new Date(System.currentTimeMillis());

  private InputFileNameDialog inputFileNameDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ctx = this;

    String shareFileCode = getInputData(getIntent());

    if (shareFileCode != null && shareFileCode.trim().length() > 0) {
      
      // E.g. a 32-character code is sent as inputLongShareCode and a 10-character one as
      // inputShareCode; both intents carry FLAG_ACTIVITY_CLEAR_TOP.
      if(shareFileCode.length()>=32){
        
        Intent intent = new Intent();
        intent.putExtra("inputLongShareCode", shareFileCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(ctx, ShareUrlRedirectActivity.class);
        // The prepared intent is passed to BackGroundLoginTask instead of being started here.
        backgroundLoginTask = new BackGroundLoginTask(ctx,intent,false);
        backgroundLoginTask.execute((Void) null);
        
        
      }else{
        
        Intent intent = new Intent();
        intent.putExtra("inputShareCode", shareFileCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(ctx, ShareUrlRedirectActivity.class);
        backgroundLoginTask = new BackGroundLoginTask(ctx,intent,false);
        backgroundLoginTask.execute((Void) null);
        
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

  };

  /**
   * Only ACTION_VIEW yields a code; any other action returns null and onCreate starts nothing.
   */
  private String getInputData(Intent extraIntent) {
    String shareFileCode = null;

    String action = extraIntent.getAction();
    if (extraIntent != null && Intent.ACTION_VIEW.equals(action)) {
      Uri uri = extraIntent.getData();
      shareFileCode = getShareCode(uri);
    }
    return shareFileCode;
  }

  /**
   * Removes the literal text ?s= and ?= from the decoded last path segment, e.g. a segment abc?s=
   * becomes abc.
   */
  private String getShareCode(Uri uri) {
    return uri.getLastPathSegment().replace("?s=", "").replace("?=", "");
  }

}
