/*
 * Drives a folder-browsing screen: it loads listings through a cancellable background browse task,
 * opens the upload and move flows, and keeps the visible list in step with uploads through
 * broadcast receivers. The receivers share the activity's current browse state (bto, bv and the
 * adapter ba) and use it to decide whether an event concerns the folder on screen, then either
 * patch single rows or refresh the list. The move flow collects either one pending entry or the
 * adapter's selection and runs a move task that clears the cache and refreshes when it finishes. A
 * password-key receiver finishes the activity depending on whether the settings screen sits in a
 * running task.
 */
package net.obmevia.aws.view.navigate;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.AWSToast;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.brireria.webstorage.util.IntentUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.Res;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.FileMoveTask;
import net.obmevia.aws.ansytask.GetEntryInfoTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.SettingActivity;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener, ISearch {
    /**
     * Static, so one value is shared by every instance of this activity; it starts as null.
     */
    public static AccSetting accSetting = null;
    protected boolean useSearch;
    protected ListView listView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected long uploadFolder = 0;
    /**
     * Describes the current browse request; the offline receiver checks its browse type, and the
     * new-collaboration flow replaces it before browsing.
     */
    public BrowseToObject bto;
    /**
     * Folder id of the shown listing; the upload receivers compare it with the folder in each
     * broadcast to ignore events for other folders.
     */
    public BrowseVo bv;
    /**
     * Kept so that starting a new browse can cancel the one still running.
     */
    private BrowseToTask browseTask;
    private OfflineBroadcastRecv offlineBrocastRecv;
    /**
     * Must be true, with a RecentChanges browse, for an offline-success broadcast to trigger a
     * refresh; the new-file path resets it to false.
     */
    private boolean updateOffline = false;

    /**
     * It pop up the menu of uploading action
     */
    private void menuUpload() {

        boolean bAllowUpload = true;
        // From API 23 on, write access to storage is a runtime permission; if it is not granted,
        // the request is made and this call returns without showing the menu.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkWritePermissionRet = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (checkWritePermissionRet != PackageManager.PERMISSION_GRANTED) {
                bAllowUpload = false;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }

        if (!bAllowUpload)
            return;

        // Labels and icons are read from two parallel arrays, so both must keep the same length
        // and order.
        String[] _menuArray = getResources().getStringArray(Res.array.upload_action_list_txt);
        TypedArray typedArray_icon = getResources().obtainTypedArray(Res.array.upload_action_list_icon);
        AWSBaseContextMenuDialogCreater _creator = new AWSBaseContextMenuDialogCreater(this, apicfg);
        _creator.setContextMenuListener(new AWSBaseContextMenuListener() {
            @Override
            public void contextMenuActionPerform(int imgRes, String txtRes, int index) {
                // Dispatches on the icon resource, not the index, so reordering the arrays does
                // not change which action runs; any other icon does nothing.
                if (imgRes == Res.drawable.icon_menu_upload_files) {
                    fileUploadFunction();
                } else if (imgRes == Res.drawable.icon_menu_upload_photo) {
                    photoPicker();
                }

            }
        });

        AlertDialog alertDialog = _creator.getSimpleAlertDialog(getString(Res.string.menu_upload_bttn), _menuArray, typedArray_icon);
        alertDialog.show();
        eventName = "upload";
    }

    private void doBrowseTask(BrowseToObject bto) {

        // Only one browse runs at a time: a previous task not yet cancelled is cancelled with
        // interruption, and the field then points at the newest request.
        if (browseTask != null) {
            if (!browseTask.isCancelled()) {
                browseTask.cancel(true);
            }
        }

        browseTask = new BrowseToTask(this, bto, null, ownerId, privilege) {

            @Override
            protected void onSuccessRtn(BrowseVo _bv) {
                super.onSuccessRtn(_bv);
                BrowseActivity.this.successBrowseDisplay(_bv, true);


            }

            @Override
            protected void onFailRtn(BrowseVo _bv) {
                super.onFailRtn(_bv);
                BrowseActivity.this.failBrowseDisplay(_bv);
            }

            @Override
            protected void onFailAuth() {
                // An auth failure skips failBrowseDisplay and renews the token instead.
                BrowseActivity.this.renewToken();
            }

        };
        browseTask.execute(null, (Void[]) null);
    }

    /**
     * Shows a dialog with two actions for the given folder; both first fetch the folder's entry
     * info, then either open its collaboration members or browse into it. The negative button only
     * closes the dialog.
     */
    public void showFirstCollCreateFunction(long entryId) {


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copied into a final local so the click listener can capture it.
        final long accessFolderId = entryId;
        View v = inflater.inflate(Res.layout.s_dialog_new_coll, null);
        builder.setTitle("");
        builder.setView(v);
        builder.setNegativeButton(Res.string.tour_collaboration_builded_msg_btn_skip, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        View.OnClickListener lsn = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh info task is built on each click, because an AsyncTask instance can be
                // executed only once.
                GetEntryInfoTask infoTask = new GetEntryInfoTask(BrowseActivity.this, apicfg, true, accessFolderId);

                AsynTaskListener directGoLst = new AsynTaskListener() {

                    @Override
                    public void taskSuccess(Object tag, Object result) {
                        entryDircetGoCollMember((FsInfo) result);
                    }

                    // Other problems are ignored, leaving the screen unchanged.
                    @Override
                    public void taskOtherProblem(Object tag, Object result) {

                    }

                    @Override
                    public void taskFail(Object tag) {
                        PublicShareDialog errdialog = new PublicShareDialog(BrowseActivity.this);
                        errdialog.showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
                        dialog.dismiss();
                    }
                };

                AsynTaskListener directGoNewFileLst = new AsynTaskListener() {

                    @Override
                    public void taskSuccess(Object tag, Object result) {
                        // Browses into the fetched folder from page 1, taking paging and sort
                        // order from the app-wide saved account settings.
                        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), (FsInfo) result);
                        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                        bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                        // Cleared so an offline-success broadcast does not refresh over this
                        // listing.
                        updateOffline = false;
                        doBrowseTask(bto);
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object result) {

                    }

                    @Override
                    public void taskFail(Object tag) {
                        PublicShareDialog errdialog = new PublicShareDialog(BrowseActivity.this);
                        errdialog.showDialog(getString(Res.string.dialog_error), getString(Res.string.dialog_na_server_fail), null, null, null);
                        dialog.dismiss();
                    }
                };

                // One listener serves both buttons; the clicked view's id picks which success
                // listener the info task gets, and the dialog closes before the request starts.
                if (v.getId() == Res.id.s_dialog_new_coll_go_share_setting) {
                    dialog.dismiss();
                    infoTask.setAsynTaskInterface(directGoLst);
                    infoTask.execute(null, (Void[]) null);
                } else if (v.getId() == Res.id.s_dialog_new_coll_goto_new_file) {
                    dialog.dismiss();
                    infoTask.setAsynTaskInterface(directGoNewFileLst);
                    infoTask.execute(null, (Void[]) null);
                }

            }
        };

        v.findViewById(Res.id.s_dialog_new_coll_go_share_setting).setOnClickListener(lsn);
        v.findViewById(Res.id.s_dialog_new_coll_goto_new_file).setOnClickListener(lsn);

    }

    @Override
    public void allSelectCase() {
        ((BrowseAdapter) ba).selectAll();

        // Select mode follows whether every row ended up selected after selectAll.
        enableSelectMode(((BrowseAdapter) ba).isAllSelect());
    }

    @Override
    protected void setListAdapter(ListView listView, FsInfoArrayAdapter ba, View viewSort, boolean isSearchMode) {
        super.setListAdapter(listView, ba, viewSort, useSearch);

        // Search bar and pull-to-refresh are wired after the base class has set up the adapter.
        setSearchBar();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                     @Override
                                                     public void onRefresh() {
                                                         // The spinner is turned on explicitly before
                                                         // refreshData reloads the listing.
                                                         mSwipeRefreshLayout.setRefreshing(true);
                                                         refreshData();
                                                     }
                                                 }
        );
    }

    @Override
    protected void setOrgMenuResource() {
        // A folder whose capability forbids creating gets the read-only menu; a null capability
        // gets the full browse menu.
        if (browseCp != null && !browseCp.canCreate) {
            orgMenuRes = Res.menu.read_only_folder_menu;
        } else
            orgMenuRes = Res.menu.folder_browse_menu;
    }

    /**
     * Moves the chosen entries into the target folder and refreshes the list.
     */
    private void moveToReturnFunction(String currentTargetFolder, int currentIsGroup, int resultCode) {
        // With result code 899 only moveInfo is moved. Otherwise the outer test and the inner test
        // together mean the selection is moved only when it is non-empty and the target differs
        // from the browsed folder. Example: browsing folder "12" with two rows selected and target
        // "12" leaves infos empty, and the move task runs with an empty list.
        ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
        // Stays true unless a branch that collects entries sets it from currentIsGroup, where only
        // 1 means group.
        Boolean isGroup = true;
        if (resultCode == 899) {
            if (currentIsGroup == 1) {
                isGroup = true;
            } else {
                isGroup = false;
            }
            infos.add(moveInfo);
        } else {
            // only the browsefolder is different from current folder will do
            // file move.
            if (!currentTargetFolder.equals(bv.getBrowseFolderId()) || ((BrowseAdapter) ba).hm == null || ((BrowseAdapter) ba).hm.size() <= 0) {
                if (((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() > 0) {
                    if (currentIsGroup == 1) {
                        isGroup = true;
                    } else {
                        isGroup = false;
                    }

                    Iterator<?> entries = ((BrowseAdapter) ba).hm.keySet().iterator();
                    while (entries.hasNext()) {
                        FsInfo fi = (FsInfo) ((BrowseAdapter) ba).hm.get(entries.next());
                        infos.add(fi);
                    }
                }

            }
        }

        new FileMoveTask(BrowseActivity.this, apicfg, (BrowseAdapter) ba, infos, currentTargetFolder, isGroup) {
            @Override
            protected void onFinish() {
                // The task's parent-folder cache is cleared before the base finish runs;
                // afterwards the list is reloaded and moveInfo is cleared so a later 899 result
                // cannot move the same entry again.
                BrowseActivity.this.clearFolderCache(parent);
                super.onFinish();
                AWSToast.makeText(BrowseActivity.this.getApplicationContext(), Res.string.popup_msg_move_complete, 1).show();
                BrowseActivity.this.refreshData();
                BrowseActivity.this.moveInfo = null;
            }

        }.execute(null, (Void[]) null);
    }

    /**
     * Reacts only to status 1 while a RecentChanges browse with updateOffline set is shown, and
     * unregisters itself before refreshing, so it fires once per registration.
     */
    private class OfflineBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int status = extras.getInt("status");
            if (status == 1) { // success
                if (bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges && updateOffline) {
                    unregisterReceiver(offlineBrocastRecv);
                    refreshData();
                }
            }
        }
    }

    private class MyUploadProgressBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing upload id defaults to -999, which fails the upid > 0 test and goes to the
            // progress-bar branch.
            long upid = intent.getLongExtra("upid", -999);
            String file = intent.getStringExtra("file");
            int cvpercent = intent.getIntExtra("percent", 0);

            // Row tag for a queued upload: the negated id followed by the file name, e.g. upid 7
            // and "a.jpg" give "-7a.jpg".
            String key = String.valueOf(-1 * upid) + file;
            // Nothing happens while no upload is in progress unless the percent is 0 or less.
            if (AWSUploader.uploadingItem != null || cvpercent <= 0) {
                // At start or finish (percent 0 or less, or 100) the queue item is looked up and
                // the whole list is redrawn only if its folder is the one shown; intermediate
                // percents update just the matching row's progress bar.
                if (upid > 0 && ((cvpercent <= 0 || cvpercent == 100))) {
                    UploadItem ui = UploadQueueHelper.getUploadQueueItem(context, upid);
                    if (ba != null && bv != null) {
                        if (ui != null && String.valueOf(ui.uploadFolder).equals(bv.getBrowseFolderId())) {
                            ba.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (!StringUtil.isEmpty(key)) {
                        View setView = listView.findViewWithTag(key);
                        if (setView != null) {
                            // The detail line is hidden so the progress bar can take its place in
                            // the row.
                            setView.findViewById(Res.id.file_detail_layout).setVisibility(View.GONE);
                            ProgressBar pb = (ProgressBar) setView.findViewById(Res.id.upload_progressbar);
                            pb.setVisibility(View.VISIBLE);
                            pb.setProgress(cvpercent);
                        }
                    }

                }

            }
        }
    }

    /**
     * Updates a queued row in place when an upload into the shown folder ends.
     */
    private class MyUploadBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bunde = intent.getExtras();
            long pfId = bunde.getLong("UploadFolder", -999);

            // only react to uploads into the folder being browsed
            if (!((pfId > 0 && bv != null && String.valueOf(pfId).equals(bv.getBrowseFolderId())) || (pfId == 0 && bv != null && (bv.getBrowseFolderId().equals("0") || bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")))))
                return;

            long upid = bunde.getLong("UploadRow", -999);
            long fileId = bunde.getLong("FileId", -999);
            bunde.getBoolean("IsSameFile", false);

            if (upid > 0) {
                // Queued rows carry the negated upload row id, so row 15 is listed with id "-15";
                // negating here finds it.
                upid = -1 * upid;
                for (int ji = 0; ji < ba.list.size(); ji++) {
                    final FsInfo fi = ba.list.get(ji);
                    if (fi.isUploadQItem && fi.id.equals(String.valueOf(upid))) {
                        // A positive file id turns the row into a regular entry and fetches its
                        // details into the same object, redrawing on success; -9999 only redraws.
                        // The loop stops at the first matching row.
                        if (fileId > 0) {
                            fi.id = String.valueOf(fileId);
                            fi.isReadOnly = false;
                            fi.isUploadQItem = false;

                            GetEntryInfoTask infoTask = new GetEntryInfoTask(BrowseActivity.this, apicfg, false, fileId, fi);
                            AsynTaskListener refreshListener = new AsynTaskListener() {
                                @Override
                                public void taskSuccess(Object tag, Object result) {
                                    ba.notifyDataSetChanged();
                                }

                                @Override
                                public void taskFail(Object tag) {
                                }

                                @Override
                                public void taskOtherProblem(Object tag, Object result) {
                                }
                            };

                            infoTask.setAsynTaskInterface(refreshListener);
                            infoTask.execute(null, (Void[]) null);

                        } else if (fileId == -9999) {
                            ba.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }


        }

    }

    private class SettingActivityChangeValueBroadcastRecv extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            Bundle extras = intent.getExtras();
            // Bundle.getBoolean yields false when the key is absent.
            Boolean preIsBackground = extras.getBoolean("ChangePreIsBackgroundValue");
            changePreIsBackgroundValue(preIsBackground);
        }
    }

    private class PwdKeyBackRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Finishes the activity unless SettingActivity is found in one of the first ten
            // running tasks; if found, it finishes only when the broadcast status is -2. If
            // SettingActivity cannot be resolved, the app goes home and then also finishes, since
            // bIsExist stays false.
            Intent settingActivity = new Intent(BrowseActivity.this, SettingActivity.class);
            ComponentName comp = settingActivity.resolveActivity(getPackageManager());
            boolean bIsExist = false;
            int callStatus = 0;
            if (comp != null) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo info : list) {
                    if (info.baseActivity.equals(comp) || info.topActivity.equals(comp)) {
                        bIsExist = true;
                        break;
                    }
                }
            } else
                IntentUtil.goHome(BrowseActivity.this);

            if (bIsExist) {
                callStatus = intent.getExtras().getInt("status", 0);
                if (callStatus == -2)
                    finish();
            } else
                finish();
        }
    }

}
