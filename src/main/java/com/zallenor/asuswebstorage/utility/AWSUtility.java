/*
 * Routes the app after login and holds small checks that use the API config of user "0".
 * goNextPage sends the user to a session-expired dialog, the splash page, the camera-upload guide,
 * or goPage, which starts GoMySyncTask. It also starts three background threads that fetch server
 * component versions into the "aws" SharedPreferences under sg_version, ir_version and wr_version.
 * The other helpers test for unlimited capacity, test for Wi-Fi, gate on a stored PIN through
 * ASUSAccountUtility, and map LDAP error codes to strings.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.view.entity.PwdConst;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.InfoRelayVersionResponse;
import net.obmevia.aws.api.entity.ServiceGatewayVersionResponse;
import net.obmevia.aws.api.entity.WebRelayVersionResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.InfoRelayVersionHelper;
import net.obmevia.aws.api.helper.ServiceGatewayVersionHelper;
import net.obmevia.aws.api.helper.WebRelayVersionHelper;

public class AWSUtility {
    public static void goNextPage(final Context ctx)
    {
        String userIndex = "0";
        ApiConfig apicfg = ASUSWebstorage.getApiCfg(userIndex);
        // A missing setting is replaced by a fresh AccSetting for this user, so the field reads
        // below never hit null.
        AccSetting accSetting = AccSettingHelper.getSetting(ctx,apicfg.userid);
        if (accSetting == null) {
            accSetting = new AccSetting(apicfg.userid);
        }

        // For a stale config, an OpenID login gets a dialog that logs out on confirm; otherwise
        // the user goes back to the splash page.
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {

            if(ConfigUtility.usedOpenIdLogin(ctx)) {
                final MaterialDialogComponent dialog = new MaterialDialogComponent(ctx);
                dialog.showMessage(ctx.getString(R.string.dialog_warning), ctx.getString(R.string.Your_login_session_has_expired), view -> {
                    dialog.dismiss();
                    ASUSWebstorage.logoutAndGoIntro(ctx);
                }, null);
                dialog.show();

            }else{
                GoPageUtil.goSplashPage(ctx);
            }
        } else {
            // Each fetch runs on its own thread, so navigation does not wait, and the stored
            // versions may arrive later.
            getServiceGatewayVersion(ctx, apicfg);
            getInfoRelayVersion(ctx, apicfg);
            getWebRelayVersion(ctx, apicfg);
            // With no current account, isOOBE stays true.
            boolean isOOBE = true;
            AwsAccount nowAccount = ServiceInstance.getInstance().nowUseAccount;
            if (nowAccount != null) {
                isOOBE = nowAccount.isShowCameraUploadGuide();
            }
            // When the account's guide flag is false and either auto-upload setting is 0, the
            // camera-upload guide opens.
            if (!isOOBE && (accSetting.autoUploadPhoto == 0 || accSetting.autoUploadVideo == 0)) {
                GoPageUtil.goCameraUploadGuide(ctx);
            } else {
                // The guide flag is set but the OOBE preference is not, so
                // update_camera_upload_page is marked before choosing by version.
                if (isOOBE && !SharedPreferencesUtility.isOpenCameraUploadOOBE(ctx)) {
                    try {
                        PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                        SharedPreferencesUtility sharedPreferencesUtility = new SharedPreferencesUtility(ctx, "aws");
                        sharedPreferencesUtility.setBooleanValue("update_camera_upload_page", true);
                        // A true comparison of the installed versionName against "3.3.3" goes to
                        // goPage; false goes to the guide.
                        if(ASUSWebstorage.getVersionCode(pi.versionName, "3.3.3")) {
                            goPage(ctx, apicfg);
                        } else {
                            GoPageUtil.goCameraUploadGuide(ctx);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        goPage(ctx, apicfg);
                    }
                } else {
                    goPage(ctx, apicfg);
                }
            }
        }
    }

    /**
     * Repeats the stale-config check before starting the sync task, so a session that expired
     * meanwhile goes to logout or the splash page instead.
     */
    private static void goPage(final Context ctx, ApiConfig apicfg){
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {

            if(ConfigUtility.usedOpenIdLogin(ctx)) {

                AlertDialogComponent.showMessage(ctx, ctx.getString(R.string.dialog_warning), ctx.getString(R.string.Your_login_session_has_expired), (dialog, which) -> {dialog.dismiss(); ASUSWebstorage.logoutAndGoIntro(ctx);});

            }else{
                GoPageUtil.goSplashPage(ctx);
            }
        } else {
            new GoMySyncTask(ctx,apicfg,true,true, false).execute();
        }
    }

    /**
     * True only when collaboration is unlimited and capacity is non-blank and parses to at least
     * 1024000 or below 0; e.g. "2048000" gives true, "-1" gives true, "500" gives false.
     * Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean isUnLimiteUser(Context context, ApiConfig apicfg) {

        boolean isUnlimitedCollaboration = ConfigUtility
                .isUnlimitedCollaboration(context.getApplicationContext());
        if (isUnlimitedCollaboration
                && !(apicfg.capacity == null || apicfg.capacity.trim().length() <= 0)) {

            if (Integer.parseInt(apicfg.capacity) >= 1024000 || Integer.parseInt(apicfg.capacity) < 0)
            {
                return true;
            }

        }

        return false;
    }

    /**
     * No active network gives false; a connected mobile network also gives false.
     */
    public static boolean isWifiConnect(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 判斷是否有設置密碼
     *
     * @param context
     * @param bundle
     * @return true，未設置或已驗證；false，已設置
     */
    public static boolean isPwdProtected(Context context, Bundle bundle)
    {
        // -666 below is the default when the bundle holds no "result" key.
        String userIndex = "0";
        ApiConfig tempApiCfg = ASUSWebstorage.getApiCfg(userIndex);
        String tempPin = null;
        if (tempApiCfg != null && !StringUtility.isEmpty(tempApiCfg.userid))
        {
            tempPin = ASUSAccountUtility.getAccountData(context,
                    tempApiCfg.userid,
                    PwdConst.SETTING_PWD_KEY);
        }
        // Without a user or a stored PIN there is nothing to verify, so access is allowed.
        if (tempApiCfg == null || StringUtility.isEmpty(tempApiCfg.userid) || StringUtility.isEmpty(tempPin))
        {
            return true;
        }
        else
        {
            // No bundle means the password page has not been shown yet, so it is opened and access
            // is refused for now.
            if (bundle == null)
            {
                GoPageUtil.goPasswordPageFunction(context);
                return false;
            }
            else
            {
                // A result of 1 means verified; a missing result reopens the password page; any
                // other value refuses without navigating.
                if (bundle.getInt("result", -666) == 1)
                {
                    return true;
                }
                else if (bundle.getInt("result", -666) == -666)
                {
                    GoPageUtil.goPasswordPageFunction(context);
                }
            }

            return false;
        }
    }

    /**
     * 取得 LDAP 錯誤訊息
     *
     * @param context   APP Context
     * @param errorCode 錯誤代碼
     * @return String 錯誤訊息
     */
    public static String getLDPAMessage(Context context, int errorCode) {
        // Codes not listed give null, so callers must handle a null message.
        String message = null;
        switch (errorCode) {
            case 1701:
                message = context.getString(R.string.LDAP_error_code_1701);
                break;
            case 1525:
                message = context.getString(R.string.LDAP_error_code_1525);
                break;
            case 1773:
                message = context.getString(R.string.LDAP_error_code_1773);
                break;
            case 1530:
                message = context.getString(R.string.LDAP_error_code_1530);
                break;
            case 1532:
                message = context.getString(R.string.LDAP_error_code_1532);
                break;
            case 1533:
                message = context.getString(R.string.LDAP_error_code_1533);
                break;
        }
        return message;
    }

    /**
     * The helper call blocks on the network, so it runs on a new thread; only status 0 stores the
     * version, and an APIException is printed with nothing stored.
     */
    public static void getServiceGatewayVersion(final Context context, final ApiConfig apiConfig) {
        new Thread( () -> {
            ServiceGatewayVersionHelper helper = new ServiceGatewayVersionHelper();
            try {
                ServiceGatewayVersionResponse response = (ServiceGatewayVersionResponse) helper.process(apiConfig);

                int status = response.getStatus(); //0 is successful
                if (status == 0) {
                    new SharedPreferencesUtility(context,"aws").setStringValue("sg_version", response.getVersion());
                }
            } catch (APIException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Same pattern as getServiceGatewayVersion, stored under "ir_version".
     */
    public static void getInfoRelayVersion(final Context context, final ApiConfig apiConfig) {
        new Thread( () -> {
            InfoRelayVersionHelper helper = new InfoRelayVersionHelper();
            try {
                InfoRelayVersionResponse response = (InfoRelayVersionResponse) helper.process(apiConfig);

                int status = response.getStatus(); //0 is successful
                if (status == 0) {
                    new SharedPreferencesUtility(context,"aws").setStringValue("ir_version", response.getVersion());
                }
            } catch (APIException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Same pattern, stored under "wr_version".
     */
    public static void getWebRelayVersion(final Context context, final ApiConfig apiConfig) {
        new Thread( () -> {
            WebRelayVersionHelper helper = new WebRelayVersionHelper();
            try {
                WebRelayVersionResponse response = (WebRelayVersionResponse) helper.process(apiConfig);

                int status = response.getStatus(); //0 is successful
                if (status == 0) {
                    new SharedPreferencesUtility(context,"aws").setStringValue("wr_version", response.getVersion());
                }
            } catch (APIException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
