/*
 * Adapts the client's many entry records into one flat, mutable row model: files, folders, shared
 * and search entries from the API, plus locally stored offline, download and upload rows. Most
 * constructors copy ids, names, sizes and flags, turn booleans into "1"/"0" strings, set an
 * EntryType, and pick a list icon through getBrowseRawIcon and parseFileType. Constructors that
 * build from API records finish by calling parseAttribute, which rewrites the Attribute timestamps
 * once the attribute object has been chosen. putIntoBundle and the Bundle constructor carry a
 * fixed subset of fields between Android components. Each instance builds its own three date
 * formatters.
 */
package net.obmevia.aws.handler.entity;

import android.os.Bundle;
import android.util.Log;

import com.zallenor.asuswebstorage.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.entity.UserSharedFolderInfo;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.OfflineItem;
import net.obmevia.aws.sqlite.entity.UploadItem;

public class FsInfo {

	public String id;
	public String display;
	/**
	 * Set by the API constructors as "1" or "0"; the entry-based constructors set it to "" and the
	 * upload and download rows set it to "0".
	 */
	public String isencrypted;// 是否為加密檔
	public String isowner;// 是否為Owner File
	public String isbackup;
	public String isorigdeleted;
	public String ispublic;
	public String shareOthersUserId = null;// 分享檔分享者的UserId
	/**
	 * Filled only from BaseEntry, EntryInfo and SharedEntry sources; every other constructor
	 * leaves the empty default.
	 */
	public String parent = "";// 此檔案的父目錄
	/**
	 * Absolute local path, set only for offline rows (offline folder joined with display) and
	 * upload rows (the upload item's path).
	 */
	public String localFilePath;
	public int area = 0;
	public EntryType entryType = EntryType.File;
	public int icon = 0;
	public int isgroupaware = 0;
	public boolean isBulletin = false;
	public String issharing = "";
	public String ishidden = "";
    /**
     * Holds "1"/"0" only for FileInfo file rows and "0" for folders built with a
     * non-ShareCollection type; otherwise the empty default remains.
     */
    public String isinfected = "";
    /**
     * Head version as text for FileInfo file rows; "-1" when no version was supplied.
     */
    public String version = "-1";
    /**
     * Size in bytes, or -1 when unknown; for FolderInfo sources it holds the tree size.
     */
    public long fsize = -1;
    public boolean isStarred = false;
    public boolean isCollPassword = false; //目予鎖設定密碼

    //folder
    public String filecount = "";//folder store file count
    public String foldercount = "";//folder store folder count
    public String sumfoldersize = ""; //Summary File Size
    public String accesscontrol = "";
    /**
     * Set only by the single-argument FileInfo and FolderInfo constructors; stays null elsewhere,
     * which isNullContributor reports.
     */
    public String contributor;
    //是否為ReadOnly
    public boolean isReadOnly = false;
    /**
     * True only for rows built from an UploadItem; every other constructor sets or leaves it
     * false.
     */
    public boolean isUploadQItem = false;
    public long fileUploadTime = 0;
    public boolean isMarkProcessing = false;
    /**
     * Holds timestamps as strings; after parseAttribute they are epoch values rather than
     * formatted text, so readers must not expect the original format.
     */
    public Attribute attribute;

    /**
     * Parses API created-time strings; it uses the default time zone unless the OfflineItem
     * constructor switched it to GMT.
     */
    private final DateFormat createTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Parses the compact fourteen-digit time string from EntryInfo.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Recognizes slash-formatted attribute times inside parseAttribute; a parse failure sends the
     * value to the numeric fallback.
     */
    private final DateFormat attTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public ArrayList<String> rawentryName = null;
    public ArrayList<String> content = null;
    public String searchHightLightName = null;
    public boolean isprivacyrisk = false;
    
    public String privilege = null;
    public String nonmemberprivilege = null;

    public FsInfo() {}

