/*
 * Holds one offline root record for a user: row id, root entry id, last update time, a
 * change-sequence flag and value, and the local path. It is built empty, from all seven values, or
 * from a cursor whose seven columns follow the same order as the constructor's parameters; rootId
 * defaults to -999 and changeseq to -1.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

public class OfflineRoot {
	public long rowId=0;
	public String userId;
	public long rootId=-999;
	public long lastupdatetime=0;
	public int canchkchgseq=0;
	public long changeseq=-1;
	public String offlinePath;
	
	public OfflineRoot() {
	}
	
	public OfflineRoot(long _rowId,String _userId,long _rootId,long _lastupdatetime,
			           int _canchkchgseq,long _changeseq,String _offlinePath) {
		this.rowId  = _rowId;
		this.userId = _userId;
		this.rootId = _rootId;
		this.lastupdatetime = _lastupdatetime;
		this.canchkchgseq = _canchkchgseq;
		this.changeseq = _changeseq;
		this.offlinePath = _offlinePath;
	}

	public OfflineRoot(Cursor cr) {
		int fetch = 0;
		this.rowId   = cr.getLong(fetch++);
		this.userId = cr.getString(fetch++);
		this.rootId   = cr.getLong(fetch++);
		this.lastupdatetime   = cr.getLong(fetch++);
		this.canchkchgseq   = cr.getInt(fetch++);
		this.changeseq   = cr.getLong(fetch++);
		this.offlinePath = cr.getString(fetch++);		
	}
		
	public String toString() {
		return "rootId=" + rootId +
		       "\nofflinePath=" + offlinePath;	   
	}
}
