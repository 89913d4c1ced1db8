/*
 * Checks that, with no account stored, starting the app records the Crashlytics key "userid" as
 * "not login".
 */
package com.zallenor.asuswebstorage.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Crash reports carry who was signed in when the app started. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void crashReportsCarryTheUser() {
		// Getting the application makes sure it has been created before the key is read.
		RuntimeEnvironment.getApplication();
		// the app started with no account
		assertEquals("not login", FirebaseCrashlytics.getInstance().customKeys.get("userid"));
	}
}
