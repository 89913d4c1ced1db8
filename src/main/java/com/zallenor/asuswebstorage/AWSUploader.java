/*
 * Runs one background upload loop over a stored upload queue and reports results through
 * broadcasts and a status notification. startUploadTask applies the Wi-Fi-only preference and a
 * shared lock flag, then launches a single StartUploadTask. That task calls nextUpload repeatedly,
 * and nextUpload takes the top queue row and passes it to itemUpload, which runs the upload model
 * and maps API error codes onto queue statuses. When the loop reports it is done, queueEmpty stops
 * the task, releases the lock flag and posts a summary built from three status counts. Pause,
 * restart, logout and session-expiry paths all share the static fields and the application's
 * upload lock, so these fields have to be changed together.
 */
package com.zallenor.asuswebstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brireria.homecloud.NatCallbackFunc;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.AnalyticsUtil;
import com.brireria.webstorage.util.PrefUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.ansytask.HomeCloudConnectAndUploadTask;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.model.UploadModel;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AutoUploadHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;

import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.UploadingStatus;
import net.obmevia.aws.api.exception.APIException;

public class AWSUploader {
	private static final String TAG = "Uploader";

	/**
	 * A drawable resource id is reused as the notification id; every notify and cancel call in
	 * this class uses it, so each update replaces the single upload notification.
	 */
	private static final int NOTIFY_ID = R.drawable.icon_uploading_done;
	/**
	 * Action of the per-item result broadcast sent by broadcastUploadMsg.
	 */
	public static final String UPLOADSERVICE = ASUSWebstorage.servicePackageName + ".UploadService";
	/**
	 * Bundle keys that broadcastUploadMsg fills for the UPLOADSERVICE broadcast.
	 */
	public static final String broadcastUploadRowKey = "UploadRow";
	public static final String broadcastUploadFolderKey = "UploadFolder";
	public static final String broadcastUploadFileIdKey = "FileId";
	public static final String broadcastUploadIsSameFileKey = "IsSameFile";
	/**
	 * Progress action; this class only sends it with percent -1 and the queue row in "upid", after
	 * an API error or status code 219.
	 */
	public static final String UPLOADPERCENTUPDATE = ASUSWebstorage.servicePackageName + ".UploadPercentUpdate";

	/**
	 * True while the StartUploadTask loop should keep going; clearing it ends the loop once the
	 * current nextUpload call returns.
	 */
	public static boolean isUploading = false;

	/**
	 * When set, queueEmpty skips the summary notification once and resets the flag.
	 */
	public static boolean isNetworkChange = false;
	/**
	 * Queue row currently being uploaded, or null; only the two setters below also refresh
	 * UploadingStatus.isUploading.
	 */
	public static UploadItem uploadingItem = null;
	/**
	 * The running StartUploadTask; pauseUploadTask and queueEmpty check it, and queueEmpty and
	 * logout cancel it.
	 */
	public static StartUploadTask uploadTasker = null;
	/**
	 * Reset to true at loop start; if it becomes false, the loop stops and reports the queue as
	 * finished.
	 */
	public static boolean isSpaceEnough = true;
	/**
	 * Set by restartUploadTask and cleared at the start of startUploadTask; while set, onCancelled
	 * and queueEmpty launch a new task instead of ending.
	 */
	private static boolean toRestart = false;

	/**
	 * Index 0 is the success count: it is seeded by getSuccessCnt, incremented per uploaded file
	 * and shown as the notification number. queueEmpty replaces the whole array with
	 * getAllStatusCnt and prints all three values.
	 */
	public static int[] uploadCnt = new int[] { 0, 0, 0 };

	/**
	 * Created lazily and shared by updateNotification and queueEmpty.
	 */
	private static NotificationManager notificationManager = null;

	private final long MYCOLLECTION_ROOT_ID = 0L;


	public static boolean getIsUploading() {
		return isUploading;
	}

