package com.zallenor.asuswebstorage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.utility.ConfigUtility;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.helper.BrowseFolderHelper;

/** Test support: the signed-in state as LoginTask leaves it after a successful login, and a look at a cloud folder. */
public final class SignedIn {
	private SignedIn() {
	}

	/** Signs demo@example.com in as LoginTask.doInBackground does and saves the account (LoginHandler saveToDB). */
	public static ApiConfig demo(Context ctx) throws Exception {
		return as(ctx, "demo@example.com", "demo1234");
	}

	/** Signs the given stand-in user in the same way. */
	public static ApiConfig as(Context ctx, String user, String password) throws Exception {
		ASUSWebstorage.clearAccountAndApiCfg();
		ApiConfig cfg = new ApiConfig();
		cfg.isPrivate = ConfigUtility.bypassSSL(ctx);
		if (ConfigUtility.getConfigServiceGateway(ctx) != null) cfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(ctx);
		assertEquals(LoginHandler.AAAStatus.OK, LoginHandler.doLogin(ctx, user, password, "", true, cfg));
		ASUSWebstorage.setPhotoAutoUploadReceiver();
		// the first screen after sign-in (GoMySyncTask) looks up My Sync Folder
		ApiConfig now = ASUSWebstorage.getApiCfg("0");
		now.MySyncFolderId = AWSUtil.getmysyncfolder(ctx);
		return now;
	}

	/** Names of the files in a cloud folder, read through the app's BrowseFolderHelper. */
	public static List<String> files(ApiConfig cfg, String folderId) throws Exception {
		return new ArrayList<>(entries(cfg, folderId).keySet());
	}

	/** The files of a cloud folder by name, with their ids, read the same way. */
	public static Map<String, FileInfo> entries(ApiConfig cfg, String folderId) throws Exception {
		BrowseFolderResponse r = (BrowseFolderResponse) new BrowseFolderHelper(folderId, 1, 0, false, 500, -1).process(cfg);
		Map<String, FileInfo> m = new LinkedHashMap<>();
		for (FileInfo f : r.getFileList()) m.put(f.getDisplay(), f);
		return m;
	}

	/** The folder's file names once one matches (or after about ten seconds). */
	public static List<String> awaitFile(ApiConfig cfg, String folderId, java.util.function.Predicate<String> name) throws Exception {
		List<String> names = files(cfg, folderId);
		for (int i = 0; i < 40 && names.stream().noneMatch(name); i++) {
			settle(250);
			names = files(cfg, folderId);
		}
		return names;
	}

	/** Runs the main looper (and so the tasks' callbacks) until done says so, at most ten seconds. */
	public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) settle(50);
	}

	/** Lets the main looper and background tasks run for ms milliseconds. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}
}
