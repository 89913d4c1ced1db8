/*
 * Fetches one page of shared entries as FsInfo objects, after checking the account configuration.
 * The two-argument constructor runs validateApicfg first. That sets errMsg to a message key and
 * may swap in the application's configuration. getSharedEntries then uses whatever configuration
 * is held, and reports failure through errMsg and a null return. The remaining methods map file
 * names to MIME-like type strings and list icons, and map file-type filters to " or "-joined
 * extension strings and a query kind.
 */
package net.obmevia.aws.handler;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.GetSharedEntriesResponse;
import net.obmevia.aws.api.entity.SharedEntry;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetSharedEntriesHelper;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;

public class SharedEntriesHandler {
	private static final String TAG = "SharedEntriesHandler";
	/**
	 * Separator placed between extensions in the filter constants below, and between lists when
	 * makeExtStr joins them.
	 */
	private final String OR = " or ";
	/**
	 * Holds a message key such as "err.login.fail", or ">>" plus an exception message; empty means
	 * no error was recorded.
	 */
	public String errMsg = "";
	private Context ctx = null;
	private ApiConfig apicfg = null;
	public int naviTotal = -1;
	public List<FsInfo> fsInfos = null;
	private String _path = null;
	private String _pathId = null;
	/**
	 * Each *_EX constant is a list of extensions joined by OR; for example VID_EX is "flv or 3gp".
	 */
	final String DOC_EX = "pdf" + OR + "doc" + OR + "docx" + OR + "html" + OR
	+ "htm" + OR + "txt";
	final String PIC_EX = "jpeg" + OR + "jpg" + OR + "bmp" + OR + "png";
	final String VID_EX = "flv" + OR + "3gp";
	final String MUS_EX = "aac" + OR + "ac3" + OR + "aiff" + OR + "ape" + OR
	+ "flac" + OR + "mp2" + OR + "mp3" + OR + "ogg" + OR + "wav" + OR
	+ "wma";
	
	public enum FileType {
		ALL, DOC, PIC, VIDEO, MUSIC
	}
	
	public SharedEntriesHandler() {
		
	}
	
