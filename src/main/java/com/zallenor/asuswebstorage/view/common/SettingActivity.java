/*
 * Shows and edits the signed-in user's settings: the account header, a PIN lock switch, the camera
 * auto-upload mode and interval, a Wi-Fi-only upload limit, the cache size with a clear action,
 * and help and licence links. onCreate loads the API config, then either builds the screen at once
 * through initContentView or first opens PinCodeActivity and builds it only when that returns
 * result 1. The two upload dialogs write the user's picks into uploadMode and
 * uploadIntervalMinutes. Their confirm handlers copy these into uploadSetting, persist it and
 * refresh the subtitles through updateUploadPathText and updateUploadTimeText. onStop and onResume
 * work together to ask for the PIN again when the app returns from the background.
 */
package com.zallenor.asuswebstorage.view.common;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.view.entity.PwdConst;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.LocalSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.ansytask.CacheClearTask;
import com.zallenor.asuswebstorage.view.component.ActionDialog;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.AppUtility;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.ASUSAccountUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class SettingActivity extends BaseToolbarActivity {
    // Constants
    private static final int REQUEST_PINCODE = 9999;

    // Static immutable
    public static final String TAG = SettingActivity.class.getSimpleName();

    // Instance mutable
    private String appVersion;
    /**
     * Read from the calling_activity extra in onCreate. The value 1001 skips the PIN check on
     * entry, and it makes a -5 PIN result re-sync the switch instead of closing the screen.
     */
    private int callingActivity = 0;
    /**
     * Mode picked in the upload path dialog, 0 off, 1 new photos, 2 all; copied into
     * uploadSetting.autoUploadPhoto only when the dialog is confirmed.
     */
    int uploadMode;

    // Instance immutable
    private final BaseToolbarActivity.NavigationAction finishAction = this::finish;

    /**
     * Package-visible so StoragePermissionCallback can anchor its snackbar to this button.
     */
    Button camera_upload_path_btn;

    private TextView versionTitle;
    private Button camera_upload_time_btn;
    private TextView clearCacheTitle;
    private Button clearCacheButton;
    /**
     * Opens PinCodeActivity whenever the user toggles the PIN switch; the status extra tells that
     * screen which way the switch moved.
     */
    private CompoundButton.OnCheckedChangeListener pinSwitchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is false for setChecked calls made from code, as in initContentView or
            // onActivityResult, so only a real tap opens the PIN screen.
            if (buttonView.isPressed() && buttonView.isShown()) {
                final Intent intent = new Intent(SettingActivity.this, PinCodeActivity.class);
                int status;

                // By this point the switch already holds its new state: turning it on sends status
                // -1, and turning it off sends -4.
                if (pinCodeSwitch.isChecked()) {
                    status = -1;
                } else {
                    status = -4;
                }
                intent.putExtra("status", status);
                startActivityForResult(intent, REQUEST_PINCODE);
            }
        }

    };
    private TextView uploadPathTitle;
    private TextView uploadPathSubtitle;
    private TextView uploadTimeSubtitle;
    // UI component
    private ImageView avatarView;
    private TextView accountIdView;
    private ImageButton goAccountButton;
    private Switch pinCodeSwitch;
    private RadioGroup networkRadioGroup;
    private RadioButton wifiRadioButton;
    private RadioButton mobileRadioButton;
    /**
     * Shared by the account row, the arrow button, both upload buttons and the clear-cache button;
     * it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.account_area:
                case R.id.go_account_page:
                    startActivity(new Intent(SettingActivity.this, SettingAccountActivity.class));
                    break;
                case R.id.camera_upload_path_btn:
                    showUploadPathDialog();
                    break;
                case R.id.camera_upload_time_btn:
                    showUploadTimeDialog();
                    break;
                case R.id.clear_cache_btn:
                    // With no app directory there is nothing to clear. The task receives
                    // clearCacheTitle so it can update the size shown there.
                    if (ASUSWebstorage.appDir.exists()) {
                        final CacheClearTask clearCacheDeletTask = new CacheClearTask(SettingActivity.this, clearCacheTitle);
                        clearCacheDeletTask.execute(null, (Void[]) null);
                    }
                    break;

            }
        }
    };
    /**
     * Stores the Wi-Fi-only choice under wifi_limit in the aws preferences, then restarts the
     * upload alarm with the account's current interval.
     */
    private RadioGroup.OnCheckedChangeListener networkChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            final SharedPreferencesUtility prefs = new SharedPreferencesUtility(SettingActivity.this, "aws");
            if (checkedId == wifiRadioButton.getId()) {
                prefs.setBooleanValue("wifi_limit", true);
            } else if (checkedId == mobileRadioButton.getId()) {
                prefs.setBooleanValue("wifi_limit", false);
            }
            ASUSWebstorage.startUploadAlarm(uploadSetting.autoUploadTimeMinute);
            // Flag whether the upload queue is empty
            AWSUploader.isNetworkChange = UploadQueueHelper.getTopUploadQueueItem(SettingActivity.this, config.userid,
                    config.deviceId, SharedPreferencesUtility.isUseWifiLimit(SettingActivity.this)) == null;

            // Switching to Wi-Fi-only while on mobile data stops uploading; notify wakes one
            // thread waiting on uploadTaskLock, and uploadTasking is cleared inside the same lock so
            // that thread sees it.
            if (SharedPreferencesUtility.isLimitWifiUpload(SettingActivity.this)) {
                if (!AWSUtility.isWifiConnect(SettingActivity.this)) {
                    AWSUploader.setIsUploading(false);
                    synchronized (ASUSWebstorage.uploadTaskLock) {
                        ASUSWebstorage.uploadTaskLock.notify();
                        ASUSWebstorage.uploadTasking = false;
                    }
                }
            }
        }
    };
    private long cacheSize = 0;
    private String cacheSizeText;
    /**
     * Set in onStop when the app has gone to the background, and read and reset in onResume to
     * decide whether to ask for the PIN again.
     */
    private boolean needsRecheck = false;
    /**
     * One dialog instance shared by both upload dialogs; UploadModeListener and saveUploadInterval
     * dismiss it on confirm.
     */
    ActionDialog dialogHelper;
    /**
     * Interval in minutes picked in the time dialog. It reaches uploadSetting only in
     * saveUploadInterval.
     */
    private int uploadIntervalMinutes;

    /**
     * Sums file lengths by recursing into subfolders. A missing path, a plain file or a directory
     * whose listFiles returns null adds 0. Example: a folder holding a 100-byte file and a
     * subfolder with a 50-byte file returns 150.
     */
    private long calculateFolderSize(File f) {
        long size = 0;
        if (f.exists()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += child.isDirectory() ? calculateFolderSize(child) : child.length();
                }
            }
        }
        return size;
    }

    /**
     * Loaded in onCreate with key "0". initContentView, the dialogs and the avatar URL all read
     * fields from it, so it must be set before any of them run.
     */
    ApiConfig config;
    /**
     * Auto-upload settings for config.userid, loaded in initContentView. This class and its helper
     * listeners edit the object in place and persist it with AccSettingHelper.
     */
    AccSetting uploadSetting;
    /**
     * Assigned by UploadModeListener right before a storage permission request, so that
     * onRequestPermissionsResult can hand the result to it.
     */
    PermissionUtil permissionHelper;

    /**
     * Finds every view and attaches its listener. It also runs again when PinCodeActivity returns
     * 1, which recreates the dialog and reloads uploadSetting.
     */
    private void initContentView() {
        dialogHelper = new ActionDialog(this);
        setNavigationAction(finishAction);

        ImageView avatar;
        uploadSetting = ASUSWebstorage.getAccSetting(config.userid);

        // ====User avatar "section"====

        avatar = (ImageView) this.findViewById(R.id.iv_account_photo);
        avatarView = avatar;
        loadAvatar(avatar);
        accountIdView = (TextView) findViewById(R.id.account_id);

        // Falls back to the user id when the nickname is null or empty.
        if (config.nickname == null || config.nickname.equals("")) {
            accountIdView.setText(config.userid);
        } else {
            accountIdView.setText(config.nickname);
        }
        this.findViewById(R.id.account_area).setOnClickListener(clickListener);
        goAccountButton = (ImageButton) findViewById(R.id.go_account_page);
        goAccountButton.setOnClickListener(clickListener);

        // ====PIN switch "section"====
        pinCodeSwitch = (Switch) findViewById(R.id.pin_code_switch);
        final String pin = ASUSAccountUtility.getAccountData(SettingActivity.this, config.userid, PwdConst.SETTING_PWD_KEY);
        // The switch is set before its listener is attached; in any case pinSwitchListener ignores
        // changes that are not presses.
        pinCodeSwitch.setChecked(!StringUtility.isEmpty(pin));
        pinCodeSwitch.setOnCheckedChangeListener(pinSwitchListener);

        // ====Camera upload "section"====
        uploadPathTitle = (TextView) findViewById(R.id.camera_upload_path_title);
        uploadPathSubtitle = (TextView) findViewById(R.id.camera_upload_path_subtitle);
        uploadTimeSubtitle = (TextView) findViewById(R.id.camera_upload_time_subtitle);
        camera_upload_path_btn = (Button) findViewById(R.id.camera_upload_path_btn);
        camera_upload_path_btn.setOnClickListener(clickListener);
        camera_upload_time_btn = (Button) findViewById(R.id.camera_upload_time_btn);
        camera_upload_time_btn.setOnClickListener(clickListener);

        // refresh UI of uploadPath | uploadTime
        updateUploadPathText();
        updateUploadTimeText();

        // ====Upload setting "section"====
        networkRadioGroup = (RadioGroup) findViewById(R.id.upload_setting_network_radio_group);
        wifiRadioButton = (RadioButton) findViewById(R.id.upload_setting_wifi_radio_button);
        mobileRadioButton = (RadioButton) findViewById(R.id.upload_setting_mobile_radio_button);
        // The radios are set before the group listener is attached, so the starting state neither
        // writes preferences nor restarts the alarm.
        updateNetworkRadio();
        networkRadioGroup.setOnCheckedChangeListener(networkChangeListener);
        clearCacheButton = (Button) findViewById(R.id.clear_cache_btn);
        clearCacheButton.setOnClickListener(clickListener);
        clearCacheTitle = (TextView) findViewById(R.id.clear_cache_title);
        // ====Software information "section"====

        versionTitle = (TextView) findViewById(R.id.more_version_title);
        updateCacheAndVersion();
        this.findViewById(R.id.external_link_area).setVisibility(View.VISIBLE);

        // When the config utility asks for it, the video, FAQ and feedback buttons are hidden,
        // while the link area itself stays visible.
        if (ConfigUtility.shouldHideHelpLinks(this)) {
            Button tmpButton = (Button) this.findViewById(R.id.present_video);
            tmpButton.setVisibility(View.GONE);
            tmpButton = (Button) this.findViewById(R.id.present_faq);
            tmpButton.setVisibility(View.GONE);
            tmpButton = (Button) this.findViewById(R.id.present_feedback);
            tmpButton.setVisibility(View.GONE);
        }

    }

    /**
     * autoUploadPhoto 1 shows "new", 2 shows "all"; any other positive value keeps the old subtitle
     * text. 0 or below hides the subtitle.
     */
    final void updateUploadPathText() {
        if (uploadSetting.autoUploadPhoto > 0) {
            uploadPathTitle.setText(getString(R.string.backup_mode_choose));
            switch (uploadSetting.autoUploadPhoto) {
                case 1:
                    uploadPathSubtitle.setText(getString(R.string.sync_new));
                    break;
                case 2:
                    uploadPathSubtitle.setText(getString(R.string.sync_all));
                    break;
            }
            uploadPathSubtitle.setVisibility(View.VISIBLE);
        } else {
            uploadPathTitle.setText(getString(R.string.backup_mode_choose));
            uploadPathSubtitle.setVisibility(View.GONE);
        }

    }

    /**
     * With auto upload on, labels the interval and enables the time button. Only 1, 5, 60 and 1440
     * minutes have labels; any other value keeps the previous text. With auto upload off, the
     * button turns grey, stops taking clicks and the subtitle is hidden.
     */
    final void updateUploadTimeText() {
        if (uploadSetting.autoUploadPhoto > 0) {
            final int u = uploadSetting.autoUploadTimeMinute;
            switch (u) {
                case 1:
                    uploadTimeSubtitle.setText(getString(R.string.settings_cameraupload_time_one_minute));
                    break;
                case 5:
                    uploadTimeSubtitle.setText(getString(R.string.settings_cameraupload_time_five_minute));
                    break;
                case 60:
                    uploadTimeSubtitle.setText(getString(R.string.settings_cameraupload_time_one_hour));
                    break;
                case 1440:
                    uploadTimeSubtitle.setText(getString(R.string.settings_cameraupload_time_one_day));
                    break;
            }

            camera_upload_time_btn.setTextColor(androidx.core.content.ContextCompat.getColor(this,
                    R.color.color_primaryDark));
            camera_upload_time_btn.setClickable(true);
            uploadTimeSubtitle.setVisibility(View.VISIBLE);
        } else {
            camera_upload_time_btn.setTextColor(Color.GRAY);
            camera_upload_time_btn.setClickable(false);
            uploadTimeSubtitle.setVisibility(View.GONE);
        }
    }

    private void updateCacheAndVersion() {
        cacheSize = calculateFolderSize(ASUSWebstorage.appDir);
        cacheSizeText = (cacheSize > 0) ? UnitConversionUtil.getFileSizeFormatFunction(cacheSize) : "0 MB";
        cacheSizeText = getString(R.string.present_cache) + " " + cacheSizeText;
        clearCacheTitle.setText(cacheSizeText);
        // When clientversion is null or blank, appVersion keeps whatever value it already had.
        if (ASUSWebstorage.clientversion != null && ASUSWebstorage.clientversion.trim().length() > 0) {
            appVersion = ASUSWebstorage.clientversion.substring(0, ASUSWebstorage.clientversion.lastIndexOf("."));
        }
        versionTitle.setText(getString(R.string.present_version) + appVersion);
    }

    /**
     * Mirrors the stored Wi-Fi-only flag into the two radio buttons.
     */
    private void updateNetworkRadio() {
        if (SharedPreferencesUtility.isLimitWifiUpload(this)) {
            wifiRadioButton.setChecked(true);
            mobileRadioButton.setChecked(false);
        } else {
            wifiRadioButton.setChecked(false);
            mobileRadioButton.setChecked(true);
        }
    }

    /**
     * Builds the relay avatar URL from the host, the token, a Base64 string of the avatar
     * parameters and the session id. If encoding fails, imageUrl stays null and Glide shows the
     * fallback icon. Disk and memory caching are both off, so every call fetches the current
     * avatar, which is then cropped to a circle.
     */
    protected void loadAvatar(final ImageView avatarView) {
        String imageUrl = null;

        try {
            imageUrl = "https://" + config.getWebRelay() + "/webrelay/getuseravatar/"
                    + config.getToken()
                    + "/" + Base64.encodeToBase64String("ac=" + config.avatarid + ",st=" + 0 + ",pv=" + 1, "UTF-8")
                    + ".jpg?dis="
                    + ApiCookies.sid + "&ecd=1&fue=0";
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Glide.with(this).load(imageUrl)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);
    }

    /**
     * Seeds uploadMode from the stored mode and checks the matching radio; 0 and any unknown value
     * check the off option. Later picks change only uploadMode. Confirm hands off to a new
     * UploadModeListener with an empty analytics map, and cancel only closes the dialog.
     */
    public void showUploadPathDialog() {
        if (uploadSetting != null) {
            uploadMode = uploadSetting.autoUploadPhoto;
        }
        getString(R.string.backup_mode_choose);

        @SuppressLint("InflateParams") final View contentView = LayoutInflater.from(this).inflate(
                R.layout.dialog_select_auto_upload_path, null);
        final RadioGroup uploadPathGroup = (RadioGroup) contentView.findViewById(R.id.auto_upload_path_radio_group);
        final RadioButton closeButton = (RadioButton) contentView.findViewById(R.id.close_auto_upload_radio_button);
        final RadioButton syncAllButton = (RadioButton) contentView.findViewById(R.id.rdo_btn_sync_all);
        final RadioButton syncNewButton = (RadioButton) contentView.findViewById(R.id.rdo_btn_sync_new);

        syncAllButton.setVisibility(View.VISIBLE);
        syncNewButton.setText(getString(R.string.sync_new));
        closeButton.setText(R.string.ask_backupphoto_no);
        switch (uploadMode) {
            case 0:
                closeButton.setChecked(true);
                break;
            case 1:
                syncNewButton.setChecked(true);
                break;
            case 2:
                syncAllButton.setChecked(true);
                break;
            default:
                closeButton.setChecked(true);
                break;
        }
        final androidx.collection.ArrayMap<String, String> map = new androidx.collection.ArrayMap<>();
        final String lapse = getString(R.string.backup_mode_choose);
        dialogHelper.setup(contentView, lapse,
                getString(R.string.Btn_confirm),
                new UploadModeListener(this, map),
                getString(R.string.app_cancel), null);
        dialogHelper.show();
        // The initial setChecked calls above run before this listener exists, so they do not reach
        // selectUploadMode.
        uploadPathGroup.setOnCheckedChangeListener((group, checkedId) -> selectUploadMode(closeButton, syncNewButton, syncAllButton, group, checkedId));
    }

    /**
     * Maps the checked radio to 0 (off), 1 (new photos) or 2 (all); an id that matches none of
     * them leaves uploadMode unchanged.
     */
    private void selectUploadMode(
            final RadioButton closeButton,
            final RadioButton syncNewButton,
            final RadioButton syncAllButton,
            final RadioGroup group,
            final int checkedId
    ) {
        if (checkedId == closeButton.getId()) {
            uploadMode = 0;
        } else if (checkedId == syncNewButton.getId()) {
            uploadMode = 1;
        } else if (checkedId == syncAllButton.getId()) {
            uploadMode = 2;
        }
    }

    /**
     * Seeds uploadIntervalMinutes from the stored interval and checks the matching radio, with one
     * hour checked for values outside 1, 5, 60 and 1440. The dialog is shown before its radios are
     * bound; they live in the same contentView, so the binding still applies.
     */
    public void showUploadTimeDialog() {
        if (uploadSetting != null) {
            uploadIntervalMinutes = uploadSetting.autoUploadTimeMinute;
        }
        @SuppressLint("InflateParams") final View contentView = LayoutInflater.from(this).inflate(
                R.layout.dialog_select_auto_upload_time, null);

        dialogHelper.setup(contentView,
                getString(R.string.settings_cameraupload_time_select),
                getString(R.string.Btn_confirm),
                this::saveUploadInterval,
                getString(R.string.app_cancel), null);
        dialogHelper.show();

        // ====bind initial state====
        final RadioGroup uploadTimeGroup = (RadioGroup) contentView.findViewById(R.id.auto_upload_time_radio_group);

        final RadioButton oneMinuteButton = (RadioButton) contentView.findViewById(R.id.auto_upload_time_1_min);
        final RadioButton fiveMinuteButton = (RadioButton) contentView.findViewById(R.id.auto_upload_time_5_min);
        final RadioButton oneHourButton = (RadioButton) contentView.findViewById(R.id.auto_upload_time_1_hour);
        final RadioButton oneDayButton = (RadioButton) contentView.findViewById(R.id.auto_upload_time_24_hour);

        switch (uploadIntervalMinutes) {
            case 1:
                oneMinuteButton.setChecked(true);
                break;
            case 5:
                fiveMinuteButton.setChecked(true);
                break;
            case 60:
                oneHourButton.setChecked(true);
                break;
            case 1440:
                oneDayButton.setChecked(true);
                break;
            default:
                oneHourButton.setChecked(true);
                break;
        }
        uploadTimeGroup.setOnCheckedChangeListener((group, checkedId) -> selectUploadInterval(oneMinuteButton, fiveMinuteButton, oneHourButton, oneDayButton, group, checkedId));
    }

    /**
     * Maps the checked radio to 1, 5, 60 or 1440 minutes; any other id leaves
     * uploadIntervalMinutes unchanged.
     */
    private void selectUploadInterval(
            final RadioButton oneMinuteButton,
            final RadioButton fiveMinuteButton,
            final RadioButton oneHourButton,
            final RadioButton oneDayButton,
            final RadioGroup group,
            final int checkedId
    ) {
        if (checkedId == oneMinuteButton.getId()) {
            uploadIntervalMinutes = 1;
        } else if (checkedId == fiveMinuteButton.getId()) {
            uploadIntervalMinutes = 5;
        } else if (checkedId == oneHourButton.getId()) {
            uploadIntervalMinutes = 60;
        } else if (checkedId == oneDayButton.getId()) {
            uploadIntervalMinutes = 1440;
        }
    }

    /**
     * Confirm handler of the time dialog. It persists the picked interval, refreshes the subtitle
     * and restarts the upload alarm with the new interval.
     */
    private void saveUploadInterval(final View view) {
        dialogHelper.dismiss();
        uploadSetting.autoUploadTimeMinute = uploadIntervalMinutes;
        AccSettingHelper.saveSetting(this, uploadSetting);

        updateUploadTimeText();
        ASUSWebstorage.startUploadAlarm(uploadSetting.autoUploadTimeMinute);
    }

    /**
     * Opens a mail composer through a chooser, with the subject formatted from
     * Feedback_email_title and the user id.
     */
    public void faqFunction(final View view) {
        final Uri uri = Uri.parse("mailto:contact@cloud-drive.example");
        final Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.Feedback_email_title), config.userid));
        startActivity(Intent.createChooser(it, this.getString(R.string.dialog_choose_mail_client)));
    }

    /**
     * Opens the forum page in a viewer app, and shows an error dialog when no app can handle the
     * intent.
     */
    public void feedBackFunction(final View view) {
        final Uri uri = Uri.parse("http://forum.cloud-drive.example");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            DialogHelper.showMessage(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
            return;
        }
    }

    /**
     * Shows the licence.txt asset in a message dialog. If reading it fails, the trace is printed
     * and nothing is shown.
     */
    public void licenceFunction(final View view) {
        try {
            final String text = ASUSWebstorage.readAssetText("licence.txt");
            DialogHelper.showMessage(this, getString(R.string.setting_open_source_license), text);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles PinCodeActivity results. Result 1 builds the screen. Result -5 re-syncs the switch
     * with the stored PIN when the screen was opened with calling_activity 1001, and closes the
     * screen otherwise. Result 2 finishes every activity below this one that shares its affinity.
     * Any other result is ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PINCODE) {
            // result codes reported by PinCodeActivity
            switch (resultCode) {
                case 1:
                    initContentView();
                    break;
                case -5:
                    if (callingActivity == 1001) {
                        pinCodeSwitch.setChecked(!StringUtility.isEmpty(ASUSAccountUtility.getAccountData(SettingActivity.this, config.userid, PwdConst.SETTING_PWD_KEY)));
                    } else {
                        finish();
                    }
                    break;
                case 2:
                    androidx.core.app.ActivityCompat.finishAffinity(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setTitle(R.string.tab_seeting_butt);
        config = ASUSWebstorage.getApiCfg("0");
        if (config != null && !StringUtility.isEmpty(config.userid) || !ASUSWebstorage.isNeed2ReGetApiconfig(config)) {
            callingActivity = getIntent().getIntExtra("calling_activity", 0);
            if (callingActivity == 1001
                    || StringUtility.isEmpty(ASUSAccountUtility.getAccountData(this, config.userid, PwdConst.SETTING_PWD_KEY))) {
                initContentView();
            } else {
                // The broadcast is limited to this app's package and carries
                // ChangePreIsBackgroundValue false; it is sent before the PIN screen opens with
                // status -2.
                final Intent beforeInent = new Intent("com.zallenor.asuswebstorage.view.common.SettingActivity");
                beforeInent.setPackage(getPackageName());
                beforeInent.putExtra("ChangePreIsBackgroundValue", false);
                sendBroadcast(beforeInent);
                startActivityForResult(new Intent(this, PinCodeActivity.class).putExtra("status", -2), REQUEST_PINCODE);
            }
            return;
        }
        // Reached when the config check fails; the user is sent to the login page.
        GoPageUtil.goLoginPage(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ASUSWebstorage.localSetting != null) {
            LocalSettingHelper.saveSetting(this, ASUSWebstorage.localSetting);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults
    ) {
        if (permissionHelper != null) {
            permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ASUSWebstorage.fileOpened) {
            needsRecheck = false;
            ASUSWebstorage.fileOpened = false;
        }
        if (ASUSAccountUtility.isNeedPassword(this) && needsRecheck) {
            startActivityForResult(new Intent(this, PinCodeActivity.class).putExtra("status", -2), REQUEST_PINCODE);
        }
        needsRecheck = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!needsRecheck) {
            needsRecheck = AppUtility.isAppIsInBackground(this);
        } else {
            needsRecheck = false;
        }
    }

    /**
     * Opens the video clips page in a viewer app, and shows the error dialog when no app can
     * handle the intent.
     */
    public void watchAWSVideo(final View view) {
        final Uri uri = Uri.parse("https://www.cloud-drive.example/navigate/clips/?n=0");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            DialogHelper.showMessage(this, getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
            return;
        }
    }
}
