/*
 * Offers one-call access to the first-use flag: each method opens an OOBEFlagAdapter, does one
 * read or write and closes it so the shared database lock is released. Reading returns 0 whenever
 * no flag row exists.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.entity.OOBE;

public class OOBEFlagHelper {

	public static String TAG = "OOBEFlagHelper";

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////vvv purely db operation    start//////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void insertFirstToUseFlag(Context ctx, int firsToUse){
		if(ASUSWebstorage.DEBUG){Log.d(TAG, "insertFirstToUseFlag\r\n\t"+firsToUse);}
		OOBEFlagAdapter wia =new OOBEFlagAdapter(ctx);
		wia.open();
		wia.insertFirstToUseFlag(firsToUse);
		wia.close();
	}
	
	public static void deleteOOBEFlag(Context ctx) {
		if(ASUSWebstorage.DEBUG){Log.d(TAG, "removeMac\r\n\t");}
		OOBEFlagAdapter wia = new OOBEFlagAdapter(ctx);
		wia.open();
		wia.deleteOOBEFlag();
		wia.close();
	}
	
	public static int getOOBEFlag(Context ctx) {
		// Stays 0 when the table is empty or no cursor is returned.
		int flag=0;
		OOBEFlagAdapter rta=new OOBEFlagAdapter(ctx);
		rta.open();
		Cursor cr=rta.getOOBEFlag();
		// Only the first row is read; insertFirstToUseFlag keeps the table to one row anyway.
		if(cr != null && cr.moveToNext()){
		OOBE oobe=new OOBE(cr);
		if(oobe != null)
			flag = oobe.getIsfirsttouse();
		}
		// The cursor is closed whether or not a row was read, before the adapter releases the
		// database.
		if(cr != null){
			cr.close();
		}
		rta.close();
		return flag;
	}
	
	public static void updateFirstTimeToUseFlag(Context ctx, int firstTimeFlag) {
		if(ASUSWebstorage.DEBUG){Log.d(TAG, "updateFirstTimeToUseFlag\r\n\t");}
		OOBEFlagAdapter wia = new OOBEFlagAdapter(ctx);
		wia.open();
		wia.updateFirstTimeToUseFlag(firstTimeFlag);
		wia.close();
	}

}
