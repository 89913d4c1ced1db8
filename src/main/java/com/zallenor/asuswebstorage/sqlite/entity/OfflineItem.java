/*
 * Holds one offline-file record for a user, built either from a database row read back through a
 * Cursor or from a server FsInfo entry plus the caller's offline parent id and local path. Both
 * paths fill the same public fields, so a record from FsInfo can be written to the table and later
 * read back with the Cursor constructor.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

public class OfflineItem {

	/**
	 * Stays -1 until the record comes from a database row.
	 */
	public long rowId = -1;
	public String userId;
	/**
	 * -999 is the default when no entry id has been assigned; offlineParent uses the same default.
	 */
	public long entryId = -999;
	public String display;
	public long size = 0;
	public int entryType = FsInfo.EntryType.File.getInt();
	public long offlineParent = -999;
	public long lastModifyTime = 0;
	public String offlinePath;
	public int readOnly = 0;
	public String mark = "";

	public OfflineItem() {
	}

	public OfflineItem(long rowId, String userId, long entryId, String display,
			long size, int entryType, long offlineParent, long lastModifyTime,
			String offlinePath, int readOnly, String mark) {
		this.rowId = rowId;
		this.userId = userId;
		this.entryId = entryId;
		this.display = display;
		this.size = size;
		this.entryType = entryType;
		this.offlineParent = offlineParent;
		this.lastModifyTime = lastModifyTime;
		this.offlinePath = offlinePath;
		this.readOnly = readOnly;
		this.mark = mark;
	}

	/**
	 * Columns are read by position, so the query must return them in this order: rowId, userId,
	 * entryId, display, size, entryType, offlineParent, lastModifyTime, offlinePath, readOnly,
	 * mark.
	 */
	public OfflineItem(Cursor cursor) {
		this.rowId = cursor.getLong(0);
		this.userId = cursor.getString(1);
		this.entryId = cursor.getLong(2);
		this.display = cursor.getString(3);
		this.size = cursor.getLong(4);
		this.entryType = cursor.getInt(5);
		this.offlineParent = cursor.getLong(6);
		this.lastModifyTime = cursor.getLong(7);
		this.offlinePath = cursor.getString(8);
		this.readOnly = cursor.getInt(9);
		this.mark = cursor.getString(10);
	}

	public OfflineItem(String userId, FsInfo fsInfo, long offlineParent,
			String offlinePath) {
		this.userId = userId;
		// This parse is outside the try below, so a non-numeric fsInfo.id throws out of the
		// constructor.
		this.entryId = Long.parseLong(fsInfo.id);
		this.display = fsInfo.display;
		this.size = fsInfo.fsize;
		this.entryType = fsInfo.entryType.getInt();
		this.offlineParent = offlineParent;
		// The first non-blank timestamp wins, e.g. a lastwritetime of "   " falls through to
		// creationtime; a parse failure or a result of zero or less leaves lastModifyTime at 0.
		try {
			// Prefer last write time, then creation time, then last access time
			long fileLastModifyTime = 0;
			if ((fsInfo.attribute != null)
					&& (fsInfo.attribute.getLastwritetime() != null)
					&& (fsInfo.attribute.getLastwritetime().trim().length() > 0)) {
				fileLastModifyTime = Long.valueOf(fsInfo.attribute
						.getLastwritetime());
			} else if ((fsInfo.attribute != null)
					&& (fsInfo.attribute.getCreationtime() != null)
					&& (fsInfo.attribute.getCreationtime().trim().length() > 0)) {
				fileLastModifyTime = Long.valueOf(fsInfo.attribute
						.getCreationtime());
			} else if ((fsInfo.attribute != null)
					&& (fsInfo.attribute.getLastaccesstime() != null)
					&& (fsInfo.attribute.getLastaccesstime().trim().length() > 0)) {
				fileLastModifyTime = Long.valueOf(fsInfo.attribute
						.getLastaccesstime());
			}
			if (fileLastModifyTime > 0) {
				this.lastModifyTime = fileLastModifyTime;
			}
		} catch (Exception e) {

		}

		// The item is read-only when FsInfo says so or isbackup is exactly "1"; isbackup "0" with
		// isReadOnly false gives 0.
		this.readOnly = ((fsInfo.isReadOnly) || ((fsInfo.isbackup != null) && (fsInfo.isbackup.equals("1")))) ? 1
				: 0;
		this.offlinePath = offlinePath;
		// Starred entries get mark "1"; all others get the empty string.
		this.mark = (fsInfo.isStarred) ? "1" : "";
	}

	@Override
	public String toString() {
		// Only entryId and size are printed, e.g. "entryId=5\nsize=100".
		StringBuffer sb = new StringBuffer("");
		sb.append("entryId=").append(entryId);
		sb.append("\nsize=").append(size);
		return sb.toString();
	}

}
