/*
 * Runs a background check of whether a share, identified by its share code, is protected by a
 * password, and reports the outcome on the UI thread. doInBackground calls apiTaskExecute and
 * stores its int code in the inherited status field. apiTaskExecute decodes the share code for its
 * area, then finds or requests that area's API config before asking the server. onPostExecute
 * turns the code into a call to one of two empty hooks, havePwdProtected or checkFail, which
 * subclasses override, with a toast before checkFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskExeHandler;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import net.obmevia.aws.api.entity.CheckPasswordResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.CheckPasswordHelper;

public class CheckSharedPasswordTask extends BaseAsyncTask implements
		AsyncTaskExeHandler {
	public static final String TAG = CheckSharedPasswordTask.class
			.getSimpleName();
	/**
	 * Share code: decoded for the area and also sent as-is in the password check request.
	 */
	private String suri;

	public CheckSharedPasswordTask(Context context, String suri) {
		this.context = context;
		usedDialog = false;
		this.suri = suri;
	}

	/**
	 * Called on the UI thread with true for status 1 and false for status 0.
	 */
	protected void havePwdProtected(boolean haveProtected) {

	}

	/**
	 * Called on the UI thread after the failure toast for every status other than 1 and 0.
	 */
	protected void checkFail() {

	}

	@Override
	protected Void doInBackground(Void... params) {
		// Starts at 0; a caught APIException sets it to -1, which onPostExecute reports as a
		// failed check.
		status = 0;
		try {
			if (ASUSWebstorage.haveInternet()) {
				status = apiTaskExecute();
			} else {
				// no network connection
				status = -10;
			}
		} catch (APIException e) {
			AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
			status = -1;
			// token expired: refresh and retry once
			if (e.status == 2) {
				// A failed retry is only printed, so status keeps its earlier value of -1.
				LoginHandler.requestToken(apiConfig);
				// apiConfig here is whatever the failed first call left set, so the refreshed
				// token belongs to the share's area.
				try {
					status = apiTaskExecute();
				} catch (APIException e1) {
					e1.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// Codes: 1 protected, 0 not protected, -2 no config for the area, -10 no internet; any
			// other code, such as -1, gets the same invalid-share-code toast as -2.
			if (status == 1) {
				havePwdProtected(true);
			} else if (status == 0) {
				havePwdProtected(false);
			} else if (status == -2) {
				Toast.makeText(context, R.string.invalid_share_code,
						Toast.LENGTH_LONG).show();
				checkFail();
			} else if (status == -10) {
				Toast.makeText(context, R.string.dialog_na_server_fail,
						Toast.LENGTH_LONG).show();
				checkFail();
			} else {
				Toast.makeText(context, R.string.invalid_share_code,
						Toast.LENGTH_LONG).show();
				checkFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int apiTaskExecute() throws APIException {
		// Set to -1 when the check fails or the server status is nonzero; an APIException is
		// passed on to the caller.
		int result = 0;
		try {
			ShareCollection shareInfo = new ShareCollection();
			shareInfo.setShareCode65(suri);
			shareInfo.processShareCode();
			// The area decoded from the share code keys the config lookup; if none is cached, an
			// area token is requested and the lookup is repeated once on OK.
			apiConfig = ASUSWebstorage.getApiCfg(String.valueOf(shareInfo
					.getArea()));
			if (apiConfig == null) {
				if (ASUSWebstorage.requestAreaToken(String.valueOf(shareInfo
						.getArea())) == LoginHandler.AAAStatus.OK) {
					apiConfig = ASUSWebstorage.getApiCfg(String
							.valueOf(shareInfo.getArea()));
				}
			}
			if (apiConfig != null) {
				CheckPasswordHelper helper = new CheckPasswordHelper(
						apiConfig.getToken(), apiConfig.userid, suri);
				CheckPasswordResponse response = (CheckPasswordResponse) helper
						.process(apiConfig);
				if (response.getStatus() == 0) {
					// Only a server status of 0 lets getIfpasswd choose between 1 and 0.
					result = response.getIfpasswd() ? 1 : 0;
				} else {
					result = -1;
				}
			} else {
				// No config even after the token request, shown as an invalid share code.
				result = -2;
			}
		} catch (APIException e) {
			// Rethrown so doInBackground can log it and retry after a token refresh; any other
			// exception is printed and gives -1.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

}
