/*
 * Runs one registration call: register stores the inputs and starts the task, doInBackground
 * builds a fresh ApiConfig and sends the request, and onPostExecute hands the response to the
 * callback on status 0, shows a duplicate id toast on 234, or shows a server error toast
 * otherwise.
 */
package com.zallenor.asuswebstorage.service;

import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.OIDCRegisterRequest;
import net.obmevia.aws.api.entity.OIDCRegisterResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.helper.OIDCRegisterHelper;

/**
 * Signs up a new user from an identity provider account (idp type "google", "facebook", ...);
 * the callback gets the portal's reply once the account was made.
 */
public class OidcRegisterTask extends BaseAsyncTask {
	public static final String TAG = OidcRegisterTask.class.getSimpleName();
	private OIDCRegisterRequest request;
	private String idpType;
	private Function1<OIDCRegisterResponse, Unit> callback;

	public void register(OIDCRegisterRequest request, String idpType, Function1<OIDCRegisterResponse, Unit> callback) {
		this.context = ASUSWebstorage.applicationContext;
		this.request = request;
		this.idpType = idpType;
		this.callback = callback;
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Preset to -1 so a logged APIException lands in the generic toast branch.
		status = -1;
		try {
			apiConfig = new ApiConfig();
			// isPrivate follows the bypassSSL setting for this request only, since the config is
			// new on each run.
			apiConfig.isPrivate = ConfigUtility.bypassSSL(context);
			response = new OIDCRegisterHelper(request, idpType).process(apiConfig);
			status = response.getStatus();
		} catch (RegisterException e) {
			// 234: the user id is taken already
			status = 234;
		} catch (APIException e) {
			// Other API failures are logged and leave status at -1; a RegisterException is not
			// logged, only mapped to 234.
			errorMessage = e.getMessage();
			AccessLogUtility.showErrorMessage(false, TAG, errorMessage, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (status == 0) {
			// The cast relies on OIDCRegisterHelper answering with an OIDCRegisterResponse; it is
			// reached only when status is 0.
			callback.invoke((OIDCRegisterResponse) response);
		} else if (status == 234) {
			Toast.makeText(context, R.string.common_ID_repeat, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.dialog_na_server, Toast.LENGTH_LONG).show();
		}
	}
}
