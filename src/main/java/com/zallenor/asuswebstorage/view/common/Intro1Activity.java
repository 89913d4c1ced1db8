/*
 * First intro screen, shown without a title bar. Its button handlers either finish it or replace
 * it with Intro2Activity. On resume, for API levels 8 through 10, it reads its own package's
 * install flags and shows the sdwidgethint view. ctx holds the latest instance, which the handlers
 * use to start and finish activities.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;

public class Intro1Activity extends Activity
{

	private static final String TAG = "Intro11Activity";
	
	private ApiConfig apicfg;

	static Context ctx = null;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.intro01);

		ctx = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Applies only to SDK 8 to 10. The package name comes from this activity's own
		// ApplicationInfo, and a NameNotFoundException is swallowed.
		if (Build.VERSION.SDK_INT < 11 && Build.VERSION.SDK_INT > 7)
		{
			PackageInfo pi;

			try
			{
				pi = getPackageManager().getPackageInfo(
						((Activity) ctx).getApplicationInfo().packageName, 0);

				ApplicationInfo ai = pi.applicationInfo;

				// FLAG_EXTERNAL_STORAGE is set when the app is installed on external storage.
				if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
				{
					((Activity) ctx).findViewById(R.id.sdwidgethint).setVisibility(View.VISIBLE);
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			((Activity) ctx).findViewById(R.id.sdwidgethint).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back calls backFunction, which only finishes this screen, and false is returned afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				backFunction(null);
				return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A long Back press returns false and does nothing else.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				return false;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	public void backFunction(View v)
	{
		finish();
	}

	/**
	 * Starts Intro2Activity with CLEAR_TOP and then finishes this screen, so Back from the next
	 * screen does not return here.
	 */
	public void gotoIntro2(View v)
	{
		Intent intent;
		intent=new Intent();
		intent.setClass(ctx,com.zallenor.asuswebstorage.view.common.Intro2Activity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ctx.startActivity(intent);
		((Activity)ctx).finish();
	}
	
}
