/*
 * Sends the user's agreement choice to the service gateway, tagged with a device string built from
 * build properties. On API 23 and later the identifier is Build.SERIAL. Earlier versions use the
 * telephony device id, or the MAC address when that is empty. A failed gateway call is only
 * printed and still leaves status at 1; status is 0 only when building the request throws.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.SetUserAgreementRequest;
import net.obmevia.aws.api.entity.SetUserAgreementResponse;

public class SetUserAgreementTask extends BaseAsyncTask {
    public static final String TAG = SetUserAgreementTask.class.getSimpleName();

    private boolean isagreed;

    public SetUserAgreementTask(Context _context, ApiConfig _apiConfig,
            boolean isagreed) {
        this.context = _context;
        this.apiConfig = _apiConfig;
        this.isagreed = isagreed;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // 先組 deviceinfo 再送 setuseragreement
            String imei;
            // From API 23 on, the telephony device id is not read at all.
            if (Build.VERSION.SDK_INT >= 23) {
                imei = Build.SERIAL;
            } else {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                if (StringUtil.isEmpty(imei)) {
                    imei = ASUSWebstorage.getMacAddress(context);// 抓macaddress
                }
            }

            // Example: product "p", serial "s" and identifier "i" give "p|s|i"; on API 23 and
            // later the serial appears twice.
            String deviceInfo = Build.PRODUCT + "|" + android.os.Build.SERIAL
                    + "|" + imei;
            SetUserAgreementRequest request = new SetUserAgreementRequest(
                    apiConfig.userid, deviceInfo, "Intel  MPM", "1.0", isagreed);

            ServiceGatewayApi api = new ServiceGatewayApi(
                    apiConfig.ServiceGateway,
                    "https://api-proxy.cloudstore.example/api/",
                    apiConfig.isPrivate);
            // This inner catch swallows gateway errors, so the response status is only logged and
            // never affects status.
            try {
                SetUserAgreementResponse response = api
                        .SetUserAgreement(request);
                Log.i(TAG, response.getStatus() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            status = 1;
        } catch (Exception e) {
            status = 0;
        }
        return null;
    }

}
