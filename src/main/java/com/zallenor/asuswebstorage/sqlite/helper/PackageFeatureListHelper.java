/*
 * Static entry points that each build a PackageFeatureListAdapter, open it, run one step on the
 * feature table and close it again, so each call holds the shared database lock only for its own
 * length. Reading falls back to a PackageFeatureList built from the userid alone when no row is
 * stored. Saving replaces any stored row for the user by deleting and then inserting.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.PackageFeatureList;

public class PackageFeatureListHelper {
    public static String TAG = "PackageFeatureListHelper";

    public static PackageFeatureList getPackageFeatureList(Context c, String userid) {

        if (ASUSWebstorage.DEBUG) Log.d(TAG, "getPackageFeatureList\r\n\t" + userid);

        // Default returned when the lookup finds nothing.
        PackageFeatureList packageFeatureList = new PackageFeatureList(userid);

        PackageFeatureListAdapter packageFeatureListAdapter = new PackageFeatureListAdapter(c);
        packageFeatureListAdapter.open();
        Cursor mCursor = packageFeatureListAdapter.getFeatureList(userid);

        // Only the first matching row is read; if there are none, the default built above is kept.
        if (mCursor != null && mCursor.moveToNext()) {
            packageFeatureList = new PackageFeatureList(mCursor);
        }

        // The cursor is closed before the adapter, while the database is still open.
        if (mCursor != null)
            mCursor.close();

        packageFeatureListAdapter.close();

        return packageFeatureList;
    }

    public static void insertFeatureList(Context c, PackageFeatureList packageFeatureList) {
        if (ASUSWebstorage.DEBUG) Log.d(TAG, "insertFeatureList\r\n\t" + packageFeatureList.toString());
        PackageFeatureListAdapter packageFeatureListAdapter = new PackageFeatureListAdapter(c);
        packageFeatureListAdapter.open();
        packageFeatureListAdapter.insertFeatureList(packageFeatureList);
        packageFeatureListAdapter.close();
    }

    /**
     * Replaces rather than updates: rows already stored for the userid are deleted first, then the
     * given list is inserted as a fresh row, all within one open and close.
     */
    public static void saveFeatureList(Context c, PackageFeatureList packageFeatureList) {
        if (ASUSWebstorage.DEBUG) Log.d(TAG, "saveFeatureList\r\n\t" + packageFeatureList.toString());
        PackageFeatureListAdapter packageFeatureListAdapter = new PackageFeatureListAdapter(c);
        packageFeatureListAdapter.open();
        Cursor mCursor = packageFeatureListAdapter.getFeatureList(packageFeatureList.userid);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                packageFeatureListAdapter.deleteFeatureList(packageFeatureList.userid);
            }
        }
        if (mCursor != null)
            mCursor.close();

        packageFeatureListAdapter.insertFeatureList(packageFeatureList);
        packageFeatureListAdapter.close();
    }

    /**
     * Deletes the rows of every user, not just one.
     */
    public static void removeFeatureList(Context c) {
        if (ASUSWebstorage.DEBUG) Log.d(TAG, "removeAccInfo" + "\r\n\t");
        PackageFeatureListAdapter packageFeatureListAdapter = new PackageFeatureListAdapter(c);
        packageFeatureListAdapter.open();
        packageFeatureListAdapter.deleteFeatureList();
        packageFeatureListAdapter.close();
    }

    /**
     * Deletes only the rows whose id equals the given id.
     */
    public static void removeFeatureList(Context c, String id) {
        if (ASUSWebstorage.DEBUG) Log.d(TAG, "removeAccInfo" + "\r\n\t");
        PackageFeatureListAdapter packageFeatureListAdapter = new PackageFeatureListAdapter(c);
        packageFeatureListAdapter.open();
        packageFeatureListAdapter.deleteFeatureList(id);
        packageFeatureListAdapter.close();
    }
}
