package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.login.Flow;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.view.DPMHistoryFragment;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.viewadapter.DPMRecyclerViewAdapter;

import net.obmevia.aws.api.entity.DPMApplication;

/** The drawer's "File applications" list, filtered by category, and one application's detail. */
@RunWith(RobolectricTestRunner.class)
public class DPMHistoryTest {
	private final Flow flow = new Flow();

	@Test
	public void listsFiltersAndOpensApplication() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			new GoMySyncTask(app, SignedIn.demo(app), true, true, false).execute();
			BaseDrawerActivity drawer = (BaseDrawerActivity) flow.await(BaseDrawerActivity.class, 10000);
			drawer.findViewById(R.id.menu_dpm_btn).performClick();
			assertEquals(List.of("report.txt", "sunset.png"), awaitTitles(2));

			drawer.findViewById(R.id.btn_dpm_category).performClick();
			flow.settle(300);
			click(ShadowDialog.getLatestDialog().findViewById(R.id.rv_dpm_bottom_sheet_item_list), 1);
			assertEquals("Public", ((TextView) drawer.findViewById(R.id.btn_dpm_category)).getText().toString());
			assertEquals(List.of("report.txt"), awaitTitles(1));

			ShadowDialog.getLatestDialog().dismiss();
			click(drawer.findViewById(R.id.s_dpm_recycler_view), 0);
			flow.settle(2000);
			assertEquals("report.txt", text(drawer, R.id.tv_detail_name_value));
			assertEquals("Public", text(drawer, R.id.tv_detail_category_value));
			assertEquals("For the sales meeting", text(drawer, R.id.tv_detail_note_value));
		} finally {
			s.stop();
		}
	}

	@Test
	public void loadMoreAfterAFailedOneShowsTheNextPage() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			BaseDrawerActivity drawer = openFirstOfTwoPages(s);
			DPMHistoryFragment history = (DPMHistoryFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.mainFragment);

			String dpmServer = drawer.apiConfig.dpmServer;
			drawer.apiConfig.dpmServer = "unreachable.invalid";
			history.displayEventHandler.onLoadMoreEvent();
			flow.settle(2000);
			drawer.apiConfig.dpmServer = dpmServer;
			history.displayEventHandler.onLoadMoreEvent();
			assertEquals(22, awaitTitles(22).size());
		} finally {
			s.stop();
		}
	}

	@Test
	public void filterChangedWhileTheNextPageLoadsShowsOnlyTheFilteredList() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			BaseDrawerActivity drawer = openFirstOfTwoPages(s);
			DPMHistoryFragment history = (DPMHistoryFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.mainFragment);

			history.displayEventHandler.onLoadMoreEvent();
			history.filterItemClickListener.onItemClick(null, 1, "FILTER_TYPE_CATEGORY");
			assertEquals(List.of("report.txt"), awaitTitles(1));
		} finally {
			s.stop();
		}
	}

	@Test
	public void historyAnsweredWithHttp404ShowsTheEmptyView() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			BaseDrawerActivity drawer = openHistory();
			assertEquals(2, awaitTitles(2).size());
			DPMHistoryFragment history = (DPMHistoryFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.mainFragment);

			drawer.apiConfig.dpmServer += "/no-such-path";
			history.filterItemClickListener.onItemClick(null, 1, "FILTER_TYPE_CATEGORY");
			flow.settle(3000);
			assertEquals(View.VISIBLE, drawer.findViewById(R.id.s_dmp_history_empty_msg_block).getVisibility());
		} finally {
			s.stop();
		}
	}

	private BaseDrawerActivity openHistory() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new GoMySyncTask(app, SignedIn.demo(app), true, true, false).execute();
		BaseDrawerActivity drawer = (BaseDrawerActivity) flow.await(BaseDrawerActivity.class, 10000);
		drawer.findViewById(R.id.menu_dpm_btn).performClick();
		return drawer;
	}

	/** Opens the history with 20 more applications in the stand-in: its first page shows 20 of the 22. */
	private BaseDrawerActivity openFirstOfTwoPages(standin.CloudStandIn s) throws Exception {
		addApplications(s, 20);
		BaseDrawerActivity drawer = openHistory();
		assertEquals(20, awaitTitles(20).size());
		return drawer;
	}

	/** Adds n more of the demo user's approved applications to the stand-in, so the history spans two pages. */
	@SuppressWarnings("unchecked")
	private static void addApplications(standin.CloudStandIn s, int n) throws Exception {
		java.lang.reflect.Field state = s.getClass().getDeclaredField("state");
		state.setAccessible(true);
		java.lang.reflect.Field field = state.getType().getDeclaredField("applications");
		field.setAccessible(true);
		List<java.util.Map<String, Object>> applications = (List<java.util.Map<String, Object>>) field.get(state.get(s));
		for (int i = 0; i < n; i++) {
			java.util.Map<String, Object> a = new java.util.LinkedHashMap<>(applications.get(1));
			a.put("id", "app-" + (2000 + i));
			a.put("filename", java.util.Base64.getEncoder().encodeToString(("file" + i + ".txt").getBytes("UTF-8")));
			applications.add(a);
		}
	}

	private List<String> awaitTitles(int n) throws Exception {
		List<String> titles = titles();
		for (int i = 0; i < 40 && titles.size() != n; i++) {
			flow.settle(250);
			titles = titles();
		}
		return titles;
	}

	private List<String> titles() throws Exception {
		List<String> r = new ArrayList<>();
		RecyclerView rv = flow.top().findViewById(R.id.s_dpm_recycler_view);
		if (rv == null || rv.getAdapter() == null) return r;
		for (DPMApplication a : ((DPMRecyclerViewAdapter) rv.getAdapter()).getList())
			if (a.filename != null) r.add(new String(java.util.Base64.getDecoder().decode(a.filename), "UTF-8"));
		return r;
	}

	/** Clicks the row at this position, as a finger does once the list is laid out. */
	private void click(RecyclerView rv, int position) throws Exception {
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		rv.findViewHolderForAdapterPosition(position).itemView.performClick();
		flow.settle(500);
	}

	private static String text(BaseDrawerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
