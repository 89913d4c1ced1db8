/*
 * Turns file-menu selections into actions on a cloud file or folder (FsInfo).
 * contextMenuActionPerform maps the chosen menu icon id to a callback on one of two optional
 * listeners, and the hosting screen then calls the matching public method here, such as
 * downloadItem, openItem or copyShareLink. Most of those methods first run the same policy gate
 * built from ApiConfig and the item's flags: items flagged as a privacy risk or suspect, and
 * infected items, get an alert dialog instead of the action. Allowed actions go on to
 * BrowseActivityUtility, dialogs, activities or background tasks. Creating a share link chains
 * openPublicShare, then getShareLink, through listener callbacks.
 */
package com.zallenor.asuswebstorage.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.DirectUploadTask;
import com.zallenor.asuswebstorage.ansytask.FileOfflineTask;
import com.zallenor.asuswebstorage.ansytask.GetAclTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.LoginTask;
import com.zallenor.asuswebstorage.ansytask.MarkTask;
import com.zallenor.asuswebstorage.ansytask.RejectSharingTask;
import com.zallenor.asuswebstorage.ansytask.SetAclTask;
import com.zallenor.asuswebstorage.handler.ShareFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.model.ShareDataModel;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;
import com.zallenor.asuswebstorage.view.common.OxOfficeActivity;
import com.zallenor.asuswebstorage.view.common.PDFPreviewActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FileHistoryActivity;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;

import org.apache.commons.io.FileUtils;

/**
 * Holds only a context and the two listeners. Most action methods take their own Context and
 * ApiConfig. uploadSampleDocument and renewToken instead use the stored context and the config
 * returned by ASUSWebstorage.getApiCfg("0").
 */
public class FsMenuComponent {
    /**
     * Set once by the constructor. uploadSampleDocument reads it for the cache directory and the
     * assets, and renewToken reads it for LoginTask.
     */
    protected Context context;
    /**
     * Either listener may be left null; contextMenuActionPerform skips the switch of any listener
     * that is not set.
     */
    private OnMenuItemClickListener clickListener;
    private OnRecycleBinMenuItemClickListener onRecycleBinMenuItemClickListener;

    public FsMenuComponent(Context context) {
        this.context = context;
    }

