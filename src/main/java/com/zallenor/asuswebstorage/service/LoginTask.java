/*
 * Runs one open id login call with an ApiConfig the caller supplies and routes the portal's status
 * to one of four outcomes: onSuccess, one of the two consent callbacks, or a generic server error
 * toast. onPostExecute invokes the chosen callback without a null check, so each callback that a
 * status can select must be non-null.
 */
package com.zallenor.asuswebstorage.service;

import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.OIDCLoginRequest;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.OIDCLoginHelper;

/**
 * Logs in with an identity provider's access token (open id login). The portal answers 284 while
 * the terms of service and 285 while the privacy policy still wait for the user's consent; those
 * go to their callbacks, a login to onSuccess with the config of the user.
 */
public class LoginTask extends BaseAsyncTask {
	public static final String TAG = LoginTask.class.getSimpleName();
	private OIDCLoginRequest request;
	private Function0<Unit> onTermsNotAgreed;
	private Function0<Unit> onPrivacyNotAgreed;
	private Function1<ApiConfig, Unit> onSuccess;

	public void login(ApiConfig apiConfig, OIDCLoginRequest request, Function0<Unit> onTermsNotAgreed, Function0<Unit> onPrivacyNotAgreed, Function1<ApiConfig, Unit> onSuccess) {
		this.context = ASUSWebstorage.applicationContext;
		this.apiConfig = apiConfig;
		this.request = request;
		this.onTermsNotAgreed = onTermsNotAgreed;
		this.onPrivacyNotAgreed = onPrivacyNotAgreed;
		this.onSuccess = onSuccess;
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Starts at -1 so a thrown APIException, which does not touch status, falls to the default
		// toast case.
		status = -1;
		try {
			response = new OIDCLoginHelper(request).process(apiConfig);
			status = response.getStatus();
		} catch (APIException e) {
			errorMessage = e.getMessage();
			AccessLogUtility.showErrorMessage(false, TAG, errorMessage, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		switch (status) {
		case 0:
			// userid is copied from the request onto the config before onSuccess sees it, so the
			// same ApiConfig object passed to login comes back filled in.
			apiConfig.userid = request.userId;
			onSuccess.invoke(apiConfig);
			break;
		case 284:
			onTermsNotAgreed.invoke();
			break;
		case 285:
			onPrivacyNotAgreed.invoke();
			break;
		default:
			Toast.makeText(context, R.string.dialog_na_server, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
