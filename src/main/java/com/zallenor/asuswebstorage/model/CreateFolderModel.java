/*
 * Creates a folder on the remote storage API under a parent folder ID and returns the new folder's
 * ID. The sentinel -99999999 marks failure. create first validates the API config and saves it,
 * then calls createFolder up to three times until the result is a positive ID. An AAAException
 * asks LoginHandler for a new token, so a later retry can succeed.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;

import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.helper.FolderCreateHelper;

public class CreateFolderModel {
	private static final String TAG = "CreateFolderModel";
	private ApiConfig apicfg;
	private Context ctx;
	private String uid;

	public CreateFolderModel(Context ctx, ApiConfig apicfg) {
		this.apicfg = apicfg;
		this.ctx = ctx;
	}

	/**
	 * The form taking the folder's attribute text; it is not sent (every caller passes an empty
	 * one), the folder gets the usual creation attributes.
	 */
	public long create(long folderID, String folderDisplay, String attr) {
		return create(folderID, folderDisplay);
	}

	public long create(long folderID, String folderDisplay) {
		switch (LoginHandler.validateApiCfg(this.apicfg)) {
		case OK:
			AwsConfigHelper.saveConfig(ctx, this.apicfg);
			break;
		default:
			// An invalid config returns the failure sentinel before any request is sent.
			return -99999999;
		}

		long isCreated = -99999999;
		// Stops at the first positive ID. After three non-positive results, the last one is
		// returned.
		for (int retry = 0; retry < 3; retry++) {
			isCreated = createFolder(folderID, folderDisplay);

			if (isCreated > 0) {
				break;
			}
		}
		return isCreated;
	}

	private long createFolder(long folderID, String folderDisplay) {
		long isCreated = -99999999;
		try {
			Attribute at = new Attribute();
			// Epoch seconds as text, used for all three timestamps.
			String currentTime = String.valueOf(new Date().getTime() / 1000);
			at.setCreationtime(currentTime);
			at.setLastaccesstime(currentTime);
			at.setLastwritetime(currentTime);
			at.setxMachinename("android");
			at.setClienttype(ApiCookies.sid);
			FolderCreateHelper fcHelper = new FolderCreateHelper(
					String.valueOf(folderID), folderDisplay, at, false);
			FolderCreateResponse fcr = (FolderCreateResponse) fcHelper
					.process(apicfg);
			// Both status 0 and status 214 are accepted, and the response ID is returned for
			// either.
			if (fcr.getStatus() == 0 || fcr.getStatus() == 214) {
				isCreated = fcr.getId();
				AccessLogUtility.showDebugMessage(true, TAG,
						"FolderCreate " + folderDisplay + " Got ID:"
								+ isCreated, null);
			} else {
				AccessLogUtility.showDebugMessage(true, TAG,
						"FolderCreate Exception status:" + fcr.getStatus(),
						null);
			}
		} catch (AAAException e) {
			// The result stays at the sentinel, so create retries once the token request returns.
			LoginHandler.requestToken(this.apicfg);
		} catch (Exception e) {
			AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
		}
		return isCreated;
	}
}