    /**
     * A replacement takes effect on the next menu tap, and null switches the main dispatch off.
     */
    public void setOnItemClickListener(OnMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Null switches the recycle-bin dispatch off; the main listener is unaffected.
     */
    public void setRecycleBinMenuItemListener(OnRecycleBinMenuItemClickListener clickListener){
        this.onRecycleBinMenuItemClickListener = clickListener;
    }

    /**
     * itemId is the drawable resource id of the chosen entry's icon, not a menu item id. The main
     * listener is tried first, then the recycle-bin listener. icon_menu_delete appears in both
     * switches, so when both listeners are set, one delete tap reaches onDeleteClick on each. An
     * id that matches no case does nothing.
     */
    @SuppressLint("NonConstantResourceId")
    void contextMenuActionPerform(FsInfo fsInfo, int itemId, int position) {
        if (clickListener != null) {
            switch (itemId) {
                case R.drawable.icon_menu_quit: {
                    clickListener.onRejectShareClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_delete: {
                    clickListener.onDeleteClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_preview: {
                    clickListener.onOpenClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_download_operating: {
                    clickListener.onDownloadClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_office_operating: {
                    clickListener.onOfficeOpenClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_link: {
                    clickListener.onShare(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_comment: {
                    clickListener.onMessageClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_copylink_operating: {
                    clickListener.onCopyShareLink(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_move_operating: {
                    clickListener.onMoveClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_rename: {
                    clickListener.onRenameClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_copy_operating: {
                    clickListener.onCopyClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_version: {
                    clickListener.onVersionClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_starred: {
                    clickListener.onStarClick(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_filesoffline: {
                    clickListener.onOfflineClick(fsInfo);
                    break;
                }
                case R.drawable.icon_add_folder: {
                    clickListener.onCreateFolder(fsInfo);
                    break;
                }
                case R.drawable.icon_add_txt: {
                    clickListener.onUploadNote(fsInfo);
                    break;
                }
                case R.drawable.icon_add_camera: {
                    clickListener.onUploadPicture(fsInfo);
                    break;
                }
                case R.drawable.icon_add_video: {
                    clickListener.onUploadVideo(fsInfo);
                    break;
                }
                case R.drawable.icon_add_record: {
                    clickListener.onUploadAudio(fsInfo);
                    break;
                }
                case R.drawable.icon_add_file: {
                    clickListener.onUploadFile(fsInfo);
                    break;
                }
                case R.drawable.icon_odf_doc: {
                    clickListener.onCreateDoc(fsInfo);
                    break;
                }
                case R.drawable.icon_odf_sheet: {
                    clickListener.onCreateSheet(fsInfo);
                    break;
                }
                case R.drawable.icon_odf_ppt: {
                    clickListener.onCreatePPT(fsInfo);
                    break;
                }
            }
        }

        if (onRecycleBinMenuItemClickListener != null) {
            switch (itemId) {
                case R.drawable.icon_menu_restore: {
                    onRecycleBinMenuItemClickListener.onRestore(fsInfo);
                    break;
                }
                case R.drawable.icon_menu_delete: {
                    onRecycleBinMenuItemClickListener.onDeleteClick(fsInfo);
                    break;
                }
            }
        }
    }

    /**
     * Downloads the item as a folder or as a file after the policy checks. When browsing type -518
     * it first rewrites fields of selectedFsInfo in place, so the caller's object is changed.
     */
    public void downloadItem(Context context, ApiConfig apiCfg, FsInfo selectedFsInfo) {
        // The action goes ahead unless the item is flagged as a risk or suspect while
        // enablePrivacyRiskAlarm and blockPrivacyRiskDownload both equal 1. For example, a
        // risk-flagged file with alarm 1 and block 0 still downloads.
        if (!(selectedFsInfo.isprivacyrisk || selectedFsInfo.isprivacysuspect) || !(apiCfg.enablePrivacyRiskAlarm == 1 && apiCfg.blockPrivacyRiskDownload == 1)) {
            // Infected items are refused only under that same pair of settings, unlike move or
            // rename, which need only the alarm setting.
            if (selectedFsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1 && apiCfg.blockPrivacyRiskDownload == 1) {
                AlertDialogComponent.showMessage(context,
                        context.getString(R.string.file_long_click_download_to),
                        context.getString(R.string.data_infected_download_deny),
                        context.getString(R.string.Btn_confirm), null);
            } else {
                // The cast requires context to be a BaseDrawerActivity. When its nowBrowseType
                // equals -518, a ShareCollection is built from display. Its entry id, display,
                // entry type and area are written back into selectedFsInfo before the type branch
                // below reads entryType.
                if (((BaseDrawerActivity) context).nowBrowseType == -518) {
                    ShareCollection collection = new ShareCollection(selectedFsInfo.display);
                    selectedFsInfo.id = String.valueOf(collection.getEntryId());
                    selectedFsInfo.display = collection.getDisplay();
                    selectedFsInfo.entryType = collection.getEntryType();
                    selectedFsInfo.area = collection.getArea();
                }
                // Folders go through the folder download flow with apiCfg, and files are
                // downloaded from the FsInfo alone. Any other entry type only shows an "Error"
                // toast.
                if (selectedFsInfo.entryType == FsInfo.EntryType.Folder) {
                    BrowseActivityUtility.folderDownloadProcess(context, apiCfg, selectedFsInfo);
                } else if (selectedFsInfo.entryType == FsInfo.EntryType.File) {
                    BrowseActivityUtility.downloadFile(context, selectedFsInfo);
                } else {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // An item flagged as a risk gets the sensitive message; an item flagged only as
            // suspect gets the doubts message.
            AlertDialogComponent.showMessage(
                    context,
                    context.getString(R.string.file_long_click_download_to),
                    context.getString(selectedFsInfo.isprivacyrisk ? R.string.omniprotect_a_sensitive_nodownload
                            : R.string.omniprotect_a_doubts_nodownload), context.getString(R.string.Btn_confirm),
                    null);
        }
    }

    /**
     * Works on the adapter row at position rather than on a passed FsInfo. Folders get the folder
     * removal dialog with the adapter, position and folderModel. Files get the file dialog with
     * just that row, and other types get an "Error" toast. No privacy or infection gate applies
     * here.
     */
    public void deleteItem(
            Context context,
            ApiConfig apiCfg,
            FsInfoRecyclerViewAdapter refreshInfoList,
            int position,
            BrowseFolderModel folderModel) {
        if (refreshInfoList.getList().get(position).entryType == FsInfo.EntryType.Folder) {
            BrowseActivityUtility.showFolderRemoveDialog(context, apiCfg, refreshInfoList, position, folderModel);
        } else if (refreshInfoList.getList().get(position).entryType == FsInfo.EntryType.File) {
            BrowseActivityUtility.showFileRemoveDialog(context, apiCfg, refreshInfoList.getList().get(position));
        } else {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The gate here needs only enablePrivacyRiskAlarm == 1, whatever blockPrivacyRiskDownload
     * holds. With the alarm on, risk, suspect and infected items are all refused; with it off,
     * every item moves.
     */
    public void moveItem(Context context, ApiConfig apiCfg, FsInfo fsInfo) {
        if (!(fsInfo.isprivacyrisk || fsInfo.isprivacysuspect) || !(apiCfg.enablePrivacyRiskAlarm == 1)) {
            if (fsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context, context.getString(R.string.btn_move),
                        context.getString(R.string.virus_cannot_move), context.getString(R.string.Btn_confirm), null);
            } else {
                // moveToFunction takes a list of ids, so the single item is wrapped in a
                // one-element list. The value 899 is passed through unchanged.
                ArrayList<String> idList = new ArrayList<>();
                idList.add(fsInfo.id);
                BrowseActivityUtility.moveToFunction(context, apiCfg, idList, 899);
            }
        } else {
            AlertDialogComponent.showMessage(context, context.getString(R.string.btn_move),
                    context.getString(R.string.risk_cannot_move), context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * The entry type comes from selectedFsInfo, but the current name shown in the rename dialog is
     * read from the adapter row at position, so both must refer to the same item. Only the file
     * dialog receives folderModel. Entries that are neither file nor folder pass the gate and then
     * nothing happens.
     */
    public void renameItem(Context context, ApiConfig apiCfg, FsInfoRecyclerViewAdapter refreshInfoList, FsInfo selectedFsInfo, int position, InputFileNameDialog inputFileNameDialog, BrowseFolderModel folderModel) {
        if (!(selectedFsInfo.isprivacyrisk || selectedFsInfo.isprivacysuspect) || !(apiCfg.enablePrivacyRiskAlarm == 1)) {
            if (selectedFsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context, context.getString(R.string.long_click_rename),
                        context.getString(R.string.virus_cannot_rename), context.getString(R.string.Btn_confirm), null);
            } else {
                if (selectedFsInfo.entryType == FsInfo.EntryType.Folder) {
                    inputFileNameDialog.showCloudFolderRenameDialog(apiCfg, refreshInfoList, position, refreshInfoList.getList().get(position).display);
                } else if (selectedFsInfo.entryType == FsInfo.EntryType.File) {
                    inputFileNameDialog.showCloudFileRenameDialog(apiCfg, refreshInfoList, position, folderModel, refreshInfoList.getList().get(position).display);
                }
            }
        } else {
            AlertDialogComponent.showMessage(context, context.getString(R.string.long_click_rename),
                    context.getString(R.string.risk_cannot_rename), context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * Uses the alarm-only gate. The item's id goes into exactly one of the two id lists, chosen by
     * entry type. Any other type leaves both lists empty and still calls copyFile.
     */
    public void copyItem(Context context, ApiConfig apiCfg, FsInfo fsInfo, boolean isGroupware) {
        if (!(fsInfo.isprivacyrisk || fsInfo.isprivacysuspect) || !(apiCfg.enablePrivacyRiskAlarm == 1)) {
            if (fsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context, context.getString(R.string.button_copy),
                        context.getString(R.string.virus_cannot_copy), context.getString(R.string.Btn_confirm), null);
            } else {
                ArrayList<String> fileIdList = new ArrayList<>();
                ArrayList<String> folderIdList = new ArrayList<>();
                if (fsInfo.entryType == FsInfo.EntryType.File) {
                    fileIdList.add(fsInfo.id);
                } else if (fsInfo.entryType == FsInfo.EntryType.Folder) {
                    folderIdList.add(fsInfo.id);
                }
                // The owner falls back to the contributor when owner is null or empty. For
                // example, owner "" with contributor "c1" passes "c1".
                BrowseActivityUtility.copyFile(context, apiCfg, fileIdList, folderIdList, (fsInfo.owner == null || fsInfo.owner.equals("")) ? fsInfo.contributor : fsInfo.owner, -1, -1, isGroupware);
            }
        } else {
            AlertDialogComponent.showMessage(context, context.getString(R.string.button_copy),
                    context.getString(R.string.risk_cannot_copy), context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * The item is read from the adapter at position. The same row later becomes the single preview
     * entry, so the gate and the preview both work on that row.
     */
    public void openItem(Context context, ApiConfig apiCfg, FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, int position, BrowseFolderModel folderModel) {
        FsInfo selectedFsInfo = fsInfoRecyclerViewAdapter.getList().get(position);
        if (!(selectedFsInfo.isprivacyrisk || selectedFsInfo.isprivacysuspect) || !(apiCfg.enablePrivacyRiskAlarm == 1)) {
            if (selectedFsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context,
                        context.getString(R.string.file_long_click_open),
                        context.getString(R.string.data_infected_download_deny),
                        context.getString(R.string.Btn_confirm), null);
            } else {
                // For files only, a local offline copy is looked up by id. The path stored in the
                // offline record, joined with the display name, must exist; otherwise the method
                // falls through to the cloud routes below. Folders skip this check.
                if (selectedFsInfo.entryType == FsInfo.EntryType.File) {
                    OfflineItem offlineItem = OfflineFileListHelper.getExistOfflineItem(context, selectedFsInfo.id);
                    File f = null;
                    if(offlineItem != null){
                        f = new File(offlineItem.path, selectedFsInfo.display);
                    }
                    if (f != null && f.exists()) { //open offline file if it exists.
                        ASUSWebstorage.openFile(context, f, selectedFsInfo.display.trim());
                        return;
                    }
                }
                // The route is chosen from the display name alone. Documents open in
                // PDFPreviewActivity with the FsInfo bundle, images and videos go to
                // GoFilePreviewTask, and everything else goes through
                // BrowseActivityUtility.openFile.
                ItemFormatUtility.FileTypeModel fileType = ItemFormatUtility.canConvertFormatFunction(selectedFsInfo.display);
                if (fileType == ItemFormatUtility.FileTypeModel.DOCUMENT) {
                    Intent in = new Intent(context, PDFPreviewActivity.class);
                    in.putExtras(selectedFsInfo.putIntoBundle(null));
                    context.startActivity(in);
                } else if (fileType == ItemFormatUtility.FileTypeModel.IMAGE || fileType == ItemFormatUtility.FileTypeModel.VIDEO) {
                    // The application object carries the preview playlist. Here it is a one-item
                    // list with index 0, so the viewer starts on this file and the list holds
                    // nothing else.
                    List<FsInfo> itemList = new ArrayList<>();
                    itemList.add(fsInfoRecyclerViewAdapter.getList().get(position));
                    ((ASUSWebstorage) context.getApplicationContext()).playList = itemList;
                    ((ASUSWebstorage) context.getApplicationContext()).playIdx = 0;
                    ((ASUSWebstorage) context.getApplicationContext()).playArea = 0;// single file => area default public
                    // On an auth-token failure the task calls back into renewToken, which starts a
                    // background login with the stored credentials of config "0".
                    GoFilePreviewTask filePreviewTask = new GoFilePreviewTask(context, apiCfg, selectedFsInfo, null) {
                        @Override
                        protected void onFailAuthToken() {
                            FsMenuComponent.this.renewToken();
                        }
                    };
                    // This is the only place openItem touches folderModel, so folderModel must be
                    // non-null for image and video items and may be null on the other routes.
                    filePreviewTask.parentFolder = folderModel.getBrowseFolderId();
                    filePreviewTask.execute((Void[]) null);
                } else {
                    BrowseActivityUtility.openFile(context, apiCfg, selectedFsInfo);
                }
            }
        } else {
            AlertDialogComponent.showMessage(
                    context,
                    context.getString(R.string.file_long_click_open),
                    context.getString(selectedFsInfo.isprivacyrisk ? R.string.omniprotect_a_sensitive_nodownload
                            : R.string.omniprotect_a_doubts_nodownload), context.getString(R.string.Btn_confirm),
                    null);
        }
    }

    /**
     * Uses the same alarm-only gate as moveItem. The star toggle runs in MarkTask, which receives
     * the adapter and the item.
     */
    public void staredItem(Context context, ApiConfig apiCfg, FsInfoRecyclerViewAdapter refreshInfoList, FsInfo fsInfo) {
        if ((!(fsInfo.isprivacyrisk || fsInfo.isprivacysuspect)) || (!(apiCfg.enablePrivacyRiskAlarm == 1))) {
            if (fsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context, context.getString(R.string.home_starred),
                        context.getString(R.string.virus_cannot_star), context.getString(R.string.Btn_confirm), null);
            } else {
                MarkTask markTask = new MarkTask(context, apiCfg, refreshInfoList, fsInfo);
                markTask.execute((Void[]) null);
            }
        } else {
            AlertDialogComponent.showMessage(context, context.getString(R.string.home_starred),
                    context.getString(R.string.risk_cannot_star), context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * Three checks run in order. First the package must allow download-and-open, and a null apiCfg
     * counts as not allowed. Then comes the download gate using both the alarm and block settings,
     * as in downloadItem. Last comes the size limit.
     */
    public void offlineItem(Context context, ApiConfig apiCfg, FsInfoRecyclerViewAdapter refreshInfoList, FsInfo fsInfo) {
        if (apiCfg == null || apiCfg.enableDownloadAndOpen != 1) {
            AlertDialogComponent.showMessage(context, null,
                    context.getString(R.string.package_not_allow_download_message), null);
        } else {
            if ((!(fsInfo.isprivacyrisk || fsInfo.isprivacysuspect)) || (!(apiCfg.enablePrivacyRiskAlarm == 1 && apiCfg.blockPrivacyRiskDownload == 1))) {
                if (fsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1 && apiCfg.blockPrivacyRiskDownload == 1) {
                    AlertDialogComponent.showMessage(context, context.getString(R.string.file_long_click_open),
                            context.getString(R.string.data_infected_download_deny),
                            context.getString(R.string.Btn_confirm), null);
                } else {
                    // filesizeLimit (MB) is scaled by 1024 * 1024, in long so that 2048 MB does
                    // not overflow, before it is compared with fsize. For example, a limit of 100
                    // gives 104857600, so a 104857601-byte file is refused. A file of exactly the
                    // limit is allowed, because the test is strictly less-than.
                    if ((long) apiCfg.filesizeLimit * 1024 * 1024 < fsInfo.fsize) {
                        // The same byte limit is kept as a float only to feed the size formatter
                        // for the refusal message.
                        float osLimitSize = (long) apiCfg.filesizeLimit * 1024 * 1024;
                        AlertDialogComponent.showMessage(context, null,
                                String.format(
                                        context.getString(R.string.brireria_offline_filesize_error_message),
                                        UnitConversionUtil.getFileSizeFormatFunction(osLimitSize)),
                                context.getString(R.string.Btn_confirm), null);
                    } else {
                        // The anonymous subclass keeps the task's own success handling by calling
                        // super first, and only then notifies the adapter that its data changed.
                        new FileOfflineTask(context, apiCfg, fsInfo) {
                            @Override
                            protected void successSetOffline() {
                                super.successSetOffline();
                                refreshInfoList.notifyDataSetChanged();
                            }
                        }.execute((Void[]) null);
                    }
                }
            } else {
                AlertDialogComponent.showMessage(
                        context,
                        context.getString(R.string.file_long_click_open),
                        context.getString(fsInfo.isprivacyrisk ? R.string.omniprotect_a_sensitive_nodownload
                                : R.string.omniprotect_a_doubts_nodownload), context.getString(R.string.Btn_confirm),
                        null);
            }
        }
    }

    /**
     * Opens the version history screen without a transition animation. It passes the FsInfo bundle
     * plus area and the creation time read from fsInfo.attribute, which must be non-null.
     */
    public void goVersionView(Context context, FsInfo fsInfo) {
        Intent intent = new Intent(context, FileHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(fsInfo.putIntoBundle(null));
        intent.putExtra("area", 0);       // public area
        intent.putExtra("createTime", fsInfo.attribute.getCreationtime());
        context.startActivity(intent);
    }

    /**
     * Uses the alarm-only gate. The handler is built with the adapter and given only the position,
     * so fsInfo serves the gate alone and position must point at the same item.
     */
    public void goShareSettingView(Context context, ApiConfig apiCfg, FsInfoRecyclerViewAdapter refreshInfoList, FsInfo fsInfo, int position) {
        if ((!(fsInfo.isprivacyrisk || fsInfo.isprivacysuspect)) || (!(apiCfg.enablePrivacyRiskAlarm == 1))) {
            if (fsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context, context.getString(R.string.home_share),
                        context.getString(R.string.virus_cannot_share), context.getString(R.string.Btn_confirm), null);
            } else {
                ShareFunctionHandler shareFunctionHandler = new ShareFunctionHandler(context, apiCfg, refreshInfoList);
                shareFunctionHandler.goShareFunction(position);
            }
        } else {
            AlertDialogComponent.showMessage(context, context.getString(R.string.home_share),
                    context.getString(R.string.risk_cannot_share), context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * Opens the message screen with the item's name, contributor, id and whether it is a folder;
     * no policy gate applies.
     */
    public void goMessageView(Context context, ApiConfig apiCfg, FsInfo fsInfo) {
        GoPageUtil.goFileMessage(context, fsInfo.display, fsInfo.contributor, fsInfo.id,
                fsInfo.isEntryTypeFolder());
    }

    /**
     * Uses the alarm-only gate, then opens the office editor activity by item id with type "edit".
     * The dialogs here use the share title string.
     */
    public void officeOpenItem(Context context, ApiConfig apiCfg, FsInfo fsInfo) {
        if ((!(fsInfo.isprivacyrisk || fsInfo.isprivacysuspect)) || (!(apiCfg.enablePrivacyRiskAlarm == 1))) {
            if (fsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context, context.getString(R.string.home_share),
                        context.getString(R.string.virus_cannot_oxoffice), context.getString(R.string.Btn_confirm),
                        null);
            } else {
                Intent intent = new Intent(context, OxOfficeActivity.class);
                intent.putExtra("id", fsInfo.id);
                intent.putExtra("type", "edit");
                context.startActivity(intent);
            }
        } else {
            AlertDialogComponent.showMessage(context, context.getString(R.string.home_share),
                    context.getString(R.string.risk_cannot_oxoffice), context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * After the gate there are three outcomes. Bulletin items get an authorization-failure toast.
     * Items already public whose group-aware flag matches the relay version fetch their link
     * directly, provided enableCreatePublicShare is 1. All other items show a confirmation first,
     * then create a public share and fetch its link.
     */
    public void copyShareLink(final Context context, final ApiConfig apiCfg, final FsInfo selectedFsInfo, final FsInfoRecyclerViewAdapter refreshInfoList, final int position) {
        if ((!(selectedFsInfo.isprivacyrisk || selectedFsInfo.isprivacysuspect)) || (!(apiCfg.enablePrivacyRiskAlarm == 1))) {
            if (selectedFsInfo.isinfected && apiCfg.enablePrivacyRiskAlarm == 1) {
                AlertDialogComponent.showMessage(context,
                        context.getString(R.string.share_menu_copy_share_link),
                        context.getString(R.string.virus_cannot_share), context.getString(R.string.Btn_confirm), null);
            } else {
                // isRelayRead3 comes from ASUSWebstorage.getVersionCode over the stored relay
                // version and "1.6.0". It decides which isgroupaware value counts as a matching
                // public share: 1 when it is true, 0 when it is false. For example, with
                // isRelayRead3 true, ispublic "1" and isgroupaware 0, the item still takes the
                // create-share path.
                boolean isRelayRead3 = ASUSWebstorage.getVersionCode(SharedPreferencesUtility.getInfoRelayVersion(context), "1.6.0");
                if (selectedFsInfo.isBulletin) {
                    Toast.makeText(context, R.string.relayerror_AUTHORIZATION_FAIL, Toast.LENGTH_SHORT).show();
                } else if (selectedFsInfo.ispublic.equals("1") && ((isRelayRead3 && selectedFsInfo.isgroupaware == 1) || (!isRelayRead3 && selectedFsInfo.isgroupaware == 0))) {
                    if (apiCfg.enableCreatePublicShare != 1) {
                        AlertDialogComponent.showMessage(context,
                                context.getString(R.string.forgot_password_unavailable),
                                context.getString(R.string.Btn_confirm));
                    } else {
                        getShareLink(context, apiCfg, selectedFsInfo);
                    }
                } else {
                    AlertDialogComponent.showMessage(context, null,
                            context.getString(R.string.dialog_msg_share_link),
                            context.getString(R.string.app_ok),
                            (dialog, which) -> {
                                // On confirmation an analytics event is sent whose value is the
                                // item type, derived from the name and the folder flag; then the
                                // share is created.
                                ArrayMap<String, String> eventMap = new ArrayMap<>();
                                eventMap.put("公開", ItemFormatUtility.getItemType(selectedFsInfo.display, selectedFsInfo.entryType == FsInfo.EntryType.Folder));
                                AnalyticsUtility.sendEvent(context,eventMap,"分享");
                                openPublicShare(context, apiCfg, selectedFsInfo, new AsyncTaskListener() {
                                    @Override
                                    public void taskSuccess(Object caller, Object result) {     //create public share success.
                                        // The link fetch starts as a background task and the
                                        // adapter row at position is marked public right away,
                                        // without waiting for that fetch.
                                        getShareLink(context, apiCfg, selectedFsInfo);
                                        refreshInfoList.setPublicShare(position);
                                    }

                                    @Override
                                    public void taskFail(Object caller) {

                                    }

                                    @Override
                                    public void taskOtherProblem(Object caller, Object result) {

                                    }
                                });
                            },
                            null, null);
                }
            }
        } else {
            AlertDialogComponent.showMessage(context,
                    context.getString(R.string.share_menu_copy_share_link),
                    context.getString(R.string.risk_cannot_share), context.getString(R.string.Btn_confirm), null);
        }
    }

    /**
     * Creates a public share; the listener hears how it went (copyShareLink then fetches the link
     * and marks the row public; a failure is ignored silently, so the row stays unchanged).
     */
    public static void openPublicShare(final Context context, final ApiConfig apiCfg, final FsInfo fsInfo, AsyncTaskListener listener) {
        // Folders and files build different share models. A folder gets a one-entry ACL for the
        // current user with "ff"; when isRelayRead3 is true, its contributor and team-member modes
        // come from the can-edit permission setting. A file gets no ACL list, the string "168" and
        // -999. Both mark the share group-aware when isRelayRead3 is true or isgroupaware is above
        // 0.
        ShareDataModel shareDataModel;
        boolean isRelayRead3 = ASUSWebstorage.getVersionCode(SharedPreferencesUtility.getInfoRelayVersion(context), "1.6.0");
        if (fsInfo.entryType == FsInfo.EntryType.Folder) {
            ArrayList<Acl> aclList = new ArrayList<>();
            Acl acl = new Acl(apiCfg.userid, "ff");
            if (isRelayRead3) {
                acl.entityModeContributor = acl.entityModeTeamMember = ConfigUtility.getCanEditPermission(context);//default canEdit
            }
            aclList.add(acl);

            // The first argument repeats the entry-type test, so in this branch it is always true.
            // The size argument is 500 * 1024 * 1024 = 524288000, computed in long.
            shareDataModel = new ShareDataModel(fsInfo.entryType == FsInfo.EntryType.Folder, fsInfo.id, false, false, false, null,
                    null, isRelayRead3 || fsInfo.isgroupaware > 0, aclList, 500L * 1024 * 1024);
        } else {
            shareDataModel = new ShareDataModel(false, fsInfo.id, false, false, false, null,
                    Integer.toString(168),
                    isRelayRead3 || fsInfo.isgroupaware > 0, null, -999L);
        }
        // When isRelayRead3 is true, the permission passed to SetAclTask is the can-download
        // setting parsed as an int; otherwise it is 4. The caller's listener receives the task's
        // callbacks.
        SetAclTask setAclTask = new SetAclTask(context, apiCfg, shareDataModel,
                isRelayRead3 ? Integer.parseInt(ConfigUtility.getCanDownloadPermission(context)) : 4, 0, null, listener);
        setAclTask.execute((Void[]) null);
    }

    /**
     * Reads the item's ACL in the background, passing the folder flag and whether isbackup equals
     * "1", so isbackup must be non-null. On success the GetAclResponse goes to
     * ShareFunctionHandler.internalShareAction with 0; failures end with no message.
     */
    private void getShareLink(final Context context, final ApiConfig apiCfg,
                              FsInfo fsInfo) {
        GetAclTask getAclTask = new GetAclTask(context, apiCfg, fsInfo.entryType == FsInfo.EntryType.Folder, fsInfo.isbackup.equals("1"),
                fsInfo.id, new AsyncTaskListener() {
            @Override
            public void taskSuccess(Object caller, Object result) {
                GetAclResponse getAclResponse = (GetAclResponse) result;
                ShareFunctionHandler shareFunctionHandler = new ShareFunctionHandler(context, apiCfg);
                shareFunctionHandler.internalShareAction(getAclResponse, 0);
            }

            @Override
            public void taskFail(Object caller) {

            }

            @Override
            public void taskOtherProblem(Object caller, Object result) {

            }
        });
        getAclTask.execute((Void[]) null);
    }

    /**
     * Nothing is sent until the user confirms the removal dialog. Only then does RejectSharingTask
     * run with the item id, and the caller's listener is handed to that task. Cancelling does
     * nothing.
     */
    public void rejectShare(final Context context, final ApiConfig apiCfg, final FsInfo selectedFsInfo, final AsyncTaskListener taskListener) { //刪除分享
        AlertDialogComponent.showMessage(context, context.getString(R.string.long_click_delete), context.getString(R.string.msg_item_remove_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RejectSharingTask(context, apiCfg, taskListener, selectedFsInfo.id).execute((Void[]) null);
            }
        }, null);
    }

    /**
     * Copies a bundled template from the app assets into the cache directory under the same name.
     * It then uploads that copy into parentFolder with DirectUploadTask, under the user id and
     * device id of config "0". Only "doc", "sheet" and "ppt" are mapped to a template name.
     */
    public void uploadSampleDocument(String fileType, long parentFolder, int isGroupware, AsyncTaskListener taskListener) {
        String targetFileName = "";
        switch (fileType) {
            case "doc":
                targetFileName = "New document.odt";
                break;
            case "sheet":
                targetFileName = "New spreadsheet.ods";
                break;
            case "ppt":
                targetFileName = "New presentation.odp";
                break;
        }
        try {
            // Any exception from the config lookup, the asset open or the copy lands in the catch
            // below and is only logged, with no toast.
            ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
            File getFile = new File(context.getCacheDir(), targetFileName);
            // copyInputStreamToFile overwrites an earlier copy and closes the asset stream, so
            // repeated creations of the same kind reuse one cache file.
            FileUtils.copyInputStreamToFile(context.getAssets().open(targetFileName), getFile);
            // The upload runs only when the copy exists; a missing file shows the generic failure
            // toast instead.
            if (getFile.exists()) {
                UploadItem uploadItem = new UploadItem(apiCfg.userid, apiCfg.deviceId,
                        getFile.getAbsolutePath(), getFile.getName(), getFile.length(),
                        3, parentFolder, "", 1, 0);
                // The caller's listener is attached before execute, so it is in place when the
                // task starts.
                DirectUploadTask directUploadTask = new DirectUploadTask(context, uploadItem, isGroupware);
                directUploadTask.setAsyncTaskInterface(taskListener);
                directUploadTask.execute();
            } else {
                Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            AccessLogUtility.showErrorMessage(false, "Upload OxOffice File Exception : ", e.getMessage(), e);
        }
    }

    /**
     * openItem's preview task calls this when its auth token fails. It logs in again in the
     * background with the userid, orgPwd and hashedPwd of config "0", using the stored context.
     */
    protected void renewToken() {
        ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
        LoginTask loginTask = new LoginTask(context, apiCfg.userid, apiCfg.orgPwd,
                apiCfg.hashedPwd);
        loginTask.execute((Void[]) null);
    }

    /**
     * Callbacks for the main file menu. For each tap, contextMenuActionPerform calls at most one
     * of them, chosen by the icon id, and passes the tapped item.
     */
    public interface OnMenuItemClickListener {
        void onDownloadClick(FsInfo fsInfo);

        void onRenameClick(FsInfo fsInfo);

        void onMoveClick(FsInfo fsInfo);

        void onCopyClick(FsInfo fsInfo);

        void onOpenClick(FsInfo fsInfo);

        void onOfficeOpenClick(FsInfo fsInfo);

        void onStarClick(FsInfo fsInfo);

        void onOfflineClick(FsInfo fsInfo);

        void onShare(FsInfo fsInfo);

        void onVersionClick(FsInfo fsInfo);

        void onMessageClick(FsInfo fsInfo);

        void onDeleteClick(FsInfo fsInfo);

        void onRejectShareClick(FsInfo fsInfo);

        void onCopyShareLink(FsInfo fsInfo);

        void onCreateFolder(FsInfo fsInfo);

        void onUploadNote(FsInfo fsInfo);

        void onUploadPicture(FsInfo fsInfo);

        void onUploadVideo(FsInfo fsInfo);

        void onUploadAudio(FsInfo fsInfo);

        void onUploadFile(FsInfo fsInfo);

        void onCreateDoc(FsInfo fsInfo);

        void onCreateSheet(FsInfo fsInfo);

        void onCreatePPT(FsInfo fsInfo);
    }

    /**
     * Callbacks for the recycle-bin menu. onDeleteClick shares the icon_menu_delete id with the
     * main listener's onDeleteClick.
     */
    public interface OnRecycleBinMenuItemClickListener {
        void onRestore(FsInfo fsInfo);

        void onDeleteClick(FsInfo fsInfo);
    }
}
