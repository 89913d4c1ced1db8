/*
 * Saves and loads the LocalSetting record. A save deletes every row and then inserts one, so it
 * replaces all earlier rows; a load reads the first row.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import com.zallenor.asuswebstorage.sqlite.entity.LocalSetting;

public class LocalSettingHelper {

	public static String TAG = "LocalSettingHelper";

	/**
	 * Returns the new row id, or -1 when localSetting is null, in which case the database is not
	 * opened. Only the two display flags are written, not the gateway.
	 */
	public static long saveSetting(Context ctx,LocalSetting localSetting)
	{
		long rtn = -1;
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"saveSetting\r\n\t" + localSetting);		
		if(localSetting != null)
		{
			LocalSettingAdapter wia = new LocalSettingAdapter(ctx);
			wia.open();
			wia.deleteAllSetting();
			rtn = wia.insertSetting(localSetting.showmybackup,
					localSetting.showmycollection);
			wia.close();
		}
		return rtn;
	}

	/**
	 * Returns null when the table has no row.
	 */
	public static LocalSetting getSetting(Context ctx)
	{
		if(ASUSWebstorage.DEBUG)
			Log.d(TAG,"getSetting\r\n\t" );
		LocalSetting os = null;		
		LocalSettingAdapter wia = new LocalSettingAdapter(ctx);
		wia.open();
		Cursor cr = wia.getSetting();
		if(cr != null)
		{
			if(cr.moveToNext())
			{
				os = new LocalSetting(cr);
			}
		}

		if(cr != null)
			cr.close();			
		wia.close();
		
		return os;		
	}
	
	
}
