package com.zallenor.asuswebstorage;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric runs it (robolectric.properties names it): the device it runs on has its
 * shared storage mounted, as a phone has, and each start is a new process, whose session holder
 * account row, database connection and shared-file roots start empty (Robolectric keeps static fields from one test to the next).
 */
public class TestASUSWebstorage extends ASUSWebstorage {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceInstance session = ServiceInstance.getInstance();
		session.nowUseAccount = null;
		session.nowUserid = null;
		session.nowApicfg = null;
		// the drawer's account list and the home-cloud connection (its addresses and NAT tunnels) of an earlier start
		session.nowDeviceid = "";
		session.isHomeCloud = false;
		session.accountMenulists = null;
		session.showAccountMenulists = null;
		session.nowMenuAccount = null;
		session.clickAccountItem = null;
		session.hasGetHomecloudList = false;
		homeUrlMap.clear();
		if (com.brireria.homecloud.HomeCloudSDK.xNatApi != null) com.brireria.homecloud.HomeCloudSDK.xNatApi.NatDeinitAll();
		com.brireria.homecloud.HomeCloudSDK.xNatApi = null;
		accSetting = null;
		com.zallenor.asuswebstorage.sqlite.helper.DBHelper.databaseOpen = false;
		try {
			java.lang.reflect.Field db = com.zallenor.asuswebstorage.sqlite.helper.DBHelper.class.getDeclaredField("instance");
			db.setAccessible(true);
			db.set(null, null);
			// the account row AwsAccountHelper.getAccount keeps for the process
			java.lang.reflect.Field account = com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper.class.getDeclaredField("awsAccount");
			account.setAccessible(true);
			account.set(null, null);
			java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
			paths.setAccessible(true);
			((java.util.Map<?, ?>) paths.get(null)).clear();
			// the event bus of a new process has no subscribers (screens of an earlier start stay registered otherwise)
			java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
