/*
 * Exercises the memo widget's photo, audio and note buttons. tapWidget places a new widget, clicks
 * one button and checks that QuickCaptureActivity is requested. It then starts that activity and
 * confirms My Sync Folder in the folder picker it opens. Each test finishes its capture and uses
 * uploaded to wait for a matching file in that folder on the server. The photo tests install a
 * camera app so the capture request leaves the app; Screens records it in outside, and result
 * hands the camera's answer back.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.appwidget.MemoWidgetProvider;
import com.zallenor.asuswebstorage.view.capture.DialogAudioActivity;
import com.zallenor.asuswebstorage.view.capture.DialogNoteActivity;
import com.zallenor.asuswebstorage.view.capture.QuickCaptureActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;

/** The memo widget's buttons capture a photo, an audio clip and a note into the chosen folder. */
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

	/** Taps a widget button, then confirms My Sync Folder as the upload folder on the screen that opens. */
	private Screens tapWidget(int buttonId) throws Exception {
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
		// A new widget is created on every call, so each test starts from a freshly placed one.
		int widget = wm.createWidget(MemoWidgetProvider.class, R.layout.widget_memowidget);
		wm.getViewFor(widget).findViewById(buttonId).performClick();
		// Clicking only records the requested activity; QuickCaptureActivity runs once
		// Screens.start is called below.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(QuickCaptureActivity.class.getName(), started.getComponent().getClassName());
		Screens screens = new Screens();
		screens.start(started, -1);
		screens.settle(2000);
		Activity select = screens.top();
		// QuickCaptureActivity first leads to the folder picker; confirming there picks the folder
		// that uploaded polls.
		assertTrue(String.valueOf(select), select instanceof TargetFolderSelectActivity);
		select.findViewById(R.id.btn_select_confirm).performClick();
		screens.settle(1000);
		return screens;
	}

	private List<String> uploaded(java.util.function.Predicate<String> name) throws Exception {
		// Always polls My Sync Folder, the folder each tapWidget call confirms.
		return SignedIn.awaitFile(cfg, cfg.MySyncFolderId, name);
	}

	@Test
	public void photoFromWidgetLandsInChosenFolder() throws Exception {
		// Gives the device a camera app so the image-capture intent resolves to an activity
		// outside the app.
		com.zallenor.asuswebstorage.Device.installCamera(app);

		Screens screens = tapWidget(R.id.widget_picture);
		// Exactly one intent left the app, and it is the camera request.
		assertEquals(1, screens.outside.size());
		// The app names where the picture goes in EXTRA_OUTPUT, and writing through the resolver
		// plays the camera saving its picture there.
		Uri out = screens.outside.get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
			o.write("a photo".getBytes());
		}
		// Answers the first outside request with RESULT_OK and no data intent, the way a camera
		// replies after writing to EXTRA_OUTPUT.
		screens.result(0, Activity.RESULT_OK, null);
		List<String> files = uploaded(n -> n.startsWith("IMAGE_") && n.endsWith(".jpg"));
		assertTrue(files.toString(), files.stream().anyMatch(n -> n.startsWith("IMAGE_") && n.endsWith(".jpg")));
	}

	@Test
	public void cancelledPhotoFromWidgetQueuesNothing() throws Exception {
		com.zallenor.asuswebstorage.Device.installCamera(app);

		Screens screens = tapWidget(R.id.widget_picture);
		// Cancelling the camera must not show the added-to-upload-queue message; if no toast was
		// shown at all the check also passes.
		screens.result(0, Activity.RESULT_CANCELED, null);
		assertNotEquals(app.getString(R.string.msg_create_file_add_to_uploadq), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void audioFromWidgetLandsInChosenFolder() throws Exception {
		Screens screens = tapWidget(R.id.widget_audio);
		Activity audio = screens.top();
		assertTrue(String.valueOf(audio), audio instanceof DialogAudioActivity);
		// the microphone records into the recorder's output file
		String recording = shadowOf(((ASUSWebstorage) app).recorder).getOutputPath();
		try (OutputStream o = new FileOutputStream(recording)) {
			o.write("some sound".getBytes());
		}
		// Save comes after the bytes are written, so the file it uploads is not empty.
		audio.findViewById(R.id.btn_audio_save).performClick();
		screens.settle(1500);
		List<String> files = uploaded(n -> n.startsWith("AUDIO_"));
		assertTrue(files.toString(), files.stream().anyMatch(n -> n.startsWith("AUDIO_")));
	}

	@Test
	public void noteFromWidgetLandsInChosenFolder() throws Exception {
		Screens screens = tapWidget(R.id.widget_note);
		Activity note = screens.top();
		assertTrue(String.valueOf(note), note instanceof DialogNoteActivity);
		((EditText) note.findViewById(R.id.upload_note)).setText("buy milk");
		note.findViewById(R.id.btn_note_save).performClick();
		// Gives the save time to queue the note before the server is polled.
		screens.settle(1000);
		List<String> files = uploaded(n -> n.endsWith(".txt"));
		assertTrue(files.toString(), files.stream().anyMatch(n -> n.endsWith(".txt")));
	}
}
