/*
 * Lists the collaboration entries the user has joined, fetched by ListAclsTask, or the entries the
 * user shares with others, fetched by ListSharingToOthersTask, and shows them in a RecyclerView
 * with an empty-state block. onActivityCreated wires the views and registers toolbar, FAB,
 * broadcast and activity-result listeners on the host BaseDrawerActivity; setInitBrowseFolder then
 * builds the browse target and starts the first ACL listing. Results come back through the
 * AsyncTaskListener callbacks, keyed by task TAG, which rebuild the list, extend the ancestor-id
 * list used for full-text search and highlight one of the two mode buttons. nowType records which
 * listing is shown and decides what refreshData runs again. Tapping a folder opens
 * CollaborationEditByOthersBrowseFragment, tapping a file asks for storage permission before
 * opening it, and a download chosen from the bottom sheet is kept in tmpDownloadFs until the
 * directory picker's result queues a single-file or folder download.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.webstorage.util.AnalyticsUtil;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.ListAclsTask;
import com.zallenor.asuswebstorage.ansytask.ListAclsTaskForProjectSpace;
import com.zallenor.asuswebstorage.ansytask.ListSharingToOthersTask;
import com.zallenor.asuswebstorage.ansytask.RejectSharingTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CustomSettingActivity2;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;

/**
 * Fills the inherited BrowseFragment state (fragmentView, recyclerView, fsInfoRecyclerViewAdapter,
 * bto, materialDialogComponent) and passes itself as the listener to its own list tasks, so every
 * list response arrives in taskSuccess, taskFail or taskOtherProblem and is told apart only by the
 * tag the task reports.
 */
public class CollaborationBrowseFragment extends BrowseFragment implements AsyncTaskListener {

    /**
     * Used as the back-stack name when a folder is opened, so Back returns to this fragment, and
     * as the prefix of the download-progress log tag.
     */
    public static final String TAG = CollaborationBrowseFragment.class.getSimpleName();

    /**
     * Holds the most recent list response; each branch of taskSuccess casts it to the concrete
     * response type that matches the task tag.
     */
    protected ApiResponse response;
    /**
     * Either BY_ME or IN_OTHERS. refreshData runs the sharing list for BY_ME and the ACL list for
     * anything else, and recyclerViewClickAction compares it against the literal 0, which is the
     * same value as BY_ME.
     */
    protected int nowType;
    /**
     * Instance constants rather than static ones, so they can only be reached through an instance;
     * BY_ME is 0 and IN_OTHERS is 1.
     */
    public final int BY_ME = 0;
    public final int IN_OTHERS = 1;
    /**
     * Built in setInitBrowseFolder; a non-empty errMsg on it stops the first listing from
     * starting.
     */
    private FolderBrowseHandler fbHandler;
    /**
     * Entries from the last successful ACL listing. refreshData sets it to null before it queries
     * again, so the failure callbacks can tell whether an earlier list is still there to fall back
     * on.
     */
    private ArrayList<FsInfo> commonInfos = null;
    /**
     * Cleared together with commonInfos whenever the ACL listing is refreshed.
     */
    private ArrayList<FsInfo> projectSpaceInfos = null;
    /**
     * The list given to the adapter in IN_OTHERS mode. It is a new ArrayList copied from
     * commonInfos on each load, so the adapter never holds the commonInfos list object itself.
     */
    private ArrayList<FsInfo> totalInfos = null;

    /**
     * When full-text search is enabled this holds the ids of the listed entries, appended to bto's
     * ancestor list; otherwise it is set to null.
     */
    private ArrayList<String> ancestorIds;

    /**
     * Read from the fragment arguments, with -1 when the key is absent.
     */
    private int browseType = -1;

    /**
     * The bundle becomes the fragment arguments, which onActivityCreated and setInitBrowseFolder
     * read with getArguments() and expect to be non-null.
     */
    public static CollaborationBrowseFragment newInstance(Bundle bundle) {
        CollaborationBrowseFragment collaborationBrowseFragment = new CollaborationBrowseFragment();
        collaborationBrowseFragment.setArguments(bundle);
        return collaborationBrowseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once. When the fragment comes back from the back stack it returns the same
        // view, which still holds the list it showed before.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.activity_coll_browse, container, false);
        }

