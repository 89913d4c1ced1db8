/*
 * Records one offline root folder for a user: its root entry id, last update time, change-sequence
 * values and local path. It is filled from explicit values, from a Cursor, or left at the
 * defaults.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

public class OfflineRoot {

	public long rowId = 0;
	public String userId;
	public long rootId = -999;
	public long lastupdatetime = 0;
	public int canchkchgseq = 0; 
	/**
	 * Starts at -1 until a change sequence is stored.
	 */
	public long changeseq = -1; 
	public String offlinePath;

	public OfflineRoot(long rowId, String userId, long rootId,
			long lastupdatetime, int canchkchgseq, long changeseq, 
			String offlinePath) {
		super();
		this.rowId = rowId;
		this.userId = userId;
		this.rootId = rootId;
		this.lastupdatetime = lastupdatetime;
		this.canchkchgseq = canchkchgseq;
		this.changeseq = changeseq;
		this.offlinePath = offlinePath;
	}

	/**
	 * Columns 0 to 6 must come in field order: rowId, userId, rootId, lastupdatetime,
	 * canchkchgseq, changeseq, offlinePath.
	 */
	public OfflineRoot(Cursor c) {
		super();
		this.rowId = c.getLong(0);
		this.userId = c.getString(1);
		this.rootId = c.getLong(2);
		this.lastupdatetime = c.getLong(3);
		this.canchkchgseq = c.getInt(4);
		this.changeseq = c.getLong(5);
		this.offlinePath = c.getString(6);
	}

	public OfflineRoot() {
		super();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("rootId=").append(rootId);
		sb.append("\nofflinePath=").append(offlinePath);
		return sb.toString();
	}

}
