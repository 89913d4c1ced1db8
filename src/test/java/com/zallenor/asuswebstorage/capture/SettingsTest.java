/*
 * Checks the settings screens for the signed-in demo account, against a server from
 * standin.CloudStandIn. The account screen shows the user id and the used quota. The settings
 * screen changes the camera upload folder and interval and clears the cache. Those choices are
 * then read back after the cached account setting is dropped. Each test gets its own server in
 * signIn and stops it in stop.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.asuswebstorage.view.common.SettingAccountActivity;
import com.zallenor.asuswebstorage.view.common.SettingActivity;

import net.obmevia.aws.api.ApiConfig;

/** Settings show the quota, change camera upload and its interval, clear the cache, and keep them after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = SignedIn.demo(app);
		// Registers DeviceMediaStore as the provider for the media authority and grants both
		// storage permissions before any screen opens.
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Reads a TextView's text by id; a ClassCastException or NullPointerException here means the
	 * id is missing from the screen or is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountScreenShowsQuota() throws Exception {
		Screens screens = new Screens();
		Activity account = screens.start(new Intent(app, SettingAccountActivity.class), -1);
		// Two seconds give the account request time to come back before the labels are read.
		screens.settle(2000);
		assertEquals(cfg.userid, text(account, R.id.account_id));
		// the stand-in's 5 GB plan
		assertTrue(text(account, R.id.account_used_space), text(account, R.id.account_used_space).endsWith("5.0 GB"));
	}

	@Test
	public void uploadSettingsAndCacheKeptAfterRestart() throws Exception {
		// A 4096-byte file is placed in the cache first, so clearing has something to delete and
		// the exists check below shows it was removed.
		File cached = new File(StorageUtility.getCacheFile(app), "thumb.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(cached)) {
			o.write(new byte[4096]);
		}
		Screens screens = new Screens();
		Activity settings = screens.start(new Intent(app, SettingActivity.class), -1);
		settings.findViewById(R.id.camera_upload_path_btn).performClick();
		// Each choice takes two taps, the option row and then the confirm button, and tap settles
		// 300 ms after each.
		screens.tap(app.getString(R.string.sync_new));
		screens.tap(app.getString(R.string.Btn_confirm));
		screens.settle(2000);
		settings.findViewById(R.id.camera_upload_time_btn).performClick();
		screens.tap(app.getString(R.string.settings_cameraupload_time_five_minute));
		screens.tap(app.getString(R.string.Btn_confirm));
		settings.findViewById(R.id.clear_cache_btn).performClick();
		screens.settle(1000);
		// With the only cache file gone the size reads 0 MB, appended to the present-cache label
		// after one space.
		assertEquals(app.getString(R.string.present_cache) + " 0 MB", text(settings, R.id.clear_cache_title));
		assertFalse(cached.exists());

		// a new start of the app reads the settings back from its database
		ASUSWebstorage.accSetting = null;
		// A new Screens builds a new back stack, so this settings screen is created afresh and its
		// subtitles must come from what was saved.
		Activity again = new Screens().start(new Intent(app, SettingActivity.class), -1);
		assertEquals(app.getString(R.string.sync_new), text(again, R.id.camera_upload_path_subtitle));
		assertEquals(app.getString(R.string.settings_cameraupload_time_five_minute), text(again, R.id.camera_upload_time_subtitle));
		// The five-minute choice is stored as the number 5 in autoUploadTimeMinute.
		assertTrue(ASUSWebstorage.getAccSetting(cfg.userid).autoUploadTimeMinute == 5);
	}
}
