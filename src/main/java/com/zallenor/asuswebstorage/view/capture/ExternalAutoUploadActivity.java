/*
 * Loads the account settings for login "0" on start. When launched with "au_login" set to true, it
 * sends the user to LoginActivity if there are no settings yet. Otherwise it opens
 * TargetFolderSelectActivity for request 0, with the current photo folder preselected. If the
 * picker returns OK with data, the chosen folder becomes both the photo and video auto-upload
 * folder and auto photo upload is turned on, and the result is saved through AccSettingHelper.
 * Every call to onActivityResult ends by finishing the activity.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.common.LoginActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;

public class ExternalAutoUploadActivity extends Activity {
	/**
	 * Set in onCreate and shared with onActivityResult, which edits it and saves it.
	 */
	AccSetting accSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if ((accSetting = ASUSWebstorage.getAccSetting(apicfg.userid)) == null)
		{
            Log.e("ExtUploadAction", "accsetting null");
		}
		else
			Log.e("ExtUploadAction", "accsetting not null");
		Intent i = getIntent();
		// If "au_login" is missing or false, onCreate does nothing more and the activity stays
		// open.
		if (i.getBooleanExtra("au_login", false))
		{
			if (accSetting == null)
			{
				Log.e("ExtUploadAction", "go login");
				goLogin();
				// The login screen gets the au_login flag passed on, and this activity closes
				// without waiting for it.
				finish();
			}
			else
			{
				Log.e("ExtUploadAction", "go select");
				selectUploadFolder(null);
			}
		}
	}

	private void selectUploadFolder(Object object) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.putExtra("windowtitle", getString(R.string.window_choose_upload_location));
		intent.putExtra("rulesave", getString(R.string.btn_complete));
		intent.setClass(this, TargetFolderSelectActivity.class);
		// The folder id is sent as a string, and the picker is expected to return the choice under
		// the same key, which is parsed back to a long.
		intent.putExtra("currentTargetFolder", String.valueOf(accSetting.photoUploadFolder));
		startActivityForResult(intent,0);		
	}

	private void goLogin()
	{
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		i.putExtra("au_login", true);
		this.startActivity(i);
	}
	
    protected void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);     
        // Result codes 1, 2 and 3 leave the settings untouched, but the activity still finishes
        // below.
        if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
        	// do nothing.
        } else {        
			Log.e("ExtUploadAction", "in auto upload result");        	
	        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
	            switch (requestCode) {
	            case 0:
	            	Log.e("ExtUploadAction", "upload folder case");
	                Bundle bundle = data.getExtras();	                
                    String uri;
                    
	                if (bundle != null) {
	                	uri = bundle.getString("currentTargetFolder");
	                	bundle.getString("currentTargetFolderDisplay");
	        			if (accSetting != null)
	        			{
	        				Log.e("ExtUploadAction", "accsetting not null");
	        				Log.e("ExtUploadAction", "firstAutoUpload == 0");
	        				// Picking a folder turns off old-media upload, sets firstAutoUpload to
	        				// 1 and turns on photo upload; Long.parseLong throws on a null or
	        				// non-numeric folder string.
	        				accSetting.uploadOldMedia = 0;
	        				accSetting.firstAutoUpload = 1;
	        				accSetting.autoUploadPhoto = 1;
	    	                accSetting.photoUploadFolder = Long.parseLong(uri);
	    	                accSetting.videoUploadFolder = Long.parseLong(uri);
	                        Log.e("ExtUploadAction", "photoUploadFolder setting");
	        			}
	        			// A negative folder id, e.g. -1, turns off both photo and video
	        			// auto-upload before the save.
	        			if (accSetting.photoUploadFolder < 0)
	        			{
	        				accSetting.autoUploadPhoto = 0;
	        				accSetting.autoUploadVideo = 0;
	        			}
	                    saveAccSetting();
	                    Log.e("ExtUploadAction", "save setting");
	                }
	                break;
	            default:
	                break;
	            }
            } else {
            	// Any other outcome (cancel, another request code or null data) turns off photo
            	// and video auto-upload only in memory, since saveAccSetting is called only on the
            	// folder-picked path.
            	accSetting.autoUploadPhoto = 0;
                accSetting.autoUploadVideo = 0;            	
            }
        }
        finish();
    }
	private void saveAccSetting()
	{		
        // Saves with the application context rather than this activity's.
        AccSettingHelper.updateMediaAutoUpload(ASUSWebstorage.applicationContext, accSetting); 
	}
}
