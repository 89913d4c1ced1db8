/*
 * Shows the project-space folders the user can reach as a refreshable list or grid, filled from an
 * ACL listing task. onActivityCreated finds the views, starts a ListAclsTask through
 * setInitBrowseFolder and builds an empty adapter in initList. The task answers through
 * taskSuccess, which turns each response entry into an FsInfo and loads the adapter or the empty
 * view; taskFail and taskOtherProblem show a server error dialog instead. Swipe and toolbar
 * refreshes rerun the same task through onRefreshData, and setSwipeRefresh keeps the spinner and a
 * shared running flag in step. Tapping an item packs its id, privileges and upload-extension rules
 * into a Bundle and opens a collaboration browse fragment in the main container.
 */
package com.zallenor.asuswebstorage.view;

import android.app.IconContextMenuItem;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.ListAclsTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.navigate.DividerGridItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.util.UnitConversionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;

public class ProjectSpaceFragment extends BrowseFragment implements AsyncTaskListener {

    public static final String TAG = ProjectSpaceFragment.class.getSimpleName();

    /**
     * The two values nowType can hold; taskSuccess always ends by setting IN_OTHERS and
     * highlighting the matching button.
     */
    public final int BY_ME = 0;
    public final int IN_OTHERS = 1;

    protected int nowType;

    /**
     * Holds the last listing result, stored as the general response type and cast back to
     * ListAclsResponse wherever its entries are read.
     */
    protected ApiResponse response;

    /**
     * Registered with the activity in setMenuClickListener, so a toolbar refresh reruns the same
     * listing as a swipe does.
     */
    public BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = new BaseDrawerToolbarInterface.RefreshClickListener() {

        @Override
        public void onClick() {
            onRefreshData();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {

        @Override
        public void onClick() {
            onRefreshData();
        }
    };

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {
        @Override
        public void onClick(MenuItem item) {
            switchViewToListOrGrid(item);
        }
    };

    /**
     * Ids of every listed top-level item, kept only when full-text search is enabled so the search
     * object can be scoped to them; otherwise set to null.
     */
    private ArrayList<String> ancestorIds;

    /**
     * Built in setInitBrowseFolder; its error message decides whether the first listing is started
     * at all.
     */
    private FolderBrowseHandler fbHandler = null;

    public ProjectSpaceFragment() {
    }

    /**
     * Arguments must be set here before the fragment is shown, because setInitBrowseFolder reads
     * getArguments() without a null check.
     */
    public static ProjectSpaceFragment newInstance(Bundle argument) {
        ProjectSpaceFragment fragment = new ProjectSpaceFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflated view is kept across calls, so returning from the back stack reuses the same
        // hierarchy instead of inflating a new one.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.activity_coll_browse, container, false);
        }
        context = getActivity();
        baseDrawerActivity = ((BaseDrawerActivity) getActivity());
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.navigate_projectspace));
        // The same browse-type value is passed to the child fragment in recyclerViewClickAction as
        // "now_browse_type".
        baseDrawerActivity.nowBrowseType = -525;
        ASUSWebstorage.isFirstTimeToAp = false;
        useSearch = false;
        isCircle = false;
        isSameActivity = false;
        nowType = IN_OTHERS;
        // Order matters: setInitContentView finds the swipe layout, recycler and empty views that
        // setSwipeRefresh, initList and taskSuccess later use, so it must run before the listing
        // task is started.
        setInitContentView();
        setSearchBar();
        setInitBrowseFolder();
        setMenuClickListener();
        initList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.findItem(R.id.list_view_mode);
        if (menuItem != null) {
            // A view mode of 1 gets the grid icon and any other value the list icon, so the icon
            // shows the layout the toggle would switch to.
            if (getViewMode() == 1) {
                menuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                menuItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);
        FsInfo fsinfobottom = fsInfoRecyclerViewAdapter.getList().get(position);
        // This changes the icon on the item object held in the adapter's own list, not on a copy.
        fsinfobottom.icon = R.drawable.icon_folder_projectspace;
        ArrayList<IconContextMenuItem> itemList = new ArrayList<>();
        // The last argument is the item's index at insertion time, so the rows are numbered 0, 1,
        // 2 in the order they are added.
        itemList.add(new IconContextMenuItem(context, String.format(getString(R.string.file_detail_contributor), fsinfobottom.contributor), -1, itemList.size()));
        itemList.add(new IconContextMenuItem(context, context.getString(R.string.one_file_upload_limit) + " " + UnitConversionUtil.getFileSizeFormatFunction(fsinfobottom.filesizelimit), -1, itemList.size()));
        // Every bind entry goes to exactly one of the two builders, so when the list is non-empty
        // at least one builder is non-empty and the trailing ", " trim below cannot go negative.
        if (fsinfobottom.bindList.size() > 0) {
            StringBuilder s_extPositive = new StringBuilder();
            StringBuilder s_extNotPositive = new StringBuilder();
            for (int i = 0; i < fsinfobottom.bindList.size(); i++) {
                if (fsinfobottom.bindList.get(i).getIspositive()) {
                    s_extPositive.append(fsinfobottom.bindList.get(i).getExt());
                    s_extPositive.append(", ");
                } else {
                    s_extNotPositive.append(fsinfobottom.bindList.get(i).getExt());
                    s_extNotPositive.append(", ");
                }
            }
            // When any allowed extension exists only the allowed list is shown; the not-allowed
            // list is shown only when there are no allowed ones. For example pdf and doc marked
            // positive give "pdf, doc, ", trimmed to "pdf, doc".
            if (s_extPositive.length() > 0) {
                itemList.add(new IconContextMenuItem(context, context.getString(R.string.detail_upload_allowed_filetype) + s_extPositive.replace(s_extPositive.length() - 2, s_extPositive.length(), ""), -1, itemList.size()));
            } else {
                itemList.add(new IconContextMenuItem(context, context.getString(R.string.detail_upload_not_allowed_filetype) + s_extNotPositive.replace(s_extNotPositive.length() - 2, s_extNotPositive.length(), ""), -1, itemList.size()));
            }
        }
        fsMenuBottomSheet = new FsMenuBottomSheet(context);
        fsMenuBottomSheet.setFsInfo(fsinfobottom);
        fsMenuBottomSheet.setMenuList(itemList);
        // No click listener is set, so the sheet rows are information only.
        fsMenuBottomSheet.setOnItemClickListener(null);
        fsMenuBottomSheet.showListBottomSheet();
    }

