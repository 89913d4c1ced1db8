/*
 * Forwards a share code that arrives as an intent extra to a browse screen: "inputShareCode" goes
 * to SharedBrowseActivity and "inputLongShareCode" goes to AdvanceSharedBrowseActivity. In both
 * cases the same extra is copied over and this activity then finishes.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import com.zallenor.asuswebstorage.view.sharefrom.AdvanceSharedBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.SharedBrowseActivity;

public class ShareUrlRedirectActivity extends Activity {
	private static final String TAG = "ShareUrlRedirectActivity";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = null;
        // This runs before either branch. If neither extra is present, the lower activities are
        // still closed, but nothing is started and finish is not called.
        ASUSWebstorage.closeAllBelowActivities(this);
        // "inputShareCode" is checked first, so when both extras are present only that one is
        // forwarded.
        if (getIntent().getStringExtra("inputShareCode")!=null) {
        	it = new Intent();
        	it.putExtra("inputShareCode", getIntent().getStringExtra("inputShareCode"));
        	it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	it.setClass(this, SharedBrowseActivity.class);
        	startActivity(it);
        	finish();
        } else if (getIntent().getStringExtra("inputLongShareCode")!=null) {
        	it = new Intent();
        	it.putExtra("inputLongShareCode", getIntent().getStringExtra("inputLongShareCode"));
        	it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	it.setClass(this, AdvanceSharedBrowseActivity.class);
        	startActivity(it);
        	finish();          	
        }
	}
}
