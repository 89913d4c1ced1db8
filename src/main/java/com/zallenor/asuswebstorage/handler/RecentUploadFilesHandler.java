/*
 * Wraps one API session for listing recently uploaded entries, and maps file names and type
 * choices to type strings and extension queries. Building it with a context and config checks the
 * login at once, may swap in the global config, and leaves the outcome in errMsg, which later
 * calls should check. getRecentUploads pages through the latest uploads, rebuilds fsInfos on each
 * call and returns it inside a FolderBrowseReturn. The other helpers are pure string mappings:
 * parseFileType feeds the icon choice, while FileType2Ext and makeExtStr join extension lists with
 * " or ".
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
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.GetLatestUploadsResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetLatestUploadsHelper;

public class RecentUploadFilesHandler {
    private static final String TAG = "RecentUploadFilesHandler";

    public static enum FileType {ALL, DOC, PIC, VIDEO, MUSIC}

    public static enum SearchType {FULL_TEXT, SQL}

    /**
     * Empty means no error. Otherwise it holds a message key such as err.login.fail, or ">>"
     * followed by an exception message.
     */
    public String errMsg = "";
    private Context ctx = null;
    private ApiConfig apicfg = null;
    /**
     * Separator used to join extension lists into one query string.
     */
    private final String OR = " or ";

    public int naviTotal = -1;
    /**
     * getRecentUploads replaces this with a new list on each call, so a reference kept from an
     * earlier call no longer follows this field.
     */
    public List<FsInfo> fsInfos = null;

    private String _path = null;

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

    private String _pathId = null;

    public void setPathId(String pathId) {
        this._pathId = pathId;
    }

    public String getPathId() {
        return this._pathId;
    }

    /**
     * Leaves ctx and apicfg null and runs no login check.
     */
    public RecentUploadFilesHandler() {

    }

    /**
     * The check runs inside the constructor, so when it returns, errMsg already reports the login
     * state and apicfg may have been replaced by the global config "0".
     */
    public RecentUploadFilesHandler(Context ctx, ApiConfig apicfg) {
        this.errMsg = "";
        this.ctx = ctx;
        this.apicfg = apicfg;
        validateApicfg(ctx, apicfg, 0);
    }

    /**
     * 驗證現有apicfg是否可用，連線錯誤時最多重試三次
     */
    public void validateApicfg(Context ctx, ApiConfig apicfg, int retry) {
        // OK clears errMsg and FREEZE sets a freeze key; both then switch this.apicfg to the
        // global config "0". NG sets a failure key and Err retries. Any other status leaves errMsg
        // as it was.
        LoginHandler.AAAStatus status = LoginHandler.validateApiCfg(apicfg);
        if (status == LoginHandler.AAAStatus.OK || status == LoginHandler.AAAStatus.FREEZE) {
            if (status == LoginHandler.AAAStatus.FREEZE)
                errMsg = "err.login.freeze";
            else
                errMsg = "";

            this.apicfg = ASUSWebstorage.getApiCfg("0");
        } else if (status == LoginHandler.AAAStatus.NG) {
            errMsg = "err.login.fail";
        } else if (status == LoginHandler.AAAStatus.Err) {
            // A first call with retry 0 that keeps getting Err recurses with 1 and then 2. The
            // third Err makes retry 3 and stops with err.connect, so at most three checks run.
            // Each retry checks the apicfg argument, not this.apicfg.
            retry++;
            if (retry >= 3) {
                errMsg = "err.connect";
            } else {
                validateApicfg(ctx, apicfg, retry);
            }
        }
    }

    /**
     * 取得第index筆開始的pagesize筆最近上傳檔案資料
     */

    public FolderBrowseReturn getRecentUploads(int index, int paegesize) {
        GetLatestUploadsResponse queryRsp = null;

        // Reset before the request, so on failure fsInfos is an empty list while the method
        // returns null.
        fsInfos = new LinkedList<FsInfo>();

        // Asks for paegesize entries starting at index; the filter string is passed through
        // unchanged.
        BaseHelper helper = new GetLatestUploadsHelper(index, "0,-3,-5", paegesize);
        try {
            queryRsp = (GetLatestUploadsResponse) helper.process(apicfg);
        } catch (Exception e) {
            // Failure is reported only through errMsg and the null return, so callers must test
            // for null.
            errMsg = ">>" + e.getMessage();
            e.printStackTrace();
            return null;
        }
        // Each returned entry becomes one FsInfo, in the order received.
        for (BaseEntry en : queryRsp.getLLastestUploadsList()) {
            FsInfo fsInfo = new FsInfo(en);
            fsInfos.add(fsInfo);
        }

        // index is echoed back so the caller can tell which page this result covers; the two
        // string arguments are left empty.
        return new FolderBrowseReturn(fsInfos, "", "", index);
    }

    /**
     * Type "1" means folder. Otherwise the string from parseFileType picks the icon, and anything
     * unmatched keeps the generic file icon. For example, "song.mp3" maps to "audio/mp3", which
     * starts with "audio/" and so gives the voice icon.
     */
    private int getBrowseRawIcon(String dispName, String type) {
        int rawIcon = R.drawable.icon_file;

        if ("1".equals(type))
            rawIcon = R.drawable.icon_folder;
        else {
            String mimeType = parseFileType(dispName);
            if (mimeType.startsWith("audio/")) {
                rawIcon = R.drawable.icon_file_voice;
            } else if (mimeType.startsWith("video/")) {
                rawIcon = R.drawable.icon_file_video;
            } else if (mimeType.startsWith("image/")) {
                rawIcon = R.drawable.icon_file_image;
            } else if ("application/pdf".equals(mimeType)) {
                rawIcon = R.drawable.icon_file_pdf;
            } else if ("application/msword".equals(mimeType)) {
                rawIcon = R.drawable.icon_file_doc;
            } else if ("application/vnd.ms-excel".equals(mimeType)) {
                rawIcon = R.drawable.icon_file_xls;
            } else if ("application/vnd.ms-powerpoint".equals(mimeType)) {
                rawIcon = R.drawable.icon_file_ppt;
            } else if ("text/*".equals(mimeType)) {
                rawIcon = R.drawable.icon_file_txt;
            } else if ("application/zip".equals(mimeType)) {
                rawIcon = R.drawable.icon_folder_zip;
            } else if ("application/epub+zip".equals(mimeType)) {
            } else if ("code".equals(mimeType)) {
            }
        }

        return rawIcon;
    }

    public String parseFileType(String filePath) {
        String fileEnds = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        if (fileEnds.equals("mp3")) {
            return "audio/mp3";
        } else if (fileEnds.equals("m4a") || fileEnds.equals("mid") ||
                fileEnds.equals("xmf") || fileEnds.equals("ogg") ||
                fileEnds.equals("wav") || fileEnds.equals("amr") ||
                fileEnds.equals("3gpp")) {

            return "audio/*";
        } else if (fileEnds.equals("avi") || fileEnds.equals("mp4") ||
                fileEnds.equals("mpeg") || fileEnds.equals("mpg") ||
                fileEnds.equals("m4v") || fileEnds.equals("mov") ||
                fileEnds.equals("mkv") || fileEnds.equals("vob") ||
                fileEnds.equals("vcd") || fileEnds.equals("svcd") ||
                fileEnds.equals("rm") || fileEnds.equals("rmvb") ||
                fileEnds.equals("divx") || fileEnds.equals("wmv") ||
                fileEnds.equals("3gp") || fileEnds.equals("3gpp") ||
                fileEnds.equals("flv")
                )

        {
            return "video/*";
        } else if (fileEnds.equals("jpg") ||
                fileEnds.equals("gif") ||
                fileEnds.equals("png") ||
                fileEnds.equals("jpeg") ||
                fileEnds.equals("bmp")
                ) {

            return "image/*";
        } else if (fileEnds.equals("pdf")) {
            return "application/pdf";
        } else if (fileEnds.equals("doc") ||
                fileEnds.equals("docx") ||
                fileEnds.equals("rtf")
                ) {
            return "application/msword";

        } else if (fileEnds.equals("xls") ||
                fileEnds.equals("xlsx") ||
                fileEnds.equals("xlsm")
                ) {
            return "application/vnd.ms-excel";

        } else if (fileEnds.equals("ppt") ||
                fileEnds.equals("pptx")
                ) {
            return "application/vnd.ms-powerpoint";

        } else if (fileEnds.equals("txt") ||
                fileEnds.equals("odt") ||
                fileEnds.equals("ods") ||
                fileEnds.equals("odp")
                ) {
            return "text/*";

        } else if (fileEnds.equals("zip") ||
                fileEnds.equals("rar")
                ) {
            return "application/zip";

        } else if (fileEnds.equals("epub")) {
            return "application/epub+zip";

        } else if (fileEnds.equals("htm") || fileEnds.equals("html") || fileEnds.equals("xml") ||
                fileEnds.equals("js") || fileEnds.equals("css") || fileEnds.equals("java") ||
                fileEnds.equals("aidl") || fileEnds.equals("vb") || fileEnds.equals("c") || fileEnds.equals("h")) {
            return "code";
        } else {
            return "*/*";
        }
    }

    /**
     * Returns ALL as soon as any entry is ALL, and otherwise FILE, including for an empty array; a
     * null array throws.
     */
    private FulltextQueryRequest.Kind getKind(FileType[] type) {
        FulltextQueryRequest.Kind kind = FulltextQueryRequest.Kind.FILE;

        for (FileType t : type) {
            if (t == FileType.ALL) {
                kind = FulltextQueryRequest.Kind.ALL;
                break;
            }
        }
        return kind;
    }

    /**
     * One extension group per FileType, already joined in the " or " form; ALL concatenates all
     * four groups.
     */
    final String DOC_EX = "pdf or doc or docx or html or htm or txt";
    final String PIC_EX = "jpeg or jpg or bmp or png";
    final String VID_EX = "flv or 3gp";
    final String MUS_EX = "aac or ac3 or aiff or ape or flac or mp2 or mp3 or ogg or wav or wma";

    private String FileType2Ext(FileType type) {
        String exStr = "";

        switch (type) {
            case ALL:
                exStr = DOC_EX + OR + PIC_EX + OR + VID_EX + OR + MUS_EX;
                break;
            case DOC:
                exStr = DOC_EX;
                break;
            case PIC:
                exStr = PIC_EX;
                break;
            case VIDEO:
                exStr = VID_EX;
                break;
            case MUSIC:
                exStr = MUS_EX;
                break;
        }

        return exStr;
    }

    /**
     * Joins the list for each selected type with " or ", putting no separator before the first;
     * null or empty input gives "". Example: {DOC, PIC} gives "pdf or doc or docx or html or htm
     * or txt or jpeg or jpg or bmp or png". Duplicates are kept, so {ALL, DOC} repeats the
     * document extensions.
     */
    private String makeExtStr(FileType[] type) {
        StringBuffer sb = new StringBuffer();

        if (type != null && type.length > 0) {
            sb.append(FileType2Ext(type[0]));
            for (int i = 1; i < type.length; i++) {
                sb.append(OR);
                sb.append(FileType2Ext(type[i]));
            }
        }

        return sb.toString();
    }



}
