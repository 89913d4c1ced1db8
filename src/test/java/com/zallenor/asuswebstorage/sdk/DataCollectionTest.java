package com.zallenor.asuswebstorage.sdk;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.FileObserver;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.brireria.webstorage.mpm.MPMAlarmReceiver;
import com.brireria.webstorage.mpm.MPMAwsService;
import com.intel.mpm.collectionService.IProfile;
import com.intel.mpm.collectionService.binder.MPMServiceStub;
import com.intel.mpm.collectionService.impl.MPMService;
import com.intel.mpm.dataProvider.MPMDataProvider.BatteryProvider;
import com.intel.mpm.dataProvider.MPMDataProvider.CrashLogProvider;
import com.intel.mpm.dataProvider.dataTypes.IBufferEntry;
import com.intel.mpm.dataProvider.dataTypes.IBufferValueString;
import com.intel.mpm.dataProvider.dataTypes.IBufferedData;
import com.intel.mpm.dataProvider.dataTypes.IData;
import com.intel.mpm.dataProvider.dataTypes.IInfoData;
import com.intel.mpm.dataProvider.dataTypes.IMetricData;

import net.obmevia.aws.api.ApiConfig;

/** On its alarm the data-collection service collects a session; on the next alarm it uploads it to the log server. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

	@Test
	public void alarmCollectsASessionAndTheNextUploadsIt() throws Exception {
		standin.CloudStandIn s = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SignedIn.demo(app);
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// the phone's battery state, which the system keeps as a sticky broadcast
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
					.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
					.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
			Intent bind = new Intent(app, MPMService.class);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MPMService.class),
					Robolectric.buildService(MPMService.class, bind).create().get().onBind(bind));

			// the alarm starts the service: ten seconds later it begins a session and arms its next alarm
			app.sendBroadcast(new Intent().setComponent(new ComponentName(app, MPMAlarmReceiver.class)));
			SignedIn.settle(200);
			ServiceController<MPMAwsService> first = runStarted(app, MPMAwsService.class);
			shadowOf(app).getNextStoppedService(); // the receiver stops it first, in case it runs
			SignedIn.settle(11000);
			runStarted(app, null);
			SignedIn.settle(8000);
			PendingIntent next = nextAlarm(app);
			assertNotNull(next);

			// that alarm stops the service (the session is closed and archived) and starts it again: it uploads
			next.send();
			SignedIn.settle(200);
			assertEquals(MPMAwsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			first.destroy();
			running.remove(MPMAwsService.class);
			SignedIn.settle(3000);
			runStarted(app, MPMAwsService.class);
			SignedIn.settle(5000);

			assertEquals(0, new File(app.getDir("mpm", Context.MODE_PRIVATE), "sessions").list().length);
			ApiConfig logs = SignedIn.as(app, "logserver.sg01@logs.example", "your_password");
			List<String> names = SignedIn.files(logs, "94445949");
			assertEquals(1, names.size());
			assertTrue(names.get(0), names.get(0).matches("a_[12]_.+_\\d{14}\\.zip"));
			// the session holds the samples the profile asks for
			Map<String, Integer> entries = sessionEntries(s.dataFolder().resolve("blobs"));
			assertTrue(entries.toString(), entries.getOrDefault("data_metrics.dat", 0) > 0);
			assertTrue(entries.toString(), entries.getOrDefault("data_static.txt", 0) > 0);
		} finally {
			s.stop();
		}
	}

	// a buffered crash event sent across to the client: its entries arrive with their category and time
	@Test
	public void bufferedEntryKeepsCategoryAndTimeThroughAParcel() {
		IBufferedData events = new IBufferedData("events");
		events.write(1700000000000L, "App Info", new IBufferValueString("Reason", "CRASH"));
		Parcel p = Parcel.obtain();
		events.writeToParcel(p, 0);
		p.setDataPosition(0);
		IBufferEntry got = IBufferedData.CREATOR.createFromParcel(p).getData().next();
		p.recycle();
		assertEquals("App Info", got.getCategory());
		assertEquals(1700000000000L, got.getTime());
		assertEquals("CRASH", ((IBufferValueString) got.getValue()).getValue());
	}

	// two sessions watch crash logs; when one stops, the other keeps the shared crash-log observer until it stops too
	@Test
	@Config(shadows = QuietFileObserver.class)
	public void crashLogObserverStaysUntilTheLastProviderStops() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_LOGS");
		try {
			CrashLogProvider first = watchingCrashLogs(app), second = watchingCrashLogs(app);
			first.stop();
			assertNotNull(CrashLogProvider.observer);
			second.stop();
			assertNull(CrashLogProvider.observer);
		} finally {
			if (CrashLogProvider.observer != null) ((FileObserver) CrashLogProvider.observer).stopWatching();
			CrashLogProvider.observer = null;
			CrashLogProvider.observerRefCount.set(0);
		}
	}

	// a session's battery provider listens for battery changes only while it runs
	@Test
	public void batteryProviderStopsListeningWhenStopped() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		BatteryProvider provider = new BatteryProvider();
		assertTrue(provider.initialize(app));
		assertTrue(provider.start(app, System.currentTimeMillis()));
		provider.stop();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}

	// a session that switches profile on a broadcast stops listening for it once it has ended (here for want of clients)
	@Test
	public void endedSessionStopsListeningForItsProfileActions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		ServiceController<MPMService> service = Robolectric.buildService(MPMService.class).create();
		try {
			MPMServiceStub binder = (MPMServiceStub) service.get().onBind(new Intent());
			IProfile profile = new IProfile();
			profile.getDataList().add(new IData());
			int id = binder.startSessionForClients(new ArrayList<>(), "s", profile, Arrays.asList("test.PROFILE"), Arrays.asList(new IProfile()),
					new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
			for (int i = 0; i < 50 && binder.getStartTime(id) != 0; i++) Thread.sleep(100);
			assertEquals(0, binder.getStartTime(id));
			assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("test.PROFILE")));
		} finally {
			service.destroy();
		}
	}

	// asked again after a plugin folder is added, the service lists each associated data item once
	@Test
	public void associatedDataIsListedOnceAfterAPluginFolderIsAdded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<MPMService> service = Robolectric.buildService(MPMService.class).create();
		try {
			MPMServiceStub binder = (MPMServiceStub) service.get().onBind(new Intent());
			List<IData> data = new ArrayList<>();
			List<IMetricData> metrics = new ArrayList<>();
			List<IInfoData> info = new ArrayList<>();
			binder.getAssociatedData(data, metrics, info);
			String first = data.size() + "/" + metrics.size() + "/" + info.size();
			data.clear();
			metrics.clear();
			info.clear();
			assertTrue(binder.addPluginDirectory(app.getFilesDir().getPath(), null));
			binder.getAssociatedData(data, metrics, info);
			assertEquals(first, data.size() + "/" + metrics.size() + "/" + info.size());
		} finally {
			service.destroy();
		}
	}

	/** The device's crash-log folder does not exist on the test machine, so the observer only records that it watches. */
	@Implements(FileObserver.class)
	public static class QuietFileObserver {
		@Implementation
		protected void startWatching() {
		}

		@Implementation
		protected void stopWatching() {
		}
	}

	/** A crash-log provider set up and started as the collection service does, with its monitoring data switched on. */
	private static CrashLogProvider watchingCrashLogs(Application app) {
		CrashLogProvider provider = new CrashLogProvider();
		assertTrue(provider.initialize(app));
		provider.addData(provider.getPossibleData().next());
		assertTrue(provider.start(app, System.currentTimeMillis()));
		return provider;
	}

	/** The alarm the service armed for MPMAlarmReceiver. */
	private static PendingIntent nextAlarm(Application app) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(MPMAlarmReceiver.class.getName()))
				return a.operation;
		}
		return null;
	}

	/** The entries (name and size) of the one zip archive the cloud holds. */
	private static Map<String, Integer> sessionEntries(Path blobs) throws Exception {
		List<Path> zips;
		try (Stream<Path> all = Files.list(blobs)) {
			zips = all.filter(p -> {
				try {
					byte[] b = Files.readAllBytes(p);
					return b.length > 2 && b[0] == 'P' && b[1] == 'K';
				} catch (java.io.IOException e) {
					return false;
				}
			}).collect(Collectors.toList());
		}
		assertEquals(1, zips.size());
		Map<String, Integer> entries = new HashMap<>();
		try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zips.get(0)))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) entries.put(e.getName(), z.readAllBytes().length);
		}
		return entries;
	}

	/** Runs the services the app asked the system to start, as the system does (one instance of each); returns the one of the given class. */
	@SuppressWarnings("unchecked")
	private <T extends Service> ServiceController<T> runStarted(Application app, Class<T> wanted) throws Exception {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			ServiceController<? extends Service> c = running.get(cls);
			if (c == null) running.put(cls, c = Robolectric.buildService(cls, i).create());
			c.withIntent(i).startCommand(0, 1);
		}
		return (ServiceController<T>) running.get(wanted);
	}
}
