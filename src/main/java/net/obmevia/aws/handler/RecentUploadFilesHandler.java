/*
 * Fetches the account's most recent uploads through GetLatestUploadsHelper and returns them as a
 * list of FsInfo wrapped in a FolderBrowseReturn. The two-argument constructor first validates the
 * given ApiConfig through LoginHandler. On success it swaps the apicfg field for the config that
 * ASUSWebstorage holds under "0", and getRecentUploads later uses that field. Failures are
 * reported through the public errMsg field rather than by exceptions, so callers must check it
 * after construction and after each fetch. The rest of the class maps file-name extensions to
 * MIME-like type strings and list icons, and builds " or "-joined extension filters per FileType.
 */
package net.obmevia.aws.handler;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetLatestUploadsHelper;
import net.obmevia.aws.handler.entity.FolderBrowseReturn;
import net.obmevia.aws.handler.entity.FsInfo;

public class RecentUploadFilesHandler {

	private static final String TAG = "RecentUploadFilesHandler";
	public enum SearchType {
		FULL_TEXT, SQL
	}
	
	public enum FileType {
		ALL, DOC, PIC, VIDEO, MUSIC
	}
	
	
	/**
	 * Holds a message key ("err.login.freeze", "err.login.fail", "err.connect"), or ">>" plus an
	 * exception message after a failed fetch. Empty means no error was recorded, but a successful
	 * getRecentUploads does not clear an earlier value.
	 */
	public String errMsg = "";
	private Context ctx = null;
	private ApiConfig apicfg = null;
	
	private final String OR = " or ";
	public int naviTotal = -1;
	
	/**
	 * Replaced by a new LinkedList at the start of each getRecentUploads call, so a list handed
	 * out earlier keeps its old contents.
	 */
	public List<FsInfo> fsInfos = null;
	
	private String _path = null;
	private String _pathId = null;
	
	public List<FsInfo> getFsInfos() {
		return fsInfos;
	}
	public void setFsInfos(List<FsInfo> fsInfos) {
		this.fsInfos = fsInfos;
	}
	public void setPath(String _path) {
		this._path = _path;
	}
	public String getPath() {
		return _path;
	}
	public void setPathId(String _pathId) {
		this._pathId = _pathId;
	}
	
	public String getPathId() {
		return _pathId;
	}
	
	/**
	 * Leaves ctx and apicfg null and skips validation, so getRecentUploads would hand process a
	 * null config.
	 */
	public RecentUploadFilesHandler() {
	}
	
	public RecentUploadFilesHandler(Context ctx, ApiConfig apicfg) {
		this.errMsg = "";
		this.ctx = ctx;
		this.apicfg = apicfg;
		validateApicfg(ctx, apicfg, 0);
	}
		
	/**
	 * Up to three attempts in total: starting from rtyCnt 0, an Err status recurses with 1 and
	 * then 2, and the third Err gives i = 3 and sets "err.connect". NG sets "err.login.fail". Any
	 * other status leaves errMsg and apicfg untouched.
	 */
	public void validateApicfg(Context ctx, ApiConfig apicfg, int rtyCnt) {
		LoginHandler.AAAStatus aaastat = LoginHandler.validateApiCfg(apicfg);
		if ((aaastat==LoginHandler.AAAStatus.OK) || (aaastat==LoginHandler.AAAStatus.FREEZE)) {
			if (aaastat==LoginHandler.AAAStatus.FREEZE)
				errMsg = "err.login.freeze";
			else
				errMsg = "";
			// The field is overwritten with the stored config, not with the apicfg argument that
			// was validated, while recursive retries keep passing the original argument.
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		} else if (aaastat==LoginHandler.AAAStatus.NG) {
			errMsg = "err.login.fail";
		} else if (aaastat==LoginHandler.AAAStatus.Err) {
			int i = rtyCnt+1;
			if (i>=3)
				errMsg = "err.connect";
			else {
				validateApicfg(ctx, apicfg, i);
			}
		}
	}
	
	/**
	 * top limits how many entries are requested and is also passed to FolderBrowseReturn. On any
	 * exception it returns null and leaves fsInfos as an empty list.
	 */
	public FolderBrowseReturn getRecentUploads(int top, int sortdirection) {
		fsInfos = new LinkedList<FsInfo>();
		String targetroot = "0,-3,-5";
		BaseHelper apihelper = new GetLatestUploadsHelper(top, targetroot, sortdirection);
		GetLatestUploadsResponse response = null;
		try {
			response = (GetLatestUploadsResponse)apihelper.process(this.apicfg);
		} catch (Exception e) {
			this.errMsg = ">>" + e.getMessage();
			e.printStackTrace();
			return null;
		}
		
		// Entries keep the order the server returned them in, each converted one to one into an
		// FsInfo.
		Iterator<BaseEntry> fileItems = response.getLLastestUploadsList().iterator();
		while(fileItems.hasNext()) {
			BaseEntry fi = fileItems.next();
			FsInfo f = new FsInfo(fi);
			fsInfos.add(f);
		}
		
		FolderBrowseReturn fbr = new FolderBrowseReturn(fsInfos, "", "", top);
		
		return fbr;
	}

