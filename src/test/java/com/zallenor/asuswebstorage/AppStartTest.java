/*
 * Checks under Robolectric that the runtime's Application is the app's own class and that the
 * launcher intent resolves to SplashActivity. It then checks that a Flow started from that screen
 * reaches IntroActivity within five seconds, with the sign-in button shown.
 */
package com.zallenor.asuswebstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.login.Flow;
import com.zallenor.asuswebstorage.view.IntroActivity;
import com.zallenor.asuswebstorage.view.common.SplashActivity;

/** The app starts through its Application class and the launcher's first screen to the intro, which offers sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsThroughApplicationToTheIntro() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ASUSWebstorage);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Flow flow = new Flow();
		flow.start(SplashActivity.class, launch);
		// await gives up after 5000 ms. The message handed to assertTrue prints whatever it
		// returned, so a wrong screen or null shows in the failure.
		Activity intro = flow.await(IntroActivity.class, 5000);
		assertTrue(String.valueOf(intro), intro instanceof IntroActivity);
		assertTrue(intro.findViewById(R.id.btn_login).isShown());
	}
}
