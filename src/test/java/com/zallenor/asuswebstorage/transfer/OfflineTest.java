/*
 * Checks the "make available offline" action of FsMenuComponent against a running
 * standin.CloudStandIn server. Each test signs in through Transfer.signIn, reads Welcome.txt from
 * My Sync Folder as an FsInfo, and calls offlineItem directly instead of going through a menu. One
 * test lets the background work run and then looks the file up in the offline list table. The
 * other raises the file's size past the limit, reads the refusal dialog's text, and expects no
 * offline row for the file.
 */
package com.zallenor.asuswebstorage.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.component.FsMenuComponent;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import net.obmevia.aws.api.ApiConfig;

/** "Make available offline" on a file records it for the Offline page; a file over the package's limit is refused with the code's message. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	/**
	 * Started before every test and stopped after it, so no test leaves it running.
	 */
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;
	private Activity screen;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = Transfer.signIn(app);
		// A plain Activity is enough to act as the context and dialog host that FsMenuComponent
		// needs; no app screen is started.
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	private FsInfo welcome() throws Exception {
		// If Welcome.txt is missing from the listing, get returns null and FsInfo is built from
		// null.
		return new FsInfo(SignedIn.entries(cfg, cfg.MySyncFolderId).get("Welcome.txt"));
	}

	@Test
	public void fileMadeOfflineIsListedInOffline() throws Exception {
		FsInfo f = welcome();
		ArrayList<FsInfo> list = new ArrayList<>();
		list.add(f);
		// The adapter wraps a one-item list that holds the same FsInfo being made offline.
		new FsMenuComponent(screen).offlineItem(screen, cfg, new FsInfoRecyclerViewAdapter(screen, list, cfg, 0), f);
		SignedIn.settle(4000);

		// the Offline page lists the user's offline items from this table
		OfflineItem item = null;
		// Scans every offline row for this user, with sort argument 1, and keeps the last one
		// whose fsItemId matches the file; item stays null if there is none.
		for (OfflineItem i : OfflineFileListHelper.getAllOfflineListBySort(app, cfg.userid, 1)) if (i.fsItemId.equals(f.id)) item = i;
		assertNotNull(item);
		assertEquals("Welcome.txt", item.itemName);
	}

	@Test
	public void fileOverThePackageLimitIsRefused() throws Exception {
		FsInfo f = welcome();
		// 3L × 1024 × 1024 × 1024 = 3,221,225,472 bytes, which is above the 2.0 GB in the expected
		// message; the leading 3L keeps the product in long, since the same product in int would
		// overflow.
		f.fsize = 3L * 1024 * 1024 * 1024;
		// No adapter is passed, so this call only succeeds if the size check shows its dialog
		// without using one.
		new FsMenuComponent(screen).offlineItem(screen, cfg, null, f);

		// Reads the body text of the most recently shown dialog through the platform's
		// android.R.id.message view.
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("Files larger than 2.0 GB cannot be kept offline.", message.getText().toString());
		// A null lookup for the file's id means the refusal recorded nothing offline.
		assertEquals(null, OfflineFileListHelper.getExistOfflineItem(app, f.id));
	}
}
