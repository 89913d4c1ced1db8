/*
 * Shows the account summary screen after registration. On creation a background task validates the
 * stored API configuration. If the status is OK or FREEZE, the task parses the expiry string into
 * fields, and onPostExecute fills in the welcome line, total space and expiry text. Any other
 * status shows an alert. Progress values 0 and 100 open and close a cancelable progress dialog,
 * and cancelling that dialog finishes the activity. The task passes results to the UI through
 * apicfg and its own fields: doInBackground writes them and onPostExecute reads them.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.LoginHandler;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;

public class RegisterAfterActivity extends Activity {
	/**
	 * Set from getApplication inside the background task, not in onCreate.
	 */
	ASUSWebstorage application;
	private static final String TAG = "RegisterAfterActivity";
	Context ctx;
	SharedPreferences mPrefs;
	// APIs
	private ApiConfig apicfg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ctx = this;
		setContentView(Res.layout.register_after);

		// Starts loading off the UI thread; the screen stays as laid out until onPostExecute fills
		// it.
		new getUIdataTask().execute(null, (Void[]) null);

	}

	/**
	 * Takes a View so a layout click attribute can bind to it; exits the app through
	 * ASUSWebstorage.exitAp with this activity as context.
	 */
	public void exitFunction(View v) {

		ASUSWebstorage.exitAp(ctx);
	}

	private class getUIdataTask extends AWSBaseBaseAsynTask {
		ProgressDialog _mdialog;
		AsyncTask task = null;
		String error = null;
		/**
		 * Current year minus 1900, the same base as expire[0], so their difference is a plain year
		 * gap.
		 */
		int nowY = 0;
		/**
		 * Holds year minus 1900, zero-based month, day, hour, minute and second, the argument
		 * order of the Date constructor used in onPostExecute.
		 */
		int[] expire = new int[6];

		Date expireDate;
		long cacheUsed = 0;

		@Override
		protected Integer doInBackground(Void... params) {
			task = this;
			int rtn = 0;
			// Value 0 makes onProgressUpdate open the progress dialog on the UI thread before
			// validation starts.
			publishProgress(0);
			// BusyUI show
			nowY = new Date().getYear();
			application = (ASUSWebstorage) getApplication();
			apicfg = ASUSWebstorage.getApiCfg("0");
			LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
			// OK and FREEZE both count as success; every other status leaves rtn at 0, which leads
			// to the alert.
			if (aaastat == LoginHandler.AAAStatus.OK || aaastat == LoginHandler.AAAStatus.FREEZE) {
				apicfg = ASUSWebstorage.getApiCfg("0");
				// Spaces and colons become dashes, so "YYYY-MM-DD hh:mm:ss" splits into six parts;
				// a year part of 2030 is stored as 130 and a month of 05 as 4.
				String expireStr[] = apicfg.expireDate.replace(" ", "-").replace(":", "-").split("-");
				if (expireStr.length >= 3) {
					expire[0] = Integer.valueOf(expireStr[0]) - 1900;
					expire[1] = Integer.valueOf(expireStr[1]) - 1;
					expire[2] = Integer.valueOf(expireStr[2]);
					// Only the six-part form carries a time; three to five parts get midnight, and
					// fewer than three leave the array as it was.
					if (expireStr.length == 6) {
						expire[3] = Integer.valueOf(expireStr[3]);
						expire[4] = Integer.valueOf(expireStr[4]);
						expire[5] = Integer.valueOf(expireStr[5]);
					} else {
						expire[3] = 0;
						expire[4] = 0;
						expire[5] = 0;
					}
				}

				// Both branches publish 100, so the dialog is closed whichever status came back.
				publishProgress(100);
				rtn = 1;
			} else {
				publishProgress(100);
			}

			return rtn;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Closes the dialog when the task is cancelled; any exception from dismiss is
			// swallowed.
			if (_mdialog != null && _mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception e) {
					// no thing
				}
			}
		}

		/**
		 * 任務在背景執行中顯示目前進度, 更新 UI 用的
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 0 opens the dialog; any other value closes it if it exists.
			if (values[0] == 0) {
				try {
					// The cancelable flag lets back dismiss the dialog, and the cancel listener
					// then finishes the activity.
					_mdialog = ProgressDialog.show(RegisterAfterActivity.this,
							RegisterAfterActivity.this.getString(Res.string.app_name),
							RegisterAfterActivity.this.getString(Res.string.dialog_conn_svr), true, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									((Activity) ctx).finish();
								}
							});
				} catch (Exception e) {
					// no thing
				}
			} else {

				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
						// no thing
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				((TextView) RegisterAfterActivity.this.findViewById(Res.id.commWelcome)).setText(String.format(
						ctx.getString(Res.string.common_welcome), apicfg.userid));
				// Built with the deprecated Date constructor, which expects the year-minus-1900
				// and zero-based month already stored.
				expireDate = new Date(expire[0], expire[1], expire[2], expire[3], expire[4], expire[5]);
				((TextView) RegisterAfterActivity.this.findViewById(Res.id.capacity_value))
						.setText(getString(Res.string.total_space_) + displayCapacity(apicfg.capacity));
				// Example: expire[0] of 200 against nowY of 124 gives 76, over 50, so the expiry
				// line is hidden; a gap of 6 shows it as a localized date.
				if (expire[0] - nowY > 50) {
					((TextView) RegisterAfterActivity.this.findViewById(Res.id.expire_value)).setVisibility(View.GONE);
				} else {
					((TextView) RegisterAfterActivity.this.findViewById(Res.id.expire_value))
							.setVisibility(View.VISIBLE);
					DateFormat df = DateFormat.getDateInstance();
					((TextView) RegisterAfterActivity.this.findViewById(Res.id.expire_value)).setText(ctx
							.getString(Res.string.present_expire) + df.format(expireDate));
				}
			} else {
				// The OK button has an empty handler, so the alert just closes and the screen
				// stays open.
				AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
				dialog.setTitle(Res.string.dialog_login_fail_empty_title);
				dialog.setMessage(Res.string.dialog_na_server).setIcon(1)
						.setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

			}

		}

		/**
		 * Sums file lengths recursively through subfolders; a folder that does not exist yields 0.
		 */
		public long getFileSize(File folder) {
			// get total used capacity
			long foldersize = 0;
			if (folder.exists()) {
				File[] filelist = folder.listFiles();
				for (int i = 0; i < filelist.length; i++) {
					if (filelist[i].isDirectory()) {
						foldersize += getFileSize(filelist[i]);
					} else {
						foldersize += filelist[i].length();
					}
				}
			}
			return foldersize;
		}
	}

	/**
	 * Example: "51200" gives 51200 / 1024 = 50, shown as "50G"; null, blank, negative or values of
	 * 1024000 and above show the unlimited text.
	 */
	private String displayCapacity(String cap) {
		String capDsp = getString(Res.string.present_capacity_unlimited);
		if (cap != null && cap.trim().length() > 0) {
			int capInt = Integer.valueOf(cap);
			if (capInt < 1024000 && capInt >= 0) {
				capDsp = capInt / 1024 + "G";
			}
		}
		return capDsp;
	}
}
