/*
 * Shows the signed-in user's saved share codes as a browsable list. Users can open, rename, remove
 * or download entries, and add new share codes. onActivityCreated hands the toolbar listeners to
 * the activity, binds the views and calls refreshData. refreshData builds a ShareCollection
 * BrowseFolderModel and passes it to AWSBrowseFolderHelper, whose browseReturnListener routes
 * results to successBrowseDisplay, failBrowseDisplay or renewToken. Opening an entry or entering a
 * valid code replaces the main fragment with SharedBrowseFragment. Downloads rely on call order:
 * tmpDownloadFs is set on the bottom-sheet download click and read back when the activity delivers
 * the picked location.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetShortToLongShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.RequestTokenTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import com.brireria.sharecode.ShareCodeTransfer;

/**
 * Reuses BrowseFragment's list, select-mode and bottom-sheet machinery, overriding only how the
 * collection is loaded, displayed and acted on.
 */
public class ShareCollectionFragment extends BrowseFragment {
    public static final String TAG = "ShareCollectionFragment";

    // tool bar listener
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> {
        // Sorting needs the server, so offline the menu is not opened and only a disconnection
        // toast is shown.
        if (ASUSWebstorage.haveInternet())
            initSortMenu();
        else
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
    };

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = this::switchViewToListOrGrid;

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = this::refreshData;
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = this::multiSelectFunction;
    /**
     * Back first leaves multi-select mode if it is active, and only navigates back when no
     * selection is in progress.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = () -> {
        if(fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()){
            cancelMultiSelectMode(false);
        }else{
            backProcess(null);
        }
    };
    /**
     * Entry whose download was last requested from the bottom sheet. It must be set before the
     * activity result for codes 48 or 49 arrives, because that callback reads its id, name, size
     * and privacy flags.
     */
    private FsInfo tmpDownloadFs;

    private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = () -> setSelectModeIsBack(false);

    /**
     * Selects every row, puts the selected count in the toolbar title and mirrors it on the
     * activity. It then invalidates the options menu so onPrepareOptionsMenu runs again for select
     * mode.
     */
    private BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = () -> {
        fsInfoRecyclerViewAdapter.selectAllItem();
        baseDrawerActivity.getSupportActionBar().setTitle(
                String.format(context.getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
        baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();

        baseDrawerActivity.supportInvalidateOptionsMenu();
    };

    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AddShareCodeClickListener menuAddShareCodeClickListener = () -> addShareFunction();
    /**
     * Bulk removal runs only while select mode is on and at least one row is selected. Otherwise
     * the menu click does nothing.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = () -> {
        if((fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode())
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
            multiRemoveFunction();
        }
    };

    /**
     * Factory that attaches the given bundle as the fragment arguments.
     */
    public static ShareCollectionFragment newInstance(Bundle bundle){
        ShareCollectionFragment shareCollectionFragment = new ShareCollectionFragment();
        shareCollectionFragment.setArguments(bundle);
        return shareCollectionFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.saved_share);
        baseDrawerActivity.nowBrowseType = -518;
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        setMenuClickListener();
        setInitContentView();
        initList();

        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);

        refreshData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);

        MenuItem listViewMode = menu.findItem(R.id.list_view_mode);

