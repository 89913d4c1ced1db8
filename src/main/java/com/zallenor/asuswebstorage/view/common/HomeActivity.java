/*
 * Runs the home screen. onCreate sets up the action bar, the layout, the all-shares button and an
 * optional intro pager, and onResume checks the API config for key "0" each time the screen
 * returns. A config that needs reloading sends the user to re-login or to the splash screen.
 * Otherwise a launch flagged au_login goes to the quick start, and the first resume after creation
 * opens the drawer and starts a sync. Both back and long back go through exitFunction, which
 * chooses between finishing the screen and exiting the app.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.brireria.webstorage.util.ADialog;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.offlineaction.OfflineInterfaceStartTask;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.view.capture.SdUploadActivity;
import com.zallenor.asuswebstorage.view.sharefrom.ShareCollectionActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

public class HomeActivity extends AWSBaseSherlockActivity  {
	public static final String TAG = "HomeActivity";

	/**
	 * False from onCreate until the first onPause, so the drawer-and-sync step in onResume runs
	 * once per created instance.
	 */
	private boolean firstIntent;
	private Context ctx = null;
	
	
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
	protected QuickStartFragmentAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ASUSWebstorage.isFirstTimeToAp = false;
		ctx = this;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(null);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		

		
		setContentView(R.layout.main);
		
		// Read before the views are adjusted, because the all-shares check depends on it.
		apicfg = ASUSWebstorage.getApiCfg("0");

		// A value of 0 hides the all-shares button when the layout has one.
		if (apicfg.enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null) {
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
			}
		}

		// The intro pager is built only when both views exist in this layout; otherwise mIndicator
		// stays null.
		if (findViewById(R.id.pager) != null && findViewById(R.id.indicator) != null) {
			// Start Page fragment
			mAdapter = new QuickStartFragmentAdapter(getSupportFragmentManager(), new int[] { R.layout.intro_page_01, R.layout.intro_page_02, R.layout.intro_page_03 });
	        mPager = (ViewPager)findViewById(R.id.pager);
	        mPager.setAdapter(mAdapter);
	        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
	        
	        mIndicator.setViewPager(mPager);
			mIndicator.setCurrentItem(0);
		}
		
		firstIntent = false;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		apicfg = ASUSWebstorage.getApiCfg("0");
		boolean isFirstTimeToUse = ASUSWebstorage.isFirstTimeToUse;
		
		// With open ID, the user confirms a session-expired dialog and is logged out and back in.
		// Without it, the app returns to the splash screen.
		if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)){
			if(ctx.getResources().getBoolean(R.bool.use_open_id)) {
				ADialog.showMessage(HomeActivity.this, getString(R.string.dialog_warning), 
						getString(R.string.Your_login_session_has_expired),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ASUSWebstorage.logoutAndThenLogin(ctx);
					}
				});
			}
			else
				ASUSWebstorage.goSplash(ctx);
		}
		else {
			ASUSWebstorage.getAccSetting(apicfg.userid); 
			final long timestamp = ASUSWebstorage.accSetting.quickUploadFolder;
			
			// Overwritten from the launching intent's au_login extra, which defaults to false, so
			// the quick start runs only for such launches.
			ASUSWebstorage.isFirstTimeToUse = getIntent().getBooleanExtra("au_login", false);
			if (ASUSWebstorage.isFirstTimeToUse) {
				Log.e("ExtUploadAction", "is au login: " + getIntent().getBooleanExtra("au_login", false));
				Intent itone = new Intent().setClass(ctx, QuickStartActivity.class);
				itone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				itone.putExtra("au_login", getIntent().getBooleanExtra("au_login", false));
				startActivity(itone);
				ASUSWebstorage.isFirstTimeToUse = false;
				// Cleared in memory and stored as 0, so the quick start is not shown again.
				OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
				// Inside this branch the extra was already true, so the home screen closes after
				// starting the quick start.
				if (getIntent().getBooleanExtra("au_login", false)) {
					finish();
				}
			} else {
				if (!firstIntent) {
					((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(findViewById(R.id.left_drawer));
					// Shows the indeterminate progress indicator while GoMySyncTask runs.
					setSupportProgress(Window.PROGRESS_END);
					setSupportProgressBarIndeterminateVisibility(true);
					GoMySyncTask task = new GoMySyncTask(ctx,ASUSWebstorage.getApiCfg("0"),false,false);
					task.execute(new Void[]{null});
				}
			}
		}
		
		// Runs on every resume whichever branch above was taken, as does the offline task start
		// below.
		switchSpaceDisplay();
		
		OfflineInterfaceStartTask offline_task = new OfflineInterfaceStartTask(HomeActivity.this, apicfg);
		offline_task.start();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		firstIntent = true;
	}
	
	@Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
     }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back always returns false after exitFunction.
		boolean mReturn=false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitFunction(null);
				break;
			default:
				mReturn = super.onKeyDown(keyCode, event);
				break;
		}
		return mReturn;
	}
	

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event){
		boolean mReturn=false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitFunction(null);
				break;
			default:
				mReturn = super.onKeyLongPress(keyCode, event);
				break;
		}
		return mReturn;
	}
	
	
	public void backFunction(View v){
		((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(findViewById(R.id.left_drawer));
	}

	/**
	 * Checks in order. If auto photo or video upload is on, it only finishes the screen. If an
	 * upload or download is running, it asks first: OK finishes the screen and Cancel exits the
	 * app. If the offline interface is working, it also just finishes. In every other case it
	 * calls exitAp.
	 */
	public void exitFunction(View v){
		ASUSWebstorage.nowActName = null;

		if (ASUSWebstorage.getAccSetting(apicfg.userid).autoUploadPhoto == 1
				|| ASUSWebstorage.getAccSetting(apicfg.userid).autoUploadVideo == 1) {
			Log.e("HomeActivity", "auto upload working!!!");
			finish();
		} else if (AWSService.isUploading || DownloadService.isDownLoading) {
			new AlertDialog.Builder(ctx)  
			.setMessage(R.string.home_back_exit_msg)  
			.setPositiveButton(R.string.app_ok,new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	((Activity)ctx).finish();
		        }})
			.setNegativeButton(R.string.app_cancel,new DialogInterface.OnClickListener() { 
	           public void onClick(DialogInterface dialog, int whichButton) {
	        	   ASUSWebstorage.exitAp(ctx);
	           }
			}).show();
		} else if (ASUSWebstorage.offlineInterface != null) {
			try {
				if (ASUSWebstorage.offlineInterface.isWorking()) {
					Log.e("HomeActivity", "offline working!!!");
					finish();
				} else {
					ASUSWebstorage.exitAp(ctx);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			ASUSWebstorage.exitAp(ctx);
        }
	}
	
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
	}
	
	protected void setMenuResource() {
		menuResource = -1;
	}
	
	
	
	public void goSetting(View v){
		ASUSWebstorage.goSetting(ctx);
	}
	

	public void uploadFunction(View v){
		fileUploadFunction();

	}
	
	/**
	 * Clears the first-time flag in memory and in storage before opening search.
	 */
	public void searchData(View v){
		ASUSWebstorage.isFirstTimeToUse = false;
		OOBEFlagHelper.updateFirstTimeToUseFlag(ctx,0);
		ASUSWebstorage.goSearch(ctx);
	}
	
	private void fileUploadFunction(){
		Intent it = new Intent();
		it.setClass(ctx, SdUploadActivity.class);
		startActivity(it);
	}
	
	private void switchSpaceDisplay() {
		super.switchMenuSpaceDisplay();
		
     	// Only ever makes the office block visible; nothing here hides it.
     	if(apicfg.userid!=null && apicfg.enableOmniApp == 1){
     		if(findViewById(R.id.office_block)!=null)  findViewById(R.id.office_block).setVisibility(View.VISIBLE);
     	}
	}
	
	public void spaceBtFunction(View v){
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
		// With no local setting the space screen opens. Only when both backup and collection are
		// hidden does the tap go straight to sync.
		if(ASUSWebstorage.localSetting != null && ASUSWebstorage.localSetting.showmybackup==0 && ASUSWebstorage.localSetting.showmycollection==0){
			mSyncBtFunction(v);
		}
		else{
			Intent it = new Intent().setClass(ctx, SpaceActivity.class);
			startActivity(it);
		}
	}
	
	public void saveSearchBtFunction(View v){
		apicfg = ASUSWebstorage.getApiCfg("0");
		GoSavedSearchTask task = new GoSavedSearchTask(ctx,apicfg ,false);
		task.execute(null,null);
		
		
		
	}
	
	public void shareBtFunction(View v){
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();

			Intent it = new Intent().setClass(ctx, ShareSpaceActivity.class);
			startActivity(it);
	}
	
	public void recentChangedBtFunction(View v){
		GoRecentChangesTask task = new GoRecentChangesTask(ctx ,ASUSWebstorage.getApiCfg("0"),false);
		task.execute(null,null);
	}
	
	public void recentUploadBtFunction(View v){
		GoRecentUploadFilesTask task = new GoRecentUploadFilesTask(ctx ,ASUSWebstorage.getApiCfg("0"),false);
		task.execute(null,null);
		
		
	}

	public void shareCollaborationBtFunction(View v){
		Intent it = new Intent().setClass(ctx, CollaborationBrowseActivity.class);
		startActivity(it);
	}
	
	public void allSharesBtFunction(View v){
		GoAllSharesTask task = new GoAllSharesTask(ctx ,ASUSWebstorage.getApiCfg("0"),false);
		task.execute(null,null);
    }
    
	/**
	 * ShareFrom
	 */	
	public void shareCollectionBtFunction(View v){
		// Reloads the local setting before the collection screen opens.
		ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();

		Intent it = new Intent().setClass(ctx, ShareCollectionActivity.class);
		startActivity(it);
	}
	
	
	/**
	 * mIndicator is set only when onCreate found both intro views, so these handlers depend on
	 * that layout.
	 */
	public void gotoIntro2(View v){
		mIndicator.setCurrentItem(1);   
	}
	
 	public void gotoIntro3(View v){
 		mIndicator.setCurrentItem(2);
 	}
 	
 	public void gotoStart(View v){
 		mIndicator.setCurrentItem(0);
 	}
}
