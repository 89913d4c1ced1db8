/*
 * Flattens one storage listing entry into a single mutable record, whether it comes from one of
 * several API entity types, a local download or upload queue row, or a placeholder row such as a
 * separator or progress marker. Each converting constructor copies the id and display name,
 * replaces a missing or empty time attribute with one rebuilt from the source's own time fields,
 * turns source booleans into "1"/"0" strings, sets the entry type and icon, and finally calls
 * parseAttribute to rewrite the time strings as seconds. putIntoBundle and the Bundle constructor
 * move a subset of the fields through an Android Bundle under matching keys, so the two must be
 * edited together. Fields that putIntoBundle does not write, such as attribute, isencrypted and
 * isowner, come back at their defaults or null after a round trip.
 */
package com.zallenor.asuswebstorage.handler.entity;

import android.os.Bundle;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.Bind;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.entity.UserSharedFolderInfo;

public class FsInfo {
	/**
	 * Row kind of the entry; each constant carries the integer key that putIntoBundle stores as a
	 * string and getType reads back.
	 */
	public enum EntryType {
		File(0), Folder(1), SearchMore(2), BrowseMore(3), SavedSearch(4), NUll(5), Separate(
				6), Process(7), ShareCollection(8);

		private final int key_id;

		EntryType(int key_id) {
			this.key_id = key_id;
		}

		/**
		 * Maps a stored key back to its constant; 0 and any key outside 1 to 8, for example -1 or
		 * 42, fall to the default branch and yield File.
		 */
		public static EntryType getType(int key_id) {
			switch (key_id) {
			case 1:
				return Folder;
			case 2:
				return SearchMore;
			case 3:
				return BrowseMore;
			case 4:
				return SavedSearch;
			case 5:
				return NUll;
			case 6:
				return Separate;
			case 7:
				return Process;
			case 8:
				return ShareCollection;
			default:
				return File;
			}
		}

		/**
		 * getInt and value return the same key; getString gives its decimal text, which is what
		 * putIntoBundle writes under "fi.isfolder".
		 */
		public int getInt() {
			return key_id;
		}

		public String getString() {
			return String.valueOf(key_id);
		}

		public int value() {
			return key_id;
		}

	}

	public long quota;

	/**
	 * 檔案ID
	 */
	public String id = "";

	/**
	 * 檔名字串
	 */
	public String display = "";

	/**
	 * 原始資料屬性
	 */
	public Attribute attribute;

	/**
	 * 文件加密與否 值 0 or 1
	 */
	public String isencrypted = "";

	/**
	 * 是否為擁有者 值 0 or 1
	 */
	public String isowner = "";

	/**
	 * 來自backup目錄 值 0 or 1
	 */
	public String isbackup = "";

	/**
	 * 原文件被刪除 值 0 or 1
	 */
	public String isorigdeleted = "";

	/**
	 * 公開檔案 值 0 or 1
	 */
	public String ispublic = "";

	/**
	 * 是否分享中 值 0 or 1
	 */
	public String issharing = "";

	public String ishidden = "";

	/**
	 * Not set by any constructor or the Bundle round trip here; stays null unless assigned by
	 * callers.
	 */
	public String shareOthersUserId = null;

	/**
	 * 如果為檔案，則儲存上一筆資料 的版次 如果為資料夾，則為 -1
	 */
	public String version = "-1";

	/**
	 * 檔案長度 -1 reserved for undefined
	 */
	public long fsize = -1;

	/**
	 * 檔案上傳的時間
	 */
	public long fileUploadTime = 0;

	/**
	 * 檔案客戶端路徑
	 */
	public String localFilePath;

	/**
	 * 檔案所在的父目錄 ID
	 */
	public String parent = "";

	/**
	 * 看是否為群組分享
	 */
	public String accesscontrol = "";

	/**
	 * 容量大小上限
	 */
	public long filesizelimit = -1;

	/**
	 * 檔案貢獻者暱稱
	 */
	public String contributorNickname;

	/**
	 * 檔案貢獻者
	 */
	public String contributor;

	/**
	 * 網搜查詢時,使用Highlight 過的名字
	 */
	public String searchHightLightName = null;

	public int area = 0;

	/**
	 * Among the constructors here, only the Bundle constructor fills owner; the converting
	 * constructors leave it null.
	 */
	public String owner;

	/**
	 * 若為分享資料夾目錄時，儲放COLL擁有者ID
	 */
	public String collOwnerId;

