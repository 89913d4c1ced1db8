/*
 * Shows the user's project spaces as a list or grid. It fetches access entries with ListAclsTask,
 * turns each entry into an FsInfo for the recycler adapter, and opens the chosen space in a
 * collaboration browse fragment. onActivityCreated wires the views, builds the browse model from
 * the fragment arguments, starts the first fetch and creates the adapter that the fetch fills. The
 * task reports back through taskSuccess, taskFail or taskOtherProblem. A shared isRunning flag on
 * the folder helper singleton marks a fetch in flight and blocks search until the fetch ends. A
 * target entry left on the host activity is opened once after a successful load and then cleared.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.ListAclsTask;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerGridItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;

public class ProjectSpaceFragment extends BrowseFragment implements AsyncTaskListener {
  public static final String TAG = ProjectSpaceFragment.class.getSimpleName();
  public final int BY_ME = 0;
  public final int IN_OTHERS = 1;
  /**
   * Holds the last list-ACL response, cast from the task result in taskSuccess.
   */
  protected ApiResponse response;
  /**
   * In this class it is only ever set to IN_OTHERS, both on start and after each successful load.
   */
  private int nowType;

  /**
   * The bundle becomes the arguments that setInitBrowseFolder reads: fi.id, fi.display,
   * fi.isbackup and fi.isReadOnly.
   */
  public static ProjectSpaceFragment newInstance(Bundle bundle) {
    ProjectSpaceFragment fragment = new ProjectSpaceFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // The view is inflated only once per instance, so returning from the back stack reuses the
    // same view hierarchy.
    if (fragmentView == null) {
      fragmentView = inflater.inflate(R.layout.activity_coll_browse, container, false);
      // the collaboration screen's buttons: their handlers are not on this activity
      for (int id : new int[] {R.id.allSharesBt, R.id.s_coll_borwse_by_me_btn, R.id.s_coll_browse_others_btn}) {
        fragmentView.findViewById(id).setVisibility(View.GONE);
      }
    }
    // Reassigned on every call, not only on first inflate, so both always refer to the current
    // host. The cast requires that host to be a BaseDrawerActivity.
    context = getActivity();
    baseDrawerActivity = (BaseDrawerActivity) getActivity();
    return fragmentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    baseDrawerActivity.setHomeIsBack(false);
    baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_projectspace));
    // This value is later handed to SearchFragment as org_browse_type.
    baseDrawerActivity.nowBrowseType = -525;

    useSearch = false;
    isCircle = false;
    isSameActivity = false;
    nowType = IN_OTHERS;
    // Order matters: setInitContentView finds the swipe layout that setInitBrowseFolder needs for
    // setSwipeRefresh, and initList creates the adapter that taskSuccess fills.
    setInitContentView();
    setInitBrowseFolder();
    setMenuClickListener();
    initList();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // 重新塞選單
    super.onCreateOptionsMenu(menu, inflater);
    // The toggle item may be absent from the inflated menu, so a missing item is skipped.
    MenuItem menuItem = menu.findItem(R.id.list_view_mode);
    if (menuItem != null) {
      // When getViewMode() is 1 the toggle shows the grid icon; any other mode shows the list
      // icon.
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
    fsMenuBottomSheet = initBottomSheet(position);
    // Every row is informational text with icon -1, so no click handler is attached.
    fsMenuBottomSheet.setOnItemClickListener(null);
    fsMenuBottomSheet.showListBottomSheet();
  }

  @Override
  protected FsMenuBottomSheet initBottomSheet(int position) {
    // Forces the project-space folder icon on the item before the sheet receives it.
    FsInfo fsInfo = fsInfoRecyclerViewAdapter.getList().get(position);
    fsInfo.icon = R.drawable.icon_folder_projectspace;

    CheckPrivilege checkPrivilege = new CheckPrivilege(context,
        baseDrawerActivity.apiConfig.userid,
        fsInfo.contributor,
        fsInfo.owner,
        fsInfo.privilege);
    List<IconContextMenuItem> menuList = new ArrayList<>();
    String owner = context.getString(R.string.sharing_list_display_owner) + "：";
    // Prefers the nickname and falls back to the contributor id when the nickname is null or
    // empty. taskSuccess copies the id into the nickname, so for loaded items both give the same
    // text.
    if (fsInfo.contributorNickname != null && !fsInfo.contributorNickname.equals("")) {
      owner = owner + fsInfo.contributorNickname;
    } else {
      owner = owner + fsInfo.contributor;
    }

    // Each row's index is the list size at insertion, so the rows are numbered 0, 1, 2 and so on
    // in order.
    menuList.add(new IconContextMenuItem(context, owner, -1, menuList.size()));
    String limit = context.getString(R.string.one_file_upload_limit) + " " + UnitConversionUtil.getFileSizeFormatFunction(fsInfo.filesizelimit);
    menuList.add(new IconContextMenuItem(context, limit, -1, menuList.size()));
    String total = context.getString(R.string.total_space) + " : " + UnitConversionUtil.getFileSizeFormatFunction(fsInfo.quota);
    menuList.add(new IconContextMenuItem(context, total, -1, menuList.size()));
    // Shows a single extension row. The allowed list wins whenever it is non-empty, and the
    // not-allowed list appears only when no positive binding exists.
    if (fsInfo.bindList.size() > 0) {
      StringBuilder notAllowed = new StringBuilder();
      StringBuilder allowed = new StringBuilder();
      for (int k = 0; k < fsInfo.bindList.size(); k++) {
        if (fsInfo.bindList.get(k).getIspositive()) {
          allowed.append(fsInfo.bindList.get(k).getExt());
          allowed.append(", ");
        } else {
          notAllowed.append(fsInfo.bindList.get(k).getExt());
          notAllowed.append(", ");
        }
      }
      if (allowed.length() > 0) {
        // Drops the trailing ", ". For example, positive extensions pdf and doc build "pdf, doc,
        // ", which becomes "pdf, doc".
        String detail = context.getString(R.string.detail_upload_allowed_filetype) + allowed.replace(allowed.length() - 2, allowed.length(), "");
        menuList.add(new IconContextMenuItem(context, detail, -1, menuList.size()));
      } else {
        String detail = context.getString(R.string.detail_upload_not_allowed_filetype) + notAllowed.replace(notAllowed.length() - 2, notAllowed.length(), "");
        menuList.add(new IconContextMenuItem(context, detail, -1, menuList.size()));
      }
    }
    FsMenuBottomSheet fsMenuBottomSheet = new FsMenuBottomSheet(context);
    fsMenuBottomSheet.setFsInfo(fsInfo);
    fsMenuBottomSheet.setMenuList(menuList);

    return fsMenuBottomSheet;
  }

  @Override
  protected void initList() {
    listItemDecoration = new DividerListItemDecoration(context, DividerItemDecoration.VERTICAL);
    int orientation = context.getResources().getConfiguration().orientation;
    gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(orientation);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });

    // The saved mode decides the layout. Mode 1 uses a LinearLayoutManager with the list divider,
    // and any other value uses a grid sized for the current orientation.
    int viewMode = SharedPreferencesUtility.getRecyclerViewMode(context);
    fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<>(), baseDrawerActivity.apiConfig, viewMode);
    fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
    if (fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
      setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, new LinearLayoutManager(context), null, null, listItemDecoration);
    } else {
      setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, null, getNewGridLayoutManager(orientation), null, gridItemDecoration);
    }
  }

  @Override
  protected void recyclerViewClickAction(int position) {
    // Every tap, folder or file, goes to goBrowse with the adapter's item at that position.
    FsInfo fsInfo = fsInfoRecyclerViewAdapter.getList().get(position);
    goBrowse(fsInfo);
  }

  private void setInitContentView() {
    // Pulling to refresh reruns the same ACL fetch through refreshData.
    mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
    mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);

    emptyView = fragmentView.findViewById(R.id.s_coll_browse_empty_block);
    emptyView.setVisibility(View.GONE);
    recyclerView = fragmentView.findViewById(R.id.s_coll_recycler_view);
  }

  @Override
  protected void setInitBrowseFolder() {
    super.setInitBrowseFolder();

    FolderBrowseHandler folderBrowseHandler = new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
    // A non-empty error message from the handler stops setup here: no model is built and no fetch
    // starts.
    if (folderBrowseHandler.errorMessage.length() > 0) {
      folderBrowseHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
    } else {
      FsInfo fsInfo = new FsInfo();
      // When fi.id is absent the FsInfo keeps its default id.
      if (getArguments().getString("fi.id") != null)
        fsInfo.id = getArguments().getString("fi.id");
      fsInfo.display = getArguments().getString("fi.display");
      fsInfo.isbackup = getArguments().getString("fi.isbackup");
      fsInfo.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);
      // apiConfig is replaced after the handler check, so the model, the sort setting and the task
      // all use the config returned by getApiCfg("0").
      baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
      AccSetting accSetting = ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid);
      browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
      // Paging starts at page 1, using the global paging switch and page size.
      browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
      browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));


      setSwipeRefresh(true);
      ListAclsTask listAclsTask = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, "projectspace");
      // No progress dialog is shown; the swipe spinner started above is the only busy indicator.
      listAclsTask.setUsedDialog(false);
      listAclsTask.execute(null, (Void[]) null);
    }
  }

  @Override
  public void taskSuccess(Object object, Object result) {
    // The cast requires the task result to be a ListAclsResponse, or it throws ClassCastException.
    response = (ListAclsResponse) result;
    ArrayList<FsInfo> fsInfoList = new ArrayList<>();
    for (int i = 0; i < ((ListAclsResponse) response).getEntryList().size(); i++) {
      Entry entry = ((ListAclsResponse) response).getEntryList().get(i);
      FsInfo fsInfo;
      // Files get a type icon derived from their name. Folders keep FsInfo's default icon here,
      // and initBottomSheet later replaces it for the sheet.
      if (entry.getIsfolder() == 1) {
        fsInfo = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
      } else {
        fsInfo = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
        fsInfo.icon = ItemFormatUtility.getFileTypeIcon(fsInfo.display, fsInfo.entryType);
      }
      fsInfo.contributor = entry.getUserid();
      fsInfo.contributorNickname = fsInfo.contributor;
      fsInfo.id = entry.getEntryid();
      fsInfo.fsize = entry.getUsed();
      fsInfo.isCollPassword = entry.isPasswordAccess();
      fsInfo.shareOthersUserId = entry.getUserid();
      fsInfo.collOwnerId = entry.getUserid();
      fsInfo.privilege = entry.getPrivilege();
      fsInfo.nonmemberprivilege = entry.getNonmemberprivilege();
      fsInfo.isStarred = entry.isMark();
      fsInfo.isBulletin = entry.isBulletin();
      fsInfo.parent = entry.getRootFolderId();
      fsInfo.quota = entry.getQuota();
      fsInfo.filesizelimit = entry.getFilesizelimit();
      fsInfo.bindList = entry.getBindList();
      // A null time gives 0, so such entries show an epoch-based last-access time.
      long lastModify = entry.getTime() == null ? 0 : DateUtility.dateStringConvertToLongTime(DateUtility.DATA_AND_TIME_DASH, entry.getTime());

      Attribute attribute = new Attribute();
      // The result is divided by 1000 with integer division before being stored as a string. For
      // example, 1700000123456 becomes "1700000123".
      attribute.setLastaccesstime(String.valueOf(lastModify / 1000));
      fsInfo.attribute = attribute;
      fsInfo.isorigdeleted = "0";
      fsInfo.isbackup = "0";
      fsInfo.ispublic = "0";
      fsInfo.isgroupaware = 1;
      fsInfo.isProjectSpaceFolder = true;
      fsInfo.owner = entry.getUserid();
      // The entry counts as owned only when its user id matches the signed-in user id.
      if (entry.getUserid().equals(baseDrawerActivity.apiConfig.userid)) {
        fsInfo.isowner = "1";
      } else {
        fsInfo.isowner = "0";
      }
      fsInfo.entityModeContributor = entry.getEntityModeContributor();
      fsInfo.entityModeTeamMember = entry.getEntityModeTeamMember();
      fsInfoList.add(fsInfo);
    }

    // 判斷是否啟動 全文搜尋
    if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1) {
      // Collects the id of every loaded space. For example, entries with ids A and B give
      // ancestorIds [A, B], which the search button later forwards as ancestor_ids.
      ArrayList<String> ancestorIds = new ArrayList<>();
      for (int m = 0; m < fsInfoList.size(); m++) {
        ancestorIds.add(fsInfoList.get(m).id);
      }
      // Replaces the model built in setInitBrowseFolder. Without full-text search, the earlier
      // model and its ancestor ids stay in use.
      browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, BrowseFolderModel.BrowseType.Browse, "-1", "collaboration", false, false);
      browseFolderModel.setAncestorIds(ancestorIds);
      useSearch = true;
    } else {
      useSearch = false;
    }

    // An empty result hides the list and shows the empty-collaboration placeholder instead.
    if (fsInfoList.size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      fsInfoRecyclerViewAdapter.setList(fsInfoList);
      fsInfoRecyclerViewAdapter.notifyDataSetChanged();
      fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
      fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
    } else {
      recyclerView.setVisibility(View.GONE);
      showEmptyView(context, R.id.s_coll_browse_empty_img, R.drawable.empty_collaboration,
          R.id.s_coll_browse_empty_txt1, context.getString(R.string.browse_projectspace_no_any_item),
          R.id.s_coll_browse_empty_txt2, "");
    }
    nowType = IN_OTHERS;
    // Clears the shared running flag, which re-enables the search button.
    setSwipeRefresh(false);

    // Opens a pending target once. A folder is matched by id against the freshly loaded spaces,
    // and a file is opened directly after the storage-permission check.
    if (baseDrawerActivity.targetFsinfo != null) {
      if (baseDrawerActivity.targetFsinfo.isEntryTypeFolder()) {
        FsInfo currentFsInfo = null;
        for (FsInfo fsInfo : fsInfoList) {
          if (baseDrawerActivity.targetFsinfo.id.equals(fsInfo.id)) {
            currentFsInfo = fsInfo;
            break;
          }
        }
        // If no loaded space has the target's id, nothing is opened, but the target is still
        // cleared below.
        if (currentFsInfo != null) {
          goBrowse(currentFsInfo);
        }
      } else {
        FsInfo currentFsInfo = baseDrawerActivity.targetFsinfo;

        String[] permission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

        // Checks run in order once permission is granted: privacy flags, then infection, then read
        // privilege. The first check that fails shows its dialog and stops there.
        permissionUtil = new PermissionUtil(this, permission, new PermissionUtil.RequestListener() {
          @Override
          public void requestSuccess() {
            // The privacy flags block opening only when the account has enablePrivacyRiskAlarm set
            // to 1; otherwise flagged files go on to the next checks.
            if ((currentFsInfo.isprivacyrisk || currentFsInfo.isprivacysuspect) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {
              String message;
              if (currentFsInfo.isprivacyrisk) {
                message = context.getString(R.string.omniprotect_a_sensitive_nodownload);
              } else {
                message = context.getString(R.string.omniprotect_a_doubts_nodownload);
              }
              materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open),
                  message,
                  context.getString(R.string.Btn_confirm));
              materialDialogComponent.show();
              return;
            }

            if (currentFsInfo.isinfected) {
              materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open),
                  context.getString(R.string.data_infected_download_deny),
                  context.getString(R.string.Btn_confirm));
              materialDialogComponent.show();
              return;
            }

            CheckPrivilege checkPrivilege = new CheckPrivilege(context,
                baseDrawerActivity.apiConfig.userid,
                currentFsInfo.contributor,
                currentFsInfo.owner,
                currentFsInfo.privilege);
            // The file opens only when CheckPrivilege grants read for this user, contributor,
            // owner and privilege.
            if (checkPrivilege.canRead) {
              BrowseActivityUtility.openFile(context, baseDrawerActivity.apiConfig, currentFsInfo);
            } else {
              materialDialogComponent.showMessage(context.getString(R.string.file_long_click_open),
                  context.getString(R.string.access_file_permission_denied),
                  context.getString(R.string.Btn_confirm));
              materialDialogComponent.show();
            }
          }

          @Override
          public void requestFail(String[] deniedPermission) {
            // The snackbar action opens the system settings so the user can grant storage access.
            SnackBarComponent.showSnackBar(context,
                fragmentView,
                R.string.storage_access_required_download,
                R.string.tab_seeting_butt,
                (View view) -> GoPageUtil.goSystemSetting(context));
          }
        });
        permissionUtil.requestPermissions();
      }

      // Cleared right away, even before the permission callback runs. The callback keeps its own
      // captured currentFsInfo, and a later refresh will not reopen the target.
      baseDrawerActivity.targetFsinfo = null;
    }
  }

  @Override
  public void taskFail(Object object) {
    // Only a failure tagged by ListAclsTask shows the server-failure dialog, but the spinner is
    // always stopped.
    if (object.equals(ListAclsTask.TAG)) {
      materialDialogComponent.showMessage(context.getString(R.string.dialog_error),
          context.getString(R.string.dialog_na_server_fail),
          context.getString(R.string.Btn_confirm));
      materialDialogComponent.show();
    }
    setSwipeRefresh(false);
  }

  @Override
  public void taskOtherProblem(Object object, Object result) {
    // ListAclsTask.TAG
    // code 2 -> renewToken
    // other codes -> error message
    if (object.equals(ListAclsTask.TAG)) {
      // The task must report an Integer code here. Codes -3 and 218 get their own messages, and
      // any other code except 2 gets the generic server-failure text.
      int failCode = (Integer) result;
      if (failCode == 2) {
        renewToken();
      } else {
        String msg;
        if (failCode == -3) {
          msg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
        } else if (failCode == 218) {
          msg = context.getString(R.string.cloud_status_218);
        } else {
          msg = context.getString(R.string.dialog_na_server_fail);
        }
        materialDialogComponent.showMessage(context.getString(R.string.dialog_error),
            msg,
            context.getString(R.string.Btn_confirm));
        materialDialogComponent.show();
      }
    }
    // Runs on every path, including the renewToken branch, so the running flag is cleared.
    setSwipeRefresh(false);
  }

  @Override
  protected void refreshData() {
    super.refreshData();
    // A manual refresh reloads the whole ACL list the same way as the initial load, without a
    // dialog.
    setSwipeRefresh(true);
    ListAclsTask listAclsTask = new ListAclsTask(context, baseDrawerActivity.apiConfig, this, "projectspace");
    listAclsTask.setUsedDialog(false);
    listAclsTask.execute(null, (Void[]) null);
  }

  private void setSwipeRefresh(boolean isRunning) {
    // The flag lives on a singleton, so other screens that read it see this fetch state too.
    AWSBrowseFolderHelper.getInstance().isRunning = isRunning;
    if (isRunning) {
      // No second post is made if the spinner is already showing.
      if (!mSwipeRefreshLayout.isRefreshing()) {
        // Post the refreshing state through the message queue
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

  private void setMenuClickListener() {
    // Registers this fragment's handlers on the host toolbar, replacing whatever handlers were set
    // there before.
    baseDrawerActivity.setRefreshClickListener(refreshClickListener);
    baseDrawerActivity.setSwitchRecyclerViewClickListener(switchRecyclerViewClickListener);
    baseDrawerActivity.setSearchClickListener(searchClickListener);
  }

  private BaseDrawerToolbarInterface.RefreshClickListener refreshClickListener = this::refreshData;
  /**
   * A separately exposed refresh handler for the toolbar menu interface; it also calls
   * refreshData.
   */
  public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = this::refreshData;

  private BaseDrawerToolbarInterface.SearchClickListener searchClickListener = () -> {
    // Ignored while a fetch is running, because browseFolderModel and its ancestor ids may be
    // replaced when the fetch completes.
    if (!AWSBrowseFolderHelper.getInstance().isRunning) {
      Bundle bundle = new Bundle();
      bundle.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
      bundle.putStringArrayList("ancestor_ids", browseFolderModel.getAncestorIds());
      // Replaces the main fragment without adding to the back stack, unlike goBrowse.
      SearchFragment searchFragment = SearchFragment.newInstance(bundle);
      ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, searchFragment).commit();
    }
  };

  public BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = this::switchViewToListOrGrid;

  private void goBrowse(FsInfo fsInfo) {
    Bundle bundle = new Bundle();
    bundle.putString("owner_id", fsInfo.collOwnerId);
    bundle.putString("contributor", fsInfo.contributor);
    // Builds comma-joined extension lists with no spaces. For example, positive pdf and jpg give
    // "pdf,jpg". Both lists are passed when each is non-empty, unlike the bottom sheet, which
    // shows only one.
    if (fsInfo.bindList.size() > 0) {
      StringBuilder notPositive = new StringBuilder();
      StringBuilder positive = new StringBuilder();
      for (int i = 0; i < fsInfo.bindList.size(); i++) {
        if (fsInfo.bindList.get(i).getIspositive()) {
          positive.append(fsInfo.bindList.get(i).getExt());
          positive.append(",");
        } else {
          notPositive.append(fsInfo.bindList.get(i).getExt());
          notPositive.append(",");
        }

      }
      if (positive.length() > 0) {
        // Removes the single trailing comma.
        bundle.putString("UploadBind.extPositive", positive.replace(positive.length() - 1, positive.length(), "").toString());
      }
      if (notPositive.length() > 0) {
        bundle.putString("UploadBind.extNotPositive", notPositive.replace(notPositive.length() - 1, notPositive.length(), "").toString());
      }

    }
    bundle.putString("fi.id", fsInfo.id);
    bundle.putString("fi.display", fsInfo.display);
    bundle.putString("fi.isbackup", "0");
    // The space is treated as read-only only when a non-null privilege string starts with "4"; a
    // null privilege gives false.
    bundle.putBoolean("fi.isReadOnly", fsInfo.privilege != null && fsInfo.privilege.startsWith("4"));
    bundle.putBoolean("is_bulletin", fsInfo.isBulletin);
    bundle.putLong("filesizelimit", fsInfo.filesizelimit);
    bundle.putBoolean("isFromProjectSpace",true);

    // Privilege and entity-mode strings are passed only when non-blank, so the next screen sees
    // those keys as absent otherwise.
    if (fsInfo.privilege != null && fsInfo.privilege.trim().length() > 0) {
      bundle.putString("fi.privilege", fsInfo.privilege);
    }
    if (fsInfo.nonmemberprivilege != null && fsInfo.nonmemberprivilege.trim().length() > 0) {
      bundle.putString("fi.nonmemberprivilege", fsInfo.nonmemberprivilege);
    }
    if (fsInfo.entityModeContributor != null && fsInfo.entityModeContributor.trim().length() > 0) {
      bundle.putString("fi.entityModeContributor", fsInfo.entityModeContributor);
    }
    if (fsInfo.entityModeTeamMember != null && fsInfo.entityModeTeamMember.trim().length() > 0) {
      bundle.putString("fi.entityModeTeamMember", fsInfo.entityModeTeamMember);
    }

    // Always opens the edit-by-others browser, whatever the isowner value. It is added to the back
    // stack, so Back returns to this list.
    baseDrawerActivity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.mainFragment, CollaborationEditByOthersBrowseFragment.newInstance(bundle), CollaborationEditByOthersBrowseFragment.TAG)
        .addToBackStack(TAG)
        .commit();
  }

  @Override
  protected boolean recyclerViewLongClickAction(int position) {
    // Returns true to consume the long press without doing anything.
    return true;
  }
}
