/*
 * Holds a cached file's id, size and last-modify time, built from arguments or from a cursor whose
 * first three columns are those values in that order.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

public class CacheItem {
	public long fileid=0;
	public long size=0;
	public long lastmodifytime=0;
	
	public CacheItem(){		
	}
	
	public CacheItem(long fileid,long size,long lastmodifytime){
		this.fileid = fileid;
		this.size = size;
		this.lastmodifytime = lastmodifytime;
	}

	public CacheItem(Cursor cr) {
		int fetch = 0;

		this.fileid   = cr.getLong(fetch++);
		this.size   = cr.getLong(fetch++);
		this.lastmodifytime   = cr.getLong(fetch++);
	}
	
	public String toString() {
		return "fileid=" + fileid +
		"\nsize=" + size +
		"\nlastmodifytime=" + lastmodifytime;
	}
	
}
