/*
 * Sends Firebase Analytics events, and maps file names and folder type codes to label strings.
 * sendException and sendEvent each build a Bundle and log it through
 * FirebaseAnalytics.getInstance. getItemType and getOperationTarget are plain lookups that return
 * Chinese labels: folder, document, image, video, audio or other for files, and project folder,
 * shared folder, MySyncFolder or cloud files for folder types.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class AnalyticsUtil {

    /**
     * description: 自定義 發生例外 事件通知
     */
    public static void sendException(Context context, String action, Exception e) {
//（EX：來源:APP、目標:A.mp4  操作:回復原檔  發生:Exception）
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Every call logs an event named select_content with fixed method, action, label and Fatal
        // values. Calls differ only in Description: for example, action "upload" on the main
        // thread gives "upload : main".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "click");
        bundle.putString("action", "Exception");
        bundle.putString("label", "Exception");
        bundle.putString("Description", action + " : " + Thread.currentThread().getName());
        bundle.putBoolean("Fatal", false);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    public static void sendEvent(Context context, HashMap<String, String> bundleList, String eventType) {
        // 僅此套件名稱才送出事件
        if (context.getPackageName().equals("com.zallenor.asuswebstorage")) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            // Each map entry is copied in as a string param. An empty map logs the event with no
            // params.
            for (String key : bundleList.keySet()) {
                bundle.putString(key, bundleList.get(key));
            }
            mFirebaseAnalytics.logEvent(eventType, bundle);
        }
    }

    /**
     * description: 取得檔案類型
     */
    public static String getItemType(String filename, boolean bfolder) {

        // Folders get the folder label before filename is read. filename may be null only when
        // bfolder is true.
        if (bfolder) {  // 資料夾
            return "資料夾";
        } else {
            // Integer.MIN_VALUE means the name has no dot, and -1 means the extension is not in
            // the list. Both reach the default "other" label below.
            Integer type = Integer.MIN_VALUE;
            int sIndex = filename.lastIndexOf(".");
            if (sIndex > -1) {
                type = -1;
                // Only the text after the last dot counts, trimmed and lowercased. "Report.PDF"
                // gives "pdf" (code 19), "a.tar.gz" gives "gz" (code -1), and "name." gives an
                // empty string (also -1).
                String ext = filename.substring(sIndex + 1).trim().toLowerCase();
                switch (ext) {
                    case "txt":
                        type = 0;
                        break;
                    case "xls":
                        type = 1;
                        break;
                    case "xlsx":
                        type = 2;
                        break;
                    case "xlsm":
                        type = 3;
                        break;
                    case "ppt":
                        type = 4;
                        break;
                    case "pptx":
                        type = 5;
                        break;
                    case "doc":
                        type = 6;
                        break;
                    case "docx":
                        type = 7;
                        break;
                    case "xps":
                        type = 8;
                        break;
                    case "html":
                        type = 9;
                        break;
                    case "xml":
                        type = 10;
                        break;
                    case "odt":
                        type = 11;
                        break;
                    case "ods":
                        type = 12;
                        break;
                    case "odp":
                        type = 13;
                        break;
                    case "json":
                        type = 14;
                        break;
                    case "log":
                        type = 15;
                        break;
                    case "csv":
                        type = 16;
                        break;
                    case "epub":
                        type = 17;
                        break;
                    case "rtf":
                        type = 18;
                        break;
                    case "pdf":
                        type = 19;
                        break;
                    case "jpeg":
                        type = 20;
                        break;
                    case "jpg":
                        type = 21;
                        break;
                    case "png":
                        type = 22;
                        break;
                    case "gif":
                        type = 23;
                        break;
                    case "bmp":
                        type = 24;
                        break;
                    case "tif":
                        type = 25;
                        break;
                    case "svg":
                        type = 26;
                        break;
                    case "odg":
                        type = 27;
                        break;
                    case "avi":
                        type = 28;
                        break;
                    case "mp4":
                        type = 29;
                        break;
                    case "mpeg":
                        type = 30;
                        break;
                    case "mpg":
                        type = 31;
                        break;
                    case "m4v":
                        type = 32;
                        break;
                    case "mov":
                        type = 33;
                        break;
                    case "mkv":
                        type = 34;
                        break;
                    case "vob":
                        type = 35;
                        break;
                    case "vcd":
                        type = 36;
                        break;
                    case "svcd":
                        type = 37;
                        break;
                    case "rm":
                        type = 38;
                        break;
                    case "rmvb":
                        type = 39;
                        break;
                    case "divx":
                        type = 40;
                        break;
                    case "wmv":
                        type = 41;
                        break;
                    case "3gp":
                        type = 42;
                        break;
                    case "3gpp":
                        type = 43;
                        break;
                    case "flv":
                        type = 44;
                        break;
                    case "webm":
                        type = 45;
                        break;
                    case "mpegps":
                        type = 46;
                        break;
                    case "mp3":
                        type = 47;
                        break;
                    case "wav":
                        type = 48;
                        break;
                    case "ogg":
                        type = 49;
                        break;
                    case "rmi":
                        type = 50;
                        break;
                    case "mid":
                        type = 51;
                        break;
                    case "wma":
                        type = 52;
                        break;
                    case "aac":
                        type = 53;
                        break;
                    case "flac":
                        type = 54;
                        break;
                    case "m4a":
                        type = 55;
                        break;
                    case "xmf":
                        type = 56;
                        break;
                    case "amr":
                        type = 57;
                        break;
                }
            }

            // Codes are grouped by range: 0–19 document, 20–27 image, 28–46 video, 47–57 audio.
            // For example, pdf is 19, a document, and mkv is 34, a video. type is never null here,
            // so unboxing in the switch cannot throw.
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    return "文件";
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    return "圖片";
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                    return "影片";
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    return "音訊";
                default:
                    return "其他";
            }
        }
    }

    /**
     * description: 操作對象定義
     */
    public static String getOperationTarget(int foldertype, boolean islock) {
        // 依資料夾類型回傳操作對象名稱
        String SHAREFOLDER = "共用資料夾";//-516

        // -521 depends on islock: locked gives the project folder label, otherwise the shared
        // folder label. -525 is project folder, -516 shared folder, -524 and -511 MySyncFolder,
        // and -513 cloud files. Any other code returns an empty string, and islock is ignored.
        switch (foldertype) {
            case -521:// 清單 定義
                if (islock) return "專案資料夾";
                else return SHAREFOLDER;
            case -525:
                return "專案資料夾";
            case -516:
                return SHAREFOLDER;
            case -524:
            case -511:
                return "MySyncFolder";
            case -513:
                return "雲端檔案";
            default:
                return "";
        }
    }
}
