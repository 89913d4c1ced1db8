/*
 * Lazy service locator: get builds the implementation for a requested type on first use, wires in
 * the other services it needs through recursive calls to get, caches it in a static map and
 * returns that same instance afterwards. Construction follows dependencies. For example, asking
 * for IPushService first builds AppSettings, Storage and TaskService, then HttpService, which
 * itself pulls in HttpConfig, and then IDeviceService. The Context passed with the first request
 * for a type is the one that instance keeps.
 */
package com.cytedor.go2reach;

import android.content.Context;

import com.cytedor.go2reach.impl.AppSettings;
import com.cytedor.go2reach.impl.AppSettingsImpl;
import com.cytedor.go2reach.impl.DeviceServiceImpl;
import com.cytedor.go2reach.impl.EventStore;
import com.cytedor.go2reach.impl.EventStoreImpl;
import com.cytedor.go2reach.impl.PushServiceImpl;
import com.cytedor.go2reach.impl.TrackServiceImpl;
import com.sdkbase.service.CacheService;
import com.sdkbase.service.CacheServiceImpl;
import com.sdkbase.service.FileStore;
import com.sdkbase.service.FileStoreImpl;
import com.sdkbase.service.HttpConfig;
import com.sdkbase.service.HttpConfigImpl;
import com.sdkbase.service.HttpService;
import com.sdkbase.service.HttpServiceImpl;
import com.sdkbase.service.TaskService;
import com.sdkbase.service.TaskServiceImpl;
import com.sdkbase.storage.Storage;

import java.util.HashMap;
import java.util.Map;

public class Services {
	
	/**
	 * Keyed by the requested class, not the implementation class; a key may map to null.
	 */
	private static Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
	private static boolean initialized = false;
	
	public static final String SDK = "Go2Reach";
	public static final String SDK_VERSION = "01.04";
	public static final String SDK_BUILD = "151120.1148";
	
	/**
	 * True once get has stored a non-null instance under that exact class.
	 */
	public static <T> boolean isRunning(Class<T> c) {
		return instances.get(c) != null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T get(Class<T> c, Context context) {
		if (!initialized) {
			initialized = true;
		}
		// containsKey rather than a null check: an unrecognised class is stored with a null value,
		// and later calls return null without retrying.
		if (!instances.containsKey(c)) {
			T t = null;
			
			if (HttpService.class.equals(c)) {
				// Dependencies are fetched before init, so HttpConfig and TaskService already
				// exist, and are cached, when HttpService starts.
				HttpServiceImpl instance = new HttpServiceImpl(SDK, Services.<HttpConfig>get(HttpConfig.class, context), Services.<TaskService>get(TaskService.class, context));
				instance.init();
				t = (T)instance;
			}
			if (TaskService.class.equals(c)) {
				TaskServiceImpl instance = new TaskServiceImpl();
				instance.init();
				t = (T)instance;
			}
			if (HttpConfig.class.equals(c)) {
				HttpConfigImpl instance = new HttpConfigImpl();
				instance.init();
				t = (T)instance;
			}
			if (Storage.class.equals(c)) {
				Storage instance = new Storage(context, SDK);
				t = (T)instance;
			}
			if (IDeviceService.class.equals(c)) {
				DeviceServiceImpl instance = new DeviceServiceImpl(context, Services.<AppSettings>get(AppSettings.class, context), Services.<TaskService>get(TaskService.class, context));
				t = (T)instance;
			}
			if (CacheService.class.equals(c)) {
				// Building the cache builds HttpService and FileStore first, each with its own
				// init call.
				CacheService instance = new CacheServiceImpl(8388608, Services.<HttpService>get(HttpService.class, context), Services.<FileStore>get(FileStore.class, context));
				t = (T)instance;
			}
			if (FileStore.class.equals(c)) {
				FileStoreImpl instance = new FileStoreImpl(context);
				instance.init();
				t = (T)instance;
			}
			if (AppSettings.class.equals(c)) {
				AppSettingsImpl instance = new AppSettingsImpl(context);
				t = (T)instance;
			}
			if (EventStore.class.equals(c)) {
				EventStoreImpl instance = new EventStoreImpl(context);
				t = (T)instance;
			}
			if (ITrackService.class.equals(c)) {
				TrackServiceImpl instance = new TrackServiceImpl(Services.<AppSettings>get(AppSettings.class, context), Services.<Storage>get(Storage.class, context), Services.<TaskService>get(TaskService.class, context), Services.<IDeviceService>get(IDeviceService.class, context));
				t = (T)instance;
			}
			if (IPushService.class.equals(c)) {
				PushServiceImpl instance = new PushServiceImpl(context, Services.<AppSettings>get(AppSettings.class, context), Services.<Storage>get(Storage.class, context), Services.<TaskService>get(TaskService.class, context), Services.<HttpService>get(HttpService.class, context), Services.<IDeviceService>get(IDeviceService.class, context));
				t = (T)instance;
			}
			
			// The entry is written only after construction finishes, so the dependency graph among
			// these branches must stay acyclic or get would recurse without end.
			instances.put(c, t);
		}
		// Unchecked cast; the branch chosen above always stores a type assignable to c, or null.
		return (T)instances.get(c);
	}
	
}
