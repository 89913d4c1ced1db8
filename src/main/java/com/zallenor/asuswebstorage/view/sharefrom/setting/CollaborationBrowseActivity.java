/*
 * Lists collaboration entries in two modes: entries the user shares with others (BY_ME, loaded by
 * ListSharingToOthersTask) and entries shared with the user (IN_OTHERS, loaded by two ACL tasks,
 * project space and common). Each task reports back through taskSuccess, which turns the API
 * entries into FsInfo rows, builds a BrowseAdapter, and sets a full-text search scope when the
 * account allows it. In IN_OTHERS mode the two ACL results are kept in separate fields and merged
 * only after both have arrived. Tapping a folder opens the collaboration edit page. Tapping a file
 * opens the download queue, a preview, an offline copy or a download-and-open task. The drawer
 * buttons start the matching Go… tasks with the global config.
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.FileUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.GoMyBackupTask;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.GoMySyncTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.ListAclsTask;
import com.zallenor.asuswebstorage.ansytask.ListAclsTaskForProjectSpace;
import com.zallenor.asuswebstorage.ansytask.ListSharingToOthersTask;
import com.zallenor.asuswebstorage.ansytask.RejectSharingTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.DownloadQueueActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import java.io.File;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;

public class CollaborationBrowseActivity extends BrowseActivity implements
    AsyncTaskListener, OnItemClickListener, OnItemLongClickListener,
    DialogInterface.OnClickListener {

  /**
   * The two values nowType takes. They are instance fields, not static; BY_ME is also passed to
   * the edit page after a folder is created.
   */
  public final int BY_ME = 0;
  public final int IN_OTHERS = 1;
  /**
   * The mode now on screen. refreshData and clickBtnFunction read it to choose which tasks to
   * start, and taskSuccess sets it only when a list result arrives. The initial 1 equals
   * IN_OTHERS.
   */
  protected int nowType = 1;
  /**
   * Last task result, cast to the response type that matches the task tag in taskSuccess.
   */
  protected ApiResponse response;
  /**
   * Ids of the listed top-level entries, given to BrowseToObject as the search scope when
   * full-text search is on; null when it is off.
   */
  private ArrayList<String> ancestorIds;
  /**
   * Results of the common and project-space ACL tasks. Null means that result has not arrived
   * since the last reset, and the merged list is built only when both are non-null.
   */
  private ArrayList<FsInfo> commonInfos = null;
  private ArrayList<FsInfo> projectSpaceInfos = null;
  /**
   * Merged IN_OTHERS list, with project-space entries first and common entries after them.
   */
  private ArrayList<FsInfo> totalInfos = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starts in IN_OTHERS mode, which matches the two ACL tasks that initList starts.
    nowType = IN_OTHERS;
    setEmptyViewResource(R.id.s_coll_browse_empty_block);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void setInitContentView() {
    // The layout must provide the swipe-refresh and list ids, because the scroll listener and
    // taskSuccess use both views.
    this.setContentView(R.layout.activity_coll_browse);
    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    listView = (ListView) findViewById(R.id.s_browse_list);
    // Hides the all-shares button when public-share creation is disabled. The null check allows a
    // layout without that button.
    if (apicfg.enableCreatePublicShare == 0) {
      if (findViewById(R.id.allSharesBt) != null) {
        findViewById(R.id.allSharesBt).setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void setInitBrowseFolder() {
    // The dialog subclass routes its refresh and finish callbacks back to this activity.
    inputFileNameDialog = new InputFileNameDialog(this) {
      @Override
      protected void refreshAdapterData() {
        CollaborationBrowseActivity.this.refreshData();
      }

      @Override
      protected void processFinish() {
        CollaborationBrowseActivity.this.renameFinish();
      }

      @Override
      protected void folderRenameFinish() {
        super.folderRenameFinish();
        // After a folder rename, drops bto's cache so later browsing does not reuse stale data.
        // bto may still be null if no search-enabled list has been shown.
        if (CollaborationBrowseActivity.this.bto != null) {
          CollaborationBrowseActivity.this.bto.removeBtoCache();
        }
      }

      // Opens the edit page for the new folder id in BY_ME mode, then calls newCollCreateFinish,
      // which starts CustomSettingActivity2. The settings screen is therefore started second and
      // opens on top.
      protected void folderCreateFinish(long folderAyid) {
        super.folderCreateFinish(folderAyid);
        FsInfo info = new FsInfo();
        info.id = String.valueOf(folderAyid);
        info.entryType = FsInfo.EntryType.Folder;
        GoPageUtil.goCollaborationEditByOthersBrowseFragment(
            CollaborationBrowseActivity.this, info, CollaborationBrowseActivity.this.BY_ME);
        newCollCreateFinish(folderAyid);
      }

      // Size 0 and isFolder true are passed because the entry is a just-created folder. The owner
      // is the current user.
      protected void newCollCreateFinish(long folderAyid) {
        super.newCollCreateFinish(folderAyid);
        Intent it = new Intent(CollaborationBrowseActivity.this, CustomSettingActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("entryId", String.valueOf(folderAyid));
        bundle.putBoolean("isFolder", true);
        bundle.putBoolean("isBackup", false);
        bundle.putString("owner_id", CollaborationBrowseActivity.this.apicfg.userid);
        bundle.putLong("fiSize", 0);
        it.putExtras(bundle);
        CollaborationBrowseActivity.this.startActivity(it);
      }
    };
  }

  @Override
  protected void initList() {
    listView = (ListView) findViewById(R.id.s_browse_list);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    listView.setOnScrollListener(new OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the list is at its very top, with first visible
        // position 0 and that child's top at 0. If the list is scrolled even one pixel, or has no
        // child views, refresh stays disabled.
        boolean enable = false;
        if (listView != null && listView.getChildCount() > 0) {
          // check if the first item of the list is visible
          boolean firstItemVisible = (listView.getFirstVisiblePosition() == 0);
          // check if the top of the first item is visible
          boolean topOfFirstItemVisible = (listView.getChildAt(0).getTop() == 0);
          // enabling or disabling the refresh layout
          enable = firstItemVisible && topOfFirstItemVisible;
        }

        mSwipeRefreshLayout.setEnabled(enable);
      }
    });
    // Hides the button block (by-me and others switch) for unlimited users, or when shareGroup is
    // 0.
    if (AWSFunction.isUnLimiteUser(this, apicfg) || (apicfg.shareGroup == 0)) {
      findViewById(R.id.s_coll_browse_btn_block).setVisibility(View.GONE);
    }
    // Starts both ACL requests together. They may finish in either order, so taskSuccess shows the
    // list only after the second one arrives.
    new ListAclsTaskForProjectSpace(this, apicfg, this, "projectspace").execute(null, (Void[]) null);
    new ListAclsTask(this, apicfg, this, null).execute(null, (Void[]) null);
  }

  protected void createCollaborationFunction() {
    // Creating a collaboration always goes through the folder dialog under the MySync folder.
    autoCreateInMSyncFunction();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void taskSuccess(Object taskTag, Object taskResult) {
    // BY_ME result: each shared entry becomes a file or folder row marked ispublic "1". No owner
    // or privilege fields are filled here.
    if (taskTag.equals(ListSharingToOthersTask.TAG)) {
      getSupportActionBar().setTitle(R.string.home_share_Joined_collaboration);
      response = (ListSharingToOthersResponse) taskResult;

      ArrayList<FsInfo> list = new ArrayList<FsInfo>();
      for (int i = 0; i < ((ListSharingToOthersResponse) response)
          .getEntryList().size(); i++) {
        Entry ss = ((ListSharingToOthersResponse) response).getEntryList().get(
            i);
        FsInfo info;
        if (ss.getIsfolder() == 1) {
          info = new FsInfo(EntryType.Folder, ss.getRawentryname());
        } else {
          info = new FsInfo(EntryType.File, ss.getRawentryname());
        }
        info.id = ss.getEntryid();
        info.ispublic = "1";
        list.add(info);
      }
      // Search is enabled only when omniSearch is non-empty and isFullTxtSearch is 1. The request
      // then browses parent "-1" restricted to the listed entry ids.
      if ((apicfg.omniSearch != null) && (apicfg.omniSearch.length() > 0)
          && (apicfg.isFullTxtSearch == 1)) {
        ancestorIds = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
          ancestorIds.add(list.get(i).id);
        }
        BrowseToObject btoRequest = new BrowseToObject(apicfg,
            BrowseType.Browse, "-1", "collaboration", false, false);
        btoRequest.setAncestorIds(ancestorIds);
        bto = btoRequest;
        ba = new BrowseAdapter(this, R.layout.item_main_browse, list, apicfg,
            true, searchBarLayout, isCircle);
        useSearch = true;
      } else {
        ba = new BrowseAdapter(this, R.layout.item_main_browse, list, apicfg,
            false, searchBarLayout, isCircle);
        ancestorIds = null;
        useSearch = false;
      }
      // Switches the mode and its empty-list text, then highlights the by-me button blue and the
      // others button gray.
      nowType = BY_ME;
      if (nowType == BY_ME) {
        ((TextView) findViewById(R.id.s_coll_browse_empty_txt1))
            .setText(R.string.collaboration_common_no_item_found);
        setListAdapter(listView, ba, getEmptyMsgView(), true);
      } else {
        ((TextView) findViewById(R.id.s_coll_browse_empty_txt1))
            .setText(R.string.collaboration_receiver_common_no_item_found);
        setListAdapter(listView, ba, getEmptyMsgView(), true);
      }

      findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(
          R.drawable.btn_blue);
      findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(
          R.drawable.btn_lightgray);
    } else if (taskTag.equals(ListAclsTask.TAG)) {
      // Common ACL result. Folders keep default size and icon; files get their used size and an
      // icon derived from the display name.
      getSupportActionBar().setTitle(R.string.home_share_Joined_collaboration);
      response = (ListAclsResponse) taskResult;

      commonInfos = new ArrayList<FsInfo>();
      for (int i = 0; i < ((ListAclsResponse) response).getEntryList().size(); i++) {
        Entry ss = ((ListAclsResponse) response).getEntryList().get(i);
        FsInfo info;
        if (ss.getIsfolder() == 1) {
          info = new FsInfo(EntryType.Folder, ss.getRawentryname());
        } else {
          info = new FsInfo(EntryType.File, ss.getRawentryname());
          info.fsize = ss.getUsed();
          info.icon = info.getBrowseRawIcon(info.display, info.entryType);
        }
        // The entry's user id serves as contributor, share owner and collaboration owner. The
        // privilege fields feed CheckPrivilege later when a file is tapped.
        info.contributor = ss.getUserid();
        info.id = ss.getEntryid();
        info.isCollPassword = ss.isPasswordAccess();
        info.shareOthersUserId = ss.getUserid();
        info.collOwnerId = ss.getUserid();
        info.privilege = ss.getPrivilege();
        info.nonmemberprivilege = ss.getNonmemberprivilege();
        info.isStarred = ss.isMark();
        info.isBulletin = ss.isBulletin();
        info.parent = ss.getRootFolderId();
        info.attribute = new Attribute();
        info.isorigdeleted = "0";
        info.isbackup = "0";
        info.ispublic = "0";
        info.isgroupaware = 1;
        // Marks ownership only when the entry's user id equals the signed-in user id.
        if (ss.getUserid().equals(apicfg.userid)) {
          info.isowner = "1";
        } else {
          info.isowner = "0";
        }
        info.isprivacysuspect = ss.getIsPrivacysuspect();
        info.isprivacyrisk = ss.getIsPrivacyrisk();
        commonInfos.add(info);
      }
      // Builds the screen only if the project-space result is also present. If projectSpaceInfos
      // is still null, nothing is shown until that branch runs. Example: 2 project-space rows plus
      // 3 common rows give 5 rows, project space first.
      if (commonInfos != null && projectSpaceInfos != null) {
        totalInfos = new ArrayList<FsInfo>();
        totalInfos.addAll(projectSpaceInfos);
        totalInfos.addAll(commonInfos);

        if ((apicfg.omniSearch != null) && (apicfg.omniSearch.length() > 0)
            && (apicfg.isFullTxtSearch == 1)) {
          ancestorIds = new ArrayList<String>();
          for (int i = 0; i < totalInfos.size(); i++) {
            ancestorIds.add(totalInfos.get(i).id);
          }
          BrowseToObject btoRequest = new BrowseToObject(apicfg,
              BrowseType.Browse, "-1", "collaboration", false, false);
          btoRequest.setAncestorIds(ancestorIds);
          bto = btoRequest;
          ba = new BrowseAdapter(this, R.layout.item_main_browse, totalInfos,
              apicfg, true, searchBarLayout, isCircle);
          useSearch = true;
        } else {
          ba = new BrowseAdapter(this, R.layout.item_main_browse, totalInfos,
              apicfg, false, searchBarLayout, isCircle);
          ancestorIds = null;
          useSearch = false;
        }
        // Shows the merged list in IN_OTHERS mode, with the others button blue and the by-me
        // button gray.
        nowType = IN_OTHERS;
        if (nowType == IN_OTHERS) {
          ((TextView) findViewById(R.id.s_coll_browse_empty_txt1))
              .setText(R.string.collaboration_receiver_common_no_item_found);
          setListAdapter(listView, ba, getEmptyMsgView(), true);
        } else {
          ((TextView) findViewById(R.id.s_coll_browse_empty_txt1))
              .setText(R.string.collaboration_common_no_item_found);
          setListAdapter(listView, ba, getEmptyMsgView(), true);
        }
        findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(
            R.drawable.btn_lightgray);
        findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(
            R.drawable.btn_blue);
      }
    } else if (taskTag.equals(ListAclsTaskForProjectSpace.TAG)) {
      // The project-space result is parsed exactly like the common one, but is stored separately
      // so the two lists can be merged in a fixed order.
      getSupportActionBar().setTitle(R.string.home_share_Joined_collaboration);
      response = (ListAclsResponse) taskResult;

      projectSpaceInfos = new ArrayList<FsInfo>();
      for (int i = 0; i < ((ListAclsResponse) response).getEntryList().size(); i++) {
        Entry ss = ((ListAclsResponse) response).getEntryList().get(i);
        FsInfo info;
        if (ss.getIsfolder() == 1) {
          info = new FsInfo(EntryType.Folder, ss.getRawentryname());
        } else {
          info = new FsInfo(EntryType.File, ss.getRawentryname());
          info.fsize = ss.getUsed();
          info.icon = info.getBrowseRawIcon(info.display, info.entryType);
        }
        info.contributor = ss.getUserid();
        info.id = ss.getEntryid();
        info.isCollPassword = ss.isPasswordAccess();
        info.shareOthersUserId = ss.getUserid();
        info.collOwnerId = ss.getUserid();
        info.privilege = ss.getPrivilege();
        info.nonmemberprivilege = ss.getNonmemberprivilege();
        info.isStarred = ss.isMark();
        info.isBulletin = ss.isBulletin();
        info.parent = ss.getRootFolderId();
        info.attribute = new Attribute();
        info.isorigdeleted = "0";
        info.isbackup = "0";
        info.ispublic = "0";
        info.isgroupaware = 1;
        if (ss.getUserid().equals(apicfg.userid)) {
          info.isowner = "1";
        } else {
          info.isowner = "0";
        }
        info.isprivacysuspect = ss.getIsPrivacysuspect();
        info.isprivacyrisk = ss.getIsPrivacyrisk();
        projectSpaceInfos.add(info);
      }
      // Whichever ACL branch runs second builds the merged list and the adapter.
      if (commonInfos != null && projectSpaceInfos != null) {
        totalInfos = new ArrayList<FsInfo>();
        totalInfos.addAll(projectSpaceInfos);
        totalInfos.addAll(commonInfos);

        if ((apicfg.omniSearch != null) && (apicfg.omniSearch.length() > 0)
            && (apicfg.isFullTxtSearch == 1)) {
          ancestorIds = new ArrayList<String>();
          for (int i = 0; i < totalInfos.size(); i++) {
            ancestorIds.add(totalInfos.get(i).id);
          }
          BrowseToObject btoRequest = new BrowseToObject(apicfg,
              BrowseType.Browse, "-1", "collaboration", false, false);
          btoRequest.setAncestorIds(ancestorIds);
          bto = btoRequest;
          ba = new BrowseAdapter(this, R.layout.item_main_browse, totalInfos,
              apicfg, true, searchBarLayout, isCircle);
          useSearch = true;
        } else {
          ba = new BrowseAdapter(this, R.layout.item_main_browse, totalInfos,
              apicfg, false, searchBarLayout, isCircle);
          ancestorIds = null;
          useSearch = false;
        }
        nowType = IN_OTHERS;
        if (nowType == IN_OTHERS) {
          ((TextView) findViewById(R.id.s_coll_browse_empty_txt1))
              .setText(R.string.collaboration_receiver_common_no_item_found);
          setListAdapter(listView, ba, getEmptyMsgView(), true);
        } else {
          ((TextView) findViewById(R.id.s_coll_browse_empty_txt1))
              .setText(R.string.collaboration_common_no_item_found);
          setListAdapter(listView, ba, getEmptyMsgView(), true);
        }
        findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(
            R.drawable.btn_lightgray);
        findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(
            R.drawable.btn_blue);
      }
    } else if (taskTag.equals(RejectSharingTask.TAG)) {
      // A successful reject reloads both ACL lists so that the removed entry disappears.
      new ListAclsTaskForProjectSpace(this, apicfg, this, "projectspace").execute(null, (Void[]) null);
      new ListAclsTask(this, apicfg, this, null).execute(null, (Void[]) null);
    }
    // Stops the refresh indicator for every tag, including the tags used only for reloading.
    mSwipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void taskFail(Object taskTag) {
    // Both failure callbacks show the same server-error dialog and stop the refresh indicator.
    AlertDialogComponent.showMessage(this,
        getString(R.string.dialog_svr_err),
        getString(R.string.dialog_na_server_fail),
        getString(R.string.Btn_confirm), null);
    mSwipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void taskOtherProblem(Object taskTag, Object taskResult) {
    AlertDialogComponent.showMessage(this,
        getString(R.string.dialog_svr_err),
        getString(R.string.dialog_na_server_fail),
        getString(R.string.Btn_confirm), null);
    mSwipeRefreshLayout.setRefreshing(false);
  }

  /**
   * Entry picked in rejectShare. onClick reads its id when the positive button is pressed.
   */
  private FsInfo deleteInfo;

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int playIdx,
      long id) {
    // playIdx indexes ba.list. The folder branch passes the adapter's item at the same position.
    FsInfo fsInfo = ba.list.get(playIdx);
    if (fsInfo.entryType == EntryType.Folder) {
      GoPageUtil.goCollaborationEditByOthersBrowseFragment(
              CollaborationBrowseActivity.this, (FsInfo) adapter.getItemAtPosition(playIdx),
              nowType);
    } else if (fsInfo != null) {
      // Location where an offline copy would sit: the recent-change offline root plus the entry's
      // display name.
      File targetFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot(), fsInfo.display);
      long targetLwt = 0;
      try {
        // Converts seconds to milliseconds, so "1500" becomes 1500000. A missing or unparsable
        // value leaves 0.
        targetLwt = Long.valueOf(fsInfo.attribute.getLastwritetime()) * 1000;
      } catch (Exception e) {
      }

      DownloadItem dItem = null;
      try {
        // Looks the file up in the download queue by numeric id. If the id does not parse, an
        // empty id returns with no action; any other id continues with dItem null.
        dItem = DownloadQueueHelper.getDownloadQueueItemByFileId(CollaborationBrowseActivity.this, apicfg.userid, apicfg.deviceId, Long.valueOf(fsInfo.id));
      } catch (Exception e) {
        if (fsInfo.id.equals("") || fsInfo.id.length() <= 0) {
          // 沒有id，無法操作
          return;
        }
      }

      // Any status other than Success counts as unfinished.
      if (dItem != null && dItem.status != DownloadModel.DownloadStatus.Success.getInt()) {
        // 下載尚未完成，跳至傳輸頁面
        startActivity(new Intent().setClass(this, DownloadQueueActivity.class));
      } else {
        // 下載已完成或不在佇列中，開啟檔案
        if (ASUSWebstorage.haveInternet() || FileUtil.getOfflineFileType(fsInfo.display) == AWSFileType.IMAGE) {
          // Reading is allowed unless a known privilege and contributor make CheckPrivilege deny
          // it. privilege and ownerId come from the superclass.
          boolean canRead = true;
          if (privilege != null && fsInfo != null && fsInfo.contributor != null) {
            CheckPrivilege cp = new CheckPrivilege(apicfg.userid, fsInfo.contributor, ownerId, privilege);
            canRead = cp.canRead;
          }


          // The global config can switch off opening. It blocks opening only when the config
          // exists and enableDownloadAndOpen is not 1; in this online branch a blocked file then
          // does nothing.
          ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
          if (cfg == null || cfg.enableDownloadAndOpen == 1) {
          } else {
            canRead = false;
          }

          if (canRead) {
            ((ASUSWebstorage) getApplicationContext()).playList = ba.list;
            ((ASUSWebstorage) getApplicationContext()).playIdx = playIdx;
            ((ASUSWebstorage) getApplicationContext()).playArea = 0;
            // Stores the list, index and area 0 in the application so the preview can page through
            // siblings. An auth-token failure renews the token.
            new GoFilePreviewTask(this, apicfg, ba.list.get(playIdx), null) {
              @Override
              protected void onFailAuthToken() {
                CollaborationBrowseActivity.this.renewToken();
              }
            }.execute(null, (Void[]) null);
          }
        } else {
          // No internet and not an image: the file may be opened only from local storage or by
          // download.
          AccSetting as = ASUSWebstorage.getAccSetting(apicfg.userid);

          // Opens the local copy only when browsing recent changes, offline mode is on, the
          // offline root string contains the recent-change id, and the file exists on disk.
          if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
                  && as != null
                  && ASUSWebstorage.offlineObj != null
                  && ASUSWebstorage.offlineObj.canOffline
                  && as.offlineRootStr != null
                  && as.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1
                  && ASUSWebstorage.offlineObj.canOffline
                  && targetFile.exists()) {


            openLocalFile(targetFile);
          } else {
            // Uses the same read check as the online branch. Here a denied read shows a toast
            // instead of doing nothing.
            boolean canRead = true;
            if (privilege != null && fsInfo != null && fsInfo.contributor != null) {
              CheckPrivilege cp = new CheckPrivilege(apicfg.userid, fsInfo.contributor, ownerId, privilege);
              canRead = cp.canRead;
            }


            ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
            if (cfg == null || cfg.enableDownloadAndOpen == 1) {
            } else {
              canRead = false;
            }

            if (canRead) {
              // Downloads with the known size and modification time (0 if unknown), then opens the
              // file.
              new DownloadAndOpenTask2(this, 0, apicfg, Long.valueOf(fsInfo.id), fsInfo.display, fsInfo.fsize, targetLwt).execute(null, (Void[]) null);
            } else {
              Toast.makeText(getApplicationContext(), R.string.sharing_245status, Toast.LENGTH_LONG).show();
            }
          }
        }
      }
    }
  }

  @Override
  protected void showFolderContextMenu(int action) {
  }

  @Override
  public void refreshData() {
    // BY_ME reloads the shared-by-me list. Otherwise both ACL fields are reset, so the merge waits
    // for two fresh results and never pairs a new list with an old one.
    if (nowType == BY_ME) {
      new ListSharingToOthersTask(this, apicfg, this, null).execute(null, (Void[]) null);
    } else {

      if (projectSpaceInfos != null) {
        projectSpaceInfos = null;
      }

      if (commonInfos != null) {
        commonInfos = null;
      }

      new ListAclsTaskForProjectSpace(this, apicfg, this, "projectspace").execute(null, (Void[]) null);
      new ListAclsTask(this, apicfg, this, null).execute(null, (Void[]) null);
    }
  }

  @Override
  protected void setMenuResource() {
    menuResource = R.menu.collaboration_menu;
  }

  public void clickBtnFunction(View target) {
    // Switching modes only starts requests. nowType and the button colours change when the result
    // arrives, and tapping the current mode does nothing.
    if (target.getId() == R.id.s_coll_borwse_by_me_btn) {
      if (nowType != BY_ME) {
        new ListSharingToOthersTask(this, apicfg, this, null).execute(null, (Void[]) null);
      }
    } else if (target.getId() == R.id.s_coll_browse_others_btn) {
      if (nowType != IN_OTHERS) {
        new ListAclsTaskForProjectSpace(this, apicfg, this, "projectspace").execute(null, (Void[]) null);
        new ListAclsTask(this, apicfg, this, null).execute(null, (Void[]) null);
      }
    }
  }



  /**
   * Remembers the entry at position and asks for confirmation with this activity as the button
   * listener. An invalid position returns without a dialog.
   */
  protected void rejectShare(int position) {
    deleteInfo = ba.getItem(position);
    if (deleteInfo == null) {
      return;
    }
    AlertDialogComponent.showMessage(this,
        getString(R.string.dialog_svr_err),
        getString(R.string.dialog_na_server_fail),
        getString(R.string.Btn_confirm), this, null, this);

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the positive button starts RejectSharingTask, whose success reloads the ACL lists.
    // Other buttons just close the dialog.
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        new RejectSharingTask(this, apicfg, CollaborationBrowseActivity.this,
            deleteInfo.id).execute(null, (Void[]) null);
        break;
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
      long id) {
    // Long clicks are consumed in both modes, so they trigger no further handling.
    if (nowType == IN_OTHERS) {
      return true;
    } else {
      return true;
    }
  }

  @Override
  public void shareCollaborationBtFunction(View target) {
    // This page is already the collaboration page, so the button only closes the drawer.
    this.closeDrawer();
  }

  @Override
  public void mSyncBtFunction(View target) {
    // Calls goToNextPageFunction before starting the sync task with the global config. The backup
    // and collection buttons follow the same order.
    goToNextPageFunction();
    new GoMySyncTask(this, ASUSWebstorage.getApiCfg("0"), true, false)
        .execute(null, (Void[]) null);
  }

  /**
   * Does nothing unless a MySync folder id is configured. The id is parsed to a long, stored in
   * uploadFolder, and used as the new folder's parent; folderCreateFinish handles the result.
   */
  private void autoCreateInMSyncFunction() {
    if (apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.length() > 0) {
      uploadFolder = Long.parseLong(apicfg.MySyncFolderId);
      inputFileNameDialog.showCreateCollFolderDialog(apicfg,
          (BrowseAdapter) ba, String.valueOf(uploadFolder), null, false);
    }
  }

  @Override
  public void mBackupBtFunction(View target) {
    goToNextPageFunction();
    new GoMyBackupTask(this, ASUSWebstorage.getApiCfg("0"), true, false)
        .execute(null, (Void[]) null);
  }

  @Override
  public void mCollectionBtFunction(View target) {
    goToNextPageFunction();
    new GoMyCollectionTask(this, ASUSWebstorage.getApiCfg("0"), true, false)
            .execute(null, (Void[]) null);
  }

  @Override
  public void recentChangedBtFunction(View target) {
    // Unlike sync, backup and collection, the recent-changes, recent-upload and all-shares buttons
    // start their tasks without calling goToNextPageFunction first.
    new GoRecentChangesTask(this, ASUSWebstorage.getApiCfg("0"), true)
        .execute(null, (Void[]) null);
  }

  @Override
  public void recentUploadBtFunction(View target) {
    new GoRecentUploadFilesTask(this, ASUSWebstorage.getApiCfg("0"), true)
        .execute(null, (Void[]) null);
  }

  @Override
  public void allSharesBtFunction(View target) {
    new GoAllSharesTask(this, ASUSWebstorage.getApiCfg("0"), true)
            .execute(null, (Void[]) null);
  }
}
