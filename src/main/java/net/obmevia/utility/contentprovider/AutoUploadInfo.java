/*
 * Activity with no UI that builds a result Bundle describing the upload target folder, returns it
 * and finishes, all inside onCreate. The caller reads isLogin first. Only when a non-empty user id
 * exists are userId and currentTargetFolder added. The folder is the saved photo upload folder if
 * that is positive, otherwise the config's MySyncFolderId together with a display-name string id.
 */
package net.obmevia.utility.contentprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;

public class AutoUploadInfo extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = new Bundle();
		AccSetting accSetting = ASUSWebstorage.accSetting;
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		data.putInt("windowtitle", Res.string.window_choose_upload_location);
		data.putInt("rulesave", Res.string.btn_complete);
		// A null setting, a null id or an empty id all report isLogin false, with no folder keys.
		if(accSetting != null && accSetting.userid != null && accSetting.userid.length() > 0){
			data.putBoolean("isLogin", true);
			data.putString("userId", accSetting.userid);
			// A folder id of 0 or below means none was chosen, so the sync folder root is used;
			// for example 0 falls to the else branch.
			if(accSetting.photoUploadFolder > 0){
				data.putString("currentTargetFolder", String.valueOf(accSetting.photoUploadFolder));
			}
			else
			{
				data.putString("currentTargetFolder", apicfg.MySyncFolderId);
				data.putInt("currentTargetFolderDisplay",Res.string.navigate_root_my_syncfolder);
			}
			Log.e("AutoUploadInfo", accSetting.userid);
		}
		else
			data.putBoolean("isLogin", false);
		Intent it = new Intent();
		it.putExtras(data);
		// The result has to be set before finish() so that the calling activity receives it.
		setResult(RESULT_OK,it);
		Log.e("AutoUploadInfo", "finish");
		finish();		
	}
}
