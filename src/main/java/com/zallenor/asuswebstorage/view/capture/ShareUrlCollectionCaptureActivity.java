/*
 * Receives a VIEW intent for a share link and forwards the URI's last path segment, whatever its
 * length, to ShareUrlRedirectActivity as inputLongShareCode through a BackGroundLoginTask. A blank
 * or missing segment starts nothing.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.ansytask.BackGroundLoginTask;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class ShareUrlCollectionCaptureActivity extends Activity {

  private static final String TAG = "ShareUrlCollectionCaptureActivity";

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

    String itm1 = getInputData(getIntent());

    if (itm1 != null && itm1.trim().length() > 0) {

      // No length check is made here, so even a short code travels under inputLongShareCode.
      Intent it = new Intent(ctx, ShareUrlRedirectActivity.class);
      it.putExtra("inputLongShareCode", itm1);
      it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      backgroundLoginTask = new BackGroundLoginTask(ctx, it,false);
      backgroundLoginTask.execute((Void) null);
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
   * Only ACTION_VIEW is handled, and the segment is returned as is, so no ?s= text is stripped as
   * in the single-share capture.
   */
  private String getInputData(Intent extraIntent) {
    Uri itm1 = null;
    String urlCode = null;

    String action = extraIntent.getAction();
    if (extraIntent != null && Intent.ACTION_VIEW.equals(action)) {
      Log.e(TAG, "Action_view in!!!");
      itm1 = extraIntent.getData();
      urlCode = itm1.getLastPathSegment();
      Log.e(TAG, urlCode);

    }
    return urlCode;
  }

}
