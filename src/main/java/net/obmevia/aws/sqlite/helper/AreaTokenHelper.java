/*
 * Saves an area's API token and server addresses from an ApiConfig and rebuilds an ApiConfig from
 * the stored row. Area IDs arrive as strings and are parsed to int. Any parse failure becomes area
 * 0.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.api.ApiConfig;

public class AreaTokenHelper {
	public static String TAG = "AreaTokenHelper";
	
	public static long saveToken(Context ctx, ApiConfig apicfg) {
		
		long rtn = -1L;
		
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "saveToken\r\n\t"+apicfg.toString());
		}
		if (apicfg!=null&&apicfg.getToken()!=null) {
			AreaTokenAdapter wia = new AreaTokenAdapter(ctx);
			wia.open();
			int area=0;
			// A null or non-numeric areaid, for example "abc", leaves area at 0.
			try {area = Integer.valueOf(apicfg.areaid);}catch(Exception ee){}
			// The finally block closes the adapter even if the query throws, which releases the
			// shared lock.
			try {
			Cursor cr = wia.getAreaToken(area);
			if (cr!=null&&cr.getCount()>0) {
				// For a known area, only the token is refreshed; the stored relay addresses stay
				// as they are.
				rtn = wia.updateToken(area, apicfg.getToken());
			} else {
				// Area 0 is never inserted, so an unparsed ID with no existing row returns -1.
				if (area>0)
					rtn = wia.insertToken(area, apicfg.getToken(),apicfg.ServiceGateway,apicfg.getAllInfoRelay(),apicfg.mediaRelay,apicfg.searchServer,apicfg.getAllWebRelay());
			}
			if (cr!=null) {
				cr.close();
			}
			} finally {
				wia.close();
			}
		}
		
		
		
		return rtn;
	}
	
	/**
	 * Returns null when no row exists for the parsed area.
	 */
	public static ApiConfig getAreaToken(Context ctx,String areaId) {
		if (ASUSWebstorage.DEBUG) {
			Log.d(TAG, "getAreaToken\r\n\t"+areaId);
		}
		ApiConfig apicfg = null;
		AreaTokenAdapter wia = new AreaTokenAdapter(ctx);
		wia.open();
		int area=0;
		try {area = Integer.valueOf(areaId);}catch(Exception ee){}
		Cursor cr = wia.getAreaToken(area);
		if (cr!=null) {
			if (cr.moveToNext()) {
				apicfg = new ApiConfig();
			
				// isPrivate is not stored in the table; it is taken from Res.bypassSSL on every
				// load.
				apicfg.isPrivate = Res.bypassSSL(ctx);
				// i steps through the columns in TableScheme order, from area ID to web relay.
				int i=0;
				apicfg.areaid = String.valueOf(cr.getInt(i)); i++;
				apicfg.setToken(cr.getString(i)); i++;
				apicfg.ServiceGateway = cr.getString(i); i++;
				apicfg.setInfoRelay(cr.getString(i)); i++;
				apicfg.mediaRelay = cr.getString(i); i++;
				apicfg.searchServer = cr.getString(i); i++;
				apicfg.setWebRelay(cr.getString(i)); i++;
				
			}
		}
		if (cr!=null) {
			cr.close();
		}
		
		wia.close();		
		return apicfg;
	}
	
}
