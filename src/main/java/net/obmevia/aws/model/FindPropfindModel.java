/*
 * Looks up an entry ID by parent ID, name and type through FindPropfindHelper, retrying up to
 * three times. propfind validates the config, saves it through ConfigHelper, then calls
 * findpropfind. findpropfind reduces each response to a code: a positive ID, -999 to stop, or
 * -9999 to retry.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FindPropfindHelper;
import net.obmevia.aws.handler.LoginHandler;

public class FindPropfindModel {
	private static final String TAG = "FindPropfindModel";

	private SharedPreferences mPrefs;
	private Context ctx;
	private String uid;
	private ApiConfig apicfg;

	public FindPropfindModel(Context ctx, ApiConfig apicfg) {
		mPrefs = ctx.getSharedPreferences("AWSPrefs",
				Context.MODE_PRIVATE);
		this.apicfg = apicfg;
		this.ctx = ctx;

	}

	/**
	 * Returns the ID as text, or null when the config is invalid or no attempt yields a positive
	 * ID. -999 ends the loop at once, while -9999 tries again, for at most three requests.
	 */
	public String propfind(String pfid, String fname, String type) {
		String fid = null;
		if (LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK) {
			// A null, blank or "0" area ID counts as no area, so the config is saved without one.
			if ((apicfg.areaid != null) && (!apicfg.areaid.equals("0"))
					&& (apicfg.areaid.trim().length() > 0)) {
				ConfigHelper.saveConfig(apicfg, apicfg.areaid);
			} else {
				ConfigHelper.saveConfig(apicfg);
			}

			for (int i = 0; i < 3; i++) {
				long _fid = findpropfind(pfid, fname, type);
				if (_fid > 0) {
					fid = String.valueOf(_fid);
					break;
				} else if (_fid == -999) {
					break;
				}
			}
		}
		return fid;
	}

	private long findpropfind(String pfid, String fname, String type) {
		long fid = -9999;
		BaseHelper apihelper;

		try {
			apihelper = new FindPropfindHelper(String.valueOf(pfid), fname,
					type);

			FindPropfindResponse response = (FindPropfindResponse) apihelper
					.process(apicfg);

			if ((response != null)
					&& (response.getStatus() == 0)
					&& (response.getId() != null)
					&& (response.getId().trim().length() > 0)) {
				// A non-numeric ID throws NumberFormatException, caught below as -9999.
				fid = Long.parseLong(response.getId());
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "FindPropfind " + fname + " Got ID:" + fid);
			} else if (response.getStatus() == 0
					|| response.getStatus() == 218) {
				// status 0 without an id, or 218: no further retries
				fid = -999;
			} else {
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "FindPropfind Exception status:"
							+ response.getStatus());
			}
		} catch (java.lang.NumberFormatException e) {

			fid = -9999;

		} catch (AAAException e) {

			fid = -9999;
			// Requests a new token before the next attempt in propfind's loop; this attempt still
			// counts as a retryable -9999.
			LoginHandler.requestToken(apicfg);

		} catch (Exception e) {
			fid = -9999;
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "FindPropfind folder Exception:" + e.getMessage());

		}
		return fid;
	}

}
