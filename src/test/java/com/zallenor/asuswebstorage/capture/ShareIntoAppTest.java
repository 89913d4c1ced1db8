/*
 * Covers files handed to the app by other apps. A send-multiple intent for two photos leads to the
 * folder picker, and once confirmed both files reach My Sync Folder on the server. A single send
 * with the write permission denied still reaches the picker. A send to QuickUploadActivity uploads
 * straight to the saved quick upload folder. Photos are added through DeviceMediaStore, installed
 * in signIn, and the tests wait for each expected name with SignedIn.awaitFile.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.capture.QuickUploadActivity;
import com.zallenor.asuswebstorage.view.capture.QuickUploadToSelectActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;

/** Two files shared from another app (ACTION_SEND_MULTIPLE) upload to the folder picked for them. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = SignedIn.demo(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// the media store is another package's provider on the device
		DeviceMediaStore.install(app);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void twoSharedFilesUploadToPickedFolder() throws Exception {
		ArrayList<Uri> uris = new ArrayList<>();
		uris.add(DeviceMediaStore.addPhoto(app, "beach.jpg", "beach".getBytes()));
		uris.add(DeviceMediaStore.addPhoto(app, "sunset.jpg", "sunset".getBytes()));
		// The explicit component sends the intent straight to QuickUploadToSelectActivity with no
		// chooser; EXTRA_STREAM carries the list holding both URIs.
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
				.setComponent(new ComponentName(app, QuickUploadToSelectActivity.class));

		Screens screens = new Screens();
		screens.start(send, -1);
		screens.settle(2000);
		Activity select = screens.top();
		// The message is the top activity's toString, so a failure names the screen that was shown
		// instead.
		assertTrue(String.valueOf(select), select instanceof TargetFolderSelectActivity);
		// The picker is confirmed as it opens, keeping its preselected folder, which the checks
		// below expect to be cfg.MySyncFolderId.
		select.findViewById(R.id.btn_select_confirm).performClick();
		screens.settle(1000);

		// The two names are awaited one after the other, and only the listing returned by the
		// second wait is checked for both.
		List<String> files = SignedIn.awaitFile(cfg, cfg.MySyncFolderId, n -> n.equals("sunset.jpg"));
		files = SignedIn.awaitFile(cfg, cfg.MySyncFolderId, n -> n.equals("beach.jpg"));
		assertTrue(files.toString(), files.contains("beach.jpg") && files.contains("sunset.jpg"));
	}

	@Test
	public void shareWithoutLegacyWritePermissionOpensFolderPicker() throws Exception {
		// the phone never grants the legacy storage permission to an app of this target
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A single ACTION_SEND carries one URI in EXTRA_STREAM rather than a list.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, DeviceMediaStore.addPhoto(app, "pier.jpg", "pier".getBytes()))
				.setComponent(new ComponentName(app, QuickUploadToSelectActivity.class));

		Screens screens = new Screens();
		screens.start(send, -1);
		screens.settle(2000);
		// Only the screen reached is checked; this test waits for no upload.
		assertTrue(String.valueOf(screens.top()), screens.top() instanceof TargetFolderSelectActivity);
	}

	@Test
	public void photoSharedToQuickUploadGoesToQuickUploadFolder() throws Exception {
		// the folder picked earlier for quick capture (QuickCaptureActivity saves it so)
		AccSetting setting = ASUSWebstorage.getAccSetting(cfg.userid);
		// quickUploadFolder is a long, so cfg.MySyncFolderId must be a numeric string or parseLong
		// throws NumberFormatException.
		setting.quickUploadFolder = Long.parseLong(cfg.MySyncFolderId);
		AccSettingHelper.updateQuickUploadSetting(app, setting);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, DeviceMediaStore.addPhoto(app, "harbour.jpg", "harbour".getBytes()))
				.setComponent(new ComponentName(app, QuickUploadActivity.class));

		// No settle follows the start; the test relies on awaitFile to give the upload its time.
		new Screens().start(send, -1);
		List<String> files = SignedIn.awaitFile(cfg, cfg.MySyncFolderId, n -> n.equals("harbour.jpg"));
		assertTrue(files.toString(), files.contains("harbour.jpg"));
	}
}
