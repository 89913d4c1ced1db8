/*
 * Describes one download entry: owner and home ids, area, file id, local save path and name, size,
 * upload time, status, progress and the autoRename and notifyOpenFile flags. Items are built from
 * arguments, from a cursor row, or from a Parcel, and implement Parcelable so they can be passed
 * between Android components. The cursor reader, readFromParcel and writeToParcel all handle the
 * same twelve fields in the same order, starting with idx. version is set only by the constructors
 * that take it, and percent only by direct assignment.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable{
	public static int PRIVACY_RISK = 9866;
	public static int PRIVACY_SUSPECT = 9867;
	public static int ISINFECTED = 9868;
	/**
	 * idx starts at -1 and is filled only from the first cursor column or from a parcel; the
	 * argument constructors leave it at -1.
	 */
	public long idx=-1;
	public String userid="";
	public String homeid="";
	public int areaid=0;
	public long fileid=-999;
	public String savepath="";
	public String filename="";
	public long size=0;
	public long fileuploadtime=0;
	/**
	 * status keeps -1 unless a cursor row or a parcel supplies it.
	 */
	public int status = -1;
	public int percent = 0; //progress
    public int autoRename = 1;
    public int notifyOpenFile = 1;
    public int version = -1;
	
	public DownloadItem(){		
	}
	
	/**
	 * Leaves autoRename and notifyOpenFile at 1, and idx, status and version at -1.
	 */
	public DownloadItem(String userid,String homeid,int areaid,long fileid,String savepath,String filename,long size,long fileuploadtime){
		this.userid = userid;
		this.homeid = homeid;
		this.areaid = areaid;
		this.fileid = fileid;
		this.savepath = savepath;
		this.filename = filename;
		this.size = size;
		this.fileuploadtime = fileuploadtime;
	}

    public DownloadItem(String userid, String homeid, int areaid, long fileid, String savepath, String filename, long size, long fileuploadtime, int autoRename, int notifyOpenFile){
        this.userid = userid;
        this.homeid = homeid;
        this.areaid = areaid;
        this.fileid = fileid;
        this.savepath = savepath;
        this.filename = filename;
        this.size = size;
        this.fileuploadtime = fileuploadtime;
        this.autoRename = autoRename;
        this.notifyOpenFile = notifyOpenFile;
    }

    /**
     * Delegates to the eight-argument form, so autoRename and notifyOpenFile keep their default of
     * 1 before version is added.
     */
    public DownloadItem(String userid, String homeid, int areaid, long fileid, String savepath, String filename, long size, long fileuploadtime, int version){
        this(userid, homeid, areaid, fileid, savepath, filename, size, fileuploadtime);
        this.version = version;
    }

    /**
     * Delegates to the ten-argument form, then adds the version.
     */
    public DownloadItem(String userid, String homeid, int areaid, long fileid, String savepath, String filename, long size, long fileuploadtime, int autoRename, int notifyOpenFile, int version){
        this(userid, homeid, areaid, fileid, savepath, filename, size, fileuploadtime, autoRename, notifyOpenFile);
        this.version = version;
    }

	/**
	 * Reads twelve columns by position, idx at index 0 through notifyOpenFile at index 11; the
	 * query must project them in this order.
	 */
	public DownloadItem(Cursor cr) {
		int fetch = 0;

		this.idx  = cr.getLong(fetch++);
		this.userid   = cr.getString(fetch++);
		this.homeid   = cr.getString(fetch++);
		this.areaid   = cr.getInt(fetch++);
		this.fileid   = cr.getLong(fetch++);
		this.savepath   = cr.getString(fetch++);
		this.filename   = cr.getString(fetch++);
		this.size   = cr.getLong(fetch++);
		this.fileuploadtime   = cr.getLong(fetch++);
		this.status   = cr.getInt(fetch++);
        this.autoRename = cr.getInt(fetch++);
        this.notifyOpenFile = cr.getInt(fetch++);
	}
	
	/**
	 * Called by CREATOR; any field that readFromParcel does not read keeps its declared default.
	 */
	public DownloadItem(Parcel in){
		readFromParcel( in );
	}
	
	public int describeContents() {
		return 0;
	}	
	
	/**
	 * A Parcel carries no field names, so this must read in exactly the order writeToParcel
	 * writes: long, two strings, int, long, two strings, two longs, then three ints.
	 */
	public void readFromParcel(Parcel in) {
		this.idx  = in.readLong();
		this.userid   = in.readString();
		this.homeid   = in.readString();
		this.areaid   = in.readInt();
		this.fileid   = in.readLong();
		this.savepath   = in.readString();
		this.filename   = in.readString();
		this.size   = in.readLong();
		this.fileuploadtime   = in.readLong();
		this.status   = in.readInt();
        this.autoRename = in.readInt();
        this.notifyOpenFile = in.readInt();
	}
	
    /**
     * A field added here must be added at the same position in readFromParcel or every later value
     * shifts; the flags argument is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeLong(this.idx);
    	out.writeString(this.userid);
    	out.writeString(this.homeid);
    	out.writeInt(this.areaid);
    	out.writeLong(this.fileid);
    	out.writeString(this.savepath);
    	out.writeString(this.filename);
    	out.writeLong(this.size);
    	out.writeLong(this.fileuploadtime);
    	out.writeInt(this.status);
    	out.writeInt(this.autoRename);
    	out.writeInt(this.notifyOpenFile);
    }
    	
    /**
     * Android looks up this static field named CREATOR to unparcel items; newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
    	public DownloadItem createFromParcel(Parcel in) {
    		return new DownloadItem(in);
    	}
    	    	  
    	public DownloadItem[] newArray(int size) {
    		return new DownloadItem[size];
    	}
    };
	
	public String toString() {
		return 
			   "idx=" + idx +
			   "\nuserid=" + userid +
			   "\nhomeid=" + homeid +
			   "\nareaid=" + areaid +
			   "\nfileid=" + fileid +
			   "\nsavepath=" + savepath +
			   "\nfilename=" + filename +
			   "\nsize=" + size +
			   "\nfileuploadtime=" + fileuploadtime +
			   "\nstatus=" + status +
               "\nautoRename=" + autoRename +
               "\nnotifyOpenFile=" + notifyOpenFile;
			   
	}
}
