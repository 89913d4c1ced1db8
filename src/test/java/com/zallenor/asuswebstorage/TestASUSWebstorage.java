package com.zallenor.asuswebstorage;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric runs it (robolectric.properties names it): the device it runs on has its
 * shared storage mounted, as a phone has, before the app starts.
 */
public class TestASUSWebstorage extends ASUSWebstorage {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
