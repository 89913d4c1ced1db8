/*
 * Collects the files under a shared folder into download items and hands them to the download
 * service. doInBackground calls browseShare for the top folder. It lists that folder once and
 * recurses through browseFolder for each subfolder, appending files to one shared dlList with
 * local paths under savePath. Entries whose names would resolve outside their parent directory are
 * skipped. Every recursion level shares isCancel and isFail. A null listing at any depth sets both
 * and stops all loops, and onPostExecute then shows a failure toast instead of starting the
 * download.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FolderBrowseReturn;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class ShareDownloadProcessTask extends BaseAsyncTask {

    public static final String TAG = ShareDownloadProcessTask.class
            .getSimpleName();
    private long entryId;
    private FsInfo.EntryType entryType;
    private String savePath;
    /**
     * Checked in every loop condition at every depth; both flags are set together, and only when a
     * listing comes back null.
     */
    private boolean isCancel = false;
    private boolean isFail = false;
    private List<DownloadItem> dlList;
    /**
     * Set from the constructor argument.
     */
    private int area = 0;
    /**
     * Given only to the top-level getSharedBrowseReturn call; listings of subfolders in
     * browseFolder don't receive it.
     */
    private boolean isgroupware = false;

    public ShareDownloadProcessTask(Context context,
            int area, long entryId,
            FsInfo.EntryType entryType, String savePath) {
        this.context = context;
        this.area = area;
        usedDialog = false;
        this.entryId = entryId;
        this.entryType = entryType;
        this.savePath = savePath;
        dlList = new LinkedList<DownloadItem>();
    }

    public ShareDownloadProcessTask(Context context,
            int area, long entryId,
            FsInfo.EntryType entryType, String savePath, boolean isgroupware) {
        this.context = context;
        this.area = area;
        usedDialog = false;
        this.entryId = entryId;
        this.entryType = entryType;
        this.savePath = savePath;
        dlList = new LinkedList<DownloadItem>();
        this.isgroupware = isgroupware;
    }

    @Override
    protected Void doInBackground(Void... params) {
        status = 0;
        try {
            // browseShare fills the list object passed in. If it throws midway, the items added
            // before the failure stay in dlList, and onPostExecute still queues them unless
            // isCancel was set.
            dlList = browseShare(ASUSWebstorage.getApiCfg(area + ""),
                    entryId, savePath, dlList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // Not cancelled means no listing returned null; the list is queued even when it is
            // empty.
            if (!isCancel) {
                onGetAllDownloadList(dlList);
            } else {
                if (isFail) {
                    Toast.makeText(context, R.string.dialog_download_failed, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole list is queued before startDownload is called; a RemoteException from either call
     * is only printed.
     */
    protected void onGetAllDownloadList(List<DownloadItem> dlList) {
        try {
            // Download all dlList
            ASUSWebstorage.downloadInterface.addDownloadItemList(dlList);
            ASUSWebstorage.downloadInterface.startDownload();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private List<DownloadItem> browseShare(ApiConfig apiConfig,
            long folderId,
            String savePath, List<DownloadItem> dlList) {
        FolderBrowseHandler br = new FolderBrowseHandler(context, apiConfig);

        BrowseToObject bto = new BrowseToObject(apiConfig,
                BrowseToObject.BrowseType.Browse, String.valueOf(folderId), new File(savePath)
                        .getName(), false, false);
        if (area != 0) {
            bto = new BrowseToObject(area,
                    BrowseToObject.BrowseType.ShareDataBrowse,
                    String.valueOf(folderId), new File(savePath)
                            .getName(), false, true, FsInfo.EntryType.Folder);
        }
        // 多傳 isgroupware 給 GW 用
        FolderBrowseReturn fbr = br.getSharedBrowseReturn(
                isgroupware,
                folderId,
                this.area,
                entryType,
                ASUSWebstorage.getAccSetting(apiConfig.userid).browseSort,
                ASUSWebstorage.getAccSetting(apiConfig.userid).browseSortByDesc,
                false, 5000, 1, false);
        // Example: with three entries, i runs 0, 1 and 2, and at i = 3 the size check fails and
        // the loop breaks. A null listing or a set flag stops it at once.
        for (int i = 0; !isCancel && !isFail; i++) {
            if (fbr != null) {
                if (fbr.getFsInfos() != null && i < fbr.getFsInfos().size()) {
                    FsInfo fsInfo = fbr.getFsInfos().get(i);
                    // Names such as "../x" that would land outside savePath are skipped, not
                    // downloaded.
                    if (!staysInside(savePath, fsInfo.display)) {
                        continue;
                    }
                    // Entries that are neither File nor Folder are passed over.
                    if (fsInfo.entryType == FsInfo.EntryType.File) {
                        DownloadItem item = new DownloadItem(
                                apiConfig.userid,
                                apiConfig.deviceId,
                                this.area,// 0
                                Long.valueOf(fsInfo.id),
                                savePath,
                                fsInfo.display, // fileName
                                fsInfo.fsize, // fileSize
                                fsInfo.fileUploadTime,
                                1,
                                1);
                        dlList.add(item);
                    } else if (fsInfo.entryType == FsInfo.EntryType.Folder) {
                        // 如果是folder 抓下來的是folderid
                        File childF = new File(savePath, fsInfo.display);
                        browseFolder(apiConfig,
                                fsInfo.id, childF.getAbsolutePath(), dlList);
                    }
                } else {
                    break;
                }
            } else {
                // Marking both flags ends this loop and every enclosing one on the next check, and
                // makes onPostExecute show the failure toast.
                isFail = true;
                isCancel = true;
                break;
            }
        }
        return dlList;
    }

    /**
     * Lists one subfolder by id and handles its entries as browseShare does, recursing for nested
     * folders. The listing uses a cache file named from bto's text.
     */
    private List<DownloadItem> browseFolder(ApiConfig apiConfig,
            String folderId,
            String savePath, List<DownloadItem> dlList) {
        FolderBrowseHandler br = new FolderBrowseHandler(context, apiConfig);
        BrowseToObject bto = new BrowseToObject(apiConfig, BrowseToObject.BrowseType.Browse,
                folderId, new File(savePath)
                        .getName(), false, false);
        // The descriptor built here is the one whose toString names the cache file below.
        if (area != 0) {
            bto = new BrowseToObject(this.area,
                    BrowseToObject.BrowseType.ShareDataBrowse,
                    folderId, new File(savePath)
                            .getName(), false, true, FsInfo.EntryType.Folder);
        }
        // Paging is set before toString is taken, so it is part of the text that names the cache
        // file.
        bto.setBrowsePaging(false, 1, 5000);
        FolderBrowseReturn fbr = br
                .getFolderBrowseReturn(folderId, 0, 1, 0, false, 5000, 1,
                        false,
                        getSavePath(bto.toString()));
        for (int i = 0; !isCancel && !isFail; i++) {
            if (fbr != null) {// 抓browse出來的子資料夾
                if (fbr.getFsInfos() != null && i < fbr.getFsInfos().size()) {
                    FsInfo fsInfo = fbr.getFsInfos().get(i);
                    if (!staysInside(savePath, fsInfo.display)) {
                        continue;
                    }
                    if (fsInfo.entryType == FsInfo.EntryType.File) {
                        DownloadItem item = new DownloadItem(apiConfig.userid,
                                apiConfig.deviceId,
                                this.area,// 0
                                Long.valueOf(fsInfo.id),
                                savePath,
                                fsInfo.display, // fileName
                                fsInfo.fsize, // fileSize
                                fsInfo.fileUploadTime,
                                1,
                                1);
                        dlList.add(item);
                    } else if (fsInfo.entryType == FsInfo.EntryType.Folder) {
                        File childF = new File(savePath, fsInfo.display);
                        browseFolder(apiConfig,
                                fsInfo.id, childF.getAbsolutePath(), dlList);
                    }
                } else {
                    break;
                }
            } else {
                isFail = true;
                isCancel = true;
                break;
            }
        }
        return dlList;
    }

    /**
     * Compares canonical paths. Example: parent "/d/dl" with name "a" gives "/d/dl/a", which
     * starts with "/d/dl/" and is kept. The name "../x" gives "/d/x" and is rejected. A null name
     * is accepted without a check.
     */
    private static boolean staysInside(String parent, String name) {
        if (name == null) {
            return true;
        }
        try {
            String basePath = new File(parent).getCanonicalPath();
            String childPath = new File(parent, name).getCanonicalPath();
            // Adding the separator stops a sibling such as "/d/dlx" from matching the base
            // "/d/dl".
            return childPath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // A failure while resolving a path counts as outside, so the entry is skipped.
            return false;
        }
    }

    /**
     * Example: type "abc" gives "abc.xml" inside the browse cache root, as an absolute path.
     */
    private String getSavePath(String type) {
        File f = new File(ExternalStorageHandler.getBrowseCacheRoot(),
                type + ".xml");
        return f.getAbsolutePath();
    }
}