    /**
     * A null bundle is replaced by an empty one, so every string field reads back as null and the
     * booleans and long read back as false and 0. fi.isfolder must hold a decimal integer string;
     * otherwise Integer.valueOf throws. That is the form putIntoBundle writes.
     */
    public FsInfo(Bundle extras) {
        if(extras == null){
            extras = new Bundle();
        }
        this.id = extras.getString("fi.id");
        this.display = extras.getString("fi.display");
        this.isbackup = extras.getString("fi.isbackup");
        this.isorigdeleted= extras.getString("fi.isorigdeleted");
        this.ispublic = extras.getString("fi.ispublic");
        this.isStarred = extras.getBoolean("fi.isStarred");
        // Unknown codes fall back to File through EntryType.getType.
        this.entryType = EntryType.getType(Integer.valueOf(extras.getString("fi.isfolder")));
        this.issharing= extras.getString("fi.issharing");
        this.isReadOnly = extras.getBoolean("fi.isReadOnly");
        this.fileUploadTime = extras.getLong("fi.fileUploadTime");

        // A null or blank size gives -1; for example, the "-1" written by putIntoBundle for an
        // unknown size parses back to -1 as well.
        String _size = extras.getString("fi.size");
        this.fsize = ((_size == null) || (_size.trim().length() == 0)) ? -1 : Long.valueOf(_size);
    }

    /**
     * Writes only the fields that the Bundle constructor reads back, under the same "fi." keys, so
     * a round trip restores exactly that subset; attribute, icon, parent, localFilePath and the
     * remaining flags are not carried. A null bundle is replaced by a new one, and the bundle is
     * returned so the call can be chained.
     */
    public Bundle putIntoBundle(Bundle extras) {
        if (extras == null) extras = new Bundle();
        extras.putString("fi.id", id);
        extras.putString("fi.display", display);
        extras.putString("fi.isbackup", isbackup);
        extras.putString("fi.isorigdeleted", isorigdeleted);
        extras.putString("fi.ispublic", ispublic);
        extras.putBoolean("fi.isStarred", isStarred);
        // The type is stored as its numeric code in string form, for example Folder as "1", to
        // match the Integer.valueOf parse on read.
        extras.putString("fi.isfolder", String.valueOf(entryType.getInt()));
        extras.putString("fi.issharing", issharing);
        extras.putBoolean("fi.isReadOnly", isReadOnly);
        extras.putLong("fi.fileUploadTime", fileUploadTime);
        extras.putString("fi.size", String.valueOf(fsize));
        return extras;
    }

    /**
     * Returns 0 for every type other than Folder and File, and for a File whose name is null or
     * blank, so callers get no drawable for placeholder and search rows. For a File, the MIME-like
     * string from parseFileType picks the icon: "song.MP3" gives "audio/mp3", which starts with
     * "audio/", so the music icon is used.
     */
    public int getBrowseRawIcon(String disp, EntryType etype)
    {
    	int rtn = 0;
    	
    	if (etype == EntryType.Folder)
    	{
    		rtn = R.drawable.icon_list_folder;
    	}
    	else if((etype == EntryType.File) && ((disp != null) && (disp.trim().length() > 0)))
        {
        	String tp = parseFileType(disp);

        	if (tp.startsWith("audio/"))
        	{
        		rtn = R.drawable.icon_list_music;
        	}
        	else if (tp.startsWith("video/"))
        	{
        		rtn = R.drawable.icon_list_video;
        	}
        	else if (tp.startsWith("image/"))
        	{
        		rtn = R.drawable.icon_list_photo;
        	}
        	else if ("application/pdf".equals(tp))
        	{
        		rtn = R.drawable.icon_list_pdf;
        	}
        	else if ("application/msword".equals(tp))
        	{
        		rtn = R.drawable.icon_list_doc;
        	}
        	else if (  "application/vnd.ms-excel".equals(tp))
        	{
        		rtn = R.drawable.icon_list_excel;
        	}
        	else if ("application/vnd.ms-powerpoint".equals(tp))
        	{
        		rtn = R.drawable.icon_list_ppt;
        	}
        	else if ("text/*".equals(tp))
        	{
        		rtn = R.drawable.icon_list_txt;
        	}
        	else if ("application/zip".equals(tp))
        	{
        		rtn = R.drawable.icon_list_zip;
        	}
        	else if ("application/epub+zip".equals(tp))
        	{
        		rtn = R.drawable.icon_list_epub;
        	}
        	else if ("code".equals(tp))
        	{
        		rtn = R.drawable.icon_list_code;
        	}
        	else
        	{
        		rtn = R.drawable.icon_list_other;
        	}
        }
    	
    	return rtn;
    }
    
