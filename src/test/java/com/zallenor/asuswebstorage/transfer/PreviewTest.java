package com.zallenor.asuswebstorage.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.capture.Screens;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.helper.BrowseFolderHelper;

/** "Open" on a photo shows it in the app's preview screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = Transfer.signIn(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The id of a subfolder, read through the app's BrowseFolderHelper. */
	private String folder(String parent, String name) throws Exception {
		BrowseFolderResponse r = (BrowseFolderResponse) new BrowseFolderHelper(parent, 1, 0, false, 500, -1).process(cfg);
		for (FolderInfo f : r.getFolderList()) if (name.equals(f.getDisplay())) return f.getId();
		return null;
	}

	/** Opens the Photos folder on the main screen, then "Open" in sunset.png's row menu. */
	private Screens openSunset() throws Exception {
		String photos = folder(cfg.MySyncFolderId, "Photos");
		Screens screens = new Screens();
		Intent open = new Intent().putExtra("fi.id", photos).putExtra("fi.display", "Photos").putExtra("now_browse_type", -511);
		open.setClass(app, BaseDrawerActivity.class);
		Activity main = screens.start(open, -1);
		screens.settle(2000);

		android.view.View row = Screens.byText(main.getWindow().getDecorView(), "sunset.png");
		while (row.findViewById(R.id.icon_menu) == null) row = (android.view.View) row.getParent();
		row.findViewById(R.id.icon_menu).performClick();
		screens.settle(300);
		screens.tap("Open");
		screens.settle(2000);
		return screens;
	}

	@Test
	public void photoOpensInThePreviewScreen() throws Exception {
		Screens screens = openSunset();
		assertTrue(String.valueOf(screens.top()), screens.top() instanceof FilePreviewActivity);
		assertEquals("sunset.png", ((TextView) screens.top().findViewById(R.id.mPath)).getText().toString());
	}

	/** The preview's download-to button opens the app's folder picker, and Save lands the file in the folder shown. */
	@Test
	public void downloadToSavesIntoThePickedFolder() throws Exception {
		Screens screens = openSunset();
		screens.top().findViewById(R.id.preview_dw_btn).performClick();
		screens.settle(500);
		assertTrue(String.valueOf(screens.top()), screens.top() instanceof FolderActivity);
		screens.tap("Save");
		screens.tap("Confirm");
		screens.settle(3000);
		assertEquals(1003, new File(Environment.getExternalStorageDirectory(), "sunset.png").length());
	}

	/** Cancelling the name asked for after Save leaves the folder picker listing its folder. */
	@Test
	public void cancelledSaveLeavesTheFolderListed() throws Exception {
		Screens screens = openSunset();
		screens.top().findViewById(R.id.preview_dw_btn).performClick();
		screens.settle(500);
		screens.tap("Save");
		ShadowDialog.getLatestDialog().cancel(); // the name dialog has no cancel button: back closes it
		screens.settle(300);
		com.zallenor.asuswebstorage.ASUSWebstorage.lastDownloadPath = null; // Save remembered this test's folder
		assertNotNull(((ListView) screens.top().findViewById(R.id.s_sd_list)).getAdapter());
	}

	/** The preview's download-and-open button downloads the file and hands it to a viewer. */
	@Test
	public void downloadAndOpenHandsTheFileToAViewer() throws Exception {
		Screens screens = openSunset();
		screens.top().findViewById(R.id.preview_dw_and_open_btn).performClick();
		screens.settle(3000);
		Intent view = screens.outside.get(screens.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
	}

	/** A music file's play button in the preview (opened as the file's history hands it over) gives the player a link over https. */
	@Test
	public void musicPlayGivesThePlayerAnHttpsLink() throws Exception {
		FsInfo song = new FsInfo(FsInfo.EntryType.File, "song.mp3");
		song.id = "4242";
		((ASUSWebstorage) app).playList = new ArrayList<>(Collections.singletonList(song));
		((ASUSWebstorage) app).playIdx = 0;
		Screens screens = new Screens();
		screens.start(new Intent(app, FilePreviewActivity.class).putExtra("nowBrowseType", -512), -1);
		screens.settle(1000);
		screens.top().findViewById(R.id.pager).findViewById(R.id.musicPlayerIcon).performClick(); // the page's play button
		screens.settle(300);
		Intent play = screens.outside.get(screens.outside.size() - 1);
		assertEquals("audio/mp3", play.getType());
		assertEquals("https", play.getData().getScheme());
	}
}
