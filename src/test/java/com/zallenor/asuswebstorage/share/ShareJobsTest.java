package com.zallenor.asuswebstorage.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.handler.ShareFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.shared.ShareSettingActivity;

import net.obmevia.aws.api.ApiConfig;

/** The sharing jobs after sign-in, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	@Test
	public void publicLinkCopied() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ApiConfig cfg = SignedIn.demo(ctx);
			BaseDrawerActivity drawer = mySync(ctx, cfg);
			ShareSettingActivity share = openShareSetting(drawer, cfg, "Welcome.txt");
			share.findViewById(R.id.cl_share_setting_public).performClick();
			SignedIn.settle(2500);
			assertTrue(((android.widget.RadioButton) share.findViewById(R.id.rb_share_setting_public)).isChecked());
			net.obmevia.aws.api.entity.GetAclResponse acl = (net.obmevia.aws.api.entity.GetAclResponse) new net.obmevia.aws.api.helper.GetAclHelper(false, share.entryId, null, 1).process(com.zallenor.asuswebstorage.ASUSWebstorage.getApiCfg("0"));
			System.out.println("ACL " + acl.getSharecode() + " " + acl.getNonMemberPrivilege());
			System.out.println("DBG " + com.zallenor.asuswebstorage.ASUSWebstorage.getApiCfg("0").enableCreatePublicShare + " " + ShadowToast.getTextOfLatestToast() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " relay=" + com.zallenor.asuswebstorage.utility.SharedPreferencesUtility.getInfoRelayVersion(ctx));
			dump(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
			for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) if (t.getKey().getName().contains("AsyncTask")) { System.out.println("DBGT " + t.getKey().getName()); for (StackTraceElement el : t.getValue()) System.out.println("DBGT   " + el); }
			share.findViewById(R.id.btn_share_setting_copy_link).performClick();
			String link = ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
			System.out.println("LINK " + link);
			assertTrue(link.contains("/navigate/s/"));

			// a password and an expiry date on the link
			share.findViewById(R.id.btn_share_setting_security).performClick();
			SignedIn.settle(500);
			share.findViewById(R.id.cl_share_security_password).performClick();
			((android.widget.EditText) share.findViewById(R.id.edt_link_password)).setText("secret");
			share.findViewById(R.id.cl_share_security_dateline).performClick();
			share.findViewById(R.id.btn_share_set_dateline).performClick();
			android.app.DatePickerDialog pick = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
			java.util.Calendar in3 = java.util.Calendar.getInstance();
			in3.add(java.util.Calendar.DATE, 3);
			pick.updateDate(in3.get(java.util.Calendar.YEAR), in3.get(java.util.Calendar.MONTH), in3.get(java.util.Calendar.DATE));
			pick.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			share.findViewById(R.id.btn_share_security_save).performClick();
			SignedIn.settle(2500);

			// friend opens the link: the password is asked, a wrong one gets the code's message
			signIn(ctx, "friend@example.com", "friend1234");
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			android.app.Activity capture = Robolectric.buildActivity(com.zallenor.asuswebstorage.view.capture.ShareUrlCaptureActivity.class, view).setup().get();
			SignedIn.settle(3000);
			android.app.Activity a = follow(capture);
			System.out.println("NOW " + a);
			a = follow(a);
			System.out.println("NOW " + a + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}

	private static void signIn(Context ctx, String user, String pwd) throws Exception {
		com.zallenor.asuswebstorage.ASUSWebstorage.clearAccountAndApiCfg();
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = com.zallenor.asuswebstorage.utility.ConfigUtility.bypassSSL(ctx);
		assertEquals(com.zallenor.asuswebstorage.handler.LoginHandler.AAAStatus.OK, com.zallenor.asuswebstorage.handler.LoginHandler.doLogin(ctx, user, pwd, "", true, cfg));
	}

	/** The activity the given one started, set up. */
	@SuppressWarnings("unchecked")
	private static android.app.Activity follow(android.app.Activity from) throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		android.app.Activity a = Robolectric.buildActivity((Class<android.app.Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		SignedIn.settle(3000);
		return a;
	}

	static void dump(android.view.View v) {
		if (v instanceof android.widget.TextView) System.out.println("DBGV " + ((android.widget.TextView) v).getText());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i));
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

	/** The entry menu's Share (FsMenuComponent.goShareSettingView): the share settings screen of that row. */
	static ShareSettingActivity openShareSetting(BaseDrawerActivity drawer, ApiConfig cfg, String name) throws Exception {
		FsInfoRecyclerViewAdapter a = (FsInfoRecyclerViewAdapter) ((androidx.recyclerview.widget.RecyclerView) drawer.findViewById(R.id.s_browse_recycler_view)).getAdapter();
		int pos = -1;
		for (int p = 0; p < a.getList().size(); p++) if (name.equals(((FsInfo) a.getList().get(p)).display)) pos = p;
		new ShareFunctionHandler(drawer, cfg, a).goShareFunction(pos);
		Intent started = shadowOf(drawer).getNextStartedActivity();
		ShareSettingActivity s = Robolectric.buildActivity(ShareSettingActivity.class, started).setup().get();
		SignedIn.settle(2500);
		return s;
	}
}
