/*
 * Drives the fragment-based sign-in screen through Robolectric against a CloudStandIn server that
 * is started before and stopped after every test. Each test goes through signIn, which reuses the
 * LoginActivity already on top of the shared Flow or starts one, fills both fields and taps the
 * sign-in button by its label. The test then awaits or settles on the Flow and reads the resulting
 * dialog, next screen or outgoing browser intent. reachesMainScreen holds the common ending: await
 * the camera-upload guide, skip it in its dialog, then await the main folder screen. The Flow, the
 * latest dialog and the app's stored account are shared between steps, so the order of steps
 * inside a test matters.
 */
package com.zallenor.asuswebstorage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.Device;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

/** Sign-in through the fragment-based LoginActivity and LoginTask against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Replaced in startServer before every test, so each test talks to a freshly started server.
	 */
	private standin.CloudStandIn server;
	/**
	 * One Flow per test instance; signIn, tap, settle and await all act on whatever activity it
	 * holds on top.
	 */
	private final Flow flow = new Flow();

	/**
	 * The captcha code the tests type; it reaches the server through a system property.
	 */
	private static final String CAPTCHA = "K7Q2M";

	@Before
	public void startServer() throws Exception {
		// Must be set before start(), because the captcha test later types this same value and
		// expects it to be accepted.
		System.setProperty("standin.captcha", CAPTCHA);
		server = standin.CloudStandIn.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Reusing the sign-in screen already on top lets repeated attempts in one test land on the
	 * same activity; otherwise a fresh one is started with an empty intent.
	 */
	private void signIn(String account, String password) throws Exception {
		Activity login = flow.top() instanceof LoginActivity ? flow.top() : flow.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.username_edit)).setText(account);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		// Pressed through Flow by the button's text rather than by its id.
		flow.tap(login.getString(R.string.common_login_butt));
	}

	/** After sign-in: the camera-upload guide (auto upload is off), skipped, then the main folder screen. */
	private static boolean reachesMainScreen(Flow f) throws Exception {
		// Each wait allows up to ten seconds. The skip button is looked up on the latest dialog
		// because the guide shows its buttons there rather than on the activity.
		assertTrue(f.await(GuideAutoUploadActivity.class, 10000) instanceof GuideAutoUploadActivity);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_guider_skip).performClick();
		return f.await(BaseDrawerActivity.class, 10000) instanceof BaseDrawerActivity;
	}

	/**
	 * A new Flow started from the package's launch intent acts as a cold app start; the earlier
	 * Flow and its activities are not reused.
	 */
	private static Flow restart() throws Exception {
		Flow f = new Flow();
		f.start(SplashActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		return f;
	}

	@Test
	public void signInReachesMainFolderScreenAndRestartSignsInWithoutTheForm() throws Exception {
		signIn("demo@example.com", "demo1234");
		assertTrue(reachesMainScreen(flow));
		// the account remembers that its camera-upload guide was answered
		assertTrue(AwsAccountHelper.getWebstorageAccount(RuntimeEnvironment.getApplication()).isShowCameraUploadGuide());

		// the next start of the app, with the account saved, signs in in the background. An app
		// older than 3.3.3 shows the camera-upload page once more as news (AWSUtility.goNextPage);
		// after that a start goes straight to the main folder screen.
		restart().await(GuideAutoUploadActivity.class, 8000);
		assertTrue(restart().await(BaseDrawerActivity.class, 10000) instanceof BaseDrawerActivity);
	}

	@Test
	public void aTouchBesideTheCameraUploadGuidesButtonsLeavesTheGuideOpen() throws Exception {
		signIn("demo@example.com", "demo1234");
		GuideAutoUploadActivity guide = (GuideAutoUploadActivity) flow.await(GuideAutoUploadActivity.class, 10000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A single ACTION_DOWN at (5, 5) in the guide fragment's view, away from its buttons, with
		// zero down and event times. The dialog captured just before must still be showing
		// afterwards.
		guide.getSupportFragmentManager().findFragmentByTag("Guider").getView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void mfaAccountBindsThisDeviceWithTheMailedTicketThenSignsIn() throws Exception {
		Device.grantPermissions(RuntimeEnvironment.getApplication()); // binding asks for storage
		signIn("mfa@example.com", "mfa12345");
		// There is no screen to await here, so the test settles to let the sign-in task finish and
		// the binding prompt appear.
		flow.settle(2000);
		// the service asks to bind this device first: the binding step replaces the form
		flow.tap(str(R.string.lbl_device_binding_immediately));
		flow.settle(2000);
		((EditText) flow.top().findViewById(R.id.ticket_edit)).setText("135790");
		flow.tap(str(R.string.button_confirm));
		assertTrue(reachesMainScreen(flow));
	}

	@Test
	public void emptyFieldAndWrongPasswordGiveMessagesThenCaptcha() throws Exception {
		// Read without settling: the empty-field message appears straight from the tap.
		signIn("demo@example.com", "");
		assertEquals(str(R.string.dialog_login_fail_empty_msg), Flow.dialogText());
		ShadowDialog.getLatestDialog().dismiss();

		// Two wrong passwords each give the failure dialog. Each dialog is dismissed so that the
		// next signIn finds the form on top and the next dialogText reads a new dialog.
		for (int i = 0; i < 2; i++) {
			signIn("demo@example.com", "wrong-pass");
			flow.settle(2000);
			assertEquals(str(R.string.dialog_login_fail_empty_title), Flow.dialogText());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// the third wrong password: the stand-in asks for a captcha; its code and the right password sign in
		signIn("demo@example.com", "wrong-pass");
		flow.settle(2000);
		// After the third failure the latest dialog holds the captcha field. Dismissing it and
		// signing in again with the right password brings the field back, which is then filled in.
		EditText captcha = ShadowDialog.getLatestDialog().findViewById(R.id.edt_captcha);
		assertNotNull(captcha);
		ShadowDialog.getLatestDialog().dismiss();
		signIn("demo@example.com", "demo1234");
		flow.settle(2000);
		captcha = ShadowDialog.getLatestDialog().findViewById(R.id.edt_captcha);
		// The same value startServer put in the system property.
		captcha.setText(CAPTCHA);
		flow.tap(str(R.string.button_confirm));
		assertTrue(reachesMainScreen(flow));
	}

	@Test
	public void otpAccountOnTheNewSignInScreenIsToldOneTimePasswordsAreNotSupported() throws Exception {
		signIn("otp@example.com", "otp12345");
		flow.settle(2000);
		assertEquals(str(R.string.OTP_nomobilesupport), Flow.dialogText());
	}

	@Test
	public void expiredPasswordOpensTheServicesChangePasswordPage() throws Exception {
		signIn("expired@example.com", "expired123");
		flow.settle(2000);
		assertEquals(str(R.string.password_message_expired), Flow.dialogText());
		flow.tap(str(R.string.header_changepwd));
		// the browser is given the service's page, which returns to the app by its scheme
		String page = flow.outside.get(flow.outside.size() - 1).getDataString();
		assertTrue(page, page.contains("/navigate/pwd/expired/?uid=expired@example.com&pr=aws&ur=pwdexpired"));
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void otpAccountSignsInWithItsSecurityCodeOnTheLegacySignInScreen() throws Exception {
		// The older LoginActivity in view.common is started directly, since signIn only handles
		// the fragment-based one.
		Activity login = flow.start(com.zallenor.asuswebstorage.view.common.LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.username_edit)).setText("otp@example.com");
		((EditText) login.findViewById(R.id.password_edit)).setText("otp12345");
		flow.tap(str(R.string.common_login_butt));
		flow.settle(2000);
		// the stand-in asks for the one-time password: the security-code block replaces the form
		assertTrue(login.findViewById(R.id.otp_block).isShown());
		((EditText) login.findViewById(R.id.otp_edit)).setText("246810");
		// The same sign-in button submits the security code once the block is shown.
		flow.tap(str(R.string.common_login_butt));
		assertTrue(reachesMainScreen(flow));
	}
}
