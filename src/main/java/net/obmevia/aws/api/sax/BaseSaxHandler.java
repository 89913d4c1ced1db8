/*
 * Shared base for the handlers that turn an XML reply into an ApiResponse entity. Text is
 * collected across the SAX callbacks and read once, trimmed, at each end tag. The element name and
 * that text then go to a fill overload picked by the static type of the item being built. The to*
 * helpers turn that text into numbers, flags and dates and return a default instead of throwing.
 * Several fill overloads handle their own names and pass any other name on to the overload of a
 * broader entity type through a cast. getResponse gives the filled entity once the parse is over.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.Addressinfo;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.Bind;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.BrowsedEntry;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.FullTxtSearchEntryInfo;
import net.obmevia.aws.api.entity.HistoryFileInfo;
import net.obmevia.aws.api.entity.ListedEntry;
import net.obmevia.aws.api.entity.home.Member;
import net.obmevia.aws.api.entity.PackageInfo;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.entity.TeamInfo;
import net.obmevia.aws.api.entity.Video;

import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills a response entity from an XML reply: text of the current element is gathered in {@link #text}.
 * Replies are a root element holding <status> and the fields as child elements; a list is a run of
 * repeated item elements, and the parsers route an element to the innermost item still open.
 */
public abstract class BaseSaxHandler extends DefaultHandler {
	/**
	 * Subclasses clear this at every start tag, so it only holds text seen since the latest tag.
	 * For example, with <a>x<b>y</b>z</a>, the x is dropped when <b> starts, <b> ends with "y",
	 * and <a> ends with just "z".
	 */
	protected StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) {
		// A parser may split one element's text over several calls, so chunks are appended rather
		// than assigned.
		text.append(ch, start, length);
	}

	/** The text gathered since the last call, trimmed; clears it. */
	protected String takeText() {
		// Trimming removes the newlines and indentation around a value, so a value on its own
		// indented line reads as the bare value. The result is never null, which the to* helpers
		// below rely on.
		String s = text.toString().trim();
		text.setLength(0);
		return s;
	}

	public abstract ApiResponse getResponse();

	/** The element's name, whether or not the parser reports namespaces. */
	protected static String elementName(String localName, String qName) {
		// A namespace-aware parser reports the name in localName, while one without namespace
		// support usually leaves localName empty and puts the name in qName, so both reach the
		// same string comparisons.
		return localName != null && localName.length() > 0 ? localName : qName;
	}

	/** Numbers that are empty or malformed read as 0. */
	protected static int toInt(String value) {
		try {
			// value must be non-null. " 12 " reads as 12. An empty string, "12a", or a value
			// outside int range such as 3000000000 throws NumberFormatException and reads as 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected static long toLong(String value) {
		try {
			// Sizes and ids beyond int range, such as 3000000000, fit here. Malformed text or a
			// value outside long range reads as 0.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected static float toFloat(String value) {
		try {
			// "1.5" reads as 1.5f. Float.parseFloat also accepts forms such as "1e3" and "NaN", so
			// those do not fall back to 0.
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Flags are sent as 1/0; "true" is read as set too. */
	protected static boolean toBoolean(String value) {
		// The match on "1" is exact, so "01" or "yes" reads as false. A null value also reads as
		// false, because both equals calls accept null.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/** Times of the form "yyyy-MM-dd HH:mm:ss"; anything else reads as no time. */
	protected static Date toDate(String value) {
		try {
			// A new formatter on every call keeps SimpleDateFormat's mutable state out of shared
			// use. It parses in the JVM's default time zone. parse reads a matching prefix and
			// ignores text after the seconds. Empty or malformed text throws ParseException and
			// gives null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Sets the field of a PackageInfo that the element names. */
	protected static void fill(PackageInfo item, String name, String value) {
		// Names not listed are ignored, so extra elements in the reply leave the item unchanged.
		// capacity, expire, maxfilesize, downloadwhitelist and sps stay as text. Every other field
		// goes through toInt, so a malformed flag reads as 0.
		if ("display".equals(name)) {
			item.setDisplay(value);
		} else if ("capacity".equals(name)) {
			item.setCapacity(value);
		} else if ("expire".equals(name)) {
			item.setExpire(value);
		} else if ("maxfilesize".equals(name)) {
			item.setMaxfilesize(value);
		} else if ("downloadandopen".equals(name)) {
			item.setDownloadAndOpen(toInt(value));
		} else if ("downloadwhitelist".equals(name)) {
			item.setDownloadWhiteList(value);
		} else if ("downloadwhitelistenable".equals(name)) {
			item.setDownloadWhiteListEnable(toInt(value));
		} else if ("enablecreatepublicshare".equals(name)) {
			item.setEnableCreatePublicShare(toInt(value));
		} else if ("omniapp".equals(name)) {
			item.setOmniapp(toInt(value));
		} else if ("isfulltxtsearch".equals(name)) {
			item.setIsFullTxtSearch(toInt(value));
		} else if ("searchfulltext".equals(name)) {
			item.setSearchFullText(toInt(value));
		} else if ("searchomnistore".equals(name)) {
			item.setSearchOmniStore(toInt(value));
		} else if ("enableprivacyriskalarm".equals(name)) {
			item.setEnablePrivacyRiskAlarm(toInt(value));
		} else if ("blockprivacyriskdownload".equals(name)) {
			item.setBlockPrivacyRiskDownload(toInt(value));
		} else if ("privacythreshold".equals(name)) {
			item.setPrivacyThreshold(toInt(value));
		} else if ("offlinepreview".equals(name)) {
			item.setOfflinePreview(toInt(value));
		} else if ("collaborationoffline".equals(name)) {
			item.setCollaborationOffline(toInt(value));
		} else if ("filesizelimit".equals(name)) {
			item.setFilesizeLimit(toInt(value));
		} else if ("officedoconlineedit".equals(name)) {
			item.setOfficeDocOnlineEdit(toInt(value));
		} else if ("sps".equals(name)) {
			item.setSps(value);
		} else if ("sharegroup".equals(name)) {
			item.setSharegroup(toInt(value));
		}
	}

	/** Sets the field of a TeamInfo that the element names. */
	protected static void fill(TeamInfo item, String name, String value) {
		// isadministrator is stored as an int from toInt, not as a boolean, so a missing or
		// malformed value reads as 0.
		if ("commercialid".equals(name)) {
			item.setCommercialid(value);
		} else if ("isadministrator".equals(name)) {
			item.setIsAdministrator(toInt(value));
		}
	}

	/** Sets the field of a ParentFolder that the element names. */
	protected static void fill(BrowseFolderResponse.ParentFolder item, String name, String value) {
		if ("id".equals(name)) {
			item.setId(value);
		} else if ("name".equals(name)) {
			item.setName(value);
		}
	}

	/** Sets the field of a SelfFolder that the element names. */
	protected static void fill(BrowseFolderResponse.SelfFolder item, String name, String value) {
		// ispublic goes through toBoolean, so only "1" or "true" set it.
		if ("display".equals(name)) {
			item.setDisplay(value);
		} else if ("ispublic".equals(name)) {
			item.setIspublic(toBoolean(value));
		}
	}

	/** Sets the field of a BrowsedEntry that the element names. */
	protected static void fill(BrowsedEntry item, String name, String value) {
		// Fields shared by folders and files: the FolderInfo and FileInfo overloads send every
		// name they do not handle to this one. createdtime stays as text. isgroupaware is an int
		// while the other is* names are booleans.
		if ("id".equals(name)) {
			item.setId(value);
		} else if ("display".equals(name)) {
			item.setDisplay(value);
		} else if ("createdtime".equals(name)) {
			item.setCreatedtime(value);
		} else if ("contributor".equals(name)) {
			item.setContributor(value);
		} else if ("contributornickname".equals(name)) {
			item.setContributornickname(value);
		} else if ("isbackup".equals(name)) {
			item.setIsbackup(toBoolean(value));
		} else if ("isencrypted".equals(name)) {
			item.setIsencrypted(toBoolean(value));
		} else if ("isgroupaware".equals(name)) {
			item.setIsgroupaware(toInt(value));
		} else if ("isorigdeleted".equals(name)) {
			item.setIsorigdeleted(toBoolean(value));
		} else if ("isowner".equals(name)) {
			item.setIsowner(toBoolean(value));
		} else if ("ispublic".equals(name)) {
			item.setIspublic(toBoolean(value));
		} else if ("markid".equals(name)) {
			item.setMarkid(value);
		}
	}

	/** Sets the field of a FolderInfo that the element names. */
	protected static void fill(FolderInfo item, String name, String value) {
		// Folder-only names are checked first, and every other name goes to the BrowsedEntry
		// overload.
		if ("issharing".equals(name)) {
			item.setIssharing(toBoolean(value));
		} else if ("treesize".equals(name)) {
			item.setTreeSize(toLong(value));
		} else {
			// The cast makes the compiler pick the BrowsedEntry overload. Without it, the call
			// would resolve to this same method and recurse until the stack overflows.
			fill((BrowsedEntry) item, name, value);
		}
	}

	/** Sets the field of a Attribute that the element names. */
	protected static void fill(Attribute item, String name, String value) {
		if ("creationtime".equals(name)) {
			item.setCreationtime(value);
		} else if ("lastaccesstime".equals(name)) {
			item.setLastaccesstime(value);
		} else if ("lastwritetime".equals(name)) {
			item.setLastwritetime(value);
		}
	}

	/** Sets the field of a FileInfo that the element names. */
	protected static void fill(FileInfo item, String name, String value) {
		// File-only names are checked first, and the rest fall through to BrowsedEntry.
		// lastmodifiedtime stays as text while size is a long.
		if ("size".equals(name)) {
			item.setSize(toLong(value));
		} else if ("headversion".equals(name)) {
			item.setHeadversion(toInt(value));
		} else if ("lastmodifiedtime".equals(name)) {
			item.setLastmodifiedtime(value);
		} else if ("isinfected".equals(name)) {
			item.setIsinfected(toBoolean(value));
		} else if ("isprivacyrisk".equals(name)) {
			item.setIsprivacyrisk(toBoolean(value));
		} else if ("isprivacysuspect".equals(name)) {
			item.setIsprivacysuspect(toBoolean(value));
		} else {
			// As in the FolderInfo overload, the cast is what stops this call from resolving back
			// to this method.
			fill((BrowsedEntry) item, name, value);
		}
	}

	/** Sets the field of a HistoryFileInfo that the element names. */
	protected static void fill(HistoryFileInfo item, String name, String value) {
		// This overload does not fall through to another one. Unlike BrowsedEntry, createdtime is
		// parsed with toDate, so a time in another format is stored as null rather than as text.
		if ("contributor".equals(name)) {
			item.setContributor(value);
		} else if ("contributornickname".equals(name)) {
			item.setContributorNickname(value);
		} else if ("createdtime".equals(name)) {
			item.setCreatedtime(toDate(value));
		} else if ("origintime".equals(name)) {
			item.setOrigintime(value);
		} else if ("size".equals(name)) {
			item.setSize(toLong(value));
		} else if ("version".equals(name)) {
			item.setVersion(toInt(value));
		} else if ("isinfected".equals(name)) {
			item.setIsinfected(toBoolean(value));
		} else if ("isprivacyrisk".equals(name)) {
			item.setPrivacyRisk(toBoolean(value));
		} else if ("isprivacysuspect".equals(name)) {
			item.setPrivacySuspect(toBoolean(value));
		}
	}

	/** Sets the field of a ListedEntry that the element names. */
	protected static void fill(ListedEntry item, String name, String value) {
		// createdtime stays as text while lastchangetime is read as a long, so a malformed
		// lastchangetime becomes 0.
		if ("id".equals(name)) {
			item.setId(value);
		} else if ("parent".equals(name)) {
			item.setParent(value);
		} else if ("size".equals(name)) {
			item.setSize(toLong(value));
		} else if ("createdtime".equals(name)) {
			item.setCreatedtime(value);
		} else if ("lastchangetime".equals(name)) {
			item.setLastchangetime(toLong(value));
		} else if ("marks".equals(name)) {
			item.setMarks(value);
		} else if ("isbackup".equals(name)) {
			item.setIsBackup(toBoolean(value));
		} else if ("isorigdeleted".equals(name)) {
			item.setIsOrigdeleted(toBoolean(value));
		} else if ("ispublic".equals(name)) {
			item.setIsPublic(toBoolean(value));
		}
	}

	/** Sets the field of a BaseEntry that the element names. */
	protected static void fill(BaseEntry item, String name, String value) {
		// BaseEntry-only names are checked first, and the rest go to the ListedEntry overload
		// through the cast.
		if ("rawfilename".equals(name)) {
			item.setRawfilename(value);
		} else if ("isinfected".equals(name)) {
			item.setIsInfected(toBoolean(value));
		} else if ("isprivacyrisk".equals(name)) {
			item.setIsPrivacyrisk(toBoolean(value));
		} else if ("isprivacysuspect".equals(name)) {
			item.setIsPrivacysuspect(toBoolean(value));
		} else {
			fill((ListedEntry) item, name, value);
		}
	}

	/** Sets the field of a Acl that the element names. */
	protected static void fill(Acl item, String name, String value) {
		// Acl's fields are assigned directly rather than through setters.
		if ("privilege".equals(name)) {
			item.privilege = value;
		} else if ("shareforuserid".equals(name)) {
			item.shareForUserid = value;
		} else if ("sharefornickname".equals(name)) {
			item.shareForNickName = value;
		} else if ("shareforavatarid".equals(name)) {
			item.shareForAvatarID = value;
		}
	}

	/** Sets the field of a SharedEntry that the element names. */
	protected static void fill(SharedEntry item, String name, String value) {
		// SharedEntry-only names are checked first, and the rest go to the ListedEntry overload.
		// Here isfolder is a boolean, while the Entry overload stores it as an int.
		if ("rawentryname".equals(name)) {
			item.setRawentryname(value);
		} else if ("isfolder".equals(name)) {
			item.setIsFolder(toBoolean(value));
		} else {
			fill((ListedEntry) item, name, value);
		}
	}

	/** Sets the field of a Entry that the element names. */
	protected static void fill(Entry item, String name, String value) {
		// This overload does not fall through to another one. quota, used and filesizelimit are
		// longs from toLong, so a malformed value is stored as 0. privilege and the time fields
		// stay as text.
		if ("entryid".equals(name)) {
			item.setEntryid(value);
		} else if ("rawentryname".equals(name)) {
			item.setRawentryname(value);
		} else if ("isfolder".equals(name)) {
			item.setIsfolder(toInt(value));
		} else if ("userid".equals(name)) {
			item.setUserid(value);
		} else if ("usernickname".equals(name)) {
			item.setUsernickname(value);
		} else if ("privilege".equals(name)) {
			item.setPrivilege(value);
		} else if ("nonmemberprivilege".equals(name)) {
			item.setNonmemberprivilege(value);
		} else if ("quota".equals(name)) {
			item.setQuota(toLong(value));
		} else if ("used".equals(name)) {
			item.setUsed(toLong(value));
		} else if ("filesizelimit".equals(name)) {
			item.setFilesizelimit(toLong(value));
		} else if ("rootfolderid".equals(name)) {
			item.setRootFolderId(value);
		} else if ("time".equals(name)) {
			item.setTime(value);
		} else if ("entitymodecontributor".equals(name)) {
			item.setEntityModeContributor(value);
		} else if ("entitymodeteammember".equals(name)) {
			item.setEntityModeTeamMember(value);
		} else if ("isprivacyrisk".equals(name)) {
			item.setIsPrivacyrisk(toBoolean(value));
		} else if ("isprivacysuspect".equals(name)) {
			item.setIsPrivacysuspect(toBoolean(value));
		} else if ("isbulletin".equals(name)) {
			item.setBulletin(toBoolean(value));
		} else if ("ismark".equals(name)) {
			item.setMark(toBoolean(value));
		} else if ("ispasswordaccess".equals(name)) {
			item.setPasswordAccess(toBoolean(value));
		}
	}

	/** Sets the field of a Bind that the element names. */
	protected static void fill(Bind item, String name, String value) {
		if ("ext".equals(name)) {
			item.setExt(value);
		} else if ("ispositive".equals(name)) {
			item.setIspositive(toBoolean(value));
		}
	}

	/** Sets the field of a Addressinfo that the element names. */
	protected static void fill(Addressinfo item, String name, String value) {
		if ("country".equals(name)) {
			item.setCountry(value);
		}
	}

	/** Sets the field of a EntryInfo that the element names. */
	protected static void fill(EntryInfo item, String name, String value) {
		if ("id".equals(name)) {
			item.setId(value);
		} else if ("rawentryname".equals(name)) {
			item.setRawentryname(value);
		} else if ("parent".equals(name)) {
			item.setParent(value);
		} else if ("size".equals(name)) {
			item.setSize(toLong(value));
		} else if ("time".equals(name)) {
			item.setTime(value);
		} else if ("kind".equals(name)) {
			// Only "folder", in any letter case, maps to FOLDER. Every other value, including
			// empty text, maps to FILE.
			item.setKind("folder".equalsIgnoreCase(value) ? EntryInfo.KIND.FOLDER : EntryInfo.KIND.FILE);
		} else if ("marks".equals(name)) {
			item.setMarks(value);
		} else if ("isbackup".equals(name)) {
			item.setIsBackup(toBoolean(value));
		} else if ("isorigdeleted".equals(name)) {
			item.setIsorigdeleted(toBoolean(value));
		} else if ("ispublic".equals(name)) {
			item.setIspublic(toBoolean(value));
		} else if ("isgroupaware".equals(name)) {
			item.setGroupAware(toBoolean(value));
		} else if ("isinfected".equals(name)) {
			item.setInfected(toBoolean(value));
		} else if ("isprivacyrisk".equals(name)) {
			item.setPrivacyRisk(toBoolean(value));
		} else if ("isprivacysuspect".equals(name)) {
			item.setPrivacySuspect(toBoolean(value));
		}
	}

	/** Sets the field of a FullTxtSearchEntryInfo that the element names. */
	protected static void fill(FullTxtSearchEntryInfo item, String name, String value) {
		// content and rawentryname may repeat, and each occurrence is added to its collection.
		if ("content".equals(name)) {
			item.addContent(value);
		} else if ("rawentryname".equals(name)) {
			item.getRawentryName().add(value);
		}
		// This call has no else, so every name reaches the EntryInfo overload too. That includes
		// rawentryname, which also sets the item's single name, leaving the last occurrence there.
		fill((EntryInfo) item, name, value);
	}

	/** Sets the field of a Video that the element names. */
	protected static void fill(Video item, String name, String value) {
		if ("progressstate".equals(name)) {
			item.setProgressstate(value);
		}
	}

	/** Sets the field of a Member that the element names. */
	protected static void fill(Member item, String name, String value) {
		if ("userid".equals(name)) {
			item.setUserid(value);
		} else if ("usedspace".equals(name)) {
			// usedspace is read as a float. Malformed text reads as 0.
			item.setUsedspace(toFloat(value));
		}
	}
}
