/*
 * Completes a single sign-on login in the background. It builds a fresh config from the user id
 * and the token response held by the SSO handler, with the service gateway set to the stored SSO
 * address plus "/sg". It then fills in account details from an account-info request and saves the
 * account and the config. Any exception sets status to -1. onPostExecute reports success with the
 * new config under the tag "sso", or shows an error dialog and reports failure.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.view.capture.action.SSORequestToken;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;

public class SSOAsyncTask extends BaseAsyncTask {
	public final static String TAG = SSOAsyncTask.class.getSimpleName();
	private SSORequestToken handler;

	public SSOAsyncTask(Context ctx, ApiConfig apiConfig, SSORequestToken handler) {
		context = ctx;
		this.apiConfig = apiConfig;
		// Sentinel until the task runs; doInBackground sets 1 or -1.
		status = -9999;
		usedDialog = true;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			GetAccountInfoHelper getAccountHelper = new GetAccountInfoHelper();
			// The config passed to the constructor is discarded; everything comes from the handler
			// and the account-info response.
			apiConfig = new ApiConfig();
			apiConfig.userid = handler.getUserId();
			apiConfig.ServiceGateway = SharedPreferencesUtility.getSSOUrl(context) + "/sg";
			apiConfig = LoginHandler.genApiConfig((RequestTokenResponse) handler.getResponse(), apiConfig);
			GetAccountInfoResponse getAccountInfoResponse = (GetAccountInfoResponse) getAccountHelper
					.process(apiConfig);
			if (getAccountInfoResponse.getPackageattrs() != null) {
				apiConfig.setPackageAttrs(getAccountInfoResponse.getPackageattrs());
			}
			if (getAccountInfoResponse.getActivateddate() != null) {
				apiConfig.setActivatedDate(getAccountInfoResponse.getActivateddate());
			}
			if (getAccountInfoResponse.getSourcetype() != null) {
				apiConfig.accountType = getAccountInfoResponse.getSourcetype();
			}
			// Zero counts as no expiry time, so the value genApiConfig set is kept.
			if (getAccountInfoResponse.getPwdexpiredtime() != 0) {
				apiConfig.pwdExpiredTime = getAccountInfoResponse.getPwdexpiredtime();
			}
			if (getAccountInfoResponse.getPackageinfo() != null) {
				// Omni-app support is copied only when a start URL is already present in the
				// config.
				if (apiConfig.startOnUrl != null && apiConfig.startOnUrl.trim().length() > 0) {
					apiConfig.enableOmniApp = getAccountInfoResponse.getPackageinfo().getOmniapp();
				}
				// The capacity text is also rejected when it reads "null" or "Null", keeping the
				// value already in the config.
				if (getAccountInfoResponse.getPackageinfo().getCapacity() != null
						&& !getAccountInfoResponse.getPackageinfo().getCapacity().equals("null")
						&& !getAccountInfoResponse.getPackageinfo().getCapacity().equals("Null")) {
					apiConfig.capacity = getAccountInfoResponse.getPackageinfo().getCapacity();
				}
				apiConfig.usedquota = Long.toString(getAccountInfoResponse.getUsedcapacity());
			}
			// With no nickname in the response, the user id is shown in its place.
			apiConfig.nickname = getAccountInfoResponse.getNickName() != null ? getAccountInfoResponse
					.getNickName() : apiConfig.userid;
			apiConfig.accountid = getAccountInfoResponse.getAccount();
			apiConfig.avatarid = getAccountInfoResponse.getAvatarid();
			// The share group is taken from the package info only when package info was returned.
			if (getAccountInfoResponse.getPackageinfo() != null) {
				apiConfig.shareGroup = getAccountInfoResponse.getPackageinfo().getSharegroup();
			}
            AwsAccountHelper.saveAccount(context, apiConfig.userid,apiConfig.hashedPwd,apiConfig.orgPwd);
            AwsConfigHelper.saveConfig(context,apiConfig);
            // Status 1 is reached only after both saves, so a failed save reports the login as
            // failed.
            status = 1;
		} catch (Exception e) {
			status = -1;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Exceptions here are caught and printed, including one from a listener this constructor
		// never assigns.
		try {
			if (status == 1) {
				listener.taskSuccess("sso", apiConfig);
			} else {
				// The dialog is shown before the listener is told, so it appears even if the
				// listener call throws.
				AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context
						.getString(R.string.dialog_na_server), context.getString(R.string.Btn_confirm), null);
				listener.taskFail("sso");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
