/*
 * Start-up gate: prepares the stored account config, runs the security or debug prompts, reads
 * system accounts, and then picks a login route. onCreate calls loadAccounts, either at once or
 * after a delay. loadAccounts fills both account arrays and then calls routeStartup. routeStartup
 * either requests a token from the first system account, starts background initialisation
 * directly, or opens IntroActivity for a result. Every path that continues ends in initDeviceInfo:
 * from the token callbacks, from onActivityResult on success, or directly. initDeviceInfo sets the
 * device id and client version and then runs BackGroundLoginTask.
 */
package com.zallenor.asuswebstorage.view.common;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.teltario.service.AccountAuthenticator.AWSTokenManager;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.BackGroundLoginTask;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.utility.SecurityChecker;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.utility.DeviceIdGenerator;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.DeviceIdBuilder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class SplashActivity extends AppCompatActivity {
    /**
     * Both arrays stay null until loadAccounts runs, and routeStartup relies on them being filled.
     */
    public Account[] asusAccounts;
    public Account[] webstorageAccounts;
    private AccountManager accountManager;
    private ApiConfig apiConfig;

    /**
     * Request code for the IntroActivity launch, checked again in onActivityResult.
     */
    private final int requestCode = 20;
    private int startIntentId = -1;

    /**
     * Stays null unless the upload route builds it. It is passed to BackGroundLoginTask, whether
     * null or not.
     */
    private Intent drawerIntent = null;

    /**
     * Before API 23, storage permissions are granted at install, so true is returned. From 23 on,
     * both read and write must be granted.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int appRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED && appRead == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * A saved device id is combined with Build.BRAND. Without one, a new id is generated: always
     * before API 23, and from 23 only when both storage permissions are granted, otherwise
     * ApiCookies.deviceId is not set here.
     */
    private void initDeviceInfo() {
        if (!SharedPreferencesUtility.getDeviceId(this).equals("")) {
            String brandDeviceId =
                    new DeviceIdBuilder()
                            .build(Build.BRAND, SharedPreferencesUtility.getDeviceId(this));
            ApiCookies.deviceId = brandDeviceId;
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                DeviceIdGenerator generater = new DeviceIdGenerator(this);
                String deviceId = generater.generate();
                ApiCookies.deviceId = deviceId;
            }
        } else {
            DeviceIdGenerator generater = new DeviceIdGenerator(this);
            String deviceId = generater.generate();
            ApiCookies.deviceId = deviceId;
        }
        BackGroundLoginTask initTask = new BackGroundLoginTask(this, drawerIntent, false);
        try {
            // The version name is stored before execute is called, so it is set before the task
            // starts. If lookup fails, the task still runs.
            ASUSWebstorage.clientversion =
                    getPackageManager()
                            .getPackageInfo(getApplicationInfo().packageName, 0)
                            .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initTask.execute(null, null);
    }

    /**
     * Nothing happens here unless isPwdProtected returns true.
     */
    private void routeStartup() {
        startIntentId = getIntent().getIntExtra("startIntent", -1);
        if (AWSUtility.isPwdProtected(this, getIntent().getExtras())) {
            // started for uploading: open the account's upload folder
            if (startIntentId == 35) {
                // -999 marks "no folder". The drawer intent is built only when the account's saved
                // quick-upload folder id is positive, and the display name falls back to the
                // upload_folder string.
                long folderId = -999;
                String folderName = getString(R.string.upload_folder);
                if (apiConfig != null
                        && apiConfig.userid != null
                        && apiConfig.userid.trim().length() > 0) {
                    AccSetting account = ASUSWebstorage.getAccSetting(apiConfig.userid);
                    folderId = account.quickUploadFolder;
                    if (account.quickUploadFolderName != null && account.quickUploadFolderName.trim().length() > 0) {
                        folderName = account.quickUploadFolderName;
                    }
                }
                if (folderId > 0) {
                    drawerIntent = new Intent();
                    drawerIntent.setClass(this, BaseDrawerActivity.class);
                    drawerIntent.putExtra("fi.id", String.valueOf(folderId));
                    drawerIntent.putExtra("fi.display", folderName);
                    drawerIntent.putExtra("fi.isbackup", "0");
                    drawerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
            if (drawerIntent != null) {
                drawerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }

            // Each callback ends in initDeviceInfo, so a token success, a received intent and an
            // error all carry on with start-up. The success path first stores the new token config
            // in the background.
            AWSTokenManager mAccountManager = new AWSTokenManager(this);
            mAccountManager
                    .setOnCallBackListener(
                            new AWSTokenManager.OnAuthCBListener() {
                                @Override
                                public void onGetTokenSuccess(
                                        String transferAccountToken,
                                        String systemAccountName,
                                        String systemAccountHashedPwd,
                                        String sog,
                                        String rog,
                                        String gezi,
                                        String rec_env,
                                        String systemAccountEmail,
                                        String systemAccountUid,
                                        String systemAccountPwd,
                                        String asusCountry,
                                        String moreApiUrl,
                                        String prodOauthUrl,
                                        String asus_cloud,
                                        String countHost,
                                        String semcAdminViewUrl,
                                        String semcAdminApiUrl,
                                        String semcAdminVersion,
                                        String bo_sg,
                                        String bo_serviceToken) {
                                    new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            // A blank config is created so acquireToken always
                                            // gets an object.
                                            if (apiConfig == null) {
                                                apiConfig = new ApiConfig();
                                            }
                                            ApiConfig tokenConfig =
                                                    ASUSWebstorage.acquireToken(
                                                            apiConfig,
                                                            transferAccountToken,
                                                            systemAccountUid,
                                                            systemAccountPwd,
                                                            bo_serviceToken);
                                            AwsConfigHelper.saveConfig(
                                                    ASUSWebstorage.applicationContext, tokenConfig);
                                            // The account row is added only when the token config
                                            // has both a user id and an original password and no
                                            // row exists yet. initApiConfig then reloads the
                                            // config from storage.
                                            if (!StringUtility.isEmpty(tokenConfig.userid)
                                                    && !StringUtility.isEmpty(tokenConfig.orgPwd)) {
                                                if (AwsAccountHelper.getAccount(
                                                        ASUSWebstorage.applicationContext,
                                                        tokenConfig.userid)
                                                        == null) {
                                                    AwsAccountHelper.saveAccount(
                                                            ASUSWebstorage.applicationContext,
                                                            tokenConfig.userid,
                                                            tokenConfig.hashedPwd,
                                                            tokenConfig.orgPwd);
                                                }
                                                ASUSWebstorage.initApiConfig();
                                            }
                                            initDeviceInfo();
                                            return null;
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onReceiveIntent(Intent intent) {
                                    initDeviceInfo();
                                }

                                @Override
                                public void onError(int errorCode) {
                                    initDeviceInfo();
                                }
                            });
            boolean hasMatchingAccount = false;
            boolean triggerAM = true;
            // Taken when the account manager is enabled and no user id is stored yet.
            if (ASUSWebstorage.enableAccountMgr
                    && ASUSWebstorage.userIdIsEmpty(apiConfig)) {
                if (webstorageAccounts.length > 0) {
                    // keep only the first account and request its token
                    for (int i = webstorageAccounts.length; i > 0; i--) {
                        if (i == 1) {
                            AccessLogUtility.showInfoMessage(true, "AccountManager", "getToken userid = " + webstorageAccounts[0].name, null);
                            mAccountManager.getToken(webstorageAccounts[0]);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                accountManager.removeAccountExplicitly(webstorageAccounts[i - 1]);
                            } else {
                                accountManager.removeAccount(webstorageAccounts[i - 1], null, null);
                            }
                        }
                    }
                    return;
                }
                // Without the ASUS login flag "1", background login starts directly. With it,
                // control falls through to IntroActivity.
                if (!"1".equals(SharedPreferencesUtility.getIsASUSLoginFlag(this))) {
                    initDeviceInfo();
                    return;
                }
            } else {
                if (asusAccounts != null && asusAccounts.length > 0) {
                    for (Account account : asusAccounts) {
                        // A null apiConfig matches no system account.
                        if (apiConfig != null && account.name.equals(apiConfig.userid)) {
                            hasMatchingAccount = true;
                            break;
                        }
                    }
                } else if (webstorageAccounts != null && webstorageAccounts.length > 0) {
                    hasMatchingAccount = true;
                }
                // triggerAM stays true unless the ASUS account manager check fails and no user id
                // is stored. In that case it is true only if a system account matched. If it ends
                // false, IntroActivity is opened for a result.
                if (!Res.isUseASUSAccountManager(this)
                        || apiConfig == null
                        || AwsAccountHelper.getAccount(this, apiConfig.userid) == null) {
                    if (apiConfig == null || apiConfig.userid == null || apiConfig.userid.length() <= 0) {
                        triggerAM = hasMatchingAccount;
                    }
                }
                if (triggerAM) {
                    initDeviceInfo();
                    return;
                }
            }
            startActivityForResult(new Intent(this, IntroActivity.class), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            //一般流程為跳轉到loginactivity然後等待使用者登入...情況有兩種
            //1.狀態為「成功登入」情況下會返回1, 接著初始化
            //2.狀況為「登入失敗」情況下會返回3, 這種情況APP會直接離開
            if (resultCode == 1) {
                initDeviceInfo();
                return;
            }
            if (resultCode != 3) {
                return;
            }
        }
        // Reached for results with other request codes, and for result 3.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView tv = findViewById(R.id.textView);
        tv.setTextColor(ContextCompat.getColor(this, R.color.materialdesign_white));

        apiConfig = ASUSWebstorage.getApiCfg("0");
        // Without storage permission, auto photo and video upload are turned off for the stored
        // account and the upload alarm is stopped.
        if (!hasStoragePermission() && apiConfig != null) {
            AccSetting account = ASUSWebstorage.getAccSetting(apiConfig.userid);
            if (account != null && (account.autoUploadPhoto > 0 || account.autoUploadVideo > 0)) {
                account.photoUploadFolder = -999;
                account.autoUploadPhoto = 0;
                account.autoUploadVideo = 0;
                AccSettingHelper.updateMediaAutoUpload(this, account);
                ASUSWebstorage.stopUploadAlarm();
            }
        }

        ASUSWebstorage.initApiConfig();

        if (ASUSWebstorage.checkSystemLanguage()) {
            ASUSWebstorage.createNotificationChannel(
                    true, true, true, true);
        }

        ASUSWebstorage.fileOpened = true;


        // On a security-flagged app running on a compromised device, only the exit dialog is shown
        // and start-up does not continue.
        if (ConfigUtility.isSecurityApp(this) && SecurityChecker.isDeviceCompromised(this)) {
            DialogHelper.showAlertWithListener(
                    this,
                    getString(R.string.dialog_warning),
                    getString(R.string.security_forbid_message),
                    this::onExitConfirmed);
        } else if (ASUSWebstorage.DEBUG) {
            // The dialog cannot be dismissed, so start-up continues only through
            // onCaptchaConfirmed.
            Dialog dialog =
                    DialogHelper.showAlertWithListener(
                            this,
                            getString(R.string.dialog_warning),
                            getString(R.string.captcha_require_relogin),
                            this::onCaptchaConfirmed);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri data = intent.getData();
            if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
                // A VIEW intent's data URI is kept as the pending folder to open after login.
                ASUSWebstorage.pendingFolderId = data.toString();
            }
            // When the intent carries result 1, accounts load at once. Otherwise they load after a
            // 1000 ms delay.
            if (getIntent() != null
                    && getIntent().getIntExtra("result", -1)
                    == 1) {
                loadAccounts();
            } else {
                new Handler().postDelayed(this::loadAccounts, 1000);
            }
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void onCaptchaConfirmed(DialogInterface dialog, int which) {
        // DEBUG is cleared before loading accounts, so this dialog does not appear again in the
        // same process.
        ASUSWebstorage.DEBUG = false;
        loadAccounts();
    }

    private void loadAccounts() {
        accountManager = AccountManager.get(this);
        // The two account types are read separately, and routeStartup checks the two arrays in
        // different branches.
        asusAccounts =
                accountManager.getAccountsByType("com.teltario.account.asusservice");
        webstorageAccounts =
                accountManager.getAccountsByType(
                        ConfigUtility.getAccountType(ASUSWebstorage.applicationContext));
        routeStartup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // routeStartup reads getIntent(), so the newest intent's extras are the ones used.
        setIntent(intent);
    }
}
