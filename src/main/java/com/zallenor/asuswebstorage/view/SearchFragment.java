/*
 * Runs a search screen inside the drawer activity. It has a search bar in the options menu, a list
 * of past queries stored in SQLite, and a result list. Results come either from the local
 * offline-file table or from paged server searches through AWSSearchItemHelper. A submitted query
 * is saved to history, then searchInputText builds a BrowseFolderModel and hands it to the helper;
 * the helper's listener routes the outcome into successBrowseDisplay or failBrowseDisplay, and
 * reaching the list end requests the next page through the display handler and
 * recyclerViewEventListener. The fields bufferText, list, shareType and tmpDownloadFs carry state
 * between these steps, while the activity's orgBrowseType selects the hint text, the back target
 * and offline versus server search. Folder results open SearchBrowseFragment with the same search
 * state, and move, copy, download and offline-download results return through listeners registered
 * in onActivityCreated.
 */
package com.zallenor.asuswebstorage.view;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.view.ActivityResultListener;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.model.SearchHistoryModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.sqlite.helper.SearchHistoryHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.viewadapter.SearchHistoryViewAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no list or model fields of its own. It reuses the parent's recyclerView,
 * fsInfoRecyclerViewAdapter, browseFolderModel, emptyView, isBrowsingMore, moveInfo and dialog
 * components, which initList, searchInputText and the callbacks below assign.
 */
public class SearchFragment extends BrowseFragment {
    public static final String TAG = "SearchFragment";
    private static final int MODE_NORMAL = 0;
    private static final int MODE_ADV = 1;

    private SearchHistoryViewAdapter searchHistoryViewAdapter;
    private SearchView searchView;
    private TextView historyTitle;
    private RecyclerView hostoryView;
    /**
     * Read from the share_type argument, or -1 when that key is absent. It is forwarded to
     * SearchBrowseFragment and passed to shareCollaborationBtFunction when the user backs out of a
     * collaboration search.
     */
    private int shareType;
    /**
     * Holds the last submitted query. onActivityCreated replaces the empty default with the
     * search_text_buffer argument, which is null when that key is missing. initSearchView
     * resubmits it when it is non-empty, so a search restored from a folder view runs again at
     * once.
     */
    private String bufferText = "";
    /**
     * Holds the ancestor ids from the arguments. They are attached to every BrowseFolderModel, for
     * both the first page and load-more requests, and are passed on unchanged when a folder result
     * is opened.
     */
    private ArrayList<String> list;
    /**
     * Set in onDownloadClick before the parent handles the click. The request-code 48 and 49
     * branches of activityResultListener read this field after the destination picker returns, so
     * it must still point at the chosen item at that time.
     */
    private FsInfo tmpDownloadFs;

