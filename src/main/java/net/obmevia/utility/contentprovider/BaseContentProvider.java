package net.obmevia.utility.contentprovider;

import android.content.ContentProvider;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.obmevia.aws.sqlite.helper.DBHelper;

public abstract class BaseContentProvider extends ContentProvider {
	protected DBHelper dbHelper;
	protected SQLiteDatabase db;
	
	public void open() throws SQLException {	
		synchronized ( DBHelper.dbLock )
		{
			while ( DBHelper.databaseOpen ) // database is locked
			{
				try { // wait until database is unlocked from another thread
					DBHelper.dbLock.wait(); // release dbLock and wait
				} 
				catch ( InterruptedException e )   
				{
					
				}
			}
			
			DBHelper.databaseOpen = true; // open the database

			try
			{
				db = dbHelper.getWritableDatabase();
			}
			catch (RuntimeException e)
			{
				DBHelper.databaseOpen = false;
				DBHelper.dbLock.notify();
				throw e;
			}
		} 
	}

	public void close() {
		synchronized ( DBHelper.dbLock )
		{
			dbHelper.close();
			
			DBHelper.databaseOpen = false; // close the database
			DBHelper.dbLock.notify(); // allow another thread to access database
		}
		
	}
	
	@Override
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		return true;
	}

}
