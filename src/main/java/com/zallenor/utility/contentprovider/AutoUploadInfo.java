/*
 * Opens without any UI and at once returns a result bundle describing the auto-upload target and
 * login state, then finishes. It reads the API configuration stored under "0" and the account
 * settings for that configuration's user.
 */
package com.zallenor.utility.contentprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

import net.obmevia.aws.api.ApiConfig;

public class AutoUploadInfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = new Bundle();
		ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
		AccSetting accSetting = ASUSWebstorage.getAccSetting(apiCfg.userid);
		extras.putInt("windowtitle", R.string.window_choose_upload_location);
		extras.putInt("rulesave", R.string.btn_complete);
		// isLogin is true only when settings exist and their userid is non-empty. Every other case
		// reports false and adds no folder extras.
		if (accSetting != null) {
			if (accSetting.userid != null && accSetting.userid.length() > 0) {
				extras.putBoolean("isLogin", true);
				extras.putString("userId", accSetting.userid);
				// A positive photoUploadFolder is sent as its decimal string. Zero or a negative
				// value falls back to MySyncFolderId, and only in that case is the display string
				// resource added.
				if (accSetting.photoUploadFolder > 0) {
					extras.putString("currentTargetFolder",
							String.valueOf(accSetting.photoUploadFolder));
				} else {
					extras.putString("currentTargetFolder",
							apiCfg.MySyncFolderId);
					extras.putInt("currentTargetFolderDisplay",
							R.string.navigate_root_my_syncfolder);
				}
				Log.e("AutoUploadInfo", accSetting.userid);
			} else {
				extras.putBoolean("isLogin", false);
			}
		} else {
			extras.putBoolean("isLogin", false);
		}
		Intent mIntent = new Intent();
		mIntent.putExtras(extras);
		// The result is RESULT_OK in every case, so the caller must read isLogin to tell the
		// outcomes apart.
		setResult(RESULT_OK, mIntent);
		Log.e("AutoUploadInfo", "finish");
		this.finish();
	}
}