    public String parseFileType(String end) {
        String s = end.substring(end.lastIndexOf(".") + 1, end.length()).toLowerCase();
        if (s.equals("mp3")) {// 音訊,mp3
            return "audio/mp3";
        } else if (s.equals("m4a") || s.equals("mid") || s.equals("xmf")
                || s.equals("ogg") || s.equals("wav") || s.equals("amr")
                || s.equals("3gpp")) {// 音訊,m4a,mid,xmf,ogg,wav,amr,3gpp
            return "audio/*";
        } else if (s.equals("avi") || s.equals("mp4") || s.equals("mpeg")
                || s.equals("mpg") || s.equals("m4v") || s.equals("mov")
                || s.equals("mkv") || s.equals("vob") || s.equals("vcd")
                || s.equals("svcd") || s.equals("rm") || s.equals("rmvb")
                || s.equals("divx") || s.equals("wmv") || s.equals("3gp")
                || s.equals("3gpp") || s.equals("flv")) {// 視訊,avi,mpg,mpeg,m4v,mov...
            return "video/*";
        } else if (s.equals("jpg") || s.equals("gif") || s.equals("png")//圖片,jpeg
                || s.equals("jpeg") || s.equals("bmp")) {// 圖片,jpeg
            return "image/*";
        } else if (s.equals("pdf")) {// PDF
            return "application/pdf";
        } else if (s.equals("doc") || s.equals("docx") || s.equals("rtf")) {// wordfile,doc,docx,rtf
            return "application/msword";
        } else if (s.equals("xls") || s.equals("xlsx") || s.equals("xlsm")) {// exelfile,xls,xlsx,xlsm
            return "application/vnd.ms-excel";
        } else if (s.equals("ppt") || s.equals("pptx")) {// pptfile,ppt,pptx
            return "application/vnd.ms-powerpoint";
        } else if (s.equals("txt") || s.equals("odt") || s.equals("ods") || s.equals("odp")) {// txtfile.txt,odt,ods,odp
            return "text/*";
        } else if (s.equals("zip") || s.equals("rar")) {// 壓縮檔,zip,rar
            return "application/zip";
        } else if (s.equals("epub")) {// 電子書,epub
            return "application/epub+zip";
        } else if (s.equals("htm") || s.equals("html") || s.equals("xml") || s.equals("js") || s.equals("css") || s.equals("java") || s.equals("aidl") || s.equals("vb") || s.equals("c") || s.equals("h") ) {// 程式碼
            return "code";
        } else {
            return "*/*";
        }
    }
    
    /**
     * Each of the three timestamps is handled the same way: a non-blank value that matches
     * "yyyy/MM/dd HH:mm:ss" is replaced by epoch seconds in the default time zone. Otherwise it is
     * read as a number, multiplied by 1000, and, if that exceeds ten times the current epoch
     * milliseconds, replaced by that product divided by 1,000,000. Values that are numeric but not
     * that large, or not numeric at all (such as "abc"), stay unchanged because the exception is
     * swallowed.
     */
    private void parseAttribute() {
    	// Read once, so all three fields are compared against the same instant.
    	long _nowDateTime = new Date().getTime();
    	// Attribute can still be null here for UserSharedFolderInfo rows, which take the source
    	// attribute as-is; each block checks for null on its own.
    	if (attribute != null) {
    		if (!((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0))) {
        		try {
            		Date d = attTimeFormat.parse(attribute.getCreationtime().trim());
            		attribute.setCreationtime(String.valueOf(d.getTime() / 1000)); //sec
        		}
        		catch (ParseException e) {
        			try {
        				long _d = (Long.parseLong(attribute.getCreationtime().trim()) * 1000); 
        				//10 times difference of now or later
        				if (_d > (_nowDateTime * 10)) {
        					attribute.setCreationtime(String.valueOf((new Date(_d / 1000000)).getTime()));
        				}
        			} catch (Exception ex) {
        				//IGNORE
        			}
        		}
    		}
    	}
    	
    	// Same conversion as the creation time, applied to the last-access time.
    	if (attribute != null) {
    		if (!((attribute.getLastaccesstime() == null) || (attribute.getLastaccesstime().trim().length() <= 0))) {
        		try {
            		Date d = attTimeFormat.parse(attribute.getLastaccesstime().trim());
            		attribute.setLastaccesstime(String.valueOf(d.getTime() / 1000));
        		}
        		catch (ParseException e) {
        			try {
        				long _d = (Long.parseLong(attribute.getLastaccesstime().trim()) * 1000); 
        				//10 times difference of now or later
        				if (_d > (_nowDateTime * 10)) {
        					attribute.setLastaccesstime(String.valueOf((new Date(_d / 1000000)).getTime()));
        				}
        			} catch (Exception ex) {
        				//IGNORE
        			}
        		}
    		}
    	}

    	// Same conversion applied to the last-write time.
    	if (attribute != null) {
    		if (!((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0))) {
        		try {
            		Date d = attTimeFormat.parse(attribute.getLastwritetime().trim());
            		attribute.setLastwritetime(String.valueOf(d.getTime() / 1000));
        		}
        		catch (ParseException e) {
        			try {
        				long _d = (Long.parseLong(attribute.getLastwritetime().trim()) * 1000); 
        				//10 times difference of now or later
        				if (_d > (_nowDateTime * 10)) {
        					attribute.setLastwritetime(String.valueOf((new Date(_d / 1000000)).getTime()));
        				}
        			} catch (Exception ex) {
        				//IGNORE
        			}
        		}
    		}
    	}
    };
    