	public SharedEntriesHandler(Context ctx, ApiConfig apicfg) {
		this.errMsg = "";
		this.ctx = ctx;
		this.apicfg = apicfg;
		// Validation starts with a retry count of zero; validateApicfg counts its own retries from
		// there.
		this.validateApicfg(ctx, apicfg, 0);
	}
	
	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}
	
	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}
	
	public void setPath(String path) {
		this._path = path;
	}
	
	public String getPath() {
		return this._path;
	}
	
	public void setPathId(String pathId) {
		this._pathId = pathId;
	}
	
	public String getPathId() {
		return this._pathId;
	}
	
	
	
	/**
	 * Checks the configuration with LoginHandler and records the outcome in errMsg. OK clears
	 * errMsg and FREEZE sets "err.login.freeze", but both replace the held configuration with
	 * ASUSWebstorage.getApiCfg("0"). NG sets "err.login.fail". On Err it recurses with the count
	 * raised, so starting from 0 it makes three attempts in all: counts 1 and 2 retry, and 3 sets
	 * "err.connect". Any other status leaves errMsg as it was.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if (aaastat == LoginHandler.AAAStatus.OK
				|| aaastat == LoginHandler.AAAStatus.FREEZE) {
			if (aaastat == LoginHandler.AAAStatus.FREEZE) {
				this.errMsg = "err.login.freeze";
			} else {
				this.errMsg = "";
			}
			
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		} else if (aaastat == LoginHandler.AAAStatus.NG) {
			this.errMsg = "err.login.fail";
		} else if (aaastat == LoginHandler.AAAStatus.Err) {
			rtyCnt += 1;
			if (rtyCnt >= 3) {
				this.errMsg = "err.connect";
			} else {
				validateApicfg(ctx, apicfg, rtyCnt);
			}
		}
	}
	
	/**
	 * Any exception from the request, including a failed cast of the response, sets errMsg and
	 * returns null. The list built here is local, so this call does not update the fsInfos field.
	 */
	public FolderBrowseReturn getSharedEntries(int sortby, int sortdirection, int pagesize, String firstentrybound) {
		List<FsInfo> fsInfos = new LinkedList<FsInfo>();
		// Every entry kind is requested; page size, sort order and the starting bound come from
		// the caller.
		BaseHelper apihelper = new GetSharedEntriesHelper(EntryInfo.KIND.ALL, pagesize, sortby, sortdirection, firstentrybound);
		GetSharedEntriesResponse response = null;
		try {
			response = (GetSharedEntriesResponse) apihelper.process(apicfg);
		} catch (Exception e) {
			this.errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}
		// Entries are converted in the order the response lists them.
		Iterator<SharedEntry> seItems = response.getSharedEntryList().iterator();
		while(seItems.hasNext()) {
			SharedEntry se = seItems.next();
			fsInfos.add(new FsInfo(se));
		}
		
		
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", -1);
		return fbr;
	}
	/**
	 * Only the exact string "1" marks a folder; anything else, including null, is treated as a
	 * file and classified by its display name. For example "Song.mp3" gives "audio/mp3", which
	 * starts with "audio/" and yields the music icon.
	 */
	private int getBrowseRawIcon(String disp, String isFolder) {
		int rtn;
		if ("1".equals(isFolder)) {
			rtn = R.drawable.icon_list_folder;
		} else {
			String tp = parseFileType(disp);
			if (tp.startsWith("audio/")) {
				rtn = R.drawable.icon_list_music;
			} else if (tp.startsWith("video/")) {
				rtn = R.drawable.icon_list_video;
			} else if (tp.startsWith("image/")) {
				rtn = R.drawable.icon_list_photo;
			} else if ("application/pdf".equals(tp)) {
				rtn = R.drawable.icon_list_pdf;
			} else if ("application/msword".equals(tp)) {
				rtn = R.drawable.icon_list_doc;
			} else if ("application/vnd.ms-excel".equals(tp)) {
				rtn = R.drawable.icon_list_excel;
			} else if ("application/vnd.ms-powerpoint".equals(tp)) {
				rtn = R.drawable.icon_list_ppt;
			} else if ("text/*".equals(tp)) {
				rtn = R.drawable.icon_list_txt;
			} else if ("application/zip".equals(tp)) {
				rtn = R.drawable.icon_list_zip;
			} else if ("application/epub+zip".equals(tp)) {
				rtn = R.drawable.icon_list_epub;
			} else if ("code".equals(tp)) {
				rtn = R.drawable.icon_list_code;
			} else {
				rtn = R.drawable.icon_list_other;
			}
		}
		return rtn;
	}
	
	public String parseFileType(String end) {
		String s = end.substring(end.lastIndexOf(".") + 1, end.length())
		.toLowerCase();
		
		return s.equals("mp3") ? "audio/mp3" : s.equals("m4a")
		|| s.equals("mid") || s.equals("xmf") || s.equals("ogg")
		|| s.equals("wav") || s.equals("amr") || s.equals("3gpp") ? "audio/*" : s
				.equals("avi")
				|| s.equals("mp4")
				|| s.equals("mpeg")
				|| s.equals("mpg")
				|| s.equals("m4v")
				|| s.equals("mov")
				|| s.equals("mkv")
				|| s.equals("vob")
				|| s.equals("vcd")
				|| s.equals("svcd")
				|| s.equals("rm")
				|| s.equals("rmvb")
				|| s.equals("divx")
				|| s.equals("wmv")
				|| s.equals("3gp")
				|| s.equals("3gpp")
				|| s.equals("flv") ? "video/*" : s.equals("jpg")
				|| s.equals("gif") || s.equals("png") || s.equals("jpeg")
				|| s.equals("bmp") ? "image/*" : s.equals("pdf") ? "application/pdf"
						: s.equals("doc") || s.equals("docx") || s.equals("rtf") ? "application/msword"
								: s.equals("xls") || s.equals("xlsx") || s.equals("xlsm") ? "application/vnd.ms-excel"
										: s.equals("ppt") || s.equals("pptx") ? "application/vnd.ms-powerpoint"
												: s.equals("txt")
												|| s.equals("odt")
												|| s.equals("ods")
												|| s.equals("odp") ? "text/*"
														: s.equals("zip") || s.equals("rar") ? "application/zip"
																: s
																.equals("epub") ? "application/epub+zip"
																		: s.equals("htm")
																		|| s.equals("html")
																		|| s.equals("xml")
																		|| s.equals("js")
																		|| s.equals("css")
																		|| s.equals("java")
																		|| s.equals("aidl")
																		|| s.equals("vb")
																		|| s.equals("c")
																		|| s.equals("h") ? "code" : "*/*";
	}
	
	/**
	 * The result is FILE unless the array contains ALL; a null array throws.
	 */
	private FulltextQueryRequest.Kind getKind(FileType[] fts) {
		FulltextQueryRequest.Kind rtn = FulltextQueryRequest.Kind.FILE;
		for (FileType ft : fts) {
			if (ft == FileType.ALL) {
				rtn = FulltextQueryRequest.Kind.ALL;
				break;
				
			}
		}
		
		return rtn;
	}
	
	/**
	 * ALL joins all four lists in DOC, PIC, VIDEO, MUSIC order.
	 */
	private String FileType2Ext(FileType ft) {
		String rtn = "";
		switch(ft) {
		case ALL: rtn = DOC_EX + OR + PIC_EX + OR + VID_EX + OR + MUS_EX; break;
		case DOC: rtn = DOC_EX; break;
		case PIC: rtn = PIC_EX; break;
		case VIDEO: rtn = VID_EX; break;
		case MUSIC: rtn = MUS_EX; break;
		default:
			break;
		}
		return rtn;
	}
	/**
	 * Joins each type's extension list with OR, so {DOC, VIDEO} gives the six document extensions
	 * followed by " or flv or 3gp". A null or empty array yields "".
	 */
	private String makeExtStr(FileType[] ft) {
		StringBuffer sb = new StringBuffer();
		if (ft != null) {
			if (ft.length > 0) {
				sb.append(FileType2Ext(ft[0]));
				for (int i = 1; i < ft.length; i++) {
					sb.append(OR).append(FileType2Ext(ft[i]));
				}
			}
			
		}
		
		return sb.toString();
	}
	public enum SearchType {
		FULL_TEXT, SQL
	}
}
