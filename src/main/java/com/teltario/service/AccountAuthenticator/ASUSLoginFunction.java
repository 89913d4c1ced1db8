/*
 * Opens the login activity and finishes the current one when the stored login flag reads "1";
 * otherwise it writes the flag back to the "aws" preferences.
 */
package com.teltario.service.AccountAuthenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;

public class ASUSLoginFunction{
    private final Context context;
    private boolean isAutoLogin;

    public ASUSLoginFunction(Context context) {
        this.context = context;
        this.isAutoLogin = true;
    }

    public void loginAction() {
        boolean isChangeAccount = false;
        String ASUSLoginFlag = SharedPreferencesUtility.getIsASUSLoginFlag(ASUSWebstorage.applicationContext);
        // A missing flag is treated as "0", so a null never reaches equals or the preference
        // write.
        ASUSLoginFlag = ASUSLoginFlag == null ? "0" : ASUSLoginFlag;

        if (ASUSLoginFlag.equals("1")) {
            isChangeAccount = true;
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
            ((Activity) context).finish();

            // isChangeAccount was just set to true, so this branch always returns, and the flag is
            // written only when it is not "1".
            if (isChangeAccount) {
                return;
            }
        }
        SharedPreferencesUtility sp = new SharedPreferencesUtility(ASUSWebstorage.applicationContext, "aws");
        sp.setStringValue("asus_login_flag", ASUSLoginFlag);
    }

    public void setIsAutoLogin(boolean isAutoPost) {
        this.isAutoLogin = isAutoPost;
    }
}
