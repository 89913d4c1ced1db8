/*
 * Shows the contents of the user's recycle bin folder as a list or grid, and lets the user
 * permanently delete or restore items, one at a time from a bottom sheet or in bulk from toolbar
 * actions. On creation it browses the folder whose id is held in the activity's api config. When
 * that id is empty, it first fetches the id with GetPersonalSystemFolderTask, saves the updated
 * config and then browses. Browsing runs through the AWSBrowseFolderHelper singleton, whose
 * listener feeds successBrowseDisplay or failBrowseDisplay and stops the swipe spinner. Every
 * delete or restore asks for confirmation first, and each finished task calls refreshData, which
 * clears the selection and reloads page one.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.ClearRecycleBinTask;
import com.zallenor.asuswebstorage.ansytask.GetPersonalSystemFolderTask;
import com.zallenor.asuswebstorage.ansytask.RestoreRecycleBinTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.FsMenuComponent;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.entity.GetPersonalSystemFolderResponse;

/**
 * Receives the system folder lookup result through the AsyncTaskListener callbacks;
 * baseDrawerActivity, fsInfoRecyclerViewAdapter, browseFolderModel and the other shared view
 * fields are inherited from BrowseFragment.
 */
public class RecycleBinFragment extends BrowseFragment implements AsyncTaskListener {
    public final static String TAG = "RecycleBinFragment";

    /**
     * The toolbar callbacks are kept as fields so setMenuClickListener can hand these exact
     * instances to the activity; each one forwards a toolbar action to a method of this fragment
     * or of BrowseFragment.
     */
    private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener =
            this::switchViewToListOrGrid;

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener =
            this::multiSelectFunction;

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener =
            this::refreshData;

    private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener =
            () -> setSelectModeIsBack(false);

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDeleteClickListener menuAllDeleteClickListener =
            () -> deleteSelectedItem();

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRestoreClickListener menuAllRestoreClickListener =
            () -> restoreSelectedItem();

    /**
     * Creates the fragment with the given bundle set as its arguments.
     */
    public static RecycleBinFragment newInstance(Bundle bundle) {

        RecycleBinFragment fragment = new RecycleBinFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters here: setInitContentView must run before initRecycleBinBrowse, because
        // that method reads mSwipeRefreshLayout.isRefreshing().
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
        baseDrawerActivity.nowBrowseType = -528;
        // Search is turned off, and isSameActivity starts false, so a refresh before any browse
        // returns passes false to browseFolder.
        useSearch = false;
        isCircle = false;
        isSameActivity = false;
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        // The empty message starts visible and is hidden only when a first page arrives with at
        // least one item.
        emptyView.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        setInitContentView();

        setMenuClickListener();

        initList();

        // An empty MyRecycleBinId means the folder id is not known yet. The task reports back to
        // taskSuccess, which stores the id and calls initRecycleBinBrowse, so browsing starts on
        // both branches.
        if (!baseDrawerActivity.apiConfig.MyRecycleBinId.equals("")) {
            initRecycleBinBrowse();
        } else {
            new GetPersonalSystemFolderTask(context, baseDrawerActivity.apiConfig, true, this).execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem switchViewItem = menu.findItem(R.id.list_view_mode);
        if (switchViewItem != null) {
            // When getViewMode() returns 1 the grid icon is shown; any other mode shows the list
            // icon.
            if (getViewMode() == 1) {
                switchViewItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                switchViewItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void setInitContentView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh sets the spinner itself before reloading, and refreshData only sets it
        // again when it is not already showing.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshData();
        });
    }

    /**
     * Builds an FsInfo for the recycle bin from the stored id, marked as not backup ("0") and not
     * read-only. It wraps that in a fresh BrowseFolderModel at page 1, using the app-wide paging
     * settings and the account's saved sort, then starts the browse with results going to
     * browseReturnListener.
     */
    private void initRecycleBinBrowse() {
        FsInfo fsInfo = new FsInfo();
        fsInfo.id = baseDrawerActivity.apiConfig.MyRecycleBinId;
        fsInfo.display = context.getString(R.string.recycle_bin);
        fsInfo.isbackup = "0";
        fsInfo.isReadOnly = false;
        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        if (!mSwipeRefreshLayout.isRefreshing()) {
            // Posting with zero delay turns the spinner on from a later message on this thread's
            // looper, not inline during onActivityCreated.
            new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
        }
        // This call passes true for the flag that refreshData fills from isSameActivity.
        AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, true, browseReturnListener);
    }

    /**
     * Registers all six toolbar callbacks with the activity, so its menu and select-mode actions
     * reach this fragment.
     */
    private void setMenuClickListener() {
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setMenuMultiSelectClickListener(menuMultiSelectClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);

        baseDrawerActivity.setCancelSelectModeClickListener(cancelSelectModeClickListener);
        baseDrawerActivity.setMenuAllDeleteClickListener(menuAllDeleteClickListener);
        baseDrawerActivity.setMenuAllRestoreClickListener(menuAllRestoreClickListener);
    }

