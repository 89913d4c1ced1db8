/*
 * Represents one file or folder entry kept offline: row id, owner, entry id, display name, size,
 * type, parent, modify time, local path, read-only flag and mark. Rows are rebuilt from a cursor
 * in a fixed eleven-column order, or built from an FsInfo entry, which picks a modify time from
 * its attribute strings and derives the read-only flag and the mark.
 */
package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

import net.obmevia.aws.handler.entity.FsInfo;

public class OfflineItem {
	public long rowId=-1;
	public String userId;
	public long  entryId=-999;
	public String display;
	public long  size=0;
	/**
	 * Defaults to the integer code of a file entry.
	 */
	public int  entryType=FsInfo.EntryType.File.getInt();
	public long offlineParent=-999;
	public long lastModifyTime=0;
	public String offlinePath;
	public int readOnly=0;
	public String mark = "";
	
	public OfflineItem() {
	}

	public OfflineItem(Cursor cr) {
		int fetch = 0;
		this.rowId   = cr.getLong(fetch++);
		this.userId = cr.getString(fetch++);
		this.entryId   = cr.getLong(fetch++);
		this.display = cr.getString(fetch++);
		this.size   = cr.getLong(fetch++);
		this.entryType   = cr.getInt(fetch++);
		this.offlineParent   = cr.getLong(fetch++);
		this.lastModifyTime  = cr.getLong(fetch++);
		this.offlinePath     = cr.getString(fetch++);
		this.readOnly        = cr.getInt(fetch++);
		this.mark = cr.getString(fetch++);
	}
	
	public OfflineItem(long _rowId, String _userId, long _entryId, String _display, long _size, 
					   int _entryType, long _offlineParent,long _lastModifyTime, 
					   String _offlinePath, int _readonly, String _mark) {
		
		this.rowId           = _rowId;
		this.userId          = _userId;
		this.entryId         = _entryId;
		this.display         = _display;
		this.size            = _size;
		this.entryType       = _entryType;
		this.offlineParent   = _offlineParent;
		this.lastModifyTime  = _lastModifyTime;
		this.offlinePath     = _offlinePath;
		this.readOnly        = _readonly;
		this.mark = _mark;
	}
	
	/**
	 * Long.parseLong throws NumberFormatException out of this constructor if fsinfo.id is not a
	 * plain number; rowId is never set here and keeps -1.
	 */
	public OfflineItem(String uid, FsInfo fsinfo,long offlineParentEntryId, String _offlinePath ) {
		this.userId   = uid;
		this.entryId  = Long.parseLong(fsinfo.id);
		this.display = fsinfo.display;
		this.size    = fsinfo.fsize;
		this.entryType = fsinfo.entryType.getInt();
		this.offlineParent = offlineParentEntryId;
		
		// The first non-blank time string is parsed; a non-numeric one throws inside the try and
		// is swallowed, and a result of 0 or less is ignored, so lastModifyTime stays 0 in both
		// cases. For example, blank lastwritetime and creationtime "1500" give 1500.
		try {
			long tmpLastModify = 0;
			// lastwritetime > creationtime > lastaccesstime
			if ( (fsinfo.attribute!=null) && (fsinfo.attribute.getLastwritetime()!=null) && 
				  (fsinfo.attribute.getLastwritetime().trim().length()>0) ) 
				tmpLastModify  = Long.valueOf(fsinfo.attribute.getLastwritetime());
			else if ( (fsinfo.attribute!=null) && (fsinfo.attribute.getCreationtime()!=null) &&
					  (fsinfo.attribute.getCreationtime().trim().length()>0) )
				tmpLastModify  = Long.valueOf(fsinfo.attribute.getCreationtime());
			else if ( (fsinfo.attribute!=null) && (fsinfo.attribute.getLastaccesstime()!=null) &&
					  (fsinfo.attribute.getLastaccesstime().trim().length()>0) )
				tmpLastModify  = Long.valueOf(fsinfo.attribute.getLastaccesstime());
			
			if (tmpLastModify>0)
				this.lastModifyTime = tmpLastModify;
			
		} catch (Exception e) {
		}
		
		// read-only entries and backup entries (isbackup "1") are stored as read-only
		this.readOnly = ((fsinfo.isReadOnly) || (fsinfo.isbackup!=null && fsinfo.isbackup.equals("1"))) ? 1:0;
	
		this.offlinePath = _offlinePath;
		// Starred entries get mark "1" and all others the empty string.
		this.mark = (fsinfo.isStarred) ?  "1" : ""; 
	}
		
	public String toString() {
		return "entryId=" + entryId +
		"\nsize=" + size;
	}
}
