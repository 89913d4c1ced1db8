/*
 * Holds one offline-download entry and moves it between three forms: an Android Parcel for handing
 * it between components, a set of keys in the private "aws" SharedPreferences file that remember a
 * single last item, and an FsInfo for the browse layer. writeToParcel and readFromParcel must
 * handle the fields in the same order and with the same types, because a Parcel carries no field
 * names. setDataToNowSharedPreferenced and getLastOfflineItem share the KEY_ constants, so each
 * key must be the same string on save and on load. changeToFsInfo turns the numeric flags into the
 * string and boolean forms FsInfo uses.
 */
package com.zallenor.asuswebstorage.offlineaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import net.obmevia.aws.api.entity.Attribute;

public class OfflineItem implements Parcelable {
	/**
	 * Key for fsItemId; getLastOfflineItem also checks for this key to decide whether any item was
	 * saved at all.
	 */
	private final String KEY_FS_ITEM_ID  =  "fsItemId";
	public  String  fsItemId;
	
	private final String KEY_USER_ID  =  "userId";
	public  String  userId;	
	
	private final String KEY_HOME_ID  =  "homeid";
	public  String  homeid;
	
	private final String KEY_ITEM_NAME  =  "itemName";
	public  String  itemName;	
	
	private final String KEY_PATH  =  "path";
	public  String  path;			
	
	private final String KEY_PARENT  =  "parent";
	public  String  parent;
	
	private final String KEY_TYPE  =  "type";
	public  int  type;

	private final String KEY_MODIFYTIME  =  "modifyTime";
	public  long  modifyTime;		
	
	private final String KEY_IS_ORIGINALDELETED  =  "isOriginalDeleted";
	public  int  isOriginalDeleted;	
	
	private final String KEY_IS_MARKED  =  "isMarked";
	public  int  isMarked;
	
	private final String KEY_IS_BACKUP  =  "isBackup";
	public  int  isBackup;
	
	private final String KEY_MEDIA_TYPE  =  "mediaType";
	public  int  mediaType;
	
	private final String KEY_LAST_UPDATE_TIME  =  "lastUpdateTime";
	public  long  lastUpdateTime;
	
	private final String KEY_IS_PUBLIC  =  "isPublic";
	public  int  isPublic;	
	
	private final String KEY_IS_GROUPAWARE  =  "Groupaware";
	public  int  isGroupaware;		
	
	private final String KEY_DOWNLOAD_STATUS  =  "downloadStatus";
	public  int  downloadStatus; //off line download status
	
	private final String KEY_EVENT_TYPE  =  "eventType";
	public  int  eventType;	
	
	private final String KEY_CHANGE_SEQ  =  "change_seq";
	/**
	 * Change sequence number; the full constructor does not take it and always sets -1.
	 */
	public  int  chgseq;
	
	private final String KEY_IS_OWNER  =  "is_owner";
	public  int  isOwner;
	
	private final String KEY_OWNER  =  "owner";
	public  String  owner;
	
	/**
	 * This key and the three after it end with a space; saved values are found only by the exact
	 * same string, so editing one of these keys leaves values saved under the old key unread.
	 */
	private final String KEY_CONTRIBUTE  =  "contribute ";
	public  String  contribute;		
	
	private final String KEY_ISINFECTED  =  "is_infected ";
	public  String  isinfected;
	
	private final String KEY_ISPRIVACYRISK  =  "is_privacy_risk ";
	public  String  isprivacyrisk;	
	
	private final String KEY_ISPRIVACYSUSPECT  =  "is_privacy_suspect ";
	public  String  isprivacysuspect;		
	
	private final String KEY_SIZE  =  "size";
	public  long  size;	
	
	private final String KEY_VERSION  =  "version";
	public  String  version;	
	
	public static final int TYPE_ADD        = 0;
	public static final int TYPE_REMOVE     = 1;
	
	
	// The download item status
    public static final int DOWNLOAD_PREPARE_TO_QUEUE = 0;
    /**
     * Queue states are 0 or negative, while finished outcomes use 1 and 999.
     */
    public static final int DOWNLOAD_IN_QUEUE = -1;
    public static final int DOWNLOAD_OVER_LIMIT = -2;
    