	public String privilege = null;
	public String nonmemberprivilege = null;

	public String entityModeContributor = null;
	public String entityModeTeamMember = null;

	public int icon = 0;
	public int isgroupaware = 0;
	/**
	 * Starts as an empty list rather than null and no constructor here replaces it.
	 */
	public List<Bind> bindList = new ArrayList<>();
	/**
	 * Defaults to File, which is also what EntryType.getType falls back to for an unknown key.
	 */
	public EntryType entryType = EntryType.File;
	public Entry entry = null;
	public ArrayList<String> rawentryName = null;
	public ArrayList<String> content = null;
	public boolean isBulletin = false;
	public boolean isCollaborationFolder = false;
	public boolean isProjectSpaceFolder = false;
	public boolean isStarred = false;
	public boolean isCollPassword = false;
	public boolean isMarkProcessing = false;

	public boolean isReadOnly = false;
	public boolean isUploadQItem = false;
	public boolean isinfected = false;
	public boolean isprivacyrisk = false;
	public boolean isprivacysuspect = false;

	public FsInfo() {
	}

	/**
	 * Builds a placeholder row with just a kind and a label; NUll, Separate and Process rows are
	 * marked read-only, the other kinds keep the default false.
	 */
	public FsInfo(EntryType entryType, String dispName) {
		this.entryType = entryType;
		this.display = dispName;
		if (this.entryType == EntryType.NUll
				|| this.entryType == EntryType.Separate
				|| this.entryType == EntryType.Process) {
			this.isReadOnly = true;
		}
	}

	/**
	 * Leaves display and every flag at its field default, so display is "" and fsize is -1.
	 */
	public FsInfo(EntryType entryType) {
		this.entryType = entryType;
	}

	/**
	 * Restores the fields written by putIntoBundle using the same keys; a null bundle is replaced
	 * by an empty one, but "fi.isfolder" must still hold an integer string because it goes
	 * straight into Integer.parseInt.
	 */
	public FsInfo(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		this.id = bundle.getString("fi.id");
		this.display = bundle.getString("fi.display");
		this.isbackup = bundle.getString("fi.isbackup");
		this.isorigdeleted = bundle.getString("fi.isorigdeleted");
		this.ispublic = bundle.getString("fi.ispublic");
		this.parent = bundle.getString("fi.parent");
		this.owner = bundle.getString("fi.owner");
		this.contributor = bundle.getString("fi.contributor");
		this.contributorNickname = bundle.getString("fi.contributorNickname");
		this.collOwnerId = bundle.getString("fi.collOwnerId");
		this.issharing = bundle.getString("fi.issharing");
		this.version = bundle.getString("fi.version");
		String size = bundle.getString("fi.size");
		// A missing or blank size gives -1; putIntoBundle writes -1 as "-1", which parses back to
		// -1, so an undefined size survives the round trip.
		if ((size != null) && (size.trim().length() != 0)) {
			this.fsize = Long.parseLong(size);
		} else
			this.fsize = -1L;
		this.entryType = EntryType
				.getType(Integer.parseInt(bundle.getString("fi.isfolder")));
		this.isStarred = bundle.getBoolean("fi.isStarred");
		this.isReadOnly = bundle.getBoolean("fi.isReadOnly");
		// These five keys carry no "fi." prefix; they must stay identical to the ones
		// putIntoBundle uses or the flags silently read as false.
		this.isinfected = bundle.getBoolean("isinfected");
		this.isprivacyrisk = bundle.getBoolean("isprivacyrisk");
		this.isprivacysuspect = bundle.getBoolean("isprivacysuspect");
		this.isProjectSpaceFolder = bundle.getBoolean("isProjectSpaceFolder");
		this.isBulletin = bundle.getBoolean("fi.isBulletin");
		this.isCollaborationFolder = bundle
				.getBoolean("isCollaborationFolder");
		this.fileUploadTime = bundle.getLong("fi.fileUploadTime");
		this.filesizelimit = bundle.getLong("fi.filesizelimit");
		this.isgroupaware = bundle.getInt("fi.isgroupaware");
		this.icon = bundle.getInt("fi.icon");
	}

