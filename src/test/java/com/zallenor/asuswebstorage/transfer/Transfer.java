/*
 * Gives the transfer tests a single sign-in step. It wires the app's services, signs in through
 * SignedIn.demo, sets up the offline service binding and runs BindDownloadServiceTask. It then
 * settles so the bindings are in place before a test starts.
 */
package com.zallenor.asuswebstorage.transfer;

import android.app.Application;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Device;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;

import net.obmevia.aws.api.ApiConfig;

/** Test support for the transfer jobs: the signed-in state with the app's bound services. */
final class Transfer {
	/**
	 * Only the static helper is used; no instances are made.
	 */
	private Transfer() {
	}

	/** Signs demo@example.com in (SignedIn) and binds the app's services as LoginTask.successLogin does. */
	static ApiConfig signIn(Application app) throws Exception {
		Device.wireServices(app);
		ApiConfig cfg = SignedIn.demo(app);
		ASUSWebstorage.setBindOfflineServiceTask();
		// The Void[] cast makes null the whole parameter array, not a single null element.
		new BindDownloadServiceTask(app, false).execute((Void[]) null);
		SignedIn.settle(500);
		return cfg;
	}
}
