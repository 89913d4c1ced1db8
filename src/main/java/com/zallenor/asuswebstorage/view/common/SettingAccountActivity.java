/*
 * Shows the signed-in account's id, nickname, storage use and optional billing entry, or sends the
 * user to the login page when no usable account config exists. The config is loaded once in
 * onCreate and shared by every handler. Each onResume starts a background fetch that writes new
 * capacity and usage into that config and saves it, then redraws the usage line from the config's
 * current values. Button taps open a password-change web page in the browser, open a logout
 * confirmation dialog, or open the billing screen.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.ReleaseTokenTask;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.component.DialogHelper;
import com.zallenor.asuswebstorage.view.component.ActionDialog;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;

import com.zallenor.utils.codec.Base64;

public class SettingAccountActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * The toolbar back action just closes this screen.
     */
    private NavigationAction backListener = this::finish;
    /**
     * Loaded in initContentView and read by every handler; fetchAccountInfo updates its capacity
     * and usedquota from a background thread.
     */
    private ApiConfig apiConfig;
    private TextView accountIdView;
    private TextView nicknameView;
    private TextView usedSpaceView;
    private TextView billingView;
    private Button pwdChangeButton;
    private Button logoutButton;

    private ActionDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        getSupportActionBar().setTitle(R.string.account_info);
        initContentView();
    }

    private void initContentView() {
        dialog = new ActionDialog(this);
        setNavigationAction(backListener);
        apiConfig = ASUSWebstorage.getApiCfg("0");
        // && binds tighter than ||, so this reads (config present and userid non-empty) or not
        // logged out. If apiConfig is null and isNeed2ReGetApiconfig returns false, the body still runs and
        // apiConfig.userid throws.
        if (apiConfig != null && !StringUtility.isEmpty(apiConfig.userid) || !ASUSWebstorage.isNeed2ReGetApiconfig(apiConfig)) {
            accountIdView = findViewById(R.id.account_id);
            findViewById(R.id.account_id_title).setVisibility(View.VISIBLE);
            findViewById(R.id.view2).setVisibility(View.VISIBLE);
            accountIdView.setVisibility(View.VISIBLE);
            accountIdView.setText(apiConfig.userid);
            nicknameView = findViewById(R.id.account_nickname);
            nicknameView.setText(
                    (apiConfig.nickname == null || apiConfig.nickname.isEmpty())
                            ? apiConfig.userid
                            : apiConfig.nickname
            );
            usedSpaceView = findViewById(R.id.account_used_space);
            // Placeholder usage text shown until updateUsedSpace replaces it.
            usedSpaceView.setText(
                    getString(R.string.used_space)
                            + ": 0.0 MB (0%) / "
                            + getString(R.string.total_space)
                            + ":0.0 GB"
            );
            billingView = findViewById(R.id.tvIAB);
            billingView.setOnClickListener(this);
            // The billing entry is shown only when the first character is "0" and the third is "c"
            // or "C". A string shorter than three characters makes substring throw, and the catch
            // hides the entry; a null value also hides it.
            String packageAttrs = apiConfig.packageAttrs;
            try {
                if (packageAttrs != null) {
                    String c1 = packageAttrs.substring(0, 1);
                    String c2 = packageAttrs.substring(2, 3);
                    if (c1.equals("0") && c2.toLowerCase().equals("c")) {
                        billingView.setVisibility(View.VISIBLE);
                    } else {
                        billingView.setVisibility(View.GONE);
                    }
                } else {
                    billingView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                billingView.setVisibility(View.GONE);
            }
            pwdChangeButton = findViewById(R.id.account_pwd_change_btn);
            pwdChangeButton.setOnClickListener(this);
            logoutButton = findViewById(R.id.account_logout_btn);
            logoutButton.setOnClickListener(this);
            // The password-change section stays hidden even when the layout makes it visible.
            hidePwdChange();
        } else {
            GoPageUtil.goLoginPage(this);
        }
    }

    private void hidePwdChange() {
        View changePwdLayout = findViewById(R.id.account_pwd_change);
        if (changePwdLayout.getVisibility() == View.VISIBLE) {
            changePwdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The fetch runs on its own thread while updateUsedSpace runs at once, so this redraw shows
     * the values already in apiConfig. Values saved by the fetch appear on a later resume.
     */
    private void refreshAccountInfo() {
        new Thread(this::fetchAccountInfo).start();
        updateUsedSpace(apiConfig);
    }

    /**
     * Capacity is copied only when the server returns a real value, not null or the text "null" or
     * "Null", so a missing value keeps the old one. Used capacity is always copied before the
     * config is saved. Any failure, including a null package info, is only logged and the stored
     * config stays as it was.
     */
    private void fetchAccountInfo() {
        BaseHelper helper = new GetAccountInfoHelper();
        try {
            GetAccountInfoResponse resp = (GetAccountInfoResponse) helper.process(apiConfig);
            if (resp.getPackageinfo().getCapacity() != null
                    && !resp.getPackageinfo().getCapacity().equals("null")
                    && !resp.getPackageinfo().getCapacity().equals("Null")) {
                apiConfig.capacity = resp.getPackageinfo().getCapacity();
            }
            apiConfig.usedquota = Long.toString(resp.getUsedcapacity());
            AwsConfigHelper.saveConfig(this, apiConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Token release is started with the current config before logoutAndThenLogin runs. The local
     * account file is deleted, and this screen closes last.
     */
    private void logout(View view) {
        dialog.dismiss();
        ReleaseTokenTask helper = new ReleaseTokenTask(apiConfig);
        helper.execute(null, (Void[]) null);
        deleteAccountInfoFile();
        ASUSWebstorage.logoutAndThenLogin(this);
        finish();
    }

    /**
     * The dialog calls logout only if the user confirms.
     */
    private void confirmLogout() {
        dialog.setConfirmAction(getString(R.string.logout_confirm), this::logout);
        dialog.show();
    }

    /**
     * Both quota strings are read as megabytes and turned into bytes before formatting. For
     * example, usedquota "512" gives 512 × 1024 × 1024 = 536870912 bytes. An empty string leaves
     * its value at 0.
     */
    private void updateUsedSpace(ApiConfig apiConfig) {
        if (apiConfig != null) {
            float usedBytes = 0;
            float totalBytes = 0;
            if (!apiConfig.usedquota.equals("") && apiConfig.usedquota.length() > 0) {
                usedBytes = UnitConversionUtil.stringToFloatFunction(apiConfig.usedquota) * 1024 * 1024;
            }
            if (!apiConfig.capacity.equals("") && apiConfig.capacity.length() > 0) {
                totalBytes = UnitConversionUtil.stringToFloatFunction(apiConfig.capacity) * 1024 * 1024;
            }
            int percentage = (int) UnitConversionUtil.getUsedRateFunction(usedBytes, totalBytes);
            usedSpaceView.setText(
                    getString(R.string.used_space) + ":"
                            + UnitConversionUtil.getFileSizeFormatFunction(usedBytes)
                            + " (" + percentage + "%) / "
                            + getString(R.string.total_space)
                            + ":"
                            + UnitConversionUtil.getFileSizeFormatFunction(totalBytes)
            );
        }
    }

    /**
     * The file is looked for only while external storage is mounted. A missing file is skipped,
     * and the result of delete is ignored.
     */
    private void deleteAccountInfoFile() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/asus/webstorage/account.info");
        }
        try {
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps are told apart by view id. These listeners are set only in the logged-in branch of
     * initContentView, so the buttons are assigned whenever this runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == pwdChangeButton.getId()) {
            // The password page host is the service gateway with every "/sg" removed.
            String pwdHost = apiConfig.ServiceGateway.replace("/sg", "");
            String deviceModel = Build.DEVICE;
            try {
                // The device name is Base64-encoded and then URL-encoded. If an encoding is
                // unsupported, the value stays at the step it had reached.
                deviceModel = Base64.encodeToBase64String(deviceModel, "UTF-8");
                deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String clientInfo = "sid="
                    + ApiCookies.sid
                    + "&osVersion="
                    + Build.VERSION.RELEASE
                    + "&clientVersion="
                    + ApiCookies.v_ClientVersion
                    + "("
                    + "1022"
                    + ")&deviceName="
                    + deviceModel
                    + "&deviceMaker="
                    + Build.MANUFACTURER
                    + "&deviceModel="
                    + Build.MODEL;
            // clientInfo is Base64-encoded but not URL-encoded. If encoding fails, the parameter
            // is sent with an empty value.
            String clientParam = "&clientInfo=";
            try {
                clientInfo = Base64.encodeToBase64String(clientInfo, "UTF-8");
                clientParam += clientInfo;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The last %s takes clientParam, which already begins with "&".
            String PWD_CHANGE_TEMPLATE =
                    "https://%s/navigate/pwd/change/?"
                            + "uid=%s"
                            + "&pr=%s"
                            + "&ur=%s"
                            + "%s";
            String url =
                    String.format(
                            PWD_CHANGE_TEMPLATE,
                            pwdHost,
                            apiConfig.userid,
                            getString(R.string.app_scheme),
                            getString(R.string.pwd_host),
                            clientParam);
            Uri openUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, openUrl);
            try {
                startActivity(launchBrowser);
            } catch (ActivityNotFoundException noHandler) {
                // Shown when no installed app can open the URL.
                DialogHelper.showAlert(
                        this,
                        getString(R.string.dialog_error),
                        getString(R.string.cannot_open_file_format_message));
            }
        } else if (view.getId() == logoutButton.getId()) {
            confirmLogout();
        } else if (view.getId() == billingView.getId()) {
            Intent intent;
            intent = new Intent(this, InAppBillingActivity2.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountInfo();
    }
}
