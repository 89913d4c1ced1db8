package com.zallenor.asuswebstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.view.common.SplashActivity;

/** The app starts through its Application class to the launcher's first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsThroughApplicationToSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ASUSWebstorage);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertTrue(splash.getWindow().getDecorView().isShown() || !splash.isFinishing());
	}
}
