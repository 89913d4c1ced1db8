/*
 * A broadcast receiver with helpers for home cloud connection outcomes. Two builders produce
 * "com.aws.homecloud.NATNL_RESPONSE" intents, with home_login_status -1 for errors and 0 for
 * success. Two logging helpers write disconnect reasons and localized error messages to a log file
 * named after the time the receiver was created.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import com.zallenor.asuswebstorage.view.entity.HomeCloudConst;

public class HomeInfoCatchReceiver extends BroadcastReceiver implements HomeCloudConst {
    /**
     * Copied into success intents as access_code and areaguid; they stay null until assigned.
     */
    String accessCode, areaGUID;
    /**
     * The log path is fixed at construction: HOME_ERR_LOG_PATH, a "//" separator, then a name
     * derived from the creation time, plus ".txt".
     */
    TestHomePrinter printer = new TestHomePrinter(ASUSWebstorage.HOME_ERR_LOG_PATH +
            "//" + AWSFunction.getLogFileNameByTime(System.currentTimeMillis()) + ".txt");

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Error reply: home_login_status -1 marks failure, api_status carries the caller's code, and
     * dialog_status passes isShow through unchanged.
     */
    private Intent statusErr(int apiStatus, boolean isShow) {
        Intent it = new Intent("com.aws.homecloud.NATNL_RESPONSE");
        it.putExtra("home_login_status", -1);
        it.putExtra("api_status", apiStatus);
        it.putExtra("dialog_status", isShow);
        return it;
    }

    /**
     * Success reply: home_login_status 0, the port list, the current access code and area GUID,
     * and success_type 0.
     */
    private Intent statusSuccess(ArrayList<String> ports, boolean isShow) {
        Intent it = new Intent("com.aws.homecloud.NATNL_RESPONSE");
        it.putExtra("home_login_status", 0);
        it.putExtra("port", ports);
        it.putExtra("access_code", accessCode);
        it.putExtra("areaguid", areaGUID);
        it.putExtra("success_type", 0);
        it.putExtra("dialog_status", false);
        return it;
    }

    // Logs the reason for a disconnect.
    private void disconnectAction(Context context, int type) {
        // Only four codes are logged, each under a fixed tag; any other type, such as 501061,
        // writes nothing. The context argument is not read.
        if (type == 60108) {
            printer.insertLog("Tunnel_IP_CHange");
        } else if (type == 501072) {
            printer.insertLog("ApiInternet_HOMECLOUD_ASLEEP");
        } else if (type == 501071) {
            printer.insertLog("ApiInternet_NO_WIFI");
        } else if (type == 501073) {
            printer.insertLog("ApiInternet_HOMECLOUD_UNKOWN");
        }
    }

    // Logs the localized message for a known error code.
    private void showHomeCloudErrCode(Context context, int event) {
        // Nothing is logged unless Res.isHomeBox accepts this context.
        if (Res.isHomeBox(context)) {
            String msg = null;
            // Maps each listed code to its string resource, so 60108 yields msg_error_60108; an
            // unlisted code such as 501069 leaves msg null.
            switch (event) {
                case 501061:
                    msg = context.getString(R.string.msg_error_501061);
                    break;
                case 501062:
                    msg = context.getString(R.string.msg_error_501062);
                    break;
                case 501063:
                    msg = context.getString(R.string.msg_error_501063);
                    break;
                case 501064:
                    msg = context.getString(R.string.msg_error_501064);
                    break;
                case 501065:
                    msg = context.getString(R.string.msg_error_501065);
                    break;
                case 501066:
                    msg = context.getString(R.string.msg_error_501066);
                    break;
                case 501067:
                    msg = context.getString(R.string.msg_error_501067);
                    break;
                case 501068:
                    msg = context.getString(R.string.msg_error_501068);
                    break;
                case 501070:
                    msg = context.getString(R.string.msg_error_501070);
                    break;
                case 501071:
                    msg = context.getString(R.string.msg_error_501071);
                    break;
                case 501072:
                    msg = context.getString(R.string.msg_error_501072);
                    break;
                case 501073:
                    msg = context.getString(R.string.msg_error_501073);
                    break;
                case 60108:
                    msg = context.getString(R.string.msg_error_60108);
                    break;
                case 50105:
                    msg = context.getString(R.string.msg_error_50105);
                    break;
                case 60101:
                    msg = context.getString(R.string.msg_error_60101);
                    break;
                case 60002:
                    msg = context.getString(R.string.msg_error_60002);
                    break;
                case 60105:
                    msg = context.getString(R.string.msg_error_60105);
                    break;
                default:
                    break;
            }
            // Only recognised codes reach the log, prefixed with "HomeCloud Error Message: ".
            if (msg != null) {
                printer.insertLog("HomeCloud Error Message: " + msg);
            }
        }
    }

}
