/*
 * Checks the two capture screens offered by My Sync Folder's add sheet. add opens
 * BaseDrawerActivity on that folder and then starts NoteActivity or AudioActivity through
 * MediaUtility, as the sheet's entries do. Each test fills in its screen, saves or uploads,
 * confirms the name dialog and polls the server until a file of the expected kind appears in the
 * folder. Setup grants storage and recording permissions and mounts DeviceMediaStore.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.view.capture.AudioActivity;
import com.zallenor.asuswebstorage.view.capture.NoteActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import net.obmevia.aws.api.ApiConfig;

/** "New note" and "Record audio" of My Sync Folder's add sheet upload into that folder. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenCaptureTest {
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

	/** Opens My Sync Folder and starts a capture screen as its add sheet's entry does (BrowseFragment). */
	private Screens add(boolean note) throws Exception {
		// The extras say which folder to open: its id, its display name, not a backup folder, and
		// a browse type of -511 passed as it stands.
		Intent open = new Intent(app, BaseDrawerActivity.class).putExtra("fi.id", cfg.MySyncFolderId)
				.putExtra("fi.display", "My Sync Folder").putExtra("fi.isbackup", "0").putExtra("now_browse_type", -511);
		Screens screens = new Screens();
		screens.start(open, -1);
		screens.settle(1500);
		// MediaUtility starts the capture screen from the activity it is given, so the folder
		// screen must already be on top.
		if (note) MediaUtility.requestNotePage(screens.top(), NoteActivity.class);
		else MediaUtility.requestAudioPage(screens.top(), AudioActivity.class);
		// A short settle makes the newly started capture screen the top one.
		screens.settle(300);
		return screens;
	}

	@Test
	public void noteLandsInFolder() throws Exception {
		Screens screens = add(true);
		Activity note = screens.top();
		assertTrue(String.valueOf(note), note instanceof NoteActivity);
		((EditText) note.findViewById(R.id.upload_note)).setText("buy milk");
		note.findViewById(R.id.btn_note_save).performClick();
		screens.settle(500);
		// the name asked for keeps the note's time stamp
		screens.tap(app.getString(R.string.app_ok));
		// the app's own toast (android.view.AWSToast) tells the upload waits in the queue
		assertTrue(ShadowToast.showedToast(app.getString(R.string.dialog_upload_waiting)));
		// Polls My Sync Folder until some name ending in .txt appears and returns the listing.
		List<String> files = SignedIn.awaitFile(cfg, cfg.MySyncFolderId, n -> n.endsWith(".txt"));
		// The name must be exactly fourteen digits and .txt; any other prefix or suffix fails the
		// check.
		assertTrue(files.toString(), files.stream().anyMatch(n -> n.matches("\\d{14}\\.txt")));
	}

	@Test
	public void recordingLandsInFolder() throws Exception {
		Screens screens = add(false);
		Activity audio = screens.top();
		assertTrue(String.valueOf(audio), audio instanceof AudioActivity);
		// Record and stop follow each other at once; the upload is then checked only by its .amr
		// ending.
		audio.findViewById(R.id.record).performClick();
		audio.findViewById(R.id.stop).performClick();
		audio.findViewById(R.id.upload).performClick();
		screens.settle(1500);
		// Confirms the name dialog shown after the upload is requested.
		screens.tap(app.getString(R.string.app_ok));
		List<String> files = SignedIn.awaitFile(cfg, cfg.MySyncFolderId, n -> n.endsWith(".amr"));
		assertTrue(files.toString(), files.stream().anyMatch(n -> n.endsWith(".amr")));
	}
}
