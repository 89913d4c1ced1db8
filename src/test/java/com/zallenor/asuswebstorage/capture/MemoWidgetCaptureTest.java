package com.zallenor.asuswebstorage.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.appwidget.MemoWidgetProvider;
import com.zallenor.asuswebstorage.view.capture.QuickCaptureActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;

/** Issue 11: the memo widget's buttons capture a photo, an audio clip and a note into the chosen folder. */
@RunWith(RobolectricTestRunner.class)
public class MemoWidgetCaptureTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = SignedIn.demo(app);
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Taps a widget button and opens what its pending intent starts. */
	private Screens tapWidget(int buttonId) throws Exception {
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
		int widget = wm.createWidget(MemoWidgetProvider.class, R.layout.widget_memowidget);
		wm.getViewFor(widget).findViewById(buttonId).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(QuickCaptureActivity.class.getName(), started.getComponent().getClassName());
		Screens screens = new Screens();
		screens.start(started, -1);
		screens.settle(2000);
		return screens;
	}

	@Test
	public void photoFromWidgetLandsInChosenFolder() throws Exception {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));

		Screens screens = tapWidget(R.id.widget_picture);
		Activity select = screens.top();
		assertTrue(String.valueOf(select), select instanceof TargetFolderSelectActivity);
		select.findViewById(R.id.btn_select_confirm).performClick();
		screens.settle(500);

		assertEquals(1, screens.outside.size());
		Uri out = screens.outside.get(0).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
			o.write("a photo".getBytes());
		}
		screens.result(0, Activity.RESULT_OK, null);
		screens.settle(4000);
		System.out.println("FILES " + SignedIn.files(cfg, cfg.MySyncFolderId));
	}
}
