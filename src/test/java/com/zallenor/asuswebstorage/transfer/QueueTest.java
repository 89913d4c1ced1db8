/*
 * Follows one upload from refusal to restart on the upload queue screen. A 4096-byte file is
 * exposed through the app's FileProvider, and BaseDrawerActivity is opened on My Sync Folder. The
 * picked URI is then delivered to onActivityResult while the system property standin.maxfile.mb is
 * "0", so the server refuses the upload. The property is cleared before the restart so the second
 * attempt is accepted, and stop clears it again in case the test fails partway. The queue screen
 * is opened from the menu, the row's dialog is checked for Delete and Restart, and the last queue
 * row plus the folder listing are checked.
 */
package com.zallenor.asuswebstorage.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.capture.Screens;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import net.obmevia.aws.api.ApiConfig;

/** The upload queue screen, opened from the browse menu, lists a refused upload and its "Restart" sends it again. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = Transfer.signIn(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Creates the FileProvider registered under the authority used below; without it,
		// getUriForFile has no provider to map the file to a content URI.
		Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
				.resolveContentProvider("com.zallenor.asuswebstorage.fileProvider", PackageManager.GET_META_DATA));
	}

	@After
	public void stop() {
		System.clearProperty("standin.maxfile.mb");
		server.stop();
	}

	@Test
	public void refusedUploadIsRestartedFromTheUploadQueue() throws Exception {
		File f = new File(app.getFilesDir(), "queued.bin");
		Files.write(f.toPath(), new byte[4096]);
		Uri uri = FileProvider.getUriForFile(app, "com.zallenor.asuswebstorage.fileProvider", f);
		// Each open gets a new stream over the file, so the first attempt and the restart both
		// read from the first byte.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new java.io.FileInputStream(f);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});

		Screens screens = new Screens();
		Intent open = new Intent().putExtra("fi.id", cfg.MySyncFolderId).putExtra("now_browse_type", -511);
		open.setClass(app, BaseDrawerActivity.class);
		Activity main = screens.start(open, -1);
		screens.settle(1500);

		// the package allows no file this large, so the upload is refused and stays on the queue
		System.setProperty("standin.maxfile.mb", "0");
		((BaseDrawerActivity) main).onActivityResult(8, Activity.RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		screens.settle(4000);
		// Cleared right after the refused attempt, so the Restart below is not refused again.
		System.clearProperty("standin.maxfile.mb");

		shadowOf(main).clickMenuItem(R.id.menu_upload_queue);
		screens.settle(1500);
		// The refused row shows the message the code maps its status to.
		assertNotNull(Screens.byText(main.getWindow().getDecorView(), "The file is too large."));
		android.widget.ListView queue = main.findViewById(R.id.s_upload_queue_list);
		android.view.View row = Screens.byText(queue, "queued.bin");
		while (row.getParent() != queue) row = (android.view.View) row.getParent();
		queue.performItemClick(row, queue.getPositionForView(row), 0);
		screens.settle(300);
		// the refused row's menu: Delete, Restart
		androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.ListView items = menu.getListView();
		// The order is checked because the click below chooses position 1, the Restart entry.
		assertEquals("Delete", items.getAdapter().getItem(0).toString());
		assertEquals("Restart", items.getAdapter().getItem(1).toString());
		items.performItemClick(null, 1, 1);
		screens.settle(4000);

		// After the restart, the newest queue item, taken from the end of the list, must have
		// status 0.
		assertEquals(0, UploadQueueHelper.getAllUploadQueueItem(app, cfg.userid, cfg.deviceId).getLast().status);
		assertTrue(SignedIn.entries(cfg, cfg.MySyncFolderId).containsKey("queued.bin"));
	}
}