	// for DownloadItem
	public FsInfo(DownloadItem d) {
		// A downloaded file is shown as a plain, read-only File with every flag "0"; the icon is
		// chosen from the file name.
		id = String.valueOf(d.fileid);
		display = d.filename;
		isencrypted = "0";
		fsize = d.size;
		isbackup = "0";
		isorigdeleted = "0";
		ispublic = "0";
		isReadOnly = true;
		isUploadQItem = false;
		entryType = EntryType.File;
		icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
		attribute = new Attribute();
	}

	/**
	 * The queue index is negated, so idx 5 becomes id "-5", and the local path is kept so the row
	 * can point at the file still waiting to upload.
	 */
	public FsInfo(UploadItem u) {
		// negative id marks an upload-queue item
		id = String.valueOf(u.idx * -1L);
		attribute = new Attribute();
		display = u.uploadFileName;
		fsize = u.size;
		isencrypted = "0";
		isbackup = "0";
		isorigdeleted = "0";
		ispublic = "0";
		isReadOnly = true;
		entryType = EntryType.File;
		icon = R.drawable.icon_add_file;
		localFilePath = u.path;
		isUploadQItem = true;
	}

	public FsInfo(FileInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		// Because && binds tighter than ||, the attribute is rebuilt when it is null or when both
		// last-write and creation times are blank; a value in either one keeps the server
		// attribute as is.
		if (attribute == null
				|| (attribute.getLastwritetime() == null || attribute
						.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute
						.getCreationtime().trim().length() <= 0)) {
			attribute = new Attribute();
			if (fi.getLastmodifiedtime() != null
					&& fi.getLastmodifiedtime().trim().length() > 0)
				attribute.setLastwritetime(fi.getLastmodifiedtime());
			if (fi.getCreatedtime() != null
					&& fi.getCreatedtime().trim().length() > 0) {
				// The dash-format creation string is turned into milliseconds and divided by 1000,
				// so 1,500,000,000,000 ms is stored as "1500000000".
				long createTime = DateUtility.dateStringConvertToLongTime(
						DateUtility.DATA_AND_TIME_DASH,
						fi.getCreatedtime().trim());
				attribute.setCreationtime(String
						.valueOf((createTime / (long) 1000)));
			}
		}
		// Source booleans become "1"/"0" strings, the form the flag fields and the Bundle keys
		// expect.
		isencrypted = (fi.getIsencrypted() == true) ? "1" : "0";
		isowner = (fi.getIsowner() == true) ? "1" : "0";
		isbackup = (fi.getIsbackup() == true) ? "1" : "0";
		isorigdeleted = (fi.getIsorigdeleted() == true) ? "1" : "0";
		ispublic = (fi.getIspublic() == true) ? "1" : "0";
		isgroupaware = fi.getIsgroupaware();
		// Starred only when markid is exactly "1"; a null markid gives false.
		if (fi.getMarkid() != null)
			isStarred = (fi.getMarkid().length() > 0 && fi.getMarkid()
					.equals("1")) ? true : false;
		else
			isStarred = false;

		entryType = EntryType.File;
		fsize = fi.getSize();
		isinfected = fi.getIsinfected();
		// Keeps the head version as text; folders and placeholder rows keep "-1".
		version = String.valueOf(fi.getHeadversion());
		isReadOnly = false;
		icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
		isUploadQItem = false;
		isinfected = fi.getIsinfected();
		isprivacyrisk = fi.getIsprivacyrisk();
		isprivacysuspect = fi.getIsprivacysuspect();
		contributor = fi.getContributor();
		// The nickname falls back to the contributor id when the server sends none.
		contributorNickname = (fi.getContributornickname() != null ? fi
				.getContributornickname() : contributor);
		// Must run after the attribute fallback above so the rebuilt times are normalised as well.
		parseAttribute();
	}

	/**
	 * Same time fallback as the FileInfo constructor, but a SavedSearch row keeps only type, icon
	 * and group awareness, so its flags stay "", fsize stays -1 and version stays "-1"; this
	 * constructor never sets contributor fields.
	 */
	public FsInfo(FileInfo fi, EntryType givenEntry) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		if (attribute == null
				|| (attribute.getLastwritetime() == null || attribute
						.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute
						.getCreationtime().trim().length() <= 0)) {
			attribute = new Attribute();
			if (fi.getLastmodifiedtime() != null
					&& fi.getLastmodifiedtime().trim().length() > 0)
				attribute.setLastwritetime(fi.getLastmodifiedtime());
			if (fi.getCreatedtime() != null
					&& fi.getCreatedtime().trim().length() > 0) {
				long createTime = DateUtility.dateStringConvertToLongTime(
						DateUtility.DATA_AND_TIME_DASH,
						fi.getCreatedtime().trim());
				attribute.setCreationtime(String
						.valueOf((createTime / (long) 1000)));
			}
		}

