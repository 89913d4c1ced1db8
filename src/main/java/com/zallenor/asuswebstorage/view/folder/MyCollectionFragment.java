/*
 * Shows the "my collections" folder listing and lets the user browse into subfolders, select items
 * in bulk, and upload or download entries. onActivityCreated builds a BrowseFolderModel from the
 * fragment arguments and starts AWSBrowseFolderHelper.browseFolder. The result comes back through
 * browseReturnListener or changePageBrowseReturnListener, which call successBrowseDisplay or
 * failBrowseDisplay to fill FsInfoRecyclerViewAdapter. browseFolderModel is replaced on each
 * navigation, sort or back step, so later actions always read the folder shown last. Item menus
 * store tmpDownloadFs and moveInfo, and the activity-result listener reads them afterwards. Every
 * toolbar, FAB, upload, download and result callback is registered on baseDrawerActivity, so those
 * events reach this fragment.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.MultiDownloadHandler;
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
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerFabInterface;
import com.zallenor.asuswebstorage.view.BaseDrawerToolbarInterface;
import com.zallenor.asuswebstorage.view.BroadcastInterface;
import com.zallenor.asuswebstorage.view.SearchFragment;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;

import java.util.ArrayList;

public class MyCollectionFragment extends BrowseFragment {
  /**
   * Log tag that the upload and offline-download listeners pass to AccessLogUtility with their
   * progress lines.
   */
  public static final String TAG = "MyCollectionFragment";

  /**
   * The toolbar multi-select entry only delegates to multiSelectFunction, which BrowseFragment
   * provides.
   */
  private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.MultiSelectClickListener
      menuMultiSelectClickListener = () -> multiSelectFunction();

  /**
   * Marks every adapter item as selected and copies the adapter's count into the activity's
   * multSelectItemCount. It then puts that count into the select_file_result format string as the
   * title. For example, 7 items give a title built from the string "7". The options menu is
   * invalidated last so the menu is rebuilt for the new selection.
   */
  private BaseDrawerToolbarInterface.AllSelectClickListener allSelectClickListener =
      () -> {
        fsInfoRecyclerViewAdapter.selectAllItem();
        baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
        baseDrawerActivity
            .getSupportActionBar()
            .setTitle(
                String.format(
                    context.getString(R.string.select_file_result),
                    String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
        baseDrawerActivity.supportInvalidateOptionsMenu();
      };

  private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.SortClickListener
      menuSortClickListener =
          () -> {
            // Sorting needs both a loaded model and a connection. If the model is null, the same
            // disconnection toast appears even when the network is up.
            if (browseFolderModel != null && ASUSWebstorage.haveInternet()) {
              initSortMenu();
            } else {
              Toast.makeText(
                      context,
                      context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),
                      Toast.LENGTH_SHORT)
                  .show();
            }
          };

  private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener
      menuRefreshClickListener = () -> refreshData();

  /**
   * The tapped menu item is passed on so switchViewToListOrGrid can work on that item.
   */
  private BaseDrawerToolbarInterface.SwitchRecyclerViewClickListener switchRecyclerViewClickListener = item -> switchViewToListOrGrid(item);

  /**
   * While select mode is on, back only leaves select mode. Otherwise backProcess gets a null view,
   * which makes it finish the activity, rather than call onBackPressed, when there is no parent to
   * return to.
   */
  private BaseDrawerToolbarInterface.BackClickListener backClickListener =
      () -> {
        if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode()) {
          cancelMultiSelectMode(false);
        } else {
          backProcess(null);
        }
      };

  /**
   * Cancelling from the toolbar leaves select mode through setSelectModeIsBack with false.
   */
  private BaseDrawerToolbarInterface.CancelSelectModeClickListener cancelSelectModeClickListener =
      () -> setSelectModeIsBack(false);

  private BaseDrawerToolbarInterface.SearchClickListener searchClickListener =
      () -> {
        // Search opens only when a model is loaded and no browse is running, and it replaces this
        // fragment in the main container.
        if (browseFolderModel != null && !AWSBrowseFolderHelper.getInstance().isRunning) {
          // The bundle passes the current activity browse type and the model's ancestor id list
          // into the new SearchFragment's arguments.
          Bundle result = new Bundle();
          result.putInt("org_browse_type", baseDrawerActivity.nowBrowseType);
          result.putStringArrayList("ancestor_ids", browseFolderModel.getAncestorIds());
          SearchFragment fragment = SearchFragment.newInstance(result);
          ((FragmentActivity) context)
              .getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.mainFragment, fragment)
              .commit();
        }
      };

  /**
   * Bulk download runs only in select mode with at least one item selected. Storage read and write
   * permissions are requested first. A grant runs multiDownloadFunction, and a refusal shows a
   * snackbar whose action opens the system settings.
   */
  private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllDownloadFilesClickListener
      menuAllDownloadFilesClickListener =
          () -> {
            if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
              String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
              };

              // A new PermissionUtil is built on each tap and stored in the inherited
              // permissionUtil field, replacing any earlier one.
              permissionUtil =
                  new PermissionUtil(
                      this,
                      permissions,
                      new PermissionUtil.RequestListener() {
                        @Override
                        public void requestSuccess() {
                          multiDownloadFunction();
                        }

                        @Override
                        public void requestFail(String[] permissionArray) {
                          SnackBarComponent.showSnackBar(
                              context,
                              fragmentView,
                              R.string.storage_access_required_download,
                              R.string.tab_seeting_butt,
                              view -> GoPageUtil.goSystemSetting(context));
                        }
                      });

              permissionUtil.requestPermissions();
            }
          };

  /**
   * Bulk copy, and the move and remove listeners below, use the same guard as bulk download: an
   * adapter in select mode with at least one selected item. Otherwise the tap does nothing.
   */
  private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllCopyFilesClickListener
      menuAllCopyFilesClickListener =
          () -> {
            if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
              multiCopyFunction();
            }
          };

  private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllMoveFilesClickListener
      menuAllMoveFilesClickListener =
          () -> {
            if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
              multiMoveFunction();
            }
          };

  private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.AllRemoveFilesClickListener
      menuAllRemoveFilesClickListener =
          () -> {
            if (fsInfoRecyclerViewAdapter != null
                && fsInfoRecyclerViewAdapter.getIsSelectMode()
                && fsInfoRecyclerViewAdapter.getItemSelectCount() > 0) {
              multiRemoveFunction();
            }
          };

  /**
   * The item whose download was tapped last in the item menu. Activity results 48 and 49 read its
   * id, name, size and risk flags to build the download.
   */
  private FsInfo tmpDownloadFs;

  /**
   * Each FAB tap reloads the labels and icons from resources and builds a new sheet with
   * initFabBottomSheet. The listener is created with position 0, and its overrides only forward to
   * the BrowseFragment defaults.
   */
  private BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener =
      new BaseDrawerFabInterface.FabButtonClickListener() {
        @Override
        public void onClick() {
          // Fills the inherited itemArray and itemIconArray fields before the sheet is built, on
          // every tap.
          itemArray = context.getResources().getStringArray(R.array.bottom_sheet_dialog_items);
          itemIconArray =
              context.getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);

          fabMenuBottomSheet = initFabBottomSheet();
          fabMenuBottomSheet.setOnItemClickListener(
              new BrowseFragment.BottomSheetListener(0, fabMenuBottomSheet) {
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
      };

  /**
   * The arguments bundle is read in setInitBrowseFolder under the keys fi.id, fi.display,
   * fi.isbackup and fi.isReadOnly.
   */
  public static MyCollectionFragment newInstance(Bundle params) {
    MyCollectionFragment fragment = new MyCollectionFragment();
    fragment.setArguments(params);
    return fragment;
  }

  /**
   * Order matters here. setInitContentView must assign mSwipeRefreshLayout before
   * setInitBrowseFolder calls isRefreshing on it. emptyView is looked up and hidden before the
   * first browse can report an empty folder. The listeners are registered at the end, so the
   * toolbar, FAB, broadcast and result callbacks from baseDrawerActivity reach this fragment.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    baseDrawerActivity.setHomeIsBack(false);
    baseDrawerActivity
        .getSupportActionBar()
        .setTitle(context.getString(R.string.navigate_root_my_collections));

    // browse type of the "my collections" view
    baseDrawerActivity.nowBrowseType = -513;

    // isSameActivity starts as false. refreshData passes it to browseFolder, sort_refresh sets it
    // to true, and browseReturnListener resets it to false.
    this.useSearch = true;
    this.isCircle = false;
    this.isSameActivity = false;
    emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
    emptyView.setVisibility(View.GONE);
    setInitContentView();
    setInitBrowseFolder();

    recyclerView = fragmentView.findViewById(R.id.s_browse_recycler_view);
    initList();

    initFab();
    setMenuClickListener();
    setFabButtonClickListener(fabButtonClickListener);
    setRecyclerViewEventListener(recyclerViewEventListener);
    baseDrawerActivity.setUploadListener(uploadListener);
    baseDrawerActivity.setItemEditListener(itemEditListener);
    baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
    baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
  }

  /**
   * The icon shows the mode that is not active: view mode 1 shows the grid icon, and any other
   * mode shows the list icon. FAB visibility is updated whenever the menu is created.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    MenuItem viewItem = menu.findItem(R.id.list_view_mode);
    if (viewItem != null) {
      if (getViewMode() == 1) {
        viewItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_gridview));
      } else {
        viewItem.setIcon(ContextCompat.getDrawable(context, R.drawable.icon_listview));
      }
    }
    setFabVisibility();
  }

  /**
   * Builds a bottom sheet for the item at the given position. Actions that need the item's place
   * in the list receive the sheet and position stored in the listener.
   */
  @Override
  protected void showItemMenu(int position) {
    super.showItemMenu(position);
    fsMenuBottomSheet = initBottomSheet(position);
    fsMenuBottomSheet.setOnItemClickListener(
        new BrowseFragment.BottomSheetListener(position, fsMenuBottomSheet) {

          private FsMenuBottomSheet fsMenuBottomSheet;
          private int position;

          {
            // The instance initializer copies the sheet and position given to the super
            // constructor into fields of the same names, which the overrides below use.
            this.fsMenuBottomSheet = getBottomSheet();
            this.position = getPosition();
          }

          @Override
          protected void onPermissionSuccess() {
            // Runs once the storage permission is granted and downloads the FsInfo that the sheet
            // holds.
            fsMenuBottomSheet.downloadItem(
                context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
          }

          @Override
          public void onDownloadClick(FsInfo fsInfo) {
            // Stores the item before the default download flow starts, so a later activity result
            // with code 48 or 49 can build its DownloadItem from it.
            tmpDownloadFs = fsInfo;
            super.onDownloadClick(fsInfo);
          }

          @Override
          public void onOpenClick(FsInfo fsInfo) {
            super.onOpenClick(fsInfo);
          }

          @Override
          public void onShare(FsInfo fsInfo) {
            fsMenuBottomSheet.goShareSettingView(
                context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position);
          }

          @Override
          public void onCopyShareLink(FsInfo fsInfo) {
            fsMenuBottomSheet.copyShareLink(
                context, baseDrawerActivity.apiConfig, fsInfo, fsInfoRecyclerViewAdapter, position);
          }

          @Override
          public void onStarClick(FsInfo fsInfo) {
            fsMenuBottomSheet.staredItem(
                context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo);
          }

          @Override
          public void onOfflineClick(FsInfo fsInfo) {
            super.onOfflineClick(fsInfo);
          }

          @Override
          public void onRenameClick(FsInfo fsInfo) {
            fsMenuBottomSheet.renameItem(
                context,
                baseDrawerActivity.apiConfig,
                fsInfoRecyclerViewAdapter,
                fsInfo,
                position,
                inputFileNameDialog,
                browseFolderModel);
          }

          @Override
          public void onDeleteClick(FsInfo fsInfo) {
            fsMenuBottomSheet.deleteItem(
                context,
                baseDrawerActivity.apiConfig,
                fsInfoRecyclerViewAdapter,
                position,
                browseFolderModel);
          }

          @Override
          public void onMessageClick(FsInfo fsInfo) {
            fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
          }

          @Override
          public void onCopyClick(FsInfo fsInfo) {
            // Copy passes the current model's group-aware flag, so the call needs
            // browseFolderModel to be loaded.
            fsMenuBottomSheet.copyItem(
                context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
          }

          @Override
          public void onMoveClick(FsInfo fsInfo) {
            // Records the item being moved. Activity results 899 and 900 later pass moveInfo to
            // moveToByActivityResult.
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
   * A swipe sets the indicator to refreshing explicitly and then reloads through refreshData.
   */
  private void setInitContentView() {
    mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
    mSwipeRefreshLayout.setOnRefreshListener(
        () -> {
          mSwipeRefreshLayout.setRefreshing(true);
          refreshData();
        });
  }

  /**
   * If FolderBrowseHandler reports an error message, only the error dialog is shown and no browse
   * starts. Otherwise the folder comes from the arguments, and fi.id is applied, and the upload
   * folder set, only when it is non-null. Paging starts at page 1 with the app-wide enable flag
   * and page size. Sort field and direction come from the account settings.
   */
  @Override
  protected void setInitBrowseFolder() {
    super.setInitBrowseFolder();
    FolderBrowseHandler folderBrowseHandler =
        new FolderBrowseHandler(context, baseDrawerActivity.apiConfig);
    if (folderBrowseHandler.errorMessage.length() > 0) {
      folderBrowseHandler.showErrorMessage(materialDialogComponent, baseDrawerActivity);
    } else {
      FsInfo fsInfo = new FsInfo();
      if (getArguments().getString("fi.id") != null) {
        fsInfo.id = getArguments().getString("fi.id");
        setUploadFolder(fsInfo.id);
      }
      fsInfo.display = getArguments().getString("fi.display");
      fsInfo.isbackup = getArguments().getString("fi.isbackup");
      fsInfo.isReadOnly = getArguments().getBoolean("fi.isReadOnly", false);

      browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
      browseFolderModel.setBrowsePaging(
          ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
      browseFolderModel.setSort(
          BrowseFolderModel.SortBy.getType(accSetting.browseSort),
          BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));

      if (!mSwipeRefreshLayout.isRefreshing()) {
        // A Handler made without a looper binds to the current thread's looper. A 0 ms delay
        // queues the change to the indicator instead of running it right away.
        new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
      }
      AWSBrowseFolderHelper.getInstance()
          .browseFolder(context, browseFolderModel, null, true, browseReturnListener);
    }
  }

  /**
   * Stores the returned model, rebuilds the options menu and, outside select mode, sets the title.
   * Folder id "0" shows the root collections title, and any other id shows the folder name. A
   * non-empty list is handed to the adapter together with the click and display handlers. A null
   * or empty list hides the recycler and shows the empty view. When ShowSelect is true and the
   * adapter is not in select mode, cancelMultiSelectMode(false) resets the select state.
   */
  @Override
  protected void successBrowseDisplay(BrowseFolderModel newModel, Boolean ShowSelect) {
    super.successBrowseDisplay(newModel, ShowSelect);
    browseFolderModel = newModel;
    baseDrawerActivity.supportInvalidateOptionsMenu();
    if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
      if (browseFolderModel.getBrowseFolderId().equals("0")) {
        baseDrawerActivity
            .getSupportActionBar()
            .setTitle(context.getString(R.string.navigate_root_my_collections));
      } else {
        baseDrawerActivity
            .getSupportActionBar()
            .setTitle(newModel.getBrowseFolderName());
      }
    }
    if (newModel.getFsInfos() != null && newModel.getFsInfos().size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      fsInfoRecyclerViewAdapter.setList(newModel.getFsInfos());
      fsInfoRecyclerViewAdapter.notifyDataSetChanged();
      fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
      fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);
    } else {
      recyclerView.setVisibility(View.GONE);
      // isHomeIsBack picks the empty state. When it is true, the empty-folder image is shown with
      // a blank second line. When it is false, the empty-collection image is shown with the extra
      // collection hint.
      showEmptyView(
          context,
          R.id.s_browse_empty_img,
          baseDrawerActivity.isHomeIsBack()
              ? R.drawable.empty_folder
              : R.drawable.empty_mycollection,
          R.id.s_browse_empty_txt1,
          context.getString(R.string.common_folder_no_item_found1)
              + "\n"
              + context.getString(R.string.common_folder_no_item_found2),
          R.id.s_browse_empty_txt2,
          baseDrawerActivity.isHomeIsBack()
              ? ""
              : context.getString(R.string.mycollection_common_no_item_found));
    }
    if (ShowSelect && fsInfoRecyclerViewAdapter != null) {
      if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
        cancelMultiSelectMode(false);
      }
    }
  }

  @Override
  protected void failBrowseDisplay(BrowseFolderModel newModel, String errorMessage) {
    super.failBrowseDisplay(newModel, errorMessage);
    // Only Browse results on page 1 clear the screen, and only when there is an error message or
    // the total count is zero. A failure on page 2, for example, keeps the rows already loaded
    // from page 1. A missing adapter is created empty with the stored recycler mode, so later
    // calls on it have an object to use.
    if (newModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
      if ((errorMessage.length() > 0 || newModel.getPageItemTotalCount() == 0) && (newModel.getBrowsePage() == 1)) {
        recyclerView.setVisibility(View.GONE);
        if (fsInfoRecyclerViewAdapter == null) {
          int recyclerViewMode = SharedPreferencesUtility.getRecyclerViewMode(context);
          fsInfoRecyclerViewAdapter =
              new FsInfoRecyclerViewAdapter(
                  context, new ArrayList<>(), baseDrawerActivity.apiConfig, recyclerViewMode);
          recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
        } else {
          fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
          fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Turns on the indicator, leaves select mode and empties the selection. The list is cleared
   * before the reference is nulled, so any other holder of the same list also sees it empty. With
   * a model loaded, the API config is fetched again for "0", stored on both the activity and the
   * model, and the browse restarts at page 1.
   */
  @Override
  protected void refreshData() {
    super.refreshData();
    if (!mSwipeRefreshLayout.isRefreshing()) {
      mSwipeRefreshLayout.setRefreshing(true);
    }
    cancelMultiSelectMode(true);
    if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getSelectItems() != null) {
      fsInfoRecyclerViewAdapter.getSelectItems().clear();
      fsInfoRecyclerViewAdapter.setSelectItems(null);
    }
    if (browseFolderModel != null) {
      baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg("0");
      browseFolderModel.setApiConfig(baseDrawerActivity.apiConfig);
      browseFolderModel.setBrowsePage(1);
      AWSBrowseFolderHelper.getInstance()
          .browseFolder(context, browseFolderModel, null, isSameActivity, browseReturnListener);
    }
  }

  /**
   * Rebuilds the model for the same folder id and name with isbackup set to "0" and read-only off.
   * Sort field and direction are read again from the account settings. isSameActivity is set to
   * true and carried into the browse that refreshData starts. The list is emptied first so old
   * rows are not shown under the new order.
   */
  @Override
  protected void sort_refresh() {
    super.sort_refresh();
    this.isSameActivity = true;
    this.useSearch = true;

    if (fsInfoRecyclerViewAdapter != null) {
      fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
    }

    FsInfo fsInfo = new FsInfo();
    fsInfo.id = browseFolderModel.getBrowseFolderId();
    fsInfo.display = browseFolderModel.getBrowseFolderName();
    fsInfo.isbackup = "0";
    fsInfo.isReadOnly = false;

    browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
    browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
    browseFolderModel.setSort(
        BrowseFolderModel.SortBy.getType(accSetting.browseSort),
        BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
    // Sets the direction again after setSort, using the same settings value.
    browseFolderModel.setSortDirection(
        BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
    emptyView.setVisibility(View.GONE);
    refreshData();
  }

  /**
   * Does nothing while a browse is running, when there is no parent id, or when the parent id is
   * "-5" or "-999". A parent id of 0 or more, or exactly -3, is browsed with
   * changePageBrowseReturnListener. Any other number leaves the screen, with finish() when v is
   * null and onBackPressed() otherwise. For example, "12" opens folder 12, "-7" leaves, and "abc"
   * fails parsing and finishes the activity.
   */
  @Override
  protected void backProcess(View v) {
    super.backProcess(v);
    if (!AWSBrowseFolderHelper.getInstance().isRunning) {
      if (browseFolderModel != null
          && browseFolderModel.getParentFolderId() != null
          && browseFolderModel.getParentFolderId().length() > 0) {
        if (!browseFolderModel.getParentFolderId().equals("-5")
            && !browseFolderModel.getParentFolderId().equals("-999")) {
          try {
            long parentFolderId = Long.parseLong(browseFolderModel.getParentFolderId());
            if (parentFolderId >= 0 || parentFolderId == -3) {
              FsInfo fsInfo = new FsInfo();
              fsInfo.id = browseFolderModel.getParentFolderId();
              fsInfo.display = browseFolderModel.getParentFolderName();
              // The model's boolean backup flag is written back as the string "1" or "0" that
              // FsInfo.isbackup holds.
              fsInfo.isbackup = browseFolderModel.isBackup() ? "1" : "0";
              fsInfo.isReadOnly = browseFolderModel.isReadOnly();
              browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fsInfo);
              browseFolderModel.setBrowsePaging(
                  ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
              browseFolderModel.setSort(
                  BrowseFolderModel.SortBy.getType(accSetting.browseSort),
                  BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
              browseFolderModel.setSortDirection(
                  BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
              // The adapter is emptied before the request so the parent folder does not show the
              // child's rows while it loads.
              if (fsInfoRecyclerViewAdapter != null) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
              }
              if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
              }
              // changePageBrowseReturnListener also updates the home-is-back flag from the new
              // folder id, which the empty view and title rely on.
              AWSBrowseFolderHelper.getInstance()
                  .browseFolder(context, browseFolderModel, null, true, changePageBrowseReturnListener);
            } else {
              if (v == null) {
                baseDrawerActivity.finish();
              } else {
                baseDrawerActivity.onBackPressed();
              }
            }
          } catch (Exception ex) {
            baseDrawerActivity.finish();
          }
        }
      }
    }
  }

  /**
   * Registers all twelve toolbar listeners on the activity. Without this, the activity's menu taps
   * would not reach this fragment's handlers.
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

  @Override
  protected void createFolderFunction() {
    super.createFolderFunction();
    // The create-folder dialog opens only for a loaded, non-backup, writable model of type Browse.
    // In any other case the call has no effect beyond the super method.
    if (browseFolderModel != null
        && !browseFolderModel.isBackup()
        && !browseFolderModel.isReadOnly()
        && browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse) {
      inputFileNameDialog.showCreateCloudFolderDialog(
          baseDrawerActivity.apiConfig, String.valueOf(uploadFolder), null, false);
    }
  }

  /** getBrowseFolder Listener */
  private AWSBrowseFolderHelper.BrowseFolderReturnListener browseReturnListener =
      new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        // A first progress value of 0 updates the title from the current model unless select mode
        // is on. The title uses the root collections string for folder "0" and the folder name
        // otherwise.
        @Override
        public void onProgress(Integer... values) {
          if (values[0] == 0 && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
            if (browseFolderModel.getBrowseFolderId().equals("0")) {
              baseDrawerActivity
                  .getSupportActionBar()
                  .setTitle(context.getString(R.string.navigate_root_my_collections));
            } else {
              baseDrawerActivity
                  .getSupportActionBar()
                  .setTitle(browseFolderModel.getBrowseFolderName());
            }
          }
        }

        @Override
        public void onSuccess(BrowseFolderModel model) {
          // Both flags are cleared before the display update, so a following refreshData passes
          // false for isSameActivity and the next load-more is allowed.
          isBrowsingMore = false;
          isSameActivity = false;
          successBrowseDisplay(model, true);
          mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel model, String msg) {
          isBrowsingMore = false;
          isSameActivity = false;
          failBrowseDisplay(model, msg);
          mSwipeRefreshLayout.setRefreshing(false);
        }

        // An authentication failure renews the token and stops the indicator, but does not touch
        // the list.
        @Override
        public void onFailAuth() {
          isBrowsingMore = false;
          isSameActivity = false;
          renewToken();
          mSwipeRefreshLayout.setRefreshing(false);
        }

        // A connection failure only stops the indicator. isBrowsingMore and isSameActivity keep
        // their current values in this case.
        @Override
        public void onConnectFail() {
          mSwipeRefreshLayout.setRefreshing(false);
        }
      };

  /** getBrowseFolder Listener */
  private AWSBrowseFolderHelper.BrowseFolderReturnListener changePageBrowseReturnListener =
      new AWSBrowseFolderHelper.BrowseFolderReturnListener() {
        // Used for moving between folders and pages. Unlike browseReturnListener, its progress
        // handler also sets home-is-back, to false for folder "0" and true otherwise. Its success
        // and fail handlers leave isBrowsingMore and isSameActivity untouched.
        @Override
        public void onProgress(Integer... values) {
          if (values[0] == 0) {
            if (!fsInfoRecyclerViewAdapter.getIsSelectMode()) {
              if (browseFolderModel.getBrowseFolderId().equals("0")) {
                baseDrawerActivity
                    .getSupportActionBar()
                    .setTitle(context.getString(R.string.navigate_root_my_collections));
              } else {
                baseDrawerActivity
                    .getSupportActionBar()
                    .setTitle(browseFolderModel.getBrowseFolderName());
              }
            }
            // The home-is-back flag is set even while select mode is on. Only the title update is
            // skipped in select mode.
            if (browseFolderModel.getBrowseFolderId().equals("0")) {
              baseDrawerActivity.setHomeIsBack(false);
            } else {
              baseDrawerActivity.setHomeIsBack(true);
            }
          }
        }

        @Override
        public void onSuccess(BrowseFolderModel model) {
          successBrowseDisplay(model, true);
          mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel model, String msg) {
          failBrowseDisplay(model, msg);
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

  private BrowseFragment.RecyclerViewEventListener recyclerViewEventListener =
      new BrowseFragment.RecyclerViewEventListener() {
        // Changing page clears the current rows and shows the indicator before loading nextModel.
        // The result is delivered through changePageBrowseReturnListener.
        @Override
        public void goNextPage(BrowseFolderModel nextModel) {
          if (fsInfoRecyclerViewAdapter != null) {
            fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
          }
          if (!mSwipeRefreshLayout.isRefreshing()) {
            new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0);
          }
          AWSBrowseFolderHelper.getInstance()
              .browseFolder(context, nextModel, null, true, changePageBrowseReturnListener);
        }

        // Load-more passes the adapter's current list as the existing items with false, and uses
        // browseReturnListener, whose handlers clear isBrowsingMore when the page arrives.
        @Override
        public void onLoadMore(BrowseFolderModel nextModel) {
          AWSBrowseFolderHelper.getInstance()
              .browseFolder(
                  context,
                  nextModel,
                  fsInfoRecyclerViewAdapter.getList(),
                  false,
                  browseReturnListener);
        }
      };

  private BroadcastInterface.UploadListener uploadListener =
      new BroadcastInterface.UploadListener() {
        // Last percent that caused a redraw. It is shared by all uploads that report to this
        // listener.
        int nowPercent = 0;

        @Override
        public void onProgress(long upId, String localPath, int percent) {
          AccessLogUtility.showInfoMessage(true, TAG, localPath + ":" + percent + "%", null);
          // The upload id is negated and the local path appended. For example, id 42 with path
          // "/a.jpg" gives "-42/a.jpg".
          String progressId = -1L * upId + localPath;
          // Progress is drawn while AWSUploader has an uploading item, or when percent is 0 or
          // below. The adapter is redrawn only when the percent differs from the last one drawn,
          // so repeated values such as 30 then 30 cause one redraw.
          if (AWSUploader.getUploadingItem() != null || percent <= 0) {
            showUploadingProgress(context, upId, percent, progressId);
            if (percent != nowPercent) {
              fsInfoRecyclerViewAdapter.notifyDataSetChanged();
              nowPercent = percent;
            }
          }
        }

        @Override
        public void onComplete(Bundle rev) {
          // A missing UploadFolder gives -999, which matches neither branch, so the event is
          // ignored. A positive folder must equal the shown folder id as a string, and 0 matches
          // only when folder "0" is shown.
          long nowFolder = rev.getLong("UploadFolder", -999);
          if ((nowFolder > 0
                  && browseFolderModel != null
                  && String.valueOf(nowFolder).equals(browseFolderModel.getBrowseFolderId()))
              || (nowFolder == 0
                  && browseFolderModel != null
                  && browseFolderModel.getBrowseFolderId().equals("0"))) {
            long uploadRow = rev.getLong("UploadRow", -999);
            long fileId = rev.getLong("FileId", -999);
            // The queue placeholder is found by the negated row id. For example, UploadRow 5 looks
            // for an upload-queue item whose id is "-5". A positive FileId turns that placeholder
            // into the real entry and fetches its details before redrawing. FileId -9999 only
            // redraws. The loop stops at the first match.
            if (uploadRow > 0) {
              uploadRow = uploadRow * -1;
              for (int i = 0; i < fsInfoRecyclerViewAdapter.getList().size(); i++) {
                FsInfo fsInfo = fsInfoRecyclerViewAdapter.getList().get(i);
                if (fsInfo.isUploadQItem && fsInfo.id.equals(String.valueOf(uploadRow))) {
                  if (fileId > 0) {
                    fsInfo.id = String.valueOf(fileId);
                    fsInfo.isReadOnly = false;
                    fsInfo.isUploadQItem = false;
                    GetEntryInfoTask getEntryInfoTask =
                        new GetEntryInfoTask(
                            context, baseDrawerActivity.apiConfig, false, fileId, fsInfo);
                    getEntryInfoTask.setAsyncTaskInterface(
                        new AsyncTaskListener() {
                          @Override
                          public void taskSuccess(Object key, Object fsInfoObj) {
                            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                          }

                          @Override
                          public void taskFail(Object key) {}

                          @Override
                          public void taskOtherProblem(Object key, Object error) {}
                        });
                    getEntryInfoTask.execute();
                  } else if (fileId == -9999) {
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                  }
                  break;
                }
              }
            }
          }
        }
      };

  private BroadcastInterface.OfflineDownloadListener offlineDownloadListener =
      new BroadcastInterface.OfflineDownloadListener() {
        int nowPercent = 0;

        @Override
        public void onProgress(Intent intent) {
          // A missing dlid gives -999. The row is redrawn only when that id is present in
          // ASUSWebstorage.offlineDownloadItems.
          long dlId = intent.getLongExtra("dlid", -999);
          int percent = intent.getIntExtra("percent", 0);
          AccessLogUtility.showInfoMessage(true, TAG, dlId + ":" + percent, null);
          DownloadItem downloadItem = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlId));
          if (downloadItem != null) {
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            if (percent != nowPercent) {
              fsInfoRecyclerViewAdapter.notifyDataSetChanged();
              nowPercent = percent;
            }
          }
        }

        @Override
        public void onComplete(Intent intent) {
          // The message defaults to the server-failure text, and a status that matches none of the
          // four cases, including the -1 default, keeps it. Pressing the dialog's button deletes
          // the offline record for dlid and redraws the list.
          long dlId = intent.getLongExtra("dlid", -999);
          int dlStatus = intent.getIntExtra("dlstatus", -1);
          String errorMsg = context.getString(R.string.dialog_na_server_fail);
          if (dlStatus == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
            errorMsg = context.getString(R.string.cloud_status_224);
          } else if (dlStatus == DownloadModel.DownloadStatus.Fail.getInt()) {
            errorMsg = context.getString(R.string.dialog_na_server_fail);
          } else if (dlStatus == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
            errorMsg = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
          } else if (dlStatus == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
            errorMsg = getString(R.string.package_not_allow_download_message);
          }
          materialDialogComponent.showMessage(
              null,
              errorMsg,
              view -> {
                OfflineFileListHelper.deleteOfflineItem(context, String.valueOf(dlId));
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                materialDialogComponent.dismiss();
              });
          materialDialogComponent.show();
        }
      };

  private BroadcastInterface.ItemEditListener itemEditListener =
      new BroadcastInterface.ItemEditListener() {

        // A finished move or removal reloads the whole folder through refreshData instead of
        // editing rows in place.
        @Override
        public void onMove() {
          refreshData();
        }

        @Override
        public void onRemove() {
          refreshData();
        }
      };

  private ActivityResultListener activityResultListener =
      new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
          // The checks run in order. Code 900 is handled only in select mode, and 901 and 899 only
          // need an adapter. Any other result is dispatched only when it is RESULT_OK. A 900
          // result outside select mode falls through to the last branch, which lists no 900 case,
          // so it is dropped.
          if (fsInfoRecyclerViewAdapter != null
              && fsInfoRecyclerViewAdapter.getIsSelectMode()
              && requestCode == 900) {
            if (resultCode == Activity.RESULT_OK && data != null) { // 移動完成
              Bundle extras = data.getExtras();
              if (extras != null) {
                String currentTargetFolder = extras.getString("currentTargetFolder", null);
                // For 900 the group-aware flag defaults to true when missing. The 899 and 901
                // branches use getBoolean's false default.
                boolean isGroupAware = extras.getBoolean("isgroupaware", true);
                BrowseActivityUtility.moveToByActivityResult(
                    context,
                    baseDrawerActivity.apiConfig,
                    fsInfoRecyclerViewAdapter,
                    currentTargetFolder,
                    isGroupAware,
                    900,
                    moveInfo,
                    browseFolderModel.getBrowseFolderId());
              }
            }
          } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
            if (resultCode == Activity.RESULT_OK && data != null) {
              Bundle extras = data.getExtras();
              if (extras != null) {
                ArrayList<String> fileIds = extras.getStringArrayList("fileIds");
                ArrayList<String> folderIds = extras.getStringArrayList("folderIds");
                String currentTargetFolder = extras.getString("currentTargetFolder");
                boolean isGroupAware = extras.getBoolean("isgroupaware");
                String provideUserId = extras.getString("provide_user_id");
                String owner = extras.getString("owner");
                // Select mode is left before the copy starts. The copy uses ids from the result,
                // not the adapter's selection.
                cancelMultiSelectMode(true);
                BrowseActivityUtility.copyToByActivityResult(
                    context,
                    baseDrawerActivity.apiConfig,
                    fsInfoRecyclerViewAdapter,
                    fileIds,
                    folderIds,
                    currentTargetFolder,
                    isGroupAware,
                    provideUserId,
                    owner);
              }
            }
          } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
            if (resultCode == Activity.RESULT_OK && data != null) { // 移動完成
              Bundle extras = data.getExtras();
              if (extras != null) {
                String currentTargetFolder = extras.getString("currentTargetFolder");
                boolean isGroupAware = extras.getBoolean("isgroupaware");
                BrowseActivityUtility.moveToByActivityResult(
                    context,
                    baseDrawerActivity.apiConfig,
                    fsInfoRecyclerViewAdapter,
                    currentTargetFolder,
                    isGroupAware,
                    899,
                    moveInfo,
                    browseFolderModel.getBrowseFolderId());
              }
            }
          } else if (resultCode == Activity.RESULT_OK) {
            // Code 8 uploads the picked files, codes 0 to 3 upload a capture, and codes 48 to 50
            // save a download to the location the user picked.
            if (requestCode == 8) {
              startUploadFileFunction(data);
            } else if (requestCode == 0
                || requestCode == 1
                || requestCode == 2
                || requestCode == 3) {
              Uri fileUri = null;
              // An "output" string in the result's extras is parsed as the media URI. Without
              // one, the path MediaUtility prepared for the capture is used instead.
              if (data != null && (data.getExtras() != null) && data.getExtras().getString("output") != null) {
                fileUri = Uri.parse(data.getExtras().getString("output"));
              } else {
                fileUri = MediaUtility.getMediaPathUri();
              }
              // The capture is passed to the media scanner before its upload starts, so the system
              // media index includes the new file.
              MediaScannerConnection.scanFile(
                  context.getApplicationContext(), new String[] {fileUri.toString()}, null, null);
              startUploadMediaFunction(requestCode, fileUri);
            } else if (requestCode == 48 || requestCode == 49 || requestCode == 50) {
              // The picked location arrives as the result's data URI. On KitKat and later,
              // persistable read and write access is taken so the download can keep writing to it.
              Uri uri = data.getData();
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int takeFlags =
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
              }
              DownloadItem item = new DownloadItem();
              // 48 downloads the single file in tmpDownloadFs, 49 downloads tmpDownloadFs as a
              // folder, and 50 downloads the bulk selection. Each case sets its own
              // DownloadService.downloadType: 1, 2 or 3.
              switch (requestCode) {
                case 48:
                  item.fileid = Long.parseLong(tmpDownloadFs.id);
                  item.userid = baseDrawerActivity.apiConfig.userid;
                  item.homeid = baseDrawerActivity.apiConfig.deviceId;
                  item.filename = tmpDownloadFs.display;
                  item.size = tmpDownloadFs.fsize;
                  item.fileuploadtime = tmpDownloadFs.fileUploadTime;
                  item.areaid = 0;
                  // These checks run in sequence, so a later flag overwrites an earlier one. For
                  // example, a file flagged both as a risk and as infected ends with ISINFECTED.
                  if (tmpDownloadFs.isprivacyrisk) {
                    item.status = DownloadItem.PRIVACY_RISK;
                  }
                  if (tmpDownloadFs.isprivacysuspect) {
                    item.status = DownloadItem.PRIVACY_SUSPECT;
                  }
                  if (tmpDownloadFs.isinfected) {
                    item.status = DownloadItem.ISINFECTED;
                  }
                  // The chosen location is remembered as lastDownloadPath for 48 and 49. Case 50
                  // leaves it unchanged.
                  ASUSWebstorage.lastDownloadPath = uri.toString();
                  DownloadService.downloadType = 1;
                  AddDownloadTask task =
                      new AddDownloadTask(
                          context,
                          uri.toString(),
                          item,
                          baseDrawerActivity.apiConfig.userid,
                          item.filename);
                  task.execute();
                  break;
                case 49:
                  FsInfo fs = tmpDownloadFs;
                  FsInfo[] downloadFs = {fs};
                  ASUSWebstorage.lastDownloadPath = uri.toString();
                  DownloadService.downloadType = 2;
                  FolderDownloadProcessTask folderDownloadProcessTask =
                      new FolderDownloadProcessTask(
                          context,
                          0,
                          baseDrawerActivity.apiConfig,
                          downloadFs,
                          uri.toString());
                  folderDownloadProcessTask.execute();
                  break;
                case 50:
                  MultiDWModel multiDWModel = new MultiDWModel();
                  multiDWModel.area = 0;
                  // The bulk download reads the file and folder lists held in
                  // BrowseActivityUtility's static fields, with area 0 and the picked URI as the
                  // path.
                  multiDWModel.fileInfos = BrowseActivityUtility.fsInfos;
                  multiDWModel.folderInfos = BrowseActivityUtility.folderInfos;
                  multiDWModel.path = uri.toString();
                  DownloadService.downloadType = 3;
                  MultiDownloadHandler multiDownloadHandler =
                      new MultiDownloadHandler(context, baseDrawerActivity.apiConfig, multiDWModel);
                  multiDownloadHandler.action();
                  break;
              }
            }
          }
        }
      };
}
