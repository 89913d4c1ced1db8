package com.zallenor.asuswebstorage.transfer;

import com.zallenor.asuswebstorage.Device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSService;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.OfflineFileListService;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.helper.BrowseFolderHelper;

/** Test support for the transfer jobs: the signed-in state, the app's bound services, a look at a cloud folder. */
final class Transfer {
	private Transfer() {
	}

	/**
	 * Robolectric does not create bound services: each of the app's three services is created, as Android
	 * would, when the app's bind first reaches it (after sign-in), and its binder handed to the connection.
	 */
	static void wireServices(Application app) {
		Device.wireServices(app);
	}

	/** Signs demo@example.com in as LoginTask.doInBackground does, saves the account and binds the services as LoginTask does. */
	static ApiConfig signIn(Application app) throws Exception {
		wireServices(app);
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = ConfigUtility.bypassSSL(app);
		if (ConfigUtility.getConfigServiceGateway(app) != null) cfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(app);
		assertEquals(LoginHandler.AAAStatus.OK, LoginHandler.doLogin(app, "demo@example.com", "demo1234", "", true, cfg));
		ASUSWebstorage.setBindOfflineServiceTask();
		new BindDownloadServiceTask(app, false).execute((Void[]) null);
		settle(500);
		ApiConfig now = ASUSWebstorage.getApiCfg("0");
		now.MySyncFolderId = AWSUtil.getmysyncfolder(app);
		return now;
	}

	/** Files of a cloud folder by name, with their ids, read through the app's BrowseFolderHelper. */
	static Map<String, FileInfo> files(ApiConfig cfg, String folderId) throws Exception {
		BrowseFolderResponse r = (BrowseFolderResponse) new BrowseFolderHelper(folderId, 1, 0, false, 500, -1).process(cfg);
		Map<String, FileInfo> m = new HashMap<>();
		for (FileInfo f : r.getFileList()) m.put(f.getDisplay(), f);
		return m;
	}

	/** Lets the main looper and background work run for ms milliseconds. */
	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}
}
