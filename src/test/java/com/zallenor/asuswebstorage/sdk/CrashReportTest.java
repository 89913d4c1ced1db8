package com.zallenor.asuswebstorage.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Issue 13: an error no thread of the app catches reaches the crash reports, with who was signed in when the app started. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtErrorIsReportedWithTheUser() throws Exception {
		RuntimeEnvironment.getApplication();
		FirebaseCrashlytics reports = FirebaseCrashlytics.getInstance();
		// the app started with no account
		assertEquals("not login", reports.customKeys.get("userid"));
		int before = reports.crashes.size();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker failed");
		}, "worker");
		worker.start();
		worker.join();
		assertEquals(before + 1, reports.crashes.size());
		assertTrue(reports.crashes.get(before) instanceof IllegalStateException);
		assertEquals("not login", reports.crashKeys.get(before).get("userid"));
	}
}
