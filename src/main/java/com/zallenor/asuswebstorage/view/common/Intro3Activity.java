/*
 * Last intro screen, shown without a title bar. Back finishes it, a long Back press is ignored,
 * and gotoStart passes the stored context to ASUSWebstorage.goLoginSwitch.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;

public class Intro3Activity extends Activity
{

	private static final String TAG = "OOBETake1Activity";
	
	private ApiConfig apicfg;

	/**
	 * Static reference to the latest instance, set in onCreate and passed on by gotoStart.
	 */
	static Context ctx = null;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.intro03);

		ctx = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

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
	 * Unlike the earlier intro screens, this handler does not finish its own activity, and what
	 * happens next depends on goLoginSwitch.
	 */
	public void gotoStart(View v)
	{
		ASUSWebstorage.goLoginSwitch(ctx);
	}

}
