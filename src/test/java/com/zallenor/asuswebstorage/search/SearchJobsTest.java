/*
 * Tests name and content search, saved searches, starring, the recent lists and search history
 * against the CloudStandIn server, each test signing in the demo account first. found runs a
 * SearchTask whose result callbacks are overridden, blocks with SignedIn.until until one sets a
 * flag, and returns the entries without SearchMore rows; search reduces them to display names.
 * byName builds a request with the app's paging settings. The star test puts found results into a
 * BrowseAdapter, so MarkTask can flip their state. The UI tests build real activities and poll
 * their lists, because the data arrives asynchronously.
 */
package com.zallenor.asuswebstorage.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.ansytask.SaveSearchTask;
import com.zallenor.asuswebstorage.ansytask.MarkTask;
import com.zallenor.asuswebstorage.ansytask.ResultStarredTask;
import com.zallenor.asuswebstorage.ansytask.SearchTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.BinaryUploadTaskModel;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.ResultStarredModel;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.search.ResultActivity;
import com.zallenor.asuswebstorage.view.search.SavedActivity;

import net.obmevia.aws.api.ApiConfig;

/** Searching by name and by content, and saved searches, through the app's SearchTask against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Application context handed to every task, handler and adapter built here.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Runs one search the way SearchFragment does; the names found, or null when the task reported a failure. */
	private List<String> search(BrowseFolderModel request) throws Exception {
		List<FsInfo> found = found(request);
		// A null from found, meaning failure, passes through unchanged.
		return found == null ? null : names(found);
	}

	private static List<String> names(List<FsInfo> entries) {
		List<String> names = new ArrayList<>();
		for (FsInfo f : entries) names.add(f.display);
		return names;
	}

	private List<FsInfo> found(BrowseFolderModel request) throws Exception {
		// Filled by the success callback; entries of type SearchMore are left out, so only results
		// are compared.
		List<FsInfo> names = new ArrayList<>();
		// done[0] marks that either callback ran, done[1] that the failure callback ran; arrays
		// let the anonymous class write them.
		boolean[] done = new boolean[2];
		new SearchTask(ctx, request, null) {
			@Override
			protected void onSuccessBrowseFunction(BrowseFolderModel result) {
				for (FsInfo f : result.getFsInfos()) if (f.entryType != FsInfo.EntryType.SearchMore) names.add(f);
				done[0] = true;
			}

			@Override
			protected void onFailedBrowseFunction(BrowseFolderModel result, String errorMessage) {
				done[0] = done[1] = true;
			}
		}.execute(null, (Void[]) null);
		// Waits for a callback; if until gives up first, the assertion below fails the test.
		SignedIn.until(() -> done[0]);
		assertTrue("search finished", done[0]);
		// Null reports failure, which is distinct from an empty result.
		return done[1] ? null : names;
	}

	private BrowseFolderModel byName(ApiConfig cfg, String key, String srhopt) {
		Search s = new Search();
		s.setName(key);
		s.setSrhopt(srhopt);
		BrowseFolderModel m = new BrowseFolderModel(cfg, s);
		// Uses the app's own paging flag and page size, starting at page 0, so the request matches
		// the first page the app itself asks for.
		m.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
		return m;
	}

	@Test
	public void searchByFileNameFindsTwoThenNone() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = SignedIn.demo(ctx);
			List<String> png = search(byName(cfg, "png", "0"));
			// Results come in no fixed order, so they are sorted before comparing.
			png.sort(null);
			assertEquals("[sea.png, sunset.png]", png.toString());
			// A name that matches nothing must give an empty list, not null, since only failure
			// makes search return null.
			assertEquals("[]", search(byName(cfg, "holidays-2031", "0")).toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void fullTextSearchFindsTheFileByItsContent() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = SignedIn.demo(ctx);
			// SearchFragment scopes a search to the folder it was opened from
			BrowseFolderModel m = byName(cfg, "coffee", "1");
			// Lists My Sync Folder's id as the only ancestor, so the search is limited to that
			// folder.
			m.setAncestorIds(new ArrayList<>(List.of(cfg.MySyncFolderId)));
			assertEquals("[notes.txt]", search(m).toString());
		} finally {
			server.stop();
		}
	}

	/** A search saved with SaveSearchTask is listed in SavedActivity; tapping it runs it again in ResultActivity. */
	@Test
	public void savedSearchIsListedAndRunsAgain() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = SignedIn.demo(ctx);
			Search png = new Search();
			png.setName("png");
			png.setSrhopt("0");
			SaveSearchTask save = new SaveSearchTask(ctx, cfg, png);
			save.execute(null, (Void[]) null);
			// SaveSearchTask is given no callback here, so the wait watches the AsyncTask's status
			// until it is FINISHED.
			SignedIn.until(() -> save.getStatus() == android.os.AsyncTask.Status.FINISHED);

			SavedActivity saved = Robolectric.buildActivity(SavedActivity.class).setup().get();
			ListView list = saved.findViewById(R.id.search_list);
			// SavedActivity fills its list asynchronously; it must then hold exactly the one saved
			// search.
			SignedIn.until(() -> list.getCount() > 0);
			assertEquals(1, list.getCount());
			// The click at position 0, the saved png search, makes SavedActivity start
			// ResultActivity, whose intent is captured next.
			list.performItemClick(null, 0, 0);
			Intent rerun = Shadows.shadowOf(saved).getNextStartedActivity();
			// Building ResultActivity from the captured intent carries the saved query into it.
			ResultActivity result = Robolectric.buildActivity(ResultActivity.class, rerun).setup().get();
			ListView found = result.findViewById(R.id.s_browse_list);
			List<String> names = new ArrayList<>();
			// the list shows loading rows until the search answers
			SignedIn.until(() -> {
				names.clear();
				// The names are rebuilt on every poll, so rows from an earlier poll do not remain.
				for (int i = 0; i < found.getCount(); i++) names.add(((FsInfo) found.getItemAtPosition(i)).display);
				return names.contains("sea.png");
			});
			names.sort(null);
			assertEquals("[sea.png, sunset.png]", names.toString());
		} finally {
			server.stop();
		}
	}

	/** What the Starred screen (ResultStarTagFragment) lists, through ResultStarredTask. */
	private String starred(ApiConfig cfg) throws Exception {
		// got stays null until one listener call; the failure paths store a String, so the cast
		// below throws ClassCastException and fails the test.
		Object[] got = new Object[1];
		new ResultStarredTask(ctx, cfg, new AsyncTaskListener() {
			public void taskSuccess(Object tag, Object result) { got[0] = result; }
			public void taskFail(Object tag) { got[0] = "fail"; }
			public void taskOtherProblem(Object tag, Object result) { got[0] = "other"; }
		}).execute(null, (Void[]) null);
		SignedIn.until(() -> got[0] != null);
		List<String> names = names(((ResultStarredModel) got[0]).getSearchResult());
		names.sort(null);
		return names.toString();
	}

	/** Starring a row of a list (the search results, ResultActivity) runs MarkTask on it. */
	private void toggleStar(ApiConfig cfg, FsInfoArrayAdapter rows, int position) throws Exception {
		// Records the current state, so the wait detects the change MarkTask makes to the
		// adapter's list.
		boolean before = rows.list.get(position).isStarred;
		new MarkTask(ctx, cfg, rows, position).execute(null, (Void[]) null);
		SignedIn.until(() -> rows.list.get(position).isStarred != before);
		assertTrue("star changed", rows.list.get(position).isStarred != before);
	}

	@Test
	public void twoStarredFilesAreListedUnderStarredUntilUnstarred() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = SignedIn.demo(ctx);
			List<FsInfo> rows = found(byName(cfg, "sea", "0"));
			// The list from found is mutable, so the notes results are appended after the sea
			// results; the asserts below rely on position 0 being sea.png and position 1
			// notes.txt.
			rows.addAll(found(byName(cfg, "notes", "0")));
			FsInfoArrayAdapter adapter = new BrowseAdapter(ctx, R.layout.item_main_browse, rows, cfg, false, null, false);
			toggleStar(cfg, adapter, 0);
			toggleStar(cfg, adapter, 1);
			// Starred names come back sorted, so both starred files are listed in name order.
			assertEquals("[notes.txt, sea.png]", starred(cfg));
			toggleStar(cfg, adapter, 0);
			// Unstarring position 0, sea.png, leaves only notes.txt.
			assertEquals("[notes.txt]", starred(cfg));
		} finally {
			server.stop();
		}
	}

	/** A file uploaded as the upload queue does (BinaryUploadTaskModel) heads the recent changes and recent uploads lists. */
	@Test
	public void anUploadedFileHeadsRecentChangesAndRecentUploads() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = SignedIn.demo(ctx);
			java.io.File f = new java.io.File(ctx.getFilesDir(), "minutes.txt");
			java.nio.file.Files.write(f.toPath(), "minutes of the meeting\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
			// A single file, of its full length on disk, uploaded into My Sync Folder, whose id
			// the config holds as a string.
			UploadItem item = new UploadItem(cfg.userid, "", f.getAbsolutePath(), f.getName(), f.length(), UploadItem.UP_FILE,
					Long.parseLong(cfg.MySyncFolderId), "");
			// The upload must end with status code 0 before the lists are read.
			assertEquals(0, new BinaryUploadTaskModel(ctx, cfg).doBinaryUploadProcess(item).statusCode);

			FolderBrowseHandler handler = new FolderBrowseHandler(ctx, cfg);
			// the arguments BrowseFolderAsyncTask and BrowseToTask give
			assertEquals("minutes.txt", handler.getRecentChanges(20, 1, false).fsInfos.get(0).display);
			assertEquals("minutes.txt", handler.getRecentUploads(20, 1).fsInfos.get(0).display);
		} finally {
			server.stop();
		}
	}

	/** Types a query into the search field of the main screen's search and presses the keyboard's search key. */
	private static void query(android.app.Activity main, String text) throws Exception {
		android.widget.EditText field = main.findViewById(R.id.search_src_text);
		field.setText(text);
		// Calling onEditorAction with IME_ACTION_SEARCH runs the field's editor action as the
		// keyboard's search key would.
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// Lets each query finish before the next one is typed.
		SignedIn.settle(1500);
	}

	/** The history rows SearchFragment shows under an empty search field, newest first. */
	private static List<String> history(android.app.Activity main) {
		androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.s_search_history_view);
		List<String> texts = new ArrayList<>();
		// Reads only the attached history rows, in display order.
		for (int i = 0; i < rows.getChildCount(); i++) texts.add(((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.text_history)).getText().toString());
		return texts;
	}

	/** Searches from My Sync Folder's search: history newest first without repeats, an empty query refused, an entry removed. */
	@Test
	public void searchHistoryListsQueriesAndOneCanBeRemoved() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = SignedIn.demo(ctx);
			Intent open = new Intent(ctx, BaseDrawerActivity.class).putExtra("fi.id", cfg.MySyncFolderId).putExtra("fi.display", "My Sync Folder")
					.putExtra("fi.isbackup", "0").putExtra("now_browse_type", -511);
			// The fi.* extras make the main screen open on My Sync Folder; the values are passed
			// as given.
			BaseDrawerActivity main = Robolectric.buildActivity(BaseDrawerActivity.class, open).setup().get();
			SignedIn.settle(1500);
			Shadows.shadowOf(main).clickMenuItem(R.id.menu_search);
			SignedIn.settle(500);
			// The menu item brings up the search and the click opens its field, so later queries
			// reach search_src_text.
			main.findViewById(R.id.menu_search_view).performClick();
			query(main, "png");
			query(main, "holidays-2031");
			query(main, "png");
			query(main, " ");
			query(main, "");
			// Of five queries, the repeated png appears once and on top, and the blank and the
			// empty query add no row, which leaves two rows, newest first.
			assertEquals("[png, holidays-2031]", history(main).toString());

			androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.s_search_history_view);
			// Row 1 is holidays-2031; its remove icon deletes that entry, which leaves png alone.
			rows.getChildAt(1).findViewById(R.id.icon_history_remove).performClick();
			SignedIn.settle(500);
			assertEquals("[png]", history(main).toString());
		} finally {
			server.stop();
		}
	}
}
