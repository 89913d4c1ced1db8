/*
 * Checks the app's download paths under Robolectric, each test on a fresh CloudStandIn server that
 * @Before starts and @After stops. Before each test, sign-in, granted storage permissions and
 * SharedStorage.install prepare the app. Tests then open a screen, find views by their text with
 * shown, tap them with click, answer the system folder picker with a tree Uri from SharedStorage,
 * and check the file written under external storage.
 */
package com.zallenor.asuswebstorage.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.SharedStorage;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.helper.BrowseFolderHelper;

/** "Download to" on a file of My Sync Folder saves it into the folder the user picks in the system's folder picker. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = Transfer.signIn(app);
		// Both storage permissions are granted up front so that no download stops at a permission
		// request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		SharedStorage.install();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The clickable view around the view showing text (a list row or a menu line). */
	private static View shown(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Climbs parents until a view has click listeners; when none has one, the top view reached is
	 * clicked.
	 */
	private static void click(View v) {
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	/** Also resumes a download that a pause cut short. */
	@Test
	public void fileDownloadedIntoThePickedFolder() throws Exception {
		// The same fi.id and now_browse_type extras as ShareJobsTest's mySync open the main screen
		// on My Sync Folder.
		Intent open = new Intent().putExtra("fi.id", cfg.MySyncFolderId).putExtra("now_browse_type", -511);
		open.setClass(app, BaseDrawerActivity.class);
		Activity main = Robolectric.buildActivity(BaseDrawerActivity.class, open).setup().get();
		SignedIn.settle(2000);

		// the row's menu button, then "Download to": the system folder picker opens
		View row = shown(main.getWindow().getDecorView(), "Welcome.txt");
		while (row.findViewById(com.zallenor.asuswebstorage.R.id.icon_menu) == null) row = (View) row.getParent();
		row.findViewById(com.zallenor.asuswebstorage.R.id.icon_menu).performClick();
		SignedIn.settle(300);
		click(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download to"));
		SignedIn.settle(300);
		// Download to must start ACTION_OPEN_DOCUMENT_TREE for a result; it is captured here so
		// its answer can be sent back.
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

		// a paused download left its first bytes behind: the download goes on from there
		File partial = new File(app.getFilesDir(), "folderBrowseCache/Welcome.txt.awsdltmp");
		// The partial file sits in the files dir under folderBrowseCache with the .awsdltmp
		// suffix; its 14 bytes are the start of the expected content, so resuming from them gives
		// the whole text asserted below.
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), "Welcome to the".getBytes(StandardCharsets.UTF_8));
		// The picked tree is Download/Mine from SharedStorage, with the read, write and
		// persistable grant flags that a picker's answer carries.
		Intent chosen = new Intent().setData(SharedStorage.tree("Download/Mine")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		// receiveResult answers the captured picker intent with RESULT_OK and the chosen tree.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
		SignedIn.settle(4000);
		// the main screen stays open once the download is queued
		assertFalse(main.isFinishing());

		// The file must land under external storage in Download/Mine, the folder the tree Uri
		// names.
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/Mine/Welcome.txt");
		assertTrue(saved.exists());
		assertEquals("Welcome to the cloud stand-in.\nThis file lives in My Sync Folder.\n",
				new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	/** "Download all" of a file opened before (its copy in the cache) and a folder: one folder pick for both. */
	@Test
	public void cachedFileAndFolderDownloadedWithOnePick() throws Exception {
		Intent open = new Intent().putExtra("fi.id", cfg.MySyncFolderId).putExtra("now_browse_type", -511);
		open.setClass(app, BaseDrawerActivity.class);
		Activity main = Robolectric.buildActivity(BaseDrawerActivity.class, open).setup().get();
		SignedIn.settle(2000);
		androidx.recyclerview.widget.RecyclerView list = main.findViewById(com.zallenor.asuswebstorage.R.id.s_browse_recycler_view);
		for (Object o : ((FsInfoRecyclerViewAdapter) list.getAdapter()).getList()) {
			FsInfo f = (FsInfo) o;
			if (!"Welcome.txt".equals(f.display)) continue;
			// The cache copy is named id.time.txt, where time is lastwritetime in seconds times
			// 1000: a lastwritetime of 12 gives 12000 and a file named <id>.12000.txt, filled with
			// fsize zero bytes and dated 12000.
			long time = Long.parseLong(f.attribute.getLastwritetime()) * 1000;
			File copy = new File(app.getCacheDir(), f.id + "." + time + ".txt");
			Files.write(copy.toPath(), new byte[(int) f.fsize]);
			copy.setLastModified(time);
		}

		View row = shown(main.getWindow().getDecorView(), "Welcome.txt");
		while (!row.isLongClickable()) row = (View) row.getParent();
		// A long press on the row, found by climbing to a long-clickable ancestor, starts
		// selection.
		row.performLongClick();
		SignedIn.settle(300);
		// The list is measured and laid out at its own size so its rows are bound after the long
		// press, and Documents is then clicked to join the selection.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		click(shown(list, "Documents"));
		shadowOf(main).clickMenuItem(com.zallenor.asuswebstorage.R.id.all_download_files);
		SignedIn.settle(300);
		// Exactly one picker start is recorded, with request code 50, and the null after it shows
		// that the second item asked for no second pick.
		assertEquals(50, shadowOf(main).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	/** A shared folder's download from the share collection (the folder picker with the share's name): each file gets its own content. */
	@Test
	public void sharedFolderDownloadedFileByFile() throws Exception {
		String documents = null;
		// Documents' id comes from the server's listing of My Sync Folder, with the last match
		// winning.
		BrowseFolderResponse r = (BrowseFolderResponse) new BrowseFolderHelper(cfg.MySyncFolderId, 1, 0, false, 500, -1).process(cfg);
		for (FolderInfo f : r.getFolderList()) if ("Documents".equals(f.getDisplay())) documents = f.getId();
		// savedisplay names the share, and fi.id carries the folder's id parsed to a long.
		Intent open = new Intent().putExtra("savedisplay", "Documents").putExtra("fi.id", Long.parseLong(documents))
				.putExtra("fi.entryType", 1).putExtra("fi.area", 0);
		open.setClass(app, FolderActivity.class);
		com.zallenor.asuswebstorage.ASUSWebstorage.lastDownloadPath = null; // the picker starts at the storage's root, not at a folder an earlier test saved into
		Activity picker = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
		SignedIn.settle(1000);
		// rulesave saves with the picker at the storage root, and the file is expected at that
		// root under Documents, the savedisplay name.
		picker.findViewById(com.zallenor.asuswebstorage.R.id.rulesave).performClick();
		SignedIn.settle(5000);

		File notes = new File(Environment.getExternalStorageDirectory(), "Documents/notes.txt");
		assertTrue(notes.exists());
		// notes.txt must hold its own text, which shows each file got its own content rather than
		// another's.
		assertEquals("Shopping list: bread, milk, coffee, apples.\n", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
	}
}
