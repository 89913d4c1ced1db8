/*
 * Shows the user's saved share collection as a RecyclerView list and lets the user open, rename,
 * remove or add shared entries by share code. onActivityCreated wires the toolbar listeners, views
 * and quick-action menu, then onRefreshData builds a BrowseToObject and hands it to
 * AWSBrowseFolderHelper, whose callbacks in browseReturnListener fill or clear the adapter.
 * Tapping an entry or entering a valid share code replaces the main fragment with
 * SharedBrowseFragment on the back stack. Removal, rename and token renewal are each wired to call
 * onRefreshData when they finish, so the list is reloaded rather than edited in place. Downloads
 * continue in an activity result whose Uri becomes the download target, and tmpDownloadFs carries
 * the chosen entry until then.
 */
package com.zallenor.asuswebstorage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;
import com.zallenor.asuswebstorage.ansytask.GetShortToLongShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.RequestTokenTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.action.RemoveAction;
import com.zallenor.asuswebstorage.vo.BrowseVo;
import com.londatiga.android.ActionItem;
import com.londatiga.android.QuickAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.utility.ShareCodeTransfer;

public class ShareCollectionFragment extends BrowseFragment {

    public static final String TAG = ShareCollectionFragment.class.getSimpleName();
    /**
     * Bottom-bar icons looked up in initActionIcon; newBt and uploadBt are hidden here and only
     * addShareBt stays visible.
     */
    private ImageView newBt, uploadBt, addShareBt;
    /**
     * Rebuilt on every initActionIcon call, so it always holds exactly searchItem and
     * addShareItem.
     */
    private QuickAction mQuickAction = null;
    private ActionItem searchItem = null;
    private ActionItem addShareItem = null;

