/*
 * Static entry points for the cache_queue table. Each call creates a CacheQueueAdapter, opens it,
 * performs one operation and closes it, so no connection is held between calls. Inserts replace
 * any entry with the same file id, and lookups return one CacheItem or null.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.sqlite.entity.CacheItem;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

public class CacheQueueHelper {
    public static String TAG = CacheQueueHelper.class.getSimpleName();

    /**
     * Replaces any existing entry for fileid with the new size, time and name.
     */
    public static void insertCache(Context context, long fileid, long size, long lastmodifytime, String fileName) {
        AccessLogUtility.showInfoMessage(true, TAG, "insertCache", null);
        CacheQueueAdapter ca = new CacheQueueAdapter(context);
        ca.open();
        ca.insertCache(fileid, size, lastmodifytime, fileName);
        ca.close();
    }

    /**
     * Returns null when no row exists for fileid. The nested finally blocks close the cursor and
     * then the adapter, even if the query or CacheItem construction throws.
     */
    public static CacheItem getCacheItem(Context context, long fileid) {
        AccessLogUtility.showInfoMessage(true, TAG, "getCacheItem", null);
        CacheItem cache = null;

        CacheQueueAdapter ca = new CacheQueueAdapter(context);
        ca.open();

        try {
            Cursor cursor = ca.getCacheItem(fileid);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    cache = new CacheItem(cursor);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } finally {
            ca.close();
        }

        return cache;
    }

    /**
     * Empties the whole cache queue table.
     */
    public static void deleteAllCacheItem(Context context) {
        AccessLogUtility.showInfoMessage(true, TAG, "deleteAllCacheItem", null);
        CacheQueueAdapter ca = new CacheQueueAdapter(context);
        ca.open();
        ca.deleteAllCacheItem();
        ca.close();
    }

    /**
     * Removes only the row for fileid; a file id with no row leaves the table unchanged.
     */
    public static void deleteCacheItem(Context context, long fileid) {
        AccessLogUtility.showInfoMessage(true, TAG, "deleteCacheItem", null);
        CacheQueueAdapter ca = new CacheQueueAdapter(context);
        ca.open();
        ca.deleteCacheItem(fileid);
        ca.close();
    }
}
