/*
 * Holds one account's settings row: browse sort order and direction, offline root, file filter,
 * several folder ids, and photo and video auto-upload state. An instance is built empty, from a
 * user id, from seven browse and folder values, or from a cursor row read column by column in a
 * fixed order. All five folder id fields start at -999, and the two folder-name strings stay null
 * unless a cursor fills them.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

public class AccSetting {
	public String userid=null;
	public int browseSort=1;
	public int browseSortByDesc=0;
	public String offlineRootStr="";
	public String filefilter=null;
	public long shareCollectionFolder=-999;
	public long quickUploadFolder = -999;
	public long recentUploadFolder = -999;
    public int autoUploadPhoto = 0;
    public int autoUploadVideo = 0;
    public int uploadOldMedia = 0;
    public long photoStartUploadId = 0;
    public long photoEndUploadId = 0;
    public long photoUploadFolder = -999;
    public long videoStartUploadId = 0;
    public long videoEndUploadId = 0; 
    public long videoUploadFolder = -999;
    public int firstAutoUpload = 0;
    public String uploadHomeid = "";
    public String uploadHomeAccesscode = "";
    public String navigate = null;
    public int autoUploadTimeMinute = 60;
    
	public AccSetting() {
	}

	/**
	 * Reads 24 columns by position, so the query behind this cursor must project them in exactly
	 * this order, from userid at index 0 to autoUploadTimeMinute at index 23; a shifted column
	 * lands silently in the wrong field.
	 */
	public AccSetting(Cursor cr) {
		int fetch = 0;
		this.userid   = cr.getString(fetch++);
		this.browseSort = cr.getInt(fetch++);
		this.browseSortByDesc = cr.getInt(fetch++);
		// Folder ids are stored as long and read with getLong.
		this.quickUploadFolder = cr.getLong(fetch++);
		this.offlineRootStr = cr.getString(fetch++);
		this.filefilter = cr.getString(fetch++);
		this.shareCollectionFolder = cr.getLong(fetch++);
		// quickUploadFolderName sits at index 7, after shareCollectionFolder, and not beside
		// quickUploadFolder at index 3, while recentUploadFolderName at index 9 does follow its id
		// at index 8.
		this.quickUploadFolderName = cr.getString(fetch++);
		this.recentUploadFolder = cr.getLong(fetch++);
		this.recentUploadFolderName = cr.getString(fetch++);
		this.autoUploadPhoto = cr.getInt(fetch++);
		this.autoUploadVideo = cr.getInt(fetch++);
		this.uploadOldMedia = cr.getInt(fetch++);
		this.photoStartUploadId = cr.getLong(fetch++);
		this.photoEndUploadId = cr.getLong(fetch++);
		this.photoUploadFolder = cr.getLong(fetch++);
		this.videoStartUploadId = cr.getLong(fetch++);
		this.videoEndUploadId = cr.getLong(fetch++);
		this.videoUploadFolder = cr.getLong(fetch++);
		this.navigate = cr.getString(fetch++);
		this.firstAutoUpload = cr.getInt(fetch++);
		this.uploadHomeid = cr.getString(fetch++);
		this.uploadHomeAccesscode = cr.getString(fetch++);	
		this.autoUploadTimeMinute = cr.getInt(fetch++);	
	}

	public AccSetting(String userId) {
		userid   = userId;
	}

		/**
		 * Sets only these seven values; every other field keeps its declared default, so
		 * autoUploadTimeMinute stays 60, the photo and video folders stay -999 and the folder
		 * names stay null.
		 */
		public AccSetting(String userid, int browsesort, int browseSortByDesc, long quickUploadFolder,
		          String offlineRootStr, String filefilter, long shareCollectionFolder) {			
		this.userid   = userid;
		this.browseSort = browsesort;
		this.browseSortByDesc = browseSortByDesc;
		this.quickUploadFolder = quickUploadFolder;
		this.offlineRootStr = offlineRootStr;
		this.filefilter = filefilter;
		this.shareCollectionFolder = shareCollectionFolder;
	}

	/**
	 * Prints eight of the fields, one per line; the upload ids, names and the remaining flags are
	 * left out.
	 */
	public String toString() {
		return "userid=" + userid +
			   "\nbrowsesort=" + browseSort +
			   "\nbrowseSortByDesc=" + browseSortByDesc +
			   "\nquickUploadFolder=" + quickUploadFolder +
		       "\nautoUploadPhoto=" + autoUploadPhoto +
		       "\nphotoUploadFolder=" + photoUploadFolder +
			   "\nfilefilter=" + filefilter +
			   "\nshareCollectionFolder=" + shareCollectionFolder;
	}

	/**
	 * Sets userid and offlineRootStr to null and filefilter to an empty string; sort, folder and
	 * upload fields keep their values.
	 */
	public void resetOfflineSetting(){
		userid   = null;
		offlineRootStr = null;
		filefilter = "";
	}
    /**
     * These are instance fields even though they are declared after the methods; only the cursor
     * constructor assigns them.
     */
    public String quickUploadFolderName;
    public String recentUploadFolderName;

}
