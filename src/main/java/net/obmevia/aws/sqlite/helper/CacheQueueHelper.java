/*
 * Static wrappers for file-id keyed records in the local database. Each method builds its own
 * CacheQueueAdapter, opens it, does one operation and closes it before returning, so callers need
 * no call order or shared state. Lookups are copied into a CacheItem before the cursor and adapter
 * are closed.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

import net.obmevia.aws.sqlite.entity.CacheItem;

public class CacheQueueHelper
{
	public static String TAG = "CacheQueueHelper";
	public static void insertCache(Context ctx, long fileid, long size, long lm, String name)
	{
		CacheQueueAdapter adapter = new CacheQueueAdapter(ctx);
		adapter.open();
		adapter.insertCache(fileid, size, lm,name);
		adapter.close();
	}
	
	public static void deleteAllCacheItem(Context ctx)
	{
		// Debug-only trace, written before the adapter is opened.
		if (ASUSWebstorage.DEBUG)
	         Log.d(TAG, "removeUploadItem\r\n" + "\t");
		CacheQueueAdapter adapter = new CacheQueueAdapter(ctx);
		adapter.open();
		adapter.deleteAllCacheItem();
		adapter.close();
	}
	
	/**
	 * Opens, deletes and closes, then returns the adapter's boolean unchanged.
	 */
	public static boolean deleteCacheItem(Context ctx, long fileid)
	{
		CacheQueueAdapter adapter = new CacheQueueAdapter(ctx);
		adapter.open();
		boolean result = adapter.deleteCacheItem(fileid);
		adapter.close();
		
		return result;
	}
	
	/**
	 * Returns a CacheItem built from the first matching row, or null when the cursor has no row
	 * for this file id.
	 */
	public static CacheItem getCacheItem(Context ctx, long fileid)
	{
		CacheItem item = null;
		CacheQueueAdapter adapter = new CacheQueueAdapter(ctx);
		adapter.open();
		Cursor cursor = adapter.getCacheItem(fileid);
		if (cursor.moveToNext())
		{
			// The item is built while the cursor is still open, because the cursor is closed just
			// below.
			item = new CacheItem(cursor);
		}
		
        if (cursor != null)
        	 cursor.close();
        
		adapter.close();
		
		return item;
	}
}
