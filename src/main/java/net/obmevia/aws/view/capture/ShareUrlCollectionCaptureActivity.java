/*
 * Receives a VIEW intent and takes the last path segment of its URI as a share code. If the code
 * is not blank, it hands a background login task an intent for ShareUrlRedirectActivity. Unlike
 * the sibling capture screen, there is no length test and no stripping of query markers: every
 * code is sent under "inputLongShareCode" exactly as it was read.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.ansytask.BackGroundLoginTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.model.InputFileNameDialog;

public class ShareUrlCollectionCaptureActivity extends Activity {
	private static final String TAG = "ShareUrlCollectionCaptureActivity"; 
	private BackGroundLoginTask backgroundLoginTask;
	private ServiceConnection mConnection;
	private ApiConfig apicfg;
	private InputFileNameDialog inputFileNameDialog;
	private long uploadFolderId = -999;
	private boolean bBind = false;
	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<File> auxFile = new ArrayList<File>();
	private String PhotoPath;
	private int quickCapture = -1;
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private Date mDate = new Date(System.currentTimeMillis());
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;		
		String shareCode = null;
		shareCode = getInputData(getIntent());
		
		// The blank test uses a trimmed copy, but the code is forwarded untrimmed.
		if (shareCode!=null && shareCode.trim().length() > 0) {
				// Because this path always uses "inputLongShareCode", even a short code reaches
				// the redirect under the long-code key.
				Intent it = new Intent(ctx, ShareUrlRedirectActivity.class);
				it.putExtra("inputLongShareCode", shareCode);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				backgroundLoginTask = new BackGroundLoginTask(ctx, it, false);
				backgroundLoginTask.execute(null, (Void[]) null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}	
	
	/**
	 * returns null if no data
	 */
	private String getInputData(Intent it) {
		String action = it.getAction(); 
		String shareCode = null;
		// Any action other than VIEW returns null. For VIEW, the segment is returned as
		// getLastPathSegment gives it, already URL-decoded, with no further cleanup.
		if (it!=null && Intent.ACTION_VIEW.equals(action)) {
			Log.e(TAG, "Action_view in!!!");
			Uri u = it.getData();
			shareCode = u.getLastPathSegment();
			Log.e(TAG, shareCode);
		}
		return shareCode;
	}		
}
