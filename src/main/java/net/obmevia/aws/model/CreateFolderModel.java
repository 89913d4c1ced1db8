/*
 * Creates a folder under parent id pfid by sending a FolderCreateHelper request with timestamp
 * attributes, after checking the API config with LoginHandler and saving it. create makes up to
 * three attempts, stopping at the first positive folder id, and otherwise returns the sentinel
 * -99999999. An authentication failure requests a new token, so the next attempt can run with it.
 */
package net.obmevia.aws.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.net.URLEncoder;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.handler.LoginHandler;

public class CreateFolderModel {
	
	private final static String TAG="CreateFolderModel";
	
	private ApiConfig apicfg = null;
	private String uid = null;
	private Context ctx =null;
	private SharedPreferences mPrefs;

	public CreateFolderModel(Context ctx, ApiConfig apicfg) {
		super();
		mPrefs = ctx.getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
		this.apicfg = apicfg;
		this.ctx = ctx;
	}
	
	public long create(long pfid, String fname, String attr) {
		
		// Returned unchanged when the config fails validation or all three attempts fail.
		long fid = -99999999;
		
		if (LoginHandler.validateApiCfg(apicfg) == LoginHandler.AAAStatus.OK) {

			ConfigHelper.saveConfig(apicfg);

			// Retry 3 times if creating fails
			for (int i = 0; i < 3; ++i) {
				fid = createFolder(pfid, fname,attr);
				if (fid > 0L)
					break;
			}
		}
		
		return fid;
	}

	private long createFolder(long pfid, String fname, String attr) {

		long fid = -99999999;
		
		try {

			Attribute at = new Attribute();
			Date currentDate = new Date();
			// Unix time in whole seconds, e.g. 1234567890123 ms gives "1234567890"; the same value
			// fills all three time fields.
			String currentM = String.valueOf(currentDate.getTime() / 1000);
			at.setCreationtime(currentM);
			at.setLastaccesstime(currentM);
			at.setLastwritetime(currentM);
			at.setxMachinename("android");
			at.setClienttype(ApiCookies.sid);

			URLEncoder.encode(at.toXml());

			BaseHelper apihelper = new FolderCreateHelper(String.valueOf(pfid), fname, at, false);
			FolderCreateResponse response = (FolderCreateResponse) apihelper.process(apicfg);
			// Status 214 is accepted like 0, and the id in its response is used as the folder id.
			if (response.getStatus() != 0 && response.getStatus() != 214) {
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "FolderCreate Exception status:"
							+ response.getStatus());
			} else {
				fid = response.getId();
				if (ASUSWebstorage.DEBUG)
					Log.d(TAG, "FolderCreate " + fname + " Got ID:" + fid);
			}

		} catch (AAAException e) {

			// This attempt still returns the sentinel; the loop in create retries with the
			// refreshed token.
			LoginHandler.requestToken(apicfg);

		} catch (Exception e) {
			// Any other failure, including a null response, is logged only in debug builds and
			// counts as a failed attempt.
			if (ASUSWebstorage.DEBUG)
				Log.d(TAG, "FolderCreate folder Exception:" + e.getMessage());
		}
		
		return fid;
	}
}
