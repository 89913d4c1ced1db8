/*
 * Saves and loads the version code of an InfoMsgEntity in SharedPreferences under the key
 * "versionCode"; the entity's htmlmsg is not stored.
 */
package com.zallenor.asuswebstorage.preferences;

import android.content.SharedPreferences;

import com.zallenor.asuswebstorage.preferences.entity.InfoMsgEntity;

public class APPInfoMsg {
	public static final String INFO = "InfoPrefs";
	
	/**
	 * Default version code returned when no value has been saved.
	 */
	public static final int M = 0;
	
	/**
	 * Removes every key in the given preferences, not only versionCode.
	 */
	public static void clearAPPInfoMsg(SharedPreferences mPrefs) {
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.clear();
		ed.commit();
	}

	public static InfoMsgEntity pref2APPInfoMsg(SharedPreferences mPrefs) {
		InfoMsgEntity rtn = new InfoMsgEntity();
		
		// The returned entity always has htmlmsg null, since only the version code is read back.
		rtn.versionCode = mPrefs.getInt("versionCode", M);
		
		return rtn;
	}
	
	public static void infoMsg2Pref(InfoMsgEntity infomsg,
			SharedPreferences mPrefs) {
		SharedPreferences.Editor ed = mPrefs.edit();
		
		ed.putInt("versionCode", infomsg.versionCode);
		
		ed.commit();
	}
}