    /**
     * Builds placeholder rows; NUll, Separate and Process rows are forced read-only, and no icon
     * or attribute is set.
     */
    public FsInfo(EntryType entryType, String display)
    {
    	this.entryType = entryType;
        this.display = display;
        if ((this.entryType == EntryType.NUll) || (this.entryType == EntryType.Separate) || (this.entryType == EntryType.Process)) {
        	isReadOnly = true;
	    }    	
    }
    
    /**
     * The source attribute is kept only if it has a last-write or a creation time. Otherwise a
     * fresh Attribute is built from the record's last-modified time (copied as-is) and created
     * time (converted to epoch seconds); any last-access time in the source attribute is dropped.
     * With SavedSearch, only the type and icon are set (the icon is 0), so the "1"/"0" flags stay
     * null and the size stays -1. Any other type is stored as File.
     */
    public FsInfo(FileInfo fi, EntryType etype) {
    	id = fi.getId();
        display = fi.getDisplay();
        attribute = fi.getAttribute();
        if ((attribute == null) || (((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0)) && ((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0)))) {
        	attribute = new Attribute();
            if ((fi.getLastmodifiedtime() != null) && (fi.getLastmodifiedtime().trim().length() > 0)) {
            	attribute.setLastwritetime(fi.getLastmodifiedtime());
            }
            if ((fi.getCreatedtime() != null) && (fi.getCreatedtime().trim().length() > 0)) {
            	try {
            		Date d = createTimeFormat.parse(fi.getCreatedtime().trim());
            		attribute.setCreationtime(String.valueOf(d.getTime() / 1000));
            	} catch (ParseException e) {
                	//IGNORE
            	}
            }        	
        }
        isgroupaware = fi.getIsgroupaware();
        
        if (etype == EntryType.SavedSearch) {
        	entryType = etype;
            isReadOnly = false;
            icon = getBrowseRawIcon(display, entryType);
            isUploadQItem = false;
        } else {
        	isencrypted = fi.getIsencrypted() ? "1" : "0";
        	isowner = fi.getIsowner() ? "1" : "0";
            isbackup = fi.getIsbackup() ? "1" : "0";
            isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
            ispublic = fi.getIspublic() ? "1" : "0";
            // A row is starred only when markid is exactly "1"; null, empty or any other value
            // leave it unstarred.
            if(fi.getMarkid() != null) {
                if (fi.getMarkid().length() > 0) {
                    if(fi.getMarkid().equals("1")) {
                        isStarred = true;
                    } else {
                        isStarred = false;
                    }
                } else {
                    isStarred = false;
                }
            } else {
                isStarred = false;
            }
            
            // The etype argument is not used for this branch; the row always becomes a File.
            entryType = EntryType.File;
            fsize = fi.getSize();
            isinfected = fi.getIsinfected() ? "1" : "0";
            version = String.valueOf(fi.getHeadversion());
            isReadOnly = false;
            icon = getBrowseRawIcon(display, entryType);
            isUploadQItem = false;
        }
        isprivacyrisk = fi.getIsprivacyrisk();
         // Runs after the attribute has been chosen so the fallback values built above are
         // converted as well.
         parseAttribute();
    }

