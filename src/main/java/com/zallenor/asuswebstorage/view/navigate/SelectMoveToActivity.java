/*
 * Reuses the copy folder picker only to choose a folder: on OK it returns the chosen folder's id,
 * name and group flag as result extras instead of copying, and each resume hides the collaboration
 * and team buttons.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.capture.SdUploadActivity;

public class SelectMoveToActivity extends SelectCopyFolderActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// Hidden on every resume, so only the remaining spaces can be chosen.
		if(findViewById(Res.id.goCollaborationBt) != null && findViewById(Res.id.goCollaborationBt).getVisibility() == View.VISIBLE)
			findViewById(Res.id.goCollaborationBt).setVisibility(View.GONE);
		if(findViewById(Res.id.goTeamBt) != null && findViewById(Res.id.goTeamBt).getVisibility() == View.VISIBLE)
			findViewById(Res.id.goTeamBt).setVisibility(View.GONE);
	}

	/**
	 * 選擇目標資料夾完成, 將設定回傳前一個 Activity
	 */
	@Override
	public void okFunction(View v) {
		isExitByAction = true;
		if (bv != null) {
			Bundle bundle = new Bundle();
			bundle.putString("currentTargetFolder", bv.getBrowseFolderId());
			bundle.putString("currentTargetFolderDisplay", bv.getBrowseFolderName());
			if (bv.isGroup()) {
				bundle.putInt("isgroupaware", 1);
			} else {
				bundle.putInt("isgroupaware", 0);
			}

			// When hosted inside SdUploadActivity, the target is also written straight to its
			// fields.
			if (getParent() instanceof SdUploadActivity) {
				((SdUploadActivity) getParent()).currentTargetFolder = bv.getBrowseFolderId();
				((SdUploadActivity) getParent()).currentTargetFolderDisplay = bv.getBrowseFolderName();
			}

			// From a widget the widget type is returned; otherwise the folder id, parsed as a
			// long, becomes both the photo and video auto-upload folder of the account setting.
			if (getIntent().getExtras().getBoolean("from_widget", false)) {
				bundle.putInt("widget_type", selectWidgetType);
			} else {
				AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
				if (accSetting != null) {
					accSetting.photoUploadFolder = Long.parseLong(bv.getBrowseFolderId());
					accSetting.videoUploadFolder = Long.parseLong(bv.getBrowseFolderId());
					AccSettingHelper.updateMediaAutoUpload(ctx, accSetting);
				}
			}

			Intent intent = new Intent();
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		}
		// Finishes even when bv is null, in which case no result is set.
		finish();
	}
}
