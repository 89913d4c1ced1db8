/*
 * Runs the file-browser list: it handles taps, long presses and scrolling, and shows a floating
 * upload button. A tap on a readable folder starts a cancellable browse task, and that task's
 * callbacks redraw the list. A tap on a file either opens the download queue, starts an online
 * preview, opens a cached offline copy, or downloads and then opens it. A tap on an upload-queue
 * entry offers remove or pause/restart. Long presses pick a context menu by entry kind, and scroll
 * events go through one shared handler. initList must run after the layout is set because it looks
 * views up by id, and it calls initFab last so the list exists before the button attaches to it.
 */
package net.obmevia.aws.view.navigate;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.AWSToast;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.io.File;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.DownloadAndOpenTask;
import net.obmevia.aws.ansytask.GoFilePreviewTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.vo.BrowseVo;

/**
 * Holds the current browse request and result, which the click handlers read and replace.
 */
public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener, ISearch {

    public static AccSetting accSetting = null;
    /**
     * Browse request last built: a folder tap replaces it, and initFab and the offline branch read
     * its browse type.
     */
    public BrowseToObject bto;
    /**
     * Last browse result; its folder id becomes the parent folder passed to the preview task.
     */
    public BrowseVo bv;
    private Context ctx;
    /**
     * Besides a plain Browse request, the values -511 and -513 here also make initFab show the
     * upload button.
     */
    private int nowBrowseType;

    /**
     * Cleared before every new folder browse.
     */
    private boolean updateOffline = false;
    /**
     * Kept so a still-running browse can be cancelled before the next one starts, so only the
     * newest folder's result reaches the list.
     */
    private BrowseToTask browseTask;

    /**
     * Wires the tap, long-press and scroll listeners onto the list, then sets up the button.
     */
    protected void initList() {

        this.listView = (ListView) findViewById(Res.id.s_browse_list);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of ba.list is ignored, so the get below cannot throw.
                if (ba == null || ba.list == null || position >= ba.list.size())
                    return;
                hideKeyBoard();
                // Copied into a final so the dialog's remove option can drop this exact row later.
                final int clickPos = position;
                final FsInfo fi = ba.list.get(position);
                // items of the upload queue (uploading, stopped, failed) get the upload queue menu
                if (!fi.isUploadQItem && fi.icon != Res.drawable.ic_icon_list_uploading && fi.icon != Res.drawable.ic_icon_list_upload_stop && fi.icon != Res.drawable.ic_icon_list_upload_err) {
                    // Read-only entries never open; the only upload-state icon that can reach this
                    // point sends the user to the upload queue screen.
                    if (fi.isReadOnly) {
                        if (fi.isUploadQItem || fi.icon == Res.drawable.ic_icon_list_uploading || fi.icon == Res.drawable.ic_icon_list_upload_ok
                                || fi.icon == Res.drawable.ic_icon_list_upload_stop || fi.icon == Res.drawable.ic_icon_list_upload_err) {
                            startActivity(new Intent().setClass(BrowseActivity.this, UploadQueueActivity.class));
                        }
                        return;
                    }
                    // Outside select mode a folder is browsed into; in select mode it falls to the
                    // next branch, where the tap only toggles its check.
                    if (fi.entryType == FsInfo.EntryType.Folder && !((BrowseAdapter) ba).isSelectmode()) {

                        boolean isPrivileged = true;
                        {
                            // Read access is judged from the signed-in user id, the entry's
                            // contributor, and the owner and privilege of the folder now shown.
                            CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, fi.contributor, ownerId,
                                    privilege);
                            isPrivileged = cp.canRead;
                        }
                        if (isPrivileged) {
                            // The new request starts at page 1 and takes paging and sort order
                            // from the account settings.
                            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                            bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort),
                                    BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                            // Cancelling the older task keeps a slow earlier folder from
                            // overwriting the list after this one.
                            if (browseTask != null && !browseTask.isCancelled())
                                browseTask.cancel(true);
                            updateOffline = false;
                            // On success the home button acts as back, the result is shown and the
                            // cache step runs. A failed auth renews the token. A connection
                            // failure tries a reconnect only on a home box with internet, then
                            // cancels the task.
                            browseTask = new BrowseToTask(BrowseActivity.this, bto, null, true, ownerId, privilege) {
                                @Override
                                protected void onSuccessRtn(BrowseVo _bv) {
                                    super.onSuccessRtn(_bv);
                                    setHomeIsBack(true);
                                    successBrowseDisplay(_bv, true);
                                    successByInitCacheBrowse();
                                }

                                @Override
                                protected void onFailRtn(BrowseVo _bv) {
                                    super.onFailRtn(_bv);
                                    failBrowseDisplay(_bv);
                                }

                                @Override
                                protected void onFailAuth() {
                                    renewToken();
                                }

                                @Override
                                protected void onConnectFail() {
                                    if (Res.isHomeBox(BrowseActivity.this) && ASUSWebstorage.haveInternet()) {
                                        homeCloudReconnect();
                                    }
                                    cancel(true);
                                }

                            };
                            browseTask.execute(null, (Void[]) null);
                        } else {
                            // Without read rights the folder is not opened and a toast is shown.
                            AWSToast.makeText(getApplicationContext(), Res.string.sharing_245status, Toast.LENGTH_LONG).show();
                        }
                    } else if (fi.entryType != FsInfo.EntryType.BrowseMore && fi.entryType != FsInfo.EntryType.NUll
                            && fi.entryType != FsInfo.EntryType.Separate && fi.entryType != FsInfo.EntryType.Process) {
                        // In select mode a tap only flips the check state of the row's view
                        // holder.
                        if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
                            setChecked((BrowserViewHolder) view.getTag());
                            return;
                        }
                        if (fi != null) {
                            // Local copy path from the recent-change offline root plus the display
                            // name; only the offline branch uses it.
                            File offlineFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), fi.display);
                            long fileTime = 0L;
                            try {
                                // Converts the last-write time from seconds to milliseconds, for
                                // example 1000 becomes 1000000. A missing or unparsable value
                                // leaves 0.
                                fileTime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000L;
                            } catch (Exception e) {
                            }
                            // check whether the item is in the download queue
                            DownloadItem di = null;
                            try {
                                // Long.valueOf throws on a non-numeric id. An empty id then
                                // returns; any other bad id carries on with di still null.
                                di = DownloadQueueHelper.getDownloadQueueItemByFileId(BrowseActivity.this, apicfg.userid,
                                        apicfg.deviceId, Long.valueOf(fi.id));
                            } catch (Exception ex) {
                                // without a file id there is nothing to open
                                if (fi.id.equals("") || fi.id.length() <= 0) {
                                    return;
                                }
                            }

                            // A file whose download is queued but not yet successful opens the
                            // download queue screen instead of being fetched again.
                            if (di != null && di.status != DownloadModel.DownloadStatus.Success.getInt()) {
                                startActivity(new Intent().setClass(BrowseActivity.this, DownloadQueueActivity.class));
                            } else if (ASUSWebstorage.haveInternet()
                                    || FileUtil.getOfflineFileType(fi.display) == AWSFileType.IMAGE) {
                                boolean candownload = true;
                                // Rights are checked only when both privilege and contributor are
                                // known; otherwise the file counts as allowed.
                                if (privilege != null && fi.contributor != null) {
                                    CheckPrivilege cp = new CheckPrivilege(apicfg.userid, fi.contributor, ownerId, privilege);
                                    candownload = cp.canRead;
                                }

                                ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
                                if (apiCfg != null) {
                                    // Any value other than 1 blocks opening; a null config leaves
                                    // the rights result unchanged.
                                    if (apiCfg.enableDownloadAndOpen == 1) {

                                    } else {
                                        candownload = false;
                                    }
                                }

                                // Stores the whole list, the tapped index and area 0 on the
                                // application object before the preview task starts.
                                if (candownload) {
                                    ((ASUSWebstorage) getApplicationContext()).playList = ba.list;
                                    ((ASUSWebstorage) getApplicationContext()).playIdx = position;
                                    ((ASUSWebstorage) getApplicationContext()).playArea = 0;

                                    GoFilePreviewTask ft = new GoFilePreviewTask(BrowseActivity.this, apicfg, ba.list.get(position),
                                            null) {
                                        @Override
                                        protected void onFailAuthToken() {
                                            renewToken();
                                        }
                                    };
                                    // The parent folder comes from the last browse result, so bv
                                    // must already be set.
                                    ft.parentFolder = bv.getBrowseFolderId();
                                    ft.execute(null, (Void[]) null);
                                }
                            } else {
                                // offline: open the local copy kept for recent changes if there is one
                                if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
                                        && ASUSWebstorage.accSetting != null && ASUSWebstorage.offlineObj != null
                                        && ASUSWebstorage.offlineObj.canOffline
                                        && ASUSWebstorage.accSetting.offlineRootStr != null
                                        && (ASUSWebstorage.accSetting.offlineRootStr.indexOf(String
                                                .valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1)
                                        && ASUSWebstorage.offlineObj.canOffline && offlineFile.exists()) {
                                    openLocalFile(offlineFile);
                                    return;
                                }

                                // Same rights and download-and-open rules as the online branch.
                                boolean candownload = true;
                                if (privilege != null && fi.contributor != null) {
                                    CheckPrivilege cp = new CheckPrivilege(apicfg.userid, fi.contributor, ownerId, privilege);
                                    candownload = cp.canRead;
                                }

                                ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
                                if (apiCfg != null) {
                                    if (apiCfg.enableDownloadAndOpen == 1) {

                                    } else {
                                        candownload = false;
                                    }
                                }

                                if (candownload) {
                                    // Passes the size and the millisecond time so the task can
                                    // handle the local copy it downloads and opens.
                                    new DownloadAndOpenTask(BrowseActivity.this, 0, apicfg, Long.valueOf(fi.id).longValue(),
                                            fi.display, fi.fsize, fileTime).execute(null, (Void[]) null);
                                } else {
                                    AWSToast.makeText(getApplicationContext(), Res.string.sharing_245status, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    }
                } else {
                    // Upload-queue entries start with the normal queue menu.
                    int menuid = Res.array.upload_queue_item_click;
                    boolean isNotDownloadItem = false;
                    // upload queue entries carry their queue index as a negative id
                    long uploadId = Long.parseLong(fi.id) * -1L;
                    final UploadItem itm = UploadQueueHelper.getUploadQueueItem(BrowseActivity.this, uploadId);
                    if (itm != null) {
                        // A status above 0 or equal to -2 gets the failed-item menu. For example,
                        // status 3 shows that menu and option 1 writes status 1, while status -1
                        // shows the normal menu and option 1 writes -2.
                        if (itm.status > 0 || itm.status == -2) {
                            menuid = Res.array.upload_queue_fail_item_click;
                            isNotDownloadItem = true;
                        }
                        final int updateStatus = isNotDownloadItem ? 1 : -2;
                        AlertDialog dialog = new AlertDialog.Builder(BrowseActivity.this)
                                .setItems(menuid, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Re-read when an option is picked, because the status may
                                        // have changed while the dialog was open.
                                        UploadItem item = UploadQueueHelper.getUploadQueueItem(BrowseActivity.this, itm.idx);
                                        switch (which) {
                                            case 0:
                                                // remove the item from the upload queue
                                                if (item != null && item.status != 0) {
                                                    UploadQueueHelper.removeUploadItem(BrowseActivity.this, itm.idx);
                                                    // Removes the row from the list and refreshes it
                                                    // without reloading the folder.
                                                    ba.list.remove(clickPos);
                                                    ba.notifyDataSetChanged();
                                                    // If the removed item is the upload in progress, the
                                                    // upload task is restarted so it moves to the next
                                                    // item.
                                                    if (AWSUploader.uploadingItem != null
                                                            && itm.idx == AWSUploader.uploadingItem.idx) {
                                                        AWSUploader.restartUploadTask(BrowseActivity.this);
                                                    }
                                                }
                                                break;
                                            case 1:
                                                // pause or restart the upload
                                                if (item != null && item.status != 0) {
                                                    if (ASUSWebstorage.DEBUG) {
                                                        Log.d("BrowseActivity", "pause/restart: " + updateStatus);
                                                    }
                                                    UploadQueueHelper.updateItemStatus(BrowseActivity.this, itm.idx,
                                                            updateStatus, itm.uploadFileName, itm.uploadFileId);
                                                    // Reloads the shared upload list from the database
                                                    // so it matches the new status.
                                                    ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(BrowseActivity.this,
                                                            apicfg.userid, apicfg.deviceId);
                                                    ba.notifyDataSetChanged();
                                                    // Setting the in-progress item to -2 restarts the
                                                    // upload task. In any other case, under the lock and
                                                    // only if no upload task is running, the waiting
                                                    // thread is notified and a new upload task is
                                                    // started.
                                                    if (AWSUploader.uploadingItem != null
                                                            && itm.idx == AWSUploader.uploadingItem.idx && updateStatus == -2) {
                                                        AWSUploader.restartUploadTask(BrowseActivity.this);
                                                    } else {
                                                        synchronized (ASUSWebstorage.uploadTaskLock) {
                                                            if (!ASUSWebstorage.uploadTasking) {
                                                                ASUSWebstorage.uploadTaskLock.notify();
                                                                AWSUploader.isUploading = false;
                                                                AWSUploader.startUploadTask(BrowseActivity.this, true);
                                                            }
                                                        }
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).create();
                        dialog.setTitle(itm.uploadFileName);
                        // The dialog is built for every found item but shown only when its status
                        // is not 0.
                        if (itm.status != 0) {
                            dialog.show();
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // In select mode the long press is not consumed and shows no menu.
                if (ba != null && ((BrowseAdapter) ba).isSelectmode())
                    return false;
                FsInfo fi = ba.list.get(position);

                // Upload-queue entries, finished ones included, get no context menu.
                if (!fi.isUploadQItem && fi.icon != Res.drawable.ic_icon_list_uploading && fi.icon != Res.drawable.ic_icon_list_upload_ok
                        && fi.icon != Res.drawable.ic_icon_list_upload_stop && fi.icon != Res.drawable.ic_icon_list_upload_err) {
                    if (fi.isReadOnly) {
                        return false;
                    } else if (fi.entryType == FsInfo.EntryType.Folder) {

                        // the default upload folder has its own menu
                        if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long.parseLong(fi.id)) {
                            showDefaultUploadFolderContextMenu(position);
                        } else {
                            showFolderContextMenu(position);
                        }

                    } else if (fi.entryType == FsInfo.EntryType.File) {
                        if (fi.entryType == FsInfo.EntryType.NUll || fi.entryType == FsInfo.EntryType.Separate
                                || fi.entryType == FsInfo.EntryType.Process) {
                            return false;
                        }
                        // Files flagged "1" as infected go straight to the ordinary file menu,
                        // skipping the download-queue lookup.
                        if (fi.isinfected != null && fi.isinfected.equals("1")) {
                            showFileContextMenu(position);
                        } else {
                            // check whether the item is in the download queue
                            DownloadItem di = DownloadQueueHelper.getDownloadQueueItemByFileId(BrowseActivity.this, apicfg.userid,
                                    apicfg.deviceId, Long.valueOf(fi.id));
                            // As with a tap, a pending download sends the user to the download
                            // queue instead of showing a menu.
                            if (di != null && di.status != DownloadModel.DownloadStatus.Success.getInt()) {
                                startActivity(new Intent().setClass(BrowseActivity.this, DownloadQueueActivity.class));
                            } else {
                                // 500 * 1024 * 1024 is 524,288,000 bytes, which fits in an int;
                                // files at or above it get the over-cache menu.
                                if (fi.fsize >= 500 * 1024 * 1024) {
                                    showOverCacheFileContextMenu(position);
                                } else {
                                    showFileContextMenu(position);
                                }
                            }
                        }
                    } else {
                        return false;
                    }

                } else {
                    // upload queue items have no context menu
                    return false;
                }
                // Returning true consumes the long press.
                return true;
            }
        });

        // Both this listener and the button's scroll listener forward to the same two handlers.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollStateChangedAction(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollAction(firstVisibleItem);
            }
        });

        // Runs last so listView is already set when the button attaches to it.
        initFab();
    }

    protected FloatingActionButton fab;
    protected ListView listView;

    /**
     * Does nothing when the layout has no button.
     */
    protected void initFab() {
        this.fab = (FloatingActionButton) findViewById(R.id.fab);

        if (fab != null) {
            // The direction callbacks are empty. Any change in scroll state shows the button again
            // if it was hidden, then runs the shared handler.
            fab.attachToListView(listView, new ScrollDirectionListener() {
                @Override
                public void onScrollDown() {
                }

                @Override
                public void onScrollUp() {
                }
            }, new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (!fab.isVisible()) {
                        fab.show();
                    }
                    scrollStateChangedAction(view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    scrollAction(firstVisibleItem);
                }
            });
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Starts the upload flow, then sends an analytics event for the button press.
                    menuUpload();

                    EasyTracker easyTracker = EasyTracker.getInstance(BrowseActivity.this);
                    easyTracker.send(MapBuilder.createEvent("BrowseActivity_fab", "fab_press", "fab_upload", null).build());

                }
            });

            // Hidden for recent changes and backups. Shown for plain browsing or the two special
            // nowBrowseType values, where a non-selectable footer row is also added.
            if (bto != null && (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges || bto.isBackup())) {
                fab.setVisibility(View.GONE);
            } else if ((bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.Browse) || (nowBrowseType == -511)
                    || (nowBrowseType == -513)) {
                fab.setVisibility(View.VISIBLE);
                LayoutInflater layoutInflater = getLayoutInflater();
                View footer = layoutInflater.inflate(Res.layout.list_footer, null);
                listView.addFooterView(footer, null, false);
            } else {
                fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the soft keyboard from whatever view has focus, then sets the busy flag on ba from the
     * scroll state.
     */
    private void scrollStateChangedAction(AbsListView view, int scrollState) {
        InputMethodManager inputManager = (InputMethodManager) ASUSWebstorage.applicationContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        if (ba != null) {
            switch (scrollState) {
                // At rest the busy flag is cleared and the visible rows are redrawn by
                // displayList; touch scrolling and flinging set the flag.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ((BrowseAdapter) ba).setBusy(false);
                    displayList(view);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (ba != null) {
                        ((BrowseAdapter) ba).setBusy(true);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (ba != null) {
                        ((BrowseAdapter) ba).setBusy(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
