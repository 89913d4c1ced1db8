/*
 * Chains two network calls in doInBackground: the code-for-token exchange, then a user state
 * lookup against the keycloak relay using the new access token. The tokens are saved to
 * preferences between the two calls, so they stay stored even when the state lookup fails.
 * onPostExecute passes the state to the callback on status 0 and otherwise shows a server error
 * dialog in the given context.
 */
package com.zallenor.asuswebstorage.service;

import android.content.Context;

import com.google.gson.Gson;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BaseAsyncTask;
import com.zallenor.asuswebstorage.model.SessionToken;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetUserStateRequest;
import net.obmevia.aws.api.entity.GetUserStateResponse;
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest;
import net.obmevia.aws.api.entity.OpenIdConnectTokenResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetUserStateHelper;
import net.obmevia.aws.api.helper.OpenIdConnectTokenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges the code of an open id (Keycloak) login for the session tokens, keeps them as the
 * "session_token" preference (the logout ends the session with them) and asks the portal for the
 * state of the user behind them; the callback gets that state.
 */
public class OidcTokenTask extends BaseAsyncTask {
	public static final String TAG = OidcTokenTask.class.getSimpleName();
	private OpenIdConnectTokenRequest request;
	private Function1<GetUserStateResponse, Unit> callback;

	public void exchangeToken(Context context, ApiConfig apiConfig, OpenIdConnectTokenRequest request, Function1<GetUserStateResponse, Unit> callback) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.request = request;
		this.callback = callback;
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Preset to -1; both the APIException and the JSONException paths leave it there, so
		// either one ends in the dialog.
		status = -1;
		try {
			OpenIdConnectTokenResponse token = (OpenIdConnectTokenResponse) new OpenIdConnectTokenHelper(request).process(apiConfig);
			// The token reply is kept as text (access_token, refresh_token, ...).
			JSONObject json = new JSONObject(token.getJsonString());
			// getString throws JSONException when access_token is missing, which stops the task
			// before anything is saved; refresh_token is optional and is stored as null when
			// absent.
			String accessToken = json.getString("access_token");
			// Stored under "session_token" in the "aws" preferences as the Gson JSON of a
			// SessionToken.
			new SharedPreferencesUtility(context, "aws").setStringValue("session_token", new Gson().toJson(new SessionToken(accessToken, json.optString("refresh_token", null))));

			GetUserStateRequest stateRequest = new GetUserStateRequest();
			// The state lookup targets the keycloak relay from the same apiConfig that was used
			// for the exchange.
			stateRequest.host = apiConfig.getKeycloakRelay();
			stateRequest.accesstoken = accessToken;
			response = new GetUserStateHelper(stateRequest).process(apiConfig);
			status = response.getStatus();
		} catch (APIException e) {
			errorMessage = e.getMessage();
			AccessLogUtility.showErrorMessage(false, TAG, errorMessage, e);
		} catch (JSONException e) {
			errorMessage = e.getMessage();
			AccessLogUtility.showErrorMessage(false, TAG, errorMessage, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (status == 0) {
			callback.invoke((GetUserStateResponse) response);
		} else {
			AlertDialogComponent.showMessage(context, null, context.getString(R.string.dialog_na_server));
		}
	}
}
