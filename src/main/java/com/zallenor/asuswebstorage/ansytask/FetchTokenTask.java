/*
 * Trades the user id and string list passed in for a login result through FetchTokenHelper on a
 * background thread. It builds a new API config from that result and saves the account, the config
 * and the account's settings locally. It then reports to the listener on the UI thread.
 * doInBackground sets status to 1 or -1, and onPostExecute switches on it; the success callback
 * gets the config built in the background.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FetchTokenResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FetchTokenHelper;

public class FetchTokenTask extends BaseAsyncTask{
    public static final String TAG = "FetchTokenTask";
    private ArrayList<String> ticket;
    private String userId;
    private FetchTokenResponse response;
    /**
     * Working config. It starts as the same object as the inherited apiConfig, and on success it
     * is replaced by what LoginHandler.genApiConfig returns.
     */
    private ApiConfig apicfg;
    public FetchTokenTask(Context context, ApiConfig apicfg, ArrayList<String> ticket, String userId){
        this.context = context;
        this.apiConfig = apicfg;
        // Marker value that onPostExecute ignores; doInBackground always overwrites it with 1 or
        // -1.
        this.status = -9999;
        usedDialog = true;
        this.ticket    = ticket;
	    this.userId    = userId;
        this.response  = null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        BaseHelper helper = new FetchTokenHelper(userId,ticket);
        try {
            // This is the same object the caller passed in, so setting userid and ServiceGateway
            // below changes that config too, even if a later step throws.
            apicfg = apiConfig;
            response = (FetchTokenResponse) helper.process(apicfg);
            // The user id comes from the server response, not from the constructor argument. It
            // must be set before the save calls, which key the account and settings by
            // apicfg.userid.
            apicfg.userid = response.getUserId();
            apicfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(context);
            apicfg = LoginHandler.genApiConfig(response, apicfg);
            AwsAccountHelper.saveAccount(ASUSWebstorage.applicationContext, apicfg.userid, apicfg.hashedPwd, apicfg.orgPwd);
            AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, apicfg);
            AccSettingHelper.saveSetting(context, ASUSWebstorage.getAccSetting(apicfg.userid));
            // Reached only if every save succeeded; an API exception or any other exception gives
            // -1.
            status = 1;
        } catch (APIException e) {
            e.printStackTrace();
            status = -1;
        }catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            switch (status){
                case -9999 :
                    break;

                case -1:
                    if(listener != null){
                        listener.taskFail(TAG);
                    }
                    break;
                case -2:
                    if(listener != null){
                        listener.taskOtherProblem(TAG,response);
                    }
                    break;
                case 1:
                    if(listener != null){
                        listener.taskSuccess(TAG,(Object) apicfg);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
