/*
 * Runs the offline settings screen, where the user picks which file types are kept offline and can
 * clear the open-file cache. onCreate binds four checkboxes, then initOfflineSetting ticks them
 * from the comma-separated type codes stored in the account setting of API config "0". The click
 * handlers only mark a change. onDestroy writes the filter back only if something changed. A
 * radio-group change asks the offline service to queue a download task.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.CacheClearTask;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;

import java.io.File;

public class OfflineSettingActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{
	private static final String TAG = "OfflineSettingActivity";
	SharedPreferences mPrefs;
	Context ctx;
	ASUSWebstorage application;
	private Handler handler = new Handler();
	private ProgressDialog mdialog;
	private CheckBox off_doc = null;
	private CheckBox off_audio = null;
	private CheckBox off_pic = null;
	private CheckBox off_mov = null;
	/**
	 * Set by the click handlers and read only when the screen is destroyed. The choices are
	 * therefore saved once, on leaving, not on every click.
	 */
	private boolean isOfflineSettingChg=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout.offline_setting);
		getSupportActionBar().setTitle(Res.string.tab_seeting_butt);
		ctx = this;
		off_doc = (CheckBox) findViewById(Res.id.off_doc);
		off_audio = (CheckBox) findViewById(Res.id.off_audio);
		off_pic = (CheckBox) findViewById(Res.id.off_pic);
		off_mov = (CheckBox) findViewById(Res.id.off_mov);
		initOfflineSetting();
	}
	private void saveAccSetting(){
		if(isOfflineSettingChg){
			saveOfflineSetting();
		}
	}
	@Override
	protected void onDestroy() {
		saveAccSetting();
		super.onDestroy();
	}
	public void backFunction(View arg0) {
		finish();
	}
	private void initSpaceSwitch() {
		// spaceSwitch shows if either resource boolean is true, and hides only when both are
		// false.
		if (!getResources().getBoolean(Res.bool.mycollectionchecked) && !getResources().getBoolean(Res.bool.mybackupchecked)) {
			findViewById(Res.id.spaceSwitch).setVisibility(View.GONE);
		} else {
			findViewById(Res.id.spaceSwitch).setVisibility(View.VISIBLE);
		}
	}
	private void initOfflineSetting() {
		AccSetting accSetting = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);
		// With no offline root, the root is set to null and the filter to an empty string, the
		// change is stored, and every box is unchecked.
		if(accSetting.offlineRootStr==null || accSetting.offlineRootStr.trim().length()==0){
			accSetting.offlineRootStr=null;
			accSetting.filefilter="";
			AccSettingHelper.updateOfflineSetting(ctx.getApplicationContext(), accSetting);
			off_doc.setChecked(false);
			off_audio.setChecked(false);
			off_pic.setChecked(false);
			off_mov.setChecked(false);
		}else{
			if(accSetting.offlineRootStr!=null && accSetting.offlineRootStr.trim().length()>0){
				String[] rootId = accSetting.offlineRootStr.split(",");
				for (int cnt=0; cnt<rootId.length; cnt++) {
					try {
						Long.parseLong(rootId[cnt]);
						long recentChangeIdInDb = ASUSWebstorage.offlineObj.recentChangeIdInDb;
					} catch (Exception e) {
					}
				}
			}
			// All boxes are cleared first, then set by code: 0 is documents, 1 pictures, 2 movies,
			// 3 audio. Unknown or non-numeric codes are skipped, so "0,3,x" checks documents and
			// audio. A blank filter leaves the boxes as the layout set them.
			if(accSetting.filefilter!=null && accSetting.filefilter.trim().length()>0){
				String[] fileFilter = accSetting.filefilter.split(",");
				off_doc.setChecked(false);
				off_audio.setChecked(false);
				off_pic.setChecked(false);
				off_mov.setChecked(false);
				for (int cnt=0; cnt<fileFilter.length; cnt++) {
					try {
						int file_type = Integer.parseInt(fileFilter[cnt]);
						switch(file_type){
							case 0:	off_doc.setChecked(true); break;
							case 1:	off_pic.setChecked(true); break;
							case 2:	off_mov.setChecked(true); break;
							case 3:	off_audio.setChecked(true); break;
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
	public void offlineSetting(View v) {
		isOfflineSettingChg = true;
		// Clears offlineRootStr on the object that getAccSetting returns, and marks the setting as
		// changed so it is saved on destroy.
		ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).offlineRootStr = null;
	}
	public void offlineFileTypeSetting(View v) {
		isOfflineSettingChg = true;
	}
	/**
	 * Builds the code list in a fixed order (documents, pictures, movies, audio) no matter which
	 * order the boxes were clicked in. For example, audio plus documents gives "0,3". The result
	 * is null when no box is checked.
	 */
	private String getFileFilterSettingStr(){
		StringBuilder rtn = null;
		int cnt=0;
		if(off_doc.isChecked()){
			if(cnt==0){
				rtn = new StringBuilder();
				rtn.append("0");
			}else{
				rtn.append(",0");
			}
			cnt++;
		}
		if(off_pic.isChecked()){
			if(rtn==null){
				rtn = new StringBuilder();
				rtn.append("1");
			}else{
				rtn.append(",1");
			}
			cnt++;
		}
		if(off_mov.isChecked()){
			if(rtn==null){
				rtn = new StringBuilder();
				rtn.append("2");
			}else{
				rtn.append(",2");
			}
			cnt++;
		}
		if(off_audio.isChecked()){
			if(rtn==null){
				rtn = new StringBuilder();
				rtn.append("3");
			}else{
				rtn.append(",3");
			}
			cnt++;
		}
		return (rtn!=null?rtn.toString():null);
	}
	public void saveOfflineSetting() {
		AccSetting accSetting = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);
		if(accSetting!=null){
			// When no box is checked, the stored filter becomes null.
			accSetting.filefilter = getFileFilterSettingStr();
			AccSettingHelper.saveSetting(ctx.getApplicationContext(), accSetting);
		}
	}
	public void clearCacheFunction(View v) {
		String openCacheRoot = ExternalStorageHandler.getOpenCacheRoot();
		File cacheRoot = new File(openCacheRoot);
		// The cache-clear task starts only when the cache root directory exists. The task gets the
		// cacheUsed text view.
		if (cacheRoot.exists()) {
			new CacheClearTask(ctx, (TextView) findViewById(Res.id.cacheUsed)).execute(null, (Void[]) null);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean callDefault = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // Back the previous menu.
				// Back finishes this screen through backFunction and counts as handled. Finishing
				// leads to onDestroy, where any change is saved.
				backFunction(null);
				callDefault = false;
				break;
		}
		if (callDefault) {
			callDefault = super.onKeyDown(keyCode, event);
		}
		return callDefault;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// If the offline service interface is absent, nothing happens. A RemoteException from the
		// call is only printed.
		if(ASUSWebstorage.offlineInterface!=null){
			try {
				ASUSWebstorage.offlineInterface.addOfflineDonwloadTask();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