    public static final int DOWNLOAD_FAILED = 999;
    public static final int DOWNLOAD_SUCCESS = 1;
	
	/**
	 * Android rebuilds items from a Parcel through this CREATOR, which goes through the Parcel
	 * constructor and so through readFromParcel.
	 */
	public static final Parcelable.Creator<OfflineItem> CREATOR	 = new Parcelable.Creator<OfflineItem> () {
		public OfflineItem createFromParcel(Parcel in)
		{
			return new OfflineItem(in);
		}
		
		public OfflineItem[] newArray(int size)
		{
			return new OfflineItem[size];
		}
	};
	
	public OfflineItem() 
	{
		super() ;
	}
	
	public OfflineItem(Parcel source)
	{
		super() ;
		readFromParcel(source) ;
	}
	
	
	public OfflineItem(String fsItemId, String userId, String homeid ,String itemName, String path,String parent,
					int  type,long modifyTime, int isOriginalDeleted,int  isMarked, int isBackup,int mediaType, long lastUpdateTime, int eventType,
					int isPublic, int isGroupaware,int isOwner, String owner, String contribute, int downloadStatus,
					String isInfected, String ispPrivacyRisk, String isPrivacySuspect, long size, String version) 
	{
		this.fsItemId          = fsItemId;
		this.userId            = userId;
		this.homeid 		   = homeid;
		this.itemName          = itemName;
		this.path              = path;
		this.parent            = parent;
		
		this.type              = type;
		this.modifyTime        = modifyTime;
		this.isOriginalDeleted = isOriginalDeleted;
		this.isMarked          = isMarked;
		this.isBackup          = isBackup;
		this.mediaType         = mediaType;

		this.lastUpdateTime    = lastUpdateTime;
		
		this.eventType         = eventType;
		this.isPublic          = isPublic;
		this.isGroupaware      = isGroupaware;
		
		this.downloadStatus    = downloadStatus;
		// With no change sequence passed in, items built here start at -1, the same value
		// getLastOfflineItem uses when no sequence is stored.
		this.chgseq			   = -1;
		this.isOwner		   = isOwner;
		this.owner		   	   = owner;
		this.contribute		   = contribute;
		this.isinfected 	   = isInfected;
		this.isprivacyrisk 	   = ispPrivacyRisk;
		this.isprivacysuspect  = isPrivacySuspect;
		this.size = size;
		this.version = version;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fsItemId);
		dest.writeString(this.userId);
		dest.writeString(this.homeid);
		dest.writeString(this.itemName);
		dest.writeString(this.path);
		dest.writeString(this.parent);
		
		dest.writeInt(this.type);
		dest.writeLong(this.modifyTime);
		dest.writeInt(this.isOriginalDeleted);
		dest.writeInt(this.isMarked);
		dest.writeInt(this.isBackup);
		dest.writeInt(this.mediaType);
		dest.writeLong(this.lastUpdateTime);
		
		dest.writeInt(this.eventType);
		dest.writeInt(this.isPublic);		
		dest.writeInt(this.isGroupaware);
		
		dest.writeInt(this.downloadStatus);	
		dest.writeInt(this.chgseq);
		
		dest.writeInt(this.isOwner);
		dest.writeString(this.owner);	
		dest.writeString(this.contribute);
		dest.writeString(this.isinfected);	
		dest.writeString(this.isprivacyrisk);
		dest.writeString(this.isprivacysuspect);	

