package com.zallenor.asuswebstorage.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import net.obmevia.aws.api.ApiConfig;

/** Test support: demo@example.com signed in as LoginTask leaves it, and letting the app run. */
final class SdkSignIn {
	private SdkSignIn() {
	}

	static ApiConfig demo(Context ctx) throws Exception {
		ASUSWebstorage.clearAccountAndApiCfg();
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = ConfigUtility.bypassSSL(ctx);
		assertEquals(LoginHandler.AAAStatus.OK, LoginHandler.doLogin(ctx, "demo@example.com", "demo1234", "", true, cfg));
		return ASUSWebstorage.getApiCfg("0");
	}

	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}
}