    /**
     * Same mapping as the two-argument FileInfo constructor's non-SavedSearch branch, and it also
     * copies the contributor.
     */
    public FsInfo(FileInfo fi) {
    	id = fi.getId();
        display = fi.getDisplay();
        attribute = fi.getAttribute();
        if ((attribute == null) || (((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0)) && ((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0)))) {
        	attribute = new Attribute();
            if ((fi.getLastmodifiedtime() != null) && (fi.getLastmodifiedtime().trim().length() > 0)) {
            	attribute.setLastwritetime(fi.getLastmodifiedtime());
            }
            if ((fi.getCreatedtime() != null) && (fi.getCreatedtime().trim().length() > 0)) {
            	try {
            		Date d = createTimeFormat.parse(fi.getCreatedtime().trim());
            		attribute.setCreationtime(String.valueOf(d.getTime() / 1000));
            	} catch (ParseException e) {
                	//IGNORE
            	}
            }        	
        }
        isencrypted = fi.getIsencrypted() ? "1" : "0";
        isowner = fi.getIsowner() ? "1" : "0";
        isbackup = fi.getIsbackup() ? "1" : "0";
        isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
        ispublic = fi.getIspublic() ? "1" : "0";
        isgroupaware = fi.getIsgroupaware();
        if(fi.getMarkid() != null) {
            if (fi.getMarkid().length() > 0) {
                if(fi.getMarkid().equals("1")) {
                    isStarred = true;
                } else {
                    isStarred = false;
                }
            } else {
                isStarred = false;
            }
        } else {
            isStarred = false;
        }
        entryType = EntryType.File;
        fsize = fi.getSize();
        isinfected = fi.getIsinfected() ? "1" : "0";
        version = String.valueOf(fi.getHeadversion());
        isReadOnly = false;
        icon = getBrowseRawIcon(display, entryType);
        isUploadQItem = false;

        isprivacyrisk = fi.getIsprivacyrisk();
        contributor = fi.getContributor();
         parseAttribute();
    }

    /**
     * A folder record has no last-modified time to fall back on, so a replacement attribute only
     * gets a creation time. With ShareCollection, only the type and icon are set (the icon is 0
     * because getBrowseRawIcon handles only Folder and File). Any other type becomes a Folder
     * whose size is the tree size and whose infected flag is fixed at "0".
     */
    public FsInfo(FolderInfo fi, EntryType etype) {
    	id = fi.getId();
        display = fi.getDisplay();
        attribute = fi.getAttribute();
        if ((attribute == null) || (((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0)) && ((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0)))) {
        	attribute = new Attribute();
            if ((fi.getCreatedtime() != null) && (fi.getCreatedtime().trim().length() > 0)) {
            	try {
            		Date d = createTimeFormat.parse(fi.getCreatedtime().trim());
            		attribute.setCreationtime(String.valueOf(d.getTime() / 1000));
            	} catch (ParseException e) {
                	//IGNORE
            	}
            }        	
        }
        isgroupaware = fi.getIsgroupaware();
        if(etype == EntryType.ShareCollection) {
                entryType = etype;
                isReadOnly = false;
                icon = getBrowseRawIcon(display, entryType);
                isUploadQItem = false;
        } else {
            isencrypted = fi.getIsencrypted() ? "1" : "0";
            isowner = fi.getIsowner() ? "1" : "0";
            isbackup = fi.getIsbackup() ? "1" : "0";
            isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
            ispublic = fi.getIspublic() ? "1" : "0";
            if(fi.getMarkid() != null) {
                if (fi.getMarkid().length() > 0) {
                    if(fi.getMarkid().equals("1")) {
                        isStarred = true;
                    } else {
                        isStarred = false;
                    }
                } else {
                    isStarred = false;
                }
            } else {
                isStarred = false;
            }
            entryType = EntryType.Folder;
            fsize = fi.getTreeSize();
            isinfected = "0";
            isReadOnly = false;
            icon = getBrowseRawIcon(display, entryType);
            isUploadQItem = false;
        }
        
         parseAttribute();
    }

