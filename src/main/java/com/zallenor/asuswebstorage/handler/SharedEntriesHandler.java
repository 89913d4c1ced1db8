/*
 * Fetches entries shared with the account from the storage API and turns them into FsInfo lists.
 * It also maps file names to type strings and icons. The two-argument constructor first validates
 * the ApiConfig through validateApicfg, which may swap in the app-wide config and records failures
 * in errMsg. getSharedEntries then uses whatever config that left in apicfg. Failures reach
 * callers as errMsg text and a null return, not as exceptions. getKind, FileType2Ext and
 * makeExtStr turn FileType selections into a query kind and an extension string joined with " or
 * ".
 */
package com.zallenor.asuswebstorage.handler;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetSharedEntriesHelper;

public class SharedEntriesHandler {
	/**
	 * ALL makes getKind return Kind.ALL and makes FileType2Ext join every extension list.
	 */
	public static enum FileType{
		ALL,DOC,PIC,VIDEO,MUSIC
	}
	
	public static enum SearchType{
		FULL_TEXT,SQL
	}
	
	/**
	 * Separator between extension lists; the surrounding spaces keep the last word of one list
	 * apart from the first word of the next.
	 */
	private final String OR=" or ";
	private static final String TAG = "SharedEntriesHandler";

	/**
	 * Holds a message key such as "err.login.fail", or ">>" plus an exception message;
	 * validateApicfg clears it on OK, and a successful getSharedEntries leaves it as it was.
	 */
	public String errMsg = "";

	private Context ctx = null;
	private ApiConfig apicfg = null;

	public int naviTotal = -1;
	public List<FsInfo> fsInfos = null;


