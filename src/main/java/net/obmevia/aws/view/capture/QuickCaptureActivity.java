/*
 * Launches one quick capture (photo, video, audio or note, picked by the "quickCapture" intent
 * extra) and queues the resulting file for upload to the account's saved quick-upload folder, then
 * finishes. If no folder is saved yet, onCreate first opens SelectTargetFolderActivity (request
 * 100) or runs GoMySyncTask. onActivityResult handles both kinds of result: a picked folder is
 * saved and the capture restarts, while a capture result becomes an UploadItem handed to
 * addCreateUploadTask. uploadFolderId, PhotoPath, quickCapture and mDate carry state between
 * okClick and onActivityResult.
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
import android.provider.MediaStore;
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

import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;

public class QuickCaptureActivity extends Activity {
	private Context ctx;
	private final static String TAG = "QuickCaptureActivity";
	private InputFileNameDialog inputFileNameDialog;
	private ApiConfig apicfg;
	/**
	 * Any value not above zero counts as "no folder saved". In that case onCreate goes to folder
	 * selection instead of capturing.
	 */
	private long uploadFolderId = -999L;
	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<File> auxFile = new ArrayList<File>();
	/**
	 * Values 0 to 3 pick camera, video, audio or note in okClick, and any other value makes
	 * okClick finish. The value -1 means the extra was absent, and startCaptureProcess then goes
	 * to splash.
	 */
	private int quickCapture = -1;
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Fixed when the instance is built, so every upload name made here shares one yyyyMMddHHmmss
	 * stem: a recorded "clip.mp4" is renamed to that stem plus ".mp4".
	 */
	private Date mDate = new Date(System.currentTimeMillis());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "QuickCaptureActivity initial");
		getIntent();
		// A missing config or blank userid sends the user to splash. uploadFolderId then keeps
		// -999, so the folder branch below still runs.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0) {
			ASUSWebstorage.goSplash(ctx);
		} else {
			ASUSWebstorage.getAccSetting(apicfg.userid);
			uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;
		}
		if (uploadFolderId > 0) {
			// 可以正常上傳
			startCaptureProcess();
		} else {
			// 跳出intent 叫使用者去設定
			Intent intent = new Intent();
			intent.putExtra("windowtitle", ctx.getString(R.string.long_click_set_upload));
			intent.setClass(ctx, SelectTargetFolderActivity.class);
			// With a known MySync folder, the picker opens there and its answer comes back to
			// onActivityResult as request 100. Otherwise GoMySyncTask is run to obtain that folder
			// first.
			if (apicfg != null && apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.trim().length() > 0) {
				intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
				intent.putExtra("rulesave", getString(R.string.btn_complete));
				intent.putExtra("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
				startActivityForResult(intent, 100);
			} else {
				// 先去取得my sync folder id
				GoMySyncTask task = new GoMySyncTask(ctx, apicfg, true, true);
				task.execute((Void) null);
			}
		}
	}

	private void startCaptureProcess() {
		// Upload tasks made by the name dialog go through the same queue path as direct captures.
		inputFileNameDialog = new InputFileNameDialog() {

			@Override
			protected void addUploadTask(Context ctx, UploadItem ui) {
				addCreateUploadTask(ctx, ui);
			}

		};
		// Read from the launching intent on every call, including the call made after a folder is
		// picked in onActivityResult.
		quickCapture = getIntent().getIntExtra("quickCapture", -1);
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "bind service ok");
		if (quickCapture != -1) {
			// The View argument is not read by okClick, so null is passed.
			okClick(null);
		} else
			ASUSWebstorage.goSplash(ctx);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private String PhotoPath;
	public void okClick(View v) {
		// Cleared so that a path from an earlier capture cannot satisfy the photo checks in
		// onActivityResult.
		PhotoPath = null;
		switch (quickCapture) {
		case 0:
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "Camera is pressed");
			String CAMERA_ROOT = ExternalStorageHandler.getCamRoot();
			// A null root shows the storage error toast and starts nothing, so this activity stays
			// open.
			if (CAMERA_ROOT == null) {
				AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
			} else {
				File cr = new File(CAMERA_ROOT);
				cr.mkdirs();
				// The camera is told to write CAMERA_ROOT/<stamp>.jpg through EXTRA_OUTPUT.
				// PhotoPath keeps that path because the result may carry no data intent.
				String fn = dateFormat.format(mDate) + ".jpg";
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				File newFile = new File(cr.getPath(), fn);
				cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(newFile));
				PhotoPath = newFile.getPath();
				startActivityForResult(cameraIntent, 0);
			}
			break;
		case 1:
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "Camcord is pressed");
			// No output location is given here, so the recorded file is found later from the
			// result's data URI.
			Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 1);
			break;
		case 2:
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "Audio is pressed");
			String ADO_ROOT = ExternalStorageHandler.getAdoRoot();
			if (ADO_ROOT == null)
				AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
			else {
				// The audio and note dialogs return their file path in the "fileuri" extra, which
				// the request 2 and 3 case reads.
				Intent bi = new Intent();
				bi.setClass(ctx, DialogAudioActivity.class);
				bi.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(bi, 2);
			}
			break;
		case 3:
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "Note is pressed");
			String NOT_ROOT = ExternalStorageHandler.getNotRoot();
			if (NOT_ROOT == null)
				AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
			else {
				Intent bi = new Intent();
				bi.setClass(ctx, DialogNoteActivity.class);
				bi.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				bi.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(bi, 3);
			}
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Shown when the folder picker returned no extras or no account setting was found. Confirming
	 * reruns GoMySyncTask with freshly read config.
	 */
	private void showToSetUploadFolder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(R.string.widget_set_upload_empty).setCancelable(false).setPositiveButton(
				R.string.Btn_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						GoMySyncTask task = new GoMySyncTask(ctx, ASUSWebstorage.getApiCfg("0"), true, true);
						task.execute((Void) null);
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Config and folder id are reread on every result, so the branches below use the current
		// account state.
		apicfg = ASUSWebstorage.getApiCfg("0");
		ctx = this;
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0) {
			ASUSWebstorage.goSplash(ctx);
		} else {
			ASUSWebstorage.getAccSetting(apicfg.userid);
			uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;
		}
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "requestCode:" + requestCode + " resultCode:"
					+ resultCode);
		// Request 100 is the folder picker started in onCreate.
		if (resultCode == RESULT_OK
				&& requestCode == 100 && data != null) {
			Bundle bd = data.getExtras();
			if (bd != null) {
				String currentTargetFolder = bd
						.getString("currentTargetFolder");
				String currentTargetFolderDisplay = bd
						.getString("currentTargetFolderDisplay");
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "currentTargetFolder:" + currentTargetFolder
							+ "/" + currentTargetFolderDisplay);
				if (ASUSWebstorage.getAccSetting(apicfg.userid) != null) {
					if (ASUSWebstorage.DEBUG)
						Log.d(TAG, "ASUSWebstorage.accSetting:" + ASUSWebstorage.accSetting.userid);
					// Long.parseLong throws NumberFormatException if the returned id is not
					// numeric.
					ASUSWebstorage.accSetting.quickUploadFolder = Long
					.parseLong(currentTargetFolder);
					ASUSWebstorage.accSetting.quickUploadFolderName = currentTargetFolderDisplay;
					AccSettingHelper.updateQuickUploadSetting(ctx, ASUSWebstorage.accSetting);
					uploadFolderId = ASUSWebstorage.accSetting.quickUploadFolder;
					// The folder is now positive, so the capture starts as it would have from
					// onCreate.
					startCaptureProcess();
				}
				else{
					showToSetUploadFolder();					
				}
			} else {
				showToSetUploadFolder();
			}
		} else if ((resultCode == RESULT_OK && (data != null || requestCode == 0)) || (requestCode == 0 && PhotoPath != null && new File(PhotoPath).exists()) || (PhotoPath != null && requestCode == 0 && new File(PhotoPath).exists())) {
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "requestCode(1):" + requestCode);
			switch (requestCode) {
			case 0:
				Uri currImageURI = null;
				String fn = null;
				// A returned URI is resolved through its "_data" column. Without one, the
				// EXTRA_OUTPUT path set in okClick is used.
				if (data != null && data.getData() != null) {
					currImageURI = data.getData();
					fn = getRealPathFromURI(currImageURI, "_data");
				} else {
					fn = PhotoPath;
				}
				if (fn != null && fn.trim().length() > 0) {
					File file = new File(fn);
					int retry = 0;
					try {
						// Polls at most 4 times at 500 ms, waiting about 2 s in total for the
						// camera to finish writing. An interruption simply ends the wait.
						while (!file.exists() && retry < 4) {
							retry++;
							Thread.sleep(500);
						}
					} catch (Exception e) {
					}
					if (file.exists()) {
						// The extension keeps its dot, so "IMG.jpg" gives ".jpg". A name without a
						// dot gives an empty extension and the upload name is only the stamp.
						int dotPos = file.getName().lastIndexOf(".");
						String fileExt = "";
						if (dotPos > -1) {
							fileExt = file.getName().substring(dotPos).trim();
						}
						String newName = dateFormat.format(mDate) + fileExt;
						// The sixth argument is the kind used in this method: 0 for photo and
						// video, 1 for audio, 2 for note.
						UploadItem ui = new UploadItem(apicfg.userid,
								apicfg.deviceId, file.getAbsolutePath(),
								newName, file.length(), 0,
								uploadFolderId, "");
						addCreateUploadTask(ctx, ui);
					} else {
						AWSToast.makeText(ctx.getApplicationContext(), "Fail!", Toast.LENGTH_LONG).show();
						((Activity) ctx).finish();
					}
				} else {
					// No usable path: a dialog is shown, and its OK button finishes the activity.
					ctx = this;
					AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
					dialog.setTitle(R.string.setting_changed_msg);
					dialog.setNeutralButton(ctx.getResources().getText(R.string.app_ok),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity) ctx).finish();
						}
					});
					dialog.show();
				}
				break;
			case 1:
				Uri currImageURI1 = data.getData();
				fn = getRealPathFromURI(currImageURI1, "_data");
				File file = new File(fn);
				int dotPos = file.getName().lastIndexOf(".");
				String fileExt = "";
				if (dotPos > -1) {
					fileExt = file.getName().substring(dotPos).trim();
				}
				String newName = dateFormat.format(mDate) + fileExt;
				UploadItem ui = new UploadItem(apicfg.userid, apicfg.deviceId,
						file.getAbsolutePath(), newName, file.length(), 0,
						uploadFolderId, "");
				addCreateUploadTask(ctx, ui);
				break;
			case 2:
			case 3:
				// Audio and note results share this handling, and requestCode chooses kind 1 or 2.
				Bundle bd = data.getExtras();
				if (bd != null) {
					String fileUri = bd.getString("fileuri");
					file = new File(fileUri);
					dotPos = file.getName().lastIndexOf(".");
					fileExt = "";
					if (dotPos > -1) {
						fileExt = file.getName().substring(dotPos).trim();
					}
					newName = dateFormat.format(mDate) + fileExt;
					if (requestCode == 2) // for audio
						ui = new UploadItem(apicfg.userid, apicfg.deviceId,
							file.getAbsolutePath(), newName, file.length(), 1,
							uploadFolderId, "");
					else
						// for note
						ui = new UploadItem(apicfg.userid, apicfg.deviceId,
								file.getAbsolutePath(), newName, file.length(),
								2, uploadFolderId, "");
					addCreateUploadTask(ctx, ui);
				}
				else{
					((Activity) ctx).finish();
				}
				break;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			((Activity) ctx).finish();
		}
	}

	/*
	 * get the path in media uri style
	 */
	public String getRealPathFromURI(Uri contentUri, String type) {
		String filePath = null;
		String[] proj = { type };
		// managedQuery leaves the cursor's lifecycle to this activity, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(type);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		}
		else
            filePath = contentUri.toString().replace("file:///", "/");
		return filePath;
	}

	private void addCreateUploadTask(final Context ctx, final UploadItem ui) {
		try {
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "addCreateUploadTask");
			// The item is stored in the upload queue before the uploader is started, so the
			// uploader can find it there.
			UploadQueueHelper.insertUploadItem(
					ctx.getApplicationContext().getApplicationContext(), ui);
			Log.d("TAG", "start upload");
			AWSUploader.startUploadTask(ctx, true);
		} catch (Exception e) {

		} finally {
			// Runs even after an exception, which the catch block swallows: the "added to upload
			// queue" toast shows and the activity finishes either way.
			AWSToast.makeText(ctx.getApplicationContext(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
			finish();
		}
	}

}
