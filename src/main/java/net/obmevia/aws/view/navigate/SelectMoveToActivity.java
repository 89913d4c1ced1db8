/*
 * Reuses the copy-folder picker only to choose a folder: the collaboration and team buttons are
 * hidden, and confirming returns the chosen folder's id, name and group-aware flag to the caller.
 * Outside the widget flow, the choice also becomes the photo and video auto-upload folder and is
 * saved.
 */
package net.obmevia.aws.view.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.view.capture.SdUploadActivity;

public class SelectMoveToActivity extends SelectCopyFolderActivity {
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked after the parent's resume work on every resume, so only the sync and collection
		// spaces stay reachable.
		if(findViewById(R.id.goCollaborationBt)!=null&&findViewById(R.id.goCollaborationBt).getVisibility()==View.VISIBLE)
			findViewById(R.id.goCollaborationBt).setVisibility(View.GONE);
		if(findViewById(R.id.goTeamBt)!=null&&findViewById(R.id.goTeamBt).getVisibility()==View.VISIBLE)
			findViewById(R.id.goTeamBt).setVisibility(View.GONE);
	}
	@Override
	public void okFunction(View v) {
		isExitByAction=true;
		// Without a browsed folder the screen closes with no result set.
		if(bv!=null){
			Bundle bundle=new Bundle();
			bundle.putString("currentTargetFolder", bv.getBrowseFolderId());
			bundle.putString("currentTargetFolderDisplay", bv.getBrowseFolderName());
			if(bv.isGroup()){  
				bundle.putInt("isgroupaware", 1);
			}else{
				bundle.putInt("isgroupaware", 0);
			}
			// When hosted inside SdUploadActivity, the parent's target fields are also set
			// directly.
			if(getParent() instanceof SdUploadActivity){
				((SdUploadActivity)  getParent()).currentTargetFolder=bv.getBrowseFolderId();
				((SdUploadActivity)  getParent()).currentTargetFolderDisplay=bv.getBrowseFolderName();
			}
			// From a widget, the widget type is returned. Otherwise the folder id is parsed as a
			// number and stored as both media upload folders.
			if(getIntent().getExtras().getBoolean("from_widget", false) ){
				bundle.putInt("widget_type", selectWidgetType);
			}else{
				if(ASUSWebstorage.accSetting!=null){
					ASUSWebstorage.accSetting.photoUploadFolder=Long.parseLong(bv.getBrowseFolderId());
					ASUSWebstorage.accSetting.videoUploadFolder=Long.parseLong(bv.getBrowseFolderId());
					AccSettingHelper.updateMediaAutoUpload(ctx, ASUSWebstorage.accSetting);
				}
			}
			Intent it = new Intent();
			it.putExtras(bundle);
			setResult(RESULT_OK,it);
			
		}
		finish();
	 
	}
	
}
