/*
 * Reacts to home cloud status callbacks by adjusting the stored API config under key "0" and then
 * logging in again with it. On status 1 with a non-blank SSL tunnel port, the config is rewritten
 * through HomeCloudUtil.changeHomeBoxRelayBySDK and saved, the in-memory service gateway is
 * pointed at that port, and the pending task is cancelled. Status 2 only cancels the task. Status
 * 3 calls the connectFail hook instead of touching the task.
 */
package com.zallenor.asuswebstorage.handler;

import android.os.AsyncTask;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeCloudStatusHandler;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;

public class HomeCloudConnectHandler implements HomeCloudStatusHandler {
    public AsyncTask task;

    @Override
    public void OnHomeCloudStatusCallback(int status) {
        Log.i("AWS_HomeCloud", "HomeCloudConnChangeHandler homeLoginSuccess");
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        if (1 == status && apicfg != null &&
                HomeCloudSDK.tunnel_lport_ssl != null && HomeCloudSDK.tunnel_lport_ssl.trim().length() > 0) {
            ASUSWebstorage.saveApiCfg("0", HomeCloudUtil.changeHomeBoxRelayBySDK(apicfg, HomeCloudSDK.tunnel_lport_ssl));
            Log.e("HomeInfoCatchReceiver", "L Port: " + HomeCloudSDK.tunnel_lport_ssl);
            // This changes the instance read at the top, which is the one passed to doLogin below;
            // the saved value is whatever changeHomeBoxRelayBySDK returned. For example, port
            // "8443" gives "<gateway>:8443/sg".
            apicfg.ServiceGateway = (Res.getResServiceGateway(ASUSWebstorage.applicationContext)) + ":" + HomeCloudSDK.tunnel_lport_ssl + "/sg";
            releaseTask();
        } else if (3 == status) {
            connectFail();
        } else if (2 == status) {
            releaseTask();
        }

        // Runs for every status, including unmatched ones, whenever a config for "0" is stored.
        if (apicfg != null) {
            LoginHandler.doLogin(ASUSWebstorage.applicationContext, apicfg.userid, apicfg.orgPwd, apicfg.hashedPwd, ASUSWebstorage.isRememberLogin, apicfg);
        }
    }

    private void releaseTask() {
        // The null check makes repeated calls harmless; cancel(true) may interrupt a task already
        // running.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    // Hook for subclasses to react to a failed connection.
    protected void connectFail() {

    }
}
