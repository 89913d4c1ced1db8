/*
 * Lists the collaboration entries for one sharing direction and lets the user open, download and
 * manage them. The "share_type" argument picks the direction: entries the user shares with others
 * (TO_OTHERS) or entries others share with the user (FROM_OTHERS). onActivityCreated wires the
 * views, builds a BrowseFolderModel from the arguments and starts a ListAclsTask. The task reports
 * back through taskSuccess, taskFail and taskOtherProblem, which fill the adapter or show the
 * empty block. A row tap goes through goBrowse: folders open in another fragment, and files pass
 * storage-permission, privacy, infection and privilege checks before opening. A download tap
 * stores the entry in tmpDownloadFs, and activityResultListener later reads it back when the
 * chosen target folder is returned.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.ListAclsTask;
import com.zallenor.asuswebstorage.ansytask.RejectSharingTask;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerFabInterface;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.shared.ShareSettingActivity;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;

/**
 * Receives callbacks from the ListAclsTask instances it starts with itself as listener. It also
 * reacts to the RejectSharingTask tag by reloading the listing.
 */
public class CollaborationBrowseFragment extends BrowseFragment implements AsyncTaskListener {
    final public static String TAG = "CollaborationBrowseFragment";

    /**
     * 表示從我以外的 Collaboration Folder 瀏覽的資料夾
     */
    final public static int FROM_OTHERS = 0;

    /**
     * 表示從我給別人的 Collaboration Folder 瀏覽的資料夾
     */
    final public static int TO_OTHERS = 1;

    /**
     * Read from the "share_type" argument with a default of -1. With -1 the filter in taskSuccess
     * matches no entry, so the list is always empty, and onResume leaves the toolbar title
     * unchanged.
     */
    private int shareType;

    /**
     * Set by the bottom sheet's download callback and read only in activityResultListener for
     * request codes 48 and 49, so it must be set before the folder-picker result comes back.
     */
    FsInfo tmpDownloadFs;



    public CollaborationBrowseFragment() {
    }

