package com.zallenor.asuswebstorage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.view.common.LoginActivity;
import com.zallenor.asuswebstorage.view.common.RegisterPage1Activity;
import com.zallenor.asuswebstorage.view.common.SettingAccountActivity;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;

/** Sign-up with email and password creates the account and signs it in; sign-out returns to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndOutTest {
	private standin.CloudStandIn server;
	private final Flow flow = new Flow();

	@Before
	public void startServer() throws Exception {
		server = standin.CloudStandIn.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void signUpCreatesTheAccountAndSignsIn() throws Exception {
		RegisterActivity r = (RegisterActivity) flow.start(RegisterActivity.class, new Intent());
		r.registerAccount("newuser@example.com", "newpass12", "US", "1990/01/01", true, false);
		// the sign-in screen opens with the new account and signs it in
		assertTrue(flow.await(GuideAutoUploadActivity.class, 15000) instanceof GuideAutoUploadActivity);
		assertEquals("newuser@example.com", ASUSWebstorage.getApiCfg("0").userid);
	}

	@Test
	public void signUpPagesOfTheSignInScreenCreateTheAccountAndSignIn() throws Exception {
		flow.start(LoginActivity.class, new Intent());
		click(R.id.registered_btn);
		// page 1: a birthday old enough for the country's age limit
		pickBirthdayAndGoOn();
		// page 2: the account, its password twice and both policies
		Activity page = flow.top();
		((EditText) page.findViewById(R.id.edit_username)).setText("pages@example.com");
		((EditText) page.findViewById(R.id.edit_pwd)).setText("newpass12");
		((EditText) page.findViewById(R.id.edit_confirm_pwd)).setText("newpass12");
		((CheckBox) page.findViewById(R.id.checkbox_brireria_policy)).setChecked(true);
		((CheckBox) page.findViewById(R.id.checkbox_asus_policy)).setChecked(true);
		click(R.id.btn_next_step);
		// page 3: sign up; the sign-in screen then signs the new account in
		click(R.id.btn_register);
		assertTrue(flow.await(GuideAutoUploadActivity.class, 15000) instanceof GuideAutoUploadActivity);
		assertEquals("pages@example.com", ASUSWebstorage.getApiCfg("0").userid);
	}

	@Test
	@Config(qualifiers = "en") // a device locale without a country: none in the list matches it
	public void signUpPageOnePassesOnTheCountryItShows() throws Exception {
		flow.start(RegisterPage1Activity.class, new Intent());
		flow.settle(1000);
		pickBirthdayAndGoOn();
		// page 1 shows the first country of the list, Andorra; page 2 gets its code
		assertEquals("AD", flow.top().getIntent().getStringExtra("userCountryCode"));
	}

	@Test
	public void signUpPageOneSaysSoWhenTheCountriesCannotLoad() throws Exception {
		server.stop();
		flow.start(RegisterPage1Activity.class, new Intent());
		flow.settle(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_na_server), Flow.dialogText());
	}

	/** Page 1: a birthday old enough for the country's age limit, then Next. */
	private void pickBirthdayAndGoOn() throws Exception {
		click(R.id.btn_birthday_selector);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 0, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flow.settle(300);
		click(R.id.btn_next_step);
	}

	private void click(int id) throws Exception {
		flow.top().findViewById(id).performClick();
		flow.settle(1000);
	}

	@Test
	public void signOutReturnsToSignIn() throws Exception {
		SignedIn.demo(RuntimeEnvironment.getApplication());
		ServiceInstance.getInstance().nowUseAccount.hasShowCameraUploadGuide = "Y"; // demo answered the camera-upload guide

		flow.start(SettingAccountActivity.class, new Intent());
		flow.tap(RuntimeEnvironment.getApplication().getString(R.string.drop_out));
		flow.tap(RuntimeEnvironment.getApplication().getString(R.string.Btn_confirm));
		assertTrue(flow.await(LoginActivity.class, 5000) instanceof LoginActivity);
		assertTrue(ASUSWebstorage.userIdIsEmpty(ASUSWebstorage.getApiCfg("0")));
		// the next user to sign in gets their own account row, not demo's: their guide is still to come
		SignedIn.as(RuntimeEnvironment.getApplication(), "friend@example.com", "friend1234");
		assertFalse(ServiceInstance.getInstance().nowUseAccount.isShowCameraUploadGuide());
	}
}
