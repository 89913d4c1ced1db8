/*
 * Holds one queued upload as public fields and moves it between two forms: a database row, read
 * through the Cursor constructor, and an Android Parcel, written by writeToParcel and read back by
 * readFromParcel through CREATOR. All three paths handle the same 17 fields in the same order,
 * from idx through checksum. That order is the contract that keeps them matched. The uptype
 * constants give the kind of upload. New items start as a file upload in the waiting status.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadItem implements Parcelable {
    /**
     * Values for uptype; UP_FILE is the default for items built without a Cursor or Parcel.
     */
    public static final int UP_CAME = 0;
    public static final int UP_AUDI = 1;
    public static final int UP_NOTE = 2;
    public static final int UP_FILE = 3;
    public static final int UP_VIDEO = 4;
    public static final int UP_QSHARE = 5;
    public static final int UP_STREAM = 6;

    /**
     * Stays 0 for items built in memory; only a row or a parcel supplies a real idx.
     */
    public long idx = 0;
    public String userid = null;
    public String homeid = "";
    public String path = null;
    public String uploadFileName = null;
    /**
     * -1 marks a size that has not been given.
     */
    public long size = -1;
    public int uptype = UP_FILE;
    /**
     * uploadFolder and uploadFileId both start at -999, which the code treats as "not set" until a
     * constructor, row or parcel fills them.
     */
    public long uploadFolder = -999;
    public int status = UploadStatus.STATUS_WAIT;
    public String attr = "";
    public int percent = 0;
    public long uploadFileId = -999;
    public int delAfterUpload = 0;
    public boolean forceUpload = false;
    public String transid = "";
    public long offset = 0;
    public String checksum = "";
    public int isGroupware = 0;
    public int isAutoUpload = 0;

    public UploadItem() {

    }

    /**
     * Sets the caller's values; idx, status, percent, transid, offset and checksum keep their
     * field defaults.
     */
    public UploadItem(String userid, String homeid, String path, String uploadFileName, long size, int uptype, long uploadFolder, String attr, int delAfterUpload, int isgroupware) {
        this.userid = userid;
        this.homeid = homeid;
        this.path = path;
        this.uploadFileName = uploadFileName;
        this.size = size;
        this.uptype = uptype;
        this.uploadFolder = uploadFolder;
        this.attr = attr;
        this.delAfterUpload = delAfterUpload;
        this.isGroupware = isgroupware;
    }

    /**
     * Same as the ten-argument form, but delAfterUpload and isGroupware stay 0.
     */
    public UploadItem(String userid, String homeid, String path, String uploadFileName, long size, int uptype, long uploadFolder, String attr) {
        this.userid = userid;
        this.homeid = homeid;
        this.path = path;
        this.uploadFileName = uploadFileName;
        this.size = size;
        this.uptype = uptype;
        this.uploadFolder = uploadFolder;
        this.attr = attr;
    }

    /**
     * Reads columns by position 0 to 16, so the query must select them in exactly this order and
     * the cursor must already be on a row; percent and forceUpload are not read and keep their
     * defaults.
     */
    public UploadItem(Cursor cr) {
        int columnCount = 0;
        idx = cr.getLong(columnCount++);
        userid = cr.getString(columnCount++);
        homeid = cr.getString(columnCount++);
        path = cr.getString(columnCount++);
        uploadFileName = cr.getString(columnCount++);
        size = cr.getLong(columnCount++);
        uptype = cr.getInt(columnCount++);
        uploadFolder = cr.getLong(columnCount++);
        status = cr.getInt(columnCount++);
        attr = cr.getString(columnCount++);
        uploadFileId = cr.getLong(columnCount++);
        delAfterUpload = cr.getInt(columnCount++);
        isGroupware = cr.getInt(columnCount++);
        isAutoUpload = cr.getInt(columnCount++);
        transid = cr.getString(columnCount++);
        offset = cr.getLong(columnCount++);
        checksum = cr.getString(columnCount++);
    }

    /**
     * Only used by CREATOR; the parcel must have been filled by writeToParcel.
     */
    public UploadItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order must match readFromParcel field for field, or every later value lands in the
     * wrong field; percent and forceUpload are not written, so the copy built from the parcel has
     * them at 0 and false.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeLong(idx);
        dest.writeString(userid);
        dest.writeString(homeid);
        dest.writeString(path);
        dest.writeString(uploadFileName);
        dest.writeLong(size);
        dest.writeInt(uptype);
        dest.writeLong(uploadFolder);
        dest.writeInt(status);
        dest.writeString(attr);
        dest.writeLong(uploadFileId);
        dest.writeInt(delAfterUpload);
        dest.writeInt(isGroupware);
        dest.writeInt(isAutoUpload);
        dest.writeString(transid);
        dest.writeLong(offset);
        dest.writeString(checksum);

    }

    public void readFromParcel(Parcel in) {
        idx = in.readLong();
        userid = in.readString();
        homeid = in.readString();
        path = in.readString();
        uploadFileName = in.readString();
        size = in.readLong();
        uptype = in.readInt();
        uploadFolder = in.readLong();
        status = in.readInt();
        attr = in.readString();
        uploadFileId = in.readLong();
        delAfterUpload = in.readInt();
        isGroupware = in.readInt();
        isAutoUpload = in.readInt();
        transid = in.readString();
        offset = in.readLong();
        checksum = in.readString();
    }

    /**
     * Lets Android rebuild items and item arrays from a Parcel, as needed for passing them in
     * Intents or Bundles.
     */
    public static final Parcelable.Creator<UploadItem> CREATOR = new Parcelable.Creator<UploadItem>() {
        public UploadItem createFromParcel(Parcel in) {
            return new UploadItem(in);
        }

        public UploadItem[] newArray(int size) {
            return new UploadItem[size];
        }
    };

    /**
     * Lists only idx through attr, one per line; null strings print as "null", and status,
     * progress and transfer fields are left out.
     */
    @Override
    public String toString() {
        String toString = "";
        toString = toString + "idx=" + idx;
        toString = toString + "\nuserid=" + userid;
        toString = toString + "\nhomeid=" + homeid;
        toString = toString + "\npath=" + path;
        toString = toString + "\nuploadFileName=" + uploadFileName;
        toString = toString + "\nsize=" + size;
        toString = toString + "\nuptype=" + uptype;
        toString = toString + "\nuploadFolder=" + uploadFolder;
        toString = toString + "\nattr=" + attr;

        return toString;
    }
}
