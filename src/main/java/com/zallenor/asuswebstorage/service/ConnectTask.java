/*
 * Runs one OIDC bind call: bind stores the inputs and starts the task, doInBackground sends the
 * request with a fresh ApiConfig, and onPostExecute either runs the callback or shows a generic
 * server error toast. The inherited status field carries the outcome from the first step to the
 * second.
 */
package com.zallenor.asuswebstorage.service;

import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.OIDCBindRequest;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.OIDCBindHelper;

/**
 * Binds an identity provider account (idp type "google", "facebook", ...) to an existing user;
 * the callback runs once the portal accepted the binding.
 */
public class ConnectTask extends BaseAsyncTask {
	public static final String TAG = ConnectTask.class.getSimpleName();
	private OIDCBindRequest request;
	private String idpType;
	private Function0<Unit> callback;

	public void bind(OIDCBindRequest request, String idpType, Function0<Unit> callback) {
		this.context = ASUSWebstorage.applicationContext;
		this.request = request;
		this.idpType = idpType;
		this.callback = callback;
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Preset to -1 so an APIException, which leaves status untouched, ends in the toast branch
		// rather than the callback.
		status = -1;
		try {
			apiConfig = new ApiConfig();
			// A new config is built for every call, with isPrivate taken from the bypassSSL
			// setting.
			apiConfig.isPrivate = ConfigUtility.bypassSSL(context);
			response = new OIDCBindHelper(request, idpType).process(apiConfig);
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
		if (status == 0) {
			callback.invoke();
		} else {
			Toast.makeText(context, R.string.dialog_na_server, Toast.LENGTH_LONG).show();
		}
	}
}