    /**
     * The bundle should carry the keys read in onActivityCreated. Missing int keys fall back to
     * the defaults given there, while missing ancestor_ids and search_text_buffer become null.
     */
    public static SearchFragment newInstance(Bundle bundle) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The views are looked up and initList builds the adapter before the listeners are handed
        // to the activity. A result or download callback therefore finds fsInfoRecyclerViewAdapter
        // already built.
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(true);
        // Marks the activity as showing this search with the code -523. It also keeps the caller's
        // browse type (default -511), which the back listener, the hint text and
        // offline-versus-server search switch on.
        baseDrawerActivity.nowBrowseType = -523;
        baseDrawerActivity.orgBrowseType = getArguments().getInt("org_browse_type", -511);
        shareType = getArguments().getInt("share_type", -1);
        bufferText = getArguments().getString("search_text_buffer");
        list = getArguments().getStringArrayList("ancestor_ids");
        emptyView = fragmentView.findViewById(R.id.s_browse_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        setInitContentView();
        initList();
        setMenuClickListener();
        setRecyclerViewEventListener(recyclerViewEventListener);
        baseDrawerActivity.setActivityResultCallbackListener(activityResultListener);
        baseDrawerActivity.setOfflineDownloadListener(offlineDownloadListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the stored origin type so that the value from this search does not stay on the
        // activity after the fragment is gone.
        baseDrawerActivity.orgBrowseType = -1;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The SearchView lives in the options menu, so it can be configured only once the menu
        // exists. Any buffered query is resubmitted from there, not from onActivityCreated.
        initSearchView(menu);
    }

    @Override
    protected void showItemMenu(int position) {
        // Builds a bottom sheet for the row at position and maps each action to a
        // FsMenuBottomSheet call that uses this fragment's adapter, API config and model. The open
        // and offline actions defer to the parent listener, and download defers to it after
        // recording the item.
        super.showItemMenu(position);
        fsMenuBottomSheet = initBottomSheet(position);
        fsMenuBottomSheet.setOnItemClickListener(new BrowseFragment.BottomSheetListener(position, fsMenuBottomSheet) {
            // Captures the sheet and position from the parent listener when this anonymous
            // listener is built. These fields shadow the fragment's own fsMenuBottomSheet field,
            // so each callback acts on the sheet it was created for.
            private FsMenuBottomSheet  fsMenuBottomSheet = getBottomSheet();
            private int position = getPosition();
            @Override
            protected void onPermissionSuccess() {
                // Downloads the sheet's current FsInfo with the activity's API config.
                fsMenuBottomSheet.downloadItem(context, baseDrawerActivity.apiConfig, fsMenuBottomSheet.getFsInfo());
            }

            @Override
            public void onDownloadClick(FsInfo fsInfo) {
                // The item is recorded first because the download destination result is handled
                // later, in activityResultListener, which reads tmpDownloadFs rather than the
                // sheet.
                tmpDownloadFs = fsInfo;
                super.onDownloadClick(fsInfo);
            }

            @Override
            public void onOpenClick(FsInfo fsInfo) {
                super.onOpenClick(fsInfo);
            }

            @Override
            public void onShare(FsInfo fsInfo) {
                // Passes the adapter and the row position so the share settings can refer back to
                // this row.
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
                // Rename needs the shared input dialog created in setInitContentView and the
                // current model, besides the row position.
                fsMenuBottomSheet.renameItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fsInfo, position, inputFileNameDialog, browseFolderModel);
            }

            @Override
            public void onDeleteClick(FsInfo fsInfo) {
                // Delete works by row position on the adapter, with browseFolderModel supplying
                // the current browse context.
                fsMenuBottomSheet.deleteItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, browseFolderModel);
            }

            @Override
            public void onMessageClick(FsInfo fsInfo) {
                fsMenuBottomSheet.goMessageView(context, baseDrawerActivity.apiConfig, fsInfo);
            }

            @Override
            public void onCopyClick(FsInfo fsInfo) {
                // Reads isGroupAware from browseFolderModel. That model exists only after
                // searchInputText or a successful result has assigned it.
                fsMenuBottomSheet.copyItem(context, baseDrawerActivity.apiConfig, fsInfo, browseFolderModel.isGroupAware());
            }

            @Override
            public void onMoveClick(FsInfo fsInfo) {
                // Stores the item in the parent's moveInfo, which the 899 and 900 branches of
                // activityResultListener pass to moveToByActivityResult once a target folder is
                // picked.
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


    @Override
    protected void initList() {
        listItemDecoration = new DividerListItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.s_browse_recycler_view);
        // This scroll listener only calls the default implementations. Paging is triggered through
        // the adapter's DisplayEventHandler instead.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        historyTitle = (TextView) fragmentView.findViewById(R.id.s_search_history_title);
        hostoryView = (RecyclerView) fragmentView.findViewById(R.id.s_search_history_view);

        historyTitle.setVisibility(View.VISIBLE);
        hostoryView.setVisibility(View.VISIBLE);

        // The adapter starts with an empty list. Search results later replace it through setList,
        // and clicks and load-more events go to the handlers set next.
        fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context, new ArrayList<FsInfo>(), baseDrawerActivity.apiConfig, 1);
        fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewSearchItemDisplayHandler);

        setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter,
                0, new LinearLayoutManager(context),
                null, null, listItemDecoration);
        // The result list is hidden here and made visible by searchFunction, so on entry only the
        // history is shown.
        recyclerView.setVisibility(View.GONE);

        searchHistoryViewAdapter = new SearchHistoryViewAdapter(context, SearchHistoryHelper.getAllHistoryByDESC(context));
        searchHistoryViewAdapter.setOnHistoryItemClickListener(onHistoryItemClickListener);
        hostoryView.setLayoutManager(new LinearLayoutManager(context));
        hostoryView.setAdapter(searchHistoryViewAdapter);

        // Hides the history title and list together when no stored query exists, so an empty
        // heading never appears.
        if (searchHistoryViewAdapter.getItemCount() <= 0) {
            historyTitle.setVisibility(View.GONE);
            hostoryView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void recyclerViewClickAction(int position) {
        // A position of -1 means no row was resolved, so the click is dropped.
        if (position == -1) {
            return;
        }
        if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null) {
            return;
        }

        FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);
        // Skips rows whose entryType is BrowseMore, NUll, Separate, Process or SearchMore, so none
        // of these start navigation or a file open.
        if (fi.entryType == FsInfo.EntryType.BrowseMore ||
                fi.entryType == FsInfo.EntryType.NUll ||
                fi.entryType == FsInfo.EntryType.Separate ||
                fi.entryType == FsInfo.EntryType.Process ||
                fi.entryType == FsInfo.EntryType.SearchMore) {
            return;
        }