    /**
     * Arguments are passed through unchanged; the fragment reads nothing from them in this class.
     */
    public static ShareCollectionFragment newInstance(Bundle args) {

        ShareCollectionFragment fragment = new ShareCollectionFragment();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The order matters here: the action items must exist before initActionIcon adds them to the
     * QuickAction, and setInitContentView must assign mSwipeRefreshLayout before onRefreshData
     * touches it, or the first load would fail on a null field. The empty view starts hidden and
     * only reappears when a browse returns no entries.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.saved_share);
        baseDrawerActivity.nowBrowseType = -518;
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);

        // The all-shares button exists only in some layouts, so it is looked up and null-checked
        // before it is hidden when the account does not allow public shares.
        if (baseDrawerActivity.apiConfig.enableCreatePublicShare == 0) {
            if (fragmentView.findViewById(R.id.allSharesBt) != null) {
                fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
            }
        }

        searchItem = new ActionItem(R.id.searchBt, ContextCompat.getDrawable(context, R.drawable.action_search));
        addShareItem = new ActionItem(R.id.getShareBt, ContextCompat.getDrawable(context, R.drawable.icon_sharecord));

        setMenuClickListener();
        setInitContentView();
        initList();
        initActionIcon();
        // Routes the activity's results to activityResultListener, which finishes downloads
        // started from the bottom sheet.
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        onRefreshData();
    }

    /**
     * With view mode 1 the toggle shows the grid icon, and with any other mode it shows the list
     * icon. If the menu has no list_view_mode item, the icon is left alone.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem switchItem = menu.findItem(R.id.list_view_mode);
        if (switchItem != null) {
            if (getViewMode() == 1) {
                switchItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                switchItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    /**
     * While multi-select is on, the download, copy and move items are hidden before the base class
     * prepares the menu. findItem is used without a null check, so these three items must exist in
     * the menu whenever select mode can be on.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            menu.findItem(R.id.all_download_files).setVisible(false);
            menu.findItem(R.id.all_copy_files).setVisible(false);
            menu.findItem(R.id.all_move_files).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads the share-collection-specific labels and icons into the inherited itemArray and
     * itemIconArray before initBottomSheet builds the sheet from them. The listener then overrides
     * only the download, rename and delete actions.
     */
    @Override
    protected void showItemMenu(int position) {
        itemArray = getResources().getStringArray(R.array.share_collection_item_menu);
        itemIconArray = getResources().obtainTypedArray(R.array.share_collection_item_menu_icon);

        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            // Copies the sheet and position captured by the BottomSheetListener constructor into
            // the anonymous class so the overrides below use those values rather than the
            // fragment's own fields.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            // Runs after the permission check passes and downloads the sheet's current entry with
            // the fragment's current bto.
            @Override
            protected void onPermissionSuccess() {
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Remembered so activityResultListener can build the download once the destination
                // Uri comes back.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onRenameClick(FsInfo fsInfo) {
                // Rename goes through the dialog created in setInitContentView, whose
                // refreshAdapterData hook reloads the list with onRefreshData.
                inputFileNameDialog.showSavedSharedRenameDialog(baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                showRemoveDialog(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position);
            }
        });
        fsMenuBottomSheet.showListBottomSheet();
    }

    /**
     * The count shown in the confirmation comes from the adapter's selection map and only counts
     * keys whose value is non-null. For example, three keys with one null value give "2". The
     * removal itself is done by RemoveAction from the adapter's state, and the list reloads once
     * it reports it has finished.
     */
    public void removeFiles(final View vRemove) {

        int x = 0;

        for (Object key : fsInfoRecyclerViewAdapter.getSelectItems().keySet()) {
            if (fsInfoRecyclerViewAdapter.getSelectItems().get(key) != null) {
                x++;
            }
        }


        materialDialogComponent.showMessage(String.format(context.getString(R.string.popup_msg_confirm_muti_delete), String.valueOf(x)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                        new RemoveAction(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter) {
                            @Override
                            public void onFinishRemove() {
                                super.onFinishRemove();
                                onRefreshData();
                            }
                        }.action();

                    }
                });
        materialDialogComponent.show();
    }

    /**
     * Taps do nothing in multi-select mode, because selection is handled elsewhere. Placeholder
     * rows of type NUll, Separate or Process are not browsable. Any other row opens
     * SharedBrowseFragment with the row's display text as "ckey", and adding the transaction under
     * TAG lets Back return to this list.
     */
    @Override
    protected void recyclerViewClickAction(int position) {

        // 多選狀態
        if (fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            return;
        }
        // 一般狀態
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getList() != null) {
            FsInfo fs = fsInfoRecyclerViewAdapter.getList().get(position);

            if (fs.entryType == FsInfo.EntryType.NUll
                    || fs.entryType == FsInfo.EntryType.Separate
                    || fs.entryType == FsInfo.EntryType.Process) {
                return;
            }

            Bundle b = new Bundle();

            b.putString("ckey", fsInfoRecyclerViewAdapter.getList().get(position).display);
            b.putInt("nowBrowseType", -522);

            // commitAllowingStateLoss lets the navigation go through even after the activity has
            // saved its state, at the cost of the transaction not being restored if the activity
            // is recreated.
            baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(b), SharedBrowseFragment.TAG)
                    .addToBackStack(TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        return super.recyclerViewLongClickAction(position);
    }

    /**
     * The ListView from the shared layout is hidden because this screen renders only through the
     * RecyclerView.
     */
    private void setInitContentView() {
        listView = (ListView) fragmentView.findViewById(R.id.s_browse_list);
        listView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is already running when this callback fires; onRefreshData checks
                // isRefreshing, so setting it here does not start it twice.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefreshData();
            }
        });
        inputFileNameDialog = new InputFileNameDialog(context) {
            @Override
            protected void refreshAdapterData() {
                onRefreshData();
            }
        };
    }

    /**
     * Called both on creation and after every successful browse, so icon visibility and the
     * quick-action menu are re-applied each time the list reloads.
     */
    private void initActionIcon() {
        fragmentView.findViewById(R.id.nonMultiSelectFunction).setVisibility(View.VISIBLE);
        searchBtn = (ImageButton) fragmentView.findViewById(R.id.searchBt);
        newBt = (ImageView) fragmentView.findViewById(R.id.newBt);
        uploadBt = (ImageView) fragmentView.findViewById(R.id.uploadBt);
        addShareBt = (ImageView) fragmentView.findViewById(R.id.addShareBt);
        searchBtn.setVisibility(View.VISIBLE);
        newBt.setVisibility(View.GONE);
        uploadBt.setVisibility(View.GONE);
        addShareBt.setVisibility(View.VISIBLE);

        // 初始化快速選單
        mQuickAction = new QuickAction(context);
        mQuickAction.addActionItem(searchItem);
        mQuickAction.addActionItem(addShareItem);

        // 快速選單監聽事件
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos,
                                    int actionId) {
                source.getActionItem(pos);
                // The menu entries are told apart by the view ids given to the ActionItems in
                // onActivityCreated, not by their position.
                if (actionId == R.id.searchBt) {
                    searchData(null);
                } else if (actionId == R.id.getShareBt) {
                    addShareFunction(null);
                }
            }
        });

        // quickactionBt is present only in some layouts. Where it exists, search stays reachable
        // through the quick-action menu, so the standalone search button is shown only on XLARGE
        // screens.
        if (fragmentView.findViewById(R.id.quickactionBt) != null) {
            fragmentView.findViewById(R.id.quickactionBt).setVisibility(View.VISIBLE);
            // 判斷是用大平板 或是 小尺吋
            // XLARGE 4 大平板
            // LARGE	3 小平板or 7吋或是10吋
            // NORMAL	2 手機
            // SMALL	1 低解析度或是低尺吋
            int screenLayoutXLARGE = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenLayoutXLARGE != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                searchBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The result is stored in this.bv first. A non-empty list replaces the adapter contents and
     * re-attaches the click listener. A null or empty list hides the RecyclerView and shows the
     * share-collection empty message.
     */
    @Override
    protected void successBrowseDisplay(BrowseVo bv, Boolean isReturn) {

        initActionIcon();
        this.bv = bv;

        if (bv.getFsInfos() != null && bv.getFsInfos().size() > 0) {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            fsInfoRecyclerViewAdapter.setList(bv.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context,
                    R.id.s_browse_empty_img, R.drawable.empty_share_collection,
                    R.id.s_browse_empty_txt1, getString(R.string.saved_share_common_no_item_found1),
                    R.id.s_browse_empty_txt2, getString(R.string.saved_share_common_no_item_found2));
        }
    }

    /**
     * On failure the adapter is emptied but the empty view is not shown, so the screen stays blank
     * rather than showing the "no items" message.
     */
    @Override
    protected void failBrowseDisplay(BrowseVo bv) {
        this.fsInfoRecyclerViewAdapter.setList(new LinkedList<FsInfo>());
        this.fsInfoRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * On success the new ApiConfig replaces the activity's copy before refreshData reloads, so
     * later calls that read baseDrawerActivity.apiConfig use the renewed token.
     */
    @Override
    protected void renewToken() {
        new RequestTokenTask(context, baseDrawerActivity.apiConfig) {
            @Override
            protected void loginFail() {
                super.loginFail();
            }

            @Override
            protected void renewTokenSuccess(ApiConfig newApiCfg) {
                super.renewTokenSuccess(newApiCfg);
                baseDrawerActivity.apiConfig = newApiCfg;
                refreshData();
            }
        }.execute(null, (Void) null);
    }

    @Override
    public void searchData(View v) {
        ASUSWebstorage.goSearch(context);
    }

    /**
     * Checks connectivity before opening the input dialog; offline, only a toast is shown. The
     * View argument is not read, and the callers in this class pass null.
     */
    public void addShareFunction(View v) {
        if (ASUSWebstorage.haveInternet()) {
            popAddShareBox();
        } else {
            Toast.makeText(baseDrawerActivity.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Capital-letter input keeps typed codes close to the accepted form. The dialog is dismissed
     * before the code is checked, so an invalid code closes it and only leaves a toast.
     */
    private void popAddShareBox() {

        final EditText editName = new EditText(context);
        editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editName.setSingleLine(true);
        editName.setHint(R.string.enter_share_code_input);
        final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(context);
        materialDialogComponent.showView(editName, context.getString(R.string.enter_share_code_popup_title),
                context.getString(R.string.Btn_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                        String shareCode = editName.getEditableText().toString().trim();
                        // The checks run in order. A code made only of digits, '*' or '#' is
                        // treated as the short form even if those digits also belong to the second
                        // character set. For example, "457" is converted with sb12ToSb65. An empty
                        // or blank input matches neither pattern, because both need at least one
                        // character.
                        if (shareCode.matches("^[0-9\\*#]+$")) {   //如為短碼
                            ShareCodeTransfer shareCodeTransfer = new ShareCodeTransfer();
                            String sb65 = shareCodeTransfer.sb12ToSb65(shareCode);
                            inputShortShareCodeAction(sb65);
                        } else if (shareCode.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")) {
                            inputShortShareCodeAction(shareCode.toUpperCase());
                        } else {
                            Toast.makeText(baseDrawerActivity.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
                        }
                    }
                }, null, null);
        materialDialogComponent.show();
    }

    /**
     * GetShortToLongShareCodeTask resolves the code. On success its result is a list whose index 0
     * is a ToNormalFormResponse and whose index 1 is a GetInfoBySharecodeResponse. The service
     * area, entry id and entry type are re-encoded with NewShortenURL into the "inputShareCode"
     * that SharedBrowseFragment opens.
     */
    private void inputShortShareCodeAction(final String shareCode) {

        AsyncTaskListener taskListener = new AsyncTaskListener() {
            public void taskSuccess(Object preObj, Object object) {
                ArrayList<Object> objectArray = (ArrayList<Object>) object;
                String fsId = ((GetInfoBySharecodeResponse) objectArray.get(1)).getEntryId();
                String ownerId = ((ToNormalFormResponse) objectArray.get(0)).getServiceArea();
                String entryType = ((GetInfoBySharecodeResponse) objectArray.get(1)).getEntryType();

                Bundle b = new Bundle();
                // All three values must be plain decimal numbers; Long.parseLong throws
                // NumberFormatException for anything else, including null.
                String inputShareCode = NewShortenURL.shortenURLenc(Long.parseLong(fsId), Long.parseLong(ownerId), Long.parseLong(entryType));
                b.putString("inputShareCode", inputShareCode);
                b.putInt("nowBrowseType", -522);

                baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(b), SharedBrowseFragment.TAG)
                        .addToBackStack(ShareCollectionFragment.TAG)
                        .commitAllowingStateLoss();
            }

            // Any failure reported by the task is shown to the user as an invalid share code.
            public void taskFail(Object obj) {
                Toast.makeText(baseDrawerActivity.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
            }

            // Here exceptionReason must be a String, and it is treated as a share code and
            // classified with the same two patterns as the input dialog. A match opens
            // SharedBrowseFragment directly with that code, skipping the re-encoding done on
            // success. A reason matching neither pattern is ignored without any message.
            public void taskOtherProblem(Object exceptionType, Object exceptionReason) {
                String resPonseCode = (String) exceptionReason;
                if (resPonseCode.matches("^[0-9\\*#]+$")) {
                    Bundle b = new Bundle();
                    b.putString("inputShareCode", new ShareCodeTransfer().sb12ToSb65(resPonseCode));
                    b.putInt("nowBrowseType", -522);
                    baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(b), SharedBrowseFragment.TAG)
                            .addToBackStack(ShareCollectionFragment.TAG)
                            .commitAllowingStateLoss();
                } else if (resPonseCode.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")) {
                    Bundle b = new Bundle();
                    b.putString("inputShareCode", resPonseCode.toUpperCase());
                    b.putInt("nowBrowseType", -522);
                    baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainFragment, SharedBrowseFragment.newInstance(b), SharedBrowseFragment.TAG)
                            .addToBackStack(ShareCollectionFragment.TAG)
                            .commitAllowingStateLoss();
                }
            }
        };

        new GetShortToLongShareCodeTask(context, baseDrawerActivity.apiConfig, shareCode, taskListener, true).execute(null, (Void) null);
    }

    @Override
    protected void refreshData() {
        onRefreshData();
    }

    /**
     * Every reload starts from a clean state: spinner on, multi-select cancelled, and the
     * selection map cleared before the adapter drops it. Each call builds a fresh BrowseToObject
     * for page 1, sorted by the stored account setting of the config under "0", so paging never
     * continues from an earlier request.
     */
    private void onRefreshData() {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        cancelMultiSelectMode(true);

        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
            fsInfoRecyclerViewAdapter.getSelectItems().clear();
            fsInfoRecyclerViewAdapter.setSelectItems(null);
        }
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseToObject.BrowseType.ShareCollection);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        bto.setSort(
                BrowseToObject.SortBy.getType(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).browseSort),
                BrowseToObject.SortDirection.getType(ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid).browseSortByDesc));
        AWSBrowseFolderHelper.getInstance().browseFolder(context, bto, null, browseReturnListener);
    }


    /**
     * Each terminal callback stops the swipe spinner. onFailAuth starts renewToken, whose success
     * path triggers another reload. onConnectFail only stops the spinner and leaves the current
     * list on screen.
     */
    AWSBrowseFolderHelper.BrowseReturnListener browseReturnListener = new AWSBrowseFolderHelper.BrowseReturnListener() {

        @Override
        public void onProgress(Integer... integers) {

        }

        @Override
        public void onSuccess(BrowseVo bv) {
            baseDrawerActivity.setHomeIsBack(false);
            successBrowseDisplay(bv, true);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseVo bv) {
            baseDrawerActivity.setHomeIsBack(false);
            failBrowseDisplay(bv);
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailAuth() {
            renewToken();
            baseDrawerActivity.setSupportProgressBarIndeterminate(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * The confirmation shows the entry's name through ShareCollection.getDisplay. The entry id is
     * read from the adapter when the user confirms, at the position captured when the dialog was
     * opened, and a successful removal reloads the whole list.
     */
    private void showRemoveDialog(final Context ctx, final ApiConfig apicfg,
                                  final FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter, final int position) {
        materialDialogComponent.showMessage(getString(R.string.long_click_delete), String.format(ctx.getString(R.string.dialog_delete_confirm),
                        new ShareCollection(fsInfoRecyclerViewAdapter.getList().get(position).display).getDisplay()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialogComponent.dismiss();
                        new FolderRemoveTask(ctx, apicfg, fsInfoRecyclerViewAdapter.getList().get(position).id, fsInfoRecyclerViewAdapter, position) {
                            @Override
                            protected void onRemoveSuccess() {
                                onRefreshData();
                            }
                        }.execute(null, (Void) null);
                    }
                }, null);
        materialDialogComponent.show();
    }

    /**
     * Hands this fragment's listeners to the activity's toolbar so menu actions reach the current
     * fragment. Another fragment registering its own listeners replaces these.
     */
    private void setMenuClickListener() {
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


    /**
     * Sorting is offered only when online; otherwise a short disconnection toast is shown and no
     * menu opens.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener() {

        @Override
        public void onClick() {
            if (ASUSWebstorage.haveInternet()) {
                initSortMenu();
            } else {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {

        @Override
        public void onClick(MenuItem item) {
            switchViewToListOrGrid(item);
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {

        @Override
        public void onClick() {
            onRefreshData();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener menuMultiSelectClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener() {

        @Override
        public void onClick() {
            multiSelectFunction();
        }
    };

    /**
     * In multi-select mode Back only leaves select mode; outside it, Back goes through the base
     * class's backProcess.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {

        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
                cancelMultiSelectMode(false);
            } else {
                backProcess(null);
            }
        }
    };

    public BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener = new BaseDrawerToolbarInterface.CancelSelectModeClickListener() {

        @Override
        public void onClick() {
            setSelectModeIsBack(false);
        }
    };

    /**
     * After selecting everything, the title and the activity's multSelectItemCount are set from
     * the adapter's count. supportInvalidateOptionsMenu then makes onPrepareOptionsMenu run again
     * with the new count.
     */
    public BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener = new BaseDrawerToolbarInterface.AllSelectClickListener() {

        @Override
        public void onClick() {
            fsInfoRecyclerViewAdapter.selectAllItem();
            baseDrawerActivity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
            baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
            baseDrawerActivity.supportInvalidateOptionsMenu();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AddShareCodeClickListener menuAddShareCodeClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AddShareCodeClickListener() {

        @Override
        public void onClick() {
            addShareFunction(null);
        }
    };

    /**
     * Removal starts only in select mode with at least one selected item, so the confirmation
     * never asks to delete zero entries.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener menuAllRemoveFilesClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener() {

        @Override
        public void onClick() {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
                removeFiles(null);
            }
        }
    };

    /**
     * Clears the list and the first-use flags before reloading, so entries in the old order are
     * not shown while the sorted list loads.
     */
    @Override
    protected void sort_refresh() {
        super.sort_refresh();
        isSameActivity = true;
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
        }
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseToObject.BrowseType.ShareCollection);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        bto.setSort(
                BrowseToObject.SortBy.getType(accSetting.browseSort),
                BrowseToObject.SortDirection
                        .getType(accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection
                .getType(accSetting.browseSortByDesc));
        // The empty view is hidden before the reload; successBrowseDisplay shows it again only if
        // the new result is empty.
        emptyView.setVisibility(View.GONE);
        onRefreshData();
    }

    private FsInfo tmpDownloadFs;
    /**
     * Only RESULT_OK results with request code 48 or 49 are handled; any other code or result is
     * ignored. On KitKat and later, persistable read and write permission is taken on the returned
     * Uri so it stays usable after this result. The Uri is also stored in lastDownloadPath.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {

        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 48:
                    case 49:
                        Uri uri = intent.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            context.getContentResolver().takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        DownloadItem downloadItem = new DownloadItem();
                        // Code 48 builds a single DownloadItem from tmpDownloadFs. The status
                        // checks run in order, so a later flag overwrites an earlier one. For
                        // example, an entry that is both a privacy risk and infected ends up as
                        // ISINFECTED.
                        if (requestCode == 48) {

                            downloadItem.fileid = Long.valueOf(tmpDownloadFs.id);
                            downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                            downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                            downloadItem.filename = tmpDownloadFs.display;
                            downloadItem.size = tmpDownloadFs.fsize;
                            downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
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
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            // downloadType is a static field set just before the task starts: 1
                            // for this single-file path and 2 for the folder path below.
                            DownloadService.downloadType = 1;
                            new AddDownloadTask(context, uri.toString(),
                                    downloadItem,
                                    baseDrawerActivity.apiConfig.userid, downloadItem.filename).execute(null, (Void) null);
                        } else if (requestCode == 49) {
                            // 本機配資料夾下載
                            FsInfo[] downloadItems = {tmpDownloadFs};
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 2;
                            new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, downloadItems, uri.toString(), baseDrawerActivity.ownerId, baseDrawerActivity.privilege) {
                                @Override
                                protected void onGetAllDownloadList(List<DownloadItem> downloadProcessList) {
                                    super.onGetAllDownloadList(downloadProcessList);
                                }
                            }.execute(null, (Void[]) null);
                        }
                        break;
                }

            }
        }
    };


}
