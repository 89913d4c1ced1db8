/*
 * Lets the user pick a destination folder in a cloud folder tree and hands it back to the calling
 * screen through setResult. onCreate reads an operation code and any file and folder ids from the
 * intent, sets up the views, and opens the my-sync-folder root. loadFolder and item clicks each
 * build a BrowseFolderModel and pass it to the browse helper with browseCallback; on success
 * onFolderLoaded filters the entries, sets the title and fills the list. currentFolder holds the
 * folder being shown, and collabDepth and projectSpaceDepth count levels below the collaboration
 * and project-space roots so that handleBack knows when to reload a root. confirmFunction puts the
 * current folder into a result Bundle whose contents depend on the operation code.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.ansytask.LoginTask;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.viewadapter.FolderListAdapter;
import com.zallenor.asuswebstorage.utility.ScreenUtilily;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class TargetFolderSelectActivity extends BaseToolbarActivity {

    /**
     * List of entries for the folder being shown; it is hidden while the root chooser (selectArea)
     * is visible and when a folder has no entries.
     */
    private RecyclerView folderList;
    private View emptyMsgView;
    private ImageView emptyImageView;
    /**
     * Root chooser panel. Its visibility drives handleBack, which either restores it or finishes,
     * and onPrepareOptionsMenu, which picks the menu item from it.
     */
    private LinearLayout selectArea;
    /**
     * Holds the confirm controls. It is hidden at the collaboration and project-space roots, at
     * the chooser, and inside collaboration folders whose privilege is "44".
     */
    private LinearLayout selectBtnArea;

    /**
     * The values 1, 2, 3 and 6 are also passed straight to loadFolder as its case number, so the
     * two numbering schemes must stay in step.
     */
    private int folderType = -1; // 1: my sync folder, 2: my collection, 3: collaboration, 6: project space
    /**
     * Set only when goCollaborationFolder or goProjectSpaceFolder gets one of the two share
     * buttons as its view. Otherwise it keeps its last value, which starts at 0.
     */
    private int shareDirection; // 0: from others, 1: to others
    /**
     * Read from the "operation" extra, and -1 when that extra is absent. It selects the title,
     * which chooser buttons are hidden, and what confirmFunction returns.
     */
    private int operation = -1;
    /**
     * Read from the "appWidgetId" extra. For operations 903 and 904 a result is set only when this
     * is nonzero.
     */
    private int widgetId = 0;
    /**
     * This field and isGroupAware are read from the intent only for operation 901, and are only
     * sent back in that operation's result.
     */
    protected String provideUserId;
    protected boolean isGroupAware;

    /**
     * Number of levels opened below the collaboration root (0 means at the root). It is raised by
     * item clicks and by loadFolder(4), and lowered by handleBack.
     */
    private int collabDepth;
    private int projectSpaceDepth;


    private FolderListAdapter folderAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Folder being browsed. loadFolder and item clicks set it before the browse starts, and
     * onFolderLoaded replaces it with the model that comes back.
     */
    public BrowseFolderModel currentFolder;

    private ApiConfig apiConfig;
    /**
     * Account settings for apiConfig.userid. They give the sort order for browsing and store the
     * upload folders chosen in confirmFunction.
     */
    private AccSetting apiSession;
    /**
     * Create-folder dialog helper. setupViews overrides its finish hook so that a new folder is
     * opened straight away.
     */
    private InputFileNameDialog folderLoader;
    
    /**
     * Id of the folder most recently created through folderLoader; loadFolder(4) browses into it.
     */
    private long selectedFolderId = 0;
    /**
     * Entry ids handed in for operation 901 and returned unchanged with the chosen folder. They
     * stay null for other operations.
     */
    protected ArrayList<String> fileIds;
    protected ArrayList<String> folderIds;

    /**
     * Receives the browse helper's results. Every branch except onProgress stops the refresh
     * spinner, and success shows the folder before the spinner is cleared.
     */
    private AWSBrowseFolderHelper.BrowseFolderReturnListener browseCallback = new AWSBrowseFolderHelper.BrowseFolderReturnListener() {

        @Override
        public void onSuccess(BrowseFolderModel folder) {
            onFolderLoaded(folder);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onProgress(Integer... params) {

        }

        @Override
        public void onFailAuth() {
            // Only logs in again. The folder is not browsed again here, so the list keeps what it
            // showed before.
            reloginAccount();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onFail(BrowseFolderModel folder, String errMsg) {
            // resetFolderView empties the list only for a failed or empty first page of a plain
            // browse. Other failures leave the view as it was.
            resetFolderView(folder, errMsg);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onConnectFail() {
            // A connection failure changes nothing but the spinner, so the previous list stays on
            // screen.
            swipeRefresh.setRefreshing(false);
        }
    };

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * supportInvalidateOptionsMenu makes onPrepareOptionsMenu run again, and that method reads
     * selectArea's visibility. Callers therefore change selectArea first and call this afterwards.
     */
    private void setActionBarOptions(boolean show) {

        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        getSupportActionBar().setHomeButtonEnabled(show);
        supportInvalidateOptionsMenu();
    }


    /**
     * Must run after apiConfig is set, because the adapter is built with it. Operation codes other
     * than 900, 901 and 902 leave the toolbar title unchanged.
     */
    private void setupViews() {
        String title;
        // handleBack repeats this same title choice when it brings the chooser back, so the two
        // blocks must change together.
        if (operation == 902) {
            title = getString(R.string.window_choose_upload_location);
            getSupportActionBar().setTitle("  " + title);

        } else if (operation == 901) {
            title = String.format( getString(R.string.move_copy_file_title), getString(R.string.menu_copy_to_clipboard));
            getSupportActionBar().setTitle("  " + title);
        } else if (operation == 900) {
            title = String.format( getString(R.string.move_copy_file_title), getString(R.string.btn_move));
            getSupportActionBar().setTitle("  " + title);
        }


        // The toolbar navigation button goes through exitSelection, the same path as the hardware
        // back key.
        setNavigationAction(new Runnable() {
            @Override
            public void run() {
                exitSelection();
            }
        });

        // After a folder is created, its id is stored and loadFolder(4) opens it. Inside
        // collaboration or project space this also adds one to the depth.
        folderLoader = new InputFileNameDialog() {
            @Override
            protected void folderCreateFinish(long newFolderId) {
                super.folderCreateFinish(newFolderId);
                selectedFolderId = newFolderId;
                loadFolder(4);
            }
        };

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is turned off, so the spinner only shows loading through setRefreshing
        // calls.
        swipeRefresh.setEnabled(false);

        emptyMsgView = findViewById(R.id.empty_msg_block);
        emptyMsgView.setVisibility(View.GONE);

        // Starting state: chooser shown, confirm controls and list hidden. onCreate then calls
        // goMySyncFolder, which hides the chooser right away.
        selectArea = findViewById(R.id.select_folder_area);
        selectArea.setVisibility(View.VISIBLE);
        selectBtnArea = findViewById(R.id.select_folder_btn_area);
        selectBtnArea.setVisibility(View.GONE);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        folderList = findViewById(R.id.target_folder_list);
        folderList.setVisibility(View.GONE);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setHasFixedSize(true);
        folderList.addItemDecoration(dividerItemDecoration);

        // The adapter starts with no items. onFolderLoaded, loadFolder(5) and resetFolderView
        // replace its items later.
        folderAdapter = new FolderListAdapter(this,
                new ArrayList<FsInfo>(), apiConfig);
        folderList.setAdapter(folderAdapter);

        folderAdapter.notifyDataSetChanged();
        folderAdapter.setOnItemClickListener(adapterListener);
    }


    /**
     * A value of -1 skips a part: the image when img is -1, and each text when its view id is -1.
     * The image view is kept in emptyImageView so onConfigurationChanged can resize it later.
     */
    private void  showEmptyView(int id_img, int img, int id_txt, String txt1, int id_txt2, String txt2) {

        if (emptyMsgView != null) {
            emptyMsgView.setVisibility(View.VISIBLE);

            if (img != -1) {
                emptyImageView = emptyMsgView.findViewById(id_img);
                emptyImageView.setVisibility(View.VISIBLE);
                emptyImageView.setImageResource(img);
            }
            if (id_txt != -1) {
                TextView content = emptyMsgView.findViewById(id_txt);
                content.setText(txt1);

            }
            if (id_txt2 != -1) {
                TextView clickableText = emptyMsgView.findViewById(id_txt2);
                clickableText.setText(txt2);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setActionBarOptions, which uses the support action bar.
        setContentView(R.layout.activity_select_target_folder);
        setActionBarOptions(false);

        apiConfig = ASUSWebstorage.getApiCfg("0");

        // With no extras, operation stays -1 and widgetId stays 0, so confirmFunction sets no
        // result.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            operation = extras.getInt("operation", -1);
            widgetId = extras.getInt("appWidgetId", 0);

            // The id lists are read only for 901. confirmFunction reads them only for that code,
            // so they may stay null for other codes.
            if (operation == 901) {
                fileIds= extras.getStringArrayList("fileIds");
                folderIds = extras.getStringArrayList("folderIds");
                provideUserId = extras.getString("provide_user_id");
                isGroupAware = extras.getBoolean("is_group_aware", false);
            }

        }

        // When the config must be fetched again, the login page opens and the rest of setup is
        // skipped, so the views and adapter stay unset.
        if (ASUSWebstorage.isNeed2ReGetApiconfig(this.apiConfig)) {
            GoPageUtil.goLoginPage(this);
        } else {
            apiSession = ASUSWebstorage.getAccSetting(this.apiConfig.userid);

            collabDepth = 0;
            projectSpaceDepth = 0;

            setupViews();

            updateBackupArea();

            // Passing null leaves shareDirection as it is; this opens the my-sync-folder root at
            // once.
            goMySyncFolder(null);

        }
    }

    // 4: a newly created folder, 5: the parent of the current folder
    private void loadFolder(int folder) {
        // Builds the FsInfo to browse from the case: 1 is the my-sync root by MySyncFolderId, 2 is
        // id "0", 3 and 6 are the collaboration and project-space roots with no id, and 4 and 5
        // are explained above. Any other value browses an empty FsInfo. The confirm controls are
        // shown first, and cases 3 and 6 hide them again.
        FsInfo targetFolder = new FsInfo();
        BrowseFolderModel.BrowseType mode;
        selectBtnArea.setVisibility(View.VISIBLE);
        BrowseFolderModel newBrowser;
        switch (folder) {
            case 1:{
                targetFolder.id = this.apiConfig.MySyncFolderId;
                targetFolder.display = this.getString(R.string.navigate_root_my_syncfolder);
                targetFolder.isencrypted = "0";
                targetFolder.issharing = "0";
                break;
            }
            case 2:{
                targetFolder.id = "0";
                targetFolder.display = this.getString(R.string.navigate_root_my_collections);
                targetFolder.isencrypted = "0";
                targetFolder.issharing = "0";
                break;
            }
            case 3: {
                // All three branches hide the confirm controls. shareDirection chooses only the
                // display name.
                if (shareDirection == 1){
                    targetFolder.display = this.getString(R.string.new_slide_menu3);
                    selectBtnArea.setVisibility(View.GONE);
                }else if (shareDirection == 0){
                    targetFolder.display = this.getString(R.string.new_slide_menu2);
                    selectBtnArea.setVisibility(View.GONE);
                }else{
                    selectBtnArea.setVisibility(View.GONE);
                }
                break;
            }
            case 4: {
                // A new folder is one level deeper. Example: at collabDepth 1 a new folder makes
                // it 2, so back first loads the parent (2 to 1) and then reloads the collaboration
                // root (1 to 0).
                if (folderType == 3) {
                    collabDepth++;
                } else if (folderType == 6) {
                    projectSpaceDepth++;
                }

                targetFolder.entryType = FsInfo.EntryType.Folder;
                // selectedFolderId is set by folderLoader's finish hook just before this case
                // runs.
                targetFolder.id = String.valueOf(selectedFolderId);
                targetFolder.isencrypted = "0";
                targetFolder.issharing = "0";
                break;
            }
            case 5: {
                long currentFolderID = Long.parseLong(currentFolder.getParentFolderId());
                // Only a parent id of zero or more, or the value -3, leads to a real parent. Any
                // other negative id leaves targetFolder as an empty FsInfo, and that empty
                // entry is what gets browsed. The id must also be numeric, or Long.parseLong
                // throws.
                if (currentFolderID >= 0 || currentFolderID == -3L) {
                    targetFolder.id = this.currentFolder.getParentFolderId();
                    targetFolder.display = this.currentFolder.getParentFolderName();
                    // The child's entries are cleared so they do not stay on screen while the
                    // parent loads.
                    if (folderAdapter != null) {
                        folderAdapter.setItems(new ArrayList<FsInfo>());
                        folderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 6:{

                targetFolder.display = this.getString(R.string.navigate_projectspace);
                selectBtnArea.setVisibility(View.GONE);
                break;
            }
        }

        // currentFolder is replaced before the result arrives; onFolderLoaded replaces it again
        // with the returned model.
        newBrowser = new BrowseFolderModel(apiConfig, targetFolder);
        currentFolder = newBrowser;

        // The two root browse types skip paging and sorting. Other cases ask for page 1 of
        // fbPageSize entries, sorted by the account's browseSort and browseSortByDesc.
        if(folder == 3){
            mode = BrowseFolderModel.BrowseType.CollDataBrowse;
            newBrowser.setBrowseType(mode);
        }
        else if(folder == 6)
        {
            mode = BrowseFolderModel.BrowseType.ProjectSpaceBrowse;
            newBrowser.setBrowseType(mode);
        }
        else
        {
            newBrowser.setBrowsePaging(!ASUSWebstorage.isFirstTimeToUse, 1, ASUSWebstorage.fbPageSize);
            newBrowser.setSort(
                    BrowseFolderModel.SortBy.getType(apiSession.browseSort),
                    BrowseFolderModel.SortDirection.getType(apiSession.browseSortByDesc)
            );
            newBrowser.setSortDirection(
                    BrowseFolderModel.SortDirection.getType(apiSession.browseSortByDesc)
            );
        }

        // With zero delay, the spinner is posted to the main looper and shows on a later pass, not
        // during this call.
        if(!swipeRefresh.isRefreshing()) {
            new Handler().postDelayed(() -> showRefreshing(), 0);
        }
        // The outcome comes back only through browseCallback.
        AWSBrowseFolderHelper.getInstance().browseFolder(this, newBrowser, null, false, browseCallback);

    }

    /**
     * Root listings (collaboration or project space at depth 0, my-sync root, or id "0") are cut
     * down to folders only. Deeper listings are shown as returned, and the click listener ignores
     * File and BrowseMore rows in them.
     */
    private void onFolderLoaded(BrowseFolderModel browser) {
        if (( (folderType == 3 && collabDepth == 0) ||
                (folderType == 6 && projectSpaceDepth == 0) ||
                    browser.getBrowseFolderId().equals(this.apiConfig.MySyncFolderId) ||
                        browser.getBrowseFolderId().equals("0"))) {

            List<FsInfo> filterFolders = new ArrayList<>();

            if (browser.getFsInfos() != null && browser.getFsInfos().size() > 0) {
                for (int i = 0; i < browser.getFsInfos().size(); i++) {

                    // At the collaboration root, owner is matched against shareDirection. Example:
                    // with shareDirection 1, only folders owned by apiConfig.userid stay; with 0,
                    // only folders owned by someone else stay.
                    if (folderType == 3 && collabDepth == 0) {

                        if ((shareDirection == 1 && browser.getFsInfos().get(i).owner.equals(apiConfig.userid) ||
                                (shareDirection == 0 && !browser.getFsInfos().get(i).owner.equals(apiConfig.userid))) && browser.getFsInfos().get(i).entryType == FsInfo.EntryType.Folder) {
                            filterFolders.add(browser.getFsInfos().get(i));
                        }
                    } else {
                        if (browser.getFsInfos().get(i).entryType == FsInfo.EntryType.Folder) {
                            filterFolders.add(browser.getFsInfos().get(i));
                        }
                    }
                }
            }
            // In this branch a null entry list also becomes an empty list, so the size check below
            // works.
            browser.setFsInfos(filterFolders);
        }

        currentFolder = browser;

        // onPrepareOptionsMenu runs again and removes the menu when the browse folder id is empty.
        supportInvalidateOptionsMenu();

        // The title comes from shareDirection at the collaboration root, from the collections
        // string at id "0" in type 2, and from the folder name otherwise.
        if ((folderType == 3 && collabDepth == 0)) {
            if (this.shareDirection == 1) {
                getSupportActionBar().setTitle(getString(R.string.new_slide_menu3));
            }else if (this.shareDirection == 0) {
                getSupportActionBar().setTitle(getString(R.string.new_slide_menu2));
            }
        } else {
            if (folderType == 2 && browser.getBrowseFolderId().equals("0")) {
                getSupportActionBar().setTitle(this.getString(R.string.navigate_root_my_collections));
            }else{
                // The literal name "MySyncFolder" is swapped for its localized string.
                if(!browser.getBrowseFolderName().equals("MySyncFolder"))
                    getSupportActionBar().setTitle(browser.getBrowseFolderName());
                else
                    getSupportActionBar().setTitle(this.getString(R.string.navigate_root_my_syncfolder));
            }
        }

        // With entries, the list is shown and the adapter's items are replaced. With none, the
        // empty view is shown with an image and text chosen by the kind of folder.
        if (browser.getFsInfos().size() > 0) {
            folderList.setVisibility(View.VISIBLE);
            emptyMsgView.setVisibility(View.GONE);

            folderAdapter.setItems(browser.getFsInfos());
            folderList.setVisibility(View.VISIBLE);
            folderAdapter.setOnItemClickListener(adapterListener);

            folderAdapter.notifyDataSetChanged();
        } else {
            folderList.setVisibility(View.GONE);
            emptyMsgView.setVisibility(View.VISIBLE);

            int img;
            String content;
            String btntext;
            int img_id = R.id.s_browse_empty_img;
            int txt_id = R.id.s_browse_empty_txt1;
            int txt2_id = R.id.s_browse_empty_txt2;

            // Checked in order: my-sync root, id "0", collaboration browse type, then anything
            // else. The last case has an empty second text.
            if (currentFolder.getBrowseFolderId() != null && currentFolder.getBrowseFolderId().equals(this.apiConfig.MySyncFolderId)){
                img = R.drawable.empty_mysyncfolder;
                content = this.getString(R.string.common_folder_no_item_found1) + "\n" + this.getString(R.string.common_folder_no_item_found2);
                btntext = this.getString(R.string.mysyncfolder_common_no_item_found1);
            } else if (currentFolder.getBrowseFolderId() != null && currentFolder.getBrowseFolderId().equals("0")) {
                img = R.drawable.empty_mycollection;
                content = this.getString(R.string.common_folder_no_item_found1) + "\n"
                    + this.getString(R.string.common_folder_no_item_found2);
                btntext = this.getString(R.string.mycollection_common_no_item_found);
            } else if (currentFolder.getBrowseType() == BrowseFolderModel.BrowseType.CollDataBrowse){
                img = R.drawable.empty_collaboration;
                content = this.getString(R.string.collaboration_common_no_item_found);
                btntext = this.getString(R.string.collaboration_common_no_item_found_redirect_btn);
            } else {
                img = R.drawable.empty_folder;
                content = this.getString(R.string.common_folder_no_item_found1) + "\n"
                    + this.getString(R.string.common_folder_no_item_found2);
                btntext = "";
            }
            this.showEmptyView(img_id, img, txt_id, content, txt2_id, btntext);
        }
    }

    /**
     * The backup button shows only when ConfigUtility.defaultOpenMyBackupFolder is true and the
     * local setting is not showmybackup 0; a null local setting counts as shown.
     */
    private void updateBackupArea() {
        if (ConfigUtility.defaultOpenMyBackupFolder(this)) {
            if (ASUSWebstorage.getLocalSetting() != null &&
                    ASUSWebstorage.getLocalSetting().showmybackup == 0) {
                if (findViewById(R.id.btn_backup_area) != null)
                    findViewById(R.id.btn_backup_area).setVisibility(View.GONE);
            } else {
                if (findViewById(R.id.btn_backup_area) != null)
                    findViewById(R.id.btn_backup_area).setVisibility(View.VISIBLE);
            }
        } else {
            if (findViewById(R.id.btn_backup_area) != null)
                findViewById(R.id.btn_backup_area).setVisibility(View.GONE);
        }

        // Operations 903 and 904 hide the backup button whatever was decided above.
        if (operation == 903 ||
                operation == 904) {
            findViewById(R.id.btn_backup_area).setVisibility(View.GONE);

        }

        // The share and project-space buttons are hidden for these four codes. Operation 901 and
        // any other code keep them.
        if (operation == 902 || operation == 900 || operation == 903 || operation == 904) {
            findViewById(R.id.btn_share_area).setVisibility(View.GONE);
            findViewById(R.id.btn_project_space).setVisibility(View.GONE);
        }

    }

    /**
     * Tapping a folder row browses into it. File and BrowseMore rows do nothing.
     */
    private FolderListAdapter.OnItemClickListener adapterListener =
            new FolderListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    FsInfo foldItem = folderAdapter.getItems().get(position);
                    if (foldItem.entryType == FsInfo.EntryType.File
                            || foldItem.entryType == FsInfo.EntryType.BrowseMore) {
                        return;
                    }

                    // The next browse uses the tapped FsInfo directly, with page 1 of fbPageSize
                    // and the account's sort.
                    currentFolder = new BrowseFolderModel(apiConfig, foldItem);
                    currentFolder.setBrowsePaging(ASUSWebstorage.isFirstTimeToUse, 1, ASUSWebstorage.fbPageSize);
                    currentFolder.setSort(
                            BrowseFolderModel.SortBy.getType(apiSession.browseSort),
                            BrowseFolderModel.SortDirection.getType(apiSession.browseSortByDesc)
                    );

                    // Depth rises here for collaboration and project space. In collaboration,
                    // privilege "44" hides the confirm controls for that folder.
                    if (folderType == 3) {
                        collabDepth++;

                        if (foldItem.privilege != null && foldItem.privilege.equals("44")) {
                            selectBtnArea.setVisibility(View.GONE);
                        } else {
                            selectBtnArea.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (folderType == 6) {
                            projectSpaceDepth++;
                        }

                        selectBtnArea.setVisibility(View.VISIBLE);
                    }

                    // This uses the same posted-spinner pattern as loadFolder.
                    if(!swipeRefresh.isRefreshing()) {
                        new Handler().postDelayed(() -> showLoading(), 0);
                    }

                    AWSBrowseFolderHelper.getInstance().browseFolder(TargetFolderSelectActivity.this, currentFolder, null, false, browseCallback);
                }

                private void showLoading() {
                    swipeRefresh.setRefreshing(true);
                }
            };


    /**
     * Moves one level up, returns to the chooser, or closes the screen. Example from the my-sync
     * root: the first back brings the chooser back, and the second back calls finish.
     */
    private void handleBack() {

        if (AWSBrowseFolderHelper.getInstance().isRunning) { // if browse is unfinished, do nothing
            return;
        }

        // These conditions count as top level: no folder yet, no parent id, or the my-sync root.
        if (currentFolder == null || currentFolder.getParentFolderId() == null || currentFolder.getParentFolderId().length() == 0 || currentFolder.getBrowseFolderId().equals(this.apiConfig.MySyncFolderId)) {
            // When the chooser is hidden it is shown again with the operation's title, the other
            // views are hidden and home-up is turned off. When it is already showing, the activity
            // finishes.
            if (selectArea.getVisibility() != View.VISIBLE) {
                String content;
                if (operation == 902) {
                    content = getString(R.string.window_choose_upload_location);
                    getSupportActionBar().setTitle("  " + content);
                } else if (operation == 901) {
                    content = String.format( getString(R.string.move_copy_file_title), getString(R.string.menu_copy_to_clipboard));
                    getSupportActionBar().setTitle("  " + content);
                } else if (operation == 900) {
                    content = String.format( getString(R.string.move_copy_file_title), getString(R.string.btn_move));
                    getSupportActionBar().setTitle("  " + content);
                }

                selectArea.setVisibility(View.VISIBLE);
                selectBtnArea.setVisibility(View.GONE);
                folderList.setVisibility(View.GONE);
                emptyMsgView.setVisibility(View.GONE);

                setActionBarOptions(false);
            } else {
                finish();
            }
        } else {
            // Going up hides the chooser and shows the list. The list is then refilled by one of
            // the browses below.
            selectArea.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
            emptyMsgView.setVisibility(View.GONE);

            //if back at the root of collaboration/project space, reload it
            if (folderType == 3) {
                // goCollaborationFolder(null) keeps the last shareDirection, so the root is
                // filtered the same way as before.
                --collabDepth;
                if (collabDepth == 0) {
                    goCollaborationFolder(null);
                    if (selectBtnArea.getVisibility() == View.VISIBLE) {
                        selectBtnArea.setVisibility(View.GONE);
                    }
                    return;
                }
            } else if (folderType == 6) {
                --projectSpaceDepth;
                if (projectSpaceDepth == 0) {
                    goProjectSpaceFolder(null);
                    if (selectBtnArea.getVisibility() == View.VISIBLE) {
                        selectBtnArea.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            // Used for ordinary folders and for collaboration or project-space levels still above
            // depth 0.
            loadFolder(5);
        }
    }

    /**
     * Chooses the parent id for the new folder. A null browse id gives 0, or MySyncFolderId in
     * collaboration. The id "system.<packageDisplay>.home.root" gives 0. Any other id is parsed as
     * a number.
     */
    private void createFolder() {
            if (currentFolder != null) {

                long folderId = 0;
                if (currentFolder.getBrowseFolderId() == null) {
                    if (folderType == 3) {
                        folderId = Long.parseLong(this.apiConfig.MySyncFolderId);
                    }
                } else {
                    if (!currentFolder.getBrowseFolderId().equals("system." + this.apiConfig.packageDisplay + ".home.root")) {
                        folderId = Long.parseLong(currentFolder.getBrowseFolderId());
                    }
                }

                // In collaboration, a parent equal to MySyncFolderId opens the
                // collaboration-folder dialog with the group flag false. Every other case opens
                // the cloud-folder dialog with the folder's own group-aware flag.
                if (folderType == 3 && folderId == Long.parseLong(this.apiConfig.MySyncFolderId))
                    folderLoader.showCreateCollFolderDialog(this, apiConfig, null, String.valueOf(folderId), null, false);
                else
                    folderLoader.showCreateCloudFolderDialog(this, apiConfig, null, String.valueOf(folderId), null, currentFolder.isGroupAware());

            }
    }

    /**
     * cameraUploadMinute is reset to -1 before every back step, from both the toolbar and the back
     * key.
     */
    private void exitSelection() {
        ASUSWebstorage.cameraUploadMinute = -1;
        handleBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false without calling super stops the default back handling, so handleBack
        // alone decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitSelection();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The config is fetched again before the login, but apiSession is not.
     */
    protected void reloginAccount() {
        this.apiConfig = ASUSWebstorage.getApiCfg("0");
        LoginTask loginTask = new LoginTask(this, this.apiConfig.userid, this.apiConfig.orgPwd, this.apiConfig.hashedPwd);
        loginTask.execute(null, (Void[]) null);
    }

    /**
     * Finishing without setResult gives the caller the default RESULT_CANCELED.
     */
    public void cancelFunction(View view){
        finish();
    }

    /**
     * When no branch sets a result (no current folder, unknown code, 901 with both lists empty, or
     * 903 and 904 with widgetId 0), the caller gets RESULT_CANCELED. The screen finishes in every
     * case.
     */
    public void confirmFunction(View view){
        if (currentFolder != null) {
            Bundle data = null;
            Intent intent = null;
            if (operation == 901 &&
                    (!fileIds.isEmpty() || !folderIds.isEmpty())) {
                data = new Bundle();
                data.putStringArrayList("fileIds", fileIds);
                data.putStringArrayList("folderIds", folderIds);
                data.putString("currentTargetFolder", currentFolder.getBrowseFolderId());
                // Example: a non-group folder reached in collaboration still reports true, because
                // folderType is 3.
                data.putBoolean("isgroupaware", folderType == 3 || currentFolder.isGroupAware() || isGroupAware);
                data.putString("provide_user_id", provideUserId);
                // A missing owner is filled with the signed-in user, and that value is also
                // written into currentFolder.
                if (currentFolder.getOwner() == null) {
                    this.currentFolder.setOwner(this.apiConfig.userid);
                }
                data.putString("owner", currentFolder.getOwner());
                intent = new Intent();
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
            } else if (operation == 902 ||
                    operation == 900) {
                // Besides returning the id, name and group flag, this saves the folder on the
                // account settings.
                data = new Bundle();
                data.putString("currentTargetFolder", currentFolder.getBrowseFolderId());
                data.putString("currentTargetFolderDisplay", currentFolder.getBrowseFolderName());
                data.putBoolean("isgroupaware", currentFolder.isGroupAware());
                // The chosen folder is saved as both the photo and the video upload folder for
                // the account. The folder id must be numeric here.
                apiSession.photoUploadFolder = Long.parseLong(this.currentFolder.getBrowseFolderId());
                apiSession.videoUploadFolder = Long.parseLong(this.currentFolder.getBrowseFolderId());
                if(apiSession!=null){
                    // This writes the updated upload folders to storage.
                    AccSettingHelper.updateMediaAutoUpload(this, apiSession);
                }

                intent = new Intent();
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
            } else if ((operation == 903) || (operation == 904)) {
                // Without a widget id, nothing is returned for these codes.
                if (widgetId != 0) {
                    data = new Bundle();
                    data.putString("currentTargetFolder", currentFolder.getBrowseFolderId());
                    data.putString("currentTargetFolderDisplay", currentFolder.getBrowseFolderName());

                    intent = new Intent();
                    intent.putExtras(data);
                    setResult(RESULT_OK, intent);
                }
            }
        }

        finish();
    }

    /**
     * The share direction comes from the clicked button. A null view, as from handleBack, keeps
     * the previous one. The chooser is hidden before setActionBarOptions so that the menu rebuild
     * sees it hidden.
     */
    public void goCollaborationFolder(View view) {
        if (view != null) {
            if (view.getId() == R.id.btn_share_to_others) {
                shareDirection = 1;
            } else if (view.getId() == R.id.btn_share_from_others) {
                shareDirection = 0;
            }
        }
        selectArea.setVisibility(View.GONE);
        folderType = 3;
        folderAdapter.setFolderType(folderType);
        loadFolder(folderType);
        setActionBarOptions(true);
    }

    /**
     * The same sequence as goMySyncFolder, but loadFolder(2) browses id "0".
     */
    public void goMyCollectionFolder(View view) {
        selectArea.setVisibility(View.GONE);
        folderType = 2;
        folderAdapter.setFolderType(folderType);
        loadFolder(folderType);
        setActionBarOptions(true);
    }

    /**
     * The chooser is hidden and folderType is set before loadFolder, so onFolderLoaded filters the
     * result as a root.
     */
    public void goMySyncFolder(View view) {
        selectArea.setVisibility(View.GONE);
        folderType = 1;
        folderAdapter.setFolderType(folderType);
        loadFolder(folderType);
        setActionBarOptions(true);
    }

    /**
     * Reads the same two share button ids as goCollaborationFolder. loadFolder(6) sets the
     * project-space browse type.
     */
    public void goProjectSpaceFolder(View view) {
        if (view != null) {
            if (view.getId() == R.id.btn_share_to_others) {
                shareDirection = 1;
            } else if (view.getId() == R.id.btn_share_from_others) {
                shareDirection = 0;
            }
        }
        selectArea.setVisibility(View.GONE);
        folderType = 6;
        folderAdapter.setFolderType(folderType);
        loadFolder(folderType);
        setActionBarOptions(true);
    }

    /**
     * Works like an accordion with the share panel: opening backup closes share. The arrow icons
     * are swapped to match which panel is open.
     */
    public void showBackupAreaFunction(View view){
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_backup_area);

        if (ll.getVisibility() == View.GONE) {
            ll.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_share_area).setVisibility(View.GONE);

            ((Button) findViewById(R.id.btn_backup_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_down_arrow, 0);
            ((Button) findViewById(R.id.btn_share_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right, 0);
        } else {
            ll.setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_backup_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right, 0);
        }
    }

    /**
     * Mirror of showBackupAreaFunction for the share panel.
     */
    public void showShareAreaFunction(View view){
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_share_area);
        if (ll.getVisibility() == View.GONE) {
            ll.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_backup_area).setVisibility(View.GONE);

            ((Button) findViewById(R.id.btn_share_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_down_arrow, 0);
            ((Button) findViewById(R.id.btn_backup_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_backup, 0, R.drawable.icon_arrow_right, 0);
        } else {
            ll.setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_share_area)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_collaboration, 0, R.drawable.icon_arrow_right, 0);
        }
    }

    /**
     * Acts only on page 1 of a plain Browse that came back with an error message or zero items;
     * errMsg must not be null because its length is read. It hides the list and clears the
     * adapter, or builds a new empty one if none exists.
     */
    protected void resetFolderView(BrowseFolderModel folder, String errMsg) {
        if (folder.getBrowseType() == BrowseFolderModel.BrowseType.Browse &&
                (errMsg.length() > 0 ||
                        folder.getPageItemTotalCount() == 0) && folder.getBrowsePage() == 1) {

            folderList.setVisibility(View.GONE);
            if (folderAdapter != null) {
                folderAdapter.setItems(new ArrayList<FsInfo>());
                folderAdapter.notifyDataSetChanged();
            } else {
                folderAdapter = new FolderListAdapter(this, new ArrayList<FsInfo>(), apiConfig);
                folderList.setAdapter(folderAdapter);
            }
        }
    }


    /**
     * Resizes the empty-view image, and only after showEmptyView has set one. Portrait uses wrap
     * content. Other orientations use a third of the screen, for example 640 by 360 on a 1920 by
     * 1080 screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewGroup.LayoutParams params1;
        if (emptyMsgView != null && emptyImageView != null) {
            Configuration config = newConfig;

            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params1 = emptyImageView.getLayoutParams();
                params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params1 = emptyImageView.getLayoutParams();
                params1.width = ScreenUtilily.getScreenWidth(this) / 3;
                params1.height = ScreenUtilily.getScreenHeight(this) / 3;
            }

            emptyImageView.setLayoutParams(params1);
        }
    }

    /**
     * onPrepareOptionsMenu clears and inflates this menu again, so it decides the final items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_target_folder_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While browsing, an empty folder id (as at the collaboration and project-space roots) removes
     * the menu. Otherwise the item becomes create-folder. While the chooser shows, it becomes the
     * close item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select_target_folder_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_operation);

        if (selectArea.getVisibility() == View.GONE) {
            if (currentFolder !=null && currentFolder.getBrowseFolderId().isEmpty()) {
                menu.clear();

            } else {
            menuItem.setIcon(R.drawable.icon_add_folder_white);
            menuItem.setTitle(getString(R.string.menu_create_new_folder));
            }
        } else {
            menuItem.setIcon(R.drawable.icon_history_close_white);
            menuItem.setTitle(getString(R.string.dialog_cameraupload_options_turnoff));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The single item is matched by its title, not by a separate id. Any title change in
     * onPrepareOptionsMenu must therefore be matched here, or the taps will do nothing. Close
     * finishes without a result.
     */
    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        int id = item.getItemId();
        if (id == R.id.menu_operation) {
            if (item.getTitle().equals(getString(R.string.dialog_cameraupload_options_turnoff))) {
                finish();
            } else if (item.getTitle().equals(getString(R.string.menu_create_new_folder))) {
                createFolder();
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
