/*
 * Saves and loads an InfoMsgEntity in SharedPreferences; only versionCode is stored, under the key
 * "versionCode", and reads default to 0 when it is absent, while htmlmsg is not persisted.
 */
package net.obmevia.aws.preferences;

import android.content.SharedPreferences;

import net.obmevia.aws.preferences.entity.InfoMsgEntity;

public class APPInfoMsg {
	public static final String INFO = "InfoPrefs";
	public static final int M = 0;
	
	/**
	 * Removes every key in the given preferences, not only versionCode; commit writes
	 * synchronously.
	 */
	public static void clearAPPInfoMsg(SharedPreferences _prefs){
		SharedPreferences.Editor ed = _prefs.edit();
		ed.clear();
		ed.commit();
		
	}
	
	public static InfoMsgEntity pref2APPInfoMsg(SharedPreferences _prefs) {
		InfoMsgEntity rtn = new InfoMsgEntity();
		rtn.versionCode = _prefs.getInt("versionCode", 0);
		return rtn;
	}
	
	public static void infoMsg2Pref(InfoMsgEntity infomsg,SharedPreferences _prefs ) {
		SharedPreferences.Editor ed = _prefs.edit();
		ed.putInt("versionCode", infomsg.versionCode);
		ed.commit();
	}
}
