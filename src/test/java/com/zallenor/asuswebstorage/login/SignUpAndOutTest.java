package com.zallenor.asuswebstorage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.GuideAutoUploadActivity;
import com.zallenor.asuswebstorage.view.common.LoginActivity;
import com.zallenor.asuswebstorage.view.common.SettingAccountActivity;
import com.zallenor.asuswebstorage.view.common.register.RegisterActivity;

import net.obmevia.aws.api.ApiConfig;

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
	public void signOutReturnsToSignIn() throws Exception {
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = ConfigUtility.bypassSSL(RuntimeEnvironment.getApplication());
		if (ConfigUtility.getConfigServiceGateway(RuntimeEnvironment.getApplication()) != null)
			cfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(RuntimeEnvironment.getApplication());
		assertEquals(LoginHandler.AAAStatus.OK, LoginHandler.doLogin(RuntimeEnvironment.getApplication(), "demo@example.com", "demo1234", "", true, cfg));

		flow.start(SettingAccountActivity.class, new Intent());
		flow.tap(RuntimeEnvironment.getApplication().getString(R.string.drop_out));
		flow.tap(RuntimeEnvironment.getApplication().getString(R.string.Btn_confirm));
		assertTrue(flow.await(LoginActivity.class, 5000) instanceof LoginActivity);
		assertTrue(ASUSWebstorage.userIdIsEmpty(ASUSWebstorage.getApiCfg("0")));
	}
}
