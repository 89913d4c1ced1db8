package com.zallenor.asuswebstorage.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.ansytask.SaveSearchTask;
import com.zallenor.asuswebstorage.ansytask.SearchTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;

import net.obmevia.aws.api.ApiConfig;

/** Issue 10: searching by name and by content, and saved searches, through the app's SearchTask against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Runs one search the way SearchFragment does; the names found, or null when the task reported a failure. */
	private List<String> search(BrowseFolderModel request) throws Exception {
		List<String> names = new ArrayList<>();
		boolean[] done = new boolean[2];
		new SearchTask(ctx, request, null) {
			@Override
			protected void onSuccessBrowseFunction(BrowseFolderModel result) {
				for (FsInfo f : result.getFsInfos()) if (f.entryType != FsInfo.EntryType.SearchMore) names.add(f.display);
				done[0] = true;
			}

			@Override
			protected void onFailedBrowseFunction(BrowseFolderModel result, String errorMessage) {
				done[0] = done[1] = true;
			}
		}.execute(null, (Void[]) null);
		Signed.until(() -> done[0]);
		assertTrue("search finished", done[0]);
		return done[1] ? null : names;
	}

	private BrowseFolderModel byName(ApiConfig cfg, String key, String srhopt) {
		Search s = new Search();
		s.setName(key);
		s.setSrhopt(srhopt);
		BrowseFolderModel m = new BrowseFolderModel(cfg, s);
		m.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
		return m;
	}

	@Test
	public void searchByFileNameFindsTwoThenNone() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = Signed.in(ctx, "demo@example.com", "demo1234");
			List<String> png = search(byName(cfg, "png", "0"));
			png.sort(null);
			assertEquals("[sea.png, sunset.png]", png.toString());
			assertEquals("[]", search(byName(cfg, "holidays-2031", "0")).toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void fullTextSearchFindsTheFileByItsContent() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = Signed.in(ctx, "demo@example.com", "demo1234");
			// SearchFragment scopes a search to the folder it was opened from
			BrowseFolderModel m = byName(cfg, "coffee", "1");
			m.setAncestorIds(new ArrayList<>(List.of(cfg.MySyncFolderId)));
			assertEquals("[notes.txt]", search(m).toString());
		} finally {
			server.stop();
		}
	}

	/** A search saved with SaveSearchTask is listed by SearchTask's saved-search branch and runs again from its entry. */
	@Test
	public void savedSearchIsListedAndRunsAgain() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			ApiConfig cfg = Signed.in(ctx, "demo@example.com", "demo1234");
			Search png = new Search();
			png.setName("png");
			png.setSrhopt("0");
			SaveSearchTask save = new SaveSearchTask(ctx, cfg, png);
			save.execute(null, (Void[]) null);
			Signed.until(() -> save.getStatus() == android.os.AsyncTask.Status.FINISHED);

			List<String> saved = search(new BrowseFolderModel(cfg, BrowseToObject.BrowseType.SavedSearch));
			assertEquals(1, saved.size());
			Search again = new Search(saved.get(0));
			assertEquals("png", again.getName());
			BrowseFolderModel rerun = new BrowseFolderModel(cfg, again);
			rerun.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
			assertEquals(2, search(rerun).size());
		} finally {
			server.stop();
		}
	}
}