		dest.writeLong(this.size);	
		dest.writeString(this.version);	
		
	}
	
	/**
	 * Reads back in exactly the order writeToParcel wrote, for example the long modifyTime right
	 * after the int type, so the two methods must change together.
	 */
	public void readFromParcel(Parcel in)
	{
		this.fsItemId  = in.readString();
		this.userId    = in.readString();
		this.homeid    = in.readString();
		this.itemName  = in.readString();
		this.path      = in.readString();
		this.parent    = in.readString();
		
		this.type               = in.readInt();
		this.modifyTime         = in.readLong();
		this.isOriginalDeleted  = in.readInt();
		this.isMarked           = in.readInt();
		this.isBackup           = in.readInt();
		this.mediaType          = in.readInt();
		this.lastUpdateTime     = in.readLong();

		this.eventType          = in.readInt();
		this.isPublic           = in.readInt();
		this.isGroupaware       = in.readInt();
		
		this.downloadStatus     = in.readInt();
		this.chgseq   		    = in.readInt();
		this.isOwner   		    = in.readInt();
		
		this.owner   			= in.readString();
		this.contribute   		= in.readString();
		this.isinfected   		= in.readString();
		this.isprivacyrisk   	= in.readString();
		this.isprivacysuspect   = in.readString();
		
		this.size   			= in.readLong();
		this.version   			= in.readString();
	}
	
	
	/**
	 * Each field is a separate edit and a synchronous commit, so the fields are written one after
	 * another; each call overwrites the keys of the item saved before, so the file only ever holds
	 * the most recent item.
	 */
	public void  setDataToNowSharedPreferenced(Context context)
	{
		// Shares the "aws" preferences file with getLastOfflineItem; both must name the same file.
		SharedPreferences sp = context.getSharedPreferences("aws",Context.MODE_PRIVATE);
		sp.edit().putString(this.KEY_FS_ITEM_ID,this.fsItemId).commit();
		sp.edit().putString(this.KEY_USER_ID,this.userId).commit();
		sp.edit().putString(this.KEY_HOME_ID,this.homeid).commit();
		sp.edit().putString(this.KEY_ITEM_NAME,this.itemName).commit();
		sp.edit().putString(this.KEY_PATH,this.path).commit();
		sp.edit().putString(this.KEY_PARENT,this.parent).commit();
	
		sp.edit().putInt(this.KEY_TYPE,this.type).commit();
		sp.edit().putLong(this.KEY_MODIFYTIME,this.modifyTime).commit();
		sp.edit().putInt(this.KEY_IS_ORIGINALDELETED,this.isOriginalDeleted).commit();
		sp.edit().putInt(this.KEY_IS_MARKED,this.isMarked).commit();
		sp.edit().putInt(this.KEY_IS_BACKUP,this.isBackup).commit();

		sp.edit().putInt(this.KEY_MEDIA_TYPE,this.mediaType).commit();
		sp.edit().putLong(this.KEY_LAST_UPDATE_TIME,this.lastUpdateTime).commit();
		sp.edit().putInt(this.KEY_EVENT_TYPE,this.eventType).commit();
		sp.edit().putInt(this.KEY_IS_PUBLIC,this.isPublic).commit();
		sp.edit().putInt(this.KEY_IS_GROUPAWARE,this.isGroupaware).commit();

		sp.edit().putInt(this.KEY_DOWNLOAD_STATUS,this.downloadStatus).commit();
		sp.edit().putInt(this.KEY_CHANGE_SEQ,this.chgseq).commit();
		sp.edit().putInt(this.KEY_IS_OWNER,this.isOwner).commit();
		sp.edit().putString(this.KEY_OWNER,this.owner).commit();
		sp.edit().putString(this.KEY_CONTRIBUTE,this.contribute).commit();
		sp.edit().putString(this.KEY_ISINFECTED,this.isinfected).commit();
		sp.edit().putString(this.KEY_ISPRIVACYRISK,this.isprivacyrisk).commit();
		sp.edit().putString(this.KEY_ISPRIVACYSUSPECT,this.isprivacysuspect).commit();
		sp.edit().putLong(this.KEY_SIZE,this.size).commit();
		sp.edit().putString(this.KEY_VERSION,this.version).commit();

	}	
	
	/**
	 * Fills this same instance from the saved keys and returns it, so the result is never null. If
	 * no fsItemId was stored, it returns at once with the fields unchanged; a fresh OfflineItem
	 * then still has null strings and zero numbers.
	 */
	public OfflineItem  getLastOfflineItem(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("aws",Context.MODE_PRIVATE);
		if(sp.getString(this.KEY_FS_ITEM_ID,null)==null) return this;
		
		this.fsItemId    = sp.getString(this.KEY_FS_ITEM_ID, null);
		this.userId      = sp.getString(this.KEY_USER_ID, null);
		this.homeid      = sp.getString(this.KEY_HOME_ID, null);
		this.itemName    = sp.getString(this.KEY_ITEM_NAME, null);
		this.path        = sp.getString(this.KEY_PATH, null);
		this.parent      = sp.getString(this.KEY_PARENT,  null);
		
		// Missing numeric keys fall back to -1, except isOwner, which falls back to 1; for example
		// a missing KEY_TYPE gives type -1 rather than 0.
		this.type         = sp.getInt(this.KEY_TYPE,  -1);
		this.modifyTime   = sp.getLong(this.KEY_MODIFYTIME,-1);
		this.isOriginalDeleted = sp.getInt(this.KEY_IS_ORIGINALDELETED,-1);
		this.isMarked     = sp.getInt(this.KEY_IS_MARKED,-1); 
		this.isBackup     = sp.getInt(this.KEY_IS_BACKUP,-1); 
		this.mediaType    = sp.getInt(this.KEY_MEDIA_TYPE,-1);
		this.lastUpdateTime  = sp.getLong(this.KEY_LAST_UPDATE_TIME,-1);
		this.eventType    = sp.getInt(this.KEY_EVENT_TYPE,-1);
		this.isPublic    = sp.getInt(this.KEY_IS_PUBLIC,-1);
		this.isGroupaware    = sp.getInt(this.KEY_IS_GROUPAWARE,-1);
		this.downloadStatus    = sp.getInt(this.KEY_DOWNLOAD_STATUS,-1); 
		
		this.chgseq						= sp.getInt(this.KEY_CHANGE_SEQ,-1);
		this.isOwner					= sp.getInt(this.KEY_IS_OWNER,1);
		this.owner						= sp.getString(this.KEY_OWNER,null);
		this.contribute						= sp.getString(this.KEY_CONTRIBUTE,null);
		this.isinfected  = sp.getString(this.KEY_ISINFECTED,null);
		this.isprivacyrisk  = sp.getString(this.KEY_ISPRIVACYRISK,null);
		this.isprivacysuspect  = sp.getString(this.KEY_ISPRIVACYSUSPECT,null);
		this.size  = sp.getLong(this.KEY_SIZE,-1);
		this.version  = sp.getString(this.KEY_VERSION,null);

		return this;
	}
	/**
	 * Builds a new FsInfo with a fresh Attribute and copies the fields across, turning ints into
	 * strings or booleans where FsInfo expects those forms.
	 */
	public FsInfo  changeToFsInfo()
	{
		FsInfo fs = new FsInfo();
		fs.attribute = new Attribute();
		fs.id = fsItemId;
		fs.display = itemName;
		fs.parent = parent;		
		fs.entryType = FsInfo.EntryType.getType(type);
		// The stored modifyTime becomes the attribute's creation time as a decimal string, so
		// 1700000000 becomes "1700000000".
		fs.attribute.setCreationtime(Long.toString(modifyTime));
		fs.isorigdeleted = Integer.toString(isOriginalDeleted);
		// Only the value 1 counts as starred; 0, or -1 from a missing preference, both give false.
		fs.isStarred = isMarked==1;
		fs.isbackup = Integer.toString(isBackup);
		fs.ispublic = Integer.toString(isPublic);
		fs.isgroupaware = isGroupaware;
		// Must run after display and entryType are set, because the icon is chosen from those two
		// values.
		fs.icon = fs.getBrowseRawIcon(fs.display,fs.entryType);
		// The local file path comes from path, not from parent.
		fs.localFilePath = this.path;
		fs.isowner = Integer.toString(isOwner);
		fs.contributor = contribute;
		// Each of the three string flags becomes true only when it is exactly "1"; "0" or any
		// other text gives false.
		if(this.isinfected.equals("1"))
			fs.isinfected = true;
		else
			fs.isinfected = false;
		
		if(this.isprivacyrisk.equals("1"))
			fs.isprivacyrisk = true;
		else
			fs.isprivacyrisk = false;
		
		if(this.isprivacysuspect.equals("1"))
			fs.isprivacysuspect = true;
		else
			fs.isprivacysuspect = false;
		fs.fsize = size;
		fs.version = version;
		return fs;
	}
}