    /**
     * Unlike the two-argument folder constructor, any non-empty markid stars the row, not only
     * "1". A null markid is logged and leaves the default false. This is the only constructor that
     * fills issharing from a boolean source.
     */
    public FsInfo(FolderInfo fi) {
    	id = fi.getId();
        display = fi.getDisplay();
        attribute = fi.getAttribute();
        fsize = fi.getTreeSize();
        if ((attribute == null) || (((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0)) && ((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0)))) {
        	attribute = new Attribute();
            if ((fi.getCreatedtime() != null) && (fi.getCreatedtime().trim().length() > 0)) {
            	try {
            		Date d = createTimeFormat.parse(fi.getCreatedtime().trim());
            		attribute.setCreationtime(String.valueOf(d.getTime() / 1000));
            	} catch (ParseException e) {
                	//IGNORE
            	}
            }        	
        }
        isencrypted = fi.getIsencrypted() ? "1" : "0";
        isowner = fi.getIsowner() ? "1" : "0";
        isbackup = fi.getIsbackup() ? "1" : "0";
        isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
        ispublic = fi.getIspublic() ? "1" : "0";
        isgroupaware = fi.getIsgroupaware();
        if(fi.getMarkid() != null) {
            if (fi.getMarkid().length() > 0) {
            	isStarred = true;
            }
        } else {
        	Log.e("FsInfo", "Markid IS NULL!!!");
        }
        entryType = EntryType.Folder;
        issharing = fi.getIssharing() ? "1" : "0";
        isReadOnly = false;
        icon = getBrowseRawIcon(display, entryType);
        isUploadQItem = false;
        contributor = fi.getContributor();
        
         parseAttribute();
    }
    
    public FsInfo(EntryType etype) {
    	entryType = etype;
    }

    /**
     * Entries shared with the user are always read-only folders. The attribute is taken from the
     * source without the empty-attribute fallback, so it may be null, which parseAttribute
     * tolerates.
     */
    public FsInfo(UserSharedFolderInfo fi) {
        id = fi.getId();
        display = fi.getDisplay();
        attribute = fi.getAttribute();
        accesscontrol = fi.getAccesscontrol();
        isReadOnly = true;

        entryType = EntryType.Folder;
        icon = getBrowseRawIcon(display, entryType);
        isUploadQItem = false;
        
         parseAttribute();
    }

    /**
     * When the attribute has to be replaced, a positive last-change time becomes the last-write
     * time as a plain number string, which parseAttribute then passes through its numeric
     * fallback. The created-time parse below is outside that block, so a parseable created time
     * overwrites the creation time even when the source attribute supplied one. Encryption and
     * ownership are unknown for this source and set to "".
     */
    public FsInfo(BaseEntry fi) {
        id = fi.getId();
        display = fi.getRawfilename();
        attribute = fi.getAttribute();
        if ((attribute == null) || (((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0)) && ((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0)))) {
        	attribute = new Attribute();
            if (fi.getLastchangetime() > 0) {
                attribute.setLastwritetime(String.valueOf(fi.getLastchangetime()));
            }
        }
        if ((fi.getCreatedtime() != null) && (fi.getCreatedtime().trim().length() > 0)) {
        	try {
        		Date d = createTimeFormat.parse(fi.getCreatedtime().trim());
        		attribute.setCreationtime(String.valueOf(d.getTime() / 1000));
        	} catch (ParseException e) {
            	//IGNORE
        	}
        }
        isencrypted = "";
        isowner = "";
        fsize = fi.getSize();
        isbackup = fi.getIsBackup() ? "1" : "0";
        isorigdeleted = fi.getIsOrigdeleted() ? "1" : "0";
        ispublic = fi.getIsPublic() ? "1" : "0";
        if(fi.getMarks() != null) {
            // The length test adds nothing beyond equals("1"); in effect only "1" stars the row.
            if ((fi.getMarks().length() > 0) && (fi.getMarks().equals("1"))) {
                isStarred = true;
            }
        }
        entryType = EntryType.File;
        issharing = "";
        isReadOnly = false;
        icon = getBrowseRawIcon(display, entryType);
        parent = fi.getParent();
        isUploadQItem = false;

        parseAttribute();
    }