    /**
     * Arguments read later are "share_type", "fi.id", "fi.display", "fi.isbackup" and
     * "fi.isReadOnly".
     */
    public static CollaborationBrowseFragment newInstance(Bundle bundle) {
        CollaborationBrowseFragment fragment = new CollaborationBrowseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (fragmentView == null) {
            // Inflation happens only while fragmentView is null, so a recreated view reuses the
            // same hierarchy and the listeners already attached to it.
            fragmentView = inflater.inflate(R.layout.activity_coll_browse, container, false);
            fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE); // its handler is not on this activity
        }
        // context and baseDrawerActivity are refreshed from the host on every view creation
        // because later callbacks use both.
        context = getActivity();
        // 設定 Activity
        baseDrawerActivity = (BaseDrawerActivity) getActivity();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: setInitContentView binds mSwipeRefreshLayout, which
        // setInitBrowseFolder needs for its setSwipeRefresh(true) call before it starts the first
        // ListAclsTask.
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        // Read before the first listing request, because taskSuccess filters entries by it.
        shareType = getArguments().getInt("share_type", -1);
        // The same value is forwarded to search as "org_browse_type" and to the analytics target
        // in autoCreateInMSyncFunction.
        baseDrawerActivity.nowBrowseType = -516;
        // This is only the starting value: taskSuccess sets useSearch again depending on
        // apiConfig.isFullTxtSearch.
        useSearch = true;
        isCircle = false;
        isSameActivity = false;
        setInitContentView();
        setInitBrowseFolder();
        recyclerView = fragmentView.findViewById(R.id.s_coll_recycler_view);
        initList();
        initFab();
        setFabButtonClickListener(fabButtonClickListener);
        // emptyView starts hidden and is shown only when a listing comes back with no matching
        // entries.
        emptyView = fragmentView.findViewById(R.id.s_coll_browse_empty_block);
        emptyView.setVisibility(View.GONE);
        // the two tabs: what the user shares with others, what others share with the user
        fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setOnClickListener(v -> baseDrawerActivity.shareCollaborationBtFunction(TO_OTHERS));
        fragmentView.findViewById(R.id.s_coll_browse_others_btn).setOnClickListener(v -> baseDrawerActivity.shareCollaborationBtFunction(FROM_OTHERS));
        // The toolbar, item-edit, download-progress and activity-result events are routed from the
        // host activity to this fragment's listener fields.
        setMenuClickListener();
        baseDrawerActivity.setItemEditListener(itemEditListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title depends on the direction; any other shareType keeps whatever title the
        // activity already shows.
        if (shareType == FROM_OTHERS) {
            baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.new_slide_menu2));
        } else if (shareType == TO_OTHERS) {
            baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.new_slide_menu3));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.list_view_mode);
        if(null != item) {
            // View mode 1 gets the grid icon and every other mode gets the list icon.
            if(getViewMode() == 1) {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }

    }

    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);
        // A new bottom sheet is built for each menu opening. Each callback below acts on the
        // position captured here.
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            // These fields take the sheet and position from the BottomSheetListener constructor
            // arguments, so the overrides below use those values instead of the fragment's
            // fsMenuBottomSheet field.
            FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            int position = getPosition();
            @Override
            protected void onPermissionSuccess() {
                // Runs once the download permission is granted, and downloads the entry the sheet
                // was opened for.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // The entry must be saved before super runs, because the later folder-picker
                // result in activityResultListener reads tmpDownloadFs.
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
            public void onStarClick(FsInfo fsInfo) {
                fsMenuBottomSheet.staredItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
            }

            @Override
            public void onOfflineClick(FsInfo fsInfo) {
                super.onOfflineClick(fsInfo);
            }

            @Override
            public void onRenameClick(FsInfo fsInfo) {
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position,
                        inputFileNameDialog, browseFolderModel);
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
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onVersionClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goVersionView(context, fsInfo);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsInfo) {
                fsMenuBottomSheet.officeOpenItem(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onRejectShareClick(FsInfo fsInfo) {
                // On success, the row at the captured position is removed locally and the adapter
                // redrawn without reloading from the server. Fail and other-problem outcomes both
                // only show the generic failure toast.
                fsMenuBottomSheet.rejectShare(context, baseDrawerActivity.apiConfig, fsInfo, new AsyncTaskListener() {
                    @Override
                    public void taskSuccess(Object tag, Object output) {
                        Toast.makeText(context, R.string.cloud_status_0, Toast.LENGTH_LONG).show();
                        fsInfoRecyclerViewAdapter.removeItem(position);
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void taskFail(Object tag) {
                        Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object output) {
                        Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    @Override
    protected void recyclerViewClickAction(int position) {
        // The tapped row is looked up in the adapter's current list, so the position must be valid
        // for that list.
        FsInfo fsInfo = fsInfoRecyclerViewAdapter.getList().get(position);
        goBrowse(fsInfo);
    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        // Returning true consumes the long press, so no further long-click handling follows.
        return true;
    }


















    /**=====================================Coll_Fragment Section=====================================**/

    private void setInitContentView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh gesture reloads the whole listing through refreshData.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
        recyclerView = fragmentView.findViewById(R.id.s_coll_recycler_view);
    }

    @Override
    protected void setInitBrowseFolder() {
        // Both refresh callbacks reload the listing. A rename also clears the model's cache
        // through removeBtoCache when a model exists.
        inputFileNameDialog = new InputFileNameDialog(context) {
            @Override
            protected void refreshAdapterData() {
                refreshData();
            }

            @Override
            protected void processFinish() {
                refreshData();
            }

            @Override
            protected void folderRenameFinish() {
                super.folderRenameFinish();
                if (browseFolderModel != null) {
                    browseFolderModel.removeBtoCache();
                }
            }

            @Override
            protected void folderCreateFinish(long createFolderId) {
                super.folderCreateFinish(createFolderId);
                FsInfo fs = new FsInfo();
                fs.id = String.valueOf(createFolderId);
                fs.entryType = FsInfo.EntryType.Folder;
                GoPageUtil.goCollaborationEditByOthersBrowseFragment(CollaborationBrowseFragment.this.context, fs, FROM_OTHERS);
                createCollFolderSuccess(fs);
            }
        };
        FolderBrowseHandler folderBrowseHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
        // A non-empty handler error message shows a dialog and skips both building the model and
        // starting the listing task.
        if (folderBrowseHandler.errorMessage.length() > 0) {
            folderBrowseHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            FsInfo fsUInfo = new FsInfo();
            // fi.id is copied only when present, so a missing key keeps FsInfo's default id.
            if (getArguments().getString("fi.id") != null) {
                fsUInfo.id = getArguments().getString("fi.id");
            }
            fsUInfo.display = getArguments().getString("fi.display");
            fsUInfo.isbackup = getArguments().getString("fi.isbackup");
            fsUInfo.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);

            browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsUInfo);
            // Paging starts at page 1, with the enable flag and page size taken from app-wide
            // static settings.
            browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            // The empty list is filled later by taskSuccess when full-text search is enabled.
            browseFolderModel.setAncestorIds(new ArrayList<>());
            browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

            setSwipeRefresh(true);
            // The task runs without its own progress dialog, so the swipe spinner started just
            // above is the only loading indicator. Its outcome arrives in taskSuccess, taskFail or
            // taskOtherProblem under ListAclsTask.TAG.
            ListAclsTask listAclsTask = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, null);
            listAclsTask.setUsedDialog(false);
            listAclsTask.execute(null, null);
        }
    }

    @Override
    public void taskSuccess(Object tag, Object output) {
        // Each ACL entry becomes an FsInfo. Its id, owner, privilege and flags come from the
        // entry, and only entries that match the current direction are kept.
        if (tag.equals(ListAclsTask.TAG)) {
            ListAclsResponse listAclsResponse = (ListAclsResponse) output;
            ArrayList<FsInfo> tmpList = new ArrayList();
            for(int i=0;i<listAclsResponse.getEntryList().size();i++){
                Entry entry = listAclsResponse.getEntryList().get(i);
                FsInfo fsInfo;
                // Only isfolder == 1 yields a folder flagged as a collaboration folder. Any other
                // value yields a file whose icon is chosen from its name and type.
                if(entry.getIsfolder()==1){
                    fsInfo = new FsInfo(FsInfo.EntryType.Folder,entry.getRawentryname());
                    fsInfo.isCollaborationFolder = true;
                }else{
                    fsInfo = new FsInfo(FsInfo.EntryType.File,entry.getRawentryname());
                    fsInfo.icon = ItemFormatUtility.getFileTypeIcon(fsInfo.display,fsInfo.entryType);
                }
                fsInfo.contributor = entry.getUserid();
                // The nickname falls back to the user id when the server sends none.
                fsInfo.contributorNickname = entry.getUsernickname()!=null?entry.getUsernickname():fsInfo.contributor;
                fsInfo.quota = entry.getQuota();
                fsInfo.fsize=entry.getUsed();
                fsInfo.id = entry.getEntryid();
                fsInfo.isCollPassword = entry.isPasswordAccess();
                // The same entry user id fills contributor, shareOthersUserId, collOwnerId and
                // owner.
                fsInfo.shareOthersUserId = entry.getUserid();
                fsInfo.collOwnerId = entry.getUserid();
                fsInfo.privilege = entry.getPrivilege();
                fsInfo.nonmemberprivilege = entry.getNonmemberprivilege();
                fsInfo.isStarred = entry.isMark();
                fsInfo.isBulletin = entry.isBulletin();
                fsInfo.parent=entry.getRootFolderId();
                fsInfo.attribute = new Attribute();
                // These flags are fixed for every listed entry rather than read from the response.
                fsInfo.isorigdeleted="0";
                fsInfo.isbackup="0";
                fsInfo.ispublic="0";
                fsInfo.isgroupaware = 1;
                fsInfo.owner=entry.getUserid();
                // Ownership is decided by comparing the entry's user id with the signed-in user
                // id.
                if(entry.getUserid().equals(baseDrawerActivity.apiConfig.userid)){
                    fsInfo.isowner="1";
                }else{
                    fsInfo.isowner="0";
                }
                fsInfo.isprivacysuspect = entry.getIsPrivacysuspect();
                fsInfo.isprivacyrisk = entry.getIsPrivacyrisk();
                fsInfo.entityModeContributor = entry.getEntityModeContributor();
                fsInfo.entityModeTeamMember = entry.getEntityModeTeamMember();
                // && binds tighter than ||, so this means (TO_OTHERS and owned) or (FROM_OTHERS
                // and not owned). Example: an entry whose user id equals apiConfig.userid gets
                // isowner "1" and is kept only on the TO_OTHERS tab.
                if (shareType == TO_OTHERS && fsInfo.isowner.equals("1")
                        || shareType == FROM_OTHERS && fsInfo.isowner.equals("0")) {
                    tmpList.add(fsInfo);
                }
            }

            // With full-text search on, every kept entry id is appended to the current ancestor
            // list. That list is moved onto a fresh model, and searchClickListener later sends
            // those ids as the search scope.
            if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1)
            {
                ArrayList<String> ancestorIds = browseFolderModel.getAncestorIds();
                for (int i = 0; i < tmpList.size(); i++) {
                    ancestorIds.add(tmpList.get(i).id);
                }
                // The replacement model is built without the paging and sort set in
                // setInitBrowseFolder.
                browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, BrowseFolderModel.BrowseType.Browse, "-5", "collaboration", false, false);
                browseFolderModel.setAncestorIds(ancestorIds);
                useSearch = true;
            } else {
                useSearch = false;
            }

            // An empty result hides the list and shows the empty block. The adapter keeps whatever
            // list it had before. A non-empty result shows the list again and hides the empty block.
            if(tmpList.size()>0){
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                fsInfoRecyclerViewAdapter.setList(tmpList);
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            }else{
                recyclerView.setVisibility(View.GONE);
                // The empty block gets the collaboration image and the two "no item found" texts.
                showEmptyView(
                        context,
                        R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration,
                        R.id.s_coll_browse_empty_txt1, context.getString(R.string.collaboration_common_no_item_found),
                        R.id.s_coll_browse_empty_txt2, context.getString(R.string.collaboration_common_no_item_found_redirect_btn)
                );
            }
            // A pending target set on the activity is opened once after the listing arrives, even
            // if the list is empty, and cleared so later reloads do not open it again.
            if(baseDrawerActivity.targetFsinfo!=null){
                goBrowse(baseDrawerActivity.targetFsinfo);
                baseDrawerActivity.targetFsinfo =null;
            }
        } else if (tag.equals(RejectSharingTask.TAG)) {
            // A successful share rejection reloads the whole listing with a new task.
            ListAclsTask listAclsTask = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, null);
            listAclsTask.setUsedDialog(false);
            listAclsTask.execute(null, null);
        }
        // The spinner and shared running flag are turned off for every tag.
        setSwipeRefresh(false);
    }

    @Override
    public void taskFail(Object tag) {
        // Only listing failures show a dialog; failures of other tasks just stop the spinner.
        if (tag.equals(ListAclsTask.TAG)) {
            materialDialogComponent.showMessage(context.getString(R.string.dialog_error), context.getString(R.string.dialog_na_server_fail), context.getString(R.string.Btn_confirm));
            materialDialogComponent.show();
        }
        setSwipeRefresh(false);
    }

    @Override
    public void taskOtherProblem(Object tag, Object output1) {
        if (tag.equals(ListAclsTask.TAG)) {
            // The code is cast to int. Code 2 calls renewToken, -3 shows the disconnection
            // message, 218 shows its own status message, and any other value shows the generic
            // server failure.
            int output = (int) output1;
            if (output == 2) {
                renewToken();
            } else {
                String error;
                if (output == -3) {
                    error = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
                } else if (output == 218) {
                    error = context.getString(R.string.cloud_status_218);
                } else {
                    error = context.getString(R.string.dialog_na_server_fail);
                }
                materialDialogComponent.showMessage(context.getString(R.string.dialog_error), error, context.getString(R.string.Btn_confirm));
                materialDialogComponent.show();
            }
        }
        setSwipeRefresh(false);
    }

    /**
     * Opens share settings for a newly created folder with the signed-in user as owner, size 0 and
     * every risk and backup flag false. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an
     * existing ShareSettingActivity in the task.
     */
    private void createCollFolderSuccess(FsInfo folder) {
        Intent intent = new Intent(context, ShareSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("entryId", folder.id);
        bundle.putString("displayName", folder.display);
        bundle.putString("ParentId", folder.parent);
        bundle.putString("owner_id", baseDrawerActivity.apiConfig.userid);
        bundle.putLong("fiSize", 0L);
        bundle.putBoolean("isFolder", true);
        bundle.putBoolean("isBackup", false);
        bundle.putBoolean("isProjectSpaceFolder", false);
        bundle.putBoolean("isinfected", false);
        bundle.putBoolean("isprivacyrisk", false);
        bundle.putBoolean("isprivacysuspect", false);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void autoCreateInMSyncFunction() {
        // Runs only when MySyncFolderId is non-null and non-empty; otherwise the FAB tap does
        // nothing.
        if (baseDrawerActivity.apiConfig.MySyncFolderId != null && baseDrawerActivity.apiConfig.MySyncFolderId.length() > 0) {
            setUploadFolder(baseDrawerActivity.apiConfig.MySyncFolderId);
            ArrayMap<String, String> args = new ArrayMap<>();
            // The analytics event carries a target derived from nowBrowseType and is sent before
            // the create dialog opens.
            args.put("\u8cc7\u6599\u593e", AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, false));
            AnalyticsUtility.sendEvent(context, args, "\u4e0a\u50b3");
            // The create-collaboration-folder dialog targets the upload folder set just above. Its
            // folderCreateFinish callback then drives navigation and share settings.
            inputFileNameDialog.showCreateCollFolderDialog(baseDrawerActivity.apiConfig, String.valueOf(uploadFolder), null, false);
        }
    }

    /**
     * The ancestor ids are reset before each request so that taskSuccess rebuilds them from this
     * result alone and repeated refreshes do not pile up ids.
     */
    protected void refreshData() {
        super.refreshData();
        setSwipeRefresh(true);
        browseFolderModel.setAncestorIds(new ArrayList<>());
        ListAclsTask listAclsTask = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, null);
        listAclsTask.setUsedDialog(false);
        listAclsTask.execute(null, null);
    }

    /**
     * Publishes the loading state on the singleton helper, which searchClickListener checks to
     * ignore search while loading.
     */
    private void setSwipeRefresh(boolean isRun) {
        AWSBrowseFolderHelper theHelper = AWSBrowseFolderHelper.getInstance();
        theHelper.isRunning = isRun;

        if (isRun) {
            // Starting is skipped when the indicator already shows. Otherwise setRefreshing(true)
            // is posted with zero delay on the current thread's Handler, so it runs on a later
            // pass of the message queue. Stopping takes effect at once.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setMenuClickListener() {
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setSearchClickListener(searchClickListener);
    }

    /**
     * The adapter is emptied and the model rebuilt from the current folder's id, name, backup and
     * read-only state with fresh paging and the saved sort settings. refreshData then gives it an
     * empty ancestor list and reloads.
     */
    protected void sort_refresh() {
        super.sort_refresh();
        isSameActivity = true;
        useSearch = true;
        if (fsInfoRecyclerViewAdapter != null)
        {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
        }

        FsInfo fsUInfo = new FsInfo();
        fsUInfo.id = browseFolderModel.getBrowseFolderId();
        fsUInfo.display = browseFolderModel.getBrowseFolderName();
        fsUInfo.isbackup = browseFolderModel.isBackup() ? "1" : "0";
        fsUInfo.isReadOnly = browseFolderModel.isReadOnly();
        browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsUInfo);
        browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        browseFolderModel.setSortDirection(BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
        refreshData();
    }

    /**
     * Folders open in the collaboration browse fragment with the current direction. Files first
     * need both storage permissions.
     */
    private void goBrowse(FsInfo fsUInfo) {
        if (fsUInfo.entryType == FsInfo.EntryType.Folder) {
            GoPageUtil.goCollaborationEditByOthersBrowseFragment(context, fsUInfo, shareType);
        } else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // The checks run in order: privacy risk or suspicion (only when
                    // enablePrivacyRiskAlarm is 1), then infection, then read privilege. Example:
                    // a suspect file with the alarm at 0 skips the first check and goes on to the
                    // infection check.
                    if ((fsUInfo.isprivacyrisk || fsUInfo.isprivacysuspect) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
                        materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open), (fsUInfo.isprivacyrisk ? context.getString(R.string.omniprotect_a_sensitive_nodownload) : context.getString(R.string.omniprotect_a_doubts_nodownload)), context.getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    } else if (fsUInfo.isinfected) {
                        materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open), context.getString(R.string.data_infected_download_deny), context.getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    } else {
                        // CheckPrivilege compares the signed-in user with the entry's contributor
                        // and owner under its privilege; only canRead lets the file open.
                        CheckPrivilege checkPrivilege = new CheckPrivilege(context, baseDrawerActivity.apiConfig.userid, fsUInfo.contributor, fsUInfo.owner, fsUInfo.privilege);
                        if (checkPrivilege.canRead) {
                            BrowseActivityUtility.openFile(context, baseDrawerActivity.apiConfig, fsUInfo);
                        } else {
                            materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open), context.getString(R.string.access_file_permission_denied), context.getString(R.string.Btn_confirm));
                            materialDialogComponent.show();
                        }
                    }
                }

                @Override
                public void requestFail(String[] rejectPermissions) {
                    // A denied permission shows a snackbar whose action opens the system settings.
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, v -> GoPageUtil.goSystemSetting(context));
                }
            });

            permissionUtil.requestPermissions();
        }
    }

    /**
     * 設定使用者點選首頁文件選單的 listener
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = () -> {
        // The sort menu opens only with a network connection; otherwise a short toast reports the
        // disconnection.
        if (ASUSWebstorage.haveInternet()) {
            initSortMenu();
        } else {
            Toast.makeText(context, context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 設定使用者點選首頁文件選單的 listener
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = () -> {
        refreshData();
    };

    /**
     * 設定使用者點選首頁文件選單的 listener
     */
    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = item -> {
        switchViewToListOrGrid(item);
    };

    private BaseDrawerToolbarInterface.SearchClickListener searchClickListener = () -> {
        // Search is ignored while a listing is loading. Its scope is the current model's folder
        // id plus the model's ancestor ids.
        if (!AWSBrowseFolderHelper.getInstance().isRunning) {
            Bundle bundle = new Bundle();
            // The search fragment receives the origin browse type and the direction, so it knows
            // which listing it came from.
            bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
            bundle.putInt("share_type", shareType);
            ArrayList<String> ancestorIds = new ArrayList<>();
            ancestorIds.add(browseFolderModel.getBrowseFolderId());
            ancestorIds.addAll(browseFolderModel.getAncestorIds());
            bundle.putStringArrayList("ancestor_ids", ancestorIds);
            // The current fragment is replaced in mainFragment without adding the transaction to
            // the back stack.
            SearchFragment searchFragment = SearchFragment.newInstance(bundle);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().
                    replace(R.id.mainFragment, searchFragment).commit();
        }
    };

    /**
     * The FAB only creates a collaboration folder inside the sync folder.
     */
    private BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = () -> autoCreateInMSyncFunction();

    /**
     * Moving an item or sending it to the trash both reload the full listing, because either
     * changes what the ACL list returns.
     */
    private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {
        /**
         * Move到別的資料夾
         */
        @Override
        public void onMove() {
            refreshData();
        }

        /**
         * 丟到垃圾桶
         */
        @Override
        public void onRemove() {
            refreshData();
        }
    };

    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        // Holds the last percent seen; it is shared across all download ids reported to this
        // listener.
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // A missing id defaults to -999, which is then looked up as the key "-999" in the
            // app-wide offline download map.
            long dlid = intent.getLongExtra("dlid", -999);
            int percent = intent.getIntExtra("percent", 0);
            AccessLogUtility.showInfoMessage(true, TAG, dlid + ":" + percent, null);
            DownloadItem item = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));
            // The adapter is redrawn only for downloads known in that map, and the latest percent
            // is recorded.
            if (null != item) {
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
            // The status is mapped to a message, and any other status value falls back to the
            // server-failure message. Confirming the dialog deletes the offline record for this
            // download id and redraws the list.
            int status = intent.getIntExtra("dlstatus", -1);
            String msg;
            if (status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                msg = context.getString(R.string.cloud_status_224);
            } else if (status == DownloadModel.DownloadStatus.Fail.getInt()) {
                msg = context.getString(R.string.dialog_na_server_fail);
            } else if (status == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                msg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (status == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                msg = context.getString(R.string.package_not_allow_download_message);
            } else {
                msg = context.getString(R.string.dialog_na_server_fail);
            }
            materialDialogComponent.showMessage(null,
                    msg,
                    view -> {
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(dlid));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    });
            materialDialogComponent.show();
        }
    };

    /**
     * 處理使用者選擇的下載資料夾
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            // Only a successful result with request code 48 (single file) or 49 (folder) is
            // handled.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 48 || requestCode == 49) {
                    Uri uri = data.getData();
                    // On KitKat and later, read and write access to the chosen URI is persisted so
                    // it stays usable after restart, since the URI is also stored as
                    // lastDownloadPath.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    DownloadItem downloadItem = new DownloadItem();
                    switch (requestCode) {
                        case 48: {
                            // The file id must parse as a long; a non-numeric id throws
                            // NumberFormatException here.
                            downloadItem.fileid = Long.parseLong(tmpDownloadFs.id);
                            downloadItem.userid = baseDrawerActivity.apiConfig.userid;
                            downloadItem.homeid = baseDrawerActivity.apiConfig.deviceId;
                            downloadItem.filename = tmpDownloadFs.display;
                            downloadItem.size = tmpDownloadFs.fsize;
                            downloadItem.fileuploadtime = tmpDownloadFs.fileUploadTime;
                            downloadItem.areaid = 0;

                            // The status is overwritten in this order, so the last true flag wins.
                            // Example: an entry that is both a privacy risk and infected ends with
                            // ISINFECTED.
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
                            // The static download type is set to 1 for a single-file download and
                            // 2 in the folder case below.
                            DownloadService.downloadType = 1;
                            AddDownloadTask addDownloadTask = new AddDownloadTask(context, uri.toString(), downloadItem, baseDrawerActivity.apiConfig.userid, downloadItem.filename);
                            addDownloadTask.execute(null, null);
                            break;
                        }
                        case 49: {
                            // The folder download task takes an array, so the single stored entry
                            // is wrapped in a one-element array.
                            FsInfo downloadfsinfo[] = new FsInfo[1];
                            downloadfsinfo[0] = tmpDownloadFs;
                            ASUSWebstorage.lastDownloadPath = uri.toString();
                            DownloadService.downloadType = 2;
                            FolderDownloadProcessTask folderDownloadProcessTask = new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, downloadfsinfo, uri.toString());
                            folderDownloadProcessTask.execute(null, null);
                            break;
                        }
                    }

                }
            }
        }
    };
    /**=====================================Coll_Fragment Section=====================================**/
}
