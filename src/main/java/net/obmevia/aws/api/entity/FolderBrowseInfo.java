/*
 * Turns one entry from several API entity types (files, folders, shared items, search hits) or a
 * placeholder row into a flat model for browsing, with flags as "1"/"0" strings and times as epoch
 * seconds. Most entity constructors copy the id and name, keep the source Attribute only if it
 * already has a write or creation time, otherwise build a new Attribute from the entity's own time
 * fields, then call parseAttribute to convert times written with slashes. putIntoBundle and the
 * Bundle constructor carry a subset of fields through an Android Bundle under "fi." keys.
 * getSizeDisp and parseFileType are display helpers that read only their input or fsize.
 */
package net.obmevia.aws.api.entity;

import android.os.Bundle;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FolderBrowseInfo
{
	/**
	 * Row kinds, each with a fixed integer key that putIntoBundle stores as a decimal string and
	 * the Bundle constructor reads back through getType.
	 */
	public static enum EntryType
	{
		File(0x0), 
		Folder(0x1), 
		SearchMore(0x2), 
		BrowseMore(0x3), 
		SavedSearch(0x4),
		NUll(0x5), 
		Separate(0x6),
		Process(0x7),
		ShareCollection(0x8);

		private final int key_id;

		private EntryType(final int key)
		{
			key_id = key;
		}

		/**
		 * Reverse of getInt for keys 0 to 8; any other key, such as 9 or -1, falls back to File
		 * instead of throwing, so a bad stored value turns the row into a plain file.
		 */
		public static EntryType getType(final int key)
		{
			switch (key)
			{
				case 0x0:
					return EntryType.File;
				case 0x1:
					return EntryType.Folder;
				case 0x2:
					return EntryType.SearchMore;
				case 0x3:
					return EntryType.BrowseMore;
				case 0x4:
					return EntryType.SavedSearch;
				case 0x5:
					return EntryType.NUll;
				case 0x6:
					return EntryType.Separate;
				case 0x7:
					return EntryType.Process;
				case 0x8:
					return EntryType.ShareCollection;
				default:
					return EntryType.File;
			}
		}

		public int getInt()
		{
			return key_id;
		}

		public String getString()
		{
			return String.valueOf(key_id);
		}
	}

	public String id = "";
	public String display = "";
	public String	isencrypted = "";
	public String	isowner  = "";
	public String	isbackup = "";
	public String	isorigdeleted = "";
	public String	ispublic = "";
	/**
	 * -1 means no size is known; getSizeDisp shows an empty string for it, and the Bundle
	 * constructor restores -1 when the stored size is blank.
	 */
	public long     fsize = -1;
	public Attribute	attribute = null;
	public int		area = 0;
	public EntryType entryType = EntryType.File;
	public boolean isStarred = false;
	public String issharing = "";
	public String ishidden = "";
	public boolean isinfected = false;
	public String version = "";
	public String filecount = "";
	public String foldercount = "";
	public String sumfoldersize = "";
	public String accesscontrol = "";
	public boolean isReadOnly = false;
	public boolean isUploadQItem = false;
	public long fileUploadTime = 0;
	public boolean isMarkProcessing = false;
	public String localFilePath;	
	/**
	 * Parses the created-time strings of BaseEntry, SharedEntry, FileInfo and FolderInfo; each
	 * parsed result is stored as getTime()/1000, in seconds, using the default time zone.
	 */
	private final DateFormat createTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Compact pattern used only for EntryInfo.getTime, for example "20240101120000" with no
	 * separators.
	 */
	private final DateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Used by parseAttribute to turn times written with slashes into epoch seconds; strings that
	 * fail this pattern are handled as plain numbers there.
	 */
	private final DateFormat attTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Binary units: each step is 1024 times the one before, so MB is 1,048,576 bytes.
	 */
	private final long KB = 1024;
	private final long MB = KB*1024;
	private final long GB = MB*1024;
	private final long TB = GB*1024;

	public FolderBrowseInfo() {
	}

	/**
	 * A fallback Attribute gets lastchangetime copied unconverted. The createdtime parse below
	 * sits outside the if/else, so it overwrites the creation time even when the source attribute
	 * was kept; the SharedEntry constructor does this only in the fallback branch. The entry is
	 * always typed File.
	 */
	public FolderBrowseInfo(BaseEntry fs) {
		id = fs.getId();
		display = fs.getRawfilename();
		attribute = fs.getAttribute();
		if ( attribute != null && 
			 (
				 (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
				 || 
				 (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
			 ) ) {
		}
		else {
			attribute = new Attribute();
			if ( fs.getLastchangetime() > 0 ) {
				attribute.setLastwritetime(String.valueOf(fs.getLastchangetime()));
			}
		}
		if (fs.getCreatedtime() != null && fs.getCreatedtime().trim().length() > 0) {
			try {
				Date createTime = createTimeFormat.parse(fs.getCreatedtime().trim());
				attribute.setCreationtime(String.valueOf(createTime.getTime()/1000));
			}
			catch (ParseException pe) {
			}
		}
		isencrypted = "";
		isowner 	= "";
		fsize		= fs.getSize();
		isbackup 	= ( fs.getIsBackup()?"1":"0" );
		isorigdeleted = (fs.getIsOrigdeleted()?"1":"0");
		ispublic 	  = (fs.getIsPublic()?"1":"0");
		// Starred only when marks is exactly "1"; any other non-empty mark leaves it false here,
		// unlike the EntryInfo constructor.
		isStarred     = (fs.getMarks() != null && fs.getMarks().length() > 0 && fs.getMarks().equals("1")); 
		entryType = EntryType.File;
		issharing = "";
		isReadOnly = false;
		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * Same steps as the BaseEntry constructor, except that createdtime is used only when the
	 * source attribute has neither a write nor a creation time, and the type follows getIsFolder.
	 */
	public FolderBrowseInfo(SharedEntry fs) {
		id = fs.getId();
		display = fs.getRawentryname();
		attribute = fs.getAttribute();
		if ( attribute != null && 
			 (
				 (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
				 || 
				 (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
			 ) ) {
		}
		else {
			attribute = new Attribute();
			if ( fs.getLastchangetime() > 0 ) {
				attribute.setLastwritetime(String.valueOf(fs.getLastchangetime()));
			}
			if (fs.getCreatedtime() != null && fs.getCreatedtime().trim().length() > 0) {
				try {
					Date createTime = createTimeFormat.parse(fs.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(createTime.getTime() / 1000));
				} catch (ParseException pe) {
				}
			}
		}
		isencrypted = "";
		isowner 	= "";
		isbackup 	= ( fs.getIsBackup()?"1":"0" );
		fsize		= fs.getSize();
		isorigdeleted = (fs.getIsOrigdeleted()?"1":"0");
		ispublic 	  = (fs.getIsPublic()?"1":"0");
		isStarred     = (fs.getMarks() != null && fs.getMarks().length() > 0 && fs.getMarks().equals("1")); 
		entryType     = (fs.getIsFolder()?EntryType.Folder:EntryType.File);
		issharing = "";
		isReadOnly = false;
		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * The search-style time is parsed with the compact pattern and always overwrites the creation
	 * time when present; an unparsable string is ignored and keeps whatever was there.
	 */
	public FolderBrowseInfo(EntryInfo entry) {
		id = entry.getId();
		display = entry.getRawentryname();
		attribute = entry.getAttribute();
		if ( attribute != null && 
			 (
				 (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
				 || 
				 (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
			 ) ) {
		}
		else {
			attribute = new Attribute();
		}
		if (entry.getTime() != null && entry.getTime().trim().length() > 0) {
			try {
				Date createTime = timeFormat.parse(entry.getTime().trim());
				attribute.setCreationtime(String.valueOf(createTime.getTime()/1000));
			}
			catch (ParseException pe) {
			}
		}
		isencrypted = "";
		isowner 	= "";
		isbackup 	= ( entry.getIsBackup()?"1":"0" );
		isorigdeleted = (entry.getIsorigdeleted()?"1":"0");
		ispublic 	  = (entry.getIspublic()?"1":"0");
		// Any non-empty marks string counts as starred, so "0" also sets it.
		isStarred     = (entry.getMarks() != null && entry.getMarks().length() > 0);
		entryType     = (entry.getKind() == EntryInfo.KIND.FOLDER?EntryType.Folder:EntryType.File);
		issharing = "";
		isReadOnly = false;
		fsize		= entry.getSize();
		isUploadQItem = false;
		parseAttribute();
	}
	
	/**
	 * Besides the common flags this copies encryption, ownership, infection and head version;
	 * version holds the head version as a decimal string.
	 */
	public FolderBrowseInfo(FileInfo fs) {
		id = fs.getId();
		display = fs.getDisplay();
		attribute = fs.getAttribute();
		if ( attribute != null && 
			 (
				 (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
				 || 
				 (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
			 ) ) {
		}
		else {
			attribute = new Attribute();
			if (fs.getCreatedtime() != null && fs.getCreatedtime().trim().length() > 0) {
				try {
					Date createTime = createTimeFormat.parse(fs.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(createTime.getTime()/1000));
				}
				catch (ParseException pe) {
				}
			}
		}
		isencrypted = (fs.getIsencrypted()?"1":"0");
		isowner = (fs.getIsowner()?"1":"0");
		isbackup = (fs.getIsbackup()?"1":"0");
		isorigdeleted = (fs.getIsorigdeleted()?"1":"0");
		ispublic	  = (fs.getIspublic()?"1":"0");	

		if (fs.getMarkid() != null) {
			isStarred = (fs.getMarkid().length() > 0 && fs.getMarkid().equals("1"));
		}
		else {
			isStarred = false;
		}
		entryType = EntryType.File;
		fsize = fs.getSize();	
		isinfected = fs.getIsinfected();
		version = String.valueOf(fs.getHeadversion());
		isReadOnly = false;
		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * For SavedSearch only the type changes and the file flags and size keep their defaults (flags
	 * "", size -1, not starred). Every other passed type is ignored and the row becomes a File, as
	 * in the one-argument constructor.
	 */
	public FolderBrowseInfo(FileInfo fs, EntryType aEntryType) {
		id = fs.getId();
		display = fs.getDisplay();
		attribute = fs.getAttribute();
		if ( attribute != null && 
			 (
				 (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
				 || 
				 (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
			 ) ) {
		}
		else {
			attribute = new Attribute();
			if (fs.getCreatedtime() != null && fs.getCreatedtime().trim().length() > 0) {
				try {
					Date createTime = createTimeFormat.parse(fs.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(createTime.getTime()/1000));
				}
				catch (ParseException pe) {
				}
			}
		}
		if ( aEntryType == EntryType.SavedSearch )
		{
			entryType = aEntryType;
		}
		else
		{
			isencrypted = (fs.getIsencrypted()?"1":"0");
			isowner = (fs.getIsowner()?"1":"0");
			isbackup = (fs.getIsbackup()?"1":"0");
			isorigdeleted = (fs.getIsorigdeleted()?"1":"0");
			ispublic	  = (fs.getIspublic()?"1":"0");	
	
			if (fs.getMarkid() != null) {
				isStarred = (fs.getMarkid().length() > 0 && fs.getMarkid().equals("1"));
			}
			else {
				isStarred = false;
			}
			entryType = EntryType.File;
			fsize = fs.getSize();	
			isinfected = fs.getIsinfected();
			version = String.valueOf(fs.getHeadversion());
		}
		
		isReadOnly = false;
		isUploadQItem = false;
		parseAttribute();
	}	

	/**
	 * Placeholder row with no id and a null attribute; parseAttribute is not called. NUll and
	 * Separate rows are marked read-only, the other kinds stay editable.
	 */
	public FolderBrowseInfo(EntryType aEntryType, String aDisplayName) {
		entryType = aEntryType;
		display = aDisplayName;
		if ( aEntryType == EntryType.NUll || aEntryType == EntryType.Separate )
			isReadOnly = true;
	}
	
	/**
	 * Reads exactly the keys putIntoBundle writes; encryption, ownership, attribute and the other
	 * fields keep their defaults. The bundle must hold "fi.isfolder" as an integer string, or
	 * Integer.valueOf throws, which is the case for a null or empty bundle.
	 */
	public FolderBrowseInfo(Bundle data) {
		if ( data == null )
			data = new Bundle();
		id = data.getString("fi.id");
		display = data.getString("fi.display");
		isbackup 	= data.getString("fi.isbackup");
		isorigdeleted = data.getString("fi.isorigdeleted");
		ispublic	  = data.getString("fi.ispublic");
		isStarred     = data.getBoolean("fi.isStarred");
		entryType = EntryType.getType(Integer.valueOf(data.getString("fi.isfolder")));
		issharing = data.getString("fi.issharing");
		isReadOnly = data.getBoolean("fi.isReadOnly");
		fileUploadTime = data.getLong("fi.fileUploadTime");
		String sz = data.getString("fi.size");
		// putIntoBundle writes -1 as "-1", so an unknown size comes back as -1 either way; a
		// non-numeric string makes Long.valueOf throw.
		fsize = ( sz==null || sz.trim().length() == 0 ?-1:Long.valueOf(sz));
	}

	/**
	 * Size here is the whole tree size, and sharing is taken from the folder itself.
	 */
	public FolderBrowseInfo(FolderInfo fs) {
		id = fs.getId();
		display = fs.getDisplay();
		attribute = fs.getAttribute();
		fsize = fs.getTreeSize();
		if ( attribute != null && 
			 (
				 (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
				 || 
				 (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
			 ) ) {
		}
		else {
			attribute = new Attribute();
			if (fs.getCreatedtime() != null && fs.getCreatedtime().trim().length() > 0) {
				try {
					Date createTime = createTimeFormat.parse(fs.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(createTime.getTime()/1000));
				}
				catch (ParseException pe) {
				}
			}
		}
		isencrypted = (fs.getIsencrypted()?"1":"0");
		isowner = (fs.getIsowner()?"1":"0");
		isbackup = (fs.getIsbackup()?"1":"0");
		isorigdeleted = (fs.getIsorigdeleted()?"1":"0");
		ispublic	  = (fs.getIspublic()?"1":"0");	
		// Any non-empty mark id counts as starred; a null one is only logged and isStarred keeps
		// its default false.
		if (fs.getMarkid() != null) {
			isStarred = (fs.getMarkid().length() > 0);
		}
		else {
			Log.e ("FsInfo","Markid IS NULL!!!");
		}
		
		entryType = EntryType.Folder;
		issharing = (fs.getIssharing()?"1":"0");
		isReadOnly = false;
		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * The source attribute is kept even when null, with no fallback; parseAttribute skips a null
	 * attribute. The size stays -1 and the row is always read-only.
	 */
	public FolderBrowseInfo(UserSharedFolderInfo fs) {
		id = fs.getId();
		display = fs.getDisplay();
		attribute = fs.getAttribute();
		accesscontrol = fs.getAccesscontrol();
		isReadOnly = true;
		entryType = EntryType.Folder;
		isUploadQItem = false;
		parseAttribute();
	}
	
	/**
	 * For ShareCollection only the type changes, so flags and size keep their defaults and
	 * getSizeDisp shows "". Any other passed type gives a normal Folder with the tree size.
	 */
	public FolderBrowseInfo(FolderInfo fs, EntryType aEntryType) {
		id = fs.getId();
		display = fs.getDisplay();
		attribute = fs.getAttribute();
		if ( attribute != null && 
			 (
				 (attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0)
				 || 
				 (attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0)
			 ) ) {
		}
		else {
			attribute = new Attribute();
			if (fs.getCreatedtime() != null && fs.getCreatedtime().trim().length() > 0) {
				try {
					Date createTime = createTimeFormat.parse(fs.getCreatedtime().trim());
					attribute.setCreationtime(String.valueOf(createTime.getTime()/1000));
				}
				catch (ParseException pe) {
				}
			}
		}
		if ( aEntryType == EntryType.ShareCollection )
		{
			entryType = aEntryType;
		}
		else
		{
			isencrypted = (fs.getIsencrypted()?"1":"0");
			isowner = (fs.getIsowner()?"1":"0");
			isbackup = (fs.getIsbackup()?"1":"0");
			isorigdeleted = (fs.getIsorigdeleted()?"1":"0");
			ispublic	  = (fs.getIspublic()?"1":"0");	
			if (fs.getMarkid() != null) {
				isStarred = (fs.getMarkid().length() > 0 && fs.getMarkid().equals("1"));
			}
			else {
				isStarred = false;
			}
			entryType = EntryType.Folder;
			fsize = fs.getTreeSize();	
			isinfected = false;
		}
		isReadOnly = false;
		isUploadQItem = false;
		parseAttribute();
	}	

	/**
	 * Turns each of the three attribute times into epoch seconds. A string matching the slash
	 * pattern becomes parsed milliseconds /1000. Otherwise a numeric string v is read as
	 * milliseconds when v*1000 exceeds ten times the current clock, which holds for any
	 * millisecond value of a recent time; it then becomes v*1000/1,000,000 = v/1000. A value
	 * already in seconds gives about the current clock and is left alone, and non-numeric text is
	 * left unchanged.
	 */
	private void parseAttribute()
	{
		long currentTC = new Date().getTime();
		if ( attribute != null )
		{
			if ( attribute.getCreationtime() != null && attribute.getCreationtime().trim().length() > 0 )
			{
				try
				{
					Date theTime = attTimeFormat.parse(attribute.getCreationtime().trim());
					attribute.setCreationtime(String.valueOf(theTime.getTime() / 1000));
				}
				catch (ParseException pe)
				{
					try
					{
						long ttc = Long.parseLong(attribute.getCreationtime().trim())*1000;
						if ( ttc > currentTC * 10 )
						{
							Date theTime = new Date(ttc/(1000*1000));
							attribute.setCreationtime(String.valueOf(theTime.getTime()));
						}
					}
					catch ( Exception e )
					{
					}
				}
			}
			if ( attribute.getLastaccesstime() != null && attribute.getLastaccesstime().trim().length() > 0 )
			{
				try 
				{
					Date theTime = attTimeFormat.parse(attribute.getLastaccesstime().trim());
					attribute.setLastaccesstime(String.valueOf(theTime.getTime() / 1000));
				}
				catch (ParseException pe)
				{
					try
					{
						long ttc = Long.parseLong(attribute.getLastaccesstime().trim())*1000;
						if ( ttc > currentTC * 10 )
						{
							Date theTime = new Date(ttc/(1000*1000));
							attribute.setLastaccesstime(String.valueOf(theTime.getTime()));
						}
					}
					catch ( Exception e )
					{
					}
				}		
			}
			if ( attribute.getLastwritetime() != null && attribute.getLastwritetime().trim().length() > 0 )
			{
				try 
				{
					Date theTime = attTimeFormat.parse(attribute.getLastwritetime().trim());
					attribute.setLastwritetime(String.valueOf(theTime.getTime() / 1000));
				}
				catch (ParseException pe)
				{
					try
					{
						long ttc = Long.parseLong(attribute.getLastwritetime().trim())*1000;
						if ( ttc > currentTC * 10 )
						{
							Date theTime = new Date(ttc/(1000*1000));
							attribute.setLastwritetime(String.valueOf(theTime.getTime()));
						}
					}
					catch ( Exception e )
					{
					}				
				}
			}
		}
	}

	/**
	 * Integer division runs before Math.round, so the value is truncated, not rounded: 1,572,864
	 * bytes is 1572864/1048576 = 1, shown as "1 MB". The checks are strict, so exactly 1024 bytes
	 * shows as "1024 B".
	 */
	public String getSizeDisp() {
		String retV = "";
		
		if ( fsize > TB )
		{
			retV = String.valueOf(Math.round(fsize/TB)) + " TB";
		}
		else if ( fsize > GB ) {
			retV = String.valueOf(Math.round(fsize/GB)) + " GB";
		}	
		else if ( fsize > MB ) {
			retV = String.valueOf(Math.round(fsize/MB)) + " MB";
		}
		else if ( fsize > KB ) {
			retV = String.valueOf(Math.round(fsize/KB)) + " KB";
		}
		else if ( fsize < 0 ) {
			retV = "";
		} else {
			retV = String.valueOf(fsize) + " B";
		}
			
		return retV;
	}
			
	public String parseFileType (String fileName) {
		String rtn = "*/*";
		fileName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase(); // 得到文件名的後綴(小寫)		
		if (fileName.equals("mp3")) {
			rtn = "audio/mp3";
		} 
		else if (fileName.equals("m4a")||fileName.equals("mid")||fileName.equals("xmf")||
				 fileName.equals("ogg")||fileName.equals("wav")||fileName.equals("amr")) {
			rtn = "audio/*";
		} 
		else if (fileName.equals("avi")||fileName.equals("mp4")||fileName.equals("mpeg")||
				 fileName.equals("mpg")||fileName.equals("m4v")||fileName.equals("mov") ||
				 fileName.equals("mkv")||fileName.equals("vob")||fileName.equals("vcd") ||
				 fileName.equals("svcd")||fileName.equals("rm")||fileName.equals("rmvb") ||
				 fileName.equals("divx")||fileName.equals("wmv")||fileName.equals("3gp") ||
				 fileName.equals("3gpp")||fileName.equals("flv")) {
			rtn = "video/*";
		} 
		else if (fileName.equals("jpg")||fileName.equals("gif")||fileName.equals("png")||
				 fileName.equals("jpeg")||fileName.equals("bmp")) {
			rtn = "image/*";
		} 
		else if (fileName.equals("pdf")) {
			rtn = "application/pdf";
		} 
		else if (fileName.equals("doc")||fileName.equals("docx")||fileName.equals("rtf")) {
			rtn = "application/msword";
		} 
		else if (fileName.equals("xls")||fileName.equals("xlsx")) {
			rtn = "application/vnd.ms-excel";
		}  
		else if (fileName.equals("ppt")||fileName.equals("pptx")) {
			rtn = "application/vnd.ms-powerpoint";
		} 
		else if (fileName.equals("txt")||fileName.equals("odt")||fileName.equals("ods")||
				 fileName.equals("odp")) {
			rtn = "text/*";
		} 
		else if (fileName.equals("zip")||fileName.equals("rar")) {
			rtn = "application/zip";
		}
		else if (fileName.equals("epub")) {
			rtn = "application/epub+zip";
		} 		
		else if (fileName.equals("htm")||fileName.equals("html")||
				 fileName.equals("xml")||
				 fileName.equals("js")||fileName.equals("css")) {
			rtn = "code";
		} 
		else if (fileName.equals("java")||fileName.equals("aidl")||fileName.equals("vb")||
				 fileName.equals("c")||fileName.equals("h")) {
			rtn = "code"; 
		}
		return rtn;
    }
	
	/**
	 * Fills the given bundle, or a new one when it is null, and returns it so the call can be
	 * chained. The type goes under "fi.isfolder" as its numeric key, matching what the Bundle
	 * constructor parses.
	 */
	public Bundle putIntoBundle(Bundle bundle)
	{
		if ( bundle == null )
			bundle = new Bundle();
		bundle.putString("fi.id", id);
		bundle.putString("fi.display", display);
		bundle.putString("fi.isbackup", isbackup);
		bundle.putString("fi.isorigdeleted", isorigdeleted);
		bundle.putString("fi.ispublic", ispublic);
		bundle.putBoolean("fi.isStarred", isStarred);
		bundle.putString("fi.isfolder", entryType.getString());
		bundle.putString("fi.issharing", issharing);
		bundle.putBoolean("fi.isReadOnly", isReadOnly);
		bundle.putLong("fi.fileUploadTime", fileUploadTime);
		bundle.putString("fi.size", String.valueOf(fsize));
		return bundle;
	}
}
