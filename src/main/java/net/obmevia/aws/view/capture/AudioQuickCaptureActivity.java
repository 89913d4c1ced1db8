/*
 * Entry point for audio quick capture, run outside the main flow. onCreate looks up the account's
 * quick-upload folder. If one is set, it opens DialogAudioActivity with that folder id and
 * finishes. Otherwise it shows a message and finishes when the user confirms. onActivityResult
 * takes a request-code-2 result holding "fileuri", renames the file to a timestamp plus its
 * extension, queues it for upload and starts the uploader.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;

public class AudioQuickCaptureActivity extends Activity {
	private static final String TAG = "AudioQuickCaptureActivity";

	private Context ctx;

	private ApiConfig apicfg;

	/**
	 * -999 marks no folder; any value of 0 or below counts as unset in onCreate.
	 */
	private long uploadFolderId = -999;

	private ArrayList<String> filePath = new ArrayList<String>();

	private ArrayList<File> auxFile = new ArrayList<File>();

	private int quickCapture = -1;

	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Fixed when the activity is created, so uploaded names carry the creation time rather than
	 * the time the recording finished.
	 */
	private Date mDate = new Date(System.currentTimeMillis());

	private InputFileNameDialog inputFileNameDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		Intent intent = this.getIntent();

		apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg != null && apicfg.userid != null
				&& apicfg.userid.trim().length() != 0) {
			ASUSWebstorage.getAccSetting(apicfg.userid);
			uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;
		} else
			ASUSWebstorage.goSplash(ctx);

		if (uploadFolderId > 0) {
			inputFileNameDialog = new InputFileNameDialog() {
				@Override
				protected void addUploadTask(Context ctx, UploadItem ui) {
					addCreateUploadTask(ctx, ui);
				}
			};

			okClick(null);
		} else {
			// When the user id is missing, goSplash has already been called and no dialog is shown
			// here.
			if (apicfg != null && apicfg.userid != null
					&& apicfg.userid.trim().length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(R.string.widget_set_upload_empty)
						.setCancelable(false)
						.setPositiveButton(R.string.Btn_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										((Activity) ctx).finish();

									}
								}).show();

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

	}

	public void okClick(View convertView) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "Audio is pressed");

		// A null audio root only shows a toast and leaves this activity open. Otherwise the
		// recorder screen is started without a result request and this activity finishes.
		if (ExternalStorageHandler.getAdoRoot() == null)
			AWSToast.makeText(ctx.getApplicationContext(),
					R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
		else {
			Intent mIntent = new Intent();
			mIntent.setClass(ctx, DialogAudioActivity.class);
			mIntent.putExtra("uploadFolder", uploadFolderId);
			startActivity(mIntent);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		apicfg = ASUSWebstorage.getApiCfg("0");
		ctx = this;

		if (apicfg != null && apicfg.userid != null
				&& apicfg.userid.trim().length() != 0) {
			ASUSWebstorage.getAccSetting(apicfg.userid);
			uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;
		} else
			ASUSWebstorage.goSplash(ctx);

		// Request code 0 with null data passes this check, but the switch handles only code 2.
		if (resultCode != RESULT_OK
				|| (data == null && requestCode != 0)) {
			((Activity) ctx).finish();
			return;
		}

		File datafile = null;
		String newFileNameAndExt = "";
		UploadItem ui;
		switch (requestCode) {
		case 2:
			Bundle mIntent = data.getExtras();
			if (mIntent != null) {
				String fn = mIntent.getString("fileuri");

				datafile = new File(fn);
				String ext = "";
				// For example, "x123.amr" gives ".amr" and a new name of timestamp plus ".amr". A
				// name without a dot gets no extension.
				int extPoi = datafile.getName().lastIndexOf(".");
				if (extPoi > -1)
					ext = datafile.getName().substring(extPoi).trim();

				newFileNameAndExt = dateFormat.format(mDate) + ext;

				ui = new UploadItem(apicfg.userid, apicfg.deviceId,
						datafile.getAbsolutePath(), newFileNameAndExt,
						datafile.length(), 1, uploadFolderId,
						"");
				addCreateUploadTask(ctx, ui);
			} else
				((Activity) ctx).finish();
			break;
		}

	}

	public String getRealPathFromURI(Uri contentUri, String type) {

		String[] proj = { type };
		String s = "";
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(type);
			cursor.moveToFirst();
			s = cursor.getString(column_index);
		} else
			s = contentUri.toString().replace("file:///", "/");

		return s;
	}

	private void addCreateUploadTask(Context ctx, UploadItem ui) {
		// The item is queued before the uploader starts so the uploader can pick it up. Errors
		// from starting the uploader are ignored, and the activity finishes either way.
		UploadQueueHelper.insertUploadItem(ctx, ui);
		try {
			AWSUploader.startUploadTask(ctx, true);
		} catch (Exception e) {
		} finally {
			finish();
		}

	}

}