    @Override
    protected void initList() {
        this.listItemDecoration = new DividerListItemDecoration(context, LinearLayoutManager.VERTICAL);
        this.gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(getResources().getConfiguration().orientation);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The stored mode defaults to 1, which selects the vertical list layout; any other stored
        // value selects the grid layout for the current orientation.
        int recyclerViewModeMode = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE).getInt("RecyclerViewMode", 1);
        // The adapter starts empty and is filled only when taskSuccess receives the listing.
        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<>(), baseDrawerActivity.apiConfig, recyclerViewModeMode);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        if (fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
            setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, new LinearLayoutManager(context), null, null, listItemDecoration);
        } else {
            setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, null, getNewGridLayoutManager(getResources().getConfiguration().orientation), null, gridItemDecoration);
        }
    }

    @Override
    protected void recyclerViewClickAction(int position) {
        final FsInfo currentInfo = fsInfoRecyclerViewAdapter.getList().get(position);
        Bundle arguments = new Bundle();
        arguments.putString("owner_id", currentInfo.collOwnerId);
        // Builds the extension lists for the child fragment with a bare "," separator, trimming
        // one trailing character, so jpg and png give "jpg,png". Unlike the item menu, both keys
        // can be set when the item has allowed and not-allowed extensions.
        if (currentInfo.bindList.size() > 0) {
            StringBuilder s_extPositive = new StringBuilder();
            StringBuilder s_extNotPositive = new StringBuilder();
            for (int i = 0; i < currentInfo.bindList.size(); i++) {
                if (currentInfo.bindList.get(i).getIspositive()) {
                    s_extPositive.append(currentInfo.bindList.get(i).getExt());
                    s_extPositive.append(",");      //表示Separator
                } else {
                    s_extNotPositive.append(currentInfo.bindList.get(i).getExt());
                    s_extNotPositive.append(",");//表示Separator
                }
            }
            if (s_extPositive.length() > 0) {
                arguments.putString("UploadBind.extPositive", s_extPositive.replace(s_extPositive.length() - 1, s_extPositive.length(), "").toString());
            }
            if (s_extNotPositive.length() > 0) {
                arguments.putString("UploadBind.extNotPositive", s_extNotPositive.replace(s_extNotPositive.length() - 1, s_extNotPositive.length(), "").toString());
            }
        }
        arguments.putString("fi.id", currentInfo.id);
        arguments.putString("fi.display", currentInfo.display);
        arguments.putString("fi.isbackup", "0");
        //判斷是否為唯讀 若字串以4開頭則為可閱讀、非4為可寫
        if (currentInfo.privilege != null && currentInfo.privilege.startsWith("4")) {
            arguments.putBoolean("fi.isReadOnly", true);
        } else {
            arguments.putBoolean("fi.isReadOnly", false);
        }
        arguments.putBoolean("is_bulletin", currentInfo.isBulletin);
        arguments.putLong("filesizelimit", currentInfo.filesizelimit);
        arguments.putBoolean("isFromProjectSpace", true);
        // Blank or null privilege strings are left out of the bundle, so the child sees the key as
        // missing rather than empty.
        if (currentInfo.privilege != null && currentInfo.privilege.trim().length() > 0) {
            arguments.putString("fi.privilege", currentInfo.privilege);
        }
        if (currentInfo.nonmemberprivilege != null && currentInfo.nonmemberprivilege.trim().length() > 0) {
            arguments.putString("fi.nonmemberprivilege", currentInfo.nonmemberprivilege);
        }
        arguments.putInt("now_browse_type", -525);
        // Added to the back stack under this fragment's tag, so Back returns here and onCreateView
        // reuses the kept view.
        baseDrawerActivity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, CollaborationEditByOthersBrowseFragment.newInstance(arguments), CollaborationEditByOthersBrowseFragment.TAG).addToBackStack(TAG).commit();
    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        // Long presses are reported as handled and trigger no action.
        return true;
    }

    private void setInitContentView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });

        // The older list view and the empty block start hidden; items are shown only through the
        // recycler view.
        listView = (ListView) fragmentView.findViewById(R.id.s_browse_list);
        listView.setVisibility(View.GONE);
        emptyView = (View) fragmentView.findViewById(R.id.s_coll_browse_empty_block);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_coll_recycler_view);
        // hide the all-shares button when public shares cannot be created
        if (baseDrawerActivity.apiConfig.enableCreatePublicShare == 0) {
            if (fragmentView.findViewById(R.id.allSharesBt) != null) {
                fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setInitBrowseFolder() {
        fbHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig, baseDrawerActivity.ownerId, baseDrawerActivity.privilege);
        // A non-empty error message shows the error and returns before the listing task starts, so
        // the list stays empty and the spinner is never turned on.
        if (fbHandler.errMsg.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
            return;
        }

        FsInfo fstmp = new FsInfo();
        if (getArguments().getString("fi.id") != null) {
            fstmp.id = getArguments().getString("fi.id");
            // A non-numeric id leaves this at 0, so for example "abc" counts as a root and the
            // home button is not turned into back.
            int id = 0;
            try {
                id = Integer.valueOf(fstmp.id);
            } catch (Exception e) {
            }
            if (fstmp.id.equals(baseDrawerActivity.apiConfig.MySyncFolderId) || id <= 0) {
                baseDrawerActivity.setHomeIsBack(false);
            } else {
                if (!isCircle) {
                    baseDrawerActivity.setHomeIsBack(true);
                }
            }
        }
        fstmp.display = getArguments().getString("fi.display");
        fstmp.isbackup = getArguments().getString("fi.isbackup");
        fstmp.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);
        // This config and account setting come from the application-level store, not from the
        // activity's config used by the listing task.
        ApiConfig apiConfig = ASUSWebstorage.getApiCfg("0");
        AccSetting accSetting = ASUSWebstorage.getAccSetting(apiConfig.userid);
        //设置bto相关参数
        bto = new BrowseToObject(apiConfig, fstmp);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        // Any failure while reading the stored sort settings is ignored, leaving the browse object
        // with its default sort.
        try {
            bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
        } catch (Exception e) {
        }

        updateOffline = false;
        setSwipeRefresh(true);
        ListAclsTask listAclsTask = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, "projectspace");
        listAclsTask.setUsedDialog(false);
        // The listing is started in both branches; the second also hides the button block when the
        // user is unlimited or share groups are off.
        if (!(AWSFunction.isUnLimiteUser(context, baseDrawerActivity.apiConfig) || baseDrawerActivity.apiConfig.shareGroup == 0)) {
            listAclsTask.execute(null, (Void[]) null);
        } else {
            fragmentView.findViewById(R.id.s_coll_browse_btn_block).setVisibility(View.GONE);
            listAclsTask.execute(null, (Void[]) null);
        }
    }

    @Override
    public void taskSuccess(Object request, Object result) {
        // The cast assumes the task always delivers a ListAclsResponse; any other result type
        // throws here.
        response = (ListAclsResponse) result;
        ArrayList<FsInfo> tmpList = new ArrayList<>();
        FsInfo fsInfo;
        List<Entry> entryList;
        for (int i = 0; i < ((ListAclsResponse) response).getEntryList().size(); i++) {
            entryList = ((ListAclsResponse) response).getEntryList();
            if (entryList.get(i).getIsfolder() == 1) {
                fsInfo = new FsInfo(FsInfo.EntryType.Folder, entryList.get(i).getRawentryname());
            } else {
                fsInfo = new FsInfo(FsInfo.EntryType.File, entryList.get(i).getRawentryname());
                // Only files get an icon derived from their name; folders keep the one set by the
                // constructor.
                fsInfo.icon = fsInfo.getBrowseRawIcon(fsInfo.display, fsInfo.entryType);
            }
            fsInfo.contributor = entryList.get(i).getUserid();
            fsInfo.id = entryList.get(i).getEntryid();
            fsInfo.fsize = entryList.get(i).getUsed();
            fsInfo.isCollPassword = entryList.get(i).isPasswordAccess();
            fsInfo.shareOthersUserId = entryList.get(i).getUserid();
            fsInfo.collOwnerId = entryList.get(i).getUserid();
            fsInfo.privilege = entryList.get(i).getPrivilege();
            fsInfo.nonmemberprivilege = entryList.get(i).getNonmemberprivilege();
            fsInfo.isStarred = entryList.get(i).isMark();
            fsInfo.isBulletin = entryList.get(i).isBulletin();
            fsInfo.parent = entryList.get(i).getRootFolderId();
            fsInfo.quota = entryList.get(i).getQuota();
            fsInfo.filesizelimit = entryList.get(i).getFilesizelimit();
            fsInfo.bindList = entryList.get(i).getBindList();
            // The entry time is parsed as "yyyy-MM-dd HH:mm:ss" and stored as whole seconds, so
            // 12,345,678 ms becomes "12345"; a null or unparsable time leaves the last access time
            // unset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
            Date d = null;
            try {
                d = sdf.parse(entryList.get(i).getTime());
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
            Attribute attribute = new Attribute();
            if (d != null) {
                attribute.setLastaccesstime(String.valueOf(d.getTime() / 1000));
            }
            fsInfo.attribute = attribute;
            fsInfo.isorigdeleted = "0";
            fsInfo.isbackup = "0";
            fsInfo.ispublic = "0";
            fsInfo.isgroupaware = 1;
            fsInfo.isProjectSpaceFolder = true;
            // The entry is marked as owned only when its user id equals the signed-in user's id.
            if (entryList.get(i).getUserid().equals(baseDrawerActivity.apiConfig.userid))
                fsInfo.isowner = "1";
            else
                fsInfo.isowner = "0";
            tmpList.add(fsInfo);
        }
        // With full-text search on, the browse object is replaced by a collaboration browse
        // limited to the ids just listed, so searches cover only these project folders.
        if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
            ancestorIds = new ArrayList<>();
            for (int i = 0; i < tmpList.size(); i++) {
                ancestorIds.add(tmpList.get(i).id);
            }
            bto = new BrowseToObject(baseDrawerActivity.apiConfig, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
            bto.setAncestorIds(ancestorIds);
        } else {
            ancestorIds = null;
        }
        // An empty listing hides the recycler and shows the project-space empty message; a
        // non-empty one replaces the whole adapter list.
        if (tmpList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fsInfoRecyclerViewAdapter.setList(tmpList);
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
            fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1, getString(R.string.browse_projectspace_no_any_item), R.id.s_coll_browse_empty_txt2, "");
        }

        // The by-me and others buttons are reset on every successful load, whatever nowType was
        // before.
        nowType = IN_OTHERS;
        fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_lightgray);
        fragmentView.findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_blue);
        setSwipeRefresh(false);
    }

    /**
     * Failure only reports the error and stops the spinner; the previous list, if any, stays on
     * screen.
     */
    @Override
    public void taskFail(Object error) {
        materialDialogComponent.showMessage(getString(R.string.dialog_svr_err), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm));
        materialDialogComponent.show();
        setSwipeRefresh(false);
    }

    /**
     * Handled the same way as taskFail, with the same generic server-failure dialog.
     */
    @Override
    public void taskOtherProblem(Object request, Object result) {
        materialDialogComponent.showMessage(getString(R.string.dialog_svr_err), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm));
        materialDialogComponent.show();
        setSwipeRefresh(false);
    }

    /**
     * Reruns only the listing task; unlike the first load it does not rebuild the folder handler
     * or browse object and does not touch the button block.
     */
    private void onRefreshData() {
        updateOffline = false;
        setSwipeRefresh(true);
        ListAclsTask listAclsTask = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, "projectspace");
        listAclsTask.setUsedDialog(false);
        listAclsTask.execute(null, (Void[]) null);
    }

    /**
     * Also sets the running flag on the shared folder helper, so other code reading that flag sees
     * this fragment's load as in progress.
     */
    private void setSwipeRefresh(boolean is_refreshing) {
        AWSBrowseFolderHelper.getInstance().isRunning = is_refreshing;
        if (is_refreshing) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                // Turning the spinner on is posted to the current thread's message queue instead
                // of being called directly, and is skipped when it is already spinning; turning it
                // off happens at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }, 0);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only the refresh and view-switch listeners are handed to the activity; the menu refresh
     * listener field is not registered here.
     */
    private void setMenuClickListener() {
        baseDrawerActivity.setRefreshClickListener(refreshClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
    }
}
