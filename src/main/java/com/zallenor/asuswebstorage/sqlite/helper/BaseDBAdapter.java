/*
 * Base for table adapters: it takes the database from the shared DBHelper instance, and subclasses
 * use the db field between paired open() and close() calls.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class BaseDBAdapter {
    private DBHelper dbHelper;
    protected SQLiteDatabase db;
    private Context context;

    public BaseDBAdapter(Context context) {
        this.context = context;
        this.dbHelper = DBHelper.getInstance(this.context);
    }

    // The open count is shared by all adapters; the database is closed when it drops to zero
    public SQLiteDatabase open() {
        // The class lock keeps the count change and the reopen together relative to close(). For
        // example, two open calls give counts 1 and 2. Only the second close, reaching 0, closes
        // the database.
        synchronized (BaseDBAdapter.class) {
            int count;
            count = ASUSWebstorage.atomicInteger.incrementAndGet();

            if (count == 1 || db == null || !db.isOpen()) {
                db = dbHelper.getWritableDatabase();
            }

            return db;
        }
    }

    public void close() {
        synchronized (BaseDBAdapter.class) {
            int count = ASUSWebstorage.atomicInteger.decrementAndGet();
            if (count == 0) {
                db.close();
            }
        }
    }
}
