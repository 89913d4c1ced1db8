package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.login.Flow;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.teltario.service.AccountAuthenticator.WebStorageLoginActivity;

/**
 * The phone's account settings add the app's account: the system binds the authenticator
 * service the manifest names, asks it to add an account, opens the sign-in screen it hands back, and
 * gets the account once the user has signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Test
	public void addsAccountThroughAuthenticatorAndSignsIn() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			String type = app.getString(R.string.account_type);
			// an installed app is signed (the authenticator looks for its own sign-in screen by signature)
			org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new android.content.pm.Signature[] { new android.content.pm.Signature("0a0b0c") };
			// the caller is the system's account manager, which holds this permission
			org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
			Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
			List<ResolveInfo> services = app.getPackageManager().queryIntentServices(bind, 0);
			assertEquals(1, services.size());
			bind.setClassName(app, services.get(0).serviceInfo.name);
			android.app.Service service = Robolectric.buildService(Class.forName(services.get(0).serviceInfo.name).asSubclass(android.app.Service.class), bind).create().get();
			IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));

			Bundle[] answer = new Bundle[2];
			IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
				public void onResult(Bundle value) {
					answer[answer[0] == null ? 0 : 1] = value;
				}

				public void onRequestContinued() {
				}

				public void onError(int errorCode, String errorMessage) {
					throw new AssertionError(errorCode + " " + errorMessage);
				}
			};
			authenticator.addAccount(response, type, null, null, new Bundle());
			Intent signIn = answer[0].getParcelable(AccountManager.KEY_INTENT);
			assertEquals(WebStorageLoginActivity.class.getName(), signIn.getComponent().getClassName());

			ActivityController<WebStorageLoginActivity> screen = Robolectric.buildActivity(WebStorageLoginActivity.class, signIn).setup();
			WebStorageLoginActivity a = screen.get();
			((EditText) a.findViewById(R.id.username_edit)).setText("demo@example.com");
			((EditText) a.findViewById(R.id.password_edit)).setText("demo1234");
			a.findViewById(R.id.login_rulesave_btn).performClick();
			SignedIn.until(() -> answer[1] != null);

			assertNotNull("no result for the account settings", answer[1]);
			assertEquals("demo@example.com", answer[1].getString(AccountManager.KEY_ACCOUNT_NAME));
			Account[] accounts = AccountManager.get(app).getAccountsByType(type);
			assertEquals(1, accounts.length);
			assertEquals("demo@example.com", accounts[0].name);
			assertEquals("demo@example.com", ASUSWebstorage.getApiCfg("0").userid);

			// the app, started from the launcher, is signed in with it: past the sign-in to the camera-upload guide
			Flow launcher = new Flow();
			launcher.start(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			assertTrue(launcher.await(GuideAutoUploadActivity.class, 10000) instanceof GuideAutoUploadActivity);
		} finally {
			s.stop();
		}
	}

	/** The third wrong password on that sign-in screen: the service asks for a captcha, and the screen shows it. */
	@Test
	public void thirdWrongPasswordShowsTheCaptcha() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			WebStorageLoginActivity a = Robolectric.buildActivity(WebStorageLoginActivity.class,
					new Intent(app, WebStorageLoginActivity.class)).setup().get();
			((EditText) a.findViewById(R.id.username_edit)).setText("demo@example.com");
			((EditText) a.findViewById(R.id.password_edit)).setText("wrong-pass");
			for (int i = 0; i < 3; i++) {
				a.findViewById(R.id.login_rulesave_btn).performClick();
				SignedIn.settle(2000);
			}
			assertEquals(View.VISIBLE, a.findViewById(R.id.captcha_block).getVisibility());
		} finally {
			s.stop();
		}
	}

	/** Opening that sign-in screen while signed in with the account present: it shows its waiting dialog while it fetches a fresh token, then hands back the account and token. */
	@Test
	public void signedInScreenWaitsThenHandsBackTheToken() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			String token = SignedIn.demo(app).getToken();
			AccountManager.get(app).addAccountExplicitly(new Account("demo@example.com", app.getString(R.string.account_type)), "demo1234", null);
			WebStorageLoginActivity a = Robolectric.buildActivity(WebStorageLoginActivity.class,
					new Intent(app, WebStorageLoginActivity.class)).create().get();
			assertFalse("the screen finished inside onCreate", a.isFinishing());
			Dialog waiting = ShadowDialog.getLatestDialog();
			assertTrue("no waiting dialog showing", waiting instanceof ProgressDialog && waiting.isShowing());
			assertEquals(app.getText(R.string.system_in_processing_msg).toString(),
					String.valueOf(org.robolectric.Shadows.shadowOf((ProgressDialog) waiting).getMessage()));

			SignedIn.until(a::isFinishing);
			ShadowActivity screen = org.robolectric.Shadows.shadowOf(a);
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_OK, screen.getResultCode());
			assertEquals("demo@example.com", screen.getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
			assertTrue(screen.getResultIntent().getExtras().containsKey(AccountManager.KEY_AUTHTOKEN));
			assertNotEquals("no fresh token", token, ASUSWebstorage.getApiCfg("0").getToken());
		} finally {
			s.stop();
		}
	}

	/** The same, with only another user's account on the phone: that one goes and the signed-in user's account takes its place. */
	@Test
	public void signedInScreenAddsTheSignedInAccountInPlaceOfAnother() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			String type = app.getString(R.string.account_type);
			SignedIn.demo(app);
			AccountManager.get(app).addAccountExplicitly(new Account("other@example.com", type), "other1234", null);
			WebStorageLoginActivity a = Robolectric.buildActivity(WebStorageLoginActivity.class,
					new Intent(app, WebStorageLoginActivity.class)).create().get();
			SignedIn.until(a::isFinishing);
			assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
			Account[] accounts = AccountManager.get(app).getAccountsByType(type);
			assertEquals(1, accounts.length);
			assertEquals("demo@example.com", accounts[0].name);
		} finally {
			s.stop();
		}
	}
}