	private int getBrowseRawIcon(String disp, String isFolder) {
		int rtn;
		
		if ("1".equals(isFolder)) {
			rtn = R.drawable.icon_list_folder;
		} else {
			String tp = parseFileType(disp);
			if (tp.startsWith("audio/"))
				rtn = R.drawable.icon_list_music;
			else if (tp.startsWith("video/"))
				rtn = R.drawable.icon_list_video;
			else if (tp.startsWith("image/"))
				rtn = R.drawable.icon_list_photo;
			else if ("application/pdf".equals(tp))
				rtn = R.drawable.icon_list_pdf;
			else if ("application/msword".equals(tp))
				rtn = R.drawable.icon_list_doc;
			else if ("application/vnd.ms-excel".equals(tp))
				rtn = R.drawable.icon_list_excel;
			else if ("application/vnd.ms-powerpoint".equals(tp))
				rtn = R.drawable.icon_list_ppt;
			else if ("text/*".equals(tp))
				rtn = R.drawable.icon_list_txt;
			else if ("application/zip".equals(tp))
				rtn = R.drawable.icon_list_zip;
			else if ("application/epub+zip".equals(tp))
				rtn = R.drawable.icon_list_epub;
			else if ("code".equals(tp))
				rtn = R.drawable.icon_list_code;
			else
				rtn = R.drawable.icon_list_other;
		}
		
		return rtn;
	}

	public String parseFileType(String end)
	{
		String s = end.substring(end.lastIndexOf(".") + 1, end.length()).toLowerCase();
		if (s.equals("mp3"))
			return "audio/mp3";
		if ((s.equals("m4a")) || (s.equals("mid")) || (s.equals("xmf")) || (s.equals("ogg")) || 
			(s.equals("wav")) || (s.equals("amr")) || (s.equals("3gpp")))
			return "audio/*";

		if ((s.equals("avi")) || (s.equals("mp4")) || (s.equals("mpeg")) || (s.equals("mpg")) || 
			(s.equals("m4v")) || (s.equals("mov")) || (s.equals("mkv")) || (s.equals("vob")) || 
			(s.equals("vcd")) || (s.equals("svcd")) || (s.equals("rm")) || (s.equals("rmvb")) || 
			(s.equals("divx")) || (s.equals("wmv")) || (s.equals("3gp")) || (s.equals("3gpp")) || 
			(s.equals("flv")))
			return "video/*";
		if ((s.equals("jpg")) || (s.equals("gif")) || (s.equals("png")) || (s.equals("jpeg")) || 
			(s.equals("bmp")))
			return "image/*";
		if (s.equals("pdf"))
			return "application/pdf";
		if ((s.equals("doc")) || (s.equals("docx")) || (s.equals("rtf")))
			return "application/msword";
		if ((s.equals("xls")) || (s.equals("xlsx")) || (s.equals("xlsm")))
			return "application/vnd.ms-excel";
		if ((s.equals("ppt")) || (s.equals("pptx")))
			return "application/vnd.ms-powerpoint";
		if ((s.equals("txt")) || (s.equals("odt")) || (s.equals("ods")) || (s.equals("odp")))
			return "text/*";
		if ((s.equals("zip")) || (s.equals("rar")))
			return "application/zip";
		if (s.equals("epub")) {
			return "application/epub+zip";
		}
		if ((s.equals("htm")) || (s.equals("html")) || 
			(s.equals("xml")) || (s.equals("js")) || 
			(s.equals("css")) || (s.equals("java")) || 
			(s.equals("aidl")) || (s.equals("vb")) || 
			(s.equals("c")) || (s.equals("h"))) {
			return "code";
		}
		return "*/*";
	}

	/**
	 * Returns ALL as soon as any element is ALL, otherwise FILE. An empty array also yields FILE.
	 */
	private FulltextQueryRequest.Kind getKind(FileType[] fts) {
		FulltextQueryRequest.Kind rtn = FulltextQueryRequest.Kind.FILE;
		for (FileType ft:fts) {
			if (ft == FileType.ALL) {
				rtn = FulltextQueryRequest.Kind.ALL;
				break;
			}
		}
		return rtn;
	}
	
	// Extension filters per file type, joined with " or "
	final String DOC_EX = "pdf or doc or docx or html or htm or txt";
	final String PIC_EX = "jpeg or jpg or bmp or png";
	final String VID_EX = "flv or 3gp";
	final String MUS_EX = "aac or ac3 or aiff or ape or flac or mp2 or mp3 or ogg or wav or wma";
	
	/**
	 * ALL is the four lists joined with OR, so its result starts "pdf or doc" and ends "wma".
	 */
	private String FileType2Ext(FileType ft) {
		String rtn = "";
		
		switch(ft) {
		case ALL:
			rtn = DOC_EX + OR + PIC_EX + OR + VID_EX + OR + MUS_EX;
			break;
		case DOC:
			rtn = DOC_EX;
			break;
		case PIC:
			rtn = PIC_EX;
			break;
		case VIDEO:
			rtn = VID_EX;
			break;
		case MUSIC:
			rtn = MUS_EX;
			break;
		}
		
		return rtn;
	}
	
	/**
	 * For example {DOC, PIC} gives DOC_EX + " or " + PIC_EX. A null or empty array gives "".
	 * Repeated types are appended again, not merged.
	 */
	private String makeExtStr(FileType[] ft) {
		StringBuffer sb = new StringBuffer();
		
		if (ft!=null && ft.length > 0) {
			sb.append(FileType2Ext(ft[0]));
			for(int i=1; i<ft.length; i++) {
				sb.append(OR).append(FileType2Ext(ft[i]));
			}
		}
		
		return sb.toString();
	}
	
}
