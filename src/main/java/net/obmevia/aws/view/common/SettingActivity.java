/*
 * Shows and edits the account's network, browse-order, camera-upload, cache, space-display and
 * password settings, reading and writing the static account and local setting objects held by the
 * application class. onCreate may first send the user to a password screen, and settingOnCreate
 * runs only once that check passes; it builds the parallel upload-target lists and the
 * upload-interval list. onResume calls refreshData, which binds the widgets from stored state and
 * starts getUIdataTask to load the cache size and token in the background and then fill the
 * account panel. Dialog handlers change the shared account setting, save it through
 * AccSettingHelper and start or stop the upload alarm. onActivityResult finishes the password
 * flow, either by running settingOnCreate or by closing the screen.
 */
package net.obmevia.aws.view.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brireria.webstorage.console.AccountItem;
import com.brireria.webstorage.mpm.MPMAwsService;
import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.IntentUtil;
import com.brireria.webstorage.util.PrefUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.ansytask.CacheClearTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.InitAutoUploadTask;
import net.obmevia.aws.ansytask.SetUserAgreementTask;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.capture.SettingTransformActivity;
import net.obmevia.aws.view.entity.PwdConst;
import net.obmevia.aws.view.navigate.DownloadQueueActivity;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;
import net.obmevia.aws.view.navigate.UploadQueueActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class SettingActivity extends AWSBaseSherlockActivity implements
		RadioGroup.OnCheckedChangeListener {
	
	private static final String TAG = "Setting";
	/**
	 * Context used by dialogs, tasks and helpers; onCreate sets it and refreshData sets it again,
	 * and getUIdataTask's failure path returns early if it is still null.
	 */
	Context ctx = null;
	SharedPreferences mPrefs = null;
	private Button logoutBt = null;
 	private ImageButton helpBt = null;
	ASUSWebstorage application;

	private RadioGroup stp_grp = null;
	private RadioButton stp_sqs = null;
	private RadioButton stp_fts = null;

	private LinearLayout userDataBlock = null;
	private LinearLayout userDataProcess = null;

	private LinearLayout offlineSubSetting = null;
	private CheckBox displayMyBackup = null;
	private CheckBox displayMyCollection = null;
	private CheckBox oldMediaUpload = null;
	private CheckBox confirmCheckBox = null;
	/**
	 * Set by offlineSetting and offlineFileTypeSetting to record that the user touched the offline
	 * options.
	 */
	private boolean isOfflineSettingChg = false;

	/**
	 * True while PwdKeyActivity, started from pwdSetting, is open; onActivityResult then treats
	 * result code 2 as the end of that flow rather than as a reason to go home.
	 */
	private boolean isPwdSettingMode;

	private String googleAnalytics = "0000";
	private boolean autoUploadOldData = false;

	/**
	 * Action string of the broadcast onCreate sends before it opens the password screen.
	 */
	public static final String SETTING_CHANGE_PREISBACHGROUND_VALUE = "net.obmevia.aws.view.common.SettingActivity";
	
	/**
	 * Position in serviceNames, serviceIds and serviceAccesscodes; 0 is the turn-off entry, so
	 * account entries start at 1.
	 */
	private int selectUploadIndex = 0;
	/**
	 * serviceNames, serviceIds and serviceAccesscodes are parallel lists: one index picks the
	 * label, the target id and the access code together.
	 */
	List<String> serviceNames = new ArrayList<String>();
	List<String> serviceIds = new ArrayList<String>();
	List<String> serviceAccesscodes = new ArrayList<String>();
	private Button uploadTimeBtn;
	private TextView tvAutoUploadTimeSelect;
	/**
	 * Index into uploadTimeArray; 0..3 stand for 1, 5, 60 and 1440 minutes in both
	 * setAutoUploadTime and autoUploadTimeSetting.
	 */
	private int selectUploadTimeIndex = 0;
	List<String> uploadTimeArray = new ArrayList<String>();
	private InitAutoUploadTask initAutoUploadTask;
	
	private boolean hasKey;
	private String referralUrl;
	
	public int callingActivity = 0;
	
	private TextView tv_instantUpload;
	private TextView tv_instantUploadPath;
	
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(Res.layout.settings);
		getSupportActionBar().setTitle(Res.string.tab_seeting_butt);
		
		isPwdSettingMode = false;
		ctx = this;
		
		callingActivity = getIntent().getIntExtra("calling_activity", 0);
		if(callingActivity != 1001) {
			String keyPwd = AsusUtil.getAccountData(SettingActivity.this, this.apicfg.userid, PwdConst.SETTING_PWD_KEY);
			if (!StringUtil.isEmpty(keyPwd)) {
				// The broadcast carries ChangePreIsBackgroundValue=false and is sent before the
				// password view opens.
				Intent it = new Intent(SETTING_CHANGE_PREISBACHGROUND_VALUE);
				Bundle b = new Bundle();
				b.putBoolean("ChangePreIsBackgroundValue", false); 
				it.putExtras(b);
				sendBroadcast(it);
				
				IntentUtil.goPasswordViewForResult(SettingActivity.this);
			} else {
				settingOnCreate();
			}
		} else {
			settingOnCreate();
		}
	}
	
	/**
	 * Adds the permission to the list only when it is not yet granted, so the list ends up holding
	 * just the missing permissions; the method returns true whether or not it added anything.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        return true;
    }
	
	private void settingOnCreate() {
		// When an account exists but there is no account setting, or the config has to be fetched
		// again, the screen opens SettingTransformActivity, deletes the saved account file, logs
		// out and back in, and finishes. Without an account, a config that has to be fetched again
		// only sends the user to the splash screen.
		if (AsusUtil.isAsusAccountExist(SettingActivity.this)) {
			if (ASUSWebstorage.accSetting == null || ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
				Log.e("SettingActivity","count empty");
				Intent it = new Intent(SettingActivity.this, SettingTransformActivity.class);
				startActivity(it);
				
				tryDeleteAccInfo();
				ASUSWebstorage.logoutAndThenLogin(ctx);
				finish();
			} 
		} else {
			if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
				ASUSWebstorage.goSplash(this);
			}
		}
		
		String uploadHomeid = "";
		boolean isAutoUploadPhoto = false;
		// The upload home id and the photo flag come from the stored setting of the current user;
		// with no user id, the defaults leave camera upload treated as off.
		if(apicfg != null && !StringUtil.isEmpty(apicfg.userid)) {
			AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
			uploadHomeid = accSetting.uploadHomeid;
			if(accSetting.autoUploadPhoto == 1) {
				isAutoUploadPhoto = true;
			} else {
				isAutoUploadPhoto = false;
			}
		}
		
		// Entry 0 is always the turn-off choice with id close. With more than one account, each
		// account i goes to index i+1, and the one whose id matches uploadHomeid is preselected.
		// For example, with accounts A and B and uploadHomeid equal to B's id, the lists become
		// [off, A, B] and selectUploadIndex becomes 2.
		List<AccountItem> serviceList = ServiceInstance.getInstance().accountMenulists;
		serviceNames.add(getString(Res.string.dialog_cameraupload_options_turnoff));
		serviceIds.add("close");
		serviceAccesscodes.add("");
		if(serviceList != null && serviceList.size() > 1) {
			for(int i=0; i<serviceList.size(); i++) {
				serviceNames.add(serviceList.get(i).name);
				serviceIds.add(serviceList.get(i).id);
				if(serviceList.get(i).area != null) {
					serviceAccesscodes.add(serviceList.get(i).area.accesscode);
				} else {
					serviceAccesscodes.add("");
				}
				if(isAutoUploadPhoto && serviceList.get(i).id.equals(uploadHomeid)) {
					selectUploadIndex = i+1;
				}
			}
		} else {
			serviceNames.add(getString(Res.string.brireria_webstorage));
			serviceIds.add("");
			serviceAccesscodes.add("");
			if(isAutoUploadPhoto) {
				selectUploadIndex = 1;
			}
		}
		
		// The order of these labels must match the index-to-minutes mapping in setAutoUploadTime
		// and autoUploadTimeSetting: 1, 5, 60, 1440.
		uploadTimeArray = new ArrayList<String>();
		uploadTimeArray.add(getString(Res.string.settings_cameraupload_time_one_minute));
		uploadTimeArray.add(getString(Res.string.settings_cameraupload_time_five_minute));
		uploadTimeArray.add(getString(Res.string.settings_cameraupload_time_one_hour));
		uploadTimeArray.add(getString(Res.string.settings_cameraupload_time_one_day));

		initMPM();

	}

	// Intel MPM setting
	private void initMPM(){
		// The opt-in row is shown only when the feature flag is on; the box is checked when the
		// stored per-account value is non-empty, which mpmSetting writes as Y on agreement.
		if(ASUSWebstorage.isOpenMpm){
			findViewById(Res.id.mpm_layout).setVisibility(View.VISIBLE);
			CheckBox intelMPM = (CheckBox)findViewById(Res.id.setting_mpm_check);
			if(apicfg != null && !StringUtil.isEmpty(apicfg.userid)) {
				String mpm_collection = AsusUtil.getAccountData(SettingActivity.this, this.apicfg.userid, "intel_mpm");
				if(!StringUtil.isEmpty(mpm_collection)){
					intelMPM.setChecked(true);
				}			
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (findViewById(Res.id.awsFaqSwitch) != null) {
			if (getResources().getBoolean(Res.bool.showIntroduction)) {
				findViewById(Res.id.awsFaqSwitch).setVisibility(View.VISIBLE);
			} else {
				findViewById(Res.id.awsFaqSwitch).setVisibility(View.GONE);
			}
		}

		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
			
	@Override
	protected void onPause() {
		super.onPause();

		// Writes out the local setting, including the space-display flags that spaceSetting
		// changes only in memory.
		LocalSettingHelper.saveSetting(ctx, ASUSWebstorage.localSetting);

	}

	/**
	 * Re-reads every stored value into the widgets and restarts the background account load. It
	 * also resets isPwdSettingMode, so a password round-trip that ends in a resume clears that
	 * mode.
	 */
	public void refreshData() {

		ctx = this;
		
		isPwdSettingMode = false;

		// The offline section is hidden when the config for account 0 has enableDownloadAndOpen
		// set to 0.
		if (ASUSWebstorage.getApiCfg("0").enableDownloadAndOpen == 0) {
			findViewById(Res.id.offlineViewSwitch).setVisibility(View.GONE);
		}

		// The Wi-Fi limit lives in the private preferences file aws under wifi_limit, and
		// onCheckedChanged writes it. The listener is attached after the initial check, so on the
		// first call restoring the state does not write the value back.
		SharedPreferences sp = getSharedPreferences(
				"aws", Context.MODE_PRIVATE);
		boolean isOnlyWifi = sp.getBoolean(
				"wifi_limit", false);

		if (isOnlyWifi) {
			((RadioButton) findViewById(Res.id.setting_only_wifi_rbn))
					.setChecked(true);
		} else {
			((RadioButton) findViewById(Res.id.setting_no_internet_limit_rbn))
					.setChecked(true);
		}
		((RadioGroup) findViewById(Res.id.setting_internet_status_rgp))
				.setOnCheckedChangeListener(this);

		initSpaceSwitch();

		userDataBlock = (LinearLayout) findViewById(Res.id.user_data_block);
		userDataProcess = (LinearLayout) findViewById(Res.id.user_data_process);

		// The task hides userDataBlock and shows userDataProcess until it publishes 100, so both
		// layouts must be found before it starts.
		new getUIdataTask().execute(null, (Void[]) null);

		logoutBt = (Button) findViewById(Res.id.present_logout);
		helpBt = (ImageButton) findViewById(R.id.present_help);
		stp_grp = (RadioGroup) findViewById(Res.id.stp_grp);
		stp_sqs = (RadioButton) findViewById(Res.id.stp_sqs);
		stp_fts = (RadioButton) findViewById(Res.id.stp_fts);
		// browseSort 1, or any value it does not know, checks the first button. 3 checks the
		// second. 2 checks the second and is rewritten with the same arguments, 3 and 1, that the
		// sort listener in getUIdataTask uses for that button.
		if (ASUSWebstorage.accSetting != null) {
			switch (ASUSWebstorage.accSetting.browseSort) {
			case 1:
				stp_sqs.setChecked(true);
				break;
			case 2:
				stp_fts.setChecked(true);
				updateBrowseSort(
						apicfg.userid,
						3,
						1);
				break;
			case 3:
				stp_fts.setChecked(true);
				break;
			default:
				stp_sqs.setChecked(true);
			}

		}

		// With the device-level login the logout button is hidden and a help button takes its
		// place, and helpFunction explains how to log out.
		if (AsusUtil.isAsusLogin(this)) {
			logoutBt.setVisibility(View.GONE);
			helpBt.setVisibility(View.VISIBLE);
		} else {
			logoutBt.setVisibility(View.VISIBLE);
			helpBt.setVisibility(View.GONE);
		}

		offlineSubSetting = (LinearLayout) findViewById(Res.id.offline_subsetting);
		displayMyBackup = ((CheckBox) findViewById(Res.id.displayMyBackup));
		displayMyCollection = ((CheckBox) findViewById(Res.id.displayMyCollection));
		oldMediaUpload = ((CheckBox) findViewById(Res.id.oldMediaUpload));
		tv_instantUpload = (TextView)findViewById(Res.id.instantUploadString);
		tv_instantUploadPath = (TextView)findViewById(Res.id.instantUploadPath);
		tvAutoUploadTimeSelect = (TextView) findViewById(Res.id.uploadTimeSelect);
		uploadTimeBtn = (Button) findViewById(Res.id.btn_uploadTime_select);
		
		// Order matters: initUploadSetting creates the account setting when it is missing, and
		// setInstantUploadText and setAutoUploadTime read it without a null check.
		initUploadSetting();
		setInstantUploadText();
		setAutoUploadTime();
		
		initSpaceSetting();

		// The password checkbox reflects whether a setting password is stored for this user.
		String keyPwd = AsusUtil.getAccountData(SettingActivity.this, this.apicfg.userid, PwdConst.SETTING_PWD_KEY);
		if (!StringUtil.isEmpty(keyPwd)) {
			((CheckBox) findViewById(Res.id.setting_pwd_setting_check)).setChecked(true);
		} else {
			((CheckBox) findViewById(Res.id.setting_pwd_setting_check)).setChecked(false);
		}
		if(Res.isHomeBox(ctx)){
			findViewById(Res.id.spaceSwitch).setVisibility(View.GONE);
		}
	}
	
	private void setInstantUploadText() {
		// This reads the static accSetting, which initUploadSetting creates just before in
		// refreshData when it is missing.
		if(ASUSWebstorage.accSetting.autoUploadPhoto == 1 && serviceNames.size() > 0) {
			String instantUploadString = String.format(getString(Res.string.settings_cameraupload_message), 
					serviceNames.get(selectUploadIndex));
			String instantUploadPath;
			// The footer format depends on whether a home id is stored, and both formats get the
			// same upload folder name.
			if(!StringUtil.isEmpty(ASUSWebstorage.accSetting.uploadHomeid)) {
				instantUploadPath = String.format(getString(Res.string.settings_cameraupload_footer_homecloud),
						getString(Res.string.brireria_cameraupload_dirname));
			} else {
				instantUploadPath = String.format(getString(Res.string.settings_cameraupload_footer_webstorage),
						getString(Res.string.brireria_cameraupload_dirname));
			}
			tv_instantUpload.setText(instantUploadString);
			tv_instantUploadPath.setText(instantUploadPath);
			tv_instantUploadPath.setVisibility(View.VISIBLE);
		} else {
			tv_instantUpload.setText(getString(Res.string.settings_cameraupload_message_select));
			tv_instantUploadPath.setVisibility(View.GONE);
		}
	}

	private void setAutoUploadTime() {
		// With camera upload on, the stored minutes pick the label and the dialog index, for
		// example 60 selects index 2 and the one-hour label. A value outside 1, 5, 60 and 1440
		// leaves both as they were. With upload off, the interval button is greyed out and stops
		// taking clicks.
		if(ASUSWebstorage.accSetting.autoUploadPhoto == 1) {
			int minute = ASUSWebstorage.accSetting.autoUploadTimeMinute;
			switch (minute) {
			case 1:
				selectUploadTimeIndex = 0;
				tvAutoUploadTimeSelect.setText(getString(Res.string.settings_cameraupload_time_one_minute));
				break;

			case 5:
				selectUploadTimeIndex = 1;
				tvAutoUploadTimeSelect.setText(getString(Res.string.settings_cameraupload_time_five_minute));
				break;
				
			case 60:
				selectUploadTimeIndex = 2;
				tvAutoUploadTimeSelect.setText(getString(Res.string.settings_cameraupload_time_one_hour));
				break;
				
			case 1440:
				selectUploadTimeIndex = 3;
				tvAutoUploadTimeSelect.setText(getString(Res.string.settings_cameraupload_time_one_day));
				break;

			default:
				break;
			}
			uploadTimeBtn.setTextColor(Color.argb(255, 0, 153, 255));
			uploadTimeBtn.setClickable(true);
			tvAutoUploadTimeSelect.setVisibility(View.VISIBLE);
		} else {
			// Camera upload is off
			uploadTimeBtn.setTextColor(Color.GRAY);
			uploadTimeBtn.setClickable(false);
			tvAutoUploadTimeSelect.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void backFunction(View target) {
		finish();
	}

	public void goUploadQueue(final View v) {
		final Intent mmsItt = new Intent().setClass(ctx
				, UploadQueueActivity.class);
		startActivity(mmsItt);
	}

	public void goDownloadQueue(final View v) {
		final Intent mmsItt = new Intent().setClass(ctx
				, DownloadQueueActivity.class);
		startActivity(mmsItt);
	}

	/**
	 * genSetSwitch, awsFaqSwitch and offlineViewSwitch each flip their section between VISIBLE and
	 * GONE and do nothing if the view is missing from the layout.
	 */
	public void genSetSwitch(View v) {
		if (findViewById(Res.id.genSet) != null) {
			if (findViewById(Res.id.genSet).getVisibility() == View.VISIBLE) {
				findViewById(Res.id.genSet).setVisibility(View.GONE);
			} else {
				findViewById(Res.id.genSet).setVisibility(View.VISIBLE);
			}
		}
	}

	public void awsFaqSwitch(View v) {
		if (findViewById(Res.id.awsFaqSwitch) != null) {
			if (findViewById(Res.id.awsFaqSwitch).getVisibility() == View.VISIBLE) {
				findViewById(Res.id.awsFaqSwitch).setVisibility(View.GONE);
			} else {
				findViewById(Res.id.awsFaqSwitch).setVisibility(View.VISIBLE);
			}
		}
	}

	public void offlineViewSwitch(View v) {
		if (findViewById(Res.id.offlineViewSwitch) != null) {
			if (findViewById(Res.id.offlineViewSwitch).getVisibility() == View.VISIBLE) {
				findViewById(Res.id.offlineViewSwitch).setVisibility(View.GONE);
			} else {
				findViewById(Res.id.offlineViewSwitch).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * The space section is hidden when both resource flags are off. Each checkbox whose flag is
	 * off has its parent row hidden and is unchecked, so the hidden option stays off on screen.
	 */
	private void initSpaceSwitch() {

		if ((!getResources().getBoolean(Res.bool.mycollectionchecked))
				&& (!getResources().getBoolean(Res.bool.mybackupchecked))) {
			findViewById(Res.id.spaceSwitch).setVisibility(View.GONE);
		} else {
			findViewById(Res.id.spaceSwitch).setVisibility(View.VISIBLE);
		}

		displayMyBackup = ((CheckBox) findViewById(Res.id.displayMyBackup));
		displayMyCollection = ((CheckBox) findViewById(Res.id.displayMyCollection));

		if (!getResources().getBoolean(Res.bool.mybackupchecked)) {
			((View) displayMyBackup.getParent()).setVisibility(View.GONE);
			displayMyBackup.setChecked(false);
		}

		if (!getResources().getBoolean(Res.bool.mycollectionchecked)) {
			((View) displayMyCollection.getParent()).setVisibility(View.GONE);
			displayMyCollection.setChecked(false);
		}
	}

	private void initSpaceSetting() {
		Log.e("SettingActivity", "initSpaceSetting");
		Log.e("SettingActivity", "!ASUSWebstorage.showToturialSwitch");
		// A stored value of 0 unchecks the box and any other value checks it. With no local
		// setting the boxes keep their current state.
		if (ASUSWebstorage.getLocalSetting() != null) {
			Log.e("SettingActivity", "LocalSetting not null.");
			Log.e("SettingActivity", "Back: "+ASUSWebstorage.getLocalSetting().showmybackup);
			Log.e("SettingActivity", "Collection: "+ASUSWebstorage.getLocalSetting().showmycollection);
			if (ASUSWebstorage.getLocalSetting().showmybackup == 0) {
				displayMyBackup.setChecked(false);
			} else {
				displayMyBackup.setChecked(true);
			}

			if (ASUSWebstorage.getLocalSetting().showmycollection == 0) {
				displayMyCollection.setChecked(false);
			} else {
				displayMyCollection.setChecked(true);
			}
		}else {
			Log.e("SettingActivity", "LocalSetting null!!!!");
		}
	}

	private void initUploadSetting() {
		// Creates an empty setting for the config-0 user when none is loaded, so the later code
		// and the other init methods can dereference it.
		if (ASUSWebstorage.accSetting == null) {
			ASUSWebstorage.accSetting = new AccSetting(
					ASUSWebstorage.getApiCfg("0").userid);
		}

		if (ASUSWebstorage.accSetting != null) {
			// The box is enabled only when the photo and video flags add up to more than 1, for
			// example both 1, and an upload folder id above 0 is stored.
			if (ASUSWebstorage.accSetting.autoUploadPhoto
					+ ASUSWebstorage.accSetting.autoUploadVideo > 1) {
				if (ASUSWebstorage.accSetting.photoUploadFolder > 0) {
					oldMediaUpload.setEnabled(true);
				} else {
					oldMediaUpload.setChecked(false);
				}
			} else {
				oldMediaUpload.setChecked(false);
			}

			// The checked state is decided here: checked only when a folder id above 0 is stored
			// and photo upload is on. For example, a folder id of 0 with photo on leaves it
			// unchecked.
			if (ASUSWebstorage.accSetting.photoUploadFolder > 0
					&& ASUSWebstorage.accSetting.autoUploadPhoto != 0) {
				oldMediaUpload.setChecked(true);
			} else {
				oldMediaUpload.setChecked(false);
			}
		}

	}

	/**
	 * Background load for the account panel. It publishes 0 to show the progress layout, works out
	 * the cache size and token, then publishes 100 to show the data block. It returns 1 when a
	 * config with a user id and token exists, and 0 otherwise.
	 */
	private class getUIdataTask extends AWSBaseBaseAsynTask {

		ProgressDialog _mdialog;
		AsyncTask task;

		long cacheUsed = 0l;

		@Override
		protected Integer doInBackground(Void... params) {
			task = this;
			int rtn = 0;
			publishProgress(0);
			// The cache size is summed recursively here, off the UI thread, and shown in
			// onPostExecute.
			cacheUsed = getFileSize(ASUSWebstorage.cacheRoot);
			Log.e("jamie lin", String.valueOf(cacheUsed));

			application = (ASUSWebstorage) getApplication();

			// The config is read again because the activity's apicfg field is replaced here.
			apicfg = ASUSWebstorage.getApiCfg("0");

			if (apicfg != null && apicfg.userid != null
					&& apicfg.getToken() != null) {

				// The token is validated and requested only for the non-OpenID build, and the
				// request is made only when the device is online. The config is then read a second
				// time.
				if (!getResources().getBoolean(Res.bool.use_open_id)) {
					LoginHandler.validateApiCfg(apicfg);
					if (ASUSWebstorage.haveInternet()) {
						LoginHandler.requestToken(apicfg);
					}
				}

				apicfg = ASUSWebstorage.getApiCfg("0");

				if (SettingActivity.this.stp_grp != null) {
					SettingActivity.this.stp_grp
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group,
										int checkedId) {
									if (checkedId == stp_sqs.getId()) {
										updateBrowseSort(
												apicfg.userid,
												1,
												0);
									} else if (checkedId == stp_fts.getId()) {
										updateBrowseSort(
												apicfg.userid,
												3,
												1);
									}
								}

							});
				}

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

			if (_mdialog != null) {
				try {
					_mdialog.dismiss();
				} catch (Exception err) { }
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (values[0].intValue() == 0) {
				userDataBlock.setVisibility(View.GONE);
				userDataProcess.setVisibility(View.VISIBLE);
			} else {
				userDataBlock.setVisibility(View.VISIBLE);
				userDataProcess.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			String versionStr = null;
			if (ASUSWebstorage.clientversion != null
					&& ASUSWebstorage.clientversion.trim().length() > 0) {
				versionStr = ASUSWebstorage.clientversion.substring(0,
						ASUSWebstorage.clientversion.lastIndexOf("."));
			}
			
			((TextView) findViewById(Res.id.version_value)).setText(getString(Res.string.present_about) + " (" + getString(Res.string.present_version) + versionStr + ")");

			if (result.intValue() == 1) {
				((TextView) findViewById(Res.id.accname_value))
						.setText(apicfg.userid);

				// A cache size of 0 bytes or less shows 0 MB. Anything larger is formatted by
				// AWSFunction.getSizeDisp.
				String cacheUsedStr = "0 MB";
				if (cacheUsed > 0) {
					cacheUsedStr = AWSFunction.getSizeDisp(cacheUsed);
				}

				((TextView) findViewById(Res.id.cacheUsed)).setText(getString(Res.string.present_cache) 
						+ " " 
						+ cacheUsedStr);

			} else {
				// get data fail
				if(ctx == null) {
					return;
				}
				// On failure, a one-button alert reports that the server is unavailable. The OK
				// handler is empty, so the dialog only closes.
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(Res.string.dialog_login_fail_empty_title)
						.setMessage(Res.string.dialog_na_server)
						.setIcon(1)
						.setPositiveButton(Res.string.app_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}

								}).show();
			}
		}

		/**
		 * Adds up the lengths of all files below folder by recursing into subdirectories. A folder
		 * that does not exist counts as 0.
		 */
		public long getFileSize(File folder) {
			long foldersize = 0l;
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

	public void watchAWSVideo(View target) {
		String url = "https://www.cloudvendor.example/navigate/clips/?n=0";
		Uri uri = Uri.parse(url);
		Intent httpIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(httpIntent);

	}

	public void faqFunction(View target) {
		Uri uri = Uri.parse("mailto:contact@cloudvendor.example");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra(Intent.EXTRA_SUBJECT,
				String.format(getString(Res.string.Feedback_email_title),
						apicfg.userid));
		startActivity(Intent.createChooser(it,
				getString(Res.string.dialog_choose_mail_client)));
	}

	public void feedBackFunction(View target) {
		String url = "http://forum.cloudvendor.example";
		Uri uri = Uri.parse(url);
		Intent httpIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(httpIntent);
	}

	public void licenceFunction(View target) {
		try {
			// The license text is read from the licence.txt asset. Any failure while reading or
			// showing it is printed and ignored, and no dialog appears.
			ADialog.showMessage(SettingActivity.this, getString(Res.string.setting_open_source_license),
					((ASUSWebstorage) getApplicationContext()).getAssetString("licence.txt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void helpFunction(View view) {
		// Private-cloud and home-box builds keep the general logout hint. Other builds switch to a
		// second hint when AsusUtil.isASUSPackageExist returns true.
		String msg = getString(Res.string.logout_hint_message);
		if(Res.isPrivateCloud(this) || Res.isHomeBox(this)) {
			msg = getString(Res.string.logout_hint_message);
		} else {
			if(AsusUtil.isASUSPackageExist(this)) {
				msg = getString(Res.string.logout_hint_message_asus);
			}
		}
		ADialog.showMessage(this, getString(Res.string.logout_hint_title), msg);

	}

	public void logoutFunction(View target) {
		new AlertDialog.Builder(ctx)
				.setMessage(Res.string.logout_confirm)
				.setPositiveButton(Res.string.dialog_really_logout_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Removes the saved account file before logging out and back in,
								// and then closes this screen.
								tryDeleteAccInfo();

								ASUSWebstorage.logoutAndThenLogin(ctx);

								finish();
								
							}
						}).setNegativeButton(Res.string.dialog_really_logout_no, null).show();

	}

	public void clearCacheFunction(View target) {

		// Clearing runs only when the cache root exists. CacheClearTask gets the cacheUsed view,
		// presumably to refresh the label.
		if (ASUSWebstorage.cacheRoot.exists()) {
			AsyncTask<Void, Void, Void> task = new CacheClearTask(ctx, (TextView) findViewById(Res.id.cacheUsed));
			task.execute(null, (Void[]) null);

		}
	}

	// MPM service opt-in / opt-out
	public void mpmSetting(View v){
		// By the time this runs, the click has already changed the checkbox. Checking shows the
		// agreement dialog: agreeing stores Y, starts MPMAwsService and sends a true agreement,
		// while disagreeing unchecks the box and clears the stored value. Unchecking stops the
		// service, clears the value and sends a false agreement.
		if(((CheckBox)v).isChecked()){
			final CheckBox intelMPM = (CheckBox)findViewById(Res.id.setting_mpm_check);
			String planTitle = getString(Res.string.join_product_plan_title);
			String planMessage = getString(Res.string.join_product_plan_message);
			DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					intelMPM.setChecked(true);
					AsusUtil.savaAccountData(getApplicationContext(), apicfg.userid, "intel_mpm", "Y");
					getApplicationContext().startService(new Intent(getApplicationContext(), MPMAwsService.class));
					SetUserAgreementTask sTask = new SetUserAgreementTask(getApplicationContext(),apicfg,true);
					sTask.execute();
				}
			};
			DialogInterface.OnClickListener disagreeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					intelMPM.setChecked(false);
					AsusUtil.savaAccountData(getApplicationContext(), apicfg.userid, "intel_mpm", null);
				}
			};
			String agreeText = getString(Res.string.join_product_plan_agree);
			String disagreeText = getString(Res.string.join_product_plan_disagree);
			
			ADialog.showDialog(this, planTitle,planMessage , agreeListener, disagreeListener, agreeText, disagreeText);
		}else{
			getApplicationContext().stopService(new Intent(getApplicationContext(), MPMAwsService.class));
			AsusUtil.savaAccountData(this, apicfg.userid, "intel_mpm", null);
			SetUserAgreementTask sTask = new SetUserAgreementTask(getApplicationContext(),apicfg,false);
			sTask.execute();
		}
		

	}
	
	public void exitFunction(View target) {

		new AlertDialog.Builder(ctx).setTitle(Res.string.exit_confirm_title)
				.setMessage(Res.string.exit_confirm)
				.setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ASUSWebstorage.exitAp(ctx);
					}
				}).setNegativeButton(Res.string.app_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Sums file lengths recursively like getFileSize, but calls listFiles without first checking
	 * that f exists.
	 */
	public long getFileSize1(File f) {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize1(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	private void tryDeleteAccInfo() {
		File awsacc = null;

		// The account file path is built only when external storage is mounted. Any exception from
		// the delete is swallowed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			awsacc = new File(ExternalStorageHandler.getSdRoot() + "/asus/webstorage/account.info");
		}

		try {
			if (awsacc != null && awsacc.exists()) {
				awsacc.delete();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here by finishing through backFunction, and the method returns false.
		// Every other key goes to the superclass.
		boolean rtn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			break;

		default:
			rtn = super.onKeyDown(keyCode, event);
			break;
		}

		return rtn;

	}

	/**
	 * Returns the unlimited label unless the text parses to a value from 0 up to but not including
	 * 1024000. For example, 2048 is formatted by getSettingSizeDisp, while 2048000 or an empty
	 * string stays unlimited.
	 */
	private String displayCapacity(String capacity) {
		String capDsp = getString(Res.string.present_capacity_unlimited);
		if (capacity != null && capacity.trim().length() > 0) {
			Double capDouble = Double.parseDouble(capacity);
			if (capDouble < 1024000 && capDouble >= 0) {
				capDsp = AWSFunction.getSettingSizeDisp(capDouble);
			}
		}
		return capDsp;
	}

	private String displayUsage(String all, String use) {
		String usage = "";
		if (!StringUtil.isEmpty(all) && !StringUtil.isEmpty(use)) {
			Double allCapacity = Double.parseDouble(all);
			Double useCapacity = Double.parseDouble(use);

			// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, applied at four decimals. For example,
			// 512 of 1024 gives 0.5, so " (50.00%)". 1 of 100000 gives 0.00001, which rounds to 0
			// and is lifted to 0.01 because usage is positive, so " (0.01%)". Both strings must be
			// non-empty numbers.
			Double ratio = new BigDecimal(useCapacity / allCapacity).setScale(4, 4).doubleValue();
			Double rate = 0d;
			if (useCapacity > 0 && ratio < 0.0001) {
				rate = 0.01d;
			} else {
				rate = ratio * 100;
			}

			usage = " (" + String.format("%3.2f", rate) + "%)";
		}

		return usage;
	}

	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}

	@Override
	public void recentChangedBtFunction(View v) {
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		Intent itemIntent = new Intent().setClass(ctx, CollaborationBrowseActivity.class);
		startActivity(itemIntent);
	}

	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	public void saveSearchBtFunction(View v) {
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	public void searchData(View v) {
		ASUSWebstorage.goSearch(ctx);
	}

	@Override
	public void goSettingBtFunction(View v) {
		super.closeDrawer();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == Res.id.setting_only_wifi_rbn) {
			SharedPreferences sp = getSharedPreferences(
					"aws", Context.MODE_PRIVATE);
			sp.edit()
					.putBoolean(
							"wifi_limit", true)
					.commit();
		} else if (checkedId == Res.id.setting_no_internet_limit_rbn) {
			SharedPreferences sp = getSharedPreferences(
					"aws", Context.MODE_PRIVATE);
			sp.edit()
					.putBoolean(
							"wifi_limit", false)
					.commit();
		}
		
		// isNetworkChange becomes true only when the upload queue returns no top item for this
		// user and device under the current limit.
		UploadItem ui = UploadQueueHelper.getTopUploadQueueItem(this,
				this.apicfg.userid, this.apicfg.deviceId,
				PrefUtil.isUseWifiLimit(ctx));
		AWSUploader.isNetworkChange = ui != null ? false : true;

		// When uploads are limited to Wi-Fi and Wi-Fi is not connected, the upload flag is cleared
		// and the waiter on uploadTaskLock is woken. The notify has to run inside the synchronized
		// block, because Java throws IllegalMonitorStateException otherwise.
		if (PrefUtil.isLimitWifiUpload(ctx) && !AWSFunction.isWifiConnect(this)) {
			AWSUploader.isUploading = false;
			synchronized (ASUSWebstorage.uploadTaskLock) {
				ASUSWebstorage.uploadTaskLock.notify();
				ASUSWebstorage.uploadTasking = false;
			}
		}

		// The offline interface throws RemoteException, so it is a remote binder call; a failure
		// is printed and skipped.
		if (ASUSWebstorage.offlineInterface != null) {
			try {
				ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}

	/**
	 * Clears the offline root in the shared account setting and hides the sub-options. Nothing
	 * here saves the change to storage.
	 */
	public void offlineSetting(View v) {
		isOfflineSettingChg = true;
		offlineSubSetting.setVisibility(View.GONE);
		ASUSWebstorage.accSetting.offlineRootStr = null;
	}

	public void offlineFileTypeSetting(View v) {
		isOfflineSettingChg = true;
	}

	public void spaceSetting(View v) {
		// The local setting is fetched before writing, so the flags land on the object that
		// onPause saves. Both flags are 1 when checked and 0 when not.
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();

		if (displayMyBackup.isChecked()) {
			ASUSWebstorage.localSetting.showmybackup = 1;
		} else {
			ASUSWebstorage.localSetting.showmybackup = 0;
		}

		if (displayMyCollection.isChecked()) {
			ASUSWebstorage.localSetting.showmycollection = 1;
		} else {
			ASUSWebstorage.localSetting.showmycollection = 0;
		}

		switchMenuSpaceDisplay();
	}

	public void mediaAutoUploadSetting(View v) {
		// Clicking a row changes selectUploadIndex at once. Cancel restores the index saved here,
		// so only confirm keeps the new choice.
		final int lastSelectIndex = selectUploadIndex;
		CharSequence[] choiceAry = serviceNames.toArray(new String[serviceNames.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(Res.string.dialog_cameraupload_title));
		builder.setSingleChoiceItems(choiceAry, selectUploadIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectUploadIndex = which;
			}
		});

		builder.setPositiveButton(getString(Res.string.Btn_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String label = "";
				/*
				 * 1. 選關閉 photoUploadFolder = -999, autoUploadPhoto = 0, autoUploadVideo = 0
				 */
				if (selectUploadIndex == 0) {
					// The turn-off choice clears both flags, stores -999 as the folder, saves,
					// stops the upload alarm and greys out the interval button.
					ASUSWebstorage.accSetting.photoUploadFolder = -999;
					ASUSWebstorage.accSetting.autoUploadPhoto = 0;
					ASUSWebstorage.accSetting.autoUploadVideo = 0;
					AccSettingHelper
							.saveSetting(SettingActivity.this.ctx.getApplicationContext(), ASUSWebstorage.accSetting);
					ASUSWebstorage.stopUploadAlarm();
					label = "close";
					setAutoUploadTime();
				}
				/*
				 * 2. 選雲端 (photoUploadFolder = -999, autoUploadPhoto = 1, autoUploadVideo = 1, photoEndUploadId = 此刻的最後圖片，uploadHomeid = 所選雲端的 id)
				 */
				else if(selectUploadIndex > 0) {
					
					// Any account choice turns on photo and video upload and copies the id and
					// access code at the same index from the parallel lists.
					ASUSWebstorage.accSetting.photoUploadFolder = -999;
					ASUSWebstorage.accSetting.autoUploadPhoto = 1;
					ASUSWebstorage.accSetting.autoUploadVideo = 1;
					ASUSWebstorage.accSetting.uploadHomeid = serviceIds.get(selectUploadIndex);
					ASUSWebstorage.accSetting.uploadHomeAccesscode = serviceAccesscodes.get(selectUploadIndex);
					AccSettingHelper.updateUploadHomeid(ctx, ASUSWebstorage.accSetting);
					
					//set start upload media id to current
					// last media id
					ContentResolver cr = getContentResolver();
					// Queries images sorted by _ID and stores the last row's id as
					// photoEndUploadId. If the query returns no rows, or the cursor is null, the
					// previous value stays.
					String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media._ID};
					String selection = MediaStore.Images.ImageColumns.DATE_ADDED + "<?";
					String[] selectionArgs = new String[] { "" + System.currentTimeMillis() };
					String sortOrder = MediaStore.Images.Media._ID;
					Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
					if (cur != null) {
						if (cur.moveToLast()) {
							int idCol_img = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
							ASUSWebstorage.accSetting.photoEndUploadId = idCol_img;
						}
					}
					
					AccSettingHelper.saveSetting(SettingActivity.this.ctx.getApplicationContext(), ASUSWebstorage.accSetting);
					
					// Turning upload on resets the interval to 60 minutes, which matches
					// selectUploadTimeIndex 2, saves again and starts the alarm with 10000.
					ASUSWebstorage.accSetting.autoUploadTimeMinute = 60;
					AccSettingHelper.saveSetting(ctx, ASUSWebstorage.accSetting);
					ASUSWebstorage.startUploadAlarm(10000);
					selectUploadTimeIndex = 2;
					
					setAutoUploadTime();

					// Index 1 is the first account, or the default entry when there is one account
					// or none. For it, the upload folder is created in the background under
					// MySyncFolderId. The value -99999999 means no folder was created, either
					// because there is no sync folder id or because creation did not happen, and
					// in that case the setting is left alone.
					if (selectUploadIndex == 1) {
						label = "WebStorage";
						new AsyncTask<Void, Void, Long>() {
							@Override
							protected Long doInBackground(Void... params) {
								long fid = -99999999L;
								if (!StringUtil.isEmpty(apicfg.MySyncFolderId)) {

									fid = AWSUtil.createfolder(ctx, apicfg.userid, apicfg.deviceId,
											Long.parseLong(apicfg.MySyncFolderId),
											getString(Res.string.brireria_cameraupload_dirname), "");

								}
								return fid;
							}
							@Override
							protected void onPostExecute(Long fid) {
								// After creation, the new folder id replaces -999 in the setting
								// and is also written into the upload queue for this user and
								// device.
								if (fid != -99999999L) {
									if (ASUSWebstorage.accSetting != null) {
										ASUSWebstorage.accSetting.photoUploadFolder = fid;
										AccSettingHelper.saveSetting(ctx,
												ASUSWebstorage.accSetting);
										
										UploadQueueHelper.updatePhotoUploadFolder(ctx,
												apicfg.userid, apicfg.deviceId, String.valueOf(fid));
									}
								}
								
							}
						}.execute();
						
					} else {
						label = "HomeCloud";
					}
				}
				// An analytics event is sent for every confirm, with a label that names the
				// choice: close, or one of the two target kinds.
				EasyTracker easyTracker = EasyTracker.getInstance(SettingActivity.this);
				easyTracker.send(MapBuilder
					      .createEvent("SettingActivity_AutoUpload",     // Event category (required)
				              "AutoUpload_press",  // Event action (required)
				              label,   // Event label
				              null)            // Event value
	   	              .build()
				);
				
				setInstantUploadText();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(Res.string.app_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectUploadIndex = lastSelectIndex;
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	public void autoUploadTimeSetting(View v) {
		// Works like the target dialog: a row click sets the index, and cancel restores the
		// previous one.
		final int lastSelectIndex = selectUploadTimeIndex;
		CharSequence[] choiceAry = uploadTimeArray.toArray(new String[uploadTimeArray
		                              							.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(Res.string.settings_cameraupload_time_select));
		builder.setSingleChoiceItems(choiceAry, selectUploadTimeIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectUploadTimeIndex = which;
					}
				});

		builder.setPositiveButton(getString(Res.string.Btn_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The mapping is 0 to 1 minute, 1 to 5, 2 to 60 and 3 to 1440. The confirm
						// then saves, refreshes the label and restarts the alarm with 0.
						switch (selectUploadTimeIndex) {
						case 0:
							ASUSWebstorage.accSetting.autoUploadTimeMinute = 1;
							break;
							
						case 1:
							ASUSWebstorage.accSetting.autoUploadTimeMinute = 5;
							break;
							
						case 2:
							ASUSWebstorage.accSetting.autoUploadTimeMinute = 60;
							break;
							
						case 3:
							ASUSWebstorage.accSetting.autoUploadTimeMinute = 1440;
							break;

						default:
							break;
						}
						
						AccSettingHelper.saveSetting(ctx, ASUSWebstorage.accSetting);
						setAutoUploadTime();
						ASUSWebstorage.startUploadAlarm(0);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(Res.string.app_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectUploadTimeIndex = lastSelectIndex;
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void selectAutoUploadFolder(View v) {
		// The picker opens at the stored upload folder when its id is above 0. Otherwise a
		// home-box build opens at its system root id and other builds open at the sync folder. Its
		// result comes back with request code 0.
		if (ASUSWebstorage.accSetting != null) {
			Intent intent = new Intent();
			intent.putExtra("windowtitle",
					ctx.getString(Res.string.window_choose_upload_location));
			intent.putExtra("rulesave", getString(Res.string.btn_complete));
			intent.setClass(ctx, SelectTargetFolderActivity.class);
			if (ASUSWebstorage.accSetting.photoUploadFolder > 0) {
				intent.putExtra("currentTargetFolder",
						String.valueOf(ASUSWebstorage.accSetting.photoUploadFolder));

			} else if (Res.isHomeBox(ctx)) {
				intent.putExtra("currentTargetFolder", "system."
						+ apicfg.packageDisplay + ".home.root");
				intent.putExtra("currentTargetFolderDisplay",
						getString(Res.string.navigate_root_my_collections));
			} else {
				intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
				intent.putExtra("currentTargetFolderDisplay",
						getString(Res.string.navigate_root_my_syncfolder));
			}

			autoUploadOldData = false;
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from any request only clears isPwdSettingMode while a password change is
		// open. Otherwise it goes home when hasKey is set.
		if (resultCode == 2) {
			if (isPwdSettingMode) {
				isPwdSettingMode = false;
			} else {
				if (this.hasKey) {

					IntentUtil.goHome(this);
				}
			}
		}

		// For request code 9999, result 1 runs settingOnCreate, and result 2 finishes the screen
		// unless calling_activity is 1001.
		if (requestCode == 9999) {
			if (resultCode == 1) {
				settingOnCreate();
			} else if (resultCode == 2) {
				if(callingActivity != 1001) {
					finish();
				}
			}
		}
	}

	public void pwdSetting(View v) {
		Intent it = new Intent(this, PwdKeyActivity.class);
		Bundle b = new Bundle();
		// The checkbox has already toggled when this runs: now checked sends status -1, now
		// unchecked sends -4. refreshData resets the box from the stored password on the next
		// resume.
		if(((CheckBox)v).isChecked()){
			b.putInt("status", -1);
		} else {
			b.putInt("status", -4);
		}
		isPwdSettingMode = true;
		it.putExtras(b);
		startActivityForResult(it, 9999);
	}
}
