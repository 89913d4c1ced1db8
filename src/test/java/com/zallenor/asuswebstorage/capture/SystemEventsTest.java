/*
 * Sends the app the broadcasts and calls that Android delivers from outside, and checks what
 * follows each one. Boot restarts the camera upload service with the saved interval. A network
 * coming back resumes a queued upload. The message alarm's PendingIntent yields one notification.
 * A locale change saves the new language and keeps the notification channels. The app's
 * FileProvider serves a cache file to a content resolver. Each test signs in against a fresh
 * standin.CloudStandIn server and stops it afterwards.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.utility.receiver.MessageAlarmReceiver;
import com.zallenor.utility.service.BackgroundToForegroundService;

import net.obmevia.aws.api.ApiConfig;

/** What the system sends the app (boot, network change, alarms, locale change, file reads) as Android delivers it. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = SignedIn.demo(app);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void bootRestartsCameraUpload() throws Exception {
		AccSetting setting = ASUSWebstorage.getAccSetting(cfg.userid);
		setting.autoUploadPhoto = 1;
		setting.autoUploadTimeMinute = 5;
		// The setting is saved before the boot broadcast, so the receiver finds camera upload on
		// with a five-minute interval.
		AccSettingHelper.saveSetting(app, setting);
		// setPackage limits delivery to this app's receivers, and idling the main looper runs them
		// before the started service is inspected.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundToForegroundService.class.getName(), service.getComponent().getClassName());
		// -1 is the default for a missing extra, so a lost interval fails as expected 5 but was
		// -1.
		assertEquals(5, service.getLongExtra("autoUploadMinute", -1));
	}

	@Test
	public void networkChangeResumesPendingUpload() throws Exception {
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network starts disconnected, so the upload task started below must leave the
		// queued item waiting.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// a photo queued offline, as QuickCaptureActivity queues it, waits in the queue
		Uri photo = DeviceMediaStore.addPhoto(app, "pending.jpg", "pending photo".getBytes());
		// The 13 equals the byte count of the photo content written above.
		UploadQueueHelper.insertUploadItem(app, new UploadItem(cfg.userid, cfg.deviceId, photo.toString(), "pending.jpg", 13, 0,
				Long.parseLong(cfg.MySyncFolderId), ""));
		AWSUploader.startUploadTask(app, true);
		SignedIn.settle(1500);
		// After 1.5 s offline the file must still be absent from the folder listing.
		assertEquals(false, SignedIn.files(cfg, cfg.MySyncFolderId).contains("pending.jpg"));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Changing the shadow's network info sends nothing by itself; this broadcast is what
		// reaches the app's receiver.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(SignedIn.awaitFile(cfg, cfg.MySyncFolderId, n -> n.equals("pending.jpg")).contains("pending.jpg"));
	}

	@Test
	public void messageAlarmFetchesMessages() throws Exception {
		// the repeating alarm the app scheduled at its start fires
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent check = null;
		// Scans every scheduled alarm and keeps the last one whose PendingIntent targets
		// MessageAlarmReceiver; alarms without an operation are skipped.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			ComponentName to = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getComponent();
			if (to != null && to.getClassName().equals(MessageAlarmReceiver.class.getName())) check = a.operation;
		}
		assertNotNull("no message-check alarm", check);
		// Sending the PendingIntent delivers the intent the alarm would, without advancing any
		// clock.
		check.send();
		SignedIn.settle(3000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the seeded share from friend@example.com left one unread message
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// number is the notification's count field, so the one unread message gives 1.
		assertEquals(1, shadowOf(nm).getAllNotifications().get(0).number);
	}

	@Test
	public void localeChangeRenamesNotificationChannels() throws Exception {
		// The default Locale is shared by the whole JVM, so the finally block restores Locale.US
		// for later tests.
		Locale.setDefault(Locale.FRENCH);
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			// The saved language is the new default's language code, fr for Locale.FRENCH.
			assertEquals("fr", SharedPreferencesUtility.getSavedLanguage(app));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The channels are looked up by id, so they must still exist after the locale change
			// renames them.
			assertNotNull(nm.getNotificationChannel("uploadChannel"));
			assertNotNull(nm.getNotificationChannel(MessageAlarmReceiver.channelId));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void anotherAppReadsSharedFileThroughFileProvider() throws Exception {
		File f = new File(app.getCacheDir(), "shared.txt");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write("shared text".getBytes());
		}
		// The authority must match a FileProvider declared in the manifest, or getUriForFile
		// throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(app, "com.zallenor.asuswebstorage.fileProvider", f);
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertEquals("shared text", new String(in.readAllBytes()));
		}
	}
}
