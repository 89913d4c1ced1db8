/*
 * Registers a new account on the service, then either opens the login page filled in with the new
 * credentials or shows a dialog for the failure. The constructor stores the form values and picks
 * a device identifier. doInBackground resolves the language code, applies the SSL bypass setting
 * to a fresh ApiConfig and calls registerIgnorehardwaredata, which turns the handler's result into
 * a small integer status. onPostExecute switches on that status.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.RegisterHandler;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;

public class NewRegisterTask extends BaseAsyncTask {
    public final static String TAG = "NewRegisterTask";

    /**
     * Device identifier sent with the registration; chosen once in the constructor.
     */
    private String uuid;
    /**
     * Filled in doInBackground from languageMap, so it is null until the task runs.
     */
    private String language;

    private String uid;
    private String pwd;
    private String country;
    private String birthday;

    private boolean isnewssubscribed;
    private boolean edmforasus;

    public NewRegisterTask(Context context, String uid, String pwd, String country, String birthday, boolean selectedBrireRiaEdm, boolean selectedAsusEdm) {
        this.context = context;
        // A new ApiConfig is built here rather than passed in; its isPrivate flag is set later in
        // doInBackground.
        apiConfig = new ApiConfig();

        this.uid = uid;
        this.pwd = pwd;
        this.country = country;
        this.birthday = birthday;
        this.isnewssubscribed = selectedBrireRiaEdm;
        this.edmforasus = selectedAsusEdm;

        // From Android M on, Build.SERIAL is used; older versions take the telephony device id and
        // fall back to the MAC address when that is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uuid = Build.SERIAL;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            uuid = telephonyManager.getDeviceId();

            if (StringUtility.isEmpty(uuid))
                uuid = ASUSWebstorage.getMacAddress();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An exception anywhere in this block, including from languageMap or the SSL setting,
            // leads to up to two more register attempts below.
            language = languageMap();
            apiConfig.isPrivate = ConfigUtility.bypassSSL(context);
            status = registerIgnorehardwaredata();
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                // The same call is retried after an exception; if the second retry also throws,
                // the status falls back to -1 (other).
                status = registerIgnorehardwaredata();
            }
            catch (Exception e2) {
                e2.printStackTrace();

                try {
                    status = registerIgnorehardwaredata();
                }
                catch (Exception e3) {
                    e3.printStackTrace();
                    status = -1;
                }
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Codes come from registerIgnorehardwaredata: 0 for OK, 1 for MNUL, MR or NG, 2 for Err, 3
        // for Dup, and -1 for any other result or when all three attempts threw.
        switch (status) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("com.RegisterPageActivity");
                // setPackage limits the broadcast to this app's own package.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

                // Opens the login page with the id and password just registered.
                GoPageUtil.goLoginPageWithAccountAndPassword(context, uid, pwd);
                break;
            case 1:
                AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_register_fail_empty_title));
                break;
            case 2:
                AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
                break;
            // -1 shows the same server dialog as 2.
            case -1:
                AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server), context.getString(R.string.app_continue), null);
                break;
            case 3:
                AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_warning), context.getString(R.string.common_ID_repeat), context.getString(R.string.app_continue), null);
                break;
            default:
                break;
        }
    }


    private int registerIgnorehardwaredata() {
        // The three boolean flags true, false, true are the same for every registration made by
        // this task.
        RegisterHandler.Status mStatus = RegisterHandler.doNewRegister(context, uid, pwd, language, uuid, apiConfig, true, false, true,  country, birthday, isnewssubscribed, edmforasus);

        switch (mStatus) {
            case Dup:
                return 3;
            case Err:
                return 2;
            case MNUL:
            case MR:
            case NG:
                return 1;
            case OK:
                return 0;
            // Handler results not listed above map to -1, which shows the same dialog as Err.
            default:
                return -1;
        }
    }

    /**
     * Mapping string between local language and new register language
     *
     * @return new register supported language
     */
    private String languageMap() {
        // Locale.equals compares language, country and variant, so only exact matches count: zh_HK
        // or de_AT match none of these and fall through to en_US.
        Locale locale = Locale.getDefault();

        if (locale.equals(Locale.TRADITIONAL_CHINESE))
            return "zh_TW";
        if (locale.equals(Locale.TAIWAN))
            return "zh_TW";
        if (locale.equals(Locale.CHINA))
            return "zh_CN";
        if (locale.equals(Locale.CHINESE))
            return "zh_CN";
        if (locale.equals(Locale.SIMPLIFIED_CHINESE))
            return "zh_CN";
        if (locale.equals(Locale.PRC))
            return "zh_CN";
        if (locale.equals(Locale.GERMAN))
            return "de_DE";
        if (locale.equals(Locale.GERMANY))
            return "de_DE";
        if (locale.equals(Locale.FRANCE))
            return "fr_FR";
        if (locale.equals(Locale.FRENCH))
            return "fr_FR";
        if (locale.equals(Locale.ITALIAN))
            return "it_IT";
        if (locale.equals(Locale.ITALY))
            return "it_IT";
        if (locale.equals(Locale.JAPAN))
            return "ja_JP";
        if (locale.equals(Locale.JAPANESE))
            return "ja_JP";
        if (locale.equals(Locale.KOREA))
            return "ko_KR";
        if (locale.equals(Locale.KOREAN))
            return "ko_KR";
        return "en_US";
    }

}
