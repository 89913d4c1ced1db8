package com.zallenor.asuswebstorage.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Environment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Device;
import com.zallenor.asuswebstorage.SharedStorage;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.view.UploadQueueFragment;
import com.zallenor.asuswebstorage.view.common.OxOfficeActivity;
import com.zallenor.asuswebstorage.view.folder.BackupItemFragment;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.CollaborationBrowseFragment;
import com.zallenor.asuswebstorage.view.folder.MyCollectionFragment;
import com.zallenor.asuswebstorage.view.folder.OfflineFragment;
import com.zallenor.asuswebstorage.view.folder.ProjectSpaceFragment;
import com.zallenor.asuswebstorage.view.folder.RecentlyChangeFragment;
import com.zallenor.asuswebstorage.view.folder.ResultStarTagFragment;
import com.zallenor.asuswebstorage.view.folder.ShareCollectionFragment;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.FileHistoryActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.helper.BrowseFolderHelper;
import net.obmevia.aws.api.helper.FileRenameHelper;
import net.obmevia.aws.api.helper.FolderCreateHelper;
import net.obmevia.aws.api.helper.GetShareCodeHelper;

/**
 * The folder jobs after sign-in: BaseDrawerActivity opened the way ClearTaskSwitchServiceActivity opens it
 * once GoMySyncTask found My Sync Folder, against the cloud stand-in; the drawer's other folders, the
 * recycle bin and file history from there.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	private standin.CloudStandIn server;
	private ApiConfig cfg;
	private BaseDrawerActivity drawer;

	@Before
	public void start() throws Exception {
		server = standin.CloudStandIn.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void browseOpenCreateRenameDelete() throws Exception {
		signIn();
		assertTrue(names().containsAll(List.of("Documents", "Photos", "Welcome.txt")));

		// open a folder and come back
		row("Documents").performClick();
		settle(2500);
		assertTrue(names().containsAll(List.of("notes.txt", "report.txt")));
		drawer.onBackPressed();
		settle(2500);
		assertTrue(names().contains("Welcome.txt"));

		// create a folder: an invalid name is refused with the code's message, a good one appears
		drawer.findViewById(R.id.fab).performClick();
		settle(300);
		click(text("New folder"));
		click(text("Create"));
		assertTrue(text(drawer.getString(R.string.please_enter_correct_keyword)) != null);
		ShadowDialog.getLatestDialog().dismiss();
		drawer.findViewById(R.id.fab).performClick();
		settle(300);
		click(text("New folder"));
		edit().setText("Projects");
		click(text("Create"));
		settle(2500);
		assertTrue(names().contains("Projects"));

		// rename a file (its extension is kept) and a folder
		menuOf("Welcome.txt", drawer.getString(R.string.long_click_rename));
		edit().setText("Hello");
		click(text(drawer.getString(R.string.app_ok)));
		settle(2500);
		assertTrue(names().contains("Hello.txt"));
		menuOf("Music", drawer.getString(R.string.long_click_rename));
		edit().setText("Tunes");
		click(text(drawer.getString(R.string.app_ok)));
		settle(2500);
		assertTrue(names().contains("Tunes") && !names().contains("Music"));

		// delete it: it leaves the list
		menuOf("Hello.txt", drawer.getString(R.string.long_click_delete));
		click(text(drawer.getString(R.string.Btn_confirm)));
		settle(3000);
		assertFalse(names().contains("Hello.txt"));
	}

	@Test
	public void moveAFileAndCopyAFolderThroughTheTargetPicker() throws Exception {
		signIn();
		String docs = idOf("Documents"), music = idOf("Music");
		row("Documents").performClick(); // its list is cached
		settle(2500);
		drawer.onBackPressed();
		settle(2500);
		pickTarget("Welcome.txt", drawer.getString(R.string.btn_move), "Documents");
		assertTrue(SignedIn.files(cfg, docs).contains("Welcome.txt"));
		assertFalse(SignedIn.files(cfg, cfg.MySyncFolderId).contains("Welcome.txt"));
		row("Documents").performClick();
		settle(2500);
		assertTrue(names().contains("Welcome.txt"));
		drawer.onBackPressed();
		settle(2500);
		pickTarget("Photos", drawer.getString(R.string.button_copy), "Music");
		BrowseFolderResponse in = (BrowseFolderResponse) new BrowseFolderHelper(music, 1, 0, false, 500, -1).process(cfg);
		assertEquals("Photos", in.getFolderList().get(0).getDisplay());
		assertTrue(names().contains("Photos"));
	}

	/** A copy that gets no answer (the service went away once the target was picked) says it failed, not that it is done. */
	@Test
	public void aCopyThatGetsNoAnswerShowsTheFailure() throws Exception {
		signIn();
		pickTarget("Photos", drawer.getString(R.string.button_copy), "Music", server::stop);
		assertEquals(drawer.getString(R.string.fail_msg), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** An entry's menu scrolled down past its star and offline rows still shows its last row's title. */
	@Test
	public void anEntrysMenuScrolledToItsEndShowsTheLastTitle() throws Exception {
		signIn();
		row("Welcome.txt").findViewById(R.id.icon_menu).performClick();
		settle(300);
		RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listMenuBottomSheetPageView);
		for (int p = 0; p < menu.getAdapter().getItemCount(); p++) {
			menu.scrollToPosition(p);
			layout(menu);
		}
		assertTrue(find(menu, drawer.getString(R.string.long_click_delete)) != null);
	}

	/** An office file's menu opens it in the online editor: OxOfficeActivity loads the document link. */
	@Test
	public void anOfficeFileOpensInTheOnlineEditor() throws Exception {
		cfg = SignedIn.demo(RuntimeEnvironment.getApplication());
		String id = SignedIn.entries(cfg, cfg.MySyncFolderId).get("Welcome.txt").getId();
		new FileRenameHelper(id, false, false, "Plan.docx", false).process(cfg);
		openMySync();
		menuOf("Plan.docx", drawer.getString(R.string.file_long_click_office_open));
		Activity office = Robolectric.buildActivity(OxOfficeActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
		settle(2000);
		WebView page = (WebView) ((ViewGroup) office.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/wopi/view/" + id));
	}

	@Test
	public void deletedEntriesGoToTheRecycleBinWhichRestoresAndEmpties() throws Exception {
		signIn();
		for (String name : List.of("Welcome.txt", "Music")) {
			menuOf(name, drawer.getString(R.string.long_click_delete));
			click(text(drawer.getString(R.string.Btn_confirm)));
			settle(2500);
		}
		drawer.findViewById(R.id.recycleBinBt).performClick();
		settle(3000);
		assertEquals(List.of("Music", "Welcome.txt"), names());

		// restore the file: it leaves the bin and is back in My Sync Folder
		menuOf("Welcome.txt", drawer.getString(R.string.restore));
		click(text(drawer.getString(R.string.Btn_confirm)));
		settle(2500);
		assertEquals(List.of("Music"), names());
		assertTrue(SignedIn.files(cfg, cfg.MySyncFolderId).contains("Welcome.txt"));

		// delete the rest for good: the bin shows its empty view
		menuOf("Music", drawer.getString(R.string.permanent_delete));
		click(text(drawer.getString(R.string.Btn_confirm)));
		settle(2500);
		assertEquals(View.GONE, list().getVisibility());
		assertEquals(View.VISIBLE, drawer.findViewById(R.id.s_browse_empty_msg_block).getVisibility());
	}

	@Test
	public void fileHistoryListsTheEarlierVersion() throws Exception {
		signIn();
		row("Documents").performClick();
		settle(2500);
		// notes.txt was uploaded twice
		menuOf("notes.txt", drawer.getString(R.string.long_click_view_versions));
		Intent i = shadowOf(drawer).getNextStartedActivity();
		FileHistoryActivity history = Robolectric.buildActivity(FileHistoryActivity.class, i).setup().get();
		settle(3000);
		RecyclerView rv = history.findViewById(R.id.rv_file_history);
		layout(rv);
		List<String> versions = new ArrayList<>();
		for (int c = 0; c < rv.getChildCount(); c++) versions.add(((TextView) rv.getChildAt(c).findViewById(R.id.tv_file_version)).getText().toString());
		assertEquals(List.of(history.getString(R.string.curent_version), "v1"), versions);
	}

	@Test
	public void theDrawerOpensEachFolderList() throws Exception {
		signIn();
		Map<Integer, Class<?>> pages = new LinkedHashMap<>();
		pages.put(R.id.mBackupBt, BackupItemFragment.class);
		pages.put(R.id.mCollectionBt, MyCollectionFragment.class);
		pages.put(R.id.recentChangedBt, RecentlyChangeFragment.class);
		pages.put(R.id.menu_share_tag_btn, ResultStarTagFragment.class);
		pages.put(R.id.offlineBt, OfflineFragment.class);
		pages.put(R.id.shareCollectionBt, ShareCollectionFragment.class);
		pages.put(R.id.mCircleBt, CollaborationBrowseFragment.class);
		pages.put(R.id.mProjectSpaceBt, ProjectSpaceFragment.class);
		for (Map.Entry<Integer, Class<?>> p : pages.entrySet()) {
			drawer.findViewById(p.getKey()).performClick();
			settle(2500);
			assertEquals(p.getValue(), drawer.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getClass());
		}
		// the collaboration folder friend shares shows in the project space list
		RecyclerView coll = drawer.findViewById(R.id.s_coll_recycler_view);
		layout(coll);
		assertEquals("Holiday plans", ((TextView) coll.getChildAt(0).findViewById(R.id.toptext)).getText().toString());
	}

	@Test
	public void aLongFolderLoadsItsNextPageAtTheEnd() throws Exception {
		cfg = SignedIn.demo(RuntimeEnvironment.getApplication());
		for (int n = 1; n <= ASUSWebstorage.fbPageSize; n++) {
			new FolderCreateHelper(cfg.MySyncFolderId, String.format("f%02d", n), new Attribute(), false).process(cfg);
		}
		openMySync();
		assertFalse(names().contains("Welcome.txt"));
		RecyclerView rv = list();
		rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
		layout(rv);
		settle(3000);
		assertTrue(names().contains("Welcome.txt"));
	}

	@Test
	public void sortByDateListsTheNewestFirst() throws Exception {
		signIn();
		drawer.findViewById(R.id.fab).performClick();
		settle(300);
		click(text("New folder"));
		edit().setText("Zebra");
		click(text("Create"));
		settle(2500);
		assertEquals("Documents", names().get(0));
		shadowOf(drawer).clickMenuItem(R.id.menu_sort_by);
		settle(300);
		click(text(drawer.getString(R.string.lbl_stp_fts)));
		settle(2500);
		assertEquals("Zebra", names().get(0));
	}

	@Test
	public void anUploadOverThePackageMaximumShowsTheCodesMessageInTheUploadList() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Device.wireServices(app);
		Device.grantPermissions(app);
		SharedStorage.install();
		signIn();
		File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
		Files.write(big.toPath(), new byte[2048]);
		// the stand-in refuses a file over its largest single upload with 211
		System.setProperty("standin.maxfile.mb", "0");
		try {
			drawer.onActivityResult(8, Activity.RESULT_OK, new Intent().setData(SharedStorage.document(big)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
			settle(5000);
		} finally {
			System.clearProperty("standin.maxfile.mb");
		}
		// the upload notification opens the upload list on the main screen
		Intent n = new Intent(app, BaseDrawerActivity.class).putExtra("from_notifi", true).putExtra("taskTAG", UploadQueueFragment.TAG);
		drawer = Robolectric.buildActivity(BaseDrawerActivity.class, n).setup().get();
		settle(2000);
		ListView queue = drawer.findViewById(R.id.s_upload_queue_list);
		View row = queue.getAdapter().getView(0, null, queue);
		assertTrue(find(row, ASUSWebstorage.getProcessStatus(app, 211, "Uploader")) != null);
	}

	/** In the list of all shares, a shared file's "Cancel share" asks whether to stop sharing it. */
	@Test
	public void cancelShareInTheAllSharesListAsksToStopSharing() throws Exception {
		cfg = SignedIn.demo(RuntimeEnvironment.getApplication());
		new GetShareCodeHelper("1", SignedIn.entries(cfg, cfg.MySyncFolderId).get("Welcome.txt").getId(), true).process(cfg);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class).putExtra("browseType", BrowseToObject.BrowseType.AllShares.getInt());
		BrowseActivity shares = Robolectric.buildActivity(BrowseActivity.class, i).setup().get();
		settle(3000);
		BrowseAdapter ba = (BrowseAdapter) ((HeaderViewListAdapter) ((ListView) shares.findViewById(R.id.s_browse_list)).getAdapter()).getWrappedAdapter();
		int welcome = -1;
		for (int p = 0; p < ba.getCount(); p++) if ("Welcome.txt".equals(ba.getItem(p).display)) welcome = p;
		shares.onMenuClick(welcome);
		settle(300);
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int p = 0; p < menu.getCount(); p++) {
			if (shares.getString(R.string.cancel_share).equals(((IconContextMenuItem) menu.getItemAtPosition(p)).text.toString())) menu.performItemClick(null, p, p);
		}
		settle(500);
		assertTrue(text(String.format(shares.getString(R.string.cancel_share_confirm_msg), "Welcome.txt")) != null);
	}

	@Test
	public void namesWithReservedCharactersOrTooLongAreRefused() {
		assertEquals(1, ASUSWebstorage.chkName(""));
		assertEquals(1, ASUSWebstorage.chkName("a/b"));
		assertEquals(1, ASUSWebstorage.chkName("a?b"));
		assertEquals(2, ASUSWebstorage.chkName(new String(new char[255]).replace('\0', 'x')));
		assertEquals(0, ASUSWebstorage.chkName("Projects"));
	}

	/** Signs demo in as LoginTask does, then opens the main screen on My Sync Folder as the app does next. */
	private void signIn() throws Exception {
		cfg = SignedIn.demo(RuntimeEnvironment.getApplication());
		openMySync();
	}

	/** BaseDrawerActivity opened the way ClearTaskSwitchServiceActivity opens it once GoMySyncTask found the folder. */
	private void openMySync() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		Intent i = new Intent(ctx, BaseDrawerActivity.class);
		i.putExtra("fi.id", cfg.MySyncFolderId);
		i.putExtra("fi.display", ctx.getString(R.string.navigate_root_my_syncfolder));
		i.putExtra("fi.isbackup", "0");
		i.putExtra("now_browse_type", -511);
		drawer = Robolectric.buildActivity(BaseDrawerActivity.class, i).setup().get();
		settle(3000);
	}

	private String idOf(String name) {
		for (FsInfo f : ((FsInfoRecyclerViewAdapter) list().getAdapter()).getList()) if (name.equals(f.display)) return f.id;
		throw new AssertionError("no " + name);
	}

	/** Moves or copies an entry by its menu: TargetFolderSelectActivity opens, the folder is chosen and confirmed, its result handed back. */
	private void pickTarget(String name, String action, String folder) throws Exception {
		pickTarget(name, action, folder, () -> {});
	}

	/** The same, with beforeResult run just before the result is handed back. */
	private void pickTarget(String name, String action, String folder, Runnable beforeResult) throws Exception {
		menuOf(name, action);
		ShadowDialog.getLatestDialog().dismiss(); // as the screen's pause does
		ShadowActivity.IntentForResult r = shadowOf(drawer).getNextStartedActivityForResult();
		TargetFolderSelectActivity picker = Robolectric.buildActivity(TargetFolderSelectActivity.class, r.intent).setup().get();
		settle(2500);
		RecyclerView rv = picker.findViewById(R.id.target_folder_list);
		layout(rv);
		for (int c = 0; c < rv.getChildCount(); c++) {
			TextView t = rv.getChildAt(c).findViewById(R.id.toptext);
			if (t != null && folder.equals(t.getText().toString())) rv.getChildAt(c).performClick();
		}
		settle(2500);
		picker.findViewById(R.id.btn_select_confirm).performClick();
		settle(500);
		beforeResult.run();
		shadowOf(drawer).receiveResult(r.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle(3000);
	}

	private static void layout(RecyclerView rv) {
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
	}

	private RecyclerView list() {
		return drawer.findViewById(R.id.s_browse_recycler_view);
	}

	private List<String> names() {
		List<String> r = new ArrayList<>();
		for (FsInfo f : ((FsInfoRecyclerViewAdapter) list().getAdapter()).getList()) if (!f.isEntryTypeBrowseMore()) r.add(f.display);
		return r;
	}

	private View row(String name) {
		RecyclerView rv = list();
		rv.scrollToPosition(Math.max(0, names().indexOf(name)));
		layout(rv);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			TextView t = row.findViewById(R.id.toptext);
			if (t != null && name.equals(t.getText().toString())) return row;
		}
		throw new AssertionError("no row " + name + " in " + names());
	}

	/** Opens the entry's menu and picks the action with that title. */
	private void menuOf(String name, String action) throws Exception {
		row(name).findViewById(R.id.icon_menu).performClick();
		settle(300);
		RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listMenuBottomSheetPageView);
		for (int p = menu.getAdapter().getItemCount() - 1; p >= 0; p--) {
			menu.scrollToPosition(p);
			layout(menu);
			View v = find(menu, action);
			if (v != null) {
				click(v);
				return;
			}
		}
		throw new AssertionError("no menu entry " + action + " among " + menu.getAdapter().getItemCount());
	}

	private View text(String s) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : find(d.getWindow().getDecorView(), s);
	}

	private EditText edit() {
		return findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	private static View find(View v, String s) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && !(v instanceof EditText) && s.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), s);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Clicks the view or the nearest clickable parent (a menu row). */
	private static void click(View v) throws Exception {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.hasOnClickListeners()) {
				c.performClick();
				settle(500);
				return;
			}
		}
		v.performClick();
		settle(500);
	}

	private static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}
}
