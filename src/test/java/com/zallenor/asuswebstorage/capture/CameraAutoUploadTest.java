/*
 * Checks camera auto-upload from the settings screen through to the server. Before each test it
 * starts a local cloud server, signs in a demo account, mounts DeviceMediaStore under the "media"
 * authority, grants storage permissions and seeds one photo. uploadNewPhotos turns upload on
 * through the settings screen and checks the stored setting and the started service. It then adds
 * two photos, runs that service by hand and returns the names the server holds in the photo upload
 * folder. The network type the app sees is set through the ConnectivityManager shadow, so it must
 * be chosen before the service runs.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.utility.service.BackgroundToForegroundService;

import net.obmevia.aws.api.ApiConfig;

/** Camera auto-upload turned on in settings uploads new photos of the media store, and turns off. */
@RunWith(RobolectricTestRunner.class)
public class CameraAutoUploadTest {
	/**
	 * Started before every test and stopped after it, so no uploaded file carries over from one
	 * test to the next.
	 */
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = SignedIn.demo(app);
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// This photo exists before upload is turned on, so with "new photos" chosen it must never
		// reach the server; the IMG_0001 checks rely on that.
		DeviceMediaStore.addPhoto(app, "IMG_0001.jpg", "an older photo".getBytes());
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Makes a connected network of the given ConnectivityManager type (TYPE_WIFI or TYPE_MOBILE)
	 * the active one; a later call overwrites an earlier one.
	 */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Turns camera upload on (new photos) with the given network choice, adds two photos and runs the upload service. */
	private List<String> uploadNewPhotos(int networkRadio) throws Exception {
		Screens screens = new Screens();
		screens.start(new Intent(app, SettingActivity.class), -1);
		// networkRadio picks the upload network rule, and it is clicked before the camera dialog
		// is confirmed.
		screens.top().findViewById(networkRadio).performClick();
		screens.top().findViewById(R.id.camera_upload_path_btn).performClick();
		screens.tap(app.getString(R.string.sync_new));
		screens.tap(app.getString(R.string.Btn_confirm));
		// Lets the dialogs and background work of the settings screen finish before the stored
		// setting is read back.
		screens.settle(3000);
		AccSetting setting = ASUSWebstorage.getAccSetting(cfg.userid);
		assertEquals(1, setting.autoUploadPhoto);
		// The started service is only captured here, not run, so the two photos below are added
		// after upload is on but before any scan.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundToForegroundService.class.getName(), service.getComponent().getClassName());

		DeviceMediaStore.addPhoto(app, "IMG_0002.jpg", "photo two".getBytes());
		DeviceMediaStore.addPhoto(app, "IMG_0003.jpg", "photo three".getBytes());
		// startCommand(0, 1) delivers the captured intent once, with flags 0 and start id 1.
		Robolectric.buildService(BackgroundToForegroundService.class, service).create().startCommand(0, 1);
		// Waits for the last photo added; the settle after it gives IMG_0002 time too, and the
		// folder id is then read again from storage instead of from the earlier snapshot.
		List<String> files = SignedIn.awaitFile(cfg, String.valueOf(setting.photoUploadFolder), n -> n.equals("IMG_0003.jpg"));
		SignedIn.settle(1000);
		return SignedIn.files(cfg, String.valueOf(ASUSWebstorage.getAccSetting(cfg.userid).photoUploadFolder));
	}

	@Test
	public void wifiOnlyUploadsNewPhotosOnWifi() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		List<String> files = uploadNewPhotos(R.id.upload_setting_wifi_radio_button);
		assertTrue(files.toString(), files.contains("IMG_0002.jpg") && files.contains("IMG_0003.jpg"));
		assertTrue(!files.contains("IMG_0001.jpg"));
	}

	@Test
	public void wifiOnlyPhotosWaitOnMobileAndGoOnceOnWifi() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		List<String> files = uploadNewPhotos(R.id.upload_setting_wifi_radio_button);
		// With Wi-Fi only chosen and a mobile network active, neither new photo may be on the
		// server yet.
		assertTrue(files.toString(), !files.contains("IMG_0002.jpg") && !files.contains("IMG_0003.jpg"));
		// the phone joins a Wi-Fi network
		network(ConnectivityManager.TYPE_WIFI);
		// Changing the shadow's network sends no broadcast by itself, so the connectivity
		// broadcast is sent here to let the waiting photos go.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		String folder = String.valueOf(ASUSWebstorage.getAccSetting(cfg.userid).photoUploadFolder);
		SignedIn.awaitFile(cfg, folder, n -> n.equals("IMG_0003.jpg"));
		// Each name is awaited on its own, so the assertion below sees both files whichever
		// finished first.
		files = SignedIn.awaitFile(cfg, folder, n -> n.equals("IMG_0002.jpg"));
		assertTrue(files.toString(), files.contains("IMG_0002.jpg") && files.contains("IMG_0003.jpg"));
	}

	/** A video taken after the last scan is queued once, not again on every later scan. */
	@Test
	public void newVideoIsQueuedOnce() throws Exception {
		AccSetting setting = ASUSWebstorage.getAccSetting(cfg.userid);
		setting.autoUploadPhoto = 1;
		// The row id of IMG_0002 becomes the end marker, so the scan treats only media added after
		// it as new and skips this photo.
		setting.photoEndUploadId = ContentUris.parseId(DeviceMediaStore.addPhoto(app, "IMG_0002.jpg", "photo two".getBytes()));
		// Only _data is given for the video row, so DeviceMediaStore fills in kind "video" from
		// the URI and the dates.
		File video = new File(app.getExternalFilesDir(null), "DCIM/Camera/VID_0001.mp4");
		Files.write(video.toPath(), "a video".getBytes());
		ContentValues v = new ContentValues();
		v.put("_data", video.getAbsolutePath());
		app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		// Two scans in a row must leave exactly one queue item, the video, because the second scan
		// may not queue it again.
		ASUSWebstorage.photoAutoUpload(app, cfg.userid, "0");
		ASUSWebstorage.photoAutoUpload(app, cfg.userid, "0");
		assertEquals(1, UploadQueueHelper.getAllUploadQueueItem(app, cfg.userid, "0").size());
	}

	@Test
	public void anyNetworkUploadsOnMobileAndTurnsOff() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		List<String> files = uploadNewPhotos(R.id.upload_setting_mobile_radio_button);
		assertTrue(files.toString(), files.contains("IMG_0002.jpg") && files.contains("IMG_0003.jpg"));

		// A new settings screen turns upload off through the same camera button, this time
		// answering "no".
		Screens screens = new Screens();
		screens.start(new Intent(app, SettingActivity.class), -1);
		screens.top().findViewById(R.id.camera_upload_path_btn).performClick();
		screens.tap(app.getString(R.string.ask_backupphoto_no));
		screens.tap(app.getString(R.string.Btn_confirm));
		assertEquals(0, ASUSWebstorage.getAccSetting(cfg.userid).autoUploadPhoto);
		// Turning off resets the upload folder to -999 as well as autoUploadPhoto to 0.
		assertEquals(-999, ASUSWebstorage.getAccSetting(cfg.userid).photoUploadFolder);
	}
}
