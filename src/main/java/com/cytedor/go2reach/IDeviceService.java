/*
 * Read-only view of the SDK build, the host app and the device it runs on. It covers identifiers,
 * locale, user agent, network state, the last location, screen metrics, and device info, installed
 * apps and accounts as JSON. Services builds it as DeviceServiceImpl and passes it to the track
 * and push services.
 */
package com.cytedor.go2reach;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IDeviceService {
	
	public String getSdk();
	public String getSdkVersion();
	public String getSdkBuild();
	
	public String getAndroidId();
	public String getImei();
	public String getImsi();
	public String getWifiMac();
	public String getUA();
	public String getCountry();
	public String getLanguage();

	public String getAppID();
	public String getAppVersion();
	public String getAppChannel();

	public String getAdvertisingID();
	
	public JSONObject getDeviceInfoAsJson();
	public JSONArray getAppListAsJson();
	public JSONArray getEmailsAsJson();
	public String getOS();
	public String getOSVersion();
	
	public String getClientId();
	
	public String getNetworkType();
	public boolean isRoaming();
	public Location getLastLocation();
	
	public boolean isGooglePlayInstalled();
	public int getScreenWidth();
	public int getScreenHeight();
	public float getScreenDensity();
	
	public boolean isSystemApp();
	
}
