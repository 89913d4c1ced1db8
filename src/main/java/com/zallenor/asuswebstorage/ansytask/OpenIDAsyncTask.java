/*
 * Turns an OpenID token response into a stored login. It builds a fresh ApiConfig from the
 * handler's user id, the configured service gateway and the token response, saves the account and
 * config locally, then hands the new ApiConfig to the listener. doInBackground sets status 1 only
 * when every step finished. onPostExecute reports success or failure under the tag "openid", not
 * TAG.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.capture.action.OpenIDRequestToken;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;

public class OpenIDAsyncTask extends BaseAsyncTask {
    public final static String TAG = "OpenIDAsyncTask";
    private OpenIDRequestToken handler;

    public OpenIDAsyncTask(Context context, ApiConfig apiConfig, OpenIDRequestToken handler) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.status = -9999;
        this.usedDialog = true;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The ApiConfig passed to the constructor is replaced here, so the listener receives
            // the newly generated one.
            apiConfig = new ApiConfig();
            apiConfig.userid = handler.getUserId();
            apiConfig.ServiceGateway = ConfigUtility.getConfigServiceGateway(context);
            apiConfig = LoginHandler.genApiConfig((RequestTokenResponse) handler.getResponse(), apiConfig);
            // Account and config are saved before status is set, so a failure while saving reports
            // the whole login as failed.
            AwsAccountHelper.saveAccount(context, apiConfig.userid, apiConfig.hashedPwd, apiConfig.orgPwd);
            AwsConfigHelper.saveConfig(context, apiConfig);
            status = 1;
        } catch (Exception e) {
            AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.dialog_na_server), context.getString(R.string.Btn_confirm), null);
            status = -1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // listener must be set before execution; if it is null, the resulting exception is
            // caught and printed and no callback happens.
            if (status == 1)
                listener.taskSuccess("openid", apiConfig);
            else
                listener.taskFail("openid");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
