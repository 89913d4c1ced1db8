package com.zallenor.asuswebstorage;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric runs it (robolectric.properties names it): the device it runs on has its
 * shared storage mounted, as a phone has, and each start is a new process, whose session holder
 * and account row start empty (Robolectric keeps static fields from one test to the next).
 */
public class TestASUSWebstorage extends ASUSWebstorage {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceInstance session = ServiceInstance.getInstance();
		session.nowUseAccount = null;
		session.nowUserid = null;
		session.nowApicfg = null;
		accSetting = null;
		com.zallenor.asuswebstorage.sqlite.helper.DBHelper.databaseOpen = false;
		super.onCreate();
	}
}
