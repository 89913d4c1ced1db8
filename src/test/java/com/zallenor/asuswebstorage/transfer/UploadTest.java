package com.zallenor.asuswebstorage.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.model.http.RestClient;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.exception.APIException;

/** Files picked on My Sync Folder's "Upload" go through the upload queue to the cloud; one over the package's largest file size is refused. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = Transfer.signIn(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
				.resolveContentProvider("com.zallenor.asuswebstorage.fileProvider", PackageManager.GET_META_DATA));
	}

	@After
	public void stop() {
		server.stop();
	}

	private Uri pickable(String name, byte[] bytes) throws Exception {
		File f = new File(app.getFilesDir(), name);
		Files.write(f.toPath(), bytes);
		Uri uri = FileProvider.getUriForFile(app, "com.zallenor.asuswebstorage.fileProvider", f);
		// the picker's provider hands out the file's bytes (Robolectric does not read providers' files itself)
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new java.io.FileInputStream(f);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});
		return uri;
	}

	@Test
	public void twoPickedFilesReachMySyncFolder() throws Exception {
		Intent open = new Intent().putExtra("fi.id", cfg.MySyncFolderId).putExtra("fi.display", "My Sync Folder")
				.putExtra("fi.isbackup", "0").putExtra("now_browse_type", -511);
		open.setClass(app, BaseDrawerActivity.class);
		Activity main = Robolectric.buildActivity(BaseDrawerActivity.class, open).setup().get();
		SignedIn.settle(1500);

		byte[] a = "first file\n".getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[300_000];
		for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31);
		ClipData clip = ClipData.newRawUri("files", pickable("picked-a.txt", a));
		clip.addItem(new ClipData.Item(pickable("picked-b.bin", b)));
		Intent picked = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		picked.setClipData(clip);
		((BaseDrawerActivity) main).onActivityResult(8, Activity.RESULT_OK, picked);
		SignedIn.settle(5000);

		Map<String, FileInfo> files = SignedIn.entries(cfg, cfg.MySyncFolderId);
		assertTrue(files.keySet().toString(), files.containsKey("picked-a.txt") && files.containsKey("picked-b.bin"));
	}

	@Test
	public void fileOverThePackageMaximumIsRefused() throws Exception {
		System.setProperty("standin.maxfile.mb", "0");
		try {
			Intent open = new Intent().putExtra("fi.id", cfg.MySyncFolderId).putExtra("now_browse_type", -511);
			open.setClass(app, BaseDrawerActivity.class);
			BaseDrawerActivity main = Robolectric.buildActivity(BaseDrawerActivity.class, open).setup().get();
			SignedIn.settle(1500);
			Intent picked = new Intent().setData(pickable("big.bin", new byte[2048])).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			main.onActivityResult(8, Activity.RESULT_OK, picked);
			SignedIn.settle(5000);
		} finally {
			System.clearProperty("standin.maxfile.mb");
		}

		// the server's 211 stays on the queue row, which the upload queue shows as the code's message
		UploadItem row = UploadQueueHelper.getAllUploadQueueItem(app, cfg.userid, cfg.deviceId).getLast();
		assertEquals(211, row.status);
		assertEquals("The file is too large.", ASUSWebstorage.getProcessStatus(app, row.status, "Uploader"));
		assertTrue(!SignedIn.entries(cfg, cfg.MySyncFolderId).containsKey("big.bin"));
	}

	@Test
	public void fileTickedInTheLocalFilePickerReachesTheFolder() throws Exception {
		File local = new File(android.os.Environment.getExternalStorageDirectory(), "local-pick.txt");
		Files.write(local.toPath(), "picked on the phone\n".getBytes(StandardCharsets.UTF_8));

		// as a folder screen starts it: the target folder and the page it came from
		Intent open = new Intent().putExtra("uploadFolder", Long.parseLong(cfg.MySyncFolderId)).putExtra("isGroupWare", 0)
				.putExtra("parent_page", "view.sharefrom.AdvanceSharedBrowseActivity");
		open.setClass(app, com.zallenor.asuswebstorage.view.capture.FileActivity.class);
		com.zallenor.asuswebstorage.view.capture.FileActivity picker = Robolectric.buildActivity(
				com.zallenor.asuswebstorage.view.capture.FileActivity.class, open).setup().get();
		picker.goSDRootFunction(null);
		SignedIn.settle(1500);

		// the file's row: its tick (the icon's box) selects it
		android.widget.ListView list = picker.findViewById(com.zallenor.asuswebstorage.R.id.s_sd_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (com.zallenor.asuswebstorage.capture.Screens.byText(row, "local-pick.txt") != null)
				((android.view.View) row.findViewById(com.zallenor.asuswebstorage.R.id.iconid).getParent()).performClick();
		}
		picker.okClick(null);
		SignedIn.settle(5000);

		Map<String, FileInfo> files = SignedIn.entries(cfg, cfg.MySyncFolderId);
		assertTrue(files.keySet().toString(), files.containsKey("local-pick.txt"));
	}

	@Test
	public void fileChosenByItsRowInTheLocalFilePickerReachesTheFolder() throws Exception {
		File sd = android.os.Environment.getExternalStorageDirectory();
		Files.write(new File(sd, "row-pick.txt").toPath(), "chosen by its row\n".getBytes(StandardCharsets.UTF_8));

		// the picker opens on the folder it last uploaded from
		ASUSWebstorage.lastUploadPath = sd.getAbsolutePath();
		Intent open = new Intent().putExtra("uploadFolder", Long.parseLong(cfg.MySyncFolderId)).putExtra("isGroupWare", 0)
				.putExtra("parent_page", "view.sharefrom.AdvanceSharedBrowseActivity");
		open.setClass(app, com.zallenor.asuswebstorage.view.capture.FileActivity.class);
		com.zallenor.asuswebstorage.view.capture.FileActivity picker = Robolectric.buildActivity(
				com.zallenor.asuswebstorage.view.capture.FileActivity.class, open).setup().get();
		SignedIn.settle(1500);

		// the file's row itself is chosen, as the list's select key does
		android.widget.ListView list = picker.findViewById(com.zallenor.asuswebstorage.R.id.s_sd_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (com.zallenor.asuswebstorage.capture.Screens.byText(row, "row-pick.txt") != null)
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
		}
		picker.okClick(null);
		SignedIn.settle(5000);

		Map<String, FileInfo> files = SignedIn.entries(cfg, cfg.MySyncFolderId);
		assertTrue(files.keySet().toString(), files.containsKey("row-pick.txt"));
	}

	@Test
	public void directUploadPausedBeforeItsBytesAreSentPostsNothing() throws Exception {
		File f = new File(app.getFilesDir(), "paused.bin");
		Files.write(f.toPath(), new byte[4096]);
		UploadItem item = new UploadItem(cfg.userid, cfg.deviceId, f.getPath(), "paused.bin", 4096, 1, Long.parseLong(cfg.MySyncFolderId), "");
		item.idx = 9999;
		// the item was paused: the uploader dropped it and the queue holds no row of it
		AWSUploader.setUploadingItem(null);
		try {
			RestClient.UploadArtifact(cfg, item, app, false, 0);
			fail("the paused upload was posted as complete");
		} catch (APIException expected) {
		}
		assertFalse("the part sent before the pause was stored as paused.bin", SignedIn.entries(cfg, cfg.MySyncFolderId).containsKey("paused.bin"));
	}
}
