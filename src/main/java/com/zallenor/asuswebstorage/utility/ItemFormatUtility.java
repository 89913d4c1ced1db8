/*
 * Maps a file name to a category by taking the text after its last dot, trimming and lowercasing
 * it, and checking it against fixed extension lists. The same extension groups feed several
 * outputs: a MIME type string, a FileTypeModel category, a simpler MIME type for previews, and a
 * Traditional Chinese display label. getFileTypeIcon picks a drawable resource from the string
 * getFsInfoMIMEType returns, so the two must change together. canConvertFormatFunction works
 * differently, matching raw name suffixes instead of an extracted extension. All members are
 * static and keep no state between calls.
 */
package com.zallenor.asuswebstorage.utility;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;

public class ItemFormatUtility {

    /**
     * Categories with a fixed int code; OTHER uses -1, which lies outside the 0 to 3 range of the
     * real categories.
     */
    public enum FileTypeModel {
        DOCUMENT(0),
        IMAGE(1),
        VIDEO(2),
        AUDIO(3),
        OTHER(-1);

        private int value;

        private FileTypeModel(int type) {
            value = type;
        }

        public int value() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String) to turn a stored int back into a constant;
         * any code outside 0 to 3, including -1, yields OTHER, so OTHER round-trips through
         * value() and back.
         */
        public static FileTypeModel valueOf(int value) {
            switch (value) {
                case 0:
                    return DOCUMENT;
                case 1:
                    return IMAGE;
                case 2:
                    return VIDEO;
                case 3:
                    return AUDIO;
                default:
                    return OTHER;
            }
        }
    }

    /**
     * Extension lists per category, lowercase and without dots, matching the inline groups checked
     * by getOfflineFileType and getItemType.
     */
    private static final String[] FORMAT_IMAGE = new String[]{"jpeg", "jpg", "png", "gif", "bmp", "tif", "svg", "odg"};
    private static final String[] FORMAT_VIDEO = new String[]{"avi", "mp4", "mpeg", "mpg", "m4v", "mov", "mkv", "vob", "vcd", "svcd", "rm", "rmvb", "divx", "wmv", "3gp", "3gpp", "flv", "webm","mpegps"};
    private static final String[] FORMAT_AUDIO = new String[]{"mp3", "wav", "ogg", "rmi", "mid", "wma", "aac", "flac", "m4a", "xmf", "amr"};
    private static final String[] FORMAT_DOC = new String[]{"txt", "xls", "xlsx", "xlsm", "ppt", "pptx", "doc", "docx", "xps", "html", "xml", "odt", "ods", "odp", "json", "log", "csv", "epub", "rtf", "pdf"};

    public static String getFsInfoMIMEType(String display) {

        // Only the extension is trimmed and lowercased, so " photo.JPG " and "photo.jpg" map
        // alike, while spaces before the name have no effect.
        String format = display.substring(display.lastIndexOf(".") + 1).trim().toLowerCase();

        if (format.equals("mp3")) {
            return "audio/mp3";
        } else if (format.equals("m4a") || format.equals("mid") || format.equals("xmf") || format.equals("ogg") || format.equals("wav") || format.equals("amr") || format.equals("rmi") || format.equals("wma") || format.equals("aac") || format.equals("flac")) {
            return "audio/*";
        } else if (format.equals("avi") || format.equals("mp4") || format.equals("mpeg") || format.equals("mpg") || format.equals("m4v") || format.equals("mov") || format.equals("mkv") || format.equals("vob") || format.equals("vcd") || format.equals("svcd") || format.equals("rm") || format.equals("rmvb") || format.equals("divx") || format.equals("wmv") || format.equals("3gp") || format.equals("3gpp") || format.equals("flv") || format.equals("webm") || format.equals("mpegps")) {
            return "video/*";
        } else if (format.equals("jpg") || format.equals("gif") || format.equals("png") || format.equals("jpeg") || format.equals("bmp") || format.equals("tif") || format.equals("svg") || format.equals("odg")) {
            return "image/*";
        } else if (format.equals("pdf")) {
            return "application/pdf";
        } else if (format.equals("doc") || format.equals("docx") || format.equals("rtf")) {
            return "application/msword";
        } else if (format.equals("xls") || format.equals("xlsx") || format.equals("xlsm") || format.equals("csv")) {
            return "application/vnd.ms-excel";
        } else if (format.equals("ppt") || format.equals("pptx")) {
            return "application/vnd.ms-powerpoint";
        } else if (format.equals("txt") || format.equals("xps") || format.equals("json") || format.equals("html") || format.equals("xml") || format.equals("log")) {
            return "text/*";
        } else if (format.equals("zip") || format.equals("rar")) {
            return "application/zip";
        } else if (format.equals("epub")) {
            return "application/epub+zip";
        } else if (format.equals("odp")) {
            return "document/odp";
        } else if (format.equals("ods")) {
            return "document/ods";
        } else if (format.equals("odt")) {
            return "document/odt";
        } else {
            return "*/*";
        }
    }

    /**
     * Uses the same extension extraction as getFsInfoMIMEType but returns a category. The four
     * groups are disjoint, so the order of checks does not affect the result. Example: "clip.MKV"
     * becomes "mkv" and gives VIDEO, while "archive.zip" gives OTHER.
     */
    public static FileTypeModel getOfflineFileType(String display) {

        String format = display.substring(display.lastIndexOf(".") + 1).trim().toLowerCase();

        if (format.equals("txt") || format.equals("xls") || format.equals("xlsx") || format.equals("xlsm") || format.equals("ppt") || format.equals("pptx") || format.equals("doc") || format.equals("docx") || format.equals("xps") || format.equals("html") || format.equals("xml") || format.equals("odt") || format.equals("ods") || format.equals("odp") || format.equals("json") || format.equals("log") || format.equals("csv") || format.equals("epub") || format.equals("rtf") || format.equals("pdf")) {
            return FileTypeModel.DOCUMENT;
        } else if (format.equals("jpg") || format.equals("gif") || format.equals("png") || format.equals("jpeg") || format.equals("bmp") || format.equals("tif") || format.equals("svg") || format.equals("odg")) {
            return FileTypeModel.IMAGE;
        } else if (format.equals("avi") || format.equals("mp4") || format.equals("mpeg") || format.equals("mpg") || format.equals("m4v") || format.equals("mov") || format.equals("mkv") || format.equals("vob") || format.equals("vcd") || format.equals("svcd") || format.equals("rm") || format.equals("rmvb") || format.equals("divx") || format.equals("wmv") || format.equals("3gp") || format.equals("3gpp") || format.equals("flv") || format.equals("webm") || format.equals("mpegps")) {
            return FileTypeModel.VIDEO;
        } else if (format.equals("mp3") || format.equals("m4a") || format.equals("mid") || format.equals("xmf") || format.equals("ogg") || format.equals("wav") || format.equals("amr") || format.equals("rmi") || format.equals("wma") || format.equals("aac") || format.equals("flac")) {
            return FileTypeModel.AUDIO;
        } else {
            return FileTypeModel.OTHER;
        }
    }

    public static String getPreviewPageMIMEType(String display) {

        String format = display.substring(display.lastIndexOf(".") + 1).trim().toLowerCase();

        if (format.equals("mp3")) {
            return "audio/mp3";
        } else if (format.equals("m4a") || format.equals("mid") || format.equals("xmf") || format.equals("ogg") || format.equals("wav") || format.equals("amr") || format.equals("rmi") || format.equals("wma") || format.equals("aac") || format.equals("flac")) {
            return "audio/*";
        } else if (format.equals("avi") || format.equals("mp4") || format.equals("mpeg") || format.equals("mpg") || format.equals("m4v") || format.equals("mov") || format.equals("mkv") || format.equals("vob") || format.equals("vcd") || format.equals("svcd") || format.equals("rm") || format.equals("rmvb") || format.equals("divx") || format.equals("wmv") || format.equals("3gp") || format.equals("3gpp") || format.equals("flv") || format.equals("webm") || format.equals("mpegps")) {
            return "video/*";
        } else if (format.equals("jpg") || format.equals("gif") || format.equals("png") || format.equals("jpeg") || format.equals("bmp") || format.equals("tif") || format.equals("svg") || format.equals("odg")) {
            return "image/*";
        } else if (format.equals("txt") || format.equals("xls") || format.equals("xlsx") || format.equals("xlsm") || format.equals("ppt") || format.equals("pptx") || format.equals("doc") || format.equals("docx") || format.equals("xps") || format.equals("html") || format.equals("xml") || format.equals("odt") || format.equals("ods") || format.equals("odp") || format.equals("json") || format.equals("log") || format.equals("csv") || format.equals("epub") || format.equals("rtf") || format.equals("pdf")) {
            return "text/*";
        } else {
            return "*/*";
        }
    }

    /**
     * Returns a display label. When isFolder is true it returns the folder label without reading
     * the name, so a null name is accepted only in that case. Otherwise it returns the document,
     * image, video, audio or other label, using the same groups as getOfflineFileType.
     */
    public static String getItemType(String diaplay, boolean isFolder) {

        if (isFolder) {
            return "資料夾";
        }
        String format = diaplay.substring(diaplay.lastIndexOf(".") + 1).trim().toLowerCase();

        if (format.equals("txt") || format.equals("xls") || format.equals("xlsx") || format.equals("xlsm") || format.equals("ppt") || format.equals("pptx") || format.equals("doc") || format.equals("docx") || format.equals("xps") || format.equals("html") || format.equals("xml") || format.equals("odt") || format.equals("ods") || format.equals("odp") || format.equals("json") || format.equals("log") || format.equals("csv") || format.equals("epub") || format.equals("rtf") || format.equals("pdf")) {
            return "文件";
        } else if (format.equals("jpg") || format.equals("gif") || format.equals("png") || format.equals("jpeg") || format.equals("bmp") || format.equals("tif") || format.equals("svg") || format.equals("odg")) {
            return "圖片";
        } else if (format.equals("avi") || format.equals("mp4") || format.equals("mpeg") || format.equals("mpg") || format.equals("m4v") || format.equals("mov") || format.equals("mkv") || format.equals("vob") || format.equals("vcd") || format.equals("svcd") || format.equals("rm") || format.equals("rmvb") || format.equals("divx") || format.equals("wmv") || format.equals("3gp") || format.equals("3gpp") || format.equals("flv") || format.equals("webm") || format.equals("mpegps")) {
            return "影片";
        } else if (format.equals("mp3") || format.equals("m4a") || format.equals("mid") || format.equals("xmf") || format.equals("ogg") || format.equals("wav") || format.equals("amr") || format.equals("rmi") || format.equals("wma") || format.equals("aac") || format.equals("flac")) {
            return "音訊";
        } else {
            return "其他";
        }
    }

    /**
     * Picks a drawable id for an entry. Folders get the folder icon whatever their name. Files are
     * classified through getFsInfoMIMEType, so each branch here depends on its exact strings. Any
     * other entry type, or a file whose name is null or blank, reaches the final return of 0,
     * which Android never uses as a resource id.
     */
    public static int getFileTypeIcon(String display, FsInfo.EntryType entryType) {
        if (entryType == FsInfo.EntryType.Folder) {
            return R.drawable.icon_folder;
        } else if (entryType == FsInfo.EntryType.File) {
            // This check guards getFsInfoMIMEType, which throws on null; a name such as "   "
            // skips classification and returns 0.
            if (display != null && display.trim().length() > 0) {
                String mimetype = ItemFormatUtility.getFsInfoMIMEType(display);
                if (mimetype.startsWith("audio/")) {
                    return R.drawable.icon_file_voice;
                } else if (mimetype.startsWith("video/")) {
                    return R.drawable.icon_file_video;
                } else if (mimetype.startsWith("image/")) {
                    return R.drawable.icon_file_image;
                } else if ("application/pdf".equals(mimetype)) {
                    return R.drawable.icon_file_pdf;
                } else if ("application/msword".equals(mimetype)) {
                    return R.drawable.icon_file_doc;
                } else if ("application/vnd.ms-excel".equals(mimetype)) {
                    return R.drawable.icon_file_xls;
                } else if ("application/vnd.ms-powerpoint".equals(mimetype)) {
                    return R.drawable.icon_file_ppt;
                } else if ("text/*".equals(mimetype)) {
                    return R.drawable.icon_file_txt;
                } else if ("application/zip".equals(mimetype)) {
                    return R.drawable.icon_folder_zip;
                } else if ("application/epub+zip".equals(mimetype)) {
                    // epub has its own MIME string but shares the executable icon.
                    return R.drawable.icon_file_executable;
                } else if ("code".equals(mimetype)) {
                    return R.drawable.icon_file_executable;
                } else if ("document/odp".equals(mimetype)) {
                    return R.drawable.icon_odf_ppt;
                } else if ("document/ods".equals(mimetype)) {
                    return R.drawable.icon_odf_sheet;
                } else if ("document/odt".equals(mimetype)) {
                    return R.drawable.icon_odf_doc;
                } else {
                    return R.drawable.icon_file;
                }
            }
        }
        return 0;
    }

    /**
     * Classifies a name by its raw suffix, without trimming or lowercasing, so "scan.pdf" is
     * DOCUMENT but "Scan.PDF" is OTHER. Its lists differ from the other methods: vsd, vsdx, ott
     * and htm count as documents here, images cover only jpeg, jpg, png, gif and bmp, and AUDIO is
     * never returned.
     */
    public static FileTypeModel canConvertFormatFunction(String fileName) {
        if (fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".xls") ||
                fileName.endsWith(".xlsx") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") ||
                fileName.endsWith(".vsd") || fileName.endsWith(".vsdx") || fileName.endsWith(".odt") ||
                fileName.endsWith(".ods") || fileName.endsWith(".odp") || fileName.endsWith(".ott") ||
                fileName.endsWith(".xps") || fileName.endsWith(".epub") || fileName.endsWith(".html") ||
                fileName.endsWith(".htm") || fileName.endsWith(".txt") || fileName.endsWith(".pdf")) {
            return FileTypeModel.DOCUMENT;
        }else
        if (fileName.endsWith(".jpeg") || fileName.endsWith(".jpg") || fileName.endsWith(".png") ||
                fileName.endsWith(".gif") || fileName.endsWith(".bmp")) {
            return FileTypeModel.IMAGE;
        }else if (fileName.endsWith("avi") || fileName.endsWith("mp4") || fileName.endsWith("mpeg") || fileName.endsWith("mpg") || fileName.endsWith("m4v") || fileName.endsWith("mov") || fileName.endsWith("mkv") || fileName.endsWith("vob") || fileName.endsWith("vcd") || fileName.endsWith("svcd") || fileName.endsWith("rm") || fileName.endsWith("rmvb") || fileName.endsWith("divx") || fileName.endsWith("wmv") || fileName.endsWith("3gp") || fileName.endsWith("3gpp") || fileName.endsWith("flv") || fileName.endsWith("webm") || fileName.endsWith("mpegps")) {
            return FileTypeModel.VIDEO;
        }
        return FileTypeModel.OTHER;
    }
}