        context = this.getActivity();
        // The cast requires the host activity to be a BaseDrawerActivity; any other host throws
        // ClassCastException here.
        baseDrawerActivity = (BaseDrawerActivity) this.getActivity();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_share_Joined_collaboration);
        // Stored on the host activity; the search listener later forwards it as org_browse_type,
        // and the analytics event in autoCreateInMSyncFunction reads it.
        baseDrawerActivity.nowBrowseType = -516;
        ASUSWebstorage.isFirstTimeToAp = false;
        useSearch = true;
        isCircle = false;
        isSameActivity = false;

        // Relies on newInstance having set the arguments bundle, since getArguments() is not
        // checked for null.
        browseType = getArguments().getInt("browseType", -1);
        // Must run before setInitBrowseFolder, because that method calls setSwipeRefresh, which
        // uses the mSwipeRefreshLayout assigned here.
        setInitContentView();
        setSearchBar();
        setInitBrowseFolder();

        // Looked up again before initList and initFab, so the inherited recyclerView field points
        // at this layout's list.
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_coll_recycler_view);
        initList();
        initFab();
        setFabButtonClickListener(fabButtonClickListener);
        // setInitBrowseFolder has already started the ACL task. The callback for that task also
        // sets IN_OTHERS, so the mode stays consistent whichever runs first.
        nowType = IN_OTHERS;

        // Kept hidden until a listing comes back with no entries.
        emptyView = fragmentView.findViewById(R.id.s_coll_browse_empty_block);
        emptyView.setVisibility(View.GONE);
        setMenuClickListener();
        // Registers the move/remove, offline-progress and activity-result listeners on the host,
        // which then sends those events to this fragment.
        baseDrawerActivity.setItemEditListener(itemEditListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.list_view_mode);
        // The list-mode item may be missing from the inflated menu. When getViewMode returns 1 the
        // grid icon is shown, otherwise the list icon.
        if (item != null) {
            if (this.getViewMode() == 1) {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
            } else {
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
            }
        }
    }

    @Override
    protected void showItemMenu(int position) {
        super.showItemMenu(position);
        // Builds the sheet for the tapped row, then replaces its click listener with the overrides
        // below, which route each action to the matching FsMenuBottomSheet helper.
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BottomSheetListener(position, fsMenuBottomSheet) {
            // The anonymous subclass copies the sheet and position given to the
            // BottomSheetListener constructor into its own fields, so every callback below works
            // on the row that was tapped.
            private FsMenuBottomSheet fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();

            @Override
            protected void onPermissionSuccess() {
                // Runs once storage permission has been granted and downloads the sheet's current
                // FsInfo using the current bto.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo(), bto);
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // Keeps the entry so that activityResultListener can build the download when the
                // directory picker returns with request code 48 or 49.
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
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position, inputFileNameDialog, bto);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, bto);
            }

            @Override
            public void onMessageClick(FsInfo fi) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fi);
            }

            @Override
            public void onCopyClick(FsInfo fi) {
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fi, bto);
            }

            @Override
            public void onVersionClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goVersionView(context, fsInfo);
            }

            @Override
            public void onOfficeOpenClick(FsInfo fsInfo) {
                fsMenuBottomSheet.officeOpenItem(context, fsInfo, bv);
            }

            @Override
            public void onRejectShareClick(FsInfo fi) {
                // On success the row at the position captured when the sheet opened is removed
                // locally, so no new listing request is made for this path.
                fsMenuBottomSheet.rejectShare(context, baseDrawerActivity.apiConfig, fi, new AsyncTaskListener() {
                    @Override
                    public void taskSuccess(Object tag, Object result) {
                        Toast.makeText(context, R.string.cloud_status_0, Toast.LENGTH_LONG).show();
                        fsInfoRecyclerViewAdapter.removeItem(position);
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void taskFail(Object tag) {
                        Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void taskOtherProblem(Object tag, Object result) {
                        Toast.makeText(context, R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        fsMenuBottomSheet.showListBottomSheet();
    }

    private FsInfo tmpDownloadFs;

    @Override
    protected void recyclerViewClickAction(final int mPosition) {
        // Reads the entry at the tapped index from the adapter's current list, which is totalInfos
        // or the sharing list depending on the mode.
        final FsInfo fsInfo = fsInfoRecyclerViewAdapter.getList().get(mPosition);
        if (fsInfo.entryType == FsInfo.EntryType.Folder) {
            Bundle bundle = new Bundle();
            bundle.putString("fi.id", fsInfo.id);
            // The owner id is put in the bundle only when nowType is not 0, that is only in
            // IN_OTHERS mode.
            if (nowType != 0) {
                bundle.putString("owner_id", fsInfo.collOwnerId);
            }
            bundle.putString("fi.display", fsInfo.display);
            bundle.putString("fi.isbackup", "0");
            bundle.putBoolean("fi.isReadOnly", false);
            bundle.putBoolean("is_bulletin", fsInfo.isBulletin);
            // Privilege strings that are null or blank are left out of the bundle instead of being
            // stored as empty values.
            if (fsInfo.privilege != null && fsInfo.privilege.trim().length() > 0) {
                bundle.putString("fi.privilege", fsInfo.privilege);
            }
            if (fsInfo.nonmemberprivilege != null && fsInfo.nonmemberprivilege.trim().length() > 0) {
                bundle.putString("fi.nonmemberprivilege", fsInfo.nonmemberprivilege);
            }
            bundle.putInt("now_browse_type", -521);
            // Replaces this fragment in mainFragment and adds the transaction to the back stack
            // under TAG, so Back returns here and onCreateView reuses fragmentView.
            baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragment, CollaborationEditByOthersBrowseFragment.newInstance(bundle),
                            CollaborationEditByOthersBrowseFragment.TAG)
                    .addToBackStack(TAG)
                    .commit();
        } else {
            // Asks for both storage permissions before any file is opened; a refusal goes to
            // requestFail instead of opening the file.
            permissionUtil = new PermissionUtil(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // The privacy dialog appears only when enablePrivacyRiskAlarm is 1, and a risk
                    // flag selects the risk message over the suspect message. If a flag is set but
                    // the alarm is off, the infected check still applies.
                    if ((fsInfo.isprivacyrisk || fsInfo.isprivacysuspect) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
                        materialDialogComponent.showMessage(getString(R.string.file_long_click_open),
                                fsInfo.isprivacyrisk ? getString(R.string.omniprotect_a_sensitive_nodownload) : getString(R.string.omniprotect_a_doubts_nodownload),
                                getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    } else if (fsInfo.isinfected == true) {
                        materialDialogComponent.showMessage(getString(R.string.file_long_click_open), getString(R.string.data_infected_download_deny), getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    } else {
                        BrowseActivityUtility.openFile(context, baseDrawerActivity.apiConfig, fsInfo, bto, baseDrawerActivity.privilege, baseDrawerActivity.ownerId);
                    }
                }

                @Override
                public void requestFail(String[] permissions) {
                    // Offers a snackbar whose action calls IntentUtil.getDetail, so the user can
                    // grant the storage permission outside the app.
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.getDetail(context);
                        }
                    });
                }
            });
            permissionUtil.requestPermissions();
        }
    }

    @Override
    protected boolean recyclerViewLongClickAction(int mPosition) {
        // Returning true consumes the long press, and nothing else is done with it.
        return true;
    }

    private void setInitContentView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh runs refreshData, which reloads whichever listing nowType selects.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                }
        );

        listView = (ListView) fragmentView.findViewById(R.id.s_browse_list);
        // The ListView in the layout stays hidden; entries are shown only through the
        // RecyclerView.
        listView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_coll_recycler_view);

        // Hides the all-shares button when public share creation is disabled. The null check lets
        // the code run on a layout without that button.
        if (baseDrawerActivity.apiConfig.enableCreatePublicShare == 0 && fragmentView.findViewById(R.id.allSharesBt) != null) {
            fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setInitBrowseFolder() {
        // The dialog's callbacks reload the current listing after an action finishes, so the list
        // reflects renamed or newly created entries.
        inputFileNameDialog = new InputFileNameDialog(context) {
            @Override
            protected void refreshAdapterData() {
                CollaborationBrowseFragment.this.refreshData();
            }

            @Override
            protected void processFinish() {
                CollaborationBrowseFragment.this.refreshData();
            }

            @Override
            protected void folderRenameFinish() {
                super.folderRenameFinish();
                // After a rename the cache held by bto is cleared, but only when bto exists.
                if (bto != null)
                    bto.removeBtoCache();
            }

            @Override
            protected void folderCreateFinish(long folderId) {
                super.folderCreateFinish(folderId);
                // Builds a minimal folder FsInfo holding only the new id and opens it, then calls
                // newCollCreateFinish, which opens the settings screen through
                // showFirstCollCreateFunction.
                FsInfo fi = new FsInfo();
                fi.id = String.valueOf(folderId);
                fi.entryType = FsInfo.EntryType.Folder;
                GoPageUtil.goCollaborationEditByOthersBrowseFragment(CollaborationBrowseFragment.this.context, fi, 0);
                newCollCreateFinish(folderId);
            }

            @Override
            protected void newCollCreateFinish(long folderId) {
                super.newCollCreateFinish(folderId);
                showFirstCollCreateFunction(folderId);
            }
        };

        fbHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig, baseDrawerActivity.ownerId, baseDrawerActivity.privilege);
        // A non-empty error message shows the error dialog, and in that case no bto is built and
        // no listing is started.
        if (fbHandler.errMsg.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
        } else {
            FsInfo fi = new FsInfo();
            if (getArguments().getString("fi.id") != null) {
                fi.id = getArguments().getString("fi.id");
                try {
                    // The parse result is not kept and any exception is swallowed, so a
                    // non-numeric id is still used unchanged.
                    Integer.valueOf(fi.id);
                } catch (Exception ex) {
                }
            }
            fi.display = getArguments().getString("fi.display");
            fi.isbackup = getArguments().getString("fi.isbackup");
            fi.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);
            // The browse target uses the API config returned for key "0" and the folder data read
            // from the arguments.
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            // Paging starts at page 1 with the app-wide page size and enable flag.
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            bto.setAncestorIds(new ArrayList<String>());
            try {
                // Applies the sort stored in the account settings. An exception here is ignored
                // and bto keeps its default sort.
                bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
            } catch (Exception ex) {
            }
            updateOffline = false;
            setSwipeRefresh(true);
            // Hides the button block that switches between the two listings for users matched by
            // isUnLimiteUser, or when shareGroup is 0.
            if (AWSFunction.isUnLimiteUser(context, baseDrawerActivity.apiConfig) || baseDrawerActivity.apiConfig.shareGroup == 0) {
                fragmentView.findViewById(R.id.s_coll_browse_btn_block).setVisibility(View.GONE);
            }

            // The tag argument is null, and the callbacks are matched against ListAclsTask.TAG.
            // The task's own dialog is turned off because the swipe spinner already shows
            // progress.
            ListAclsTask task = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, null);
            task.setUsedDialog(false);
            task.execute();
        }
    }

    @Override
    public void taskSuccess(Object tag, Object result) {
        if (tag.equals(ListSharingToOthersTask.TAG)) {
            ArrayList<FsInfo> fsInfos = new ArrayList<FsInfo>();
            response = (ListSharingToOthersResponse) result;
            // Turns each shared entry into an FsInfo: isfolder equal to 1 gives a Folder, any
            // other value gives a File, and every entry is marked public.
            for (int i = 0; i < ((ListSharingToOthersResponse) response).getEntryList().size(); i++) {
                Entry entry = ((ListSharingToOthersResponse) response).getEntryList().get(i);
                FsInfo fi;
                if (entry.getIsfolder() == 1) {
                    fi = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
                } else {
                    fi = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
                }
                fi.id = entry.getEntryid();
                fi.ispublic = "1";
                fsInfos.add(fi);
            }
            // With full-text search on, the listed ids are appended to the current bto's ancestor
            // list. bto is then replaced by a Browse object for "-1"/"collaboration" that carries
            // that list. For example, ids 11 and 12 on an empty list give [11, 12].
            if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
                ancestorIds = bto.getAncestorIds();
                for (int i = 0; i < fsInfos.size(); i++) {
                    ancestorIds.add(fsInfos.get(i).id);
                }
                BrowseToObject browseToObject = new BrowseToObject(baseDrawerActivity.apiConfig, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
                browseToObject.setAncestorIds(ancestorIds);
                bto = browseToObject;
                useSearch = true;
            } else {
                ancestorIds = null;
                useSearch = false;
            }
            // Called after useSearch has been set, so the search bar follows the new setting.
            setSearchBar();
            if (fsInfos.size() > 0) {
                // A new adapter is created with the previous adapter's view mode, so list or grid
                // mode survives the switch. This expects an adapter to exist already.
                fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, fsInfos, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());
                recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            } else {
                // With no shared entries the list is hidden and the empty block shows the no-item
                // text and redirect text.
                recyclerView.setVisibility(View.GONE);
                showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1,
                        this.getString(R.string.collaboration_common_no_item_found), R.id.s_coll_browse_empty_txt2, this.getString(R.string.collaboration_common_no_item_found_redirect_btn));
            }
            // Marks the sharing listing as current and highlights its button, so the next
            // refreshData runs ListSharingToOthersTask again.
            nowType = BY_ME;
            fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_blue);
            fragmentView.findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_lightgray);
        } else if (tag.equals(ListAclsTask.TAG)) {
            baseDrawerActivity.getSupportActionBar().setTitle(R.string.home_share_Joined_collaboration);
            response = (ListAclsResponse) result;
            commonInfos = new ArrayList<FsInfo>();
            for (int i = 0; i < ((ListAclsResponse) response).getEntryList().size(); i++) {
                Entry entry = ((ListAclsResponse) response).getEntryList().get(i);
                FsInfo fi;
                if (entry.getIsfolder() == 1) {
                    fi = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
                    // Folders are flagged as collaboration folders; files instead get an icon
                    // derived from their name and type.
                    fi.isCollaborationFolder = true;
                } else {
                    fi = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
                    fi.icon = fi.getBrowseRawIcon(fi.display, fi.entryType);
                }
                // The entry's user id fills contributor, shareOthersUserId and collOwnerId.
                // collOwnerId is what recyclerViewClickAction later passes as owner_id.
                fi.contributor = entry.getUserid();
                fi.quota = entry.getQuota();
                fi.fsize = entry.getUsed();
                fi.id = entry.getEntryid();
                fi.isCollPassword = entry.isPasswordAccess();
                fi.shareOthersUserId = entry.getUserid();
                fi.collOwnerId = entry.getUserid();
                fi.privilege = entry.getPrivilege();
                fi.nonmemberprivilege = entry.getNonmemberprivilege();
                fi.isStarred = entry.isMark();
                fi.isBulletin = entry.isBulletin();
                fi.parent = entry.getRootFolderId();
                fi.attribute = new Attribute();
                fi.isorigdeleted = "0";
                fi.isbackup = "0";
                fi.ispublic = "0";
                fi.isgroupaware = 1;

                // Marks the entry as owned ("1") only when its user id equals the signed-in user's
                // id; otherwise it is "0".
                if (entry.getUserid().equals(baseDrawerActivity.apiConfig.userid)) {
                    fi.isowner = "1";
                } else {
                    fi.isowner = "0";
                }

                fi.isprivacysuspect = entry.getIsPrivacysuspect();
                fi.isprivacyrisk = entry.getIsPrivacyrisk();

                commonInfos.add(fi);
            }
            if (commonInfos != null) {
                // A new list is copied from commonInfos on each load, so later changes made
                // through the adapter do not alter commonInfos.
                totalInfos = new ArrayList<>();
                totalInfos.addAll(commonInfos);
                if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
                    ancestorIds = bto.getAncestorIds();
                    for (int i = 0; i < totalInfos.size(); i++) {
                        ancestorIds.add(totalInfos.get(i).id);
                    }
                    BrowseToObject browseToObject = new BrowseToObject(baseDrawerActivity.apiConfig, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
                    browseToObject.setAncestorIds(ancestorIds);
                    bto = browseToObject;
                    useSearch = true;
                } else {
                    ancestorIds = null;
                    useSearch = false;
                }
                setSearchBar();
                // A non-empty list makes the RecyclerView visible again and hides the empty block,
                // which an earlier empty result may have shown, before the list is swapped into
                // the existing adapter.
                if (totalInfos.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    fsInfoRecyclerViewAdapter.setList(totalInfos);
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                    fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1,
                            this.getString(R.string.collaboration_common_no_item_found), R.id.s_coll_browse_empty_txt2, this.getString(R.string.collaboration_common_no_item_found_redirect_btn));
                }
                // Marks the ACL listing as current and highlights the in-others button, the
                // reverse of the sharing branch.
                nowType = IN_OTHERS;
                fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_lightgray);
                fragmentView.findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_blue);
            }
        } else if (tag.equals(RejectSharingTask.TAG)) {
            // After a reject the ACL listing is loaded again. commonInfos is not cleared here, so
            // a failure of this reload can still fall back to the earlier list.
            ListAclsTask task = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, null);
            task.setUsedDialog(false);
            task.execute();
        }
        // bv is replaced and the spinner is stopped after every callback, including tags that
        // match no branch.
        bv = new BrowseVo(BrowseToObject.BrowseType.Browse);
        setSwipeRefresh(false);
    }

    @Override
    public void taskFail(Object tag) {
        // If the project-space listing fails, the ACL entries in commonInfos are shown on their
        // own, using the same search and display steps as a successful ACL load.
        if (tag.equals(ListAclsTaskForProjectSpace.TAG)) {
            totalInfos = new ArrayList<>();
            totalInfos.addAll(commonInfos);
            if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
                ancestorIds = bto.getAncestorIds();
                for (int i = 0; i < totalInfos.size(); i++) {
                    ancestorIds.add(totalInfos.get(i).id);
                }
                BrowseToObject browseToObject = new BrowseToObject(baseDrawerActivity.apiConfig, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
                browseToObject.setAncestorIds(ancestorIds);
                bto = browseToObject;
                useSearch = true;
            } else {
                ancestorIds = null;
                useSearch = false;
            }
            setSearchBar();
            if (totalInfos.size() > 0) {
                fsInfoRecyclerViewAdapter.setList(totalInfos);
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            } else {
                recyclerView.setVisibility(View.GONE);
                showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1,
                        this.getString(R.string.collaboration_common_no_item_found), R.id.s_coll_browse_empty_txt2, this.getString(R.string.collaboration_common_no_item_found_redirect_btn));
            }
            nowType = IN_OTHERS;
            fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_lightgray);
            fragmentView.findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_blue);

        } else if (tag.equals(ListAclsTask.TAG)) {
            // A failed ACL listing shows the earlier list again only when commonInfos survived.
            // For example, after a pull-to-refresh refreshData has set it to null, so a failure
            // then shows the server-error dialog instead.
            if (commonInfos != null) {
                totalInfos = new ArrayList<>();
                totalInfos.addAll(commonInfos);
                if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
                    ancestorIds = bto.getAncestorIds();
                    for (int i = 0; i < totalInfos.size(); i++) {
                        ancestorIds.add(totalInfos.get(i).id);
                    }
                    BrowseToObject browseToObject = new BrowseToObject(baseDrawerActivity.apiConfig, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
                    browseToObject.setAncestorIds(ancestorIds);
                    bto = browseToObject;
                    useSearch = true;
                } else {
                    ancestorIds = null;
                    useSearch = false;
                }
                setSearchBar();
                if (totalInfos.size() > 0) {
                    fsInfoRecyclerViewAdapter.setList(totalInfos);
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                    fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1,
                            this.getString(R.string.collaboration_common_no_item_found), R.id.s_coll_browse_empty_txt2, this.getString(R.string.collaboration_common_no_item_found_redirect_btn));
                }
                nowType = IN_OTHERS;
                fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_lightgray);
                fragmentView.findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_blue);
            } else {
                materialDialogComponent.showMessage(getString(R.string.dialog_svr_err), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm));
                materialDialogComponent.show();
            }
        }
        // Stops the spinner and clears the shared busy flag whichever branch ran.
        setSwipeRefresh(false);
    }

    @Override
    public void taskOtherProblem(Object tag, Object result) {
        // Handles other problems the same way taskFail handles failures: fall back to commonInfos
        // when possible, otherwise show the server-error dialog.
        if (tag.equals(ListAclsTaskForProjectSpace.TAG)) {
            totalInfos = new ArrayList<>();
            totalInfos.addAll(commonInfos);
            if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
                ancestorIds = bto.getAncestorIds();
                for (int i = 0; i < totalInfos.size(); i++) {
                    ancestorIds.add(totalInfos.get(i).id);
                }
                BrowseToObject browseToObject = new BrowseToObject(baseDrawerActivity.apiConfig, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
                browseToObject.setAncestorIds(ancestorIds);
                bto = browseToObject;
                useSearch = true;
            } else {
                ancestorIds = null;
                useSearch = false;
            }
            setSearchBar();
            if (totalInfos.size() > 0) {
                fsInfoRecyclerViewAdapter.setList(totalInfos);
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
            } else {
                recyclerView.setVisibility(View.GONE);
                showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1,
                        this.getString(R.string.collaboration_common_no_item_found), R.id.s_coll_browse_empty_txt2, this.getString(R.string.collaboration_common_no_item_found_redirect_btn));
            }
            nowType = IN_OTHERS;
            fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_lightgray);
            fragmentView.findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_blue);

        } else if (tag.equals(ListAclsTask.TAG)) {
            if (commonInfos != null) {
                totalInfos = new ArrayList<>();
                totalInfos.addAll(commonInfos);
                if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
                    ancestorIds = bto.getAncestorIds();
                    for (int i = 0; i < totalInfos.size(); i++) {
                        ancestorIds.add(totalInfos.get(i).id);
                    }
                    BrowseToObject browseToObject = new BrowseToObject(baseDrawerActivity.apiConfig, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false, false);
                    browseToObject.setAncestorIds(ancestorIds);
                    bto = browseToObject;
                    useSearch = true;
                } else {
                    ancestorIds = null;
                    useSearch = false;
                }
                setSearchBar();
                if (totalInfos.size() > 0) {
                    fsInfoRecyclerViewAdapter.setList(totalInfos);
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                    fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration, R.id.s_coll_browse_empty_txt1,
                            this.getString(R.string.collaboration_common_no_item_found), R.id.s_coll_browse_empty_txt2, this.getString(R.string.collaboration_common_no_item_found_redirect_btn));
                }
                nowType = IN_OTHERS;
                fragmentView.findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_lightgray);
                fragmentView.findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_blue);
            } else {
                materialDialogComponent.showMessage(getString(R.string.dialog_svr_err), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm));
                materialDialogComponent.show();
            }
        }
        setSwipeRefresh(false);
    }

    /**
     * Opens CustomSettingActivity2 for the new collaboration folder, passing it as a non-backup
     * folder of size 0 owned by the signed-in user.
     */
    private void showFirstCollCreateFunction(long collId) {
        Intent intent = new Intent(context, CustomSettingActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("entryId", String.valueOf(collId));
        bundle.putBoolean("isFolder", true);
        bundle.putBoolean("isBackup", false);
        bundle.putString("owner_id", baseDrawerActivity.apiConfig.userid);
        bundle.putLong("fiSize", 0);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void autoCreateInMSyncFunction() {
        // Does nothing unless the config has a non-empty MySyncFolderId; Long.parseLong throws
        // NumberFormatException if that id is not numeric.
        if (baseDrawerActivity.apiConfig.MySyncFolderId != null && baseDrawerActivity.apiConfig.MySyncFolderId.length() > 0) {
            uploadFolder = Long.parseLong(baseDrawerActivity.apiConfig.MySyncFolderId);
            HashMap<String, String> gaParams = new HashMap<>();
            // Sends an analytics event built from the current browse type before the create dialog
            // opens.
            gaParams.put("資料夾", AnalyticsUtil.getOperationTarget(baseDrawerActivity.nowBrowseType, false));
            AnalyticsUtil.sendEvent(context, gaParams, "上傳");
            // Opens the create-collaboration dialog with the MySync folder as parent. On
            // completion the dialog reaches folderCreateFinish, defined in setInitBrowseFolder.
            inputFileNameDialog.showCreateCollFolderDialog(baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, String.valueOf(uploadFolder), null, false);
        }
    }

    /**
     * The toolbar create action and the FAB both lead to autoCreateInMSyncFunction.
     */
    public BaseDrawerToolbarInterface.CreateCollaborationFolderClickListener createCollaborationFolderClickListener = new BaseDrawerToolbarInterface.CreateCollaborationFolderClickListener() {
        @Override
        public void onClick() {
            autoCreateInMSyncFunction();
        }
    };

    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener menuSortClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener() {
        @Override
        public void onClick() {
            // The sort menu opens only when there is an internet connection; otherwise a
            // disconnection toast is shown.
            if (ASUSWebstorage.haveInternet()) {
                initSortMenu();
            } else {
                Toast.makeText(context, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();
            }
        }
    };
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = new BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener() {
        @Override
        public void onClick() {
            refreshData();
        }
    };

    public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = new BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener() {
        @Override
        public void onClick(MenuItem item) {
            switchViewToListOrGrid(item);
        }
    };

    public BaseDrawerToolbarInterface.SearchClickListener searchClickListener = new BaseDrawerToolbarInterface.SearchClickListener() {
        @Override
        public void onClick() {
            // Search opens only when no listing is running; setSwipeRefresh sets and clears this
            // shared flag. The search is rooted at bto's current browse id.
            if (!AWSBrowseFolderHelper.getInstance().isRunning) {
                Bundle bundle = new Bundle();
                bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
                bundle.putInt("now_browse_type", -523);
                ArrayList<String> ancestorIds = new ArrayList<>();
                ancestorIds.add(bto.getBrowseId());
                bundle.putStringArrayList("ancestor_ids", ancestorIds);
                // Replaces this fragment without adding to the back stack, so Back from search
                // does not return here through the stack.
                SearchFragment searchFragment = SearchFragment.newInstance(bundle);
                ((FragmentActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainFragment, searchFragment)
                        .commit();
            }
        }
    };

    private void setMenuClickListener() {
        // Registers the five toolbar listeners on the host, which calls them when the matching
        // menu action is chosen.
        baseDrawerActivity.setCreateCollaborationFolderClickListener(createCollaborationFolderClickListener);
        baseDrawerActivity.setMenuSortClickListener(menuSortClickListener);
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
        baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
        baseDrawerActivity.setSearchClickListener(searchClickListener);
    }

    public BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener = new BaseDrawerFabInterface.FabButtonClickListener() {
        @Override
        public void onClick() {
            autoCreateInMSyncFunction();
        }
    };

    @Override
    protected void refreshData() {
        // Shows the spinner and sets the busy flag before the task starts, which blocks search
        // until a callback calls setSwipeRefresh(false).
        setSwipeRefresh(true);
        if (nowType == BY_ME) {
            ListSharingToOthersTask task = new ListSharingToOthersTask(context, baseDrawerActivity.apiConfig, this, null);
            task.setUsedDialog(false);
            task.execute();
        } else {
            // Clears both cached lists and gives bto an empty ancestor list, so a reload starts
            // with no ids, such as [11, 12] from the previous load, before appending the new ones.
            projectSpaceInfos = null;
            commonInfos = null;
            bto.setAncestorIds(new ArrayList<String>());
            ListAclsTask task = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, null);
            task.setUsedDialog(false);
            task.execute();
        }
    }

    private void setSwipeRefresh(boolean isRefresh) {
        // Mirrors the busy state into the AWSBrowseFolderHelper singleton, where the search
        // listener reads it.
        AWSBrowseFolderHelper.getInstance().isRunning = isRefresh;
        if (isRefresh) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                // Posts setRefreshing to the current thread's Looper with no delay, so it runs
                // after the current call returns. This way the spinner can be started even during
                // onActivityCreated.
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

    @Override
    protected void sort_refresh() {
        // Clears the intro flags, empties the visible list, then rebuilds bto from the current
        // browse id and name with the newly chosen sort before reloading.
        super.sort_refresh();
        isSameActivity = true;
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(context, 0);
        if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());
        }
        FsInfo fi = new FsInfo();
        fi.id = bto.getBrowseId();
        fi.display = bto.getBrowseName();
        fi.isbackup = bto.isBackup() ? "1" : "0";
        fi.isReadOnly = bto.isReadOnly();
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        // The sort field and direction come from the account settings; the direction is then set
        // again on its own.
        bto.setSort(BrowseToObject.SortBy.getType(accSetting.browseSort), BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(BrowseToObject.SortDirection.getType(accSetting.browseSortByDesc));
        refreshData();
    }

    private BroadcastInterface.ItemEditListener itemEditListener = new BroadcastInterface.ItemEditListener() {
        @Override
        public void onMove() {
            refreshData();
        }

        @Override
        public void onRemove() {
            refreshData();
        }
    };

    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        // A single value for all downloads, holding the last percentage seen from any task, so
        // progress from two interleaved downloads changes it on nearly every broadcast.
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
            // A missing id falls back to -999 and a missing percent to 0. Only ids found in
            // offlineDownloadItems trigger a redraw; progress for unknown downloads is ignored.
            long taskId = intent.getLongExtra("dlid", -999L);
            int percentage = intent.getIntExtra("percent", 0);
            Log.e(TAG + taskId, String.valueOf(percentage));
            final DownloadItem item = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(taskId));
            if (item != null) {
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if (percentage != nowPercent) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percentage;
                }
            }
        }

        @Override
        public void onComplete(Intent intent) {
            final long fileId = intent.getLongExtra("dlid", -999L);
            int dlStatus = intent.getIntExtra("dlstatus", -1);
            // Only three statuses get a dialog: not enough space, failure and no network. On
            // confirm the offline record is deleted and the list redrawn; any other status,
            // success included, does nothing here.
            if (dlStatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                materialDialogComponent.showMessage(null, getString(R.string.cloud_status_224), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            } else if (dlStatus == DownloadModel.DownloadStatus.Fail.getInt()) {
                materialDialogComponent.showMessage(null, getString(R.string.dialog_na_server_fail), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            } else if (dlStatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                materialDialogComponent.showMessage(null, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(fileId));
                        fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                        materialDialogComponent.dismiss();
                    }
                });
                materialDialogComponent.show();
            }
        }
    };

    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int mRequestCode, int mResultCode, Intent mData) {
            // -1 is RESULT_OK; 48 downloads a single item, 49 downloads a folder tree
            if (mResultCode == -1 && (mRequestCode == 48 || mRequestCode == 49)) {
                // On KitKat and later, read and write access to the picked URI is made persistent,
                // so the download can still write there after the app restarts.
                Uri treeUri = mData.getData();
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                DownloadItem downloadItem = new DownloadItem();
                switch (mRequestCode) {
                    case 48:
                        // Builds the download from the entry saved in tmpDownloadFs. The status
                        // checks run in order, so a later flag overrides an earlier one: an entry
                        // both risky and infected ends as ISINFECTED.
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
                        // Records the picked path in a shared static field and sets the shared
                        // download type to 1 before queueing the single-file task.
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 1;
                        AddDownloadTask task = new AddDownloadTask(context, treeUri.toString(), downloadItem, baseDrawerActivity.apiConfig.userid, downloadItem.filename);
                        task.execute();
                        break;
                    case 49:
                        // The folder download receives the saved entry as a one-element array and
                        // shared download type 2, with the same picked path.
                        FsInfo[] fsInfos = new FsInfo[1];
                        fsInfos[0] = tmpDownloadFs;
                        ASUSWebstorage.lastDownloadPath = treeUri.toString();
                        DownloadService.downloadType = 2;
                        FolderDownloadProcessTask folderDownloadProcessTask = new FolderDownloadProcessTask(context,
                                0,
                                baseDrawerActivity.apiConfig,
                                fsInfos,
                                treeUri.toString(),
                                baseDrawerActivity.ownerId,
                                baseDrawerActivity.privilege) {
                            @Override
                            protected void onGetAllDownloadList(List<DownloadItem> downloadItems) {
                                super.onGetAllDownloadList(downloadItems);
                            }
                        };
                        folderDownloadProcessTask.execute();
                        break;
                }
            }
        }
    };
}
