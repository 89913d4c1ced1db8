/*
 * Collects the readable files under one or more cloud folders into a list of DownloadItem entries,
 * then hands that list to the download service. doInBackground first checks that account config
 * "0" allows download-and-open. It then walks each top-level folder with browseFolder, which
 * recurses depth-first: files are added to the list, and each subfolder is recreated locally and
 * walked in turn. From Lollipop on, savePath is a tree Uri and folders are DocumentFiles; below
 * that, savePath is a plain path and entry names are checked with isInsideFolder. The isCancel and
 * isFail flags are shared by every level of the walk. Once either is set, the walk stops and
 * onPostExecute does not submit the list.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.EncryptUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class FolderDownloadProcessTask extends BaseAsyncTask {
    public static final String TAG = FolderDownloadProcessTask.class.getSimpleName();
    /**
     * The top-level folders to walk; null means the list was supplied ready-made.
     */
    private FsInfo[] infos;
    /**
     * Shared by every recursive browseFolder call, each of which appends to it.
     */
    private List<DownloadItem> dlList;
    private String savePath;
    /**
     * Set together when a listing comes back null or doInBackground throws; isFail also adds the
     * failure toast in onPostExecute.
     */
    private boolean isCancel = false;
    private boolean isFail = false;
    /** Share owner and privilege code of the browsed space; entries the user may not read are skipped. */
    private String owner;
    private String privilege;

    /**
     * 0 browses the user's own space; any other value browses a shared space. It also selects the
     * ApiConfig and is stored in each DownloadItem.
     */
    private int area = 0;

    public FolderDownloadProcessTask(Context context, int area, ApiConfig apicfg, FsInfo[] infos, String savePath) {
        this.context = context;
        this.area = area;
        this.apiConfig = apicfg;
        this.infos = infos;
        this.savePath = savePath;
        this.dlList = new LinkedList<DownloadItem>();
    }

    public FolderDownloadProcessTask(Context context, int area, ApiConfig apicfg, FsInfo[] infos, LinkedList<DownloadItem> downloadItems, String savePath) {
        this.context = context;
        this.area = area;
        this.apiConfig = apicfg;
        this.infos = infos;
        this.savePath = savePath;
        this.dlList = downloadItems;
    }

    /**
     * Without this constructor, owner and privilege stay null when they are passed to
     * CheckPrivilege.
     */
    public FolderDownloadProcessTask(Context context, int area, ApiConfig apicfg, FsInfo[] infos, String savePath, String owner, String privilege) {
        this(context, area, apicfg, infos, savePath);
        this.owner = owner;
        this.privilege = privilege;
    }

    /** Hands an already built list of files to the download service; no folder is walked. */
    public FolderDownloadProcessTask(Context context, int area, ApiConfig apicfg, LinkedList<DownloadItem> dlList, boolean isMultiDw, String owner, String privilege) {
        // Passes null folders and a null savePath, so doInBackground walks nothing and
        // onPostExecute submits dlList as given.
        this(context, area, apicfg, null, dlList, null);
        this.owner = owner;
        this.privilege = privilege;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        status = 0;
        try {
            ApiConfig accountConfig = ASUSWebstorage.getApiCfg("0");//download device account config
            // Returning here leaves isCancel false, so onPostExecute still submits whatever dlList
            // already holds and shows the download toast.
            if (accountConfig == null || accountConfig.enableDownloadAndOpen != 1) {
                return null;
            }
            if (infos != null && infos.length > 0) {
                for (FsInfo info : infos) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // savePath is parsed as a document-tree Uri, and each top-level folder is
                        // found or created under it by its display name.
                        DocumentFile documentFolder = DocumentFile.fromTreeUri(this.context, Uri.parse(savePath));
                        DocumentFile currentFolder = createDocumentFolder(documentFolder, info.display);
                        // The child folder's Uri string becomes the save path recorded in the
                        // DownloadItems of this branch.
                        String currentPath = currentFolder.getUri().toString();
                        browseFolder(ASUSWebstorage.getApiCfg(String.valueOf(area)), info.id, currentPath, dlList, currentFolder);
                    } else {
                        // Skips names that would resolve outside savePath, for example "../x", as
                        // well as null names.
                        if (!isInsideFolder(savePath, info.display)) {
                            continue;
                        }
                        File folder = new File(savePath, info.display);
                        browseFolder(ASUSWebstorage.getApiCfg(String.valueOf(area)), info.id, folder.getAbsolutePath(), dlList);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a failed number parse in browseFolder or a null
            // DocumentFile, marks the whole run as failed and cancelled.
            e.printStackTrace();
            isFail = true;
            isCancel = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (!isCancel) {
                onGetAllDownloadList(dlList);
            } else {
                if (isFail) {
                    Toast.makeText(context, R.string.dialog_download_failed, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast in finally is shown even when no download interface is bound or the remote call
     * throws.
     */
    protected void onGetAllDownloadList(List<DownloadItem> list) {
        try {
            if (ASUSWebstorage.downloadInterface != null) {
                ASUSWebstorage.downloadInterface.addDownloadItemList(list);
                ASUSWebstorage.downloadInterface.startDownload();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            Toast.makeText(context, R.string.download_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks the child up first so that an existing folder is reused; after creating it, the folder
     * is looked up again, which gives null if it still cannot be found.
     */
    private DocumentFile createDocumentFolder(DocumentFile currentFolder, String childFolder) {
        DocumentFile folder = currentFolder.findFile(childFolder);
        if (folder == null) {
            currentFolder.createDirectory(childFolder);
            folder = currentFolder.findFile(childFolder);
        }
        return folder;
    }

    /**
     * Walks one folder. Each file becomes a DownloadItem that records savePath, and each subfolder
     * is created under currentFolder and walked recursively. The method returns the same shared
     * list it was given.
     */
    private List<DownloadItem> browseFolder(ApiConfig apicfg, String folderId, String savePath, List<DownloadItem> dlList, DocumentFile currentFolder) {
        FolderBrowseHandler browseHandler = new FolderBrowseHandler(context, apicfg);

        BrowseFolderModel browseFolderModel = new BrowseFolderModel(apicfg, BrowseFolderModel.BrowseType.Browse,
                folderId, new File(savePath).getName(), false, false);

        //是否瀏覽自己的空間或是分享空間
        if (area != 0) {
            browseFolderModel = new BrowseFolderModel(area, BrowseFolderModel.BrowseType.ShareDataBrowse, folderId, new File(savePath).getName(),
                    false, true, FsInfo.EntryType.Folder);
        }
        browseFolderModel.setBrowsePaging(false, 1, 5000);
        // In security-app builds, the key stored with each item is the user id encrypted with AES
        // under the cloud key, not the plain user id.
        String itemKey = apicfg.userid;
        if (ConfigUtility.isSecurityApp(context)) {
            EncryptUtility encryptUtility = new EncryptUtility();
            String key = SharedPreferencesUtility.getCloudKey(context);
            itemKey = encryptUtility.encryptByAES(key, apicfg.userid);
        }
        // The listing is cached in an XML file named from the model's toString; security-app
        // builds pass no cache path.
        BrowseFolderModel browseFolderTaskResult = browseHandler.getBrowseFolderFunction(browseFolderModel, false, getSavePath(browseFolderModel.toString()));
        // Keeps track of the DocumentFile that holds this level's subfolders. After each recursive
        // call it is reset from the subfolder's parent before the next entry is handled.
        DocumentFile innerFolder = currentFolder;
        // i walks the fetched entries. The loop ends when the entries run out or when any level
        // has set a flag, so one failure stops every level above it.
        for (int i = 0; !isCancel && !isFail; i++) {
            // A null listing fails the whole download: both flags are set and progress -1 is
            // published.
            if (browseFolderTaskResult == null) {
                isFail = true;
                isCancel = true;
                publishProgress(-1);
                break;
            }
            if (browseFolderTaskResult.getFsInfos() == null || i >= browseFolderTaskResult.getFsInfos().size()) {
                break;
            } else {
                FsInfo info = browseFolderTaskResult.getFsInfos().get(i);
                // Entries the user may not read, judged from the contributor together with the
                // share owner and privilege, are skipped but do not stop the walk.
                if (!new CheckPrivilege(apicfg.userid, info.contributor, owner, privilege).canRead) {
                    continue;
                }
                if (info.entryType == FsInfo.EntryType.File) {
                    // The id and version are parsed as numbers; a non-numeric value throws out to
                    // doInBackground, which marks the run as failed.
                    dlList.add(new DownloadItem(itemKey, apicfg.deviceId, this.area, Long.parseLong(info.id),
                            savePath, info.display, info.fsize, info.fileUploadTime,
                            1, 1, Integer.parseInt(info.version)));
                } else if (info.entryType == FsInfo.EntryType.Folder) {
                    DocumentFile nextFolder = createDocumentFolder(innerFolder, info.display);
                    browseFolder(apicfg, info.id, nextFolder.getUri().toString(), dlList, nextFolder);
                    innerFolder = nextFolder.getParentFile();
                }
            }
        }
        return dlList;
    }

    /**
     * The plain-path form of the walk. Each subfolder path is built with File and checked with
     * isInsideFolder before any entry is used.
     */
    private List<DownloadItem> browseFolder(ApiConfig apicfg, String folderId, String savePath, List<DownloadItem> dlList) {
        FolderBrowseHandler browseHandler = new FolderBrowseHandler(context, apicfg);

        BrowseFolderModel browseFolderModel = new BrowseFolderModel(apicfg, BrowseFolderModel.BrowseType.Browse,
                folderId, new File(savePath).getName(), false, false);

        //是否瀏覽自己的空間或是分享空間
        if (area != 0) {
            browseFolderModel = new BrowseFolderModel(area, BrowseFolderModel.BrowseType.ShareDataBrowse, folderId, new File(savePath).getName(),
                    false, true, FsInfo.EntryType.Folder);
        }
        browseFolderModel.setBrowsePaging(false, 1, 5000);
        String itemKey = apicfg.userid;
        if (ConfigUtility.isSecurityApp(context)) {
            EncryptUtility encryptUtility = new EncryptUtility();
            String key = SharedPreferencesUtility.getCloudKey(context);
            itemKey = encryptUtility.encryptByAES(key, apicfg.userid);
        }
        BrowseFolderModel browseFolderTaskResult = browseHandler.getBrowseFolderFunction(browseFolderModel, false, getSavePath(browseFolderModel.toString()));
        for (int i = 0; !isCancel && !isFail; i++) {
            if (browseFolderTaskResult == null) {
                isFail = true;
                isCancel = true;
                publishProgress(-1);
                break;
            }
            if (browseFolderTaskResult.getFsInfos() == null || i >= browseFolderTaskResult.getFsInfos().size()) {
                break;
            } else {
                FsInfo info = browseFolderTaskResult.getFsInfos().get(i);
                if (!isInsideFolder(savePath, info.display)
                        || !new CheckPrivilege(apicfg.userid, info.contributor, owner, privilege).canRead) {
                    continue;
                }
                if (info.entryType == FsInfo.EntryType.File) {
                    dlList.add(new DownloadItem(itemKey, apicfg.deviceId, this.area, Long.parseLong(info.id),
                            savePath, info.display, info.fsize, info.fileUploadTime,
                            1, 1, Integer.parseInt(info.version)));
                } else if (info.entryType == FsInfo.EntryType.Folder) {
                    File folder = new File(savePath, info.display);
                    browseFolder(apicfg, info.id, folder.getAbsolutePath(), dlList);
                }
            }
        }
        return dlList;
    }

    /**
     * Compares canonical paths. With base /sd/dl, the name "a" gives /sd/dl/a, which starts with
     * "/sd/dl/" and returns true, while "../b" gives /sd/b and returns false. An IOException also
     * returns false.
     */
    private boolean isInsideFolder(String basePath, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(basePath).getCanonicalPath();
            String child = new File(basePath, name).getCanonicalPath();
            // The trailing separator stops a sibling such as /sd/dl2 from passing as being inside
            // /sd/dl.
            return child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the path of the XML listing cache under internal storage, or null for security-app
     * builds.
     */
    private String getSavePath(String fileName) {
        if (ConfigUtility.isSecurityApp(context)) {
            return null;
        } else {
            File folderBrowseCache = StorageUtility.getInternalFilesFile(context, "folderBrowseCache");
            File folderFile = new File(folderBrowseCache, fileName + ".xml");
            String folderPath = folderFile.getAbsolutePath();
            return folderPath;
        }
    }
}
