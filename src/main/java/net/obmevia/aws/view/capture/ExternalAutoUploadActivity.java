/*
 * Sets up automatic photo and video upload when started with the au_login extra. If no account
 * settings are loaded, it opens the login screen and finishes. Otherwise it asks for a target
 * folder through SelectTargetFolderActivity. When a folder comes back, onActivityResult switches
 * on photo auto-upload for that folder, stores the change, and finishes. Without the extra,
 * nothing is started.
 */
package net.obmevia.aws.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.common.LoginActivity;
import net.obmevia.aws.view.navigate.SelectTargetFolderActivity;

public class ExternalAutoUploadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(ASUSWebstorage.accSetting == null) {
			Log.e("ExtUploadAction","accsetting null");
		} else {
			Log.e("ExtUploadAction","accsetting not null");
		}

		// Without the extra, onCreate starts nothing.
		boolean autoLogin = getIntent().getBooleanExtra("au_login", false);

		if( autoLogin ) {
			if(ASUSWebstorage.accSetting == null) {
				Log.e("ExtUploadAction","go login");
				goLogin();
				// Finishes right after starting login, since the login screen gets the au_login
				// flag to carry on the flow.
				finish();
			} else {
				Log.e("ExtUploadAction","go select");
				selectUploadFolder(null);
			}
		}
		
		
	}
	
	private void selectUploadFolder(Object object) {
		Intent intent = new Intent();
		// Request code 0 is what onActivityResult matches.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("windowtitle", getString(Res.string.window_choose_upload_location));
		intent.putExtra("rulesave", getString(Res.string.btn_complete));
		
				
		intent.setClass(this, SelectTargetFolderActivity.class);
		// Pre-selects the current photo upload folder in the picker.
		intent.putExtra("currentTargetFolder", String.valueOf(ASUSWebstorage.accSetting.photoUploadFolder));
		
		startActivityForResult(intent, 0);
	}

	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		// Passes the flag on, so the login screen can bring the user back into this flow.
		intent.putExtra("au_login", true);

		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// result codes 1, 2 and 3 leave the settings untouched
		if(resultCode != 1 &&
				 resultCode != 2 &&
				 resultCode != 3) {
			Log.e("ExtUploadAction","in auto upload result");
			// RESULT_OK is -1, so it is never one of the codes 1 to 3 excluded above.
			if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
				switch (requestCode) {
					case 0:
						Log.e("ExtUploadAction","upload folder case");
						Bundle extras = data.getExtras();
						if (extras != null) {
					
							String autoUploadFolder = extras.getString("currentTargetFolder");
							String autoUploadFolderDisplay = extras.getString("currentTargetFolderDisplay");
							
							if(ASUSWebstorage.accSetting != null) {
								Log.e("ExtUploadAction","accsetting not null");
									Log.e("ExtUploadAction","firstAutoUpload == 0");
									ASUSWebstorage.accSetting.uploadOldMedia = 0;
									
									ASUSWebstorage.accSetting.firstAutoUpload = 1;
									ASUSWebstorage.accSetting.autoUploadPhoto = 1;
									
									// Long.parseLong throws NumberFormatException if the extra is
									// missing or not a number. Photo and video uploads both go to
									// the chosen folder.
									ASUSWebstorage.accSetting.photoUploadFolder = Long.parseLong(autoUploadFolder);
									ASUSWebstorage.accSetting.videoUploadFolder = Long.parseLong(autoUploadFolder);
									Log.e("ExtUploadAction","photoUploadFolder setting");
							}
						
						
							// This reads accSetting outside the null check above, so it is
							// checked for null again here.
							if(ASUSWebstorage.accSetting != null && ASUSWebstorage.accSetting.photoUploadFolder<0) {
								ASUSWebstorage.accSetting.autoUploadPhoto = 0;
								ASUSWebstorage.accSetting.autoUploadVideo = 0;
							}

							// Saved even when accSetting is null, passing whatever the application
							// object holds.
							saveAccSetting();
							Log.e("ExtUploadAction","save setting");
						}
						break;
				}
			} else {
				// For any other result, such as cancel (0), both auto-uploads are turned off in
				// memory only, since saveAccSetting is not called on this path.
				if(ASUSWebstorage.accSetting != null) {
					ASUSWebstorage.accSetting.autoUploadPhoto = 0;
					ASUSWebstorage.accSetting.autoUploadVideo = 0;
				}
			}
		}
		
		// Reached for every result code, so the activity always closes after the picker returns.
		finish();
	}

	private void saveAccSetting() {
		AccSettingHelper.updateMediaAutoUpload(ASUSWebstorage.applicationContext, ASUSWebstorage.accSetting);
	}
	
	
}