        // Folders open inside the search flow. Every other entry type is treated as a file and is
        // opened after storage permissions are granted.
        if (fi.entryType == FsInfo.EntryType.Folder) {

            // This Intent only carries extras. Its bundle becomes the arguments of
            // SearchBrowseFragment, including search_text_buffer, org_browse_type, share_type and
            // ancestor_ids, so that fragment can later rebuild this search in a new
            // SearchFragment.
            Intent intent = new Intent();
            intent.putExtra("FromWhere", "Search");
            intent.putExtra("fi.display", fi.display);
            intent.putExtra("fi.id", fi.id);
            intent.putExtra("fi.isbackup", fi.isbackup);
            intent.putExtra("search_text_buffer", bufferText);
            intent.putExtra("org_browse_type", baseDrawerActivity.orgBrowseType);
            intent.putExtra("share_type", shareType);
            intent.putExtra("ancestor_ids", list);
            baseDrawerActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainFragment, SearchBrowseFragment.newInstance(intent.getExtras()))
                    .commit();
        } else {
            // Both storage permissions are requested before a file is opened.
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            permissionUtil = new PermissionUtil(this, permissions, new PermissionUtil.RequestListener() {
                @Override
                public void requestSuccess() {
                    // Files flagged as a privacy risk or suspect are blocked with a message only
                    // when enablePrivacyRiskAlarm is 1. Infected files never open here: they hit
                    // either this branch or the next one. Anything else opens through
                    // BrowseActivityUtility.
                    if ((fi.isprivacyrisk || fi.isprivacysuspect)
                            && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm == 1) {

                        materialDialogComponent.showMessage(
                                context.getString(R.string.file_long_click_open),
                                fi.isprivacyrisk ? context.getString(R.string.omniprotect_a_sensitive_nodownload) : context.getString(R.string.omniprotect_a_doubts_nodownload),
                                context.getString(R.string.Btn_confirm));
                        materialDialogComponent.show();

                    } else if (fi.isinfected) {
                        materialDialogComponent.showMessage(
                                context.getString(R.string.file_long_click_open),
                                context.getString(R.string.data_infected_download_deny),
                                context.getString(R.string.Btn_confirm));
                        materialDialogComponent.show();
                    } else {
                        BrowseActivityUtility.openFile(context, baseDrawerActivity.apiConfig, fi);
                    }
                }

                @Override
                public void requestFail(String[] deniedPermissions) {
                    // When permission is denied, a snack bar explains why storage is needed, and
                    // its action opens the system settings page.
                    SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, view -> GoPageUtil.goSystemSetting(context));
                }
            });
            permissionUtil.requestPermissions();
        }
    }

    @Override
    protected boolean recyclerViewLongClickAction(int position) {
        return true;
    }

    ///////////////////////////////////////////////////////////
    //// Init Contoll ////////////////////////////////////////
    ///////////////////////////////////////////////////////////
    private void setInitContentView() {
        // Created once and shared by the rename action in the bottom sheet.
        inputFileNameDialog = new InputFileNameDialog(context);
        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh does nothing here: the listener just switches the spinner off again. The
        // spinner is only driven by searchInputText and the search listeners.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mSwipeRefreshLayout.setRefreshing(false));
    }

    ///////////////////////////////////////////////////////////
    //// Overide Function ////////////////////////////////////
    ///////////////////////////////////////////////////////////
    @Override
    protected void successBrowseDisplay(BrowseFolderModel model, Boolean resetSelectMode) {
        // Keeps the returned model so later paging and menu actions use its offset and folder. If
        // the model has no items, the list is hidden and the empty view shows the message built
        // from bufferText.
        super.successBrowseDisplay(model, resetSelectMode);
        browseFolderModel = model;
        if (model.getFsInfos().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fsInfoRecyclerViewAdapter.setList(model.getFsInfos());
            fsInfoRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView(context, R.id.s_browse_empty_img, R.drawable.empty_folder, R.id.s_browse_empty_txt1, String.format(context.getString(R.string.aty_search_result_null), bufferText), R.id.s_browse_empty_txt2, "");
        }
    }

    @Override
    protected void failBrowseDisplay(BrowseFolderModel model, String errorMessage) {
        // For a search that failed or came back with no items, the rows are cleared only when the
        // offset is 0. A failure on a later page leaves the rows already shown in place.
        super.failBrowseDisplay(model, errorMessage);
        if (model.getBrowseType() == BrowseFolderModel.BrowseType.Search &&
                (errorMessage.length() > 0 || model.getPageItemTotalCount() <= 0)) {
            if (model.getSearchOffset() == 0) {
                fsInfoRecyclerViewAdapter.setList(new ArrayList<>());
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns to the section the search was opened from by switching on orgBrowseType. -516 and
     * -521 both go to the collaboration view with shareType, and any code not listed leaves the
     * back click without effect.
     */
    public BaseDrawerToolbarInterface.BackClickListener backClickListener = new BaseDrawerToolbarInterface.BackClickListener() {
        public void onClick() {
            if (baseDrawerActivity.orgBrowseType == -511) {
                baseDrawerActivity.mSyncBtFunction(null);
            } else if (baseDrawerActivity.orgBrowseType == -512) {
                baseDrawerActivity.mBackupBtFunction(null);
            } else if (baseDrawerActivity.orgBrowseType == -513) {
                baseDrawerActivity.mCollectionBtFunction(null);
            } else if (baseDrawerActivity.orgBrowseType == -525) {
                baseDrawerActivity.mProjectSpaceBtFunction(null);
            } else if (baseDrawerActivity.orgBrowseType == -516 ||
                    baseDrawerActivity.orgBrowseType == -521) {
                baseDrawerActivity.shareCollaborationBtFunction(shareType);
            } else if (baseDrawerActivity.orgBrowseType == -526) {
                baseDrawerActivity.offlineBtFunction(null);
            }
        }
    };

    /**
     * isBrowsingMore allows only one page request at a time, and every result callback except
     * onProgress clears it. Each request moves the offset forward by one page: for example, offset
     * 0 with a page size of 20 asks for items from offset 20. Sorting is reapplied from accSetting
     * before each request.
     */
    FsInfoRecyclerViewAdapter.DisplayEventHandler recyclerViewSearchItemDisplayHandler = new FsInfoRecyclerViewAdapter.DisplayEventHandler() {
        @Override
        public boolean onLoadMoreEvent() {
            if (!isBrowsingMore) {
                isBrowsingMore = true;
                browseFolderModel.setSearchPaging(ASUSWebstorage.fbPageEnable, browseFolderModel.getSearchOffset() + ASUSWebstorage.fbPageSize, ASUSWebstorage.fbPageSize);
                browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                recyclerViewEventListener.onLoadMore(browseFolderModel);
            }
            return false;
        }
    };

    /**
     * Handles the first page of a new search. Each outcome clears isBrowsingMore and stops the
     * spinner that searchInputText started. An auth failure calls renewToken and does not update
     * the list.
     */
    private AWSSearchItemHelper.SearchReturnListener searchReturnListener =
            new AWSSearchItemHelper.SearchReturnListener() {
                @Override
                public void onSuccess(BrowseFolderModel model) {
                    successBrowseDisplay(model, true);
                    isBrowsingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFail(BrowseFolderModel model, String errorMessage) {
                    failBrowseDisplay(model, errorMessage);
                    isBrowsingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailAuth() {
                    renewToken();
                    isBrowsingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onProgress(Integer... integers) {

                }
            };

    /**
     * Handles later pages requested by onLoadMore. It routes them into the same display methods as
     * the first page, and failBrowseDisplay keeps existing rows because the offset is then
     * non-zero.
     */
    private AWSSearchItemHelper.SearchReturnListener searchMoreReturnListener =
            new AWSSearchItemHelper.SearchReturnListener() {
                @Override
                public void onSuccess(BrowseFolderModel model) {
                    successBrowseDisplay(model, true);
                    isBrowsingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFail(BrowseFolderModel model, String errorMessage) {
                    failBrowseDisplay(model, errorMessage);
                    isBrowsingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailAuth() {
                    renewToken();
                    isBrowsingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onProgress(Integer... integers) {

                }
            };

    /**
     * goNextPage does nothing in search. onLoadMore passes the adapter's current list to the
     * helper, whereas the first-page search in searchInputText passes null.
     */
    private BrowseFragment.RecyclerViewEventListener recyclerViewEventListener = new BrowseFragment.RecyclerViewEventListener() {
        @Override
        public void goNextPage(BrowseFolderModel downloader) {

        }

        @Override
        public void onLoadMore(BrowseFolderModel downloader) {
            // onLoadMoreEvent passes browseFolderModel itself as the downloader argument, so
            // setting ancestors on the field reaches the model that is searched.
            browseFolderModel.setAncestorIds(list);
            AWSSearchItemHelper.getInstance().searchItem(context, downloader, fsInfoRecyclerViewAdapter.getList(), searchMoreReturnListener);
        }
    };

    private SearchHistoryViewAdapter.OnHistoryItemClickListener onHistoryItemClickListener = new SearchHistoryViewAdapter.OnHistoryItemClickListener() {
        public void onItemClick(String historyStr) {
            // Submitting with true runs the whole onQueryTextSubmit path, so the chosen history
            // entry is length-checked, saved again and searched.
            searchView.setQuery(historyStr, true);
        }

        public void onRemoveHistoryClick(String historyStr, int position) {
            // The entry is removed from the database and from the adapter by position. When it was
            // the last one, the history heading and list are hidden.
            SearchHistoryHelper.deleteHistory(context, historyStr);
            searchHistoryViewAdapter.removeItem(position);

            if (searchHistoryViewAdapter.getItemCount() <= 0) {
                historyTitle.setVisibility(View.GONE);
                hostoryView.setVisibility(View.GONE);
            }
        }
    };

    private void setMenuClickListener() {
        baseDrawerActivity.setBackClickListener(backClickListener);
    }

    /**
     * Expects the menu to hold menu_search_view with a SearchView action view. It styles the text
     * and close button, expands the view with focus, chooses a hint, installs the query listener
     * and then resubmits any buffered query.
     */
    private void initSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search_view);
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();

        EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(ContextCompat.getColor(context, R.color.card_background));
        searchPlate.setTextColor(ContextCompat.getColor(context, R.color.card_background));

        // In the security app build, the field is restricted through
        // setEditTextInhibitInputSpeChat.
        if (ConfigUtility.isSecurityApp(context))
            ASUSWebstorage.setEditTextInhibitInputSpeChat(searchPlate);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(ContextCompat.getColor(context, R.color.card_background));
        // Clears the text only while no search is running. Clearing fires onQueryTextChange with
        // empty text, which hides results and shows the history again.
        closeButton.setOnClickListener(v -> {
            if (!AWSSearchItemHelper.getInstance().isRunning) {
                EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                et.setText("");
            }
        });

        // Uses reflection to set the private TextView field mCursorDrawableRes to 0. Any exception
        // from the reflective access is swallowed, so the search bar still initialises.
        try {
            // Reset the cursor drawable resource of the search text field to 0
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchView.findViewById(R.id.search_src_text), 0);
        } catch (Exception e) {
        }

        searchView.setSearchableInfo(searchManager.getSearchableInfo(baseDrawerActivity.getComponentName()));
        // Expands the field at once and requests focus so the user can type as soon as the screen
        // appears. The maximum width lets the field use the full toolbar.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setMaxWidth(java.lang.Integer.MAX_VALUE);

        // The security app hint takes priority, and after that the hint follows the origin type.
        // Origin codes not listed keep the SearchView's default hint.
        if (ConfigUtility.isSecurityApp(context))
            searchView.setQueryHint(getString(R.string.gov_search_reservewords));
        else if (baseDrawerActivity.orgBrowseType == -511)
            searchView.setQueryHint(context.getString(R.string.Search_title_mysynfolder));
        else if (baseDrawerActivity.orgBrowseType == -512)
            searchView.setQueryHint(context.getString(R.string.Search_title_Backed_up_Data));
        else if (baseDrawerActivity.orgBrowseType == -513)
            searchView.setQueryHint(context.getString(R.string.Search_title_My_Collection));
        else if (baseDrawerActivity.orgBrowseType == -516 || baseDrawerActivity.orgBrowseType == -521)
            searchView.setQueryHint(context.getString(R.string.Search_title_collaboration_folder));
        else if(baseDrawerActivity.orgBrowseType == -526)
            searchView.setQueryHint(context.getString(R.string.offline_search_title));
        else if(baseDrawerActivity.orgBrowseType == -525)
            searchView.setQueryHint(context.getString(R.string.search_input_message_projectfolder));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries longer than 255 characters after trimming raise an error dialog.
                // Anything else goes to searchFunction, even a blank query, which searchInputText
                // then ignores. Returning true marks the submit as handled, so SearchView does not
                // launch its own search intent.
                if (query.trim().length() > 255) {
                    AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.cloud_status_213), context.getString(R.string.button_confirm), null);
                } else {
                    searchFunction(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied field resets the screen: results and the empty view are hidden,
                // and history is reloaded from the database and shown if there is any. Other edits
                // wait for a submit.
                if (newText.length() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchHistoryViewAdapter.setList(SearchHistoryHelper.getAllHistoryByDESC(context));
                    hostoryView.setAdapter(searchHistoryViewAdapter);
                    if (searchHistoryViewAdapter.getItemCount() <= 0) {
                        historyTitle.setVisibility(View.GONE);
                        hostoryView.setVisibility(View.GONE);
                    } else {
                        historyTitle.setVisibility(View.VISIBLE);
                        hostoryView.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        // Restores a query handed over in the arguments, for example when the user comes back from
        // a folder view, and submits it straight away.
        if (bufferText != null && bufferText.length() > 0)
            searchView.setQuery(bufferText, true);
    }

    private void searchFunction(String query) {
        // Records the query first, because the empty-result message in successBrowseDisplay
        // formats bufferText.
        bufferText = query;
        historyTitle.setVisibility(View.GONE);
        hostoryView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        baseDrawerActivity.hideKeyBoard();
        // History is written before the search starts, so a query is kept even when the search
        // fails.
        saveToDB(query);
        searchInputText(query);
    }

    /**
     * Keeps at most ten history rows. A query already stored only has its record updated with the
     * current time. A new query is appended while fewer than ten rows exist. Otherwise the first
     * row returned by getAllHistoryByASC is dropped and the table is rewritten: with ten rows,
     * rows 1 to 9 plus the new one are saved, making ten again.
     */
    private void saveToDB(String historyStr) {
        SearchHistoryModel searchHistoryModel = new SearchHistoryModel();
        searchHistoryModel.setSearchText(historyStr);
        searchHistoryModel.setSearchTime(System.currentTimeMillis());

        List<SearchHistoryModel> listHistpry = SearchHistoryHelper.getAllHistoryByASC(context);
        boolean isExist = checkHistoryExist(listHistpry, historyStr);
        if (!isExist) {
            if (listHistpry.size() < 10) {
                SearchHistoryHelper.saveHistory(context, searchHistoryModel);
            } else {
                List<SearchHistoryModel> deleteList = new ArrayList<SearchHistoryModel>();
                for (int i = 1; i < listHistpry.size(); i++) {
                    deleteList.add(listHistpry.get(i));
                }

                deleteList.add(searchHistoryModel);
                SearchHistoryHelper.deleteAllHistory(context);
                SearchHistoryHelper.saveAllHistory(context, deleteList);
            }
        } else {
            // An existing query gets a model carrying the current search time.
            SearchHistoryHelper.updateHistory(context, searchHistoryModel);
        }
    }

    /**
     * Uses an exact, case-sensitive match on the stored search text, and returns false for an
     * empty list.
     */
    private boolean checkHistoryExist(List<SearchHistoryModel> listHistpry, String query) {
        if (listHistpry.size() <= 0)
            return false;

        for (int i = 0; i < listHistpry.size(); i++) {
            if (listHistpry.get(i).getSearchText().equals(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the keyword in the search_input preferences under now_search_text. Blank or null
     * keywords stop there. For the offline origin (-526), it filters the local offline table
     * synchronously; any other origin starts an asynchronous server search. The search option is 1
     * when isFullTxtSearch is 1, and 0 otherwise.
     */
    private void searchInputText(final String keyword) {
        int fsType = 1;
        SharedPreferencesUtility preferencesUtility = new SharedPreferencesUtility(context, "search_input");
        preferencesUtility.setStringValue("now_search_text", keyword);
        if (baseDrawerActivity.apiConfig.isFullTxtSearch == 1)
            fsType = 1;
        else
            fsType = 0;

        if (keyword != null && keyword.length() > 0 && keyword.trim().length() > 0) {
            if (baseDrawerActivity.orgBrowseType == -526){
                // Converts each matching OfflineItem into an FsInfo so the same adapter can show
                // offline and server results.
                ArrayList<OfflineItem> array = OfflineFileListHelper.getOfflineListBySearch(context,baseDrawerActivity.apiConfig.userid,keyword);
                ArrayList<FsInfo> fsInfos = new ArrayList<FsInfo>();
                for(int i=0;i<array.size();i++){
                    fsInfos.add(array.get(i).changeToFsInfo());
                }
                // Shows the empty view with the keyword when nothing matched. The empty list is
                // still handed to the adapter below, so old rows disappear.
                if (emptyView != null && fsInfos.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    showEmptyView(
                            context, R.id.s_browse_empty_img, R.drawable.empty_folder,
                            R.id.s_browse_empty_txt1,
                            String.format(context.getString(R.string.aty_search_result_null), keyword),
                            R.id.s_browse_empty_txt2, ""
                    );
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                fsInfoRecyclerViewAdapter.setList(fsInfos);
                // The listeners are set again together with the new list, so clicks and load-more
                // events keep reaching this fragment.
                fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
                fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewSearchItemDisplayHandler);
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();

            }else {
                Search search = new Search();
                search.setName(keyword);
                search.setSrhopt(String.valueOf(fsType));
                // Compares search.toString() with a fixed string to choose which of two texts the
                // s_browse_empty_txt view gets.
                if (search.toString().equals("0?-?-?1?0?")) {
                    ((TextView) fragmentView.findViewById(R.id.s_browse_empty_txt)).setText(context.getString(R.string.feature_description_04));
                } else {
                    ((TextView) fragmentView.findViewById(R.id.s_browse_empty_txt)).setText(String.format(context.getString(R.string.aty_search_result_null), search.getName()));
                }
                // Each search builds a new model with paging reset to offset 0. Sorting is added
                // only when account settings are loaded.
                browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, search);
                browseFolderModel.setAncestorIds(list);
                browseFolderModel.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);

                if (accSetting != null) {
                    browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
                }
                // Clears the previous results before the request. successBrowseDisplay fills the
                // list and redraws it when results arrive.
                fsInfoRecyclerViewAdapter.setList(new ArrayList<FsInfo>());

                mSwipeRefreshLayout.setRefreshing(true);

                // Passes null as the current list because this is the first page. Results come
                // back through searchReturnListener.
                AWSSearchItemHelper.getInstance().searchItem(context, browseFolderModel, null, searchReturnListener);
            }

        }
    }

    /**
     * Dispatches on the request code. 900, only while the adapter is in select mode, and 899 move
     * moveInfo to the chosen folder. 901 leaves multi-select and copies the returned file and
     * folder ids. 48 queues one DownloadItem, and 49 runs FolderDownloadProcessTask, both writing
     * to the document URI that was returned.
     */
    private ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResultCallBack(int requestCode, int resultCode, Intent data) {
            if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getIsSelectMode() && requestCode == 900) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bd = data.getExtras();
                    if (bd != null) {
                        String targetFolder = bd.getString("currentTargetFolder", null);
                        // For 900, isgroupaware defaults to true when missing. The 899 and 901
                        // branches use getBoolean without a default, which gives false.
                        boolean isgroupaware = bd.getBoolean("isgroupaware", true);
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, targetFolder, isgroupaware, 900, moveInfo,browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 901) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bd = data.getExtras();
                    if (bd != null) {
                        ArrayList<String> fileIds = bd.getStringArrayList("fileIds");
                        ArrayList<String> folderIds = bd.getStringArrayList("folderIds");
                        String targetFolder = bd.getString("currentTargetFolder");
                        boolean isgroupaware = bd.getBoolean("isgroupaware");
                        String provide_user_id = bd.getString("provide_user_id");
                        String owner = bd.getString("owner");
                        cancelMultiSelectMode(true);
                        BrowseActivityUtility.copyToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fileIds, folderIds, targetFolder, isgroupaware, provide_user_id, owner);
                    }
                }
            } else if (fsInfoRecyclerViewAdapter != null && requestCode == 899) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bd = data.getExtras();
                    if (bd != null) {
                        String targetFolder = bd.getString("currentTargetFolder");
                        boolean isgroupaware = bd.getBoolean("isgroupaware");
                        BrowseActivityUtility.moveToByActivityResult(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, targetFolder, isgroupaware, 899, moveInfo,browseFolderModel.getBrowseFolderId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && (requestCode == 48 || requestCode == 49)) {
                final Uri currImageURI = data.getData();
                // On API 19 and later, it keeps read and write access to the chosen URI so the
                // download can still write there after this callback.
                if (Build.VERSION.SDK_INT >= 19) {
                    context.getContentResolver().takePersistableUriPermission(currImageURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                final DownloadItem di = new DownloadItem();
                switch (requestCode) {
                    case 48:
                        // Builds the download record from tmpDownloadFs. The status checks run in
                        // order, so a later flag overrides an earlier one: an item that is both a
                        // privacy risk and infected ends with ISINFECTED.
                        di.fileid = Long.parseLong(tmpDownloadFs.id);
                        di.userid = baseDrawerActivity.apiConfig.userid;
                        di.homeid = baseDrawerActivity.apiConfig.deviceId;
                        di.filename = tmpDownloadFs.display;
                        di.size = tmpDownloadFs.fsize;
                        di.fileuploadtime = tmpDownloadFs.fileUploadTime;
                        di.areaid = 0;
                        if(tmpDownloadFs.isprivacyrisk) {
                            di.status= DownloadItem.PRIVACY_RISK;
                        }
                        if(tmpDownloadFs.isprivacysuspect){
                            di.status= DownloadItem.PRIVACY_SUSPECT;
                        }
                        if(tmpDownloadFs.isinfected){
                            di.status = DownloadItem.ISINFECTED;
                        }
                        ASUSWebstorage.lastDownloadPath = currImageURI.toString();
                        DownloadService.downloadType = 1;
                        // When the size is -2, the entry info is fetched first, and the download
                        // is queued only once that succeeds with the real size. A failure shows a
                        // toast and queues nothing.
                        if (di.size == -2) {
                            GetEntryInfoTask getEntryInfoTask = new GetEntryInfoTask(context,baseDrawerActivity.apiConfig,false, di.fileid);
                            getEntryInfoTask.setAsyncTaskInterface(new AsyncTaskListener() {
                                @Override
                                public void taskSuccess(Object tag, Object result) {
                                    FsInfo fi = (FsInfo) result;
                                    di.size = fi.fsize;
                                    AddDownloadTask addDownloadTask = new AddDownloadTask(context, currImageURI.toString(), di, baseDrawerActivity.apiConfig.userid, di.filename);
                                    addDownloadTask.execute(null, (Void[]) null);
                                }

                                @Override
                                public void taskFail(Object tag) {
                                    Toast.makeText(context,R.string.fail_msg,Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void taskOtherProblem(Object tag, Object result) {
                                    Toast.makeText(context,R.string.fail_msg,Toast.LENGTH_LONG).show();
                                }
                            });
                            getEntryInfoTask.execute(null, (Void[]) null);
                        } else {
                            AddDownloadTask addDownloadTask = new AddDownloadTask(context, currImageURI.toString(), di, baseDrawerActivity.apiConfig.userid, di.filename);
                            addDownloadTask.execute(null, (Void[]) null);
                        }
                        break;
                    case 49:
                        // The folder task takes an array, so the single chosen item is wrapped in
                        // a one-element array and written under the chosen URI.
                        FsInfo[] fsInfos = new FsInfo[]{tmpDownloadFs};
                        ASUSWebstorage.lastDownloadPath = currImageURI.toString();
                        DownloadService.downloadType = 2;
                        FolderDownloadProcessTask fdpt = new FolderDownloadProcessTask(context, 0, baseDrawerActivity.apiConfig, fsInfos, currImageURI.toString());
                        fdpt.execute(null, (Void[]) null);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private BroadcastInterface.OfflineDownloadListener offlineDownloadListener = new BroadcastInterface.OfflineDownloadListener() {
        // Remembers the last reported percentage, shared across all downloads this listener hears
        // about.
        int nowPercent = 0;
        @Override
        public void onProgress(Intent intent) {
            // Progress for ids not found in offlineDownloadItems is ignored. For known ids the
            // list is redrawn so the rows can reflect the progress.
            long dlid = intent.getLongExtra("dlid",-999);
            int percent = intent.getIntExtra("percent",0);
                AccessLogUtility.showInfoMessage(true,TAG,dlid+":"+percent,null);
                DownloadItem di = ASUSWebstorage.offlineDownloadItems.get(String.valueOf(dlid));
                if(di==null)
                return;
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                if(percent!=nowPercent){
                    fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                    nowPercent = percent;
                }
        }

        @Override
        public void onComplete(Intent intent) {
            // Maps the reported status to a message, and any status not listed gets the
            // server-failure text. Confirming the dialog deletes the offline record for dlid and
            // redraws the list.
            long dlid = intent.getLongExtra("dlid",-999);
            int status = intent.getIntExtra("dlstatus",-1);
            String message = "";
            if (status == DownloadModel.DownloadStatus.NotEnoughSpace.getInt()) {
                message = context.getString(R.string.cloud_status_224);
            } else if (status == DownloadModel.DownloadStatus.Fail.getInt()) {
                message = context.getString(R.string.dialog_na_server_fail);
            } else if (status == DownloadModel.DownloadStatus.NoNetwork.getInt()) {
                message = context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg);
            } else if (status == DownloadModel.DownloadStatus.NotInDownloadWhiteList.getInt()) {
                message = context.getString(R.string.package_not_allow_download_message);
            }else {
                message = context.getString(R.string.dialog_na_server_fail);
            }
            materialDialogComponent.showMessage(null, message, v-> {
                OfflineFileListHelper.deleteOfflineItem(context,String.valueOf(dlid));
                fsInfoRecyclerViewAdapter.notifyDataSetChanged();
                materialDialogComponent.dismiss();
            });
            materialDialogComponent.show();
        }
    };
}