		isgroupaware = fi.getIsgroupaware();
		if (givenEntry == EntryType.SavedSearch) {
			entryType = givenEntry;
			isReadOnly = false;
			icon = ItemFormatUtility.getFileTypeIcon(display, givenEntry);
			isUploadQItem = false;
		} else {
			isencrypted = (fi.getIsencrypted() == true) ? "1" : "0";
			isowner = (fi.getIsowner() == true) ? "1" : "0";
			isbackup = (fi.getIsbackup() == true) ? "1" : "0";
			isorigdeleted = (fi.getIsorigdeleted() == true) ? "1" : "0";
			ispublic = (fi.getIspublic() == true) ? "1" : "0";
			if (fi.getMarkid() != null)
				isStarred = (fi.getMarkid().length() > 0 && fi.getMarkid()
						.equals("1")) ? true : false;
			else
				isStarred = false;

			entryType = EntryType.File;
			fsize = fi.getSize();
			isinfected = fi.getIsinfected();
			version = String.valueOf(fi.getHeadversion());
			isReadOnly = false;
			icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
			isUploadQItem = false;
		}

		isprivacyrisk = fi.getIsprivacyrisk();
		isprivacysuspect = fi.getIsprivacysuspect();
		parseAttribute();
	}

	/**
	 * fsize here is the folder's tree size, and the fallback rebuilds only the creation time
	 * because FolderInfo's last-modified time is not read.
	 */
	public FsInfo(FolderInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		fsize = fi.getTreeSize();
		if (attribute == null
				|| (attribute.getLastwritetime() == null || attribute
						.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute
						.getCreationtime().trim().length() <= 0)) {
			attribute = new Attribute();
			if (fi.getCreatedtime() != null
					&& fi.getCreatedtime().trim().length() > 0) {
				long createTime = DateUtility.dateStringConvertToLongTime(
						DateUtility.DATA_AND_TIME_DASH,
						fi.getCreatedtime().trim());
				attribute.setCreationtime(String
						.valueOf((createTime / (long) 1000)));
			}
		}
		isencrypted = (fi.getIsencrypted() == true) ? "1" : "0";
		isowner = (fi.getIsowner() == true) ? "1" : "0";
		isbackup = (fi.getIsbackup() == true) ? "1" : "0";
		isorigdeleted = (fi.getIsorigdeleted() == true) ? "1" : "0";
		ispublic = (fi.getIspublic() == true) ? "1" : "0";
		isgroupaware = fi.getIsgroupaware();
		// Any non-empty markid counts as starred here, not only "1"; a null markid leaves the
		// default false.
		if (fi.getMarkid() != null)
			isStarred = (fi.getMarkid().length() > 0) ? true : false;

		entryType = EntryType.Folder;
		// Only the folder constructors and the Bundle constructor give issharing a "1"/"0" value;
		// other sources leave it "" or set it to "".
		issharing = (fi.getIssharing() == true) ? "1" : "0";
		isReadOnly = false;
		icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
		isUploadQItem = false;
		contributor = fi.getContributor();
		contributorNickname = (fi.getContributornickname() != null ? fi
				.getContributornickname() : contributor);
		parseAttribute();
	}

	/**
	 * A ShareCollection row takes its icon from the type reported by a ShareCollection built from
	 * the display name, and its flags and fsize keep their defaults; every other type is treated
	 * as an ordinary folder.
	 */
	public FsInfo(FolderInfo fi, EntryType givenEntry) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		if (attribute == null
				|| (attribute.getLastwritetime() == null || attribute
						.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute
						.getCreationtime().trim().length() <= 0)) {
			attribute = new Attribute();
			if (fi.getCreatedtime() != null
					&& fi.getCreatedtime().trim().length() > 0) {
				long createTime = DateUtility.dateStringConvertToLongTime(
						DateUtility.DATA_AND_TIME_DASH,
						fi.getCreatedtime().trim());
				attribute.setCreationtime(String
						.valueOf((createTime / (long) 1000)));
			}
		}

		isgroupaware = fi.getIsgroupaware();
		if (givenEntry == EntryType.ShareCollection) {
			entryType = givenEntry;
			isReadOnly = false;
			icon = ItemFormatUtility.getFileTypeIcon(display,
					new ShareCollection(display).getEntryType());
			isUploadQItem = false;
		} else {
			isencrypted = (fi.getIsencrypted() == true) ? "1" : "0";
			isowner = (fi.getIsowner() == true) ? "1" : "0";
			isbackup = (fi.getIsbackup() == true) ? "1" : "0";
			isorigdeleted = (fi.getIsorigdeleted() == true) ? "1" : "0";
			ispublic = (fi.getIspublic() == true) ? "1" : "0";

			if (fi.getMarkid() != null)
				isStarred = (fi.getMarkid().length() > 0 && fi.getMarkid()
						.equals("1")) ? true : false;
			else
				isStarred = false;

			entryType = EntryType.Folder;
			fsize = fi.getTreeSize();
			isinfected = false;
			isReadOnly = false;
			icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
			isUploadQItem = false;
		}

		parseAttribute();
	}

	/**
	 * Entries shared by others carry no encryption, ownership or sharing state, so those fields
	 * are set to "" rather than "0".
	 */
	public FsInfo(SharedEntry fi) {
		id = fi.getId();
		display = fi.getRawentryname();
		attribute = fi.getAttribute();
		if (attribute == null
				|| (attribute.getLastwritetime() == null || attribute
						.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute
						.getCreationtime().trim().length() <= 0)) {
			attribute = new Attribute();
			// lastchangetime is copied as written only when positive; parseAttribute later decides
			// whether it needs scaling.
			if (fi.getLastchangetime() > 0) {
				attribute.setLastwritetime(String.valueOf(fi
						.getLastchangetime()));
			}
			if (fi.getCreatedtime() != null
					&& fi.getCreatedtime().trim().length() > 0) {
				long createTime = DateUtility.dateStringConvertToLongTime(
						DateUtility.DATA_AND_TIME_DASH,
						fi.getCreatedtime().trim());
				attribute.setCreationtime(String
						.valueOf((createTime / (long) 1000)));
			}
		}
		isencrypted = "";
		isowner = "";
		isbackup = (fi.getIsBackup() == true) ? "1" : "0";
		fsize = fi.getSize();
		isorigdeleted = (fi.getIsOrigdeleted() == true) ? "1" : "0";
		ispublic = (fi.getIsPublic() == true) ? "1" : "0";
		isStarred = (fi.getMarks() != null && fi.getMarks().length() > 0 && fi
				.getMarks().equals("1")) ? true : false;
		entryType = (fi.getIsFolder() == true) ? EntryType.Folder
				: EntryType.File;
		issharing = "";
		isReadOnly = false;
		parent = fi.getParent();
		icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * Only files come through this source, so the type is fixed to File.
	 */
	public FsInfo(BaseEntry fi) {
		id = fi.getId();
		display = fi.getRawfilename();
		attribute = fi.getAttribute();
		if (attribute == null
				|| (attribute.getLastwritetime() == null || attribute
						.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute
						.getCreationtime().trim().length() <= 0)) {
			attribute = new Attribute();
			if (fi.getLastchangetime() > 0) {
				attribute.setLastwritetime(String.valueOf(fi
						.getLastchangetime()));
			}
		}
		// Unlike the constructors above, this block sits outside the fallback and overwrites any
		// creation time whenever createdtime is non-blank; attribute cannot be null here because
		// the fallback replaced a null one.
		if (fi.getCreatedtime() != null
				&& fi.getCreatedtime().trim().length() > 0) {
			long createTime = DateUtility.dateStringConvertToLongTime(
					DateUtility.DATA_AND_TIME_DASH, fi.getCreatedtime().trim());
			attribute.setCreationtime(String.valueOf((createTime / (long) 1000)));
		}
		isencrypted = "";
		isowner = "";
		fsize = fi.getSize();
		isbackup = fi.getIsBackup() ? "1" : "0";
		isorigdeleted = fi.getIsOrigdeleted() ? "1" : "0";
		ispublic = (fi.getIsPublic() == true) ? "1" : "0";
		isStarred = (fi.getMarks() != null && fi.getMarks().length() > 0 && fi
				.getMarks().equals("1")) ? true : false;
		entryType = EntryType.File;// File Only.
		issharing = "";
		isReadOnly = false;
		icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
		parent = fi.getParent();
		isinfected = fi.getIsInfected();
		isprivacyrisk = fi.getIsPrivacyrisk();
		isprivacysuspect = fi.getIsPrivacysuspect();

		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * The time field uses the symbol-free date format and, as in the BaseEntry constructor,
	 * overwrites the creation time whenever it is non-blank.
	 */
	public FsInfo(EntryInfo fi) {
		id = fi.getId();
		display = fi.getRawentryname();
		attribute = fi.getAttribute();
		if (attribute == null
				|| (attribute.getLastwritetime() == null || attribute
						.getLastwritetime().trim().length() <= 0)
				&& (attribute.getCreationtime() == null || attribute
						.getCreationtime().trim().length() <= 0)) {
			attribute = new Attribute();
		}
		if (fi.getTime() != null && fi.getTime().trim().length() > 0) {
			long createTime = DateUtility.dateStringConvertToLongTime(
					DateUtility.DATA_AND_TIME_NOT_SYMBOL, fi.getTime().trim());
			attribute.setCreationtime(String.valueOf((createTime / (long) 1000)));
		}
		isencrypted = "";
		isowner = "";
		isbackup = (fi.getIsBackup() == true) ? "1" : "0";
		isorigdeleted = fi.getIsorigdeleted() ? "1" : "0";
		ispublic = (fi.getIspublic() == true) ? "1" : "0";
		// Any non-empty marks value counts as starred.
		isStarred = (fi.getMarks() != null && fi.getMarks().length() > 0) ? true
				: false;
		entryType = (fi.getKind() == EntryInfo.KIND.FOLDER) ? EntryType.Folder
				: EntryType.File;
		issharing = "";
		isReadOnly = false;
		fsize = fi.getSize();
		parent = fi.getParent();
		icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
		isinfected = fi.isInfected();
		isprivacyrisk = fi.isPrivacyRisk();
		isprivacysuspect = fi.isPrivacySuspect();
		// Group awareness arrives as a boolean here and is stored as the 1/0 int that the other
		// sources give directly.
		if (fi.isGroupAware()) {
			isgroupaware = 1;
		} else {
			isgroupaware = 0;
		}
		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * Shared-folder rows are read-only folders; only id, name, attribute and access control are
	 * copied, so every string flag stays "".
	 */
	public FsInfo(UserSharedFolderInfo fi) {
		id = fi.getId();
		display = fi.getDisplay();
		attribute = fi.getAttribute();
		accesscontrol = fi.getAccesscontrol();
		isReadOnly = true;
		entryType = EntryType.Folder;
		icon = ItemFormatUtility.getFileTypeIcon(display, entryType);
		isUploadQItem = false;
		parseAttribute();
	}

	/**
	 * Writes into the given bundle, or a new one if null, and returns it; the entry type is stored
	 * as its key string so EntryType.getType can restore it.
	 */
	public Bundle putIntoBundle(Bundle b) {
		if (null == b)
			b = new Bundle();
		b.putString("fi.id", id);
		b.putString("fi.display", display);
		b.putString("fi.isbackup", isbackup);
		b.putString("fi.isorigdeleted", isorigdeleted);
		b.putString("fi.ispublic", ispublic);
		b.putString("fi.isfolder", entryType.getString());
		b.putString("fi.issharing", issharing);
		b.putString("fi.size", String.valueOf(fsize));
		b.putString("fi.parent", parent);
		b.putString("fi.owner", owner);
		b.putString("fi.contributor", contributor);
		b.putString("fi.contributorNickname", contributorNickname);
		b.putString("fi.collOwnerId", collOwnerId);
		b.putString("fi.version", version);
		b.putLong("fi.fileUploadTime", fileUploadTime);
		b.putLong("fi.filesizelimit", filesizelimit);
		b.putInt("fi.isgroupaware", isgroupaware);
		b.putInt("fi.icon", icon);
		b.putBoolean("fi.isBulletin", isBulletin);
		b.putBoolean("fi.isReadOnly", isReadOnly);
		b.putBoolean("fi.isStarred", isStarred);
		b.putBoolean("isinfected", isinfected);
		b.putBoolean("isprivacyrisk", isprivacyrisk);
		b.putBoolean("isprivacysuspect", isprivacysuspect);
		b.putBoolean("isProjectSpaceFolder", isProjectSpaceFolder);
		b.putBoolean("isCollaborationFolder", isCollaborationFolder);
		return b;
	}

	/**
	 * Normalises each of the three attribute times in place, in the same two steps; nowTime is
	 * read once so all three are compared against the same instant.
	 */
	private void parseAttribute() {
		long nowTime = new Date().getTime();
		if (attribute != null) {
			if (attribute.getCreationtime() != null
					&& attribute.getCreationtime().trim().length() > 0) {
				try {
					// After a slash-format parse, creation time keeps ms/1000 (seconds), as do the
					// two times below.
					Date d = DateUtility.DATA_AND_TIME_SLASH.parse(attribute
							.getCreationtime().trim());
					attribute.setCreationtime(String
							.valueOf(d.getTime() / 1000));
				} catch (ParseException e) {
					// The value is not a slash date, so it is read as a number and multiplied by
					// 1000; if that exceeds ten times the current millisecond time, it is divided
					// by 1,000,000. For example 1,700,000,000,000 becomes 1.7e15, which is over
					// the limit, and is stored as "1700000000", while 1,700,000,000 gives 1.7e12
					// and is left unchanged.
					try {
						long ctime = Long.parseLong(attribute
								.getCreationtime().trim()) * 1000;
						if (ctime > nowTime * 10) {
							String newCTime = String.valueOf(new Date(
									(ctime / 1000000)).getTime());
							attribute.setCreationtime(newCTime);
						}
					} catch (Exception ex) {

					}
				}
			}
			if (attribute.getLastaccesstime() != null
					&& attribute.getLastaccesstime().trim().length() > 0) {
				try {
					Date d = DateUtility.DATA_AND_TIME_SLASH.parse(attribute
							.getLastaccesstime().trim());
					attribute.setLastaccesstime(String.valueOf(d.getTime()
							/ 1000));
				} catch (ParseException e) {
					try {
						long latime = Long.parseLong(attribute
								.getLastaccesstime().trim()) * 1000;
						if (latime > nowTime * 10) {
							String newCTime = String.valueOf(new Date(
									latime / 1000000).getTime());
							attribute.setLastaccesstime(newCTime);
						}
					} catch (Exception ex) {
					}
				}
			}
			if (attribute.getLastwritetime() != null
					&& attribute.getLastwritetime().trim().length() > 0) {
				try {
					Date d = DateUtility.DATA_AND_TIME_SLASH.parse(attribute
							.getLastwritetime().trim());
					attribute.setLastwritetime(String.valueOf(d.getTime()
							/ 1000));
				} catch (ParseException e) {
					try {
						long ltime = Long.parseLong(attribute.getLastwritetime()
								.trim()) * 1000;
						if (ltime > nowTime * 10) {
							String newCTime = String.valueOf(new Date(
									ltime / 1000000).getTime());
							attribute.setLastwritetime(newCTime);
						}
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Trims and measures the contributor; call isNullContributor first, since a null contributor
	 * is not guarded here.
	 */
	public int lengthOfContributor() {
		return contributor.trim().length();
	}

	public boolean isNullContributor() {
		return contributor == null;
	}

	public boolean isNullAttribute() {
		return attribute == null;
	}

	/**
	 * Single read point for the type; all the isEntryType predicates below compare its result with
	 * one constant.
	 */
	private EntryType getEntryType() {
		return entryType;
	}

	public boolean isEntryTypeSavedSearch() {
		return getEntryType() == EntryType.SavedSearch;
	}

	public boolean isEntryTypeSeparate() {
		return getEntryType() == EntryType.Separate;
	}

	public boolean isEntryTypeFile() {
		return getEntryType() == EntryType.File;
	}

	public boolean isEntryTypeFolder() {
		return getEntryType() == EntryType.Folder;
	}

	public boolean isEntryTypeShareCollection() {
		return getEntryType() == EntryType.ShareCollection;
	}

	public boolean isEntryTypeProcess() {
		return getEntryType() == EntryType.Process;
	}

	public boolean isEntryTypeSearchMore() {
		return getEntryType() == EntryType.SearchMore;
	}

	public boolean isEntryTypeBrowseMore() {
		return getEntryType() == EntryType.BrowseMore;
	}

	public boolean isEntryTypeNull() {
		return getEntryType() == EntryType.NUll;
	}

	/**
	 * Uses neither this entry's name nor its type, only the arguments, so it can give an icon for
	 * any name and type pair.
	 */
	public int getBrowseRawIcon(String disp, EntryType etype) {
		return ItemFormatUtility.getFileTypeIcon(disp, etype);
	}
}