	/**
	 * The API-side flag is true only when both values hold; for example, isUploading true with no
	 * current item gives false.
	 */
	public static void setIsUploading(boolean _isUploading) {
		isUploading = _isUploading;
		UploadingStatus.isUploading = (uploadingItem != null) && (isUploading);
	}

	public static UploadItem getUploadingItem() {
		return uploadingItem;
	}

	/**
	 * Recomputes the same combined flag as setIsUploading.
	 */
	public static void setUploadingItem(UploadItem _uploadingItem) {
		uploadingItem = _uploadingItem;
		UploadingStatus.isUploading = (uploadingItem != null) && (isUploading);
	}

	/**
	 * Acts only when account "0" has a user id, photo auto-upload is on and the queue has a row
	 * for the upload target. An upload home id that is non-empty and not "0" selects the
	 * home-cloud connection path; otherwise the web storage path is used.
	 */
	public static void photoAutoUpload(Context ctx) {
		ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
		if ((apiCfg != null) && !StringUtil.isEmpty(apiCfg.userid)) {
			AccSetting accSetting = ASUSWebstorage.getAccSetting(apiCfg.userid);
			ApiConfig uploadConfig = AwsConfigHelper.getConfig(accSetting.userid, accSetting.uploadHomeid);
			Log.i(TAG, "autoUploadPhoto:" + accSetting.autoUploadPhoto + ",accSetting.uploadHomeid:" + accSetting.uploadHomeid);
			if ((accSetting.autoUploadPhoto > 0) && (null != UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), accSetting.userid, accSetting.uploadHomeid, PrefUtil.isUseWifiLimit(ctx)))) {
				if (!StringUtil.isEmpty(accSetting.uploadHomeid) && !accSetting.uploadHomeid.equals("0")) {
					Log.i(TAG, "HomeCloud photoAutoUpload");
					final ApiConfig config = AwsConfigHelper.getConfig(accSetting.userid, accSetting.uploadHomeid);
					// The access code is copied onto the config only when the config has a user
					// id.
					if (!StringUtil.isEmpty(config.userid)) {
						config.accessCode = accSetting.uploadHomeAccesscode;
					}

					// Both callbacks are marked as auto-upload, and the LAN callback as not a
					// switch, before the connect-and-upload task runs.
					NatCallbackFunc ncf = new NatCallbackFunc(ctx);
					ncf.isAutoUpload = true;
					LanHomeCloudCallback lhcc = new LanHomeCloudCallback(ctx, config, accSetting.uploadHomeid);
					lhcc.isSwitch = false;
					lhcc.isAutoUpload = true;
					NatHomecloudCallback nhcc = new NatHomecloudCallback(ncf, accSetting.uploadHomeAccesscode,
							config.userid, accSetting.uploadHomeid, "");
					HomeCloudConnectAndUploadTask conn = new HomeCloudConnectAndUploadTask(ctx, config,
							"relay.example", accSetting.uploadHomeid, accSetting.uploadHomeAccesscode, lhcc, nhcc);
					conn.execute();
				} else {
					Log.i(TAG, "WebStorage photoAutoUpload");
					(new AsyncTask<Void, Void, Long>() {
						@Override
						protected Long doInBackground(Void... params) {
							long rtnVal = -99999999L;
							if (accSetting.autoUploadPhoto > 0) {
								if (StringUtil.isEmpty(uploadConfig.MySyncFolderId)) {
									uploadConfig.MySyncFolderId = AWSUtil.getmysyncfolder(ctx);
								}
								if (!StringUtil.isEmpty(uploadConfig.MySyncFolderId)) {
									rtnVal = AWSUtil.createfolder(ctx, uploadConfig.userid, uploadConfig.deviceId, Long
											.parseLong(uploadConfig.MySyncFolderId), ctx
											.getString(R.string.brireria_cameraupload_dirname), "");
								}
							}
							return rtnVal;
						};

						@Override
						protected void onPostExecute(Long result) {
							// Only a real folder id is stored in the settings and the queued rows.
							// After that, mediaAutoUploadProcess starts the queue; it requires
							// photoUploadFolder > 0.
							if (result != -99999999L) {
								accSetting.photoUploadFolder = result;
								AccSettingHelper.saveSetting(ctx, accSetting);
								UploadQueueHelper.updatePhotoUploadFolder(ctx, uploadConfig.userid, uploadConfig.deviceId, String
										.valueOf(result));
								AWSUploader.mediaAutoUploadProcess(ctx, uploadConfig);
							}
						};
					}).execute();
				}
			}
		}
	}

	/**
	 * A pending restart is consumed by clearing toRestart first. Under the Wi-Fi-only preference,
	 * upload is enabled only while Wi-Fi is connected, and forced bypasses that check.
	 */
	public static void startUploadTask(final Context ctx, boolean forced, String userId, String deviceId) {
		ApiConfig apiCfg = AwsConfigHelper.getConfig(userId, deviceId);
		toRestart = false;

		boolean uploadEnable = false;
		{
			if (PrefUtil.isLimitWifiUpload(ctx)) {
				if (AWSFunction.isWifiConnect(ctx)) {
					uploadEnable = true;
					finish();
					Log.e(TAG, "Wifi Limit and connecting");
				} else {
					uploadEnable = false;
					finish();
					Log.e(TAG, "Wifi Limit and disconnecting");
				}
			} else {
				uploadEnable = true;
				finish();
				Log.e(TAG, "Wifi Not Limit");
			}
		}
		if (!uploadEnable && !forced) {
			return;
		}

		Log.i(TAG, "start upload task - userId:" + userId + " deviceId:" + deviceId);
		Log.i(TAG, "isUploading:" + isUploading);
		// If the loop is already running, nothing happens; otherwise the success count is seeded
		// so notification numbers continue from stored successes.
		if (!isUploading) {
			uploadCnt[0] = UploadQueueHelper.getSuccessCnt(ctx.getApplicationContext(), userId, deviceId);
			if (ASUSWebstorage.isNeed2ReGetApiconfig(apiCfg)) {
				return;
			}

			// uploadTasking, guarded by the lock, makes sure only one task is launched; it is
			// released by cancelUploadFile, queueEmpty and logout.
			synchronized (ASUSWebstorage.uploadTaskLock) {
				if (ASUSWebstorage.uploadTasking) {
					return;
				} else {
					ASUSWebstorage.uploadTasking = true;
				}
				uploadTasker = new StartUploadTask(ctx, userId, deviceId);
				uploadTasker.execute((Void[]) null);
				finish();
			}
		}
	}

	/**
	 * Uses the config of account "0".
	 */
	public static void startUploadTask(final Context ctx, boolean forced) {
		ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
		startUploadTask(ctx, forced, apiCfg.userid, apiCfg.deviceId);
	}

	/**
	 * Works only while the loop runs and the task is live. It marks the current row -2 and clears
	 * uploadingItem, but it does not stop the task itself.
	 */
	public static void pauseUploadTask(Context ctx) {
		if (isUploading) {
			if ((uploadTasker == null) || uploadTasker.isCancelled()) {
				return;
			}

			UploadItem item = uploadingItem;
			if (item != null) {
				UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), item.idx, -2,
						item.uploadFileName, item.uploadFileId);
			}
			uploadingItem = null;
		}
	}

	/**
	 * toRestart is set before pausing so that a later onCancelled or queueEmpty launches a new
	 * task.
	 */
	public static void restartUploadTask(Context ctx) {
		toRestart = true;
		pauseUploadTask(ctx);
	}

	/**
	 * Returns true when the loop should stop: the config lacks a user id or gateway, the queue has
	 * no top row, or an exception escapes. Otherwise the loop continues if the row has status 0,
	 * if itemUpload returns true, or if internet is available.
	 */
	public static boolean nextUpload(Context ctx, ApiConfig apiCfg, boolean recordFinish) {
		boolean toFinish = true;

		try {
			if ((apiCfg == null) || StringUtil.isEmpty(apiCfg.userid) || StringUtil.isEmpty(apiCfg.ServiceGateway)) {
				uploadingItem = null;
				return true;
			}

			UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apiCfg.userid,
					apiCfg.deviceId, PrefUtil.isUseWifiLimit(ctx));
			if (ui != null) {
				Log.e("AWSService", "now upload item: " + ui.uploadFileName);
				uploadingItem = ui;

				// Because of short-circuit evaluation, a status-0 row is not uploaded here. For
				// example, a row with status -1, a failed upload and no internet clears the item
				// and ends the loop.
				if ((ui.status == 0) ||
						itemUpload(ctx, apiCfg, ui, recordFinish) ||
						ASUSWebstorage.haveInternet()) {
					toFinish = false;
				} else {
					uploadingItem = null;
				}
			} else {
				uploadingItem = null;
			}
		} catch (Exception e) {
			if (ASUSWebstorage.DEBUG) {
				e.printStackTrace();
			}
		}

		return toFinish;
	}

	/**
	 * Returns false at once for a negative folder or no internet. It returns true only when
	 * um.upload completes without an APIException. Any other exception propagates to nextUpload's
	 * catch.
	 */
	public static boolean itemUpload(final Context ctx, ApiConfig apiCfg, UploadItem ui, boolean recordFinish) {
		if ((ui.uploadFolder < 0) || !ASUSWebstorage.haveInternet()) {
			return false;
		}

		UploadItem rui = null;
		UploadModel.UploadReturn ur = new UploadModel.UploadReturn();
		// -999 is the file id kept when no upload result arrives.
		ur.rtnFileId = -999;
		final UploadModel um = new UploadModel(ctx, apiCfg) {

			@Override
			protected void reportProgress(UploadItem ui, int progress) {
				super.reportProgress(ui, progress);
			}

			@Override
			protected void successUploadFile(UploadItem ui) {
				super.successUploadFile(ui);
				Log.e("AWSService", "upload success: " + ui.uploadFileName + ", " + ui.status);

				if (ui.isAutoUpload > 0) {
					AutoUploadHelper.insertUploadItem(ctx, ui);
				}
				updateNotification(getCtx(), NOTIFY_ID, ctx.getString(R.string.dialog_upload_finish),
						BaseDrawerActivity.class, getApicfg().userid, getApicfg().deviceId);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("完成狀態", "0");
				AnalyticsUtil.sendEvent(getCtx(),hashMap,"上傳");
			}

			@Override
			protected void cancelUploadFile(UploadItem ui) {
				super.cancelUploadFile(ui);
				// Releases the lock flag, wakes one waiter on the lock and ends the loop.
				synchronized (ASUSWebstorage.uploadTaskLock) {
					ASUSWebstorage.uploadTaskLock.notify();
					ASUSWebstorage.uploadTasking = false;
					isUploading = false;
				}
			}
		};

		boolean toFinish = true;
		boolean toClearItem = true;
		try {
			updateNotification(ctx, R.drawable.ic_uploading, ctx.getString(R.string.dialog_uploading),
					BaseDrawerActivity.class, apiCfg.userid, apiCfg.deviceId);

			// The second argument is false only for uptype 6.
			ur = um.upload(ui, (ui.uptype != 6) ? true : false);
			// A deduplicated result is broadcast without the same-name flag and is not counted. A
			// new file id is broadcast with that flag and increments the success count, for
			// example from 3 to 4.
			if(ur.isDedup)	{
				broadcastUploadMsg(ctx, ui.idx, ui.uploadFolder, ur.rtnFileId);
			} else if (ur.rtnFileId > 0)	{
				broadcastUploadMsg(ctx, ui.idx, ui.uploadFolder, ur.rtnFileId, ur.isSameFileName);
				uploadCnt[0] = uploadCnt[0] + 1;
			}
			// For code 219, listeners still receive percent -1 for the row.
			if(ur.statusCode == 219)	{
				Intent in = new Intent();
				in.setAction(UPLOADPERCENTUPDATE);
				in.setPackage(ctx.getPackageName());
				in.putExtra("percent", -1);
				in.putExtra("upid", ui.idx);
				ctx.sendBroadcast(in);
			}
		} catch (APIException e) {
			// The row is read again to see whether it was removed or paused while uploading.
			rui = UploadQueueHelper.getUploadQueueItem(ctx, ui.idx);
			if (rui == null) {
				// the item is gone from the queue, keep the current uploading item
				toClearItem = false;
				return false;
			}
			// -2 is the paused status written by pauseUploadTask; the row is left unchanged.
			if (rui.status == -2) {
				return false;
			}

			// On 403 with internet and without open-id login, the token is cleared and saved, then
			// revalidated. NG logs out with the password-changed message; any other result reloads
			// the config. With open-id, the user is logged out as session expired.
			if ((e.status == 403)
					&& ASUSWebstorage.haveInternet()) {
				if (!ctx.getResources().getBoolean(R.bool.use_open_id)) {
					apiCfg = ASUSWebstorage.getApiCfg("0");
					apiCfg.setToken(null);
					AwsConfigHelper.saveConfig(ctx, apiCfg);
					LoginHandler.AAAStatus aaaStatus = LoginHandler.validateApiCfg(apiCfg);
					if (aaaStatus == LoginHandler.AAAStatus.NG) {
						stopUploadAndLogout(ctx, ctx.getString(R.string.dialog_pw_has_changed_message));
						return false;
					} else {
						apiCfg = ASUSWebstorage.getApiCfg("0");
						return false;
					}
				} else {
					stopUploadAndLogout(ctx, ctx.getString(R.string.Your_login_session_has_expired));
					return false;
				}
			}

			// Positive codes map onto the row: 214 becomes 0, 224 stays 224, and 251 is handled
			// separately and returns. Any other code is stored as-is; for example, 500 becomes
			// status 500. The row is then saved with file id -999.
			if (e.status > 0) {
				Log.e("AWSService", "upload exception status: " + e.status);
				if (e.status == 214) {
					ui.status = 0;
				} else if (e.status == 224) {
					ui.status = 224;
				} else if (e.status == 251) {
					if(ASUSWebstorage.DEBUG) Log.e(TAG, "ui.status = 251");
					// For 251, the transfer id and offset are cleared and the row is set to -1, so
					// the next attempt starts from offset 0. The cached upload list is also
					// refreshed.
					UploadQueueHelper.updateTransidAndOffset(ctx, rui.idx, "", 0, "");
					UploadQueueHelper.updateItemStatus(ctx, rui.idx, -1, rui.uploadFileName, rui.uploadFileId);
					ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(ctx, apiCfg.userid, apiCfg.deviceId);

					// restart the upload task when nothing is being uploaded
					if(uploadingItem == null){
						// Java monitors are reentrant, so the nested synchronized block in
						// startUploadTask does not block here; forced bypasses the Wi-Fi check.
						synchronized (ASUSWebstorage.uploadTaskLock) {
							if (!ASUSWebstorage.uploadTasking) {
								ASUSWebstorage.uploadTaskLock.notify();
								isUploading = false;
								startUploadTask(ctx, true);
							}
						}
					}
					return false;
				} else {
					ui.status = e.status;
				}

				UploadQueueHelper.updateItemStatus(ctx, ui.idx, ui.status, ui.uploadFileName,
						-999);
			}

			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The value is "0" only for 214 and "1" otherwise; the success hook sends "0" under
			// the same key and event name.
			hashMap.put("完成狀態", e.status == 214?"0":"1");
			AnalyticsUtil.sendEvent(ctx,hashMap,"上傳");

			Intent in = new Intent();
			in.setAction(UPLOADPERCENTUPDATE);
			in.setPackage(ctx.getPackageName());
			in.putExtra("percent", -1);
			in.putExtra("upid", ui.idx);
			ctx.sendBroadcast(in);

			// Returning false makes nextUpload fall back to haveInternet to decide whether to
			// continue.
			toFinish = false;
		} finally {
			// This runs on every return above and on success, and clears the item except when the
			// row vanished.
			if (toClearItem) {
				uploadingItem = null;
			}
		}

		return toFinish;
	}

	/**
	 * Broadcasts file id 0 for the current row and resets the upload state. The toast is posted to
	 * the main looper because this method can run on the upload thread.
	 */
	public static void stopUploadAndLogout(final Context ctx, final String message) {
		if (uploadingItem != null)
			broadcastUploadMsg(ctx, uploadingItem.idx, uploadingItem.uploadFolder, 0);
		uploadingItem = null;
		isUploading = false;
		uploadTasker = null;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
		ASUSWebstorage.logoutAndThenLogin(ctx);
	}

	public static void broadcastUploadMsg(final Context ctx, final long uploadRow, final long uploadFolder,
			final long fileId) {
		// Same broadcast with the same-file flag false.
		broadcastUploadMsg(ctx, uploadRow, uploadFolder, fileId, false);
	}
	public static void broadcastUploadMsg(final Context ctx, final long uploadRow, final long uploadFolder,
			final long fileId, boolean isSameFile) {
		Intent i = new Intent(UPLOADSERVICE);

		i.setPackage(ctx.getPackageName());

		Bundle b = new Bundle();
		b.putLong(broadcastUploadRowKey, uploadRow);
		b.putLong(broadcastUploadFolderKey, uploadFolder);
		b.putLong(broadcastUploadFileIdKey, fileId);
		b.putBoolean(broadcastUploadIsSameFileKey, isSameFile);
		i.putExtras(b);
		ctx.sendBroadcast(i);
	}

	/**
	 * status 1 means the queue is finished, and onPostExecute then calls queueEmpty.
	 */
	public static class StartUploadTask extends BaseAsyncTask {
		private boolean rtn = false;

		public StartUploadTask(Context ctx, String userId, String deviceId) {
			Log.e(TAG, "Create StartUploadTask");
			apiConfig = AwsConfigHelper.getConfig(userId, deviceId);
			context = ctx;
			usedDialog = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			isUploading = true;
			isSpaceEnough = true;

			// With no space, rtn is set true and the loop condition ends the loop. Otherwise the
			// loop stops when nextUpload returns true. If isUploading is cleared elsewhere, the
			// loop exits with rtn false, status is 0 and queueEmpty is not called.
			while (isUploading) {
				// 空間不足
				if (!isSpaceEnough) {

					isUploading = false;
					rtn = true;
					continue;
				}
				boolean tempRtn = AWSUploader.nextUpload(context, apiConfig, true);
				if (tempRtn) {
					rtn = tempRtn;
					break;
				}
			}

			status = ((rtn) ? 1 : 0);
			return null;
		}

		@Override
		protected void onCancelled() {
			if (uploadingItem != null) {
				broadcastUploadMsg(context, uploadingItem.idx, uploadingItem.uploadFolder, 0);
			}
			uploadingItem = null;
			isUploading = false;

			if (toRestart) {
				startUploadTask(context, false, apiConfig.userid, apiConfig.deviceId);
			} else {
				uploadTasker = null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (status == 1) {
				queueEmpty(context, apiConfig);
			}
		}

		/**
		 * Replaces the config the loop passes to nextUpload.
		 */
		public void addApiConfig(ApiConfig _config) {
			apiConfig = _config;
		}
	}

	private static NotificationChannel notificationChannel;
	/**
	 * The channel is created through the application helper when it is missing or when
	 * checkSystemLanguage returns true.
	 */
	public static final String channelId = "uploadChannel";

	/**
	 * stringId is used as the small icon. The uploading and done icons switch the title to the
	 * queue name and enable auto-cancel. FLAG_CANCEL_CURRENT replaces any earlier pending intent
	 * so the new extras apply.
	 */
	public static void updateNotification(final Context ctx, int stringId, final CharSequence message,
			Class<?> nextActivity, String userId, String deviceId) {
		String title = ctx.getString(R.string.app_name);

		Intent notificationIntent = new Intent(ctx, nextActivity);
		notificationIntent.putExtra("from_notifi", true);
		notificationIntent.putExtra("userId", userId);
		notificationIntent.putExtra("deviceId", deviceId);
		notificationIntent.putExtra("taskTAG", UploadQueueFragment.TAG);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		boolean isAutoCancel = false;
		if ((stringId == R.drawable.ic_uploading) || (stringId == R.drawable.icon_uploading_done)) {
			if ((uploadCnt != null) && (uploadCnt.length > 0)) {
				title = ctx.getString(R.string.queue_upload_name);
				isAutoCancel = true;
			}
		}

		android.app.Notification not = null;
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		}

		if (Build.VERSION.SDK_INT >= 26) {
			if (ASUSWebstorage.checkSystemLanguage() || (notificationManager.getNotificationChannel(channelId) == null)) {
				ASUSWebstorage.createNotificationChannel(true, false, false, false);
			}
		}

		Notification.Builder mBuilder = new Notification.Builder(ctx).setAutoCancel(isAutoCancel).setContentTitle(title)
				.setContentText(message).setContentIntent(contentIntent).setSmallIcon(stringId)
				.setWhen(System.currentTimeMillis()).setNumber(uploadCnt[0]);
		if (Build.VERSION.SDK_INT >= 16) {
			mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		}
		if (Build.VERSION.SDK_INT >= 26) {
			mBuilder.setChannelId(channelId);
		}
		not = mBuilder.getNotification();
		notificationManager.notify(NOTIFY_ID, not);
	}

	/**
	 * The order is: stop the loop, cancel the task, release the lock flag, then either restart
	 * (skipping the summary) or post it. The earlier notification is cancelled before the summary
	 * is built.
	 */
	public static void queueEmpty(Context ctx, ApiConfig apiCfg) {
		isUploading = false;

		if ((uploadTasker != null) && !uploadTasker.isCancelled()) {
			uploadTasker.cancel(true);
		}

		synchronized (ASUSWebstorage.uploadTaskLock) {
			ASUSWebstorage.uploadTasking = false;
			ASUSWebstorage.uploadTaskLock.notify();
		}

		if (toRestart) {
			startUploadTask(ctx, true, apiCfg.userid, apiCfg.deviceId);
			return;
		}

		if (notificationManager == null) {
			notificationManager = ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		}

		notificationManager.cancel(NOTIFY_ID);

		// Without a user id, the previous counts are kept.
		if ((apiCfg != null) && (apiCfg.userid != null)) {
			uploadCnt = UploadQueueHelper.getAllStatusCnt(ctx.getApplicationContext(), apiCfg.userid, apiCfg.deviceId);
		}
		String sbMessage = ctx.getString(R.string.cloud_status_0) + ":" + uploadCnt[0] + " "
				+ ctx.getString(R.string.cloud_status_999) + ":" + uploadCnt[1] + " " + ctx.getString(R.string.queue_stop)
				+ ":" + uploadCnt[2];

		Intent notificationIntent = new Intent(ctx, BaseDrawerActivity.class);
		notificationIntent.putExtra("from_notifi", true);
		notificationIntent.putExtra("userId", apiCfg.userid);
		notificationIntent.putExtra("deviceId", apiCfg.deviceId);
		notificationIntent.putExtra("taskTAG", UploadQueueFragment.TAG);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		android.app.Notification not = null;
		if (Build.VERSION.SDK_INT >= 26) {
			if (ASUSWebstorage.checkSystemLanguage() || (notificationManager.getNotificationChannel(channelId) == null)) {
				ASUSWebstorage.createNotificationChannel(true, false, false, false);
			}
		}

		Notification.Builder mBuilder = new Notification.Builder(ctx).setAutoCancel(true)
				.setContentTitle(ctx.getString(R.string.queue_upload_name)).setContentText(sbMessage)
				.setContentIntent(contentIntent).setSmallIcon(R.drawable.icon_uploading_done)
				.setWhen(System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= 16) {
			mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		}
		if (Build.VERSION.SDK_INT >= 26) {
			mBuilder.setChannelId(channelId);
		}
		if ((uploadCnt != null) && (uploadCnt.length > 0)) {
			mBuilder.setNumber(uploadCnt[0]);
		}
		not = mBuilder.getNotification();

		// No summary is shown after a network change (the flag is reset) or when all counts total
		// zero; for example, {2,1,0} shows number 2, while {0,0,0} shows nothing.
		if ((isNetworkChange) || (uploadCnt[0] + uploadCnt[1] + uploadCnt[2] <= 0)) {
			isNetworkChange = false;
			return;
		}

		Log.e("AWSService", "Show notify");
		notificationManager.notify(NOTIFY_ID, not);
	}

	/**
	 * Requires photo auto-upload on, a folder id > 0 and a queued row for the upload home id. The
	 * start is not forced, so the Wi-Fi-only check applies.
	 */
	public static void mediaAutoUploadProcess(Context ctx, ApiConfig apiCfg) {
		if ((apiCfg == null) || StringUtil.isEmpty(apiCfg.userid)) {
			return;
		}

		ASUSWebstorage aws = (ASUSWebstorage) ctx.getApplicationContext();
		AccSetting accSetting = ASUSWebstorage.getAccSetting(apiCfg.userid);
		if ((accSetting.autoUploadPhoto > 0) && (accSetting.photoUploadFolder > 0)) {
			if (null != UploadQueueHelper.getTopUploadQueueItem(ctx.getApplicationContext(), apiCfg.userid,
					accSetting.uploadHomeid, PrefUtil.isUseWifiLimit(ctx))) {
				startUploadTask(ctx, false, accSetting.userid, accSetting.uploadHomeid);
			}
		}
	}

	/**
	 * Only inserts the row; it does not start the task.
	 */
	public static void addUploadItem(Context ctx, UploadItem ui) {
		UploadQueueHelper.insertUploadItem(ctx, ui);
	}

	public static void addUploadItemList(Context ctx, List<UploadItem> uiList) {
		for (UploadItem ui : uiList) {
			addUploadItem(ctx, ui);
		}
	}

	/**
	 * The loop is stopped and the lock released before the task is cancelled. Next, the offline
	 * first-run flag is set, the offline and download parts are logged out, and every system
	 * account of the app's type is removed. Exceptions in that block are swallowed, so the
	 * notification is cancelled in every case.
	 */
	public static void logout(final Context ctx) {
		Log.e(TAG, "logout");
		AwsAccountHelper.removeAccount(ctx);

		synchronized (ASUSWebstorage.uploadTaskLock) {
			ASUSWebstorage.uploadTaskLock.notify();
			ASUSWebstorage.uploadTasking = false;
			isUploading = false;
		}

		try {
			if ((uploadTasker != null) && !uploadTasker.isCancelled()) {
				uploadTasker.cancel(true);
				uploadTasker = null;
			}

			if (ASUSWebstorage.offlineInterface != null) {
				SharedPreferences pre = ctx.getSharedPreferences("aws", Context.MODE_PRIVATE);
				pre.edit().putBoolean("is_first_offline", true).commit();
				try {
					ASUSWebstorage.offlineInterface.logout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (ASUSWebstorage.downloadInterface != null) {
				ASUSWebstorage.downloadInterface.logout();
			}

			AccountManager am = AccountManager.get(ctx.getApplicationContext());
			Account accounts[] = am.getAccountsByType(ASUSWebstorage.applicationContext.getString(
					R.string.account_type));
			// Accounts are removed from last to first.
			for (int j = accounts.length; j > 0; j--) {
				am.removeAccount(accounts[j - 1], null, null);
			}
		} catch (Exception e) {
		}

		final NotificationManager notificationManager = ((NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE));
		notificationManager.cancel(NOTIFY_ID);
	}

	private static void finish() {

	}
}