        if(listViewMode != null) {
            if(getViewMode() == 1) {
                listViewMode.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            }else{
                listViewMode.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            menu.findItem(R.id.all_download_files).setVisible(false);
            menu.findItem(R.id.all_copy_files).setVisible(false);
            menu.findItem(R.id.all_move_files).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void showItemMenu(final int position) {
        itemArray = context.getResources().getStringArray(R.array.share_collection_item_menu);
        itemIconArray = context.getResources().obtainTypedArray(R.array.share_collection_item_menu_icon);
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            private FsMenuBottomSheet fsMenuBottomSheet;
            private int position;

            {
                fsMenuBottomSheet = getBottomSheet();
                position = getPosition();
            }

            @Override
            protected void onPermissionSuccess() {
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }


            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Remembered before delegating so the activity-result callback can build the
                // DownloadItem from this entry after the location picker returns.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onRenameClick(FsInfo fsInfo) {
                // The rename dialog's refreshAdapterData override, set up in setInitContentView,
                // reloads the list after a successful rename.
                inputFileNameDialog.showSavedSharedRenameDialog(baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position); //分享碼，重新編輯名稱
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                // Asks for confirmation before removing the saved share code at this position.
                showRemoveDialog(baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position); //刪除分享碼
            }
        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    @Override
    protected void recyclerViewClickAction(int position){
        // 多選狀態中點item，則不進入篩選動作
        if(fsInfoRecyclerViewAdapter.getIsSelectMode())
            return;

        if(fsInfoRecyclerViewAdapter != null) {
            if(fsInfoRecyclerViewAdapter.getList() != null){

                FsInfo tmpFsInfo = fsInfoRecyclerViewAdapter.getList().get(position);
                // placeholder, separator and progress rows cannot be opened
                if(tmpFsInfo.entryType == FsInfo.EntryType.NUll || tmpFsInfo.entryType == FsInfo.EntryType.Separate || tmpFsInfo.entryType == FsInfo.EntryType.Process)
                   return;

                // The entry's display value is passed as "ckey". Adding to the back stack under
                // TAG lets back return to this list. commitAllowingStateLoss lets the transaction
                // go through even after the activity has saved its state.
                Bundle bundle = new Bundle();
                bundle.putString("ckey", fsInfoRecyclerViewAdapter.getList().get(position).display);

                baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(bundle), SharedBrowseFragment.TAG)
                        .addToBackStack(TAG)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected boolean recyclerViewLongClickAction(int position){
        return true;
    }

    /**
     * Binds the list and the swipe layout; a pull-to-refresh reloads the collection. The rename
     * dialog is created here, and its refresh hook also calls refreshData.
     */
    private void setInitContentView() {
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshData();
        });

        inputFileNameDialog = new InputFileNameDialog(context) {
            @Override
            protected void refreshAdapterData() {
                refreshData();
            }
        };
    }

    @Override
    protected void successBrowseDisplay(BrowseFolderModel browseReturnModel, Boolean resetSelectMode) {
        super.successBrowseDisplay(browseReturnModel, resetSelectMode);
        this.browseFolderModel = browseReturnModel;

        if (this.browseFolderModel.getFsInfos() != null && this.browseFolderModel.getFsInfos().size() > 0) {
            if(emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            fsInfoRecyclerViewAdapter.setList(this.browseFolderModel.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_share_collection,
                    R.id.s_browse_empty_txt1, context.getString(R.string.saved_share_common_no_item_found1),
                    R.id.s_browse_empty_txt2, context.getString(R.string.saved_share_common_no_item_found2));
        }
    }

    @Override
    protected void failBrowseDisplay(BrowseFolderModel browseReturnModel, String soapResult) {
        super.failBrowseDisplay(browseReturnModel, soapResult);
        //清空list
        fsInfoRecyclerViewAdapter.setList(new LinkedList<FsInfo>());
        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void renewToken(){
        new RequestTokenTask(context, baseDrawerActivity.apiConfig){
            @Override
            protected void loginFail(){
                super.loginFail();
            }
            @Override
            protected void renewTokenSuccess(ApiConfig _apicfg) {
                super.renewTokenSuccess(_apicfg);
                baseDrawerActivity.apiConfig = _apicfg;
                refreshData();
            }
        }.execute(null, (Void[]) null);
    }

    /**
     * Receives the location picked for a pending download. Only RESULT_OK with request code 48
     * (single file) or 49 (folder) is acted on; everything else is ignored.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            if(resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if ((requestCode == 48) || (requestCode == 49)) {
                    uri = data.getData();
                    // 建立持续性读写权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    }

                    DownloadItem downloadItem = new DownloadItem();

                    switch (requestCode) {
                        case 48:
                            downloadItem.fileid = Long.parseLong(tmpDownloadFs.id);
                            downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                            downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                            downloadItem.filename = tmpDownloadFs.display;
                            downloadItem.size = tmpDownloadFs.fsize;
                            downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                            // Status is assigned in three steps, so a later flag overwrites an
                            // earlier one. For example, an entry marked both privacy-risk and
                            // infected ends up with ISINFECTED. An entry with no flags keeps
                            // DownloadItem's default status.
                            downloadItem.areaid = 0;
                            if (tmpDownloadFs.isprivacyrisk) {
                                downloadItem.status = DownloadItem.PRIVACY_RISK;
                            }
                            if (tmpDownloadFs.isprivacysuspect) {
                                downloadItem.status = DownloadItem.PRIVACY_SUSPECT;
                            }
                            if (tmpDownloadFs.isinfected) {
                                downloadItem.status = DownloadItem.ISINFECTED;
                            }

                            // The picked location is remembered as the last download path.
                            // downloadType 1 marks a single-file download, and 2 (below) marks a
                            // folder download.
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 1;
                            new AddDownloadTask(context, uri.toString(), downloadItem, baseDrawerActivity.apiConfig.userid, downloadItem.filename).execute(null, (Void[]) null);
                            break;

                        case 49:
                            // The folder task takes an array, so the single remembered entry is
                            // wrapped in a one-element array.
                            FsInfo[] selectFsInfos = new FsInfo[] {tmpDownloadFs};
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 2;
                            new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, selectFsInfos, uri.toString()).execute(null, (Void[]) null);
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void refreshData(){
        super.refreshData();

        if(!mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(true);

        cancelMultiSelectMode(true);

        if(this.fsInfoRecyclerViewAdapter != null && this.fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            this.fsInfoRecyclerViewAdapter.getSelectItems().clear();
            this.fsInfoRecyclerViewAdapter.setSelectItems(null);
        }

        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, BrowseFolderModel.BrowseType.ShareCollection);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        // The sort field comes from the current user's account settings, while the direction is
        // read from the account settings of the config stored under "0".
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid).browseSort),
                BrowseFolderModel.SortDirection.getType(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).browseSortByDesc));
        AWSBrowseFolderHelper.getInstance()
                .browseFolder(context,browseFolderModel,null,browseReturnListener);

    }

    /**
     * The confirmation names the entry by passing its display value through
     * ShareCollection.getDisplay. On confirm the dialog closes and ShareCollectionRemoveTask
     * removes the entry by id, then reloads this list. The position is captured when the dialog
     * opens, so the list must not change before confirmation.
     */
    private void showRemoveDialog(final ApiConfig apicfg, final FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, final int position) {
        materialDialogComponent.showMessage(context.getString(R.string.long_click_delete),
                String.format(context.getString(R.string.dialog_delete_confirm), new ShareCollection(fsInfoRecyclerViewAdapter.getList().get(position).display).getDisplay()), v -> {
                    materialDialogComponent.dismiss();
                    new ShareCollectionRemoveTask(ShareCollectionFragment.this, context, apicfg,
                            fsInfoRecyclerViewAdapter.getList().get(position).id).execute(null, (Void[]) null);
                }, null);
        materialDialogComponent.show();
    }

    private void setMenuClickListener(){
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
        baseDrawerActivity.setMenuMultiSelectClickListener(menuMultiSelectClickListener);

        baseDrawerActivity.setMenuAddShareCodeClickListener(menuAddShareCodeClickListener);
        baseDrawerActivity.setMenuAllRemoveFilesClickListener(menuAllRemoveFilesClickListener);

        baseDrawerActivity.setAllSelectClickListener(allSelectClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);

        baseDrawerActivity.setBackClickListener(backClickListener);

        baseDrawerActivity.setCancelSelectModeClickListener(cancelSelectModeClickListener);
    }

    // 加入分享code
    private void addShareFunction(){
        if(ASUSWebstorage.haveInternet()){
            popAddShareBox();
        }else{
            Toast.makeText(baseDrawerActivity.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for a share code in a single-line, caps-biased text field and sends it for lookup if
     * its format is recognised.
     */
    private void popAddShareBox() {
        final EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editText.setSingleLine(true);
        editText.setHint(R.string.enter_share_code_input);
        MaterialDialogComponent	component;
        component	= new MaterialDialogComponent(context);
        component.showView(editText, context.getString(R.string.enter_share_code_popup_title),
                context.getString(R.string.Btn_confirm), v -> {
                    component.dismiss();
                    // Surrounding whitespace is trimmed before classification.
                    String mShortShareCode = editText.getEditableText().toString().trim();
                    // Codes of only digits, '*' and '#' are first converted with sb12ToSb65.
                    // Otherwise the code is uppercased and accepted if every character is in the
                    // listed set, e.g. " ab9 " becomes "AB9" and passes. Anything else, including
                    // an empty entry (both patterns need at least one character), only triggers
                    // the invalid-code toast.
                    if (mShortShareCode.matches("^[0-9*#]+$")) {
                        ShareCodeTransfer transfer = new ShareCodeTransfer();
                        //12位sb
                        mShortShareCode = transfer.sb12ToSb65(mShortShareCode);
                        inputShortShareCodeAction(mShortShareCode);
                    } else if (mShortShareCode.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")) {
                        inputShortShareCodeAction(mShortShareCode.toUpperCase());
                    } else {
                        Toast.makeText(baseDrawerActivity.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
                    }
                }, null, null);
        component.show();
    }

    @Override
    protected  void  sort_refresh(){
        super.sort_refresh();
        isSameActivity = true; // 搜尋後是否為同頁切換
        useSearch = true;

        if(fsInfoRecyclerViewAdapter != null)
            fsInfoRecyclerViewAdapter.setList(new ArrayList<>());

        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, BrowseFolderModel.BrowseType.ShareCollection);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort),BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

        emptyView.setVisibility(View.GONE);

        refreshData();
    }

    /**
     * Every outcome stops the swipe spinner. An auth failure also starts token renewal, which
     * retries the load. A connection failure leaves the current list untouched, and progress
     * updates are ignored.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener =  new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        @Override
        public void onSuccess(BrowseFolderModel browseReturnModel) {
            baseDrawerActivity.setHomeIsBack(false);
            successBrowseDisplay(browseReturnModel, true);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel browseReturnModel,String soapResult) {
            baseDrawerActivity.setHomeIsBack(false);
            failBrowseDisplay(browseReturnModel,soapResult);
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

        @Override
        public void onProgress(Integer... progress) {
        }
    };

    /**
     * Looks up the server entry behind a short share code. If it is found, a share code is rebuilt
     * from that entry and opened in SharedBrowseFragment.
     */
    private void inputShortShareCodeAction(String shortSharecode) {

        AsyncTaskListener getShareCodeListener = new AsyncTaskListener() {
            @Override
            public void taskSuccess(Object tag, Object result) {
                // Index 0 of the result holds the normal-form response (service area), and index 1
                // holds the share-code info (entry id and type). All three values are parsed as
                // longs, so a non-numeric value throws NumberFormatException here.
                ArrayList<Object> responseList = (ArrayList<Object>) result;
                String entryId = ((GetInfoBySharecodeResponse) responseList.get(1)).getEntryId();
                String serviceArea = ((ToNormalFormResponse) responseList.get(0)).getServiceArea();
                String entryType = ((GetInfoBySharecodeResponse) responseList.get(1)).getEntryType();
                //設定bundle 並將輸入的分享碼值送到SharedBrowseFragment
                Bundle bundle = new Bundle();

                // shortenURLenc re-encodes the entry id, service area and entry type into the code
                // passed to SharedBrowseFragment as "inputShareCode".
                bundle.putString("inputShareCode", NewShortenURL.shortenURLenc(Long.parseLong(entryId), Long.parseLong(serviceArea), Long.parseLong(entryType)));
                baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(bundle), SharedBrowseFragment.TAG)
                        .addToBackStack(TAG)
                        .commitAllowingStateLoss();
            }

            @Override
            public void taskFail(Object tag) {
                // A failed lookup is reported as an invalid share code.
                Toast.makeText(baseDrawerActivity.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void taskOtherProblem(Object tag, Object result) {
                String mShortShareCode = (String) result;
                if (mShortShareCode.matches("^[0-9*#]+$")) {
                    ShareCodeTransfer transfer = new ShareCodeTransfer();
                    //12位sb
                    Bundle bundle = new Bundle();
                    bundle.putString("inputShareCode", transfer.sb12ToSb65(mShortShareCode));
                    baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(bundle), SharedBrowseFragment.TAG)
                            .addToBackStack(TAG)
                            .commitAllowingStateLoss();
                } else if (mShortShareCode.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("inputShareCode", mShortShareCode.toUpperCase());
                    baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(bundle), SharedBrowseFragment.TAG)
                            .addToBackStack(TAG)
                            .commitAllowingStateLoss();
                }
            }
        };

        new GetShortToLongShareCodeTask(context, baseDrawerActivity.apiConfig, shortSharecode, getShareCodeListener, true).execute(null, (Void[]) null);
    }
}
