/*
 * Gives subclasses the shared open and close protocol: open waits on DBHelper.dbLock until
 * databaseOpen is false, then claims it. close releases it and wakes one waiter. Subclasses use db
 * only between these calls.
 */
package net.obmevia.aws.sqlite.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDBAdapter {

	protected DBHelper dbHelper;
	protected SQLiteDatabase db;
	private final Context context;
	public BaseDBAdapter(Context context)
	{
		this.context = context;
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * When getWritableDatabase throws, the claim is undone and a waiter is notified before the
	 * rethrow.
	 */
	public BaseDBAdapter open() throws SQLException 
	{
		
		synchronized(DBHelper.dbLock) {
			while(DBHelper.databaseOpen) {
				try {
					DBHelper.dbLock.wait();
				} catch (InterruptedException e) {
					;
				
				}
			}
			DBHelper.databaseOpen = true;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (RuntimeException e) {
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
			return this;
		}
	}
	public void close() 
	{
		
		synchronized(DBHelper.dbLock) {
			dbHelper.close();
			DBHelper.databaseOpen = false;
			DBHelper.dbLock.notify();
		}
		
	}
}
