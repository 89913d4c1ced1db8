package com.zallenor.asuswebstorage.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import net.obmevia.aws.api.ApiConfig;

/**
 * The browse jobs on My Sync Folder after sign-in: BaseDrawerActivity opened the way
 * ClearTaskSwitchServiceActivity opens it once GoMySyncTask found the folder, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	private BaseDrawerActivity drawer;

	@Test
	public void browseOpenCreateRenameDelete() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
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

			// rename a file (its extension is kept)
			menuOf("Welcome.txt", drawer.getString(R.string.long_click_rename));
			edit().setText("Hello");
			click(text(drawer.getString(R.string.app_ok)));
			settle(2500);
			assertTrue(names().contains("Hello.txt"));

			// delete it: it leaves the list
			menuOf("Hello.txt", drawer.getString(R.string.long_click_delete));
			click(text(drawer.getString(R.string.Btn_confirm)));
			settle(3000);
			assertFalse(names().contains("Hello.txt"));
		} finally {
			server.stop();
		}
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
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = ConfigUtility.bypassSSL(ctx);
		if (ConfigUtility.getConfigServiceGateway(ctx) != null) cfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(ctx);
		assertEquals(LoginHandler.AAAStatus.OK, LoginHandler.doLogin(ctx, "demo@example.com", "demo1234", "", true, cfg));
		ApiConfig now = ASUSWebstorage.getApiCfg("0");
		now.MySyncFolderId = AWSUtil.getmysyncfolder(ctx);
		Intent i = new Intent(ctx, BaseDrawerActivity.class);
		i.putExtra("fi.id", now.MySyncFolderId);
		i.putExtra("fi.display", ctx.getString(R.string.navigate_root_my_syncfolder));
		i.putExtra("fi.isbackup", "0");
		i.putExtra("now_browse_type", -511);
		drawer = Robolectric.buildActivity(BaseDrawerActivity.class, i).setup().get();
		settle(3000);
	}

	private RecyclerView list() {
		return drawer.findViewById(R.id.s_browse_recycler_view);
	}

	private List<String> names() {
		List<String> r = new ArrayList<>();
		for (FsInfo f : ((FsInfoRecyclerViewAdapter) list().getAdapter()).getList()) r.add(f.display);
		return r;
	}

	private View row(String name) {
		RecyclerView rv = list();
		rv.scrollToPosition(Math.max(0, names().indexOf(name)));
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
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
			menu.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(menu.getHeight(), View.MeasureSpec.EXACTLY));
			menu.layout(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getBottom());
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
