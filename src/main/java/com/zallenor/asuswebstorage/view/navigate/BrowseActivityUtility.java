/*
 * Static helpers behind the browse screens' file actions: download, open, delete, copy and move
 * for cloud storage entries. Download helpers check network and the account's ApiConfig flag, then
 * launch the system folder picker on API 21+ or ExternalFolderActivity on older devices. Results
 * come back to the calling Activity under the request codes declared here, so each caller must be
 * an Activity and must handle those codes in onActivityResult. Delete and move tasks tell
 * listeners by sending package-restricted broadcasts. Copy and move tasks also clear the target
 * folder's cached listing. Batch downloads leave their file and folder entries in the shared
 * static arrays fsInfos and folderInfos.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.FileCopyTask;
import com.zallenor.asuswebstorage.ansytask.FileMoveTask;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.StorageUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.others.ExternalFolderActivity;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class BrowseActivityUtility {
    /**
     * Broadcast action sent inside this app's own package after a file or folder removal finishes,
     * so open browse views can refresh.
     */
    public static final String UTILITY_REMOVE_ITEM = "BrowseActivityUtility.Remove";
    /**
     * Returns true when the screen size bucket is large or extra-large, read by masking the
     * configuration's screenLayout bits.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Broadcast action sent within the package once a move task finishes.
     */
    public static final String UTILITY_MOVE_ITEM = "BrowseActivityUtility.Move";
    /**
     * Request codes passed to startActivityForResult; the Activity receiving the result tells
     * which flow returned by these values, so each one must stay distinct.
     */
    public static final int REQUEST_CODE_PICTURE = 0;
    public static final int REQUEST_CODE_VIDEO = 1;
    public static final int REQUEST_CODE_AUDIO = 2;
    public static final int REQUEST_CODE_NOTE = 3;
    public static final int REQUEST_CODE_DOWNLOAD = 48;
    public static final int REQUEST_CODE_DOWNLOAD_FOLDER = 49;
    public static final int REQUEST_CODE_MULT_DOWNLOAD = 50;
    /**
     * REQUEST_CODE_MOVE marks a single-item move; moveToByActivityResult treats any other code as
     * a move of the adapter's selected items.
     */
    public static final int REQUEST_CODE_MOVE = 899;
    public static final int REQUEST_CODE_MULTI_MOVE = 900;
    /**
     * Used both as the request code and as the "operation" extra when TargetFolderSelectActivity
     * is opened for a copy.
     */
    public static final int REQUEST_CODE_COPY = 901;
    public static final int REQUEST_CODE_MULTIPLE_FILE = 8;
    public static final int REQUEST_CODE_MULTIPLE_PICTURE = 9;

    /**
     * File entries rebuilt by the last downloadFiles call that held at least one uncached file; a
     * batch with no such files leaves the previous contents.
     */
    public static FsInfo[] fsInfos;
    /**
     * Folder entries from the last downloadFiles batch that held a folder; otherwise unchanged,
     * like fsInfos.
     */
    public static FsInfo[] folderInfos;

    /**
     * Downloads a whole folder. The internet check comes first, then the downloadAndOpen flag of
     * apicfg; failing either shows a toast or an alert and nothing else happens. ctx is cast to
     * Activity on API 21+, so it must be one. There fsinfo is not read, and the caller receives
     * the chosen tree under REQUEST_CODE_DOWNLOAD_FOLDER.
     */
    public static void folderDownloadProcess(final Context ctx, final ApiConfig apicfg, FsInfo fsinfo) {
        if (ASUSWebstorage.haveInternet()) {
            if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {
                // API 21+ lets the user pick a target directory tree; the flags ask for read,
                // write, persistable and prefix grants on the returned URI.
                if (Build.VERSION.SDK_INT >= 21) {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    ((Activity) ctx).startActivityForResult(i, REQUEST_CODE_DOWNLOAD_FOLDER);
                } else {
                    // Older devices pick the target in ExternalFolderActivity, which gets the
                    // folder details as extras instead of a picker result.
                    Intent it = new Intent(ctx, ExternalFolderActivity.class);
                    it.putExtra("ownerId", fsinfo.owner);
                    it.putExtra("privilege", fsinfo.privilege);
                    it.putExtra("fi.display", fsinfo.display);
                    // Long.valueOf throws NumberFormatException if the id is not numeric.
                    it.putExtra("fi.id", Long.valueOf(fsinfo.id));
                    it.putExtra("fi.entryType", fsinfo.entryType.value());
                    it.putExtra("fi.isinfected", fsinfo.isinfected);
                    it.putExtra("fi.privacyrisk", fsinfo.isprivacyrisk);
                    it.putExtra("fi.privacysuspect", fsinfo.isprivacysuspect);
                    it.putExtra("type", 1);
                    it.putExtra("entityModeContributor", fsinfo.entityModeContributor);
                    it.putExtra("entityModeTeamMember", fsinfo.entityModeTeamMember);
                    ctx.startActivity(it);
                }
            } else {
                AlertDialogComponent.showMessage(ctx, null,
                        ctx.getString(R.string.package_not_allow_download_message), null);
            }
        } else {
            Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves a copy of a file already in the local cache, named by offlinePath. It uses the config
     * for account key "0", not one passed in. On API 21+ the path is not forwarded; the caller
     * gets the tree under REQUEST_CODE_DOWNLOAD. Below 21 the path travels as the "offlineFile"
     * extra.
     */
    public static void downloadOfflineFile(final Context ctx, final FsInfo fsInfo, String offlinePath) {
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        if (ASUSWebstorage.haveInternet()) {
            if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {
                if (Build.VERSION.SDK_INT >= 21) {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    ((Activity) ctx).startActivityForResult(i, REQUEST_CODE_DOWNLOAD);
                } else {
                    Intent it = new Intent(ctx, ExternalFolderActivity.class);
                    it.putExtra("ownerId", fsInfo.owner);
                    it.putExtra("privilege", fsInfo.privilege);
                    it.putExtra("fi.display", fsInfo.display);
                    it.putExtra("fi.id", Long.valueOf(fsInfo.id));
                    it.putExtra("fi.si", fsInfo.fsize);
                    it.putExtra("offlineFile", offlinePath);
                    ctx.startActivity(it);
                }
            } else {
                AlertDialogComponent.showMessage(ctx, null,
                        ctx.getString(R.string.package_not_allow_download_message), null);
            }
        } else {
            Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads one file, reusing a cached copy when one matches. Order: config flag, then cache
     * lookup, then internet check. A cache hit is passed to downloadOfflineFile, which checks
     * internet and config again before it opens the picker.
     */
    public static void downloadFile(final Context ctx, FsInfo fs) {
        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
        if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {

            // Extension is the lowercased text after the last dot; "Report.PDF" gives "pdf". A
            // name with no dot, or only a leading dot such as ".profile" (pDot 0), gives "".
            String fileExt = fs.display;
            int pDot = fileExt.lastIndexOf(".");
            if (pDot > 0) {
                fileExt = fileExt.substring(pDot + 1).toLowerCase();
            } else {
                fileExt = "";
            }

            // The server's last-write time is taken as seconds and scaled to milliseconds, so it
            // can be compared with File.lastModified(); a missing or unparsable value leaves 0.
            long lastwrittime = 0;
            try {
                lastwrittime = Long.parseLong(fs.attribute.getLastwritetime())*1000;
            } catch (Exception e) {}

            // Security app builds name the cache file with the Base64 of the id rather than the
            // raw id.
            String FS_ID = "";
            if(ConfigUtility.isSecurityApp(ctx))
                FS_ID = Base64.encodeToBase64String(fs.id);
            else
                FS_ID = fs.id;

            // Cache name is id.lastwrite.ext; id "123", write time "1700000000", "a.PDF" gives
            // "123.1700000000000.pdf" in the cache directory.
            File offFI = new File(StorageUtility.getCacheDir(ctx), FS_ID + "." + lastwrittime + "." + fileExt);

            // A hit needs both the size and the modification time in milliseconds to equal the
            // server's values, so a partial or stale file is downloaded again.
            if (offFI.length() == fs.fsize && offFI.lastModified() == lastwrittime){
                downloadOfflineFile(ctx, fs, offFI.getAbsolutePath());
                return;
            }

            if (ASUSWebstorage.haveInternet()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    ((Activity) ctx).startActivityForResult(i, REQUEST_CODE_DOWNLOAD);
                } else {
                    // Below API 21 ExternalFolderActivity gets the file's id, size, upload time
                    // and risk flags; "type" 1 is passed just as folderDownloadProcess passes it.
                    Intent it = new Intent(ctx, ExternalFolderActivity.class);
                    it.putExtra("fi.display", fs.display);
                    it.putExtra("fi.id", Long.valueOf(fs.id));
                    it.putExtra("fi.si", fs.fsize);
                    it.putExtra("fi.fileUploadTime", Long.valueOf(fs.fileUploadTime));
                    it.putExtra("fi.isinfected", fs.isinfected);
                    it.putExtra("fi.privacyrisk", fs.isprivacyrisk);
                    it.putExtra("fi.privacysuspect", fs.isprivacysuspect);
                    it.putExtra("type", 1);
                    ctx.startActivity(it);
                }
            } else {
                Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        } else {
            AlertDialogComponent.showMessage(ctx, null,
                    ctx.getString(R.string.package_not_allow_download_message), null);
        }
    }

    /**
     * Batch download of files and folders. Each entry's fields go into parallel lists that share
     * one index, then become arrays in a single Intent. Entries of other types, such as saved
     * searches, are skipped. Nothing starts unless checkNetwork ends true, which needs at least
     * one queued entry and a connection at every check.
     */
    public static void downloadFiles(final Context ctx, ApiConfig apicfg, ArrayList<FsInfo> fs) {
        if (apicfg != null && apicfg.enableDownloadAndOpen == 1) {
            ArrayList<String> fileName = new ArrayList<>();
            ArrayList<Long> fileId = new ArrayList<>();
            ArrayList<Long> fileSize = new ArrayList<>();
            ArrayList<Long> fileUploadTime = new ArrayList<>();
            ArrayList<Boolean> fileInfected = new ArrayList<>();
            ArrayList<Boolean> filePrivacyRisk = new ArrayList<>();
            ArrayList<Boolean> filePrivacySuspect = new ArrayList<>();
            ArrayList<String> fileOwner = new ArrayList<>();
            ArrayList<String> filePrivilege = new ArrayList<>();
            ArrayList<String> fileContributor = new ArrayList<>();
            ArrayList<String> fileTeamMember = new ArrayList<>();
            ArrayList<String> folderName = new ArrayList<>();
            ArrayList<Long> folderId = new ArrayList<>();
            ArrayList<Boolean> folderInfected = new ArrayList<>();
            ArrayList<Boolean> folderPrivacyRisk = new ArrayList<>();
            ArrayList<Boolean> folderPrivacySuspect = new ArrayList<>();
            ArrayList<String> folderOwner = new ArrayList<>();
            ArrayList<String> folderPrivilege = new ArrayList<>();
            ArrayList<String> folderContributor = new ArrayList<>();
            ArrayList<String> folderTeamMember = new ArrayList<>();

            // Stays false for an empty list, for a list with only skipped or cached entries, and
            // whenever a check fails and breaks the loop, so no picker opens.
            boolean checkNetwork = false;
            for(int i = 0; i < fs.size(); i++) {
                if (fs.get(i).entryType == FsInfo.EntryType.File) {
                    String fileExt = fs.get(i).display;
                    int pDot = fileExt.lastIndexOf(".");
                    if (pDot > 0) {
                        fileExt = fs.get(i).display.substring(pDot + 1).toLowerCase();
                    } else {
                        fileExt = "";
                    }

                    long lastwrittime = 0;
                    try {
                        lastwrittime = Long.parseLong(fs.get(i).attribute.getLastwritetime()) * 1000;
                    } catch (Exception e) {
                    }

                    String FS_ID = "";
                    if (ConfigUtility.isSecurityApp(ctx))
                        FS_ID = Base64.encodeToBase64String(fs.get(i).id);
                    else
                        FS_ID = fs.get(i).id;

                    File offFI = new File(StorageUtility.getCacheDir(ctx), FS_ID + "." + lastwrittime + "." + fileExt);

                    // Below API 21 a cache hit hands this one file to downloadOfflineFile and skips
                    // it, so it is neither added to the batch nor counted toward checkNetwork.
                    if (Build.VERSION.SDK_INT < 21 && offFI.length() == fs.get(i).fsize && offFI.lastModified() == lastwrittime) {
                        downloadOfflineFile(ctx, fs.get(i), offFI.getAbsolutePath());
                        continue;
                    }
                    // The connection is checked again for each entry; a failure shows a toast once
                    // and breaks, dropping the whole batch, including entries queued so far.
                    if (ASUSWebstorage.haveInternet()) {
                        checkNetwork = true;
                    } else {
                        Toast.makeText(ctx, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                        checkNetwork = false;
                        break;
                    }

                    // Every list below gets exactly one add per queued file, so index j refers to
                    // the same file in all of them.
                    fileName.add(fs.get(i).display);
                    fileId.add(Long.valueOf(fs.get(i).id));
                    fileSize.add(fs.get(i).fsize);
                    fileUploadTime.add(fs.get(i).fileUploadTime);
                    fileInfected.add(fs.get(i).isinfected);
                    filePrivacyRisk.add(fs.get(i).isprivacyrisk);
                    filePrivacySuspect.add(fs.get(i).isprivacysuspect);
                    fileOwner.add(fs.get(i).owner);
                    filePrivilege.add(fs.get(i).privilege);
                    fileContributor.add(fs.get(i).entityModeContributor);
                    fileTeamMember.add(fs.get(i).entityModeTeamMember);
                } else if (fs.get(i).entryType == FsInfo.EntryType.Folder) {
                    if (ASUSWebstorage.haveInternet()) {
                        checkNetwork = true;
                    } else {
                        Toast.makeText(ctx, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                        checkNetwork = false;
                        break;
                    }

                    folderName.add(fs.get(i).display);
                    // Folder ids are parsed with Long.parseLong; a non-numeric id throws and ends
                    // the whole call.
                    folderId.add(Long.parseLong(fs.get(i).id));
                    folderInfected.add(fs.get(i).isinfected);
                    folderPrivacyRisk.add(fs.get(i).isprivacyrisk);
                    folderPrivacySuspect.add(fs.get(i).isprivacysuspect);
                    folderOwner.add(fs.get(i).owner);
                    folderPrivilege.add(fs.get(i).privilege);
                    folderContributor.add(fs.get(i).entityModeContributor);
                    folderTeamMember.add(fs.get(i).entityModeTeamMember);
                }
            }

            if (checkNetwork) {
                // i carries the batch as array extras; "all_download" marks it as a multi-item
                // request.
                Intent i = new Intent();
                i.putExtra("all_download", true);
                if (!fileName.isEmpty()) {
                    // fsInfos is rebuilt from the lists as fresh FsInfo objects holding just these
                    // fields, so other fields of the caller's entries are not carried over.
                    fsInfos = new FsInfo[fileName.size()];
                    String[] fileNameBuffer = new String[fileName.size()];
                    fileName.toArray(fileNameBuffer);
                    long[] fileIdBuffer = new long[fileId.size()];
                    long[] fileSizeBuffer = new long[fileSize.size()];
                    long[] fileUploadTimeBuffer = new long[fileUploadTime.size()];
                    boolean[] fileInfectedBuffer = new boolean[fileInfected.size()];
                    boolean[] filePrivacyRiskBuffer = new boolean[filePrivacyRisk.size()];
                    boolean[] filePrivacySuspectBuffer = new boolean[filePrivacySuspect.size()];
                    String[] fileOwnerBuffer = new String[fileOwner.size()];
                    fileOwner.toArray(fileOwnerBuffer);
                    String[] filePrivilegeBuffer = new String[filePrivilege.size()];
                    filePrivilege.toArray(filePrivilegeBuffer);
                    String[] fileContributorBuffer = new String[fileContributor.size()];
                    fileContributor.toArray(fileContributorBuffer);
                    String[] fileTeamMemberBuffer = new String[fileTeamMember.size()];
                    fileTeamMember.toArray(fileTeamMemberBuffer);
                    // One pass fills both the static FsInfo array and the primitive arrays;
                    // putExtra needs long[] and boolean[] rather than boxed lists.
                    for (int j = 0; j < fsInfos.length; j++) {
                        fsInfos[j] = new FsInfo();
                        fsInfos[j].display = fileName.get(j);
                        fsInfos[j].id = String.valueOf(fileId.get(j));
                        fsInfos[j].fsize = fileSize.get(j);
                        fsInfos[j].fileUploadTime = fileUploadTime.get(j);
                        fsInfos[j].entryType = FsInfo.EntryType.File;
                        fsInfos[j].isinfected = fileInfected.get(j);
                        fsInfos[j].isprivacyrisk = filePrivacyRisk.get(j);
                        fsInfos[j].isprivacysuspect = filePrivacySuspect.get(j);
                        fsInfos[j].owner = fileOwner.get(j);
                        fsInfos[j].privilege = filePrivilege.get(j);
                        fsInfos[j].entityModeContributor = fileContributor.get(j);
                        fsInfos[j].entityModeTeamMember = fileTeamMember.get(j);

                        fileIdBuffer[j] = fileId.get(j);
                        fileSizeBuffer[j] = fileSize.get(j);
                        fileUploadTimeBuffer[j] = fileUploadTime.get(j);
                        fileInfectedBuffer[j] = fileInfected.get(j);
                        filePrivacyRiskBuffer[j] = filePrivacyRisk.get(j);
                        filePrivacySuspectBuffer[j] = filePrivacySuspect.get(j);
                    }
                    i.putExtra("fi.display", fileNameBuffer);
                    i.putExtra("fi.id", fileIdBuffer);
                    i.putExtra("fi.si", fileSizeBuffer);
                    i.putExtra("fi.fileUploadTime", fileUploadTimeBuffer);
                    i.putExtra("fi.isinfected", fileInfectedBuffer);
                    i.putExtra("fi.privacyrisk", filePrivacyRiskBuffer);
                    i.putExtra("fi.privacysuspect", filePrivacySuspectBuffer);
                    i.putExtra("fi.owner", fileOwnerBuffer);
                    i.putExtra("fi.privilege", filePrivilegeBuffer);
                    i.putExtra("fi.entityModeContributor", fileContributorBuffer);
                    i.putExtra("fi.entityModeTeamMember", fileTeamMemberBuffer);
                }

                if (!folderName.isEmpty()) {
                    // Rebuilt the same way as fsInfos, with one FsInfo per queued folder.
                    folderInfos = new FsInfo[folderId.size()];
                    String[] folderNameBuffer = new String[folderName.size()];
                    folderName.toArray(folderNameBuffer);
                    long[] folderIdBuffer = new long[folderId.size()];
                    boolean[] folderInfectedBuffer = new boolean[folderInfected.size()];
                    boolean[] folderPrivacyRiskBuffer = new boolean[folderPrivacyRisk.size()];
                    boolean[] folderPrivacySuspectBuffer = new boolean[folderPrivacySuspect.size()];
                    String[] folderOwnerBuffer = new String[folderOwner.size()];
                    folderOwner.toArray(folderOwnerBuffer);
                    String[] folderPrivilegeBuffer = new String[folderPrivilege.size()];
                    folderPrivilege.toArray(folderPrivilegeBuffer);
                    String[] folderContributorBuffer = new String[folderContributor.size()];
                    folderContributor.toArray(folderContributorBuffer);
                    String[] folderTeamMemberBuffer = new String[folderTeamMember.size()];
                    folderTeamMember.toArray(folderTeamMemberBuffer);
                    for (int j = 0; j < folderInfos.length; j++) {
                        folderInfos[j] = new FsInfo();
                        folderInfos[j].id = String.valueOf(folderId.get(j));
                        folderInfos[j].display = folderName.get(j);
                        folderInfos[j].entryType = FsInfo.EntryType.Folder;
                        folderInfos[j].isinfected = folderInfected.get(j);
                        folderInfos[j].isprivacyrisk = folderPrivacyRisk.get(j);
                        folderInfos[j].isprivacysuspect = folderPrivacySuspect.get(j);
                        folderInfos[j].owner = folderOwner.get(j);
                        folderInfos[j].privilege = folderPrivilege.get(j);
                        folderInfos[j].entityModeContributor = folderContributor.get(j);
                        folderInfos[j].entityModeTeamMember = folderTeamMember.get(j);

                        folderIdBuffer[j] = folderId.get(j);
                        folderInfectedBuffer[j] = folderInfected.get(j);
                        folderPrivacyRiskBuffer[j] = folderPrivacyRisk.get(j);
                        folderPrivacySuspectBuffer[j] = folderPrivacySuspect.get(j);
                    }
                    i.putExtra("folder.display", folderNameBuffer);
                    i.putExtra("folder.id", folderIdBuffer);
                    i.putExtra("folder.isinfected", folderInfectedBuffer);
                    i.putExtra("folder.privacyrisk", folderPrivacyRiskBuffer);
                    i.putExtra("folder.privacysuspect", folderPrivacySuspectBuffer);
                    i.putExtra("folder.owner", folderOwnerBuffer);
                    i.putExtra("folder.privilege", folderPrivilegeBuffer);
                    i.putExtra("folder.entityModeContributor", folderContributorBuffer);
                    i.putExtra("folder.entityModeTeamMember", folderTeamMemberBuffer);
                }

                // API 21+ opens the tree picker under REQUEST_CODE_MULT_DOWNLOAD; below 21 the
                // batch Intent is sent to ExternalFolderActivity.
                if (Build.VERSION.SDK_INT >= 21) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    ((Activity) ctx).startActivityForResult(intent, REQUEST_CODE_MULT_DOWNLOAD);
                } else {
                    i.putExtra("type", 1);
                    i.setClass(ctx, ExternalFolderActivity.class);
                    ctx.startActivity(i);
                }
            }
        } else {
            AlertDialogComponent.showMessage(ctx, null,
                    ctx.getString(R.string.package_not_allow_download_message), null);
        }
    }

    /**
     * Asks for confirmation and then deletes one entry with FileRemoveTask. A saved search's
     * display text is parsed by Search to show its name. Project-space folders get their own fixed
     * message. The dialog closes as soon as the task starts, without waiting for it.
     */
    public static void showFileRemoveDialog(final Context ctx, final ApiConfig apicfg, final FsInfo fsinfo) {
        final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(ctx);
        String message = "";
        if (fsinfo.entryType == FsInfo.EntryType.SavedSearch) {
            Search search = new Search(fsinfo.display);
            message = String.format(ctx.getString(R.string.dialog_delete_confirm), search.getName());
        } else if(fsinfo.isProjectSpaceFolder)
        {
            message = String.format("您確定要刪除 %s嗎?\n專案資料夾的檔案刪除後，將無法至資源回收桶還原。",fsinfo.display);
        }else{
            message = String.format(ctx.getString(R.string.dialog_delete_confirm), fsinfo.display);
        }
        materialDialogComponent.showMessage(
                ctx.getString(R.string.long_click_delete),
                message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The subclass hooks onFinish so the UTILITY_REMOVE_ITEM broadcast is sent
                        // after the task's own finish handling; setPackage keeps it inside this
                        // app.
                        new FileRemoveTask(ctx, apicfg, fsinfo) {
                            @Override
                            protected void onFinish() {
                                super.onFinish();
                                Intent intent = new Intent(UTILITY_REMOVE_ITEM);
                                intent.setPackage(ctx.getPackageName());
                                ctx.sendBroadcast(intent);
                            }
                        }.execute(null, (Void)null);
                        materialDialogComponent.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                    }
                });
        materialDialogComponent.show();
    }

    /**
     * Like showFileRemoveDialog but for folders. The entry is looked up by position in the
     * adapter's list both when the dialog is built and again on confirm. The list must not shift
     * in between, or the wrong folder is removed.
     */
    public static void showFolderRemoveDialog(final Context ctx, final ApiConfig apicfg, final FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, final int position, final BrowseFolderModel browseFolderModel) {
        final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(ctx);
        String message;
        if(fsInfoRecyclerViewAdapter.getList().get(position).isProjectSpaceFolder)
        {
            message = String.format("您確定要刪除 %s嗎?\n專案資料夾的檔案刪除後，將無法至資源回收桶還原。",fsInfoRecyclerViewAdapter.getList().get(position).display);
        }else{
            message = String.format(ctx.getString(R.string.dialog_delete_confirm), fsInfoRecyclerViewAdapter.getList().get(position).display);
        }
        materialDialogComponent.showMessage(
                ctx.getString(R.string.long_click_delete),
                message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the folder id is passed, taken from the adapter list at confirm
                        // time.
                        new FolderRemoveTask(ctx, apicfg, fsInfoRecyclerViewAdapter.getList().get(position).id) {
                            @Override
                            protected void onRemoveSuccess() {
                                // On success the model's cached listing is dropped before the
                                // broadcast, so a view that reloads on UTILITY_REMOVE_ITEM finds
                                // no cached listing in the model.
                                super.onRemoveSuccess();
                                browseFolderModel.removeBtoCache();
                                Intent intent = new Intent(UTILITY_REMOVE_ITEM);
                                intent.setPackage(ctx.getPackageName());
                                ctx.sendBroadcast(intent);
                            }
                        }.execute(null, (Void)null);

                        materialDialogComponent.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                    }
                });
        materialDialogComponent.show();
    }
    /**
     * Opens TargetFolderSelectActivity to pick a copy destination, but only once itemCount equals
     * alertCount; otherwise it does nothing. context must be a BaseDrawerActivity, since its
     * nowBrowseType is read through a cast. The chosen target returns under REQUEST_CODE_COPY.
     */
    public static void copyFile(Context context,ApiConfig apiConfig,ArrayList<String> fileIds, ArrayList<String> folderIds, String owner, int itemCount, int alertCount,boolean isGroupAware) {
        if (itemCount == alertCount) {
            // owner is sent as "provide_user_id"; apiConfig is not read here.
            String provideId = owner;
            Bundle bundle = new Bundle();
            bundle.putInt("operation", BrowseActivityUtility.REQUEST_CODE_COPY);
            bundle.putStringArrayList("fileIds", fileIds);
            bundle.putStringArrayList("folderIds", folderIds);
            bundle.putString("provide_user_id", provideId);

            // These browse types always copy as group aware
            if(((BaseDrawerActivity)context).nowBrowseType == -516
                    || ((BaseDrawerActivity)context).nowBrowseType == -521
                    || ((BaseDrawerActivity)context).nowBrowseType == -522
            ){
                bundle.putBoolean("is_group_aware", true);
            }else {
                bundle.putBoolean("is_group_aware", isGroupAware);
            }

            Intent intent = new Intent(context, TargetFolderSelectActivity.class);
            intent.putExtras(bundle);
            ((Activity)context).startActivityForResult(intent, BrowseActivityUtility.REQUEST_CODE_COPY);
        }
    }
    /**
     * Runs the copy once the target is known, and skips it when both id lists are empty. When the
     * task finishes, the cached listing of the task's parent folder is cleared and the adapter is
     * told to redraw.
     */
    public static void copyToByActivityResult(Context ctx,ApiConfig apiConfig,final FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, ArrayList<String> fileIds, ArrayList<String> folderIds, String targetId, boolean isGroupAware,String sourceId, String owner) {
        if (!fileIds.isEmpty() || !folderIds.isEmpty()) {
            new FileCopyTask(ctx, apiConfig, fileIds, folderIds, targetId, isGroupAware,sourceId, owner) {
                @Override
                protected void onFinish() {
                    super.onFinish();

                    clearFolderCache(this.apiConfig, parent);
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                }
            }.execute(null, (Void)null);
        }
    }
    /**
     * Opens the target folder picker, tagged with operation REQUEST_CODE_MULTI_MOVE, while the
     * result comes back under the caller's code; apicfg and fileIds are not read.
     */
    public static void moveToFunction(Context ctx, ApiConfig apicfg, ArrayList<String> fileIds, int code){
        Intent intent = new Intent(ctx, TargetFolderSelectActivity.class);
        intent.putExtra("operation", BrowseActivityUtility.REQUEST_CODE_MULTI_MOVE);
        ((Activity)ctx).startActivityForResult(intent, code);
    }

    /**
     * Builds the move list and starts FileMoveTask. For REQUEST_CODE_MOVE it is just fsInfo. For
     * any other code the adapter's selected items are used, unless targetId equals browseFolder
     * while items are selected. Then the list stays empty; e.g. two items selected and the current
     * folder picked as target gives an empty list. The task runs in every case.
     */
    public static void moveToByActivityResult(final Context ctx, final ApiConfig apicfg, final FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, String targetId, boolean isGroupAware,int code, FsInfo fsInfo, String browseFolder) {
        ArrayList<FsInfo> fileids = new ArrayList<>();
        if (code == BrowseActivityUtility.REQUEST_CODE_MOVE) {
            fileids.add(fsInfo);
        } else {
            if (!targetId.equals(browseFolder) || fsInfoRecyclerViewAdapter.getSelectItems() == null ||  fsInfoRecyclerViewAdapter.getSelectItems().size() <= 0) {
                if (fsInfoRecyclerViewAdapter.getSelectItems() != null && fsInfoRecyclerViewAdapter.getSelectItems().size() > 0) {
                    for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
                        fileids.add(fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i));
                    }
                }
            }
        }
        // When the task finishes, the parent folder's cache is cleared, then UTILITY_MOVE_ITEM is
        // broadcast inside the package using the task's context.
        new FileMoveTask(ctx, apicfg, fsInfoRecyclerViewAdapter, fileids, targetId, isGroupAware) {
            @Override
            protected void onFinish() {
                super.onFinish();
                clearFolderCache(this.apiConfig, parent);
                Intent intent = new Intent(UTILITY_MOVE_ITEM);
                intent.setPackage(this.context.getPackageName());
                this.context.sendBroadcast(intent);
            }
        }.execute(null, (Void)null);
    }

    /**
     * Opens a file, preferring a local offline copy recorded by OfflineFileListHelper. If none
     * exists on disk, DownloadAndOpenTask2 fetches it and opens it.
     */
    public static void openFile(Context context,ApiConfig apicfg,final FsInfo fi) {
        OfflineItem item = OfflineFileListHelper.getExistOfflineItem(context, fi.id);

        File offlineFile = null;
        if (item != null) {
            // The path is item.path followed directly by the display name, so a stored path needs
            // its trailing separator.
            offlineFile = new File(item.path + fi.display);
        }
        // A recorded offline item whose file is gone from disk falls through to the download
        // branch.
        if (offlineFile != null && offlineFile.exists()) {
            ASUSWebstorage.openFile(context, offlineFile, fi.display.trim());
        } else {
            long lastwrittime = 0;

            try {
                // Seconds become milliseconds here as in downloadFile; a parse failure is logged
                // through AccessLogUtility and the task gets 0.
                lastwrittime = Long.parseLong(fi.attribute.getLastwritetime()) * 1000;
            } catch (Exception e) {
                AccessLogUtility.showErrorMessage(true, "open file", "convert value type error", null);
            }
            // fi.id must be numeric; Long.parseLong throws before the task is created otherwise.
            new DownloadAndOpenTask2(context, 0, apicfg, Long.parseLong(fi.id), fi.display, fi.fsize, lastwrittime).execute(null, (Void)null);
        }
    }

    /**
     * Drops the cached listing of one folder. A bare folder FsInfo is built from the id, then a
     * BrowseFolderModel is given page 1 with the global paging settings and the account's saved
     * sort order before removeBtoCache is called. apicfg.userid selects the account settings.
     */
    private static void clearFolderCache(ApiConfig apicfg, String folderId) {
        FsInfo fs = new FsInfo();
        fs.id = folderId;
        fs.entryType = FsInfo.EntryType.Folder;
        AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
        BrowseFolderModel fm = new BrowseFolderModel(apicfg, fs);
        fm.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        fm.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        fm.removeBtoCache();
    }
}
