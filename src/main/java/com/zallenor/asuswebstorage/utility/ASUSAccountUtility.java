/*
 * Reads and writes per-user values in Android AccountManager user data, using an account built
 * from a user id and the account type from ConfigUtility. When account management is off, reads
 * fall back to the setting password in SharedPreferences. isNeedPassword checks whether the user
 * in slot "0" has a stored password, and isASUSPackageExist checks for an installed authenticator
 * of one fixed type.
 */
package com.zallenor.asuswebstorage.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.entity.PwdConst;

import net.obmevia.aws.api.ApiConfig;

public class ASUSAccountUtility {

    /**
     * Used only by isASUSPackageExist; reads and writes take their account type from
     * ConfigUtility.
     */
    private static final String ASUS_ACCOUNT_TYPE = "com.teltario.account.asusservice";

    public static boolean isNeedPassword(Context context) {

        // Only user slot "0" is consulted.
        String userIndex = "0";
        ApiConfig apicfg = ASUSWebstorage.getApiCfg(userIndex);
        // With no user id there is no account to read, so no password is needed.
        if (ASUSWebstorage.userIdIsEmpty(apicfg))
            return false;
        String password = getAccountData(context, apicfg.userid, PwdConst.SETTING_PWD_KEY);

        return !StringUtility.isEmpty(password);
    }

    public static boolean isASUSPackageExist(Context context) {

        AccountManager manager = AccountManager.get(context);
        AuthenticatorDescription[] description = manager.getAuthenticatorTypes();
        boolean isAsusAuth = false;
        for (AuthenticatorDescription find : description) {
            if (find.type.equals(ASUS_ACCOUNT_TYPE)) {
                isAsusAuth = true;
                break;
            }
        }
        return isAsusAuth;

    }

    /**
     * Stores the value passed as className under key; the Account is rebuilt on each call, and
     * AccountManager matches it by name and type.
     */
    public static void savaAccountData(Context context, String userId, String key, String className) {
        AccountManager manager = AccountManager.get(context);
        String ACCOUNT_TYPE = ConfigUtility.getAccountType(ASUSWebstorage.applicationContext);
        Account asusAccount = new Account(userId, ACCOUNT_TYPE);
        manager.setUserData(asusAccount, key, className);
    }

    public static String getAccountData(Context context, String userId, String key) {

        String password;
        // When account management is off, userId and key are ignored and the single setting
        // password is returned.
        if (ASUSWebstorage.enableAccountMgr == true) {
            AccountManager manager = AccountManager.get(context);
            Account asusAccount = new Account(userId, ConfigUtility.getAccountType(ASUSWebstorage.applicationContext));

            password = manager.getUserData(asusAccount, key);
        } else {
            password = SharedPreferencesUtility.getSettingPassword(context);
        }
        return password;
    }
}
