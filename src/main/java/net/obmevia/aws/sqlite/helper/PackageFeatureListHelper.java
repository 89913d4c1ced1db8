/*
 * Gives one-call helpers for the feature-flag table, where each method makes its own
 * PackageFeatureListAdapter, opens it, does one operation and closes it. Because open() waits on a
 * shared flag, calling one of these on a thread that already holds an adapter open makes it wait
 * until another thread closes that adapter.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.entity.PackageFeatureList;

public class PackageFeatureListHelper {
	public static String TAG = "PackageFeatureListHelper";
	public static PackageFeatureList getPackageFeatureList(Context ctx,
			String userid) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "getSetting\r\n\t" + userid);
		// Returned unchanged when the user has no stored row.
		PackageFeatureList os = new PackageFeatureList(userid);
		PackageFeatureListAdapter wia = new PackageFeatureListAdapter(ctx);
		wia.open();
		Cursor cr = wia.getFeatureList(userid);

		if (cr != null)
			if (cr.moveToNext()) {
				os = new PackageFeatureList(cr);
			}
		if (cr != null)
			cr.close();
		wia.close();
		return os;
	}

	public static void insertFeatureList(Context ctx, PackageFeatureList pfl) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "insertFeatureList\r\n\t" + pfl.toString());
		PackageFeatureListAdapter wia = new PackageFeatureListAdapter(ctx);
		wia.open();
		wia.insertFeatureList(pfl);
		wia.close();
	}

	/**
	 * Replaces the user's row by deleting any existing one and then inserting, so it works whether
	 * or not a row existed before.
	 */
	public static void saveFeatureList(Context ctx, PackageFeatureList pfl) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "updateAccEncryptPwd\r\n\t" + pfl.toString());
		PackageFeatureListAdapter pla = new PackageFeatureListAdapter(ctx);
		pla.open();
		Cursor cr = pla.getFeatureList(pfl.userid);
		if (cr != null && cr.getCount() > 0) {
			pla.deleteFeatureList(pfl.userid);
		}
		if (cr != null)
			cr.close();
		pla.insertFeatureList(pfl);
		pla.close();
	}

	/**
	 * Removes the feature rows of every user.
	 */
	public static void removeFeatureList(Context ctx) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAccInfo\r\n\t");
		PackageFeatureListAdapter wia = new PackageFeatureListAdapter(ctx);
		wia.open();
		wia.deleteFeatureList();
		wia.close();
	}

	/**
	 * Removes only the given user's row.
	 */
	public static void removeFeatureList(Context ctx, String userid) {
		if (ASUSWebstorage.DEBUG)
			Log.d(TAG, "removeAccInfo\r\n\t");
		PackageFeatureListAdapter wia = new PackageFeatureListAdapter(ctx);
		wia.open();
		wia.deleteFeatureList(userid);
		wia.close();
	}
}
