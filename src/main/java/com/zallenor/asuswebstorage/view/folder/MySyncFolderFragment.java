/*
 * Lets the user browse the folder tree rooted at the account's sync folder, page by page. It runs
 * on the base browse fragment's adapter, swipe layout and folder model. onActivityCreated
 * registers toolbar, broadcast and activity-result listeners on the host drawer activity, then
 * setInitBrowseFolder starts the first browse, either from an entry handed in by the activity or
 * from the fragment arguments. Browse results return through two listener objects that both feed
 * successBrowseDisplay or failBrowseDisplay: one serves first loads, refreshes and load-more, the
 * other serves page changes. Item and FAB bottom sheets, multi-select toolbar actions and activity
 * results (move, copy, upload, download) route into base-class helpers, and a chain of guide
 * dialogs leads from the FAB to an item's menu and its copy-link entry.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.MultiDownloadHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerFabInterface;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.GuideDialogFragment;
import com.zallenor.asuswebstorage.view.GuideView;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MySyncFolderFragment extends BrowseFragment {
    /**
     * Used as the log tag when upload progress is written by the upload listener.
     */
    public static final String TAG = MySyncFolderFragment.class.getSimpleName();
    /**
     * Kept as a field so showFileGuideView can dismiss the upload-waiting guide opened by
     * showLoadingGuideView once the uploaded file's row is ready for the next guide step.
     */
    GuideDialogFragment guideLoadingDialog;
    /**
     * Set by the item menu's download click and read only by the request-code 48 and 49 activity
     * results, so a destination pick for those codes expects this to hold the entry chosen before
     * the picker opened.
     */
    private FsInfo tmpDownloadFs;
    /**
     * FragmentToToolbar
     **/

    //多選
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = () -> multiSelectFunction();

    //全部選取
    private BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = () -> {
        // After every row is selected, the toolbar title is filled from the select_file_result
        // format with the adapter's count; for example 12 rows put "12" into that string. The same
        // count is copied to the activity before the menu is invalidated, so the rebuilt menu
        // reads the new number.
        fsInfoRecyclerViewAdapter.selectAllItem();
        baseDrawerActivity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
        baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
        baseDrawerActivity.supportInvalidateOptionsMenu();
    };

    //排序按鈕
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> {
        // Sorting needs both a loaded folder model and a network connection; if either is missing
        // the disconnection toast is shown, even when only the model is absent.
        if (browseFolderModel != null && ASUSWebstorage.haveInternet()) {
            initSortMenu();
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        }
    };

    //重新整理
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = () -> refreshData();

    //轉換顯示模式
    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = item -> switchViewToListOrGrid(item);

    //返回按鈕
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        // While rows are being selected, back only leaves select mode, passing false so no reload
        // happens; outside select mode it walks up one folder through backProcess.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            cancelMultiSelectMode(false);
        } else {
            backProcess(null);
        }
    };
    //搜尋
    private BaseDrawerToolbarInterface.SearchClickListener searchClickListener = () -> {
        // A search click is ignored while the browse helper singleton is still running. Otherwise
        // the current browse type and the folder's ancestor ids go into the search fragment's
        // arguments, and that fragment replaces this one in the mainFragment container.
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            Bundle b = new Bundle();
            b.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
            b.putStringArrayList("ancestor_ids", browseFolderModel.getAncestorIds());
            SearchFragment searchFragment = SearchFragment.newInstance(b);
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(R.id.mainFragment, searchFragment).commit();
        }
    };
    //結束多選
    private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = () -> {
        // Delegates to the base fragment with false, the same flag the back button passes when it
        // leaves select mode.
        setSelectModeIsBack(false);
    };

    //Folder 下載所有項目
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener menuAllDownloadFilesClickListener = () -> {
        // Each of the four bulk actions acts only in select mode with at least one row selected;
        // with zero rows selected the click does nothing.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            // Downloading writes to device storage, so read and write storage permissions are
            // requested first. multiDownloadFunction runs only after a grant; a denial shows a
            // snackbar whose action opens the system settings page.
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionUtil = new PermissionUtil(MySyncFolderFragment.this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    multiDownloadFunction();
                }

                @Override
                public void requestFail(String[] permission) {
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoPageUtil.goSystemSetting(context);
                        }
                    });
                }
            });
            permissionUtil.requestPermissions();
        }
    };

    //Folder 複製所有檔案
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener menuAllCopyFilesClickListener = () -> {
        // Same select-mode and non-empty guard as the bulk download, but copy starts at once with
        // no permission request.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiCopyFunction();
        }
    };

    //Folder 移動所有檔案
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener menuAllMoveFilesClickListener = () -> {
        // Guarded like copy; the move itself and its destination pick are handled by the base
        // function, whose result returns as request code 900.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiMoveFunction();
        }
    };

    //Folder 刪除所有項目
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = () -> {
        // Guarded like copy; removal is left to the base function, and a remove broadcast later
        // reloads the folder through itemEditListener.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiRemoveFunction();
        }
    };

    /**
     * TabToFragment
     **/

    private BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = () -> showFabMenu();


    /**
     * BrowseReturnListener
     **/
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        // Only a progress value of 0 changes anything: unless select mode owns the title, the
        // toolbar shows the folder name, with the literal name "MySyncFolder" replaced by the
        // localized root title.
        @Override
        public void onProgress(Integer... progress) {
            if (progress[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    if (browseFolderModel.getBrowseFolderName().equals("MySyncFolder")) {
                        baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
                    } else {
                        baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                    }
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel result) {
            // Both flags are cleared before the display so the next refreshData passes
            // isSameActivity as false to the browse helper; sort_refresh is what sets it to true
            // for one browse.
            isBrowsingMore = false;
            isSameActivity = false;
            successBrowseDisplay(result, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel result, String msg) {
            // A failed browse clears the same two flags as a success, so one failure does not
            // leave a load-more or same-activity state in force for the next request.
            isBrowsingMore = false;
            isSameActivity = false;
            failBrowseDisplay(result, msg);
            mSwipeRefreshLayout.setRefreshing(false);

        }

        @Override
        public void onFailAuth() {
            // An authentication failure renews the token through the base fragment and leaves the
            // list as it was; no display method runs.
            isBrowsingMore = false;
            isSameActivity = false;
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            // A connection failure only stops the spinner; the flags keep their values and the
            // list is left as it was.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Used when moving into a child folder or back to a parent. Unlike browseReturnListener it
     * never touches isBrowsingMore or isSameActivity, and on progress it also decides whether the
     * home button acts as back.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... progress) {
            if (progress[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    if (browseFolderModel.getBrowseFolderName().equals("MySyncFolder")) {
                        baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
                    } else {
                        baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
                    }
                }
                // The home button acts as the drawer toggle only for the account's sync-folder id
                // or the ids "0", "-3" and "-5"; any other folder gets a back arrow.
                if (browseFolderModel.getBrowseFolderId().equals(baseDrawerActivity.apiConfig.MySyncFolderId) || browseFolderModel.getBrowseFolderId().equals("0") || browseFolderModel.getBrowseFolderId().equals("-3") || browseFolderModel.getBrowseFolderId().equals("-5")) {
                    baseDrawerActivity.setHomeIsBack(false);
                } else {
                    baseDrawerActivity.setHomeIsBack(true);
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel result) {
            successBrowseDisplay(result, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel result, String msg) {
            failBrowseDisplay(result, msg);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Broadcast Listener
     **/
    private BroadcastInterface.UploadListener uploadListener = new BroadcastInterface.UploadListener() {
        // Last percent that caused a full list redraw. The field is shared by every upload this
        // listener reports, so alternating reports from two uploads redraw on each switch.
        int nowPercent = 0;

        @Override
        public void onProgress(long upload_id, String fileName, int percent) {
            AccessLogUtility.showInfoMessage(true, TAG, fileName + ":" + percent + "%", null);
            // The key is the negated upload id joined to the file name, e.g. upload id 7 and
            // "a.jpg" give "-7a.jpg", matching the negative ids that queued upload rows carry in
            // the list.
            String name = (-1L * upload_id) + fileName;
            // Progress is drawn unless the uploader has no current item while the percent is above
            // zero; a percent of 0 is always passed on.
            if (AWSUploader.getUploadingItem() == null && percent > 0) {

            } else {

                showUploadingProgress(context, upload_id, percent, name);
                // A whole-list redraw happens only when the percent moves, so repeated reports of
                // the same value rebind nothing.
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Bundle bundle) {
            // Missing extras fall back to -999, which matches no folder. A positive folder id must
            // equal the open folder's id, while id 0 is compared with the string "0" separately
            // because the first test requires a value above zero; for example folder 0 completes
            // only while "0" is open.
            long up_fid = bundle.getLong("UploadFolder", -999);
            if ((up_fid > 0 && browseFolderModel != null && String.valueOf(up_fid).equals(browseFolderModel.getBrowseFolderId())) ||
                    (up_fid == 0 && browseFolderModel != null && browseFolderModel.getBrowseFolderId().equals("0"))) {
                long up_id = bundle.getLong("UploadRow", -999);
                long file_id = bundle.getLong("FileId", -999);
                if (up_id > 0) {
                    // Queued upload rows use the negated upload row id as their id, e.g. row 15
                    // appears as "-15", so the loop finds the placeholder by that string and stops
                    // at the first match.
                    long fileId = up_id * -1;
                    //update upload item data
                    for (int i = 0; i < fsInfoRecyclerViewAdapter.getList().size(); i++) {
                        final FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(i);
                        if (fi.isUploadQItem && fi.id.equals(String.valueOf(fileId))) {
                            // A positive server file id turns the placeholder into a normal
                            // writable entry and fetches its details; -9999 only redraws; any
                            // other value leaves the row unchanged.
                            if (file_id > 0) {
                                fi.id = String.valueOf(file_id);
                                fi.isReadOnly = false;
                                fi.isUploadQItem = false;
                                // The fetched entry's details go to the same FsInfo object. On
                                // success the list redraws, and if a guide is in progress it waits
                                // 500 ms, ends the guiding state and shows the file guide for this
                                // row, which also dismisses the upload-waiting guide.
                                GetEntryInfoTask task = new GetEntryInfoTask(context, baseDrawerActivity.apiConfig, false, file_id, fi);
                                task.setAsyncTaskInterface(new AsyncTaskListener() {
                                    @Override
                                    public void taskSuccess(Object id, Object data) {
                                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                                        if (baseDrawerActivity.isGuiding()) {
                                            new Handler().postDelayed(() -> {
                                                baseDrawerActivity.setGuiding(false);
                                                showFileGuideView(fi);
                                            }, 500);
                                        }
                                    }

                                    @Override
                                    public void taskFail(Object id) {
                                    }

                                    @Override
                                    public void taskOtherProblem(Object id, Object data) {
                                    }
                                });
                                // Failures of the fetch are ignored, leaving the row with its new
                                // id and cleared flags but without refreshed details.
                                task.execute(null, (Void[]) null);
                            } else if (file_id == -9999) {
                                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        // Last download percent that triggered a redraw, shared by every offline download this
        // listener reports.
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // Only downloads still present in the application-wide offline download map cause a
            // redraw; an intent without "dlid" looks up the key "-999".
            long dlid = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            DownloadItem dlInfo = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));
            if (dlInfo != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percent != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            long dlid = intent.getLongExtra("dlid", -999);
            int status = intent.getIntExtra("dlstatus", -1);
            // The generic server-failure text is the fallback, so every status, including ones
            // with no branch below, ends in the same dialog with some message.
            String message = context.getString(R.string.dialog_na_server_fail);
            if (status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                message = context.getString(R.string.cloud_status_224);
            } else if (status == DownloadModel.DownloadStatus.Fail.getInt()) {
                message = context.getString(R.string.dialog_na_server_fail);
            } else if (status == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                message = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (status == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                message = getString(R.string.package_not_allow_download_message);
            } else if (status == DownloadModel.DownloadStatus.NoPriority.getInt()) {
                message = getString(R.string.add_office_document_message);
            }
            // Confirming removes the offline record for this download id and redraws, so the list
            // reflects the removed record before the dialog closes.
            materialDialogComponent.showMessage(null, message, v -> {
                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(dlid));
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                materialDialogComponent.dismiss();

            });
            materialDialogComponent.show();


        }
    };

    private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {
        @Override
        public void onMove() {
            // Both move and remove broadcasts reload the open folder from page 1 through
            // refreshData, which also leaves select mode.
            refreshData();
        }

        @Override
        public void onRemove() {
            refreshData();
        }
    };

    /**
     * Recycler View Listener
     **/
    private BrowseFragment.RecyclerViewEventListener recyclerViewEventListener = new BrowseFragment.RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseFolderModel nextBrowseFolderModel) {
            // The old folder's rows are cleared at once so they are not shown while the next
            // folder loads.
            if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }

            if (!mSwipeRefreshLayout.isRefreshing()) {
                // Starting the spinner is queued through a Handler with zero delay instead of
                // being set inline.
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }
            // Passes no existing list and true, and uses the page-change listener so the home
            // button state follows the new folder.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, nextBrowseFolderModel, null, true, changePageBrowseReturnListener);
        }

        @Override
        public void onLoadMore(BrowseFolderModel nextBrowseFolderModel) {
            // Load-more passes the adapter's current list and false to the browse helper, and its
            // result goes through browseReturnListener; a page other than 1 takes
            // successBrowseDisplay's load-more branch.
            AWSBrowseFolderHelper.getInstance().browseFolder(context, nextBrowseFolderModel, fsInfoRecyclerViewAdapter.getList(), false, browseReturnListener);
        }
    };

    /**
     * Dispatches on request code: 900, 901 and 899 are checked first regardless of result code,
     * then the remaining codes only when the result is RESULT_OK.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent intent) {
            // Code 900 is the move of rows chosen in select mode. A missing "isgroupaware"
            // defaults to true here, whereas codes 901 and 899 read it with no default and get
            // false.
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String toFolderId = extras.getString("currentTargetFolder", null);
                        boolean isGroupAware = extras.getBoolean("isgroupaware", true);
                        // Passes moveInfo and the open folder id along with the destination, so
                        // the move helper knows both the entry and where it came from.
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, toFolderId, isGroupAware, 900, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        ArrayList<String> fileIds = extras.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = extras.getStringArrayList("folderIds");
                        String targetFolderId = extras.getString("currentTargetFolder");
                        boolean isGroupAware = extras.getBoolean("isgroupaware");
                        String provide_user_id = extras.getString("provide_user_id");
                        String owner = extras.getString("owner");
                        // Select mode ends with true before the copy starts, so the selection is
                        // gone by the time the copy result arrives.
                        cancelMultiSelectMode(true);
                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fileIds, folderIds, targetFolderId, isGroupAware, provide_user_id, owner);

                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        String targetFolder = extras.getString("currentTargetFolder");
                        boolean isGroupAware = extras.getBoolean("isgroupaware");
                        // Code 899 moves the single entry stored in moveInfo by the item menu's
                        // move click.
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, targetFolder, isGroupAware, 899, moveInfo, browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                //Camera
                if (requestCode == 0 || requestCode == 1 || requestCode == 2 || requestCode == 3) {

                    // The capture location comes from EXTRA_OUTPUT in the result extras when
                    // present, otherwise from the path kept by MediaUtility when the capture was
                    // started.
                    Uri captureUri = null;
                    if (intent != null && intent.getExtras() != null && intent.getExtras().getString(MediaStore.EXTRA_OUTPUT) != null) {
                        captureUri = Uri.parse(intent.getExtras().getString(MediaStore.EXTRA_OUTPUT));
                    } else {
                        captureUri = MediaUtility.getMediaPathUri();
                    }
                    if (captureUri != null) {
                        // Asks the platform media scanner to index the new capture so it appears
                        // in media queries.
                        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{captureUri.toString()}, null, null);
                    }
                    // Called even when no capture location was found, so the upload function
                    // receives a null Uri in that case.
                    startUploadMediaFunction(requestCode, captureUri);
                } else if (requestCode == 8) {
                    if (intent != null) {
                        // Code 8 is a file-pick result; without an intent nothing is uploaded.
                        startUploadFileFunction(intent);
                    }

                } else if (requestCode == 48 || requestCode == 49 || requestCode == 50) {

                    // Codes 48, 49 and 50 return a chosen download destination. On API 19 and
                    // later its read and write grant is made persistable so the directory stays
                    // usable across restarts.
                    Uri selectPath = intent.getData();
                    if (Build.VERSION.SDK_INT >= 19) {
                        context.getContentResolver().takePersistableUriPermission(selectPath,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // Builds a single-file download record from the entry saved in tmpDownloadFs,
                    // with area 0 and the account's user and device ids.
                    DownloadItem dlInfo = new DownloadItem();
                    switch (requestCode) {
                        case 48:
                            dlInfo.fileid = Long.parseLong(tmpDownloadFs.id);
                            dlInfo.userid = baseDrawerActivity.apiConfig.userid;
                            dlInfo.homeid = baseDrawerActivity.apiConfig.deviceId;
                            dlInfo.filename = tmpDownloadFs.display;
                            dlInfo.size = tmpDownloadFs.fsize;
                            dlInfo.fileuploadtime = tmpDownloadFs.fileUploadTime;
                            dlInfo.areaid = 0;
                            // The three checks run in order and each can overwrite the status, so
                            // infection outranks privacy suspicion, which outranks privacy risk; a
                            // file both risky and infected ends with ISINFECTED.
                            if (tmpDownloadFs.isprivacyrisk) {
                                dlInfo.status = DownloadItem.PRIVACY_RISK;
                            }
                            if (tmpDownloadFs.isprivacysuspect) {
                                dlInfo.status = DownloadItem.PRIVACY_SUSPECT;
                            }
                            if (tmpDownloadFs.isinfected) {
                                dlInfo.status = DownloadItem.ISINFECTED;
                            }
                            // The chosen destination is remembered globally and the download
                            // service's type is set to 1 here, 2 for a folder and 3 for a
                            // multi-selection, before the work starts.
                            ASUSWebstorage.lastDownloadPath = selectPath.toString();
                            DownloadService.downloadType = 1;
                            AddDownloadTask addDownloadTask = new AddDownloadTask(context, selectPath.toString(), dlInfo, baseDrawerActivity.apiConfig.userid, dlInfo.filename);
                            addDownloadTask.execute(null, (Void[]) null);
                            break;

                        case 49:
                            // A folder download wraps the saved entry in a one-element array for
                            // the folder download task, using area 0 and the chosen destination.
                            FsInfo[] fsInfo = {tmpDownloadFs};
                            ASUSWebstorage.lastDownloadPath = selectPath.toString();
                            DownloadService.downloadType = 2;
                            FolderDownloadProcessTask task = new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfo, selectPath.toString()) {
                                @Override
                                protected void onGetAllDownloadList(List<DownloadItem> dwList) {
                                    super.onGetAllDownloadList(dwList);
                                }
                            };
                            task.execute(null, (Void[]) null);
                            break;

                        case 50:
                            // A multi download takes its file and folder lists from the static
                            // fields of BrowseActivityUtility, which must already hold the
                            // selection when the destination pick returns.
                            MultiDWModel m = new MultiDWModel();
                            m.area = 0;
                            m.fileInfos = BrowseActivityUtility.fsInfos;
                            m.folderInfos = BrowseActivityUtility.folderInfos;
                            m.path = selectPath.toString();
                            DownloadService.downloadType = 3;
                            MultiDownloadHandler multiDownload = new MultiDownloadHandler(context, baseDrawerActivity.apiConfig, m) {
                                @Override
                                protected void successAction() {
                                    super.successAction();
                                }
                            };
                            multiDownload.action();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Arguments read later are "fi.id", "fi.display", "fi.isbackup", "fi.isReadOnly" and
     * "circle_folder_id".
     */
    public static MySyncFolderFragment newInstance(Bundle b) {

        MySyncFolderFragment fragment = new MySyncFolderFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Sets the root title and browse state, binds the download service once, registers the upload,
     * offline download, edit and activity-result listeners on the activity, then builds views.
     * setInitContentView must run before setInitBrowseFolder, because the latter reads
     * mSwipeRefreshLayout to start the spinner.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
        // This browse type value is what the search click passes on as "org_browse_type".
        baseDrawerActivity.nowBrowseType = -511;
        useSearch = true;
        isCircle = false;
        isSameActivity = false;
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        // The download service is bound only when no download interface exists yet, so returning
        // to this screen does not bind it again.
        if (ASUSWebstorage.downloadInterface == null) {
            BindDownloadServiceTask bindDownloadServiceTask = new BindDownloadServiceTask(context, false);
            bindDownloadServiceTask.execute(null, (Void[]) null);
        }


        baseDrawerActivity.setUploadListener(uploadListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        baseDrawerActivity.setItemEditListener(itemEditListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);

        setInitContentView();
        setInitBrowseFolder();
        setMenuClickListener();

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        initList();

        initFab();
        setFabButtonClickListener(fabButtonClickListener);

        setRecyclerViewEventListener(recyclerViewEventListener);

    }

    /**
     * View mode 1 puts icon_gridview on the switch item and any other mode puts icon_listview; the
     * FAB visibility is refreshed each time the menu is built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem switchViewIcon = menu.findItem(R.id.list_view_mode);
        if (switchViewIcon != null) {
            if (getViewMode() == 1) {
                switchViewIcon.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));

            } else {
                switchViewIcon.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));

            }

        }

        setFabVisibility();
    }


    /**
     * Builds the item menu for the row at position and wires each action to a bottom-sheet helper,
     * passing the adapter and position where the helper updates that row.
     */
    @Override
    protected void showItemMenu(final int position) {
        super.showItemMenu(position);
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BrowseFragment.BottomSheetListener(position, fsMenuBottomSheet) {
            // These fields shadow the fragment's own, so callbacks keep using the sheet and
            // position captured when this menu was built even after another menu replaces
            // fsMenuBottomSheet.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // Runs after the storage permission grant and downloads the entry this sheet was
                // built for.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Saved before the base handling so that a destination pick returning as code 48
                // or 49 knows which entry to download.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);
            }

            @Override
            public void onShare(FsInfo fsInfo) {
                fsMenuBottomSheet.goShareSettingView(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position);
            }

            @Override
            public void onCopyShareLink(FsInfo fsInfo) {
                fsMenuBottomSheet.copyShareLink(context, baseDrawerActivity.apiConfig, fsInfo, fsInfoRecyclerViewAdapter, position);
            }

            @Override
            public void onStarClick(FsInfo fsInfo) {
                fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
            }

            @Override
            public void onOfflineClick(FsInfo fsInfo) {
                super.onOfflineClick(fsInfo);
            }

            @Override
            public void onRenameClick(FsInfo fsInfo) {
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position, inputFileNameDialog, browseFolderModel);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, browseFolderModel);
            }

            @Override
            public void onMessageClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                // Copy carries the open folder's group-aware flag so the helper can apply it to
                // the copy.
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onMoveClick(FsInfo fsInfo) {
                // Saved so the move result, request code 899, knows which entry to move.
                moveInfo = fsInfo;
                fsMenuBottomSheet.moveItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onVersionClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goVersionView(context, fsInfo);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsInfo) {
                fsMenuBottomSheet.officeOpenItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * 顯示FabMenu
     */
    private void showFabMenu() {
        // Item labels and icons are loaded from resources into the inherited fields each time,
        // before the FAB sheet is built from them.
        itemArray = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);//得到資源文件数组
        itemIconArray = context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);

        fabMenuBottomSheet = initFabBottomSheet();
        // Every action here forwards to the base listener, which holds the create-folder and
        // upload behavior; position 0 is only a placeholder index for this sheet.
        fabMenuBottomSheet.setOnItemClickListener(new BrowseFragment.BottomSheetListener(0, fabMenuBottomSheet) {
            private int position = getPosition();

            @Override
            public void onCreateFolder(FsInfo fsInfo) {
                super.onCreateFolder(fsInfo);
            }

            @Override
            public void onUploadFile(FsInfo fsInfo) {
                super.onUploadFile(fsInfo);
            }

            @Override
            public void onUploadPicture(FsInfo fsInfo) {
                super.onUploadPicture(fsInfo);
            }

            @Override
            public void onUploadVideo(FsInfo fsInfo) {
                super.onUploadVideo(fsInfo);
            }

            @Override
            public void onUploadAudio(FsInfo fsInfo) {
                super.onUploadAudio(fsInfo);
            }

            @Override
            public void onUploadNote(FsInfo fsInfo) {
                super.onUploadNote(fsInfo);
            }
        });
        fabMenuBottomSheet.showAddBottomSheet();
    }

    /**
     * A folder can be created only in a writable, non-backup folder opened in the plain browse
     * type; the dialog targets the current upload folder id.
     */
    @Override
    protected void createFolderFunction() {
        super.createFolderFunction();
        if (browseFolderModel != null && !browseFolderModel.isBackup() && !browseFolderModel.isReadOnly() && browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
            inputFileNameDialog.showCreateCloudFolderDialog(baseDrawerActivity.apiConfig, String.valueOf(uploadFolder), null, false);
        }
    }

    /**
     * A pull gesture both shows the spinner and reloads the folder from page 1.
     */
    private void setInitContentView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshData();
        });


    }

    /**
     * Chooses the first content: an error from the folder browse handler stops here with a
     * message; an entry handed in by the activity opens that file or folder; otherwise the folder
     * described by the arguments is browsed.
     */
    protected void setInitBrowseFolder() {
        super.setInitBrowseFolder();
        FolderBrowseHandler myHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
        if (myHandler.errorMessage.length() > 0) {
            myHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else if (baseDrawerActivity.targetFsinfo != null) {//直接由外部參數開啟
            final FsInfo fsInfo = baseDrawerActivity.targetFsinfo;
            // A handed-in file is opened after storage permission is granted; a denial shows the
            // same settings snackbar as the bulk download.
            if (fsInfo.isEntryTypeFile()) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                permissionUtil = new PermissionUtil(MySyncFolderFragment.this, permissions, new PermissionUtil.RequestListener() {
                    @Override
                    public void requestSuccess() {
                        // Privacy flags block opening only when the account's privacy alarm
                        // setting is 1, while infection always blocks; a risky file with the alarm
                        // at 0 and no infection falls through to the privilege check.
                        if ((fsInfo.isprivacyrisk || fsInfo.isprivacysuspect) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
                            materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open), fsInfo.isprivacyrisk ? context.getString(R.string.omniprotect_a_sensitive_nodownload) : context.getString(R.string.omniprotect_a_doubts_nodownload), context.getString(R.string.Btn_confirm));
                            materialDialogComponent.show();
                        } else if (fsInfo.isinfected) {
                            materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open), context.getString(R.string.data_infected_download_deny), context.getString(R.string.Btn_confirm));
                            materialDialogComponent.show();
                        } else {
                            // Read access is decided from the current user against the entry's
                            // contributor, owner and privilege; only canRead opens the file.
                            CheckPrivilege checkPrivilege = new CheckPrivilege(context, baseDrawerActivity.apiConfig.userid, fsInfo.contributor, fsInfo.owner, fsInfo.privilege);
                            if (checkPrivilege.canRead) {
                                BrowseActivityUtility.openFile(context, baseDrawerActivity.apiConfig, fsInfo);
                            } else {
                                materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open), context.getString(R.string.access_file_permission_denied), context.getString(R.string.Btn_confirm));
                                materialDialogComponent.show();
                            }
                        }
                    }

                    @Override
                    public void requestFail(String[] permission) {
                        SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoPageUtil.goSystemSetting(context);
                            }
                        });
                    }
                });
                permissionUtil.requestPermissions();
            } else {
                // A handed-in folder is browsed from page 1 with the account's sort settings and a
                // back arrow on the home button, since it is not the root.
                browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
                browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
                }
                baseDrawerActivity.setHomeIsBack(true);
                AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, browseReturnListener);
            }
            // The handed-in entry is cleared right after use so it is not opened again; the
            // permission callback still holds its own final reference.
            baseDrawerActivity.targetFsinfo = null;
        } else {
            FsInfo fi = new FsInfo();
            // The argument id also becomes the upload folder; without "fi.id" the entry keeps its
            // default id.
            if (getArguments() != null && getArguments().getString("fi.id") != null) {
                fi.id = getArguments().getString("fi.id");
                setUploadFolder(fi.id);
            }
            if (getArguments().getString("fi.display") != null) {
                fi.display = getArguments().getString("fi.display");
            }
            if (getArguments().getString("fi.isbackup") != null) {
                fi.isbackup = getArguments().getString("fi.isbackup");
            }
            // Read-only defaults to false when the argument is missing.
            fi.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);
            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);
            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                    BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, browseReturnListener);
        }
    }

    /**
     * Makes the result the current folder model, sets the title, then either fills the first page
     * or applies a later page. The title is blank for the folder named by "circle_folder_id" and
     * localized for "MySyncFolder".
     */
    protected void successBrowseDisplay(BrowseFolderModel result, Boolean isClearSelectMode) {
        this.browseFolderModel = result;
        if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (getArguments().getString("circle_folder_id") != null && result.getBrowseFolderId().equals(getArguments().getString("circle_folder_id"))) {
                baseDrawerActivity.getSupportActionBar().setTitle("");
            } else if (result.getBrowseFolderName().equals("MySyncFolder")) {
                baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
            } else {
                baseDrawerActivity.getSupportActionBar().setTitle(result.getBrowseFolderName());
            }
        }

        // Only a plain browse on page 1 replaces the list or shows the empty view; any later page
        // or other browse type goes to the load-more branch.
        if (result.getBrowseType() == BrowseFolderModel.BrowseType.Browse && result.getBrowsePage() == 1) {
            if (result.getFsInfos().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                fsInfoRecyclerViewAdapter.setList(result.getFsInfos());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            } else {
                String str = "";
                recyclerView.setVisibility(View.GONE);
                // At the root, where home is not back, the empty view shows the sync-folder image
                // and an extra hint line; inside a subfolder it shows the empty-folder image and a
                // blank second line.
                showEmptyView(context, R.id.s_browse_empty_img, baseDrawerActivity.isHomeIsBack() ? R.drawable.empty_folder : R.drawable.empty_mysyncfolder,
                        R.id.s_browse_empty_txt1, context.getString(R.string.common_folder_no_item_found1) + "\n" + context.getString(R.string.common_folder_no_item_found2),
                        R.id.s_browse_empty_txt2, baseDrawerActivity.isHomeIsBack() ? str : context.getString(R.string.mysyncfolder_common_no_item_found1));


            }
            // The FAB guide is considered only on the account's sync-folder root.
            if (result != null && result.getBrowseFolderId() != null && result.getBrowseFolderId().equals(baseDrawerActivity.apiConfig.MySyncFolderId)) {
                showFabGuideView(result);
            }
        } else {
            // Later pages are applied with the adapter's load-more flag set to true around the
            // list update and back to false afterwards.
            fsInfoRecyclerViewAdapter.setLoadMore(true);
            fsInfoRecyclerViewAdapter.setList(result.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setLoadMore(false);
        }

        // With isClearSelectMode true, cancel runs only when select mode is already off; an active
        // selection survives the display.
        if (isClearSelectMode && fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            cancelMultiSelectMode(false);
        }
    }

    /**
     * Clears the list only for a first-page plain browse that failed with a message or returned
     * zero items in total; other failures leave the rows as they are. With no adapter yet, one is
     * created in the saved view mode and attached.
     */
    protected void failBrowseDisplay(BrowseFolderModel result, String msg) {
        if (result.getBrowseType() == BrowseFolderModel.BrowseType.Browse &&
                (msg.length() > 0 || result.getPageItemTotalCount() == 0) &&
                result.getBrowsePage() == 1) {
            recyclerView.setVisibility(View.GONE);
            if (fsInfoRecyclerViewAdapter == null) {
                int mode = SharedPreferencesUtility.getRecyclerViewMode(context);
                fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, mode);
                recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
            } else {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registers all twelve toolbar listeners on the activity; each must be set before its menu
     * item is used, since the activity calls through these references.
     */
    private void setMenuClickListener() {
        baseDrawerActivity.setMenuMultiSelectClickListener(menuMultiSelectClickListener);
        baseDrawerActivity.setAllSelectClickListener(allSelectClickListener);
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setBackClickListener(backClickListener);
        baseDrawerActivity.setCancelSelectModeClickListener(cancelSelectModeClickListener);
        baseDrawerActivity.setSearchClickListener(searchClickListener);
        baseDrawerActivity.setMenuAllDownloadFilesClickListener(menuAllDownloadFilesClickListener);
        baseDrawerActivity.setMenuAllCopyFilesClickListener(menuAllCopyFilesClickListener);
        baseDrawerActivity.setMenuAllMoveFilesClickListener(menuAllMoveFilesClickListener);
        baseDrawerActivity.setMenuAllRemoveFilesClickListener(menuAllRemoveFilesClickListener);
    }

    /**
     * Reloads the open folder from page 1: starts the spinner, ends select mode with true, empties
     * the selection and refetches the API config for "0". Without a folder model only the spinner
     * and selection reset happen.
     */
    public void refreshData() {
        super.refreshData();
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        cancelMultiSelectMode(true);
        // The selected items are cleared and then the adapter's reference dropped, so no old
        // selection carries into the reloaded list.
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }
        if (browseFolderModel != null) {
            // The activity's config is replaced on every refresh and pushed into the model, so
            // this browse uses the newly fetched config.
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
            browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
            browseFolderModel.setBrowsePage(1);
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, isSameActivity, browseReturnListener);
        }
    }

    /**
     * 排序後的重新整理
     */
    protected void sort_refresh() {
        // Rebuilds the folder model for the same id and name with the account's sort settings,
        // marked non-backup and writable, then reloads. isSameActivity is set to true so
        // refreshData passes true to the browse helper; the listener resets it afterwards.
        super.sort_refresh();
        isSameActivity = true;
        useSearch = true;
        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
        }
        FsInfo fi = new FsInfo();
        fi.id = browseFolderModel.getBrowseFolderId();
        fi.display = browseFolderModel.getBrowseFolderName();
        fi.isbackup = "0";
        fi.isReadOnly = false;
        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        emptyView.setVisibility(View.GONE);
        refreshData();

    }


    /**
     * Takes a View only to match a click-handler signature; the view is ignored and the
     * no-argument refresh runs.
     */
    public void refreshData(View view) {
        refreshData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Walks up to the parent folder using the page-change listener, rebuilding the model for the
     * parent at page 1 with the account's sort settings and making it the upload folder. For
     * example parent "-3" or "123" is browsed, while "-7" goes to the activity's back handling.
     */
    @Override
    protected void backProcess(View v) {
        super.backProcess(v);
        // Back stays on this screen only for a known parent. Parent "-999" or empty, or a browse
        // still running, do nothing here. A negative parent other than -3 and the root -5 (the
        // parent of a device's top folders) hands back to the activity. An id that does not parse
        // finishes the activity.
        if (!AWSBrowseFolderHelper.getInstance().isRunning && browseFolderModel != null && browseFolderModel.getParentFolderId() != null && browseFolderModel.getParentFolderId().length() > 0 &&
                !browseFolderModel.getParentFolderId().equals("-999")) {
            try {
                long parentId = Long.parseLong(browseFolderModel.getParentFolderId());
                if (parentId < 0 && parentId != -3 && parentId != -5) {
                    baseDrawerActivity.onBackPressed();
                } else {
                    FsInfo fi = new FsInfo();
                    fi.id = browseFolderModel.getParentFolderId();
                    fi.display = browseFolderModel.getParentFolderName();
                    // The backup and read-only flags are copied from the folder being left, since
                    // the parent's own flags are not in the model.
                    fi.isbackup = browseFolderModel.isBackup() ? "1" : "0";
                    fi.isReadOnly = browseFolderModel.isReadOnly();
                    browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi);
                    browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                    browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                    browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                    if (fsInfoRecyclerViewAdapter != null) {
                        fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
                    }
                    setUploadFolder(browseFolderModel.getBrowseFolderId());
                    AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, changePageBrowseReturnListener);
                }
            } catch (Exception ex) {
                baseDrawerActivity.finish();
            }
        }

    }

    /**
     * Picks which guide to show on the root. It runs only when there are no more entries than
     * names in camera_upload_languages; folders named like those are not counted, and a second
     * other folder ends it. With entries [a folder named in that array, a.jpg], foldersize is 0
     * and filesize 1, so the single-file branch runs. With more entries than names, the FAB guide
     * is shown once.
     */
    private void showFabGuideView(BrowseFolderModel result) {
        GuideView addGuideView = new GuideView(context);
        List<FsInfo> fsInfos = result.getFsInfos();
        String[] languages = context.getResources().getStringArray(R.array.camera_upload_languages);
        if (fsInfos.size() <= languages.length) {
            int foldersize = 0;
            int filesize = 0;
            for (FsInfo fi : fsInfos) {
                if (fi.entryType == FsInfo.EntryType.File) {
                    filesize++;
                } else {
                    boolean isSys = false;
                    for (String lang : languages) {
                        if (fi.display.equals(lang)) {
                            isSys = true;
                            break;
                        }
                    }
                    if (!isSys) {
                        foldersize++;
                        if (foldersize > 1) {
                            return;
                        }
                    }
                }
            }

            // More than two files show the simple FAB guide once; exactly two files show nothing.
            if (filesize > 2) {
                addGuideView.setTargetView(baseDrawerActivity.fab);
                addGuideView.showOnce();
            } else if (filesize == 0) {
                // With no files and the FAB guide unseen, an empty root gets the upload guide
                // dialog, and a root with one other folder gets the file guide after the list's
                // layout animation ends.
                if (!addGuideView.hasShown(baseDrawerActivity.fab)) {
                    if (foldersize < 1) {
                        if (addGuideView.hasShown(baseDrawerActivity.fab)) {
                            return;
                        }
                        GuideDialogFragment dialogFragment = new GuideDialogFragment();
                        dialogFragment.setTarget(baseDrawerActivity.fab);
                        dialogFragment.setTipView(R.layout.guider_upload01);
                        dialogFragment.setShape(GuideView.MyShape.CIRCULAR);
                        //analytics
                        ArrayMap<String, String> tracker = new ArrayMap<>();
                        // Tapping the highlighted FAB records an interaction event and opens the
                        // FAB menu, continuing the guide into the upload step.
                        dialogFragment.setOnTargetClickListener(() -> {
                            tracker.put("第一步上傳", "互動");
                            AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                            showFabMenu();
                        });
                        dialogFragment.show(getParentFragmentManager(), "Guider");
                        if (dialogFragment.isVisible()) {
                            baseDrawerActivity.setGuiding(true);
                        }
                        dialogFragment.setOnSkipBtnListener(v -> {
                            tracker.put("第一步上傳", "略過");
                            AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                            dialogFragment.dismiss();
                        });
                        dialogFragment.setOnConfirmExit((dialog, which) -> {
                            tracker.put("第一步上傳", "略過");
                            AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                            dialogFragment.dismiss();
                        });
                        // Dismissal ends the guiding state and marks this dialog as shown once.
                        dialogFragment.setOnDismissListener(() -> {
                            baseDrawerActivity.setGuiding(false);
                            dialogFragment.showOnce();
                        });
                    } else {
                        FsInfo fi = fsInfos.get(0);
                        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Public entries get no file guide; others get it 650 ms after the
                                // layout animation ends.
                                if (!fi.ispublic.equals("1")) {
                                    new Handler().postDelayed(() -> showFileGuideView(fi), 650);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                } else {
                    // With the FAB guide already seen, only a root with exactly one other folder
                    // continues to the file guide.
                    if (foldersize == 1) {
                        FsInfo fi = fsInfos.get(0);
                        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (!fi.ispublic.equals("1")) {
                                    new Handler().postDelayed(() -> showFileGuideView(fi), 650);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            } else if (filesize == 1) {
                FsInfo fi = fsInfos.get(0);
                recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A single file that is still a queued upload gets the upload-waiting
                        // guide; the upload listener later moves on to the file guide when the
                        // upload completes during guiding.
                        if (fi.isUploadQItem && !fi.ispublic.equals("1")) {
                            showLoadingGuideView();
                        } else if (!fi.ispublic.equals("1")) {
                            new Handler().postDelayed(() -> showFileGuideView(fi), 650);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

        } else {
            addGuideView.setTargetView(baseDrawerActivity.fab);
            addGuideView.showOnce();
        }
    }

    /**
     * Second step: closes any upload-waiting guide, then targets the menu icon of the first
     * visible row, returning if there is no row or icon. The FAB is marked shown once so its guide
     * does not reappear.
     */
    private void showFileGuideView(FsInfo fi) {
        if (guideLoadingDialog != null && guideLoadingDialog.isVisible()) {
            guideLoadingDialog.dismiss();
        }
        View v = null;
        if (recyclerView != null && recyclerView.getChildAt(0) != null && recyclerView.getChildAt(0).findViewById(R.id.icon_menu) != null) {
            v = recyclerView.getChildAt(0).findViewById(R.id.icon_menu);
        }
        if (v == null) {
            return;
        }
        GuideView fileGuider = new GuideView(context);
        fileGuider.setTargetView(baseDrawerActivity.fab);
        fileGuider.showOnce();
        if (!fileGuider.hasShown(v)) {

            //analytics
            final ArrayMap<String, String> tracker = new ArrayMap<>();
            GuideDialogFragment openGuider = new GuideDialogFragment();
            openGuider.setTarget(v);
            // The highlight radius is a third of the icon width, e.g. a 48-pixel icon gives 16.
            openGuider.setRadius((v.getWidth()) / 3);
            openGuider.setTipView(R.layout.guider_menu01);
            openGuider.setShape(GuideView.MyShape.CIRCULAR);
            // Tapping the icon opens the item menu for position 0 and, 500 ms later, the menu
            // guide, which needs that bottom sheet to exist.
            openGuider.setOnTargetClickListener(() -> {
                tracker.put("第二步分享", "互動");
                AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                showItemMenu(0);
                new Handler().postDelayed(() -> showFileMenuGuideView(fi), 500);
            });
            openGuider.setOnSkipBtnListener(v1 -> {
                tracker.put("第二步分享", "略過");
                AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                openGuider.dismiss();
            });
            openGuider.setOnConfirmExit((dialog, which) -> {
                tracker.put("第二步分享", "略過");
                AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                openGuider.dismiss();
            });
            openGuider.show(getParentFragmentManager(), "Guider");
            if (openGuider.isVisible()) {
                baseDrawerActivity.setGuiding(true);
            }
            openGuider.setOnDismissListener(() -> {
                baseDrawerActivity.setGuiding(false);
                openGuider.showOnce();
            });
        }
    }

    /**
     * Third step: highlights one row of the item menu built by showItemMenu(0). Tapping the
     * highlight runs copyShareLink, so the index targeted is the copy-link row, 3 for files and 2
     * for folders.
     */
    private void showFileMenuGuideView(final FsInfo info) {

        int limit = 3;
        if (info.entryType == FsInfo.EntryType.Folder) {
            limit = 2;
        }
        View v = fsMenuBottomSheet.getListMenuBottomSheetPageView().getChildAt(limit);
        final GuideView fileMenu = new GuideView(context);
        if (!fileMenu.hasShown(v)) {
            //analytics
            final ArrayMap<String, String> tracker = new ArrayMap<>();
            GuideDialogFragment guide = new GuideDialogFragment();
            guide.setTarget(v);
            guide.setTipView(R.layout.guider_menu02);
            guide.setShape(GuideView.MyShape.RECTANGLE);
            guide.setNeedSetY(true);
            guide.setOnTargetClickListener(() -> {
                fsMenuBottomSheet.dismissListBottomSheet();
                // The link is copied for the list's first entry at position 0, matching the row
                // whose menu the guide opened.
                fsMenuBottomSheet.copyShareLink(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter.getList().get(0), fsInfoRecyclerViewAdapter, 0);
                tracker.put("第三步複製連結", "互動");
                AnalyticsUtility.sendEvent(context, tracker, "互動引導");
            });
            guide.setOnSkipBtnListener(v1 -> {
                tracker.put("第三步複製連結", "略過");
                AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                guide.dismiss();
            });
            guide.setOnConfirmExit((dialog, which) -> {
                tracker.put("第三步複製連結", "略過");
                AnalyticsUtility.sendEvent(context, tracker, "互動引導");
                guide.dismiss();
            });
            guide.show(getParentFragmentManager(), "Guider");
            if (guide.isVisible()) {
                baseDrawerActivity.setGuiding(true);
            }
            // The adapter's action callback is pointed at the final guide, so the last step
            // follows the link action.
            fsInfoRecyclerViewAdapter.setActionListener(() -> showFinalGuideView());
            guide.setOnDismissListener(() -> {
                baseDrawerActivity.setGuiding(false);
            });
            // The FAB guide is marked shown once here as well, so it does not come back after this
            // step.
            GuideView addGuideView = new GuideView(context);
            addGuideView.setTargetView(baseDrawerActivity.fab);
            addGuideView.showOnce();
        }

    }

    /**
     * Last step: shown only if the first row's menu icon guide has already been seen; its
     * dismissal ends the guiding state and records a completion event.
     */
    private void showFinalGuideView() {
        GuideView fileGuider = new GuideView(context);

        GuideDialogFragment finalGuider = new GuideDialogFragment();
        View v = recyclerView.getChildAt(0).findViewById(R.id.icon_menu);
        if (v == null) {
            return;
        }
        if (fileGuider.hasShown(v)) {
            finalGuider.setTipView(R.layout.guider_menu03);
            finalGuider.show(getParentFragmentManager(), "Guider");
            baseDrawerActivity.setGuiding(true);
            finalGuider.setOnDismissListener(() -> {
                baseDrawerActivity.setGuiding(false);
                ArrayMap<String, String> tracker = new ArrayMap<>();
                tracker.put("第四步完成", "互動");
                AnalyticsUtility.sendEvent(context, tracker, "互動引導");
            });
        }
    }

    /**
     * Shown while a single uploaded file is still queued, unless the first row's menu icon guide
     * was already seen. It is stored in guideLoadingDialog so showFileGuideView can close it, and
     * it sets the guiding state that the upload listener checks on completion.
     */
    private void showLoadingGuideView() {
        View v = null;
        if (recyclerView != null && recyclerView.getChildAt(0) != null && recyclerView.getChildAt(0).findViewById(R.id.icon_menu) != null) {
            v = recyclerView.getChildAt(0).findViewById(R.id.icon_menu);

        }
        if (v == null) {
            return;
        }
        GuideView fileGuider = new GuideView(context);

        if (fileGuider.hasShown(v)) {
            return;
        }

        guideLoadingDialog = new GuideDialogFragment();
        guideLoadingDialog.setTipView(R.layout.guider_upload02);
        guideLoadingDialog.show(getParentFragmentManager(), "Guider");
        baseDrawerActivity.setGuiding(true);
        guideLoadingDialog.setOnDismissListener(() -> {
            baseDrawerActivity.setGuiding(false);
            guideLoadingDialog.showOnce();
        });

    }

}
