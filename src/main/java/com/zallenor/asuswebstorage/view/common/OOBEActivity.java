/*
 * First-run tour screen: onCreate decides whether to inflate the tour layout, and onResume shows
 * or hides the backup and collection buttons from the local settings. Most button handlers set
 * ASUSWebstorage.isFirstTimeToUse to false, persist 0 through OOBEFlagHelper, and start the async
 * task named for their section with the API config for "0". The back key and createNew both end in
 * GoMySyncTask. The collaboration handler starts CollaborationBrowseActivity directly and leaves
 * the first-time flag unchanged.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoMarkedTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.GoShareCollectionTask;
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

public class OOBEActivity extends Activity{

    /**
     * Fetched once in onCreate and used only by backFunction and createNew; the other handlers
     * call getApiCfg("0") again at click time.
     */
    ApiConfig apicfg;
    Context ctx;
    /**
     * Stays false if the package lookup throws, so a failed lookup selects the normal tour layout.
     */
    boolean isInstallToSD = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Cleared first so it ends up true only in the external-storage branch below.
	ASUSWebstorage.isFirstTimeToAp = false;
	ctx = this;

	try {
	    PackageInfo pi = getPackageManager().getPackageInfo(
		    ctx.getApplicationInfo().packageName, 0);

	    ApplicationInfo ai = pi.applicationInfo;
	    // Bitmask test: the flag bit must be set in ai.flags, e.g. flags with that bit on give
	    // true and any other bits alone give false.
	    isInstallToSD = (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
	} catch (Exception e) {
	}

	// Apps installed on external storage before API 11 skip the tour layout
	if (isInstallToSD && Build.VERSION.SDK_INT < 11) {
	    // No content view is set on this path, so findViewById in switchSpaceDisplay returns null
	    // and the null checks there skip both buttons.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    ASUSWebstorage.isFirstTimeToAp = true;
	} else
	    setContentView(R.layout.phone_tour);
	// Must run before any click reaches backFunction or createNew, which pass apicfg to their
	// task.
	apicfg = ASUSWebstorage.getApiCfg("0");
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Recomputed on every resume so visibility follows the current local setting values.
	switchSpaceDisplay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    // Back is routed to backFunction instead of the superclass handler.
	    backFunction(null);
	    return false;
	default:
	    return super.onKeyDown(keyCode, event);
	}
    }

    /**
     * Takes a View so it can serve as a layout click handler as well as the back-key action, where
     * target is null.
     */
    public void backFunction(View target) {
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoMySyncTask(ctx,apicfg, false,true).execute(null, null);
    }

    public void createNew(View target) {
	// Same condition as in onCreate: external-storage installs below API 11 go straight to the
	// sync task without a dialog.
	if (isInstallToSD && Build.VERSION.SDK_INT < 11) {
	    ASUSWebstorage.isFirstTimeToUse = false;
	    OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	    new GoMySyncTask(ctx,apicfg, false,true).execute(null, null);
	} else {
	    // Not cancelable, so OK is the only exit. Unlike the branch above, this path leaves
	    // isFirstTimeToUse and the stored flag unchanged.
	    new AlertDialog.Builder(ctx)
		    .setTitle(R.string.app_name)
		    .setMessage(R.string.enable_pc_install_description)
		    .setIcon(1)
		    .setCancelable(false)
		    .setPositiveButton(R.string.app_ok,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
					DialogInterface dialog,
					int whichButton) {
				    new GoMySyncTask(ctx,apicfg, false,true).execute(null, null);
				}
			    }).show();
	}
    }

    private void switchSpaceDisplay() {

	// With no local setting, both buttons keep whatever visibility the layout gives them.
	if (ASUSWebstorage.getLocalSetting() != null) {
	    final Button mBackupBt = (Button) findViewById(R.id.mBackupBt);
	    final Button mCollectionBt = (Button) findViewById(R.id.mCollectionBt);
	    if (mBackupBt != null) {
		// Backup is shown only when showmybackup is nonzero and the device is not a HomeBox;
		// otherwise it is GONE, so it takes no space.
		if (ASUSWebstorage.getLocalSetting().showmybackup != 0
			&& !Res.isHomeBox(ASUSWebstorage.applicationContext))
		    mBackupBt.setVisibility(View.VISIBLE);
		else
		    mBackupBt.setVisibility(View.GONE);
	    }
	    if (mCollectionBt != null) {
		// On HomeBox the button is relabelled and always shown, and showmycollection is ignored.
		if (Res.isHomeBox((ASUSWebstorage.applicationContext))) {
		    mCollectionBt
			    .setText(getString(R.string.navigate_root_homecloud_myfolder));
		    mCollectionBt.setVisibility(View.VISIBLE);
		} else {
		    if (ASUSWebstorage.getLocalSetting().showmycollection == 0)
			mCollectionBt.setVisibility(View.GONE);
		    else
			mCollectionBt.setVisibility(View.VISIBLE);
		}
	    }
	}

    }

    public void saveSearchBtFunction(View v) {
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoSavedSearchTask(ctx,ASUSWebstorage.getApiCfg("0"),false).execute(null, null);
    }
    
    public void mSyncBtFunction(View v) {
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoMySyncTask(ctx,ASUSWebstorage.getApiCfg("0"), false,true).execute(null, null);
    }

    public void mBackupBtFunction(View v) {
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoMyBackupTask(ctx,ASUSWebstorage.getApiCfg("0"), false,true).execute(null, null);
    }

    public void mCollectionBtFunction(View v) {
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoMyCollectionTask(ctx,ASUSWebstorage.getApiCfg("0"),false,true).execute(null, null);
    }
    public void recentChangedBtFunction(View v){
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoRecentChangesTask(ctx,ASUSWebstorage.getApiCfg("0"),false).execute(null, null);
    }
    public void recentUploadBtFunction(View v){
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoRecentUploadFilesTask(ctx,ASUSWebstorage.getApiCfg("0"),false).execute(null, null);
    }
    /**
     * Starts the activity directly, without clearing the first-time flag.
     */
    public void shareCollaborationBtFunction(View v){
	startActivity(new Intent().setClass(ctx,
		CollaborationBrowseActivity.class));
    }
    public void allSharesBtFunction(View v){
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoAllSharesTask(ctx,ASUSWebstorage.getApiCfg("0"), false).execute(null, null);
    }
    
    public void tagBtFunction(View v){
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	new GoMarkedTask(ctx,ASUSWebstorage.getApiCfg("0"), false, true).execute(null, null);
    }
    public void shareCollectionBtFunction(View v){
	ASUSWebstorage.isFirstTimeToUse = false;
	OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
	// Stores the current setting in the static field before the task starts.
	ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
	new GoShareCollectionTask(ctx,ASUSWebstorage.getApiCfg("0"), false,true).execute(null, null);
    }
}
