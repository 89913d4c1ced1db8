/*
 * Looks up a server-side id for a folder name using a key and a token, saving the API config first
 * and trying the lookup up to three times. findpropfind turns each attempt into a code that
 * propfind uses to decide whether to stop. A positive id ends with success, -999 ends with null,
 * and anything else is tried again.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.helper.FindPropfindHelper;

public class FindPropfindModel {
	private final static String TAG = "FindPropfindModel";
	private ApiConfig apicfg;
	private String uid;
	private Context ctx;

	public FindPropfindModel(Context ctx, ApiConfig cfg) {
		apicfg = cfg;
		this.ctx = ctx;
	}

	public String propfind(String key, String folderName, String token) {
		// Nothing is saved or requested unless the config validates as OK; the config is stored
		// under its area id only when that id is non-blank and not "0".
		if (LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK) {
			if (apicfg.areaid != null && !apicfg.areaid.equals("0")
					&& apicfg.areaid.trim().length() > 0) {
				AwsConfigHelper.saveConfig(ctx, apicfg, apicfg.areaid);
			} else {
				AwsConfigHelper.saveConfig(ctx, apicfg);
			}
			for (int i = 0; i < 3; i++) {
				long rs = findpropfind(key, folderName, token);
				// For example, status 218 gives -999 and returns null after one attempt, while an
				// id of "0" parses to 0, which is neither case, so the lookup is repeated.
				if (rs > 0) {
					return String.valueOf(rs);
				} else if (rs == -999L) {
					return null;
				}
			}

		}
		return null;

	}

	// returns the found id, -999 when retrying is pointless, -9999 on other failures
	private long findpropfind(String key, String folderName, String token) {
		long newId = -9999L;
		try {
			FindPropfindHelper findHelper = new FindPropfindHelper(
					String.valueOf(key), folderName, token);
			FindPropfindResponse response = (FindPropfindResponse) findHelper
					.process(apicfg);
			if (response != null && response.getStatus() == 0
					&& response.getId() != null
					&& response.getId().trim().length() > 0) {
				newId = Long.parseLong(response.getId());
				if (ASUSWebstorage.DEBUG) {
					Log.d(TAG, "FindPropfind " + folderName + " Got ID:"
							+ newId);
				}

			} else {
				if (response.getStatus() == 0
						|| response.getStatus() == 218) {
					newId = -999L;
				} else {
					newId = -9999L;
					if (ASUSWebstorage.DEBUG) {
						Log.d(TAG,
								"FindPropfind Exception status:"
										+ response.getStatus());
					}
				}
			}
		} catch (NumberFormatException e) {
			newId = -9999L;
		} catch (AAAException e) {
			// newId keeps its initial -9999, so propfind makes another attempt after the token
			// request.
			LoginHandler.requestToken(apicfg);
		} catch (Exception e) {
			if (ASUSWebstorage.DEBUG) {
				Log.d(TAG, "FindPropfind folder Exception:" + e.getMessage());
			}
			newId = -9999L;
		}

		return newId;
	}
}
