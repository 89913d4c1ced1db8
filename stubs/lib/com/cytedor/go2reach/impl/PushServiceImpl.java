// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.impl), not served anywhere: the push service. The vendor's push backend is not reachable, so push stays off unless enabled,
// events are only logged and downloads go to the system download manager.
package com.cytedor.go2reach.impl;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.cytedor.go2reach.ActionMonitor;
import com.cytedor.go2reach.IDeviceService;
import com.cytedor.go2reach.IPushHandler;
import com.cytedor.go2reach.IPushService;
import com.sdkbase.log.Logger;
import com.sdkbase.service.HttpService;
import com.sdkbase.service.TaskService;
import com.sdkbase.storage.Storage;

public class PushServiceImpl implements IPushService {
	private final Context context;
	private final DocStore docStore;
	private boolean enabled;
	private IPushHandler pushHandler;

	public PushServiceImpl(Context context, AppSettings settings, Storage storage, TaskService tasks, HttpService http, IDeviceService device) {
		this.context = context;
		this.docStore = new DocStore(context);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		ActionMonitor.resetAlarm(context);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setPushHandler(IPushHandler pushHandler) {
		this.pushHandler = pushHandler;
	}

	public void keepActive() {
		ActionMonitor.resetAlarm(context);
	}

	public void reportAppEvent(String appPackage, int event) {
		Logger.debug("app event " + event + " : " + appPackage);
	}

	public void trackEvent(String id, int event) {
		Logger.debug("track event " + event + " : " + id);
	}

	public void download(String title, String uri, boolean showNotification, boolean wifiOnly, String id) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
		request.setTitle(title);
		request.setNotificationVisibility(showNotification ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN);
		if (wifiOnly) {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		}
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	public DocStore getDocStore() {
		return docStore;
	}
}
