/*
 * Forwards straight to SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes itself in
 * onCreate, so it never shows a layout of its own.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MyCloudSplashActivity extends Activity {
	static Context ctx = null;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;
		
		Intent intent = new Intent();
		intent.setClass(ctx, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);

		((Activity)ctx).finish();
	}
}
