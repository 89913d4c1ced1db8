package com.zallenor.asuswebstorage.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.capture.Screens;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.handler.ShareFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.capture.ShareUrlCaptureActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.CollaborationBrowseFragment;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CustomSettingActivity;
import com.zallenor.asuswebstorage.view.shared.ShareSettingActivity;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.helper.GetAclHelper;

/** The sharing jobs after sign-in, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/** Public link, copied; a password and an expiry date; a friend opening the link with a wrong password, then the right one; stop sharing. */
	@Test
	public void publicLinkWithPasswordOpenedByFriendThenStopped() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			ShareSettingActivity share = makePublic(drawer, cfg, "Welcome.txt");
			assertTrue(((RadioButton) share.findViewById(R.id.rb_share_setting_public)).isChecked());
			share.findViewById(R.id.btn_share_setting_copy_link).performClick();
			String link = clip(ctx);
			assertTrue(link, link.matches("https://[^/]+/navigate/s/\\S{33}"));

			// a password and an expiry date three days on
			share.findViewById(R.id.btn_share_setting_security).performClick();
			SignedIn.settle(500);
			share.findViewById(R.id.cl_share_security_password).performClick();
			((EditText) share.findViewById(R.id.edt_link_password)).setText("secret");
			share.findViewById(R.id.cl_share_security_dateline).performClick();
			share.findViewById(R.id.btn_share_set_dateline).performClick();
			DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
			java.util.Calendar in3 = java.util.Calendar.getInstance();
			in3.add(java.util.Calendar.DATE, 3);
			pick.updateDate(in3.get(java.util.Calendar.YEAR), in3.get(java.util.Calendar.MONTH), in3.get(java.util.Calendar.DATE));
			pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			SignedIn.settle(300);
			share.findViewById(R.id.btn_share_security_save).performClick();
			SignedIn.settle(2500);
			GetAclResponse acl = acl(cfg, share.entryId);
			assertEquals(1, acl.getIspasswordneeded());
			assertTrue(acl.getExpiredtime(), acl.getExpiredtime().startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(in3.getTime())));

			// the friend opens the link on the phone: the password is asked, a wrong one gets the code's message
			share.finish();
			drawer.finish();
			signIn(ctx, "friend@example.com", "friend1234");
			Screens screens = openLink(ctx, drawer, link);
			assertEquals("AdvanceSharedBrowseActivity", screens.top().getClass().getSimpleName());
			field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("wrong");
			screens.tap(ctx.getString(R.string.Btn_confirm));
			screens.settle(2500);
			assertNotNull(Screens.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ctx.getString(R.string.verification_code_error)));
			// asked again: the right password opens the share
			screens.tap(ctx.getString(R.string.Btn_confirm));
			field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("secret");
			screens.tap(ctx.getString(R.string.Btn_confirm));
			screens.settle(2500);
			assertNotNull(Screens.byText(screens.top().findViewById(R.id.s_browse_list), "Welcome.txt"));
			screens.top().finish();

			// the owner stops sharing: the link is gone
			cfg = signIn(ctx, "demo@example.com", "demo1234");
			share = openShareSetting(mySync(ctx, cfg), cfg, "Welcome.txt");
			share.findViewById(R.id.cl_share_setting_close).performClick();
			Screens.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ctx.getString(R.string.Btn_confirm)).performClick();
			SignedIn.settle(2500);
			assertTrue(((RadioButton) share.findViewById(R.id.rb_share_setting_close)).isChecked());
			assertNull(acl(cfg, share.entryId).getSharecode());
		} finally {
			server.stop();
		}
	}

	/** Stopping a public link, cancelled at the question, is asked again on the next tap. */
	@Test
	public void stopSharingCancelledThenAskedAgain() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			ShareSettingActivity share = makePublic(mySync(ctx, cfg), cfg, "Welcome.txt");
			share.findViewById(R.id.cl_share_setting_close).performClick();
			Screens.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ctx.getString(R.string.app_cancel)).performClick();
			share.findViewById(R.id.cl_share_setting_close).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop();
		}
	}

	/** A folder's link without a password opens on the phone and lists the folder. */
	@Test
	public void folderLinkOpensAndLists() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			makePublic(drawer, cfg, "Documents").findViewById(R.id.btn_share_setting_copy_link).performClick();
			Screens screens = openLink(ctx, drawer, clip(ctx));
			assertNotNull(Screens.byText(screens.top().findViewById(R.id.s_browse_list), "notes.txt"));
		} finally {
			server.stop();
		}
	}

	/** A friend who opened a folder's link with its password, then left the app for a moment, is back on the folder without being asked again. */
	@Test
	public void linkPasswordNotAskedAgainOnReturn() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			ShareSettingActivity share = makePublic(drawer, cfg, "Documents");
			share.findViewById(R.id.btn_share_setting_copy_link).performClick();
			String link = clip(ctx);
			share.findViewById(R.id.btn_share_setting_security).performClick();
			SignedIn.settle(500);
			share.findViewById(R.id.cl_share_security_password).performClick();
			((EditText) share.findViewById(R.id.edt_link_password)).setText("secret");
			share.findViewById(R.id.btn_share_security_save).performClick();
			SignedIn.settle(2500);
			share.finish();
			drawer.finish();
			signIn(ctx, "friend@example.com", "friend1234");
			Screens screens = openLink(ctx, drawer, link);
			field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("secret");
			screens.tap(ctx.getString(R.string.Btn_confirm));
			screens.settle(2500);
			android.app.Activity browse = screens.top();
			// the friend looks at another app and comes back
			android.app.Instrumentation back = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
			back.callActivityOnPause(browse);
			back.callActivityOnResume(browse);
			screens.settle(2500);
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertTrue("the password is asked again", !d.isShowing() || Screens.byText(d.getWindow().getDecorView(), ctx.getString(R.string.popup_window_verification_title)) == null);
			assertNotNull(Screens.byText(browse.findViewById(R.id.s_browse_list), "notes.txt"));
		} finally {
			server.stop();
		}
	}

	/** A file's "Share" (FilePreviewActivity.shareFunction) lists the apps that take a link; one gets the link, the file made public first. */
	@Test
	public void linkSharedToAnotherApp() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			// a mail app on the phone
			android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
			mail.activityInfo = new android.content.pm.ActivityInfo();
			mail.activityInfo.packageName = "com.example.mail";
			mail.activityInfo.name = "com.example.mail.Compose";
			mail.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
			mail.activityInfo.applicationInfo.packageName = "com.example.mail";
			mail.nonLocalizedLabel = "Mail";
			shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			FsInfo welcome = null;
			for (Object f : ((FsInfoRecyclerViewAdapter) ((RecyclerView) drawer.findViewById(R.id.s_browse_recycler_view)).getAdapter()).getList()) if ("Welcome.txt".equals(((FsInfo) f).display)) welcome = (FsInfo) f;
			new ShareEarlyTypeFunctionHandler(drawer, cfg).goShareFunction(welcome);
			SignedIn.settle(300);
			View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertNotNull(Screens.byText(chooser, ctx.getString(R.string.share_menu_copy_share_link)));
			View app = Screens.byText(chooser, "Mail");
			assertNotNull(app);
			while (!(app.getParent() instanceof android.widget.ListView)) app = (View) app.getParent();
			android.widget.ListView apps = (android.widget.ListView) app.getParent();
			apps.performItemClick(app, apps.indexOfChild(app), 0);
			SignedIn.settle(3000);
			Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (sent != null && sent.getComponent() != null && !"com.example.mail".equals(sent.getComponent().getPackageName())) sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull(sent);
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			String code = acl(cfg, welcome.id).getSharecode();
			assertNotNull(code);
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("/navigate/s/" + code));
		} finally {
			server.stop();
		}
	}

	/** A public file's sharing settings list: its menu's share action mails the share link. */
	@Test
	public void publicShareSettingsMenuMailsTheLink() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			String id = makePublic(mySync(ctx, cfg), cfg, "Welcome.txt").entryId;
			Intent i = new Intent(ctx, CustomSettingActivity.class).putExtra("entryId", id).putExtra("isFolder", false);
			CustomSettingActivity s = Robolectric.buildActivity(CustomSettingActivity.class, i).setup().get();
			SignedIn.settle(2500);
			assertNotNull("share action on the menu", ((androidx.appcompat.widget.Toolbar) s.findViewById(R.id.toolbar)).getMenu().findItem(R.id.custom_setting_menu_share));
			shadowOf(s).clickMenuItem(R.id.custom_setting_menu_share);
			SignedIn.settle(2500);
			Intent sent = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("/navigate/s/" + acl(cfg, id).getSharecode()));
		} finally {
			server.stop();
		}
	}

	/** A friend saves demo's share code in the share collection, browses it, and finds it there afterwards. */
	@Test
	public void shareCodeSavedToCollectionAndBrowsed() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			String code = shareCode(mySync(ctx, cfg), cfg, "Documents");
			assertTrue(code, code.matches("\\d{6}"));

			// the friend types the code into the share collection's "add share code"
			cfg = signIn(ctx, "friend@example.com", "friend1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			saveCode(drawer, code);
			assertTrue(names(drawer).toString(), names(drawer).containsAll(java.util.List.of("notes.txt", "report.txt")));

			// back in the share collection the share is kept; opening it browses it again
			drawer.onBackPressed();
			SignedIn.settle(3000);
			assertEquals(1, names(drawer).size());
			assertEquals("Documents", new ShareCollection(names(drawer).get(0)).getDisplay());
			((RecyclerView) drawer.findViewById(R.id.s_browse_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
			SignedIn.settle(3000);
			assertTrue(names(drawer).toString(), names(drawer).contains("notes.txt"));
		} finally {
			server.stop();
		}
	}

	/** A shared file's code saved in the share collection: its row shows the file's name. */
	@Test
	public void sharedFileCodeSavedUnderItsName() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			saveCode(drawer, shareCode(drawer, cfg, "Welcome.txt"));
			drawer.onBackPressed();
			SignedIn.settle(3000);
			View row = ((RecyclerView) drawer.findViewById(R.id.s_browse_recycler_view)).findViewHolderForAdapterPosition(0).itemView;
			assertEquals("Welcome.txt", ((android.widget.TextView) row.findViewById(R.id.toptext)).getText().toString());
		} finally {
			server.stop();
		}
	}

	/** Demo creates a collaboration folder, invites the friend (read-only), lets them edit; the friend finds and browses it. */
	@Test
	public void collaborationFolderMemberInvitedAndRightsChanged() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			drawer.shareCollaborationBtFunction(CollaborationBrowseFragment.TO_OTHERS);
			SignedIn.settle(2500);
			drawer.findViewById(R.id.fab).performClick();
			SignedIn.settle(300);
			field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Team");
			((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			SignedIn.settle(3000);

			// the new folder's share settings open: its members, add the friend
			Intent started = null;
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) if (i.getComponent().getClassName().endsWith("ShareSettingActivity")) started = i;
			assertNotNull(started);
			ShareSettingActivity share = Robolectric.buildActivity(ShareSettingActivity.class, started).setup().get();
			SignedIn.settle(2500);
			share.findViewById(R.id.cl_share_setting_close_coll_share).performClick();
			SignedIn.settle(2500);
			share.findViewById(R.id.btn_share_setting_manage_member).performClick();
			SignedIn.settle(1000);
			shadowOf(share).clickMenuItem(R.id.toolbar_add);
			SignedIn.settle(1000);
			((EditText) share.findViewById(R.id.ed_add_member_id)).setText("friend@example.com");
			share.findViewById(R.id.btn_add_member_save).performClick();
			SignedIn.settle(2500);
			assertEquals("44", memberRight(cfg, "Team"));

			// the friend's right: from read-only to editable
			RecyclerView members = share.findViewById(R.id.rv_share_members);
			members.measure(0, 0);
			members.layout(0, 0, 1000, 1000);
			members.findViewHolderForAdapterPosition(0).itemView.performClick();
			SignedIn.settle(500);
			ShadowDialog.getLatestDialog().findViewById(R.id.cl_share_member_detail_editable).performClick();
			SignedIn.settle(2500);
			assertEquals("ff", memberRight(cfg, "Team"));
			// demo's "shared by me" tab lists it
			drawer.shareCollaborationBtFunction(null);
			SignedIn.settle(3000);
			drawer.findViewById(R.id.s_coll_borwse_by_me_btn).performClick();
			SignedIn.settle(3000);
			assertEquals(java.util.List.of("Team"), collNames(drawer));

			// the friend: "shared with me" lists it, and it opens
			share.finish();
			drawer.finish();
			cfg = signIn(ctx, "friend@example.com", "friend1234");
			drawer = mySync(ctx, cfg);
			drawer.shareCollaborationBtFunction(CollaborationBrowseFragment.FROM_OTHERS);
			SignedIn.settle(3000);
			RecyclerView list = drawer.findViewById(R.id.s_coll_recycler_view);
			int team = -1;
			java.util.List<?> rows = ((FsInfoRecyclerViewAdapter) list.getAdapter()).getList();
			for (int p = 0; p < rows.size(); p++) if ("Team".equals(((FsInfo) rows.get(p)).display)) team = p;
			assertTrue(team >= 0);
			assertEquals("ff", ((FsInfo) rows.get(team)).privilege);
			list.measure(0, 0);
			list.layout(0, 0, 1000, 1000);
			list.findViewHolderForAdapterPosition(team).itemView.performClick();
			SignedIn.settle(3000);
			assertEquals("CollaborationEditByOthersBrowseFragment", drawer.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getClass().getSimpleName());
		} finally {
			server.stop();
		}
	}

	/** A collaboration folder made on the empty "shared by me" list shows on it once back from the new folder. */
	@Test
	public void collaborationFolderMadeOnTheEmptyListShows() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			BaseDrawerActivity drawer = mySync(ctx, signIn(ctx, "demo@example.com", "demo1234"));
			drawer.shareCollaborationBtFunction(CollaborationBrowseFragment.TO_OTHERS);
			SignedIn.settle(2500);
			drawer.findViewById(R.id.fab).performClick();
			SignedIn.settle(300);
			field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Team");
			((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			SignedIn.settle(3000);
			drawer.onBackPressed();
			SignedIn.settle(3000);
			assertEquals(java.util.List.of("Team"), collNames(drawer));
			assertEquals(View.VISIBLE, drawer.findViewById(R.id.s_coll_recycler_view).getVisibility());
		} finally {
			server.stop();
		}
	}

	/** Demo's project spaces and "shared with me" list the friend's folder; demo drops out of it, and it leaves the list. */
	@Test
	public void projectSpaceAndSharedWithMeThenRejected() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = signIn(ctx, "demo@example.com", "demo1234");
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			drawer.mProjectSpaceBtFunction(null);
			SignedIn.settle(3000);
			assertEquals(java.util.List.of("Holiday plans"), collNames(drawer));

			drawer.shareCollaborationBtFunction(null);
			SignedIn.settle(3000);
			assertEquals(java.util.List.of("Holiday plans"), collNames(drawer));
			RecyclerView list = drawer.findViewById(R.id.s_coll_recycler_view);
			list.measure(0, 0);
			list.layout(0, 0, 1000, 1000);
			list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_menu).performClick();
			SignedIn.settle(500);
			RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.listMenuBottomSheetPageView);
			sheet.measure(0, 0);
			sheet.layout(0, 0, 1000, 3000);
			View drop = Screens.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ctx.getString(R.string.drop_out));
			while (!drop.isClickable()) drop = (View) drop.getParent();
			drop.performClick();
			SignedIn.settle(500);
			((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			SignedIn.settle(2500);
			assertEquals(java.util.List.of(), collNames(drawer));
			drawer.shareCollaborationBtFunction(null);
			SignedIn.settle(3000);
			assertEquals(java.util.List.of(), collNames(drawer));
		} finally {
			server.stop();
		}
	}

	/** The names in the collaboration or project space list. */
	static java.util.List<String> collNames(BaseDrawerActivity drawer) {
		java.util.List<String> n = new java.util.ArrayList<>();
		RecyclerView r = drawer.findViewById(R.id.s_coll_recycler_view);
		for (Object f : ((FsInfoRecyclerViewAdapter) r.getAdapter()).getList()) n.add(((FsInfo) f).display);
		return n;
	}

	/** The right demo's folder gives the friend, as the owner's ACL list reads it. */
	private static String memberRight(ApiConfig cfg, String folder) throws Exception {
		String id = null;
		net.obmevia.aws.api.entity.BrowseFolderResponse r = (net.obmevia.aws.api.entity.BrowseFolderResponse) new net.obmevia.aws.api.helper.BrowseFolderHelper(cfg.MySyncFolderId, 1, 0, false, 500, -1).process(cfg);
		for (net.obmevia.aws.api.entity.FolderInfo f : r.getFolderList()) if (f.getDisplay().equals(folder)) id = f.getId();
		GetAclResponse acl = (GetAclResponse) new GetAclHelper(true, id, null, 1).process(cfg);
		for (net.obmevia.aws.api.entity.Acl a : acl.getAcls()) if (a.shareForUserid.equalsIgnoreCase("friend@example.com")) return a.privilege;
		return null;
	}

	/** The names in the main screen's list. */
	static java.util.List<String> names(BaseDrawerActivity drawer) {
		java.util.List<String> n = new java.util.ArrayList<>();
		RecyclerView r = drawer.findViewById(R.id.s_browse_recycler_view);
		if (r == null || r.getAdapter() == null) return n;
		for (Object f : ((FsInfoRecyclerViewAdapter) r.getAdapter()).getList()) n.add(((FsInfo) f).display);
		return n;
	}

	/** The sharing settings of an entry on the drawer's list, its link made public. */
	static ShareSettingActivity makePublic(BaseDrawerActivity drawer, ApiConfig cfg, String name) throws Exception {
		ShareSettingActivity share = openShareSetting(drawer, cfg, name);
		share.findViewById(R.id.cl_share_setting_public).performClick();
		SignedIn.settle(2500);
		return share;
	}

	/** The share code of an entry on the drawer's list: its sharing settings made public, then "Get share code". */
	static String shareCode(BaseDrawerActivity drawer, ApiConfig cfg, String name) throws Exception {
		makePublic(drawer, cfg, name).findViewById(R.id.btn_share_setting_share_code).performClick();
		SignedIn.settle(2500);
		return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ibon_dialog_ibon_sharecode_txt)).getText().toString();
	}

	/** The share collection's "add share code" with this code: the share opens, and is saved. */
	static void saveCode(BaseDrawerActivity drawer, String code) throws Exception {
		drawer.shareCollectionBtFunction(null);
		SignedIn.settle(2500);
		shadowOf(drawer).clickMenuItem(R.id.menu_input_sharecode);
		SignedIn.settle(300);
		field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(code);
		Screens.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), drawer.getString(R.string.Btn_confirm)).performClick();
		SignedIn.settle(4000);
	}

	/** The text copied last. */
	static String clip(Context ctx) {
		return ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** Another app opens this link on the phone: the app's capture screen for it starts (the screens opened before are done with). */
	static Screens openLink(Context ctx, BaseDrawerActivity drawer, String link) throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		while (shadowOf(drawer).getNextStartedActivityForResult() != null) ;
		Screens screens = new Screens();
		screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(ctx, ShareUrlCaptureActivity.class), -1);
		screens.settle(3000);
		return screens;
	}

	/** Signs in as LoginTask does, then reads the relay versions as AWSUtility.goNextPage does on the way to the first screen. */
	static ApiConfig signIn(Context ctx, String user, String password) throws Exception {
		ApiConfig cfg = SignedIn.as(ctx, user, password);
		ctx.getSharedPreferences("aws", Context.MODE_PRIVATE).edit().clear().commit();
		AWSUtility.getInfoRelayVersion(ctx, cfg);
		SignedIn.until(() -> SharedPreferencesUtility.getInfoRelayVersion(ctx) != null);
		return cfg;
	}

	private static GetAclResponse acl(ApiConfig cfg, String entryId) throws Exception {
		return (GetAclResponse) new GetAclHelper(false, entryId, null, 1).process(cfg);
	}

	/** The first text field under v. */
	static EditText field(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText f = field(((android.view.ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The main screen on My Sync Folder as the app opens it after sign-in. */
	static BaseDrawerActivity mySync(Context ctx, ApiConfig cfg) throws Exception {
		Intent i = new Intent(ctx, BaseDrawerActivity.class);
		i.putExtra("fi.id", cfg.MySyncFolderId);
		i.putExtra("fi.display", ctx.getString(R.string.navigate_root_my_syncfolder));
		i.putExtra("fi.isbackup", "0");
		i.putExtra("now_browse_type", -511);
		BaseDrawerActivity drawer = Robolectric.buildActivity(BaseDrawerActivity.class, i).setup().get();
		SignedIn.settle(3000);
		return drawer;
	}

	/** The row menu's "Sharing settings" (FsMenuComponent.goShareSettingView): the share settings screen of that row. */
	static ShareSettingActivity openShareSetting(BaseDrawerActivity drawer, ApiConfig cfg, String name) throws Exception {
		FsInfoRecyclerViewAdapter a = (FsInfoRecyclerViewAdapter) ((RecyclerView) drawer.findViewById(R.id.s_browse_recycler_view)).getAdapter();
		int pos = -1;
		for (int p = 0; p < a.getList().size(); p++) if (name.equals(((FsInfo) a.getList().get(p)).display)) pos = p;
		new ShareFunctionHandler(drawer, cfg, a).goShareFunction(pos);
		Intent started = shadowOf(drawer).getNextStartedActivity();
		ShareSettingActivity s = Robolectric.buildActivity(ShareSettingActivity.class, started).setup().get();
		SignedIn.settle(2500);
		return s;
	}
}
