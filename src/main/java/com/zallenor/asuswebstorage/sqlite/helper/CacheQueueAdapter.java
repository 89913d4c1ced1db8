/*
 * Reads and writes the cache_queue table, one row per file id with size, last modification time
 * and file name. Its methods need open() to have been called first so that db is set.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.utility.AccessLogUtility;

public class CacheQueueAdapter extends BaseDBAdapter {
    private static final String TAG = CacheQueueAdapter.class.getSimpleName();
    private static final String DATABASE_TABLE = "cache_queue";

    // cache_queue
    private static final String KEY_FILEID = "fileid";
    private static final String KEY_SIZE = "size";
    private static final String KEY_LASTMODIFYTIME = "lastmodifytime";
    private static final String KEY_FILENAME = "filename";

    private static final String[] TableScheme = { KEY_FILEID,
            KEY_SIZE,
            KEY_LASTMODIFYTIME,
            KEY_FILENAME };

    CacheQueueAdapter(Context context) {
        super(context);
    }

    /**
     * Deleting first means repeated inserts for one fileid leave a single row with the latest
     * values, e.g. two inserts for fileid 42 end with one row.
     */
    void insertCache(long fileid, long size, long lastmodifytime, String fileName) {
        deleteCacheItem(fileid);
        ContentValues val = new ContentValues();
        val.put(KEY_FILEID, fileid);
        val.put(KEY_SIZE, size);
        val.put(KEY_LASTMODIFYTIME, lastmodifytime);
        val.put(KEY_FILENAME, fileName);
        AccessLogUtility.showInfoMessage(true, TAG, "insert cache", null);
        db.insert(DATABASE_TABLE, null, val);
    }

    Cursor getCacheItem(long fileid) {
        // fileid is a long, so concatenation puts a plain number into the where clause.
        String where = KEY_FILEID + "=" + fileid;
        // The limit "0,1" means offset 0 and at most one row, so a caller sees a single match even
        // if several rows share the id.
        return db.query(DATABASE_TABLE, TableScheme, where, null, null, null, null, "0,1");
    }

    void deleteAllCacheItem() {
        // A null where clause removes every row in the table.
        db.delete(DATABASE_TABLE, null, null);
    }

    void deleteCacheItem(long fileid) {
        db.delete(DATABASE_TABLE, KEY_FILEID + "=" + fileid, null);
    }
}