	private String _path = null;
	private String _pathId = null;
	

	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}

	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}
	
	public void setPath(String p) {
	  _path = p;
	}
	
    public String getPath() {
      return _path;
    }

  public void setPathId(String p) {
    _pathId = p;
  }

    public String getPathId() {
      return _pathId;
    }


	/**
	 * Leaves ctx and apicfg null and runs no validation.
	 */
	public SharedEntriesHandler() {
	}

	/**
	 * Validates at once, so errMsg already reflects the login outcome when construction returns.
	 */
	public SharedEntriesHandler(Context ctx, ApiConfig apicfg) {
		this.errMsg = "";
		this.ctx = ctx;
		this.apicfg = apicfg;
		
		validateApicfg(ctx, apicfg, 0);
		
	}

	/**
	 * Checks apicfg through LoginHandler and maps the result onto errMsg; cnt counts attempts and
	 * starts at 0. On OK or FREEZE the field apicfg is replaced by the app's stored config, even
	 * for a frozen account. Any other status leaves errMsg and apicfg unchanged.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int cnt) {
		
		LoginHandler.AAAStatus status = LoginHandler.validateApiCfg(apicfg);
		if (status == LoginHandler.AAAStatus.OK || status == LoginHandler.AAAStatus.FREEZE) {
			if (status == LoginHandler.AAAStatus.FREEZE) {
				errMsg = "err.login.freeze";
			} else {
				errMsg = "";
			}
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		} else if (status == LoginHandler.AAAStatus.NG) {
			errMsg = "err.login.fail";
		} else if (status == LoginHandler.AAAStatus.Err) {
			// retry up to three times on connection errors
			++cnt;
			// Trace from cnt 0: three Err results in a row raise cnt to 1, 2 and then 3, so
			// validation runs three times in all before errMsg becomes "err.connect"; a different
			// result on a retry ends the recursion with that result's handling.
			if (cnt >= 3) {
				errMsg = "err.connect";
			} else {
				// Passes the parameter apicfg, not the field, so each attempt checks the object
				// the caller supplied.
				validateApicfg(ctx, apicfg, cnt);
			}
		}
	}
	
	/**
	 * Requests shared entries of every kind, passing ord, start, count and entryId to the helper
	 * unchanged. Each SharedEntry becomes one FsInfo, in response order, inside a result with
	 * empty parent id and name and a total of -1. On any exception it returns null and errMsg
	 * holds ">>" plus the message.
	 */
	public FolderBrowseReturn getSharedEntries(int start,int count,int ord, String entryId) {
		List<FsInfo> ifsInfos = new LinkedList<FsInfo>();

		
		BaseHelper helper = new GetSharedEntriesHelper(
				EntryInfo.KIND.ALL,ord,start,count,entryId);

		GetSharedEntriesResponse res = null;
		try {
			res = (GetSharedEntriesResponse) helper.process(apicfg);
		} catch (Exception e) {
			errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}
		
		for (SharedEntry oneInfo : res.getSharedEntryList()) {
			FsInfo fsInfo = new FsInfo(oneInfo);
			ifsInfos.add(fsInfo);
		}
		
		FolderBrowseReturn fbr = new FolderBrowseReturn(ifsInfos, "", "", -1);
		return fbr;
	}
	
	
	  
	private int getBrowseRawIcon(String f,String pubF) {
		int iconSrc = R.drawable.icon_file;

		boolean publicFlag = "1".equals(pubF)?true:false;
		boolean folderFlag = publicFlag;
		
		if (folderFlag) {// folder
			iconSrc = R.drawable.icon_folder;
		} else {
			String type = this.parseFileType(f);

			if (type.startsWith("audio/")) {
				iconSrc = R.drawable.icon_file_voice;
			} else if (type.startsWith("video/")) {
				iconSrc = R.drawable.icon_file_video;
			} else if (type.startsWith("image/")) {
				iconSrc = R.drawable.icon_file_image;
			} else if ("application/pdf".equals(type)) {
				iconSrc = R.drawable.icon_file_pdf;
			} else if ("application/msword".equals(type)) {
				iconSrc = R.drawable.icon_file_doc;
			} else if ("application/vnd.ms-excel".equals(type)) {
				iconSrc = R.drawable.icon_file_xls;
			} else if ("application/vnd.ms-powerpoint".equals(type)) {
				iconSrc = R.drawable.icon_file_ppt;
			} else if ("text/*".equals(type)) {
				iconSrc = R.drawable.icon_file_txt;
			} else if ("application/zip".equals(type)) {
				iconSrc = R.drawable.icon_folder_zip;
			} else if ("application/epub+zip".equals(type)) {
				// no dedicated icon; keeps the generic file icon
			} else if ("code".equals(type)) {
				// no dedicated icon; keeps the generic file icon
			}
		}
		return iconSrc;

	}

	public String parseFileType(String path) {
		String suffix = path.substring(path.lastIndexOf(".") + 1,
				path.length()).toLowerCase();
		if (suffix.equals("mp3")) {
			return "audio/mp3";
		} else if (suffix.equals("m4a") || suffix.equals("mid")
				|| suffix.equals("xmf") || suffix.equals("ogg")
				|| suffix.equals("wav") || suffix.equals("amr")
				|| suffix.equals("3gpp")) {
			return "audio/*";
		} else if (suffix.equals("avi") || suffix.equals("mp4")
				|| suffix.equals("mpeg") || suffix.equals("mpg")
				|| suffix.equals("m4v") || suffix.equals("mov")
				|| suffix.equals("mkv") || suffix.equals("vob")
				|| suffix.equals("vcd") || suffix.equals("svcd")
				|| suffix.equals("rm") || suffix.equals("rmvb")
				|| suffix.equals("divx") || suffix.equals("wmv")
				|| suffix.equals("3gp") || suffix.equals("3gpp")
				|| suffix.equals("flv")) {
			return "video/*";
		} else if (suffix.equals("jpg") || suffix.equals("gif")
				|| suffix.equals("png") || suffix.equals("jpeg")
				|| suffix.equals("bmp")) {
			return "image/*";

		} else if (suffix.equals("pdf")) {
			return "application/pdf";
		} else if (suffix.equals("doc") || suffix.equals("docx")
				|| suffix.equals("rtf")) {
			return "application/msword";
		} else if (suffix.equals("xls") || suffix.equals("xlsx")
				|| suffix.equals("xlsm")) {
			return "application/vnd.ms-excel";
		} else if (suffix.equals("ppt") || suffix.equals("pptx")) {
			return "application/vnd.ms-powerpoint";
		} else if (suffix.equals("txt") || suffix.equals("odt") || suffix.equals("ods") || suffix.equals("odp")) {
			return "text/*";
		} else if (suffix.equals("zip") || suffix.equals("rar")) {
			return "application/zip";
		} else if (suffix.equals("epub")) {
			return "application/epub+zip";
		} else if (suffix.equals("htm") || suffix.equals("html")
			|| suffix.equals("xml") || suffix.equals("js") || suffix.equals("css")
				|| suffix.equals("java") || suffix.equals("aidl") || suffix.equals("vb") || suffix.equals("c") || suffix.equals("h")) {
			return "code";
		}
		return "*/*";
	}
	
	/**
	 * Returns Kind.ALL if any element is ALL, and Kind.FILE otherwise, including for an empty
	 * array.
	 */
	private FulltextQueryRequest.Kind getKind(FileType[] fileType){
		boolean isMatchAll = false;
		FulltextQueryRequest.Kind kind = FulltextQueryRequest.Kind.FILE;
		for (FileType ft:fileType){
			if (ft == FileType.ALL){
				isMatchAll = true;
				break;
			}
		}
		if (isMatchAll)
			kind = FulltextQueryRequest.Kind.ALL;
		return kind;
	}
	
	/**
	 * Each list is already joined with " or ", so lists can be concatenated with OR into one query
	 * string.
	 */
	final String  DOC_EX   = "pdf or doc or docx or html or htm or txt";
	final String  PIC_EX   = "jpeg or jpg or bmp or png";
	final String  VID_EX   = "flv or 3gp";
	final String  MUS_EX   = "aac or ac3 or aiff or ape or flac or mp2 or mp3 or ogg or wav or wma";
	
	private String FileType2Ext(FileType ft){
		String fileExt = "";
		switch (ft){
		case ALL:
			fileExt = DOC_EX+OR+PIC_EX+OR+VID_EX+OR+MUS_EX;
			break;
		case DOC:
			fileExt = DOC_EX;
			break;
		case PIC:
			fileExt = PIC_EX;
			break;
		case VIDEO:
			fileExt = VID_EX;
			break;
		case MUSIC:
			fileExt = MUS_EX;
			break;
		default:
			fileExt = "";
			break;
		}
		return fileExt;
	}
	
	/**
	 * Keeps array order and does not merge repeats. Null or empty input gives "". Example: {PIC,
	 * VIDEO} yields "jpeg or jpg or bmp or png or flv or 3gp".
	 */
	private String makeExtStr(FileType[] fileType){
		StringBuffer sbf = new StringBuffer();
		if (fileType != null && fileType.length > 0){
			sbf.append(FileType2Ext(fileType[0]));
			for (int i=1;i<fileType.length;i++){
				sbf.append(OR);
				sbf.append(FileType2Ext(fileType[i]));
			}
		}
		return sbf.toString();
	}
}
