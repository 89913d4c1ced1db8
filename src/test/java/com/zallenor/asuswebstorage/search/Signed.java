package com.zallenor.asuswebstorage.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import net.obmevia.aws.api.ApiConfig;

/** Test support: signs a user in as LoginTask does (LoginHandler, account saved) and lets tasks run. */
public final class Signed {
	private Signed() {
	}

	public static ApiConfig in(Context ctx, String user, String password) throws Exception {
		ASUSWebstorage.clearAccountAndApiCfg();
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = ConfigUtility.bypassSSL(ctx);
		if (ConfigUtility.getConfigServiceGateway(ctx) != null) cfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(ctx);
		assertEquals(LoginHandler.AAAStatus.OK, LoginHandler.doLogin(ctx, user, password, "", true, cfg));
		ApiConfig now = ASUSWebstorage.getApiCfg("0");
		now.MySyncFolderId = AWSUtil.getmysyncfolder(ctx);
		return now;
	}

	/** Runs the main looper (and so the tasks' callbacks) until done says so, at most ten seconds. */
	public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}
}