    /**
     * The attribute is always non-null after the fallback, but this source fills no replacement
     * times. A parseable fourteen-digit time string then overwrites the creation time with epoch
     * seconds. Any non-empty marks value stars the row. The kind decides between Folder and File,
     * and the group-aware flag is stored as 1 or 0.
     */
    public FsInfo(EntryInfo fi) {
        id = fi.getId();
        display = fi.getRawentryname();
        attribute = fi.getAttribute();
        if ((attribute == null) || (((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0)) && ((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0)))) {
        	attribute = new Attribute();
        }
        if ((fi.getTime() != null) && (fi.getTime().trim().length() > 0)) {
        	try {
        		Date d = timeFormat.parse(fi.getTime().trim());
        		attribute.setCreationtime(String.valueOf(d.getTime() / 1000));
        	} catch (ParseException e) {
            	//IGNORE
        	}
        }
        isencrypted = "";
        isowner = "";
        isbackup = fi.getIsBackup() ? "1" : "0";
        isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
        ispublic = fi.getIspublic() ? "1" : "0";
        isStarred = (fi.getMarks() != null) && (fi.getMarks().length() > 0);
        entryType = (fi.getKind() == EntryInfo.KIND.FOLDER) ? EntryType.Folder : EntryType.File;
        issharing = "";
        isReadOnly = false;
        fsize = fi.getSize();
        parent = fi.getParent();
        icon = getBrowseRawIcon(display, entryType);
        isprivacyrisk = fi.isPrivacyRisk();
        if (fi.isGroupAware()) {
            isgroupaware = 1;
        } else {
            isgroupaware = 0;
        }
        isUploadQItem = false;

        parseAttribute();
    }

    /**
     * Follows the BaseEntry mapping, except that the created time is applied only inside the
     * empty-attribute fallback, and the folder flag decides between Folder and File.
     */
    public FsInfo(SharedEntry se) {
        id = se.getId();
        display = se.getRawentryname();
        attribute = se.getAttribute();
        if ((attribute == null) || (((attribute.getLastwritetime() == null) || (attribute.getLastwritetime().trim().length() <= 0)) && ((attribute.getCreationtime() == null) || (attribute.getCreationtime().trim().length() <= 0)))) {
        	attribute = new Attribute();
            if (se.getLastchangetime() > 0) {
                attribute.setLastwritetime(String.valueOf(se.getLastchangetime()));
            }
            if ((se.getCreatedtime() != null) && (se.getCreatedtime().trim().length() > 0)) {
            	try {
            		Date d = createTimeFormat.parse(se.getCreatedtime().trim());
            		attribute.setCreationtime(String.valueOf(d.getTime() / 1000));
            	} catch (ParseException e) {
                	//IGNORE
            	}
            }        	
        }
        isencrypted = "";
        isowner = "";
        isbackup = se.getIsBackup() ? "1" : "0";
        fsize = se.getSize();
        isorigdeleted = se.getIsOrigdeleted() ? "1" : "0";
        ispublic = se.getIsPublic() ? "1" : "0";
        if(se.getMarks() != null) {
            if ((se.getMarks().length() > 0) && (se.getMarks().equals("1"))) {
                isStarred = true;
            }
        }
        entryType = se.getIsFolder() ? EntryType.Folder : EntryType.File;
        issharing = "";
        isReadOnly = false;
        parent = se.getParent();

        icon = getBrowseRawIcon(display, entryType);
        isUploadQItem = false;

        parseAttribute();
    };

    /**
     * Builds a row for a locally kept copy. The GMT setting changes only this instance's
     * createTimeFormat. All three timestamps are set to the stored modification time, and
     * parseAttribute is not called, so they stay as the raw stored numbers. The readOnly value 1
     * drives both isReadOnly and the isbackup string. The stored type code maps through
     * EntryType.getType, so an unknown code gives File.
     */
    public FsInfo(OfflineItem oi) {
    	createTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT")); // set GMT
        id = String.valueOf(oi.entryId);
        display = oi.display;
        attribute = new Attribute();
        attribute.setLastwritetime(String.valueOf(oi.lastModifyTime));
        attribute.setCreationtime(String.valueOf(oi.lastModifyTime));
        attribute.setLastaccesstime(String.valueOf(oi.lastModifyTime));
        isencrypted = "";
        isowner = "";
        fsize = oi.size;
        isbackup = (oi.readOnly == 1) ? "1" : "0";
        isorigdeleted = "0";
        ispublic = "0";
        if(oi.mark != null) {
            if ((oi.mark.length() > 0) && (oi.mark.equals("1"))) {
                isStarred = true;
            }
        }
        entryType = EntryType.getType(oi.entryType);
        issharing = "";
        isReadOnly = (oi.readOnly == 1) ? true : false;
        icon = getBrowseRawIcon(display, entryType);
        // File joins the two parts with the platform separator; getAbsolutePath resolves a
        // relative offline folder against the current working directory.
        File tmp = new File(oi.offlinePath, oi.display);

        localFilePath=tmp.getAbsolutePath();

        isUploadQItem = false;
    }