    /**
     * The list is captured when the dialog opens, so the items sent are the ones chosen at that
     * moment. Only the confirm click starts ClearRecycleBinTask; its overridden clearFinish runs
     * the task's own handling first and then reloads the bin.
     */
    private void deleteItem(final ArrayList<FsInfo> list) {
        materialDialogComponent.showMessage(
                context.getString(R.string.recycle_bin_delete_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                        new ClearRecycleBinTask(context, baseDrawerActivity.apiConfig, list) {
                            protected void clearFinish() {
                                super.clearFinish();
                                refreshData();
                            }
                        }.execute();
                    }
                });

        materialDialogComponent.show();
    }

    /**
     * Walks the adapter's selection by index with valueAt and skips null entries. An empty
     * selection still opens the confirm dialog, with an empty list.
     */
    private void deleteSelectedItem() {
        Log.e(TAG, "deleteSelectedItem: ");
        ArrayList<FsInfo> list = new ArrayList();
        for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
            FsInfo data = fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i);
            if (data != null) {
                list.add(data);
            }
        }
        deleteItem(list);
    }

    /**
     * Uses the same confirm-then-run pattern as deleteItem, but with RestoreRecycleBinTask, whose
     * completion hook is also named clearFinish and likewise reloads the list.
     */
    private void restoreItem(final ArrayList<FsInfo> list) {
        materialDialogComponent.showMessage(
                context.getString(R.string.recycle_bin_restore_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                        new RestoreRecycleBinTask(context, baseDrawerActivity.apiConfig, list) {
                            protected void clearFinish() {
                                super.clearFinish();
                                refreshData();
                            }
                        }.execute();
                    }
                });

        materialDialogComponent.show();
    }

    /**
     * Collects the selection the same way as deleteSelectedItem and hands it to restoreItem.
     */
    private void restoreSelectedItem() {
        Log.e(TAG, "restoreSelectedItem: ");
        ArrayList<FsInfo> list = new ArrayList();
        for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
            FsInfo data = fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i);
            if (data != null) {
                list.add(data);
            }
        }
        restoreItem(list);
    }

    /**
     * Builds a two-entry menu for one item, permanent delete first and restore second. Either
     * choice wraps the item in a one-element list, so single and bulk actions share the same
     * confirmation path.
     */
    private void showBottomSheet(FsInfo data) {
        IconContextMenuItem deleteItem = new IconContextMenuItem(
                context,
                context.getString(R.string.permanent_delete),
                R.drawable.icon_menu_delete);
        IconContextMenuItem restoreItem = new IconContextMenuItem(
                context,
                context.getString(R.string.restore),
                R.drawable.icon_menu_restore);

        List<IconContextMenuItem> list = new ArrayList<>();
        list.add(deleteItem);
        list.add(restoreItem);

        FsMenuBottomSheet fsMenuBottomSheet = new FsMenuBottomSheet(context);
        fsMenuBottomSheet.setFsInfo(data);
        fsMenuBottomSheet.setMenuList(list);
        fsMenuBottomSheet.setRecycleBinMenuItemListener(new FsMenuComponent.OnRecycleBinMenuItemClickListener() {
            @Override
            public void onDeleteClick(FsInfo data) {
                ArrayList<FsInfo> list = new ArrayList<>();
                list.add(data);
                deleteItem(list);
            }

            @Override
            public void onRestore(FsInfo data) {
                ArrayList<FsInfo> list = new ArrayList<>();
                list.add(data);
                restoreItem(list);
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * After the base handling, goes back only when the browse helper is not running. If
     * onBackPressed throws, the activity is finished instead.
     */
    protected void backProcess(View view) {
        super.backProcess(view);
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            try {
                baseDrawerActivity.onBackPressed();
            } catch (Exception e) {
                baseDrawerActivity.finish();
            }
        }
    }

    @Override
    protected void recyclerViewClickAction(int position) {
        // 回收資源不能進入
        materialDialogComponent.showMessage("", context.getString(R.string.note_recycle_bin_restore));
        materialDialogComponent.show();
    }

    @Override
    protected void showItemMenu(int position) {
        // The position indexes the adapter's current list, so it must match the last list set by
        // successBrowseDisplay.
        showBottomSheet(fsInfoRecyclerViewAdapter.getList().get(position));
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        cancelMultiSelectMode(true);
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            // The selection is emptied first and then detached from the adapter with null.
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }
        if (browseFolderModel != null) {
            baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
            browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
            browseFolderModel.setBrowsePage(1);
            AWSBrowseFolderHelper.getInstance().browseFolder(context, browseFolderModel, null, isSameActivity, browseReturnListener);
        }
    }

    @Override
    public void taskSuccess(Object o, Object result) {
        GetPersonalSystemFolderResponse response = (GetPersonalSystemFolderResponse) result;
        baseDrawerActivity.apiConfig.MyRecycleBinId = response.getFolderId();

        // The config is saved under the area id when that id is non-null, not "0" and not blank.
        // For example, "3" uses the keyed save, while "0" or "  " fall back to the single-argument
        // save.
        if (baseDrawerActivity.apiConfig.areaid != null
                && !baseDrawerActivity.apiConfig.areaid.equals("0") && baseDrawerActivity.apiConfig.areaid.trim().length() > 0) {
            AwsConfigHelper.saveConfig(context.getApplicationContext(), baseDrawerActivity.apiConfig, baseDrawerActivity.apiConfig.areaid);
        } else {
            AwsConfigHelper.saveConfig(context.getApplicationContext(), baseDrawerActivity.apiConfig);
        }

        // The id is now stored, so the browse that onActivityCreated skipped can start.
        initRecycleBinBrowse();
    }

    @Override
    public void taskFail(Object tag) {
        // Only failures of the system folder lookup show the server-unavailable toast; other tags
        // are ignored.
        if (tag.equals(GetPersonalSystemFolderTask.TAG)) {
            Toast.makeText(
                    context.getApplicationContext(),
                    context.getString(R.string.dialog_na_server),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void taskOtherProblem(Object tag, Object errorCode) {
        if (tag.equals(GetPersonalSystemFolderTask.TAG)) {
            String errorMessage;
            // errorCode is unboxed as an int. Code 2 renews the token without any message, -3
            // shows the folder-open error, and any other code shows the general server failure
            // text.
            int errorInt = (int) errorCode;
            if (errorInt == 2) {
                // 表示為token錯誤
                renewToken();
            } else {
                if (errorInt == -3) {
                    errorMessage = context.getString(R.string.error_msg_folder_open);
                } else {
                    errorMessage = context.getString(R.string.dialog_na_server_fail);
                }
                Toast.makeText(
                        context.getApplicationContext(),
                        errorMessage,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void successBrowseDisplay(BrowseFolderModel resultModel, Boolean resetSelectMode) {
        // Keeps the returned model, so later page loads and refreshes continue from its paging and
        // sort state.
        browseFolderModel = resultModel;
        if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
        }

        // A first page of a plain browse either fills the list or shows the empty state. Any later
        // page, or any other browse type, takes the else branch, where the model's list is set
        // with the load-more flag raised only while the list is swapped.
        if ((resultModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) && (resultModel.getBrowsePage() == 1)) {
            if (resultModel.getFsInfos().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // The click and display handlers are attached again each time a non-empty first
                // page arrives.
                fsInfoRecyclerViewAdapter.setList(resultModel.getFsInfos());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();

                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            } else {
                recyclerView.setVisibility(View.GONE);
                // An empty bin shows the trash-can image with the description text and a blank
                // second line.
                showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_trashcan,
                        R.id.s_browse_empty_txt1, context.getString(R.string.recycle_bin_desc_1),
                        R.id.s_browse_empty_txt2, "");
            }

            if (resultModel != null && resultModel.getBrowseFolderId() != null) {
                if (resultModel.getBrowseFolderId().equals(baseDrawerActivity.apiConfig.MySyncFolderId)) {
                }
            }
        } else {
            fsInfoRecyclerViewAdapter.setLoadMore(true);
            fsInfoRecyclerViewAdapter.setList(resultModel.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setLoadMore(false);
        }

        // onSuccess always passes true here, and select mode is cancelled with false only when the
        // adapter is not currently in select mode.
        if (resetSelectMode) {
            if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            }
        }
    }

    @Override
    protected void failBrowseDisplay(BrowseFolderModel resultModel, String errorMessage) {
        // The display is cleared only for a first page of a plain browse that failed with a
        // message or reported zero items; failures on later pages keep the list already shown.
        if ((resultModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) &&
                (((errorMessage.length() > 0)) || (resultModel.getPageItemTotalCount() == 0)) &&
                (resultModel.getBrowsePage() == 1)) {

            recyclerView.setVisibility(View.GONE);
            // If no adapter exists yet, one is created with an empty list and the view mode stored
            // in shared preferences, so later code always finds an adapter on the recycler view.
            if (fsInfoRecyclerViewAdapter == null) {
                //建立Recycler View Adapter
                int viewMode = SharedPreferencesUtility.getRecyclerViewMode(context);
                fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList(), baseDrawerActivity.apiConfig, viewMode);
                recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
            } else {
                fsInfoRecyclerViewAdapter.setList(new ArrayList());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The success, failure and auth-failure paths reset isBrowsingMore and isSameActivity and stop
     * the spinner, while a connection failure only stops the spinner.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener
            = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onProgress(Integer... progressValue) {
            // A progress value of 0 restores the recycle bin title unless select mode is active.
            if (progressValue[0] == 0) {
                if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                    baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
                }
            }
        }

        @Override
        public void onSuccess(BrowseFolderModel resultModel) {
            isBrowsingMore = false;
            isSameActivity = false;
            successBrowseDisplay(resultModel, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel resultModel, String header) {
            isBrowsingMore = false;
            isSameActivity = false;
            failBrowseDisplay(resultModel, header);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            isBrowsingMore = false;
            isSameActivity = false;
            // An auth failure renews the token instead of showing an error, and leaves the list as
            // it was.
            renewToken();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };
}
