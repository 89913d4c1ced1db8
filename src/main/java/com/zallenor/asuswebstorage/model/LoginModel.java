/*
 * Turns the outcome of a LoginHandler sign-in into an APIStatus code and saves the API config when
 * the sign-in succeeds. login signs in with explicit credentials and a server domain.
 * validateLogin signs in again through LoginHandler's background path, which is given only the
 * context. Both map Err to CONNECTION_FAIL, FREEZE and NG to LOGIN_FAIL, and OK to SUCCESS.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.status.APIStatus;

public class LoginModel {
    private static final String TAG = "LoginMoedl";
    private ApiConfig apicfg;
    private LoginHandler.AAAStatus loginas;
    private String pwd;
    private String uid;
    private Context ctx;

    public LoginModel(Context context, ApiConfig cfg) {
        apicfg = cfg;
        ctx = context;
    }

    public int login(String uid, String pwd, String ServerApi_Domain) {
        // LOGIN_FAIL is also the result for any status that the switch does not list.
        int rs = APIStatus.LOGIN_FAIL;
        this.uid = uid;
        this.pwd = pwd;
        loginas = LoginHandler.doLogin(ctx, uid, pwd, ServerApi_Domain, true, apicfg);
        switch (loginas) {
            case Err:
                rs = APIStatus.CONNECTION_FAIL;
                break;
            case FREEZE:
                rs = APIStatus.LOGIN_FAIL;
                break;
            case NG:
                rs = APIStatus.LOGIN_FAIL;
                break;
            case OK:
                if (ASUSWebstorage.DEBUG)
                    Log.d(TAG, "Login OK");
                // The config is saved only on OK; the failure cases return without saving it.
                AwsConfigHelper.saveConfig(ctx, apicfg);
                rs = APIStatus.SUCCESS;
                break;

        }
        return rs;
    }
    
    public int validateLogin() {
        int rs = APIStatus.LOGIN_FAIL;
        loginas = LoginHandler.doBackgroundLogin(ctx);
        switch (loginas) {
            case Err:
                rs = APIStatus.CONNECTION_FAIL;
                break;
            case FREEZE:
                rs = APIStatus.LOGIN_FAIL;
                break;
            case NG:
                rs = APIStatus.LOGIN_FAIL;
                break;
            case OK:
                if (ASUSWebstorage.DEBUG)
                    Log.d(TAG, "Login OK");
                // The config saved is this model's own apicfg, since doBackgroundLogin is passed
                // only the context.
                AwsConfigHelper.saveConfig(ctx, apicfg);
                rs = APIStatus.SUCCESS;
                break;
        }
        return rs;
    }


}
