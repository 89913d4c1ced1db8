/*
 * Mirrors a server's recent-changes list into a local offline folder. startSync checks that
 * offline work is allowed, validates the API config, fetches the recent changes and hands them to
 * compareSync. compareSync queues a download for each qualifying remote file that is missing
 * locally or differs in size, then starts the download service. It also deletes local files whose
 * names no longer appear in the list. canFileOffline and getFileFilterNo decide which files
 * qualify, by size, account setting and file-type category.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.os.RemoteException;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;

public class RecentChangeOfflineModel {

    private String errMsg;
    private File recentChangeDirectory;
    private ApiConfig apicfg;
    private Context ctx;
    
    private final static String TP_DOCS =  " html htm xml xls xlsm ppt doc xlsx pptx docx odt ods odp pdf epub rtf txt";
    private final static String TP_IMAGE =  " jpg gif png jpeg bmp";
    private final static String TP_VIDEO =  " avi mp4 mpeg mpg m4v mov mkv vob vcd svcd rm rmvb divx wmv 3gp 3gpp flv";
    private final static String TP_MUSIC =  " mp3";
    
    public RecentChangeOfflineModel(Context context, ApiConfig cfg) {
        apicfg = cfg;
        ctx = context;
    }

    /**
     * Returns true only when the recent changes were fetched with status 0 and a download
     * interface exists; compareSync itself always returns true.
     */
    public boolean startSync(){
        boolean rs = false;
        
        if(ASUSWebstorage.canDoOffline()){
            // May replace this.apicfg with the config for "0"; the token check below reads the
            // field after any such replacement.
            validateApicfg(ctx, apicfg, 0);
            if((apicfg !=null) && (apicfg.getToken() != null)){
                FolderBrowseHandler bhandler = new FolderBrowseHandler(ctx, apicfg);
                FolderBrowseReturn fbr = bhandler.getRecentChanges(20, 1, false);
                if ((fbr != null) && (ASUSWebstorage.downloadInterface != null)){
                    if(fbr.getStatus() == 0){
                        rs = compareSync(fbr.getFsInfos());
                    }
                }
            }
        }
        
        return rs;
    }
    
    /**
     * Files are matched by display name only: a remote item and a local file with the same name
     * count as the same file.
     */
    private boolean compareSync(List<FsInfo> fi){
        String path;
        Iterator<FsInfo> ireader = fi.iterator();
        Map<String, File> _srcFileList = null;
        Map<String, FsInfo> _targetFileList = null;
        Object[] district;
        File lfile;

        /* create the recent change directory */        
        recentChangeDirectory = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
        if(!recentChangeDirectory.exists()){
            recentChangeDirectory.mkdirs();
        }
        path = recentChangeDirectory.getAbsolutePath();
        FsInfo item;
        _srcFileList = getFileList(recentChangeDirectory);
        
        while (ireader.hasNext()) {
            item = ireader.next();
            // Example: local a.jpg is 100 bytes and the server lists a.jpg at 120, so it is queued
            // again; a remote b.mp3 with no local copy is queued too, as long as it passes the
            // filter.
            if (ASUSWebstorage.offlineObj.canOffline && (canFileOffline(item))) {
                if ((_srcFileList == null) || (!_srcFileList.containsKey(item.display)) || 
                        ((_srcFileList.containsKey(item.display)) && (_srcFileList.get(item.display).length() != item.fsize)))   {
                    DownloadItem di = new DownloadItem();
                    di.userid = apicfg.userid;
                    di.homeid = apicfg.deviceId;
                    di.autoRename = 0;
                    di.fileid = Long.parseLong(item.id);
                    di.filename = item.display;
                    di.notifyOpenFile = 0;
                    di.savepath = path;
                    di.size = item.fsize;
                    DownloadQueueHelper.insertDownloadItem(ctx, di);
                }
            }
            // Every remote item is recorded here, including those the filter rejected, so a local
            // copy of a rejected file is not deleted later.
            if (_targetFileList == null) {
                _targetFileList = new HashMap<String, FsInfo>();
            }
            _targetFileList.put(item.display, item);
        }
        
        DownloadService.isOfflineProcessing = false;
        
        
        /*
         * delete local files that are no longer among the recent changes
         */
        if (ASUSWebstorage.offlineObj.canOffline && (ASUSWebstorage.canDoOffline())) {
            // This block runs only while offline work is still allowed, checked again after the
            // loop; otherwise no download is started and nothing is deleted.
            try{
                ASUSWebstorage.downloadInterface.startDownload();
            }catch(RemoteException e){}
            if ((_srcFileList != null) && (_srcFileList.size() > 0)) {
                district = _srcFileList.keySet().toArray();
                for (int i = 0; i < district.length; i++) {
                    // A null target map, which is what an empty server list leaves, means no local
                    // file is deleted.
                    if (_targetFileList != null && !_targetFileList.containsKey((String) district[i])) {
                        lfile = _srcFileList.get((String) district[i]);
                        if (lfile.exists()) {
                            lfile.delete();
                        }
                    }
                }

            }
            
        }
        
        return true;
    }

    /**
     * Returns null rather than an empty map when the folder is not a directory or holds nothing
     * but .nomedia; compareSync treats null as having no local files.
     */
    private Map<String, File> getFileList(File offlineRoot) {
        
        Map<String, File> lFileList = null;

        if (offlineRoot.isDirectory()) {
            String[] children = offlineRoot.list();

            for (int i = 0; i < children.length; i++) {

                if (!children[i].equals(".nomedia")) {
                    if (lFileList == null) {
                        lFileList = new HashMap<String, File>();
                    }
                    lFileList.put(children[i], new File(offlineRoot, children[i]));

                }

            }
           
        }

        return lFileList;
    }

    /**
     * OK sets errMsg to an empty string and FREEZE sets "err.login.freeze", and both reload
     * this.apicfg through getApiCfg("0"); NG sets "err.login.fail".
     */
    public void validateApicfg(Context context, ApiConfig apicfg, int retryCount) {
        errMsg = null;

        LoginHandler.AAAStatus status = LoginHandler.validateApiCfg(apicfg);
        if (status == LoginHandler.AAAStatus.OK || status == LoginHandler.AAAStatus.FREEZE) {
            if (status == LoginHandler.AAAStatus.FREEZE) {
                errMsg = "err.login.freeze";
            } else {
                errMsg = "";
            }
            this.apicfg = ASUSWebstorage.getApiCfg("0");

        } else {
            if (status == LoginHandler.AAAStatus.NG) {
                errMsg = "err.login.fail";
            } else {
                if (status == LoginHandler.AAAStatus.Err) {
                    // Err retries by recursion: starting from 0, the count goes to 1 and then 2
                    // with a new call each time, and at 3 it stops with "err.connect", so there
                    // are three validations in all. Each recursive call validates the parameter
                    // apicfg, not the field.
                    retryCount++;
                    if (retryCount >= 3) {
                        errMsg = "err.connect";
                    } else {
                        validateApicfg(context, apicfg, retryCount);
                    }
                }
            }
        }

    }
    
    private boolean canFileOffline(FsInfo item) {
        boolean isFilter = false;

        // files up to 30 MB
        if (item.fsize <= 31457280L) {
            AccSetting objSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
            // Within the 31457280-byte (30 × 1024 × 1024) limit, no file qualifies without an
            // account setting; with one, a blank filter lets every such file qualify.
            if (objSetting != null) {
                isFilter = true;
                if ((objSetting.filefilter != null) && (objSetting.filefilter.trim().length() > 0)) {
                    int fn = getFileFilterNo(item);
                    // The filter is searched as text for the category digit, so a filter of "0,1"
                    // admits documents and images but not a .mp3 (category 3); an unmatched
                    // extension gives -1, which passes only if the filter text contains "-1".
                    if (objSetting.filefilter.indexOf(String.valueOf(fn)) == -1) {
                        isFilter = false;
                    }
                }
            }
        }

        return isFilter;
    }
    
    /**
     * Maps the extension after the last dot, lowercased, to category 0 documents, 1 images, 2
     * video or 3 audio, or to -1 when there is no dot or no match.
     */
    private int getFileFilterNo(FsInfo item) {
        int rs = -1;
        int ftype;
        int ftMax = 3;

        int ild = item.display.lastIndexOf(".");
        if (ild > -1) {
            String fkey = item.display.substring(ild + 1).trim().toLowerCase();
            // Categories are tried in order and the first match wins, so "3gpp", listed under both
            // video and audio, gets 2.
            for (ftype = 0; ftype <= ftMax; ftype++) {
                if (ftype == 0) {
                    if (fkey.equals("doc") || fkey.equals("doc") || fkey.equals("docx")
                            || fkey.equals("rtf") || fkey.equals("xls") || fkey.equals("xlsx")
                            || fkey.equals("xlsm") || fkey.equals("ppt") || fkey.equals("pptx")
                            || fkey.equals("txt") || fkey.equals("odt") || fkey.equals("ods")
                            || fkey.equals("odp") || fkey.equals("epub"))
                    {
                        rs = ftype;
                        break;
                    }
                }else if (ftype == 1) {
                    if (fkey.equals("jpg") || fkey.equals("gif") || fkey.equals("png")
                            || fkey.equals("jpeg") || fkey.equals("bmp"))
                    {
                        rs = ftype;
                        break;
                    }
                }else if (ftype == 2) {
                    if (fkey.equals("avi") || fkey.equals("mp4") || fkey.equals("mpeg")
                            || fkey.equals("mpg") || fkey.equals("m4v") || fkey.equals("mov") 
                            || fkey.equals("mkv") || fkey.equals("vob") || fkey.equals("vcd") 
                            || fkey.equals("svcd") || fkey.equals("rm") || fkey.equals("rmvb") 
                            || fkey.equals("divx") || fkey.equals("wmv") || fkey.equals("3gp")
                            || fkey.equals("3gpp") || fkey.equals("flv"))
                    {
                        rs = ftype;
                        break;
                    }
                }else if (ftype == 3) {
                    if (fkey.equals("mp3") || fkey.equals("m4a") || fkey.equals("mid") 
                            || fkey.equals("xmf") || fkey.equals("ogg") || fkey.equals("wav") 
                            || fkey.equals("amr") || fkey.equals("3gpp") ) 
                    {
                        rs = ftype;
                        break;
                    }
                }
            }
        }

        return rs;

    }
    
}