    /**
     * Download rows are read-only files with an empty Attribute and no time conversion; isowner
     * stays null.
     */
    public FsInfo(DownloadItem di) {
        id = String.valueOf(di.fileid);
        display = di.filename;
        isencrypted = "0";
        fsize = di.size;
        isbackup = "0";
        isorigdeleted = "0";
        ispublic = "0";
        isReadOnly = true;
        isUploadQItem = false;
        entryType = EntryType.File;
        icon = getBrowseRawIcon(display, entryType);
        attribute = new Attribute();
    }

    /**
     * The id is the negated queue index in long arithmetic, for example idx 7 gives "-7", so
     * upload rows do not reuse the id of a server entry with the same number. The icon is fixed to
     * the uploading drawable instead of coming from the file name.
     */
    public FsInfo(UploadItem ui) {
        id = String.valueOf(ui.idx * -1L);
        attribute = new Attribute();
        display = ui.uploadFileName;
        fsize = ui.size;
        isencrypted = "0";
        isbackup = "0";
        isorigdeleted = "0";
        ispublic = "0";
        isReadOnly = true;
        entryType = EntryType.File;
        icon = R.drawable.ic_icon_list_uploading;
        localFilePath = ui.path;
        isUploadQItem = true;
    }

    /**
     * contributor must be non-null (it is set only by the single-argument FileInfo and FolderInfo
     * constructors); callers can test isNullContributor first.
     */
    public int lengthOfContributor() {
    	return contributor.trim().length();
    }
    
    public boolean isNullContributor() {
    	return (contributor == null);
    }
    
    public boolean isNullAttribute() {
    	return (attribute == null);
    }
    
    private EntryType getEntryType(){
    	return entryType;
    }
    
    public boolean isEntryTypeSavedSearch(){
    	return getEntryType() == EntryType.SavedSearch;
    }
    
    public boolean isEntryTypeSeparate(){
    	return getEntryType() == EntryType.Separate;
    }
    
    public boolean isEntryTypeFile(){
    	return getEntryType() == EntryType.File;
    }
    
    public boolean isEntryTypeFolder(){
    	return getEntryType() == EntryType.Folder;
    }
    
    public boolean isEntryTypeShareCollection(){
    	return getEntryType() == EntryType.ShareCollection;
    }
    
    public boolean isEntryTypeProcess(){
    	return getEntryType() == EntryType.Process;
    }
    
    public boolean isEntryTypeSearchMore(){
    	return getEntryType() == EntryType.SearchMore;
    }
    
    public boolean isEntryTypeBrowseMore(){
    	return getEntryType() == EntryType.BrowseMore;
    }

    public boolean isEntryTypeNull(){
    	return getEntryType() == EntryType.NUll;
    }
    
    /**
     * Each constant carries a stable integer code used for Bundle and database storage; getType
     * maps codes back, and getInt, getString and value all expose the same code.
     */
    public enum EntryType {

//        0：file
//        1：folder
//        2：search more
//        3：browse more
//        4: saved search
    	File(0), Folder(1), SearchMore(2), BrowseMore(3), SavedSearch(4), NUll(5), Separate(6) , Process(7),ShareCollection(8);
    	
        private final int key_id;
        
        EntryType(int key_id) { 
        	this.key_id = key_id;
        }
        
        /**
         * Codes 0 to 8 map to their constants; any other code, negative or too large, yields File
         * rather than null, so callers always get a usable type.
         */
        public static EntryType getType(int id){
        	EntryType type = null;
        	
        	switch (id) {
            case 0:
            	type = File;
                break;
            case 1:
            	type = Folder;
                break;
            case 2:
            	type = SearchMore;
                break;
            case 3:
            	type =  BrowseMore;
                break;
            case 4:
            	type = SavedSearch;
                break;
            case 5:
            	type = NUll;
                break;
            case 6:
            	type = Separate;
                break;
            case 7:
            	type = Process;
                break;
            case 8:
                type = ShareCollection;
                break;
            default:
            	type = File;
                break;
        	}
        	return type;
        }
        
        public int getInt(){
        	return this.key_id;
        }
        
        /**
         * Returns the code in decimal form, for example Folder gives "1", the same form
         * putIntoBundle stores.
         */
        public String getString(){
        	return String.valueOf(this.key_id);
        }
        
        public int value() {
            return this.key_id;
        }
    }
}
