/*
 * Reads the Wi-Fi MAC address through the context's WifiManager and returns its MD5 digest as
 * lowercase hexadecimal text.
 */
package brireria.max.homeCloud.sdk1_0;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.security.MessageDigest;

class SecreteManager {
 String md5Str;
 String sha1Str;
 String sha256Str;
 String hmacStr;
 String aesStr;
	//取得裝置網卡訊息的 MAC  
 public String getMacAddress_md5(Context context){
     // The context must be an Activity, otherwise the cast throws ClassCastException.
     WifiManager wifiMan = (WifiManager) ((Activity)context).getSystemService(Context.WIFI_SERVICE);  
     WifiInfo wifiInf = wifiMan.getConnectionInfo();  
	
     String macAddr = wifiInf.getMacAddress();
     String md5Str = convertToMD5(macAddr);
	return md5Str;
}
/**
 * Hashes the platform-default-charset bytes of key and pads each masked digest byte to two hex
 * digits. For example, byte 0x0A becomes "0a" and -1 becomes "ff", giving 32 characters. Any
 * exception, including a null key, is caught and the text built so far is returned.
 */
public String convertToMD5(String key)  {
	String src = key;
	StringBuffer hexString = new StringBuffer();
 try {  
     MessageDigest md = MessageDigest.getInstance("MD5");  
     md.update(src.getBytes());  
     byte[] messageDigest = md.digest();  
     for (int i = 0; i < messageDigest.length; ++i) {  
         String h = Integer.toHexString(0xFF & messageDigest[i]);
         while (h.length() < 2)
             h = "0" + h;
         hexString.append(h);
     }  
 	} catch (Exception e) {  
 	}  	
 return hexString.toString(); 
}
}
