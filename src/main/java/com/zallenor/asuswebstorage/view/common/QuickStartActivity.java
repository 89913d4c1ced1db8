/*
 * Runs a three-page first-run walkthrough in a ViewPager with a circle indicator, moved by the
 * left and right buttons and by layout click handlers that change the page counter indicatorPage.
 * Building the UI writes defaults: the Wi-Fi-only flag in the "aws" preferences and file filter
 * "0,1" in the static ASUSWebstorage.accSetting. Turning on media auto upload opens a folder
 * picker with request code 0, whose result sets the upload folder and may start an
 * InitAutoUploadTask. onDestroy matches the auto-upload flags to the chosen folder and starts the
 * media upload service if photo upload is still on.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.InitAutoUploadTask;
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.navigate.SelectTargetFolderActivity;

/**
 * 
 * OOBE Activity.
 * 
 */
public class QuickStartActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * First points at the checkbox in a copy of quickstart03 inflated apart from the pager;
	 * mediaAutoUploadSetting replaces it with the checkbox that was clicked.
	 */
	private CheckBox mediaAutoUpload = null;
	/**
	 * Most recent init task; each new one cancels this one first if it has not been cancelled.
	 */
	private InitAutoUploadTask initAutoUploadTask;
	ApiConfig apicfg;
	/**
	 * Passed to the InitAutoUploadTask constructor: true when existing media should also be
	 * uploaded, false otherwise.
	 */
	private boolean autoUploadOldData = false;
	/**
	 * Made anew for each first-upload confirmation dialog and read by that dialog's positive
	 * button.
	 */
	private CheckBox confirmCheckBox = null;

	protected QuickStartFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
	protected Button leftBtn;
	protected Button rightBtn;
	/**
	 * Index of the current page, updated by onPageSelected and by the button handlers;
	 * gotoNextStep can push it to the page count, one past the last page.
	 */
	private int indicatorPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		// The first page has no previous page, so the back button starts hidden.
		if (leftBtn != null) {
			leftBtn.setVisibility(View.GONE);
		}
	}

	private void initUI() {
		// initUI also runs on every rotation, so the walkthrough goes back to page 0 and the
		// defaults below are written again.
		indicatorPage = 0;
		setContentView(R.layout.s_quick_start);
		// Three pages, so getCount() is 3 and the last index is 2.
		mAdapter = new QuickStartFragmentAdapter(getSupportFragmentManager(), new int[] { R.layout.quickstart_new01, R.layout.quickstart03, R.layout.quickstart_new04 });

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(indicatorPage);
		// First page hides the left button, last page hides the right one, middle pages show both;
		// at each end only one button changes, and the other keeps its visibility.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				indicatorPage = i;
				if (i == 0) {
					if (leftBtn != null) {
						leftBtn.setVisibility(View.GONE);
					}
				} else if (i == mAdapter.getCount() - 1) {
					if (rightBtn != null) {
						rightBtn.setVisibility(View.GONE);
					}
				} else {
					if (leftBtn != null) {
						leftBtn.setVisibility(View.VISIBLE);
					}
					if (rightBtn != null) {
						rightBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The buttons are looked up only after the listener is installed, which is why the
		// listener checks them for null.
		leftBtn = (Button) findViewById(R.id.quick_start_left_btn);
		if (leftBtn != null) {
			leftBtn.setVisibility(View.GONE);
		}
		rightBtn = (Button) findViewById(R.id.quick_start_right_btn);

		// This view is never added to the window; it only supplies an initial CheckBox reference.
		LayoutInflater in = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = in.inflate(R.layout.quickstart03, null);
		mediaAutoUpload = (CheckBox) view.findViewById(R.id.mediaAutoUpload);
		mediaAutoUpload.setVisibility(View.VISIBLE);
		apicfg = ASUSWebstorage.getApiCfg("0");

		// Defaults to Wi-Fi-only uploads; onCheckedChanged can flip this later.
		SharedPreferences sp = getSharedPreferences("aws", Context.MODE_PRIVATE);
		sp.edit().putBoolean("wifi_limit", true).commit();

		// Saves file filter "0,1" to the database each time the UI is built, if an account setting
		// exists.
		if (ASUSWebstorage.accSetting != null) {
			ASUSWebstorage.accSetting.filefilter = "0,1";
			AccSettingHelper.saveSetting(getApplicationContext(), ASUSWebstorage.accSetting);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			initUI();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Settings are saved once here and again after the flag adjustments below.
		AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);
		if (ASUSWebstorage.accSetting != null && ASUSWebstorage.awsInterface != null) {
			// Example: both flags 0 gives folders -999, and the next check keeps the flags at 0. A
			// folder of 0 (home root) also clears both flags, because the check is <= 0.
			if (ASUSWebstorage.accSetting.autoUploadPhoto + ASUSWebstorage.accSetting.autoUploadVideo == 0) {
				ASUSWebstorage.accSetting.photoUploadFolder = -999;
				ASUSWebstorage.accSetting.videoUploadFolder = -999;
			}

			if (ASUSWebstorage.accSetting.photoUploadFolder <= 0) {
				ASUSWebstorage.accSetting.autoUploadPhoto = 0;
				ASUSWebstorage.accSetting.autoUploadVideo = 0;
			}
			AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);
			// Only the photo flag decides whether the upload service is started.
			if (ASUSWebstorage.accSetting.autoUploadPhoto > 0) {
				try {
					ASUSWebstorage.awsInterface.startMediaUpload();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is swallowed, so the user can leave only through the walkthrough buttons.
		case KeyEvent.KEYCODE_BACK:
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public void gotoIntro2(View v) {
		// Only the page is changed here; onPageSelected then updates indicatorPage.
		mIndicator.setCurrentItem(1);

	}

	public void gotoIntro3(View v) {
		mIndicator.setCurrentItem(2);

	}

	public void gotoStart(View v) {
		new GoMySyncTask(QuickStartActivity.this, apicfg, true, true).execute((Void) null, (Void) null);
	}

	/**
	 * Past the last page (index 3 of 3) a login-launched screen opens the folder picker, and
	 * otherwise the sync folder task runs.
	 */
	public void gotoNextStep(View v) {
		indicatorPage++;
		if (indicatorPage >= mAdapter.getCount()) {
			if (getIntent().getBooleanExtra("au_login", false)) {
				goSelectTarget();
			} else
				new GoMySyncTask(QuickStartActivity.this, apicfg, true, true).execute((Void) null, (Void) null);
		}
		mIndicator.setCurrentItem(indicatorPage);
	}

	/**
	 * Saves the shared account setting as it currently stands.
	 */
	public void offlineFileTypeSetting(View v) {
		if (ASUSWebstorage.accSetting != null) {
			AccSettingHelper.saveSetting(getApplicationContext(), ASUSWebstorage.accSetting);
		}
	}

	/**
	 * Steps back one page and hides the left button on reaching page 0; there is no lower bound
	 * below 0.
	 */
	public void oobeLeftFunction(View v) {
		indicatorPage--;
		if (indicatorPage == 0) {
			indicatorPage = 0;
			if (leftBtn != null) {
				leftBtn.setVisibility(View.GONE);
			}
		} else {
			if (leftBtn != null) {
				leftBtn.setVisibility(View.VISIBLE);
			}
			if (rightBtn != null) {
				rightBtn.setVisibility(View.VISIBLE);
			}
		}

		mIndicator.setCurrentItem(indicatorPage);
	}

	/**
	 * Steps forward one page and hides the right button on reaching the last page (index 2).
	 */
	public void oobeRightFunction(View v) {
		indicatorPage++;
		
		if (indicatorPage == mAdapter.getCount() - 1) {
			indicatorPage = mAdapter.getCount() - 1;
			if (rightBtn != null) {
				rightBtn.setVisibility(View.GONE);
			}
		} else {
			if (leftBtn != null) {
				leftBtn.setVisibility(View.VISIBLE);
			}
			if (rightBtn != null) {
				rightBtn.setVisibility(View.VISIBLE);
			}
		}
		
		mIndicator.setCurrentItem(indicatorPage);

	}

	/**
	 * Click handler for the auto-upload checkbox. When the sync folder id is known, ticking sets
	 * both flags and opens the folder picker, and unticking clears the flags and saves them.
	 */
	public void mediaAutoUploadSetting(View v) {

		if (v != null) {
			mediaAutoUpload = (CheckBox) v;
		}
		if (ASUSWebstorage.awsInterface != null) {
			if (apicfg.MySyncFolderId == null || apicfg.MySyncFolderId.trim().length() == 0) {
				ProgressDialog mdialog = ProgressDialog.show(QuickStartActivity.this, getString(R.string.app_name), getString(R.string.dialog_conn_svr), true, true);
				mdialog.dismiss();
			}
		}
		// With a null sync folder id nothing changes and the checkbox state is not stored.
		if (mediaAutoUpload != null && ASUSWebstorage.accSetting != null && apicfg.MySyncFolderId != null) {
			if (mediaAutoUpload.isChecked()) {
				// start upload.
				ASUSWebstorage.accSetting.autoUploadPhoto = 1;
				ASUSWebstorage.accSetting.autoUploadVideo = 1;
				String autoCreateFolder = getString(R.string.upload_folder);
				selectAutoUploadFolder(v, autoCreateFolder);
			} else {
				// stop auto upload.
				ASUSWebstorage.accSetting.autoUploadPhoto = 0;
				ASUSWebstorage.accSetting.autoUploadVideo = 0;
				AccSettingHelper.saveSetting(this, ASUSWebstorage.accSetting);
				AccSettingHelper.updateMediaAutoUpload(this, ASUSWebstorage.accSetting);
			}
		}
	}

	/**
	 * Opens the picker at the existing photo folder if it is positive. Otherwise it first runs
	 * GetMySyncFolderIdTask and opens the picker at the sync folder only on success. Both paths
	 * use request code 0, which onActivityResult handles. Nothing happens if no setting exists for
	 * apicfg.userid.
	 */
	private void selectAutoUploadFolder(View v, String autoCreateFolder) {
		// go to upload location.
		ASUSWebstorage applicationContext = (ASUSWebstorage) getApplicationContext();

		AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
		if (accSetting != null) {
			Intent intent = new Intent();
			intent.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
			intent.putExtra("rulesave", getString(R.string.btn_complete));
			intent.setClass(QuickStartActivity.this, SelectTargetFolderActivity.class);
			if (accSetting.photoUploadFolder > 0l) {
				intent.putExtra("currentTargetFolder", String.valueOf(accSetting.photoUploadFolder));
				if (autoCreateFolder != null && autoCreateFolder.trim().length() > 0) {
					intent.putExtra("autoCreateFolder", autoCreateFolder);
				}
				autoUploadOldData = false;
				startActivityForResult(intent, 0);
			} else {
				// onSuccess is reached only when the task result is 0, so a failed lookup never
				// opens the picker.
				GetMySyncFolderIdTask task = new GetMySyncFolderIdTask(QuickStartActivity.this, apicfg) {

					@Override
					public void onSuccess() {
						super.onSuccess();
						Intent intent = new Intent();
						intent.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
						intent.putExtra("rulesave", getString(R.string.btn_complete));
						intent.setClass(QuickStartActivity.this, SelectTargetFolderActivity.class);
						intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
						intent.putExtra("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
						if (autoCreateFolder != null && autoCreateFolder.trim().length() > 0) {
							intent.putExtra("autoCreateFolder", autoCreateFolder);
						}

						autoUploadOldData = false;
						startActivityForResult(intent, 0);
					}

				};
				task.execute((Void) null, (Void) null);
			}
		}
	}

	/**
	 * Layout click entry that opens the picker without a folder name to create.
	 */
	public void selectAutoUploadFolder(View v) {

		this.selectAutoUploadFolder(v, null);
	}

	/**
	 * Returns 0 when AWSUtil.getmysyncfolder yields a non-blank id and -999 otherwise;
	 * onPostExecute calls onSuccess only for 0.
	 */
	private class GetMySyncFolderIdTask extends AWSBaseAsynTask {

		public GetMySyncFolderIdTask(Context context, ApiConfig apicfg) {
			super(context, apicfg);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// get mySyncFolder id.
			String mySyncId = AWSUtil.getmysyncfolder(context);
			if (mySyncId != null && mySyncId.trim().length() > 0) {
				return 0;
			} else {
				return -999;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				onSuccess();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of the folder picker. OK with data applies the folder, cancel clears
		// the flags, and any other result also clears them.
		if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
			switch (requestCode) {
			case (0): // select target folder activity.
				Bundle extras = data.getExtras();
				if (extras != null) {
					String autoUploadFolder = extras.getString("currentTargetFolder");
					String autoUploadFolderTitle = extras.getString("currentTargetFolderDisplay");
					if (ASUSWebstorage.accSetting != null) {

						// On the first auto-upload only, a dialog asks whether existing photos
						// should be uploaded too. The dialog does not block, so the folder is
						// assigned below before the user answers.
						if (ASUSWebstorage.accSetting.firstAutoUpload == 0) {
							LinearLayout autoCheckLayout = new LinearLayout(this);
							autoCheckLayout.setOrientation(LinearLayout.HORIZONTAL);
							autoCheckLayout.setGravity(Gravity.CENTER);
							confirmCheckBox = new CheckBox(this);
							autoCheckLayout.addView(confirmCheckBox);
							TextView checkText = new TextView(this);
							checkText.setText(R.string.instant_upload_checkbox_exist_photos);
							checkText.setTextColor(Color.WHITE);
							autoCheckLayout.addView(checkText);
							new AlertDialog.Builder(this).setTitle(R.string.widget_name).setMessage(R.string.popup_msg_confirm_upload).setView(autoCheckLayout)
									.setPositiveButton(R.string.btn_complete, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (confirmCheckBox.isChecked()) {
												autoNowUploadAction();
											} else {
												autoLaterUploadAction();
											}
										}
									}).show();
						}
						// The picker returns a numeric id, or the home root's id, which maps to folder 0.
						long folderId = autoUploadFolder.equals("system." + apicfg.packageDisplay + ".home.root") ? 0 : Long.parseLong(autoUploadFolder);
						ASUSWebstorage.accSetting.photoUploadFolder = folderId;
						ASUSWebstorage.accSetting.videoUploadFolder = folderId;
						ASUSWebstorage.accSetting.autoUploadPhoto = 1;
					}

					// Reads accSetting outside the null check above. Example: a picked "12345"
					// sets both folders to 12345 and photo upload to 1; the home root gives 0,
					// which also keeps photo upload at 1 here.
					if (ASUSWebstorage.accSetting.photoUploadFolder < 0) {
						ASUSWebstorage.accSetting.autoUploadPhoto = 0;
						ASUSWebstorage.accSetting.autoUploadVideo = 0;
					} else {
						ASUSWebstorage.accSetting.autoUploadPhoto = 1;
					}

				}

				// When launched from the login flow, the screen closes once a folder is chosen.
				if (getIntent().getBooleanExtra("au_login", false)) {
					finish();
				}

				break;
			}
		} else if (resultCode == RESULT_CANCELED && requestCode == 0) {
			ASUSWebstorage.accSetting.autoUploadPhoto = 0;
			ASUSWebstorage.accSetting.autoUploadVideo = 0;
			mediaAutoUpload.setChecked(false);
			if (getIntent().getBooleanExtra("au_login", false)) {
				finish();
			}
		} else {
			// Covers OK with null data and other request codes: auto upload is turned off.
			ASUSWebstorage.accSetting.autoUploadPhoto = 0;
			ASUSWebstorage.accSetting.autoUploadVideo = 0;
			mediaAutoUpload.setChecked(false);
		}
	}

	/**
	 * Marks existing media for upload and the first auto-upload as done, saves that, then starts a
	 * fresh init task that also uploads old data.
	 */
	private void autoNowUploadAction() {
		autoUploadOldData = true;
		ASUSWebstorage.accSetting.uploadOldMedia = 1;
		ASUSWebstorage.accSetting.firstAutoUpload = 1;
		AccSettingHelper.updateMediaAutoUpload(QuickStartActivity.this, ASUSWebstorage.accSetting);
		if (initAutoUploadTask != null && !initAutoUploadTask.isCancelled()) {
			initAutoUploadTask.cancel(true);
		}
		initAutoUploadTask = new InitAutoUploadTask(QuickStartActivity.this, autoUploadOldData) {
			// Progress dialog shown while the task reports progress value 0.
			ProgressDialog _mdialog;

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Status 1 means initialisation succeeded, and only then is the media upload
				// service started.
				if (status == 1) {
					AccSetting accSetting = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);
					try {

						ASUSWebstorage.awsInterface.startMediaUpload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (_mdialog != null) {
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// A progress value of 0 shows a dialog the user cannot cancel; any other value
				// dismisses it. Errors from either are ignored.
				if (values[0] == 0) {
					try {
						_mdialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.dialog_set_apply), true, false);
					} catch (Exception e) {

					}
				} else {
					if (_mdialog != null) {
						try {
							_mdialog.dismiss();
						} catch (Exception e) {
						}
					}
				}
			}

		};
		initAutoUploadTask.execute((Void) null, (Void) null);
	}

	/**
	 * Same as autoNowUploadAction but skips existing media and shows no progress dialog.
	 */
	private void autoLaterUploadAction() {

		autoUploadOldData = false;
		ASUSWebstorage.accSetting.uploadOldMedia = 0;
		ASUSWebstorage.accSetting.firstAutoUpload = 1;
		AccSettingHelper.updateMediaAutoUpload(QuickStartActivity.this, ASUSWebstorage.accSetting);
		if (initAutoUploadTask != null && !initAutoUploadTask.isCancelled()) {
			initAutoUploadTask.cancel(true);
		}
		initAutoUploadTask = new InitAutoUploadTask(QuickStartActivity.this, autoUploadOldData) {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (status == 1) {
					AccSetting accSetting = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);
					try {
						ASUSWebstorage.awsInterface.startMediaUpload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		initAutoUploadTask.execute((Void) null, (Void) null);
	}

	/**
	 * Maps the two radio buttons to the "wifi_limit" preference; other ids are ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.quick_only_wifi_rbn) {
			SharedPreferences sp = getSharedPreferences("aws", Context.MODE_PRIVATE);
			sp.edit().putBoolean("wifi_limit", true).commit();
		} else if (checkedId == R.id.quick_no_internet_limit_rbn) {
			SharedPreferences sp = getSharedPreferences("aws", Context.MODE_PRIVATE);
			sp.edit().putBoolean("wifi_limit", false).commit();
		}
	}

	/**
	 * Opens the picker for login-launched screens after the last page. It starts at the saved
	 * photo folder if positive and otherwise at the sync folder; the result comes back through
	 * onActivityResult with request code 0.
	 */
	private void goSelectTarget() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
		intent.putExtra("rulesave", getString(R.string.btn_complete));
		intent.setClass(QuickStartActivity.this, SelectTargetFolderActivity.class);
		if (ASUSWebstorage.accSetting.photoUploadFolder > 0l) {
			intent.putExtra("currentTargetFolder", String.valueOf(ASUSWebstorage.accSetting.photoUploadFolder));

		} else {
			intent.putExtra("currentTargetFolder", ASUSWebstorage.getApiCfg("0").MySyncFolderId);
			intent.putExtra("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
		}
		startActivityForResult(intent, 0);

	}
}
