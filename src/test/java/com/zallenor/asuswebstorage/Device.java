/*
 * Sets up the parts of the phone the app leans on under Robolectric: binders for binding three of
 * its services, a camera activity that resolves an image-capture intent, and the permissions its
 * manifest requests. Each method works only through the given Application's shadows, and the
 * methods do not depend on each other. They must run before the first activity starts, as
 * LaunchApp.run calls them.
 */
package com.zallenor.asuswebstorage;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * What the phone does for the app under Robolectric: binding the app's own services (created on first use,
 * as the system does once the app binds them) and the runtime permissions the user grants.
 */
public final class Device {
	private Device() {
	}

	/** Binding AWSService, DownloadService or OfflineFileListService hands back the service's binder. */
	public static void wireServices(Application app) {
		// None of the three services exists yet; each is built only when a client first asks its
		// binder for an interface.
		for (Class<? extends Service> cls : java.util.Arrays.asList(AWSService.class, DownloadService.class, OfflineFileListService.class)) {
			Intent i = new Intent(app, cls).setPackage(app.getPackageName());
			Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, cls), new OnFirstUse(cls, i));
		}
	}

	/** The phone's camera app, which answers a request to take a picture. */
	public static void installCamera(Application app) {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
	}

	/** The user has allowed every permission the manifest asks for. */
	public static void grantPermissions(Application app) throws PackageManager.NameNotFoundException {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// requestedPermissions is null when the manifest asks for none, and granting is skipped
		// then.
		if (info.requestedPermissions != null) Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/**
	 * This binder is handed out at bind time. It builds and creates the real service lazily, then
	 * forwards interface lookups to the binder its onBind returned. The result is cached in
	 * service, so later lookups reuse one instance.
	 */
	private static final class OnFirstUse extends Binder {
		private final Class<? extends Service> cls;
		private final Intent intent;
		private IBinder service;

		OnFirstUse(Class<? extends Service> cls, Intent intent) {
			this.cls = cls;
			this.intent = intent;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			// The service is built and bound with the same intent that was wired for binding.
			if (service == null) service = Robolectric.buildService(cls, intent).create().get().onBind(intent);
			return service.queryLocalInterface(descriptor);
		}
	}
}
