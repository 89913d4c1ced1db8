package com.zallenor.asuswebstorage.ansytask;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import net.obmevia.aws.api.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class SetAccessLogTaskTest {

	/** The store's "buying type" event: a yearly period is yearly; any other, and a listing without one (no Play), is monthly. */
	@Test
	public void buyingTypeEventFollowsThePeriod() {
		Application app = RuntimeEnvironment.getApplication();
		// the event goes out before the log request, which finds no server here and is dropped
		ApiConfig cfg = new ApiConfig();
		cfg.userid = "demo@example.com";
		assertEquals("event App內購 Bundle[{點擊商品=選擇年付}]", buyingType(app, cfg, "P1Y"));
		assertEquals("event App內購 Bundle[{點擊商品=選擇月付}]", buyingType(app, cfg, "P1M"));
		assertEquals("event App內購 Bundle[{點擊商品=選擇月付}]", buyingType(app, cfg, ""));
	}

	private static String buyingType(Application app, ApiConfig cfg, String period) {
		new SetAccessLogTask(app, cfg, "/iap/select_buyingtype/", "", period).doInBackground();
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("FirebaseAnalytics");
		return sent.get(sent.size() - 1).msg;
	}
}
