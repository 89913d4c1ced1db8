/*
 * Runs the main cloud folder browser screen. It builds a BrowseToObject request that says what to
 * list (a folder, recent changes, recent uploads or all shares), runs it through a BrowseToTask,
 * and shows the returned BrowseVo in a BrowseAdapter on the list view through successBrowseDisplay
 * or failBrowseDisplay. Opening a folder, going back, refreshing, paging and the drawer buttons
 * all replace the shared bto field, cancel any running browseTask and start a new one. The
 * adapter's selection map (hm) feeds the multi-select move, copy, download and delete actions.
 * Those actions, and the camera, recorder, note and picker uploads, come back through request
 * codes that onActivityResult dispatches, while broadcast receivers update upload rows and
 * progress bars as the uploader reports.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.Manifest;
import android.app.ActivityManager;
import android.app.IconMenuAdapter2;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AndroidContentFileUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.AWSToast;
import android.view.AutoResizeEditText;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.segmented.SegmentedRadioGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.mpm.MPMAwsService;
import com.brireria.webstorage.util.AWSFileType;
import com.brireria.webstorage.util.AWSUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.FilePickUtils;
import com.brireria.webstorage.util.FileUtil;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.brireria.webstorage.util.ImageUtil;
import com.brireria.webstorage.util.IntentUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuDialogCreater;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.AddCreateUploadTask;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.BackGroundLoginTask;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToCloudTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.FileMoveTask;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;
import com.zallenor.asuswebstorage.ansytask.GetEntryInfoTask;
import com.zallenor.asuswebstorage.ansytask.GetShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.MarkTask;
import com.zallenor.asuswebstorage.ansytask.SetDefaultUploadFolderTask;
import com.zallenor.asuswebstorage.ansytask.SetUserAgreementTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.SortBy;
import com.zallenor.asuswebstorage.dto.BrowseToObject.SortDirection;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.DeleteShareCodeModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.capture.AudioActivity;
import com.zallenor.asuswebstorage.view.capture.FileActivity;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.capture.NoteActivity;
import com.zallenor.asuswebstorage.view.capture.action.MultiDWModel;
import com.zallenor.asuswebstorage.view.capture.action.MultiDownloadAction;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.navigate.action.RemoveAction;
import com.zallenor.asuswebstorage.view.search.action.BrowseItemSearchAction;
import com.zallenor.asuswebstorage.view.sharefrom.action.DirectGoCollMemberAction;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditBrowseActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationEditByOthersBrowseActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.viewadapter.AddBottomSheetAdapter;
import com.zallenor.asuswebstorage.view.viewadapter.ListMenuBottomSheetAdapter;
import com.zallenor.asuswebstorage.vo.AclVo;
import com.zallenor.asuswebstorage.vo.BrowseVo;
import com.zallenor.utils.codec.Base64;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.AESEncrypt;

import org.apache.commons.io.FileUtils;

/**
 * The activity is also the listener for AWSBaseContextMenuDialogCreater dialogs
 * (contextMenuActionPerform) and the search and browse-view callbacks. The fields ba, apicfg,
 * ownerId, privilege, browseCp, isMultiMode, menuResource, orgMenuRes, moveInfo and eventName are
 * not declared here and are inherited. They are read and reassigned throughout, and ba is cast to
 * BrowseAdapter wherever selection state (hm, select mode) is needed.
 */
public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener, ISearch, BrowseViewInterface{

    /**
     * Request code for the WRITE_EXTERNAL_STORAGE request made by menuUpload;
     * onRequestPermissionsResult matches it to offer the app-settings dialog when the user
     * refuses.
     */
    public static final int PERMISSIONS_WRITE = 0;
    private static final String TAG = "BrowseActivity";
    /**
     * Absolute path the camera is told to write the photo to. It is static, put into the
     * saved-instance bundle and read back in onCreate, so the REQUEST_CODE_PICTURE branch of
     * onActivityResult can still find the file if the activity was recreated while the camera app
     * was in front. Each add action clears it to null first.
     */
    private static String PhotoPath;
    /**
     * Per-user account settings loaded in onCreate. browseSort and browseSortByDesc feed every
     * bto.setSort call in this class, and updateBrowseSort writes new values back to the same
     * object and the database.
     */
    public static AccSetting accSetting;
    private Context ctx;
    /**
     * Starts at -1 in onCreate; copyAll sets it to 0 whenever the selection holds a folder or an
     * infected item.
     */
    private int copyEXCount;
    private IntentFilter mUploadFilter, offlineFilter, mSettingActivityChangeValueFilter, mPwdKeyBackFilter, mUploadProgressFilter;
    /**
     * Numeric id of the folder that new uploads and new folders go into, 0 when the collections
     * home root is shown. It is recomputed from bv just before each picker or capture is launched,
     * and onActivityResult reads it later when it builds the UploadItem, so the value must be set
     * before the result arrives.
     */
    protected long uploadFolder = 0;
    /**
     * Listing type from the "browseType" intent extra, -1 when absent. setInitBrowseFolder
     * compares it with the AllShares, RecentChanges and RecentUpload ints; any other value means a
     * plain folder built from the fi.* extras.
     */
    private int browseType = -1;
    /**
     * lBusy is true between a BrowseToTask's progress 0 (loading started) and its next progress
     * report; backProcess refuses to navigate while it is set. updateOffline is cleared before
     * every browse, and OfflineBroadcastRecv only refreshes when it is true.
     */
    private boolean lBusy = false, updateOffline = false;
    /**
     * Names camera photos after the capture time as a 14-digit year-to-second stamp followed by
     * ".jpg", so two photos taken within the same second get the same name in the cache folder.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Group flag copied into every UploadItem and into the capture intents as "isGroupWare"; this
     * class leaves it at 0.
     */
    public int isGroupware = 0;
    /**
     * Guard so a scroll to the "browse more" row starts only one next-page load at a time; every
     * result callback of that load (success, failure, auth failure) clears it again.
     */
    private boolean isBrowsingMore = false;
    private OfflineBroadcastRecv offlineBrocastRecv;
    private MyUploadBroadcastRecv mUploadBrocastRecv;
    private MyUploadProgressBroadcastRecv mUploadProgressBrocastRecv;
    private SettingActivityChangeValueBroadcastRecv mSettingActivityChangeValueBroadcastRecv;
    private PwdKeyBackRecv mPwdKeyBackRecv;
    /**
     * Static flag read in onResume: when set (also forced by preIsBackground), the list is
     * reloaded once and the flag cleared.
     */
    public static boolean needRefresh = false;
    /**
     * Batch of files and folders built by downloadFiles. On LOLLIPOP and later the download
     * destination is chosen in another activity, so the batch is kept here until onActivityResult
     * hands it to MultiDownloadAction under REQUEST_CODE_MULT_DOWNLOAD.
     */
    private FsInfo[] fsInfos;
    private FsInfo[] folderInfos;
    /**
     * The current browse request. Every navigation builds a new one; the search action, context
     * menus, copy, back navigation and refresh all read whatever is stored here at the time.
     */
    public BrowseToObject bto;
    /**
     * Result of the last successful browse, or null after a failed first page. Upload,
     * create-folder, share and back navigation depend on it, and several of them return early when
     * it is null.
     */
    public BrowseVo bv;
    protected boolean useSearch;
    protected View searchBarLayout;
    protected EditText searchEdit;
    private ImageButton cancelBtn, searchBtn;
    private SegmentedRadioGroup searchModeGroup;
    private FolderBrowseHandler fbHandler;
    private BrowseToTask browseTask;
    /**
     * Passed into the BrowseToTask that refreshData starts; sort_refresh and mSyncBtFunction set
     * it to true and every refresh result callback resets it to false.
     */
    private boolean isSameActivity;
    private BottomSheetDialog addBottomSheetDialog;
    public BottomSheetDialog listMenuBottomSheetDialog;
    private AddBottomSheetAdapter addBottomSheetAdapter;
    public ListMenuBottomSheetAdapter listMenuBottomSheetAdapter;
    protected boolean isCircle;
    /**
     * From the "now_browse_type" extra, -511 when absent. -515 turns search off and shows the
     * recent-changes empty text; -511 and -513 make initFab show the add button.
     */
    private int nowBrowseType;
    protected boolean isBulletin;
    protected ListView listView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected InputFileNameDialog inputFileNameDialog;
    /**
     * Action bar title used instead of the folder name whenever the browsed id equals the
     * "circle_folder_id" intent extra.
     */
    private String homeName = "";
    /**
     * The file or folder whose download is waiting for the user to choose a destination tree; the
     * REQUEST_CODE_DOWNLOAD and REQUEST_CODE_DOWNLOAD_FOLDER branches of onActivityResult read it.
     */
    private FsInfo tmpDownloadFs = null;

    // 直接呼叫 Camera 拍攝相片要用的 requestCode
    private final int REQUEST_CODE_PICTURE = 0;
    // 多檔上傳要用的 requestCode
    private final int REQUEST_CODE_MULTIPLE_PICTURE = 9;
    /**
     * Request code of the multi-select document picker in fileUploadFunction; its result goes to
     * addUploadFile with upload type 3.
     */
    private final int REQUEST_CODE_MULTIPLE_FILE = 8;

    /**
     * Capture request codes. showCreateNewItem passes the literals 0 to 3 instead of these names,
     * so the values here must stay equal to those literals for onActivityResult to route the
     * results.
     */
    private final int REQUEST_CODE_VIDEO = 1;
    private final int REQUEST_CODE_AUDIO = 2;
    private final int REQUEST_CODE_NOTE = 3;
    /* 檔案下載 Code */
    private final int REQUEST_CODE_DOWNLOAD = 48;
    /**
     * Request code of the destination-tree picker for a single folder download, started by
     * folderDownloadProcess.
     */
    private final int REQUEST_CODE_DOWNLOAD_FOLDER = 49;
    protected FloatingActionButton fab;
    /**
     * Request code of the destination-tree picker for a multi-item download, started by
     * downloadFiles; the batch itself waits in fsInfos and folderInfos.
     */
    private final int REQUEST_CODE_MULT_DOWNLOAD = 50;

    /**
     * Sets up the screen in a fixed order: configuration and account, receivers, content view,
     * search bar, the first browse (setInitBrowseFolder), list listeners and add button
     * (initList), then the add sheet. initList reads bto to decide whether the add button shows,
     * so it has to run after setInitBrowseFolder has built bto.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Check if we've saved the instance state
            PhotoPath = savedInstanceState.getString("PhotoPath");
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Kept so anonymous callbacks and tasks started later can reach this activity as a
        // Context.
        ctx = this;
        copyEXCount = -1;
        // Configuration slot "0" holds the signed-in account; apicfg.userid then selects which
        // account settings are loaded.
        apicfg = ASUSWebstorage.getApiCfg("0");
        accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
        ASUSWebstorage.isFirstTimeToAp = false;
        useSearch = true;
        isCircle = false;
        isSameActivity =false;
        // -511 is the default when the extra is missing; only -515 switches the search bar off.
        nowBrowseType = getIntent().getIntExtra("now_browse_type",-511);
        if (nowBrowseType == -515){
            useSearch = false;
        }
        setEmptyViewResource(R.id.s_browse_empty_msg_block);
        // When the stored API configuration has to be fetched again, the user is sent back to the
        // splash page; onResume repeats this check.
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg))
            GoPageUtil.goSplashPage(this);
        // Binds the download service in the background if no binding exists yet, so later
        // downloads have a service to talk to.
        if (ASUSWebstorage.downloadInterface == null) {
            new BindDownloadServiceTask(this, false).execute(null, (Void[]) null);
        }
        // The PIN-screen and settings receivers stay registered for the whole life of the activity
        // and are removed in onDestroy, unlike the upload receivers, which are only registered
        // while the activity is resumed.
        mPwdKeyBackFilter = new IntentFilter(
                "com.zallenor.asuswebstorage.view.common.PinCodeActivity");
        mPwdKeyBackRecv = new PwdKeyBackRecv();
        registerReceiver(mPwdKeyBackRecv, mPwdKeyBackFilter);
        mSettingActivityChangeValueFilter = new IntentFilter(
                "com.zallenor.asuswebstorage.view.common.SettingActivity");
        mSettingActivityChangeValueBroadcastRecv = new SettingActivityChangeValueBroadcastRecv();
        registerReceiver(mSettingActivityChangeValueBroadcastRecv,
                mSettingActivityChangeValueFilter);
        // The upload and progress filters and receivers are only created here; onResume registers
        // them and onPause removes them.
        mUploadFilter = new IntentFilter(AWSUploader.UPLOADSERVICE);
        mUploadBrocastRecv = new MyUploadBroadcastRecv();
        // onPause unregisters this receiver inside a try/catch, and the receiver also unregisters
        // itself after one refresh, so an unregister of a receiver that is not registered cannot
        // crash the pause.
        offlineFilter = new IntentFilter(DownloadService.RECENTCHANGEOFFLINEUPDATE);
        offlineBrocastRecv = new OfflineBroadcastRecv();
        // Read before setInitBrowseFolder, which decides from it whether to list a folder or one
        // of the typed listings.
        browseType = getIntent().getIntExtra("browseType", -1);
        mUploadProgressFilter = new IntentFilter(AWSUploader.UPLOADPERCENTUPDATE);
        mUploadProgressBrocastRecv = new MyUploadProgressBroadcastRecv();
        // Must come first: it inflates the layout and fills listView and mSwipeRefreshLayout,
        // which the setListAdapter override inside setInitBrowseFolder uses straight away.
        setInitContentView();
        searchBarLayout = findViewById(R.id.search_layout);
        searchEdit = (AutoResizeEditText) findViewById(R.id.s_browse_search_itme_search_edit);
        cancelBtn = (ImageButton) findViewById(R.id.s_browse_search_itme_cancel_btn);
        searchBtn = (ImageButton) findViewById(R.id.s_browse_search_itme_dosearch_btn);
        searchModeGroup = (SegmentedRadioGroup) findViewById(R.id.s_browse_search_itme_search_type_group);
        // At this point bto is still null, so the search action wired here holds no request; the
        // setListAdapter override calls setSearchBar again after each browse, which rebuilds the
        // action with the current bto.
        setSearchBar();
        setInitBrowseFolder();
        initList();
        initAddBottomSheet();
        // The extra "new_coll_create" set to 900 opens the new-collaboration-folder dialog right
        // after start-up; any other value, or a missing extra, does nothing.
        final Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.getInt("new_coll_create", -1) == 900){
                createCollFolderFunction();
            }
        }
        // Queues the bundled demo file for upload on demo builds; it only does anything once per
        // install.
        demoUpload();

        // The product-plan consent dialog is shown once per account. Either answer saves
        // "show_mpm_collection" as "Y" so it is not shown again, and both report the choice
        // through SetUserAgreementTask. Only the agree button also stores the second account flag
        // as "Y" and starts MPMAwsService; the other button clears that flag to null.
        if(ASUSWebstorage.isOpenMpm){
            if(StringUtil.isEmpty(AsusUtil.getAccountData(this, apicfg.userid, "show_mpm_collection"))){
                AlertDialogComponent.showMessage(this, getString(R.string.join_product_plan_title), getString(R.string.join_product_plan_message), getString(R.string.join_product_plan_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "show_mpm_collection", "Y");
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "intel_mpm", "Y");
                        getApplicationContext().startService(new Intent(getApplicationContext(), MPMAwsService.class));
                        new SetUserAgreementTask(getApplicationContext(), apicfg, true).execute();
                    }
                }, getString(R.string.join_product_plan_disagree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "show_mpm_collection", "Y");
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "intel_mpm", null);
                        new SetUserAgreementTask(getApplicationContext(), apicfg, false).execute();
                    }
                });
            }
        }
    }

    /**
     * Registers the upload receivers so rows and progress bars only update while this screen is in
     * front. It then re-reads the API configuration, which may have changed while the activity was
     * paused, and reloads the list when a refresh was requested.
     */
    @Override
    protected void onResume() {
        registerReceiver(mUploadBrocastRecv, mUploadFilter);
        registerReceiver(mUploadProgressBrocastRecv, mUploadProgressFilter);
        // preIsBackground is set by SettingActivityChangeValueBroadcastRecv; when it is true the
        // list is reloaded on return.
        if (preIsBackground){
            needRefresh = preIsBackground;
        }
        new IntentFilter("net.obmevia.utility.receiver.BroadcastReceiver");
        super.onResume();
        System.gc();
        apicfg = ASUSWebstorage.getApiCfg("0");
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg))
            GoPageUtil.goSplashPage(this);

        // Refreshes the drawer's space display each time the screen returns.
        super.switchMenuSpaceDisplay();
        // The flag is cleared after the reload starts so the next resume does not reload again
        // unless something sets it.
        if (needRefresh) {
            refreshData();
            needRefresh = false;
        }
    }

    /**
     * Removes the two upload receivers registered in onResume, so they never stay registered
     * across a pause. The offline receiver may not be registered at all, which is why its removal
     * sits in a try block, and super.onPause runs in finally either way.
     */
    @Override
    public void onPause() {
        unregisterReceiver(mUploadProgressBrocastRecv);
        unregisterReceiver(mUploadBrocastRecv);
        try {
            unregisterReceiver(offlineBrocastRecv);
        } catch (Exception e) {

        } finally {
            super.onPause();
        }
    }

    /**
     * Frees the browse layout's drawables and hides the keyboard. The settings and PIN receivers
     * registered in onCreate are removed inside a try block, since unregisterReceiver throws for a
     * receiver that is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除content_main view 以及所有背景图片释放内存
        ImageUtil.unbindDrawables(findViewById(R.id.s_browse_inner_content));
        hideKeyBoard();
        try {
            unregisterReceiver(mSettingActivityChangeValueBroadcastRecv);
            unregisterReceiver(mPwdKeyBackRecv);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Routes every result started from this activity. Branch order matters: select-mode results
     * with codes 900 and up are checked first, then the single-item move (899), the multi-file
     * picker, the three download destination pickers, and last the capture and photo results. A
     * code that matches no branch is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 comes from moveto (move the selected items), 901 from copyFile. For 901 the
        // selection mode is only left here and no copy task is started in this method; the
        // target-folder extras are read but the display name is not used.
        if (ba != null && ((BrowseAdapter) ba).isSelectmode() && requestCode >= 900) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String currentTargetFolder = extras.getString("currentTargetFolder");
                    String currentTargetFolderDisplay = extras.getString("currentTargetFolderDisplay");
                    int isgroupaware = extras.getInt("isgroupaware");
                    switch (requestCode) {
                        case 900://move to other folder
                            moveToReturnFunction(currentTargetFolder, isgroupaware, 900);
                            break;
                        case 901://copy to other folder
                            chmodeNonMultiSelectMode(false);
                            break;
                    }
                }
            }
        } else if (ba != null && requestCode == 899) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String currentTargetFolder = extras.getString("currentTargetFolder");
                    String currentTargetFolderDisplay = extras.getString("currentTargetFolderDisplay");
                    int isgroupaware = extras.getInt("isgroupaware");

                    moveToReturnFunction(currentTargetFolder, isgroupaware, 899);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MULTIPLE_FILE) {
            addUploadFile(data, null, 3);
        } else if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_DOWNLOAD
                || requestCode == REQUEST_CODE_DOWNLOAD_FOLDER || requestCode == REQUEST_CODE_MULT_DOWNLOAD)) {
            Uri uri = data.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }
            // The status checks overwrite one another, so the last true flag wins: for a file
            // flagged both privacy-risk and infected, the item ends up ISINFECTED.
            DownloadItem downloadItem = new DownloadItem();
            switch (requestCode) {
                case REQUEST_CODE_DOWNLOAD:
                    downloadItem.fileid = Long.valueOf(tmpDownloadFs.id);
                    downloadItem.userid = apicfg.userid;
                    downloadItem.homeid = apicfg.deviceId;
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
                    // downloadType tells the download service which kind of job follows: 1 for a
                    // single file, 2 for a folder, 3 for a mixed batch.
                    DownloadService.downloadType = 1;
                    new AddDownloadTask(ctx, uri.toString(),
                            downloadItem, apicfg.userid, downloadItem.filename).execute(null, (Void[]) null);
                    break;
                case REQUEST_CODE_DOWNLOAD_FOLDER:
                    // A single folder download reuses the folder batch task with a one-element
                    // array built from tmpDownloadFs.
                    FsInfo[] cInfos = {tmpDownloadFs};
                    ASUSWebstorage.lastDownloadPath = uri.toString();
                    DownloadService.downloadType = 2;
                    new FolderDownloadProcessTask(ctx, 0, apicfg, cInfos, uri.toString(), ownerId, privilege) {
                        @Override
                        protected void onGetAllDownloadList(List<DownloadItem> items) {
                            super.onGetAllDownloadList(items);
                        }
                    }.execute(null, (Void[]) null);
                    break;
                // The batch was built by downloadFiles before the tree picker opened; only the
                // destination path comes from this result.
                case REQUEST_CODE_MULT_DOWNLOAD:
                    MultiDWModel mdwm = new MultiDWModel();
                    mdwm.area = 0;
                    mdwm.fileInfos = fsInfos;
                    mdwm.folderInfos = folderInfos;
                    mdwm.path = uri.toString();
                    mdwm.privilege = privilege;
                    mdwm.ownerId = ownerId;
                    DownloadService.downloadType = 3;
                    MultiDownloadAction mda = new MultiDownloadAction(this, apicfg, mdwm) {
                        @Override
                        protected void successAction() {
                            super.successAction();
                        }
                    };
                    mda.action();
                    break;
            }

        } else if ((resultCode == RESULT_OK
                && ((data != null) || (requestCode == REQUEST_CODE_PICTURE || requestCode == REQUEST_CODE_MULTIPLE_PICTURE)))
                || ((requestCode == REQUEST_CODE_PICTURE && PhotoPath != null) && (new File(PhotoPath)
                .exists()))) {
            switch (requestCode) {
                // 多檔上傳時的穴回
                case REQUEST_CODE_MULTIPLE_PICTURE:
                    addUploadFile(data, null, 0);
                    break;
                // 透過內部相機暫存拍攝的相片穴回
                case REQUEST_CODE_PICTURE:
                    String curFile;
                    // A data URI arrives when the photo was picked rather than taken: below
                    // KITKAT, photoPicker reuses REQUEST_CODE_PICTURE with ACTION_GET_CONTENT.
                    // Without one, the file the camera wrote to PhotoPath is used.
                    if (data != null && data.getData() != null) {
                        final Uri uri = data.getData();
                        Log.d(TAG, uri.toString());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            int takeFlags = data.getFlags()
                                    & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                            getContentResolver().takePersistableUriPermission(uri,
                                    takeFlags);
                        }
                        curFile = FilePickUtils.getSmartFilePath(this, uri);
                    } else {
                        curFile = PhotoPath;
                    }
                    // Whichever path was chosen, the upload is only queued if the file exists;
                    // otherwise the generic failure toast is shown.
                    File curFl = new File(curFile);
                    if (curFl.exists()) {
                        UploadItem uploadItem = new UploadItem(this.apicfg.userid,
                                this.apicfg.deviceId, curFl.getAbsolutePath(),
                                curFl.getName(), curFl.length(),
                                0, uploadFolder, "",
                                0, isGroupware);
                        new AddCreateUploadTask(this, uploadItem, curFl.getName()).execute(null, (Void[]) null);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                    }
                    break;
                // The recorder's result URI is turned into a file path through the media "_data"
                // column, and the user is asked for a name before the video is queued, with upload
                // type 0.
                case REQUEST_CODE_VIDEO:
                    Uri videoUri = data.getData();
                    String filePath = FilePickUtils.getRealPathFromURI(this, videoUri,
                            "_data");
                    File file = new File(filePath);

                    UploadItem uploadVideoItem = new UploadItem(this.apicfg.userid,
                            this.apicfg.deviceId, file.getAbsolutePath(),
                            file.getName(), file.length(),
                            0, uploadFolder, "", 0,
                            isGroupware);
                    inputFileNameDialog.showRenameToUploadDialog(uploadVideoItem);
                    break;
                // AudioActivity and NoteActivity return the recorded file's path in the "fileuri"
                // extra; the rename dialog then queues it with upload type 1 for audio and 2 for
                // notes.
                case REQUEST_CODE_AUDIO:
                    Bundle audioExtras = data.getExtras();

                    if (audioExtras != null) {
                        String audioFileURI = audioExtras.getString("fileuri");
                        File audioFile = new File(audioFileURI);

                        UploadItem uploadAudioItem = new UploadItem(this.apicfg.userid,
                                this.apicfg.deviceId, audioFile.getAbsolutePath(),
                                audioFile.getName(), audioFile.length(),
                                1, uploadFolder, "",
                                0, isGroupware);
                        inputFileNameDialog.showRenameToUploadDialog(uploadAudioItem);
                    }
                    break;
                case REQUEST_CODE_NOTE:
                    Bundle noteExtras = data.getExtras();
                    if (noteExtras != null) {
                        String noteFileURI = noteExtras.getString("fileuri");
                        File noteFile = new File(noteFileURI);

                        UploadItem uploadAudioItem = new UploadItem(this.apicfg.userid,
                                this.apicfg.deviceId, noteFile.getAbsolutePath(),
                                noteFile.getName(), noteFile.length(),
                                2, uploadFolder, "", 0,
                                isGroupware);
                        inputFileNameDialog.showRenameToUploadDialog(uploadAudioItem);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The back key is turned into a jump to the home screen, so this activity stays alive in the
     * background instead of finishing; moving back up through folders goes through backFunction.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press on back behaves like a short one and sends the user to the home screen; other
     * keys fall through to the key-down handling.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

     /**
      * An empty results array (request cancelled) or a refusal of the write permission opens a
      * dialog whose button leads to this app's system settings page through IntentUtil.getDetail;
      * a grant does nothing further here.
      */
     @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE:{
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    AlertDialogComponent.showMessage(this, getString(R.string.app_permissions_title), getString(R.string.app_permissions_message), getString(R.string.app_permissions_go), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            IntentUtil.getDetail(BrowseActivity.this);
                        }
                    });
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Saves PhotoPath so a photo taken while the activity was destroyed can still be found in
     * onActivityResult.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("PhotoPath", PhotoPath);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Shows the search bar and wires its buttons when useSearch is on. Otherwise it hides the bar
     * and keeps the soft keyboard hidden, and the edit field is made unfocusable so the hidden
     * field cannot take focus. If the layout has no such field, findViewById returns null and the
     * exception is only logged.
     */
    @Override
    public void setSearchBar() {
        if (useSearch && searchBarLayout != null) {
            searchBarLayout.setVisibility(View.VISIBLE);
            setSearchAction();
        } else if (searchBarLayout != null) {
            searchBarLayout.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        if (useSearch) {
            try {
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusable(true);
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusableInTouchMode(true);
            } catch (Exception e) {
                Log.i(TAG,e.getMessage());
            }

        } else {
            try {
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusable(false);
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusableInTouchMode(false);
            } catch (Exception e) {
                Log.i(TAG,e.getMessage());
            }

        }

    }

    /**
     * Builds a fresh BrowseItemSearchAction from the current bto on every call and uses the one
     * object for both the cancel and search buttons, so the search always starts from the folder
     * shown when the bar was last set up.
     */
    @Override
    public void setSearchAction() {
        BrowseItemSearchAction searchAction = new BrowseItemSearchAction(this, searchEdit,
                bto, false, 0);
        cancelBtn.setOnClickListener(searchAction);
        searchBtn.setOnClickListener(searchAction);
    }

    /**
     * Clears the first-use flag in memory and in the database before opening the search page.
     */
    public void searchData(View view) {
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        ASUSWebstorage.goSearch(this);
    }

    /**
     * Ties the add button to the list's scrolling. The scroll callbacks call the same two handlers
     * initList's own listener uses, so keyboard hiding, icon loading and pull-to-refresh work the
     * same whichever listener the list ends up with. Each scroll-state change also shows the
     * button again.
     */
    protected void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        if(fab != null){
            fab.attachToListView(listView, new ScrollDirectionListener() {

                @Override
                public void onScrollUp() {
                }

                @Override
                public void onScrollDown() {
                }
            }, new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    if(!fab.isVisible()){
                        fab.show();
                    }
                    scrollStateChangedAction(absListView, i);
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                    scrollAction(i);
                }
            });
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBottomSheetDialog.show();
                }
            });

            // No add button for recent changes or backups. It is shown for a normal folder browse,
            // or when no request decides it and now_browse_type is -511 or -513, and only in that
            // case a non-selectable footer row is added to the list.
            if(bto != null && (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges || bto.isBackup())){
                fab.setVisibility(View.GONE);
            }else if ((bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.Browse) || nowBrowseType == -511 || nowBrowseType == -513) {
                fab.setVisibility(View.VISIBLE);
                View v1 = getLayoutInflater().inflate(R.layout.item_list_footer, null);
                listView.addFooterView(v1, null, false);
            }else{
                fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same visibility rule as initFab without adding the footer; when neither condition matches,
     * the button keeps its current visibility.
     */
    private void setFabVisibility(){
        if(fab != null){
            if(bto != null && (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges || bto.isBackup())){
                fab.setVisibility(View.GONE);
            }else if ((bto != null && bto.getBrowseType() == BrowseToObject.BrowseType.Browse) || nowBrowseType == -511 || nowBrowseType == -513) {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the select-all checkbox. Unchecking clears the selection map; checking selects every
     * item, and if nothing could be selected the box is unchecked again. In multi-select mode the
     * action buttons are then enabled only when at least one item is selected.
     */
    public void switchSelectAll(View view) {
        if (view instanceof CheckBox) {
            CheckBox c = ((CheckBox) view);
            if (!c.isChecked()) {
                if (ba != null) {
                    if (((BrowseAdapter) ba).hm != null
                            && ((BrowseAdapter) ba).hm.size() > 0) {
                        ((BrowseAdapter) ba).hm.clear();
                    }
                }
            } else {
                ((BrowseAdapter) ba).selectAll();
                if (((BrowseAdapter) ba).hm == null
                        || ((BrowseAdapter) ba).hm.size() == 0)
                    c.setChecked(false);
            }
            if (isMultiMode) {
                setSelectionModeVisibility(View.VISIBLE);
                if (((BrowseAdapter) ba).hm != null
                        && ((BrowseAdapter) ba).hm.size() != 0)
                    enableSelectMode(true);
                else
                    enableSelectMode(false);
            }
            ba.notifyDataSetChanged();
        }
    }

    /**
     * Enters multi-select mode. It then scrolls so a file row is near the top: starting at the
     * first visible position it steps by 2 until it reaches a file, then selects the row before
     * it. For example, with rows 3 and 5 being folders and row 7 a file, startIdx ends at 7 and
     * the list moves to 6. Errors from setSelection are ignored, and with no adapter the call
     * falls back to backFunction.
     */
    @Override
    public void multiSelectFunction() {
        setSelectionModeVisibility(View.VISIBLE);
        if (ba != null) {
            ((BrowseAdapter) ba).setSelectmode(true);
            int startIdx = this.listView.getFirstVisiblePosition();
            while (startIdx < ba.list.size()
                    && ba.list.get(startIdx).entryType != EntryType.File) {
                startIdx = startIdx + 2;
            }
            ba.notifyDataSetChanged();
            try {
                this.listView.setSelection(startIdx - 1);
            } catch (Exception e) {
            }

            if (findViewById(R.id.btn_check_all) != null) {
                findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
            }
            if (isMultiMode) {
                setSelectionModeVisibility(View.VISIBLE);
                if (((BrowseAdapter) ba).hm != null
                        && ((BrowseAdapter) ba).hm.size() != 0)
                    enableSelectMode(true);
                else
                    enableSelectMode(false);
            }
        } else {
            backFunction(null);
        }

    }

    /**
     * Leaves multi-select mode. The superclass part (which restores the drawer indicator) only
     * runs when needDrawerIndicator is false. The selection map is cleared and set to null, so the
     * next selection starts from an empty map.
     */
    public void chmodeNonMultiSelectMode(boolean needDrawerIndicator) {
        if (!needDrawerIndicator)
            super.chmodeNonMultiSelectMode();
        if (isMultiMode) {
            setSelectionModeVisibility(View.GONE);
        }

        if (ba != null) {
            if ((((BrowseAdapter) ba).hm != null)) {
                ((BrowseAdapter) ba).hm.clear();
                ((BrowseAdapter) ba).hm = null;
            }
            ((BrowseAdapter) ba).setSelectmode(false);
            ((BrowseAdapter) ba).notifyDataSetChanged();
        }
    }

    /**
     * The GONE path does not simply show the button again; it reapplies the setFabVisibility
     * rules.
     */
    private void setSelectionModeVisibility(int visibility) {
        // The add button is hidden while the selection mode is shown
        if(visibility == View.VISIBLE) {
            if (fab != null)
                fab.setVisibility(android.view.View.GONE);
        }else{
            setFabVisibility();
        }
    }

    /**
     * Toggles one row in the selection map, keyed by its index in the list; rows that are neither
     * file nor folder are never added. For example, a first tap on the file at index 4 stores it
     * under key 4 and a second tap removes it again. The map is created on first use.
     */
    private void setChecked(BrowserViewHolder vh) {
        FsInfo browser = ba.list.get(vh.getIndexOfList());
        if (browser.entryType == EntryType.File || browser.entryType == EntryType.Folder) {
            if (((BrowseAdapter) ba).hm == null) {
                ((BrowseAdapter) ba).hm = new HashMap<>();
            }
            if (((BrowseAdapter) ba).hm.get(vh.getIndexOfList()) == null) {
                ((BrowseAdapter) ba).hm.put(vh.getIndexOfList(), browser);
            } else {
                ((BrowseAdapter) ba).hm.remove(vh.getIndexOfList());
            }
        }
        ba.notifyDataSetChanged();
        if (isMultiMode) {
            setSelectionModeVisibility(View.VISIBLE);
            if (((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() != 0) {
                enableSelectMode(true);
            } else {
                enableSelectMode(false);
            }
        }
    }

    /**
     * Selects everything, but the action buttons are enabled only when the adapter reports that
     * all items are selected.
     */
    @Override
    public void allSelectCase() {
        ((BrowseAdapter) ba).selectAll();
        enableSelectMode(((BrowseAdapter) ba).isAllSelect());
    }

    /**
     * The older create menu offered as a dialog; nothing is offered for backups, read-only folders
     * or when no request exists yet. Each choice sets uploadFolder from bv and starts the camera,
     * video recorder, AudioActivity or NoteActivity with the literal request codes 0 to 3, which
     * onActivityResult reads as the REQUEST_CODE_* values.
     */
    private void showCreateNewItem() {
        // use Dialog to choose create item

        if (bto == null || bto.isBackup() || bto.isReadOnly()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder
                .setTitle(Res.string.dialog_create_new_title)
                .setItems(Res.array.capture_selector_disp,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                uploadFolder = 0;
                                PhotoPath = null;

                                // 解析 uploadFolder
                                if (bv.getBrowseFolderId().equals(
                                        "system." + apicfg.packageDisplay
                                                + ".home.root")) {
                                    uploadFolder = 0;
                                } else {
                                    uploadFolder = Long.valueOf(bv
                                            .getBrowseFolderId());
                                }

                                Date mDate = new Date(System.currentTimeMillis());

                                switch (which) {
                                case 0:
                                    if (ASUSWebstorage.DEBUG) {
                                        Log.d("BrowseActivity",
                                                "Camera is pressed");
                                    }
                                    // The camera branch needs the open-cache folder to store the
                                    // photo; when storage is unavailable this is null and only an
                                    // error toast is shown.
                                    String CAMERA_ROOT = ExternalStorageHandler
                                            .getOpenCacheRoot();

                                    if (CAMERA_ROOT == null) {
                                        AWSToast.makeText(getApplicationContext(),
                                                Res.string.dialog_sdcard_error,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        File cr = new File(CAMERA_ROOT);
                                        cr.mkdirs();
                                        String fn = dateFormat.format(mDate)
                                                + ".jpg";
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        File newFile = new File(cr.getPath(),
                                                fn);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(newFile));
                                        PhotoPath = newFile.getAbsolutePath();
                                        Log.e("BrowseActivity",
                                                newFile.getAbsolutePath());
                                        Log.e("BrowseActivity", PhotoPath);
                                        ASUSWebstorage.nowActName = null;
                                        startActivityForResult(intent,
                                                0);
                                    }
                                    break;
                                case 1:
                                    if (ASUSWebstorage.DEBUG) {
                                        Log.d("BrowseActivity",
                                                "Camcord is pressed");
                                    }
                                    final Intent camcordIntent = new Intent(
                                            MediaStore.ACTION_VIDEO_CAPTURE);
                                    camcordIntent.putExtra("uploadFolder",
                                            uploadFolder);
                                    camcordIntent.putExtra("isGroupWare",
                                            isGroupware);
                                    ASUSWebstorage.nowActName = null;

                                    startActivityForResult(camcordIntent,
                                            1);
                                    break;
                                case 2:
                                    if (ASUSWebstorage.DEBUG) {
                                        Log.d("BrowseActivity",
                                                "Audio is pressed");
                                    }
                                    String adoRoot = ExternalStorageHandler
                                            .getAdoRoot();

                                    if (adoRoot == null) {
                                        AWSToast.makeText(getApplicationContext(),
                                                Res.string.dialog_sdcard_error,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        final Intent audioIntent = new Intent();
                                        audioIntent.setClass(
                                                BrowseActivity.this,
                                                AudioActivity.class);
                                        audioIntent.putExtra("uploadFolder",
                                                uploadFolder);
                                        audioIntent.putExtra("isGroupWare",
                                                isGroupware);

                                        startActivityForResult(audioIntent,
                                                2);
                                    }
                                    break;
                                case 3:
                                    if (ASUSWebstorage.DEBUG) {
                                        Log.d("BrowseActivity",
                                                "Note is pressed");
                                    }
                                    String notRoot = ExternalStorageHandler
                                            .getNotRoot();
                                    if (notRoot == null) {
                                        AWSToast.makeText(getApplicationContext(),
                                                Res.string.dialog_sdcard_error,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        final Intent noteIntent = new Intent();
                                        noteIntent.setClass(BrowseActivity.this,
                                                NoteActivity.class);
                                        noteIntent.putExtra("uploadFolder",
                                                uploadFolder);
                                        noteIntent.putExtra("isGroupWare",
                                                isGroupware);

                                        startActivityForResult(noteIntent,
                                                3);
                                    }
                                    break;
                                }
                            }
                        }).create();

        dialog.show();
    }

    /**
     * Empty here; the InputFileNameDialog built in setInitBrowseFolder calls it when its
     * processFinish hook fires.
     */
    public void renameFinish() {

    }

    /**
     * Each of the four multi-select action buttons is optional in the layout, so each one is
     * looked up and only enabled or disabled when present.
     */
    protected void enableSelectMode(boolean isEnable) {
        if (findViewById(R.id.removeFilesBt) != null)
            ((Button) findViewById(R.id.removeFilesBt)).setEnabled(isEnable);
        if (findViewById(R.id.movetoBt) != null)
            ((Button) findViewById(R.id.movetoBt)).setEnabled(isEnable);
        if (findViewById(R.id.allDownloadBt) != null)
            findViewById(R.id.allDownloadBt).setEnabled(isEnable);
        if (findViewById(R.id.allCopyBt) != null)
            findViewById(R.id.allCopyBt).setEnabled(isEnable);
    }

    /**
     * Shows a browse result. It picks the options menu from folder type, read-only state and the
     * create privilege, sets the empty text and title, and then either builds a new adapter or
     * swaps the current adapter's list. It is called for first loads, refreshes and the
     * page-by-page loads started from the event handler below.
     */
    protected void successBrowseDisplay(BrowseVo browseResult,
                                        boolean isInitAdapter) {

        this.bv = browseResult;

        if (!isMultiMode) {
            // Outside multi-select mode, a known create privilege that denies creating forces the
            // read-only menu; the group and non-group branches below can refine this.
            if(browseCp != null  && !browseCp.canCreate){
                menuResource = R.menu.read_only_folder_menu;
            }else{
                menuResource = R.menu.folder_browse_menu;
            }
        }
        supportInvalidateOptionsMenu();

        View empty = getEmptyMsgView();
        if (empty == null) {
            empty = this.findViewById(R.id.s_browse_empty_msg_block);
        }
        TextView txt2 = null;
        if (empty != null)
            txt2 = (TextView) empty.findViewById(R.id.s_browse_empty_txt2);
        // Group (collaboration) folders get the share-type menu unless the result is read-only or
        // creating is denied.
        if (this.bv.isGroup()) {

            if ((!browseResult.isReadOnly()) && (browseCp == null || browseCp.canCreate)) {
                menuResource = R.menu.folder_browse_menu_share_type;
            } else {
                menuResource = R.menu.read_only_folder_menu;
                orgMenuRes = R.menu.read_only_folder_menu;
            }
            supportInvalidateOptionsMenu();
            if (txt2 != null) {
                txt2.setText(R.string.collaboration_folder_browse_common_no_item_found);
            }

        } else {
            if (!isMultiMode) {
                if ((!browseResult.isReadOnly()) && (browseCp == null || browseCp.canCreate)) {
                    menuResource = R.menu.folder_browse_menu;
                } else {
                    menuResource = R.menu.read_only_folder_menu;
                    orgMenuRes = R.menu.read_only_folder_menu;
                }
            }

            supportInvalidateOptionsMenu();
            if (txt2 != null) {
                txt2.setText(getString(R.string.mysyncfolder_common_no_item_found1));
            }
        }

        // A new result always starts with the select-all box unchecked.
        if (findViewById(R.id.btn_check_all) != null) {
            CheckBox cb = (CheckBox) findViewById(R.id.btn_check_all);
            cb.setChecked(false);
        }

        FsInfoArrayAdapter.BrowseEventHandler eventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {

            @Override
            public boolean onBrowseMoreEvent() {
                // Load the next page of the current folder
                if (!isBrowsingMore) {
                    isBrowsingMore = true;
                    // The next-page request is built from the last result with page + 1. The
                    // current rows are handed to the task, and because the page is then past 1,
                    // the success path below keeps the adapter and only swaps its list.
                    bto = new BrowseToObject(
                            ASUSWebstorage.getApiCfg("0"), bv);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable,
                            bv.getBrowsePage() + 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(SortBy.getType(accSetting.browseSort),
                            SortDirection.getType(accSetting.browseSortByDesc));
                    if (browseTask != null && !browseTask.isCancelled()) {
                        browseTask.cancel(true);
                    }
                    updateOffline = false;
                    browseTask = new BrowseToTask(BrowseActivity.this,
                            bto, ba.list, ownerId, privilege) {
                        @Override
                        protected void onSuccessRtn(BrowseVo browseResult) {
                            super.onSuccessRtn(browseResult);
                            isBrowsingMore = false;
                            successBrowseDisplay(browseResult, false);
                        }

                        @Override
                        protected void onFailRtn(BrowseVo browseResult) {
                            super.onFailRtn(browseResult);
                            isBrowsingMore = false;
                            failBrowseDisplay(browseResult);
                        }

                        @Override
                        protected void onFailAuth() {
                            isBrowsingMore = false;
                            renewToken();
                        }

                        @Override
                        protected void onProgressUpdate(Integer... i) {
                        }

                    };
                    browseTask.execute(null, (Void[]) null);
                }
                // false is returned right away; the load runs in the background.
                return false;
            }

            @Override
            public void onClickQuickMenu(View view) {
                quickMenu(view);
            }

        };

        // Results served from cache also start a BrowseToCloudTask for the same request.
        if (browseResult.isCachData()) {
            new BrowseToCloudTask(this, bto, null).execute(null, (Void[]) null);
        }

        if (getIntent().getStringExtra("circle_folder_id") != null && browseResult.getBrowseFolderId().equals(getIntent().getStringExtra("circle_folder_id"))){
            getSupportActionBar().setTitle(homeName);
        }else {
            getSupportActionBar().setTitle(browseResult.getBrowseFolderName());
        }

        // A new adapter is built only for the first page of a folder, the first page of a search
        // (offset 0) or the unpaged listings; later pages keep the adapter and only swap its list,
        // so the scroll position and event handler stay in place.
        if ((browseResult.getBrowseType() == BrowseToObject.BrowseType.Browse && browseResult.getBrowsePage() == 1)
                || (browseResult.getBrowseType() == BrowseToObject.BrowseType.Search && browseResult
                .getSearchOffset() == 0)
                || browseResult.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
                || browseResult.getBrowseType() == BrowseToObject.BrowseType.RecentUpload
                || browseResult.getBrowseType() == BrowseToObject.BrowseType.AllShares) {

            ba = new BrowseAdapter(this, R.layout.item_main_browse,
                    browseResult.getFsInfos(), apicfg, true,
                    searchBarLayout, isCircle);

            if ((ba != null) && (((BrowseAdapter) ba).hm != null) && (((BrowseAdapter) ba).hm.size() > 0)) {
                ((BrowseAdapter) ba).hm.clear();
            }

            ba.setEvenHandler(eventHandler);
            setListAdapter(listView, ba, getEmptyMsgView(), true);
        } else {
            ba.list = browseResult.getFsInfos();
            ba.notifyDataSetChanged();
        }
        // When the first-use resource flag is off, the first-use state is cleared at once. When it
        // is on, the stored flag is cleared in portrait or on any screen that is not extra-large,
        // but the in-memory flag is left as it is.
        if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
            ASUSWebstorage.isFirstTimeToUse = false;
            OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        } else if (getResources().getBoolean(R.bool.isFirstTimeToUse)
                && ASUSWebstorage.isFirstTimeToUse && ((getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        }
        // For a fresh load the selection map is dropped; select mode is left unless the adapter is
        // still in select mode, in which case the select-all box is shown instead.
        if (isInitAdapter) {
            if ((ba != null)
                    && !((BrowseAdapter) ba).isSelectmode()) {
                this.chmodeNonMultiSelectMode(false);
            } else {
                if (findViewById(R.id.btn_check_all) != null) {
                    findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);
                }

            }
            ((BrowseAdapter) ba).hm = null;
        }
    }

    /**
     * Runs a second, silent BrowseToTask (no progress dialog) for the same request after a first
     * load, and on success replaces the adapter's rows in place and redraws them, without
     * rebuilding the adapter.
     */
    protected void successByInitCacheBrowse() {
        BrowseToTask btt = new BrowseToTask(this,
                bto, null, false, ownerId, privilege) {
            @Override
            protected void onSuccessRtn(BrowseVo browseResult) {
                super.onSuccessRtn(browseResult);
                if (ba != null) {
                    ((BrowseAdapter) ba).setFsInfosList(browseResult
                            .getFsInfos());
                    ba.notifyDataSetChanged();
                }
            }

        };
        btt.setUsedDialog(false);
        btt.execute(null, (Void[]) null);
    }

    /**
     * Only a failed first page of a folder browse changes the screen: an error message or a total
     * of 0 clears bv, puts in an empty adapter and offers a refresh button. For example, an empty
     * folder on page 1 reports total 0 and therefore shows this dialog. Failures on later pages,
     * searches and other listings show nothing.
     */
    private void failBrowseDisplay(BrowseVo browseResult) {
        if (browseResult.getBrowseType() == BrowseToObject.BrowseType.Browse
                && ((browseResult.getErrMsg().length() > 0) || (browseResult
                .getBrowseTotal() == 0))
                && (browseResult.getBrowsePage() == 1)) {
            this.bv = null;
            ba = new BrowseAdapter(this, R.layout.item_main_browse,
                    new LinkedList<FsInfo>(), apicfg, true,
                    searchBarLayout, isCircle);
            setListAdapter(listView, ba, getEmptyMsgView(), true);
            if (!isFinishing()) {
                AlertDialogComponent.showMessage(ctx, null,
                        getString(R.string.dialog_na_server),
                        getString(R.string.menu_refresh_bttn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                refreshData(null);
                            }
                        },
                        null, null);
            }

        }
    }

    /**
     * Logs in again in the background; used by every browse path whose task reports an
     * authentication failure.
     */
    protected void renewToken() {
        BackGroundLoginTask bglt = new BackGroundLoginTask(ctx, false);
        bglt.execute(null, (Void[]) null);
    }

    /**
     * Starts a folder download. On LOLLIPOP and later the user first chooses a destination tree;
     * the folder is kept in tmpDownloadFs and the download itself starts in onActivityResult.
     * Older versions open FolderActivity with the folder's fi.* extras, and without a connection
     * only a toast is shown.
     */
    protected void folderDownloadProcess(final Context activityContext,
                                         ApiConfig apiCfg, BrowseAdapter ba, int dIdx) {
        if (ASUSWebstorage.haveInternet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tmpDownloadFs = null;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                tmpDownloadFs = ba.list.get(dIdx);
                startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_FOLDER);
            } else {
                Intent intent = new Intent();
                FsInfo tmp = ba.list.get(dIdx);
                intent.putExtra("fi.display", tmp.display);
                intent.putExtra("fi.id", Long.valueOf(tmp.id));
                intent.putExtra("fi.entryType",
                        tmp.entryType.value());
                intent.putExtra("fi.isinfected", ba.list.get(dIdx).isinfected);
                intent.putExtra("fi.privacyrisk",
                        ba.list.get(dIdx).isprivacyrisk);
                intent.putExtra("fi.privacysuspect",
                        ba.list.get(dIdx).isprivacysuspect);
                intent.setClass(activityContext, FolderActivity.class);
                startActivity(intent);
            }
        } else {
            Toast.makeText(activityContext.getApplicationContext(),
                    R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the folder chooser at the sync root for a move; the ids in exceptionFolders are passed
     * as "exe_folders". requestCode 900 (multi-select move) or 899 (single-file move) tells
     * onActivityResult where the items come from.
     */
    public void moveToFunction(ArrayList<String> exceptionFolders, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, TargetFolderSelectActivity.class);
        intent.putExtra("windowtitle",
                getString(R.string.window_choose_move_to_location));
        intent.putExtra("rulesave", getString(R.string.btn_move));
        intent.putExtra("currentTargetFolder", apicfg.MySyncFolderId);
        intent.putExtra("currentTargetFolderDisplay",
                getString(R.string.navigate_root_my_syncfolder));
        intent.putExtra("exe_folders", exceptionFolders);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only folder ids go into the list passed to the chooser; when no folder is selected it is
     * passed as null.
     */
    public void moveto(View view) {
        ArrayList<String> exceptionFolders = null;
        for (Integer dpk : ((BrowseAdapter) ba).hm.keySet()) {
            FsInfo bb = ((BrowseAdapter) ba).hm.get(dpk);
            if (bb.entryType == EntryType.Folder) {
                if (exceptionFolders == null) {
                    exceptionFolders = new ArrayList<>();
                }
                exceptionFolders.add(bb.id);
            }
        }
        moveToFunction(exceptionFolders, 900);
    }

    /**
     * Passes every selected row, files and folders alike, to downloadFiles.
     */
    public void downloadAll(View view) {
        ArrayList<FsInfo> vp = new ArrayList<>();
        for (Integer dpk : ((BrowseAdapter) ba).hm.keySet()) {
            vp.add(((BrowseAdapter) ba).hm.get(dpk));
        }
        downloadFiles(vp);
    }

    /**
     * Does nothing unless the account allows download-and-open. A cached copy is named
     * "<id>.<lastModifiedMs>.<ext>", where lastModifiedMs is the last-write time in seconds times
     * 1000 (0 when it cannot be parsed) and ext is the lowercased text after the last dot, empty
     * when the dot is first or missing. For example, id 123, last-write time 1000 and "Report.PDF"
     * give "123.1000000.pdf". The copy is used only when both its length and its modification time
     * match.
     */
    protected void downloadFile(Context context, FsInfo fileInfo) {
        ApiConfig tmpCfg = ASUSWebstorage.getApiCfg("0");
        if (tmpCfg != null && tmpCfg.enableDownloadAndOpen == 1) {
            String display = fileInfo.display;
            int dotIndex = display.lastIndexOf(".");
            String ext = dotIndex > 0 ? display.substring(dotIndex + 1).toLowerCase() : "";
            long lastModified = 0L;
            try {
                lastModified = Long.valueOf(fileInfo.attribute.getLastwritetime()) * 1000L;
            } catch (Exception e) {
            }
            File cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), fileInfo.id + "." + lastModified + "." + ext);
            if (cacheFile.length() == fileInfo.fsize && cacheFile.lastModified() == lastModified) {
                downloadOfflineFile(context, fileInfo, cacheFile.getAbsolutePath());
            } else if (ASUSWebstorage.haveInternet()) {
                tmpDownloadFs = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    tmpDownloadFs = fileInfo;
                    startActivityForResult(intent, REQUEST_CODE_DOWNLOAD);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("fi.display", fileInfo.display);
                    intent.putExtra("fi.id", Long.valueOf(fileInfo.id));
                    intent.putExtra("fi.si", fileInfo.fsize);
                    intent.putExtra("fi.fileUploadTime", Long.valueOf(fileInfo.fileUploadTime));
                    intent.putExtra("fi.isinfected", fileInfo.isinfected);
                    intent.putExtra("fi.privacyrisk", fileInfo.isprivacyrisk);
                    intent.putExtra("fi.privacysuspect", fileInfo.isprivacysuspect);
                    intent.setClass(context, FolderActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Splits the selection into parallel lists of file and folder attributes, then sends them off.
     * Rows that are neither file nor folder are skipped. The first item met without a connection
     * shows a toast and ends the loop.
     */
    protected void downloadFiles(ArrayList<FsInfo> list) {
        ApiConfig tmpCfg = ASUSWebstorage.getApiCfg("0");
        if (tmpCfg != null && tmpCfg.enableDownloadAndOpen == 1) {
            ArrayList<String> fileNames = new ArrayList<>();
            ArrayList<Long> fileIds = new ArrayList<>();
            ArrayList<Long> fileSizes = new ArrayList<>();
            ArrayList<Long> fileUploadTimes = new ArrayList<>();
            ArrayList<Boolean> fileInfected = new ArrayList<>();
            ArrayList<Boolean> filePrivacyRisk = new ArrayList<>();
            ArrayList<Boolean> filePrivacySuspect = new ArrayList<>();
            ArrayList<String> folderNames = new ArrayList<>();
            ArrayList<Long> folderIds = new ArrayList<>();
            ArrayList<Boolean> folderInfected = new ArrayList<>();
            ArrayList<Boolean> folderPrivacyRisk = new ArrayList<>();
            ArrayList<Boolean> folderPrivacySuspect = new ArrayList<>();
            boolean hasDownload = false;
            // Below LOLLIPOP, cached copies are handed over one by one; other files go into a batch
            // queued for download. Folders are only ever queued for the batch.
            for (int idx = 0; idx < list.size(); idx++) {
                FsInfo info = list.get(idx);
                if (info.entryType == EntryType.File) {
                    long lastModified = 0L;
                    int dotIndex = info.display.lastIndexOf(".");
                    String ext;
                    if (dotIndex > 0) {
                        ext = info.display.substring(dotIndex + 1).toLowerCase();
                    } else {
                        ext = "";
                    }
                    try {
                        lastModified = Long.valueOf(info.attribute.getLastwritetime()) * 1000L;
                    } catch (Exception e) {
                    }
                    File cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), info.id + "." + lastModified + "." + ext);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                            && cacheFile.length() == info.fsize && cacheFile.lastModified() == lastModified) {
                        downloadOfflineFile(this, info, cacheFile.getAbsolutePath());
                        continue;
                    }
                    if (ASUSWebstorage.haveInternet()) {
                        fileNames.add(info.display);
                        fileIds.add(Long.valueOf(info.id));
                        fileSizes.add(Long.valueOf(info.fsize));
                        fileUploadTimes.add(Long.valueOf(info.fileUploadTime));
                        fileInfected.add(Boolean.valueOf(info.isinfected));
                        filePrivacyRisk.add(Boolean.valueOf(info.isprivacyrisk));
                        filePrivacySuspect.add(Boolean.valueOf(info.isprivacysuspect));
                        hasDownload = true;
                        continue;
                    }
                    Toast.makeText(this, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                } else {
                    if (info.entryType != EntryType.Folder) {
                        continue;
                    }
                    if (ASUSWebstorage.haveInternet()) {
                        folderNames.add(info.display);
                        folderIds.add(Long.valueOf(Long.parseLong(info.id)));
                        folderInfected.add(Boolean.valueOf(info.isinfected));
                        folderPrivacyRisk.add(Boolean.valueOf(info.isprivacyrisk));
                        folderPrivacySuspect.add(Boolean.valueOf(info.isprivacysuspect));
                        hasDownload = true;
                        continue;
                    }
                    Toast.makeText(this, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
                }
                // Without a connection nothing is downloaded
                hasDownload = false;
                break;
            }
            // The per-index arrays are filled from the parallel lists, so index i of every array
            // belongs to the same item. On LOLLIPOP and later the batch goes on through fsInfos
            // and folderInfos and only the tree picker is started; older versions send the extras
            // to FolderActivity.
            if (hasDownload) {
                Intent intent = new Intent();
                intent.putExtra("all_download", true);
                if (!fileNames.isEmpty()) {
                    fsInfos = new FsInfo[fileNames.size()];
                    String[] displays = new String[fileNames.size()];
                    fileNames.toArray(displays);
                    long[] ids = new long[fileIds.size()];
                    long[] sizes = new long[fileSizes.size()];
                    long[] uploadTimes = new long[fileUploadTimes.size()];
                    boolean[] infected = new boolean[fileInfected.size()];
                    boolean[] privacyRisk = new boolean[filePrivacyRisk.size()];
                    boolean[] privacySuspect = new boolean[filePrivacySuspect.size()];
                    for (int idx = 0; idx < fsInfos.length; idx++) {
                        fsInfos[idx] = new FsInfo();
                        fsInfos[idx].display = fileNames.get(idx);
                        fsInfos[idx].id = Long.toString(fileIds.get(idx));
                        fsInfos[idx].fsize = fileSizes.get(idx);
                        fsInfos[idx].fileUploadTime = fileUploadTimes.get(idx);
                        fsInfos[idx].entryType = EntryType.File;
                        fsInfos[idx].isinfected = fileInfected.get(idx);
                        fsInfos[idx].isprivacyrisk = filePrivacyRisk.get(idx);
                        fsInfos[idx].isprivacysuspect = filePrivacySuspect.get(idx);
                        ids[idx] = fileIds.get(idx);
                        sizes[idx] = fileSizes.get(idx);
                        uploadTimes[idx] = fileUploadTimes.get(idx);
                        infected[idx] = fileInfected.get(idx);
                        privacyRisk[idx] = filePrivacyRisk.get(idx);
                        privacySuspect[idx] = filePrivacySuspect.get(idx);
                    }
                    intent.putExtra("fi.display", displays);
                    intent.putExtra("fi.id", ids);
                    intent.putExtra("fi.si", sizes);
                    intent.putExtra("fi.fileUploadTime", uploadTimes);
                    intent.putExtra("fi.isinfected", infected);
                    intent.putExtra("fi.privacyrisk", privacyRisk);
                    intent.putExtra("fi.privacysuspect", privacySuspect);
                }
                if (!folderNames.isEmpty()) {
                    folderInfos = new FsInfo[folderIds.size()];
                    String[] displays = new String[folderNames.size()];
                    folderNames.toArray(displays);
                    long[] ids = new long[folderIds.size()];
                    boolean[] infected = new boolean[folderInfected.size()];
                    boolean[] privacyRisk = new boolean[folderPrivacyRisk.size()];
                    boolean[] privacySuspect = new boolean[folderPrivacySuspect.size()];
                    for (int idx = 0; idx < folderInfos.length; idx++) {
                        folderInfos[idx] = new FsInfo();
                        folderInfos[idx].id = Long.toString(folderIds.get(idx));
                        folderInfos[idx].display = folderNames.get(idx);
                        folderInfos[idx].isinfected = folderInfected.get(idx);
                        folderInfos[idx].isprivacyrisk = folderPrivacyRisk.get(idx);
                        folderInfos[idx].entryType = EntryType.Folder;
                        folderInfos[idx].isprivacysuspect = folderPrivacySuspect.get(idx);
                        ids[idx] = folderIds.get(idx);
                        infected[idx] = folderInfected.get(idx);
                        privacyRisk[idx] = folderPrivacyRisk.get(idx);
                        privacySuspect[idx] = folderPrivacySuspect.get(idx);
                    }
                    intent.putExtra("folder.display", displays);
                    intent.putExtra("folder.id", ids);
                    intent.putExtra("folder.isinfected", infected);
                    intent.putExtra("folder.privacyrisk", privacyRisk);
                    intent.putExtra("folder.privacysuspect", privacySuspect);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent treeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    treeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    startActivityForResult(treeIntent, REQUEST_CODE_MULT_DOWNLOAD);
                    return;
                }
                intent.setClass(this, FolderActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * On LOLLIPOP and later the local copy is not used: the file goes through the destination-tree
     * picker like a normal download. Older versions pass the local path to FolderActivity as
     * "offlineFile".
     */
    protected void downloadOfflineFile(Context context, FsInfo fileInfo, String offlinePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tmpDownloadFs = null;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            tmpDownloadFs = fileInfo;
            startActivityForResult(intent, REQUEST_CODE_DOWNLOAD);
        } else {
            Intent intent = new Intent();
            intent.putExtra("fi.display", fileInfo.display);
            intent.putExtra("fi.id", Long.valueOf(fileInfo.id));
            intent.putExtra("fi.si", fileInfo.fsize);
            intent.putExtra("offlineFile", offlinePath);
            intent.setClass(context, FolderActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only plain files with no infection or privacy flag are collected for copying. A folder or an
     * infected item in the selection stops the whole copy and shows a warning. Privacy-flagged
     * files are only left out, each kind with its own warning. For example, selecting two clean
     * files and one privacy-suspect file copies the two files and shows the suspect warning.
     */
    public void copyAll(View view) {
        ArrayList<String> fileidList = new ArrayList<>();
        boolean isFolder = false;
        boolean isInfected = false;
        boolean isRisk = false;
        boolean isSuspect = false;
        for (Integer dpk : ((BrowseAdapter) ba).hm.keySet()) {
            FsInfo bb = ((BrowseAdapter) ba).hm.get(dpk);
            boolean canCopy = false;

            if (bb.entryType == EntryType.File) {
                canCopy = true;
            } else if (bb.entryType == EntryType.Folder && !isFolder) {
                isFolder = true;
            }
            if (bb.isinfected) {
                isInfected = true;
                canCopy = false;
            }
            if (bb.isprivacyrisk) {
                isRisk = true;
                canCopy = false;
            }
            if (bb.isprivacysuspect) {
                isSuspect = true;
                canCopy = false;
            }
            
            if(canCopy) {
                fileidList.add(bb.id);
            }
        }

        if (isFolder || isInfected) {
            copyEXCount = 0;
        }

        if (isFolder){
            AlertDialogComponent.showMessage(this, getString(R.string.dialog_warning), getString(R.string.copy_item_folder), getString(R.string.Btn_confirm), null);
        }
        if (isInfected){
            AlertDialogComponent.showMessage(this, getString(R.string.dialog_warning), getString(R.string.data_infected_cannot_copy), getString(R.string.Btn_confirm), null);
        }
        if (isSuspect) {
            AlertDialogComponent.showMessage(this, getString(R.string.dialog_warning), getString(R.string.omniprotect_a_doubts_nodownload), getString(R.string.Btn_confirm), null);
        }
        if (isRisk) {
            AlertDialogComponent.showMessage(this, getString(R.string.dialog_warning), getString(R.string.omniprotect_a_sensitive_nodownload), getString(R.string.Btn_confirm), null);
        }
        
        if (!isFolder && !isInfected) {
            copyFile(fileidList, bto.getCollOwnerId(), -1, -1);
        }
    }

    /**
     * In select mode a tap only toggles the row, and only for files. Otherwise the menu depends on
     * the row: upload-queue rows open the queue, folders get either the default-upload-folder menu
     * or the normal folder menu, and files with an unfinished queued download open the download
     * queue. Files of 524288000 bytes or more get the over-cache menu. Infected files, and
     * privacy-flagged files when the alarm is on, go straight to the normal file menu.
     */
    public void quickMenu(View v) {
        BrowserViewHolder vh = (BrowserViewHolder) v.getTag();
        if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
            if (vh.getKind().equals(EntryType.File.getString()))
                setChecked(vh);
        } else {
            FsInfo browser = ba.list.get(vh.getIndexOfList());
            if (browser.isReadOnly) {
                if (browser.isUploadQItem) {
                    startActivity(new Intent().setClass(this, UploadQueueActivity.class));
                }
            } else if (browser.entryType == EntryType.Folder) {
                if(ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long.parseLong(browser.id)){
                    showDefaultUploadFolderContextMenu(vh.getIndexOfList());
                }else{
                    showFolderContextMenu(vh.getIndexOfList());
                }
            } else if (browser.entryType == EntryType.File) {
                if (browser.entryType != EntryType.NUll
                        && browser.entryType != EntryType.Separate
                        && browser.entryType != EntryType.Process) {
                        if (browser.isinfected) {
                            showFileContextMenu(vh.getIndexOfList());
                        } else if ((browser.isprivacyrisk || browser.isprivacysuspect) && apicfg.enablePrivacyRiskAlarm == 1) {
                            showFileContextMenu(vh.getIndexOfList());
                        } else {
                            DownloadItem dItem =
                                    DownloadQueueHelper.getDownloadQueueItemByFileId(this, apicfg.userid, apicfg.deviceId, Long.valueOf(browser.id));
                            if (dItem != null && dItem.status != DownloadModel.DownloadStatus.Success.getInt()) {
                                startActivity(new Intent().setClass(this, DownloadQueueActivity.class));
                            } else {
                                if (browser.fsize >= 524288000L) {
                                    showOverCacheFileContextMenu(vh.getIndexOfList());
                                } else {
                                    showFileContextMenu(vh.getIndexOfList());
                                }
                            }
                        }
                }
            }

        }
    }

    /**
     * Starts nothing unless requestCode equals resultCode; both callers pass -1 and -1. The
     * collaboration edit subclasses are always sent as group-aware, and any other screen uses the
     * flag of the current request. The chooser returns under 901.
     */
    public void copyFile(ArrayList<String> exceptionFolders, String ownerId, int requestCode, int resultCode) {
        if (requestCode == resultCode) {
            Bundle extras = new Bundle();
            extras.putString("currentTargetFolder", apicfg.MySyncFolderId);
            extras.putString("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
            extras.putStringArrayList("fileid", exceptionFolders);
            extras.putString("provide_user_id", ownerId);
            if (this instanceof CollaborationEditByOthersBrowseActivity || this instanceof CollaborationEditBrowseActivity){
                extras.putBoolean("is_group_aware", true);
            }else {
                extras.putBoolean("is_group_aware", bto.isGroupAware());
            }
            Intent intent = new Intent(this, TargetFolderSelectActivity.class);
            intent.putExtras(extras);
            startActivityForResult(intent, 901);
        }
    }

    /**
     * The count in the confirmation text includes only selected files and folders. Confirming runs
     * RemoveAction on the adapter's selection and reloads the list when it finishes.
     */
    public void removeFiles(View view) {
        int sum = 0;
        for (Integer dpk : ((BrowseAdapter) ba).hm.keySet()) {
            FsInfo bb = ((BrowseAdapter) ba).hm.get(dpk);
            if (bb != null && (bb.entryType == EntryType.File || bb.entryType == EntryType.Folder)) {
                sum++;
            }
        }
        AlertDialogComponent.showMessage(this, null,
                String.format(getString(R.string.popup_msg_confirm_muti_delete), String.valueOf(sum)), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RemoveAction removeAction = new RemoveAction(
                                BrowseActivity.this, apicfg,
                                (BrowseAdapter) ba) {
                            @Override
                            public void onFinishRemove() {
                                super.onFinishRemove();
                                refreshData();
                            }
                        };
                        removeAction.action();
                    }

                }, null);
    }

    /**
     * Builds the list of items to move. 899 moves the single moveInfo item. For 900, when the
     * target is the folder now shown or the selection is empty, the list stays empty and the task
     * is marked group-aware. Otherwise every selected item is moved, and only the chooser's
     * isgroupaware value of 1 marks the task group-aware.
     */
    private void moveToReturnFunction(String currentTargetFolder, int isgroupaware, int requestCode) {
        ArrayList<FsInfo> fs = new ArrayList<>();
        boolean isGroupAware = false;
        if (requestCode == 899) {
            if (isgroupaware == 1) {
                isGroupAware = true;
            }
            fs.add(moveInfo);
        } else if ((currentTargetFolder.equals(bv.getBrowseFolderId())
                && ((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() > 0)
                || ((BrowseAdapter) ba).hm == null || ((BrowseAdapter) ba).hm.size() <= 0) {
            isGroupAware = true;
        } else {
            if (isgroupaware == 1) {
                isGroupAware = true;
            }
            FsInfo fi = null;
            for (Integer dpk : ((BrowseAdapter) ba).hm.keySet()) {
                fi = ((BrowseAdapter) ba).hm.get(dpk);
                fs.add(fi);
            }
        }

        FileMoveTask fmt = new FileMoveTask(this, apicfg,
                (BrowseAdapter) BrowseActivity.this.ba, fs,
                currentTargetFolder, isGroupAware) {
            // After the move, the cache of the source folder is cleared before the refresh, and
            // moveInfo is cleared so a later 899 result cannot move the same item again.
            @Override
            protected void onFinish() {
                clearFolderCache(parent);
                super.onFinish();
                Toast.makeText(getApplicationContext(),
                        R.string.popup_msg_move_complete, Toast.LENGTH_LONG).show();
                refreshData();
                moveInfo = null;
            }
        };
        fmt.execute(null, (Void[]) null);
    }

    /**
     * Does nothing until a folder has been shown. On KITKAT and later it opens the multi-select
     * document picker for any type and sets uploadFolder for the result. Older versions open
     * FileActivity with the target folder and group flag as extras.
     */
    private void fileUploadFunction(){
        if (this.bv == null) {
            return;
        }
        ASUSWebstorage.clearBackgroundState = true;

        int versionSDK = Build.VERSION.SDK_INT;
        if(versionSDK >= Build.VERSION_CODES.KITKAT){
            Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            it.addCategory(Intent.CATEGORY_OPENABLE);
            it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            it.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.setType("*/*");
            startActivityForResult(it, REQUEST_CODE_MULTIPLE_FILE);
            uploadFolder = 0;
            if (this.bv.getBrowseFolderId().equals("system." + apicfg
                    .packageDisplay + ".home.root")) {
                uploadFolder = 0L;
            } else {
                uploadFolder = Long.valueOf(this.bv.getBrowseFolderId());
            }
            ASUSWebstorage.nowActName = null;
        } else {
            Intent intent = new Intent();
            if (this.bv.getBrowseFolderId().equals("system." + apicfg
                    .packageDisplay + ".home.root")) {
                intent.putExtra("uploadFolder", 0L);
            } else {
                intent.putExtra("uploadFolder",
                        Long.valueOf(this.bv.getBrowseFolderId()));
            }
            intent.putExtra("isGroupWare", isGroupware);
            intent.putExtra("parent_page", getLocalClassName());
            intent.setClass(this, FileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * On demo builds, 3000 ms after start-up, the bundled raw file is written to the storage root
     * and queued for upload to the sync folder. The "has_upload" preference is only set once the
     * written file exists, so a failed attempt is tried again on the next start; errors are
     * printed and swallowed.
     */
    private void demoUpload(){
        final SharedPreferences sp = getSharedPreferences("aws", MODE_PRIVATE);
        if(Res.isDemoApp(this) && !sp.getBoolean("has_upload", false)){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String filePath = ExternalStorageHandler.getSdRoot()+ File.separator+"What is Demo Cloud.pdf";
                    try {
                        FileUtil.createFile(filePath, BrowseActivity.this, new Integer[]{R.raw.what_aws});
                        File file = new File(filePath);
                        if(file.exists()){
                            UploadItem uploadItem = new UploadItem();
                            uploadItem.uploadFolder = Long.valueOf(apicfg.MySyncFolderId);
                            uploadItem.path = file.getAbsolutePath();
                            uploadItem.uploadFileName = "What is Demo Cloud.pdf";
                            uploadItem.size = file.length();
                            uploadItem.uptype = 3;
                            uploadItem.userid = ASUSWebstorage.getApiCfg("0").userid;
                            uploadItem.homeid = "";
                            uploadItem.delAfterUpload = 0;
                            UploadQueueHelper.insertUploadItem(getApplicationContext(), uploadItem);
                            AWSUploader.startUploadTask(ctx, true);
                            sp.edit().putBoolean("has_upload", true).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000L);
        }
    }

    /**
     * Asks before deleting a folder; after a successful FolderRemoveTask the cached listing of the
     * current request is removed so the following refresh does not show the deleted folder.
     */
    protected void showFolderRemoveDialog(final Context context, final ApiConfig config, final BrowseAdapter adapter, final int position) {
        AlertDialogComponent.showMessage(this, getString(R.string.long_click_delete),
                String.format(context.getString(R.string.dialog_delete_confirm), adapter.list.get(position).display),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FolderRemoveTask(context, config, adapter.getItem(position).id, adapter, position) {
                            @Override
                            protected void onRemoveSuccess() {
                                super.onRemoveSuccess();
                                BrowseActivity.this.bto.removeBtoCache();
                                BrowseActivity.this.refreshData();
                            }
                        }.execute(null, (Void[]) null);
                    }
                }, null);
    }

    /**
     * A saved search row stores its query in display, so the confirmation shows the name parsed
     * out of it through Search; other rows show display as it is.
     */
    protected void showRemoveDialog(final Context context, final ApiConfig config, final BrowseAdapter adapter, final int position) {
        String message;
        if (adapter.list.get(position).entryType != EntryType.SavedSearch) {
            message = String.format(context.getString(R.string.dialog_delete_confirm), adapter.list.get(position).display);
        } else {
            message = String.format(context.getString(R.string.dialog_delete_confirm),
                    new Search(adapter.list.get(position).display).getName());
        }
        AlertDialogComponent.showMessage(this, getString(R.string.long_click_delete), message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FileRemoveTask(context, config, adapter, position) {
                            @Override
                            protected void onFinish() {
                                super.onFinish();
                                BrowseActivity.this.refreshData();
                            }
                        }.execute(null, (Void[]) null);
                    }
                }, null);
    }

    /**
     * Handles choices from the dialogs built by AWSBaseContextMenuDialogCreater. Most choices are
     * matched by icon id; the two sharing types are matched by their title text. position -1
     * leaves fi null.
     */
    @Override
    public void contextMenuActionPerform(int iconId, String title, int position) {
        FsInfo fi;
        if (position != -1) {
            fi = ba.list.get(position);
        } else {
            fi = null;
        }
        if (iconId == R.drawable.icon_menu_download_operating) {
            folderDownloadProcess(this, apicfg, (BrowseAdapter) ba, position);
        } else if (iconId == R.drawable.icon_menu_version) {
            Intent intent = new Intent(this, FileHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("fileId", fi.id);
            intent.putExtra("area", 0);
            intent.putExtra("fileName", fi.display);
            startActivity(intent);
        } else if (iconId == R.drawable.icon_menu_starred) {
            new MarkTask(this, apicfg, ba, position).execute(null, (Void[]) null);
        } else if (iconId == R.drawable.icon_menu_link) {
            new ShareEarlyTypeFunctionHandler(this, apicfg, ba).goShareFunction(position);
        } else if (iconId == R.drawable.icon_menu_default) {
            new SetDefaultUploadFolderTask(this, apicfg, (BrowseAdapter) ba, position).execute(null, (Void[]) null);
        } else if (iconId == R.drawable.icon_menu_rename) {
            inputFileNameDialog.showCloudFolderRenameDialog(apicfg, (BrowseAdapter) ba, position);
        } else if (iconId == R.drawable.icon_menu_delete) {
            if (fi.entryType == EntryType.Folder) {
                showFolderRemoveDialog(this, apicfg, (BrowseAdapter) ba, position);
            } else {
                showRemoveDialog(this, apicfg, (BrowseAdapter) ba, position);
            }
        } else if (title.equals(getString(R.string.title_sharing_type_public))) {
            // A public share is sent with no access list and the value -999L; a collaboration
            // share grants the owner the default privilege and is sent with 524288000L.
            AclVo aclVo = new AclVo(fi.entryType == EntryType.Folder, fi.id, false, false, false, null, null, false,
                    null, -999L);
            directShare(apicfg, aclVo, fi);
        } else if (title.equals(getString(R.string.title_sharing_type_public_collaboration))) {
            ArrayList<Acl> acls = new ArrayList<>();
            acls.add(new Acl(apicfg.userid, ASUSWebstorage.defaultPrivilege));
            AclVo aclVo = new AclVo(fi.entryType == EntryType.Folder, fi.id, false, false, false, null, null, true,
                    acls, 524288000L);
            directShare(apicfg, aclVo, fi);
        } else if (iconId == R.drawable.icon_menu_comment) {
            ((BrowseAdapter) ba).goMsgAction(fi);
        }
    }

    /**
     * The same menu choice as quickMenu without the select-mode toggle. Upload-queue rows, rows
     * with the add or queue icons and read-only rows get no menu at all.
     */
    @Override
    public void onMenuClick(int position) {
        if (ba != null) {
            ((BrowseAdapter) ba).isSelectmode();
        }
        FsInfo browser = ba.list.get(position);
        if (!browser.isUploadQItem && browser.icon != R.drawable.icon_add_file && browser.icon != R.drawable.icon_file_black
                && browser.icon != R.drawable.icon_add_file_normal && browser.icon != R.drawable.icon_file_failed
                && !browser.isReadOnly) {
            if (browser.entryType == EntryType.Folder) {
                if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long.parseLong(browser.id)) {
                    showDefaultUploadFolderContextMenu(position);
                } else {
                    showFolderContextMenu(position);
                }
            } else if (browser.entryType == EntryType.File && browser.entryType != EntryType.NUll
                    && browser.entryType != EntryType.Separate && browser.entryType != EntryType.Process) {
                if (browser.isinfected) {
                    showFileContextMenu(position);
                } else if ((browser.isprivacyrisk || browser.isprivacysuspect) && apicfg.enablePrivacyRiskAlarm == 1) {
                    showFileContextMenu(position);
                } else {
                    DownloadItem dItem = DownloadQueueHelper.getDownloadQueueItemByFileId(this,
                            apicfg.userid, apicfg.deviceId, Long.valueOf(browser.id));
                    if (dItem != null && dItem.status != DownloadModel.DownloadStatus.Success.getInt()) {
                        startActivity(new Intent().setClass(this, DownloadQueueActivity.class));
                    } else if (browser.fsize >= 524288000L) {
                        showOverCacheFileContextMenu(position);
                    } else {
                        showFileContextMenu(position);
                    }
                }
            }
        }
    }

    /**
     * Folder menu built from the folder string and icon arrays; menu type 3 is passed to the
     * dialog creator, and choices return through contextMenuActionPerform.
     */
    protected void showFolderContextMenu(int index) {
        FsInfo fsInfo = ba.list.get(index);
        // normal folder
        String[] folderTypeList = getResources().getStringArray(Res.array.folder_marked_long_click);
        TypedArray folderTypeListIcon = getResources().obtainTypedArray(Res.array.folder_marked_long_click_icon);

        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, index,
                3);

        creater.setContextMenuListener(this);
        creater.getAlertDialog(null, folderTypeList, folderTypeListIcon).show();
    }

    /**
     * Builds the file menu from resource arrays and adjusts it to the file and account. Items are
     * added or removed by icon: a star/unstar swap, no share link on home-box builds, two entries
     * dropped for backups, a versions item, and download, view, move and share items dropped by
     * account setting, infection or listing type. Extra open-with items are added last. The click
     * handler below works out what each chosen item does.
     */
    protected void showFileContextMenu(final int position) {
        final FsInfo fi = ba.list.get(position);
        if (ASUSWebstorage.DEBUG)
            Log.d("BrowseActivity", "Now Position -->" + position);
        int menuid = Res.array.file_marked_long_click;
        int menuIconid = Res.array.file_marked_long_click_icon;
        String[] itemArray = this.getResources().getStringArray(menuid);
        TypedArray itemIconArray = this.getResources().obtainTypedArray(menuIconid);

        List<IconContextMenuItem> list = new ArrayList<IconContextMenuItem>();

        // The first entry whose text equals the share label is renamed to the sharing-settings
        // label; later matches keep their text.
        for(int j = 0; j < itemArray.length; j++) {
            if(itemArray[j].equals(getString(Res.string.file_long_click_share))) {
                itemArray[j]  = getString(Res.string.title_sharing_settings);
                break;
            }
        }

        for(int z = 0; z < itemArray.length; z++) {
            IconContextMenuItem tmpICMI = new IconContextMenuItem(this, itemArray[z],
                    itemIconArray.getResourceId(z, -1), z);
            if(itemIconArray.getResourceId(z, -1) == Res.drawable.icon_menu_star && fi.isStarred) {
                tmpICMI = new IconContextMenuItem(this, this.getResources().getString(Res.string.long_click_remove_star),Res.drawable.icon_star_off,z);
            }
            if(itemIconArray.getResourceId(z, -1) == Res.drawable.icon_menu_sharelink && Res.isHomeBox(this)) {
                continue;
            }
            list.add(tmpICMI);
        }
        // Backup files lose two entries, both taken from the fourth position from the end. For
        // example, with 8 items the item at index 4 is removed and then the one that moved into
        // index 4, the former index 5.
        if(fi.isbackup.equals("1") && itemArray.length > 1) {
            list.remove(list.size() - 4);
            list.remove(list.size() - 4);
        }
        // A versions entry is added only when version parses to a number above 1.
        if(fi.version != null && fi.version.trim().length() > 0
                && Integer.valueOf(fi.version) > 1) {
            IconContextMenuItem iCMI = new IconContextMenuItem(
                    this, this.getResources().getString(Res.string.long_click_view_versions),Res.drawable.icon_menu_versions, list.size());
            list.add(iCMI);
        }

        // When download-and-open is off, the download and view entries are removed.
        if(apicfg.enableDownloadAndOpen == 0) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).imgResource == Res.drawable.icon_menu_download) {
                    list.remove(i);
                }
            }
            for(int k = 0; k < list.size(); k++) {
                if(list.get(k).imgResource == Res.drawable.icon_menu_view) {
                    list.remove(k);
                }
            }
        }
        if(fi.isinfected) {
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).imgResource == Res.drawable.icon_menu_sharelink) {
                    list.remove(i);
                }
            }
        }
        if(bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
            for(int j = 0; j < list.size(); j++) {
                if(list.get(j).imgResource == Res.drawable.icon_menu_move) {
                    list.remove(j);
                }
            }
        }
        // The share-link entry is removed whenever public sharing is off; the unlimited-user check
        // does not change that outcome.
        if((AWSFunction.isUnLimiteUser(this, apicfg) && apicfg.enableCreatePublicShare == 0) ||
                (apicfg.enableCreatePublicShare == 0)) {
            List<String> original = Arrays.asList(itemArray);
            List<String> orginalList = new ArrayList<String>(original);
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).imgResource == Res.drawable.icon_menu_sharelink) {
                    list.remove(i);
                }
            }
        }
        // In the all-shares listing, a file marked public gets a cancel-sharing entry.
        if(bv != null && bv.getBrowseType() == BrowseToObject.BrowseType.AllShares && fi.ispublic.trim().equals("1")) {
            IconContextMenuItem cancelSharing = new IconContextMenuItem(
                    this, this.getResources().getString(Res.string.cancel_share), Res.drawable.icon_menu_sharecancel, list.size());
            list.add(cancelSharing);
        }

        //加入開啟選項 Word/Excel/Powerpoint/PDF
        if(bv != null && bv.getBrowseType() == BrowseToObject.BrowseType.Browse
                && ASUSWebstorage.getApiCfg("0").startOnUrl != null
                && ASUSWebstorage.getApiCfg("0").startOnUrl.trim().length() > 0 && apicfg.enableOmniApp == 1) {
            // For office-type extensions (and PDF when that resource flag is on), an open-with
            // entry is added. Its item id is set to the resource id Res.bool.enable_starton, so
            // the click handler tells it apart by item id rather than by icon, since both
            // open-with entries share the same icon.
            if (getResources().getBoolean(R.bool.enable_starton)) {
                String tmpName = fi.display.trim().toLowerCase();
                String openByFileType = null;
                if(tmpName.endsWith(".doc") || tmpName.endsWith(".docx")) {
                    openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "Word");
                } else if (tmpName.endsWith(".xls") || tmpName.endsWith(".xlsx") || tmpName.endsWith(".xlsm")) {
                    openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "Excel");
                } else if (tmpName.endsWith(".ppt") || tmpName.endsWith(".pptx")) {
                    openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "PowerPoint");
                } else if (getResources().getBoolean(R.bool.starton_pdf) && tmpName.endsWith(".pdf")) {
                    openByFileType = String.format(getString(R.string.long_click_menu_open_with_starton), "PDF");
                }
                if (openByFileType != null) {
                    IconContextMenuItem openOfficeItem = new IconContextMenuItem(
                            this, openByFileType, Res.drawable.icon_menu_office, Res.bool.enable_starton);
                    list.add(openOfficeItem);
                }
            }
        }

        if(bv != null && bv.getBrowseType() == BrowseToObject.BrowseType.Browse
                && apicfg.spsUrl != null && apicfg.spsUrl.trim().length() > 0
                && apicfg.enableSps != null && !apicfg.enableSps.equals("0")) {
            // The second open-with entry, for a smaller set of office extensions; it is recognised
            // by the item id Res.bool.enable_sps.
            if (getResources().getBoolean(R.bool.enable_sps)) {
                String tmpName = fi.display.trim().toLowerCase();
                String openByFileType = null;
                if(tmpName.endsWith(".doc") || tmpName.endsWith(".docx")
                        || tmpName.endsWith(".xlsx") || tmpName.endsWith(".xlsm")
                        || tmpName.endsWith(".ppt") || tmpName.endsWith(".pptx")) {
                    openByFileType = "View by Office";
                }
                if (openByFileType != null) {
                    IconContextMenuItem openOfficeItem = new IconContextMenuItem(
                            this, openByFileType, Res.drawable.icon_menu_office, Res.bool.enable_sps);
                    list.add(openOfficeItem);
                }
            }
        }

        IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this, Res.layout.s_menu_item, list);
        new AlertDialog.Builder(this)
            .setTitle(fi.display)
            .setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
                // canOffline is true only without a connection, in the recent-changes listing,
                // when offline mode is allowed, the account's offline root string contains the
                // current recent-change id, and a local copy named after the file's display name
                // exists under the recent-change offline root. Download and view then use that
                // local copy.
                public void onClick(DialogInterface dialog, int which) {
                    File rootFile = new File(ExternalStorageHandler.getRecentChangeOfflineRoot());
                    File t = new File(rootFile, fi.display);
                    long lastwritetime = 0;
                    try {
                        lastwritetime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000;
                    } catch (Exception e) {
                    }

                    boolean canOffline = false;
                    if (!ASUSWebstorage.haveInternet() && (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges && ASUSWebstorage.accSetting != null && ASUSWebstorage.offlineObj != null && ASUSWebstorage.offlineObj.canOffline)) {
                        if (ASUSWebstorage.accSetting.offlineRootStr != null
                                && ASUSWebstorage.accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1) {
                            if (ASUSWebstorage.offlineObj.canOffline && t.exists()) {
                                canOffline = true;
                            }
                        }
                    }

                    // drawable resource id
                    if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_sharecancel) {
                        // Only the DeleteShareCodeModel object is created here; no further call on
                        // it follows.
                        DeleteShareCodeModel dialg = new DeleteShareCodeModel(BrowseActivity.this,
                                apicfg, (BrowseAdapter) ba,
                                position);
                    } else if (Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_starton) {
                        // The file name is encoded as UTF-8, then Base64, then URL-encoding. The
                        // parameters are joined into one query string with a random UUID with its
                        // dashes removed, AES-encrypted under the named key, URL-encoded again and
                        // sent as the single token parameter. Whether http or https is used comes
                        // from the enable_starton_ssl resource.
                        String base64NameRead = "";
                        try {
                            byte[] bb = fi.display.getBytes("UTF-8");
                            base64NameRead = URLEncoder.encode(new String(Base64.encodeToByte(bb), "UTF-8"), "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
                        Uri EditFunctionUri = null;
                        try {
                            String Scheme = getResources().getBoolean(R.bool.enable_starton_ssl) ? "https://" : "http://";
                            EditFunctionUri = Uri.parse(Scheme + apicfg.startOnUrl + "/omniapps/successor.aspx?"
                                    + "token=" + URLEncoder.encode(AESEncrypt.Encrypt("userid=" + apicfg.userid + "&token=" + apicfg.getToken() + "&servicegateway=https://"
                                    + apicfg.ServiceGateway + "&webrelay=https://" + apicfg.getWebRelay() + "&parentid=" + bv.getBrowseFolderId()
                                    + "&fileid=" + fi.id + "&filename=" + base64NameRead
                                    + "&r="
                                    + UUID.randomUUID().toString().replaceAll("-", ""),"OMNIAPPS_AES_KEY")) );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The URL is opened in one named browser component first; if starting that
                        // activity throws, a plain ACTION_VIEW intent lets the system choose.
                        if(EditFunctionUri != null) {
                            try {
                                Intent intentedit = new Intent();
                                intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
                                intentedit.setData(EditFunctionUri);
                                intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentedit);
                            } catch (Exception e1) {
                                Intent intentedit = new Intent(Intent.ACTION_VIEW, EditFunctionUri);
                                intentedit.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intentedit);
                            }
                        }
                    } else if (Long.valueOf(tmpAdapter.getItemId(which)).intValue() == Res.bool.enable_sps) {
                        // Same encoding steps as the previous item for the other open-with
                        // service: the type comes from the account's enableSps value and the URL
                        // is always plain http.
                        String base64NameRead = "";
                        try {
                            byte[] bb = fi.display.getBytes("UTF-8");
                            base64NameRead = URLEncoder.encode(new String(Base64.encodeToByte(bb), "UTF-8"), "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
                        Uri EditFunctionUri = null;
                        try {
                            String para = "";
                            if ("SPS_AES_KEY" != null) {
                                para = URLEncoder.encode(AESEncrypt.Encrypt("type=" + BrowseActivity.this.apicfg.enableSps + "&webrelay="
                                        + apicfg.getWebRelay() + "&token=" + apicfg.getToken()
                                        + "&parentid=" + bv.getBrowseFolderId()
                                        + "&fileid=" + fi.id + "&filename=" + base64NameRead
                                        + "&r="
                                        + UUID.randomUUID().toString().replaceAll("-", ""), "SPS_AES_KEY"));
                                EditFunctionUri = Uri.parse("http://" + apicfg.spsUrl + "/OWAConnect/SpseditorGate.aspx?" + "token=" + para);
                            } else {
                                para = URLEncoder.encode(new String(Base64.encodeToBase64String("type=" + BrowseActivity.this.apicfg.enableSps + "&webrelay="
                                        + apicfg.getWebRelay() + "&token=" + apicfg.getToken()
                                        + "&parentid=" + bv.getBrowseFolderId()
                                        + "&fileid=" + fi.id + "&filename=" + base64NameRead
                                        + "&r="
                                        + UUID.randomUUID().toString().replaceAll("-", ""))), "UTF-8")
                                        + "&ecd=1";
                                EditFunctionUri = Uri.parse("http://" + apicfg.spsUrl + "/OWAConnect/SpseditorGate.aspx?"
                                        + "token=" + para
                                        );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(EditFunctionUri != null) {
                            try {
                                Intent intentedit = new Intent();
                                intentedit.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
                                intentedit.setData(EditFunctionUri);
                                intentedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentedit);
                            } catch (Exception e1) {
                                Intent intentedit = new Intent(Intent.ACTION_VIEW, EditFunctionUri);
                                intentedit.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intentedit);
                            }
                        }
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_download) {
                        if (canOffline) {
                            downloadOfflineFile(BrowseActivity.this, fi, t.getAbsolutePath());
                        } else {
                            downloadFile(BrowseActivity.this, fi);
                        }
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_versions) {
                        Intent intent = new Intent(BrowseActivity.this, FileHistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("fileId", fi.id);
                        intent.putExtra("area", 0);
                        intent.putExtra("fileName", fi.display);
                        startActivity(intent);
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_view) {
                        if (canOffline) {
                            openLocalFile(t);
                        } else {
                            boolean canRead = true;
                            if(privilege != null) {
                                if(fi.contributor != null) {
                                    CheckPrivilege check = new CheckPrivilege(apicfg.userid, fi.contributor,
                                            ownerId, privilege);
                                    canRead = check.canRead;
                                }
                            }
                            ApiConfig tmpApicfg = ASUSWebstorage.getApiCfg("0");
                            if(tmpApicfg != null)	{
                                if(tmpApicfg.enableDownloadAndOpen != 1) {
                                    canRead = false;
                                }
                            }
                            if(canRead) {
                                new DownloadAndOpenTask(BrowseActivity.this, 0, apicfg, Long.valueOf(fi.id), fi.display, fi.fsize, lastwritetime).execute((Void[]) null);
                            }
                        }
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_star
                                || tmpAdapter.getItem(which).imgResource == Res.drawable.icon_star_off) {
                        new MarkTask(BrowseActivity.this, apicfg, ba, position).execute((Void[]) null);
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_message) {
                        ((BrowseAdapter) ba).goMsgAction(fi);
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_sharelink) {
                        ShareEarlyTypeFunctionHandler EarlyFunction = new ShareEarlyTypeFunctionHandler(BrowseActivity.this,
                                apicfg, ba);
                        EarlyFunction.goShareFunction(position);
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_edit) {
                        if(fi.isgroupaware == 1) {
                        }
                        inputFileNameDialog.showCloudFileRenameDialog(BrowseActivity.this, apicfg,
                                (BrowseAdapter) ba, position, bto);
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_del) {
                        showRemoveDialog(BrowseActivity.this, apicfg,
                                (BrowseAdapter) ba, position);
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_copy) {
                        ArrayList<String> fileInfosId = new ArrayList<String>();
                        fileInfosId.add(fi.id);
                        copyFile(fileInfosId, apicfg.userid, -1, -1);
                    } else if (tmpAdapter.getItem(which).imgResource == Res.drawable.icon_menu_move) {
                        ArrayList<String> fileInfosId = new ArrayList<String>();
                        fileInfosId.add(fi.id);
                        moveInfo = fi;
                        moveToFunction(fileInfosId, 899);
                    }
                }
        }).show();
    }

    /**
     * Menu for files too large to cache, built from the over-cache string and icon arrays; choices
     * return through contextMenuActionPerform.
     */
    protected void showOverCacheFileContextMenu(final int position) {
        FsInfo fi = ba.list.get(position);
        if (ASUSWebstorage.DEBUG) {
            Log.d("BrowseActivity", "Now Position -->" + position);
        }
        String[] itemArray = getResources().getStringArray(
                Res.array.overcachefile_marked_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray(
                Res.array.overcachefile_marked_long_click_icon);

        // the version is parsed, but versioned files keep the same menu
        if (fi.version != null && fi.version.trim().length() > 0
                && Integer.valueOf(fi.version).intValue() > 1) {
        }

        // 2: context menu for an over-cache file
        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(
                this, apicfg, ba, position, 2);
        creater.setContextMenuListener(this);
        AlertDialog dialog = creater.getAlertDialog(null, itemArray,
                itemIconArray);
        dialog.show();
    }

    /**
     * Menu for the folder set as the quick-upload target, built from its own string and icon
     * arrays; choices return through contextMenuActionPerform.
     */
    protected void showDefaultUploadFolderContextMenu(final int position) {
        final FsInfo fi = ba.list.get(position);

        String[] itemArray = getResources().getStringArray(Res.array.default_uploadfolder_marked_long_click);
        TypedArray itemIconArray = getResources().obtainTypedArray(Res.array.default_uploadfolder_marked_long_click_icon);

        AWSBaseContextMenuDialogCreater creater = new AWSBaseContextMenuDialogCreater(this, apicfg, ba, position, 2);
        creater.setContextMenuListener(this);
        AlertDialog dia = creater.getAlertDialog(null, itemArray, itemIconArray, true, true, true, false);
        dia.show();
    }

    /**
     * In select mode, back only leaves select mode; otherwise it moves up one folder or closes the
     * screen.
     */
    @Override
    public void backFunction(View v) {
        if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
            chmodeNonMultiSelectMode(false);
        } else {
            backProcess(v);
        }
    }

    /**
     * Navigates to the parent folder when nothing is loading and the parent id is present and is
     * neither "-5" nor "-999". A negative numeric parent other than -3 finishes the activity when
     * called without a view and closes the drawer when called from one. A parent id that does not
     * parse as a number throws and finishes the activity. The parent request copies the backup and
     * read-only flags of the current request.
     */
    protected void backProcess(final View v) {
        if (!lBusy && bv != null
                && bv.getParentFolderId() != null
                && (bv.getParentFolderId().length() > 0)
                && !bv.getParentFolderId().equals("-5")
                && !bv.getParentFolderId().equals("-999")) {

            try {
                long fidLong = Long.valueOf(bv.getParentFolderId());
                if (fidLong < 0 && fidLong != -3) {
                    if (v == null) {
                        finish();
                    } else
                        closeDrawer();
                    return;
                }
                FsInfo fi = new FsInfo();
                fi.id = bv.getParentFolderId();
                fi.display = bv.getParentFolderName();
                // The parent inherits backup and read-only state from the folder being left.
                fi.isbackup = bto.isBackup() ? "1" : "0";
                fi.isReadOnly = bto.isReadOnly();
                bto = new BrowseToObject(
                        ASUSWebstorage.getApiCfg("0"), fi);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                        ASUSWebstorage.fbPageSize);
                bto.setSort(SortBy.getType(accSetting.browseSort),
                        SortDirection.getType(accSetting.browseSortByDesc));
                bto
                        .setSortDirection(SortDirection
                                .getType(accSetting.browseSortByDesc));
                if (browseTask != null && !browseTask.isCancelled()) {
                    browseTask.cancel(true);
                }
                updateOffline = false;
                browseTask = new BrowseToTask(this, bto, null,
                        true, ownerId, privilege) {

                    // Progress 0 means the load has started: the title and a placeholder adapter
                    // over the shared process list are shown at once and lBusy blocks further back
                    // presses until the next progress report.
                    @Override
                    protected void onProgressUpdate(Integer... i) {
                        if (i[0] == 0) {
                            getSupportActionBar().setTitle(bto.getBrowseName());
                            ba = new BrowseAdapter(BrowseActivity.this,
                                    R.layout.item_main_browse,
                                    ASUSWebstorage.processList,
                                    apicfg, true, searchBarLayout, isCircle);

                            setListAdapter(listView, ba, getEmptyMsgView(),
                                    true);
                            lBusy = true;
                        } else {
                            lBusy = false;
                        }
                    }

                    @Override
                    protected void onSuccessRtn(BrowseVo browseResult) {
                        super.onSuccessRtn(browseResult);
                        // At the sync root, "0", "-3" or "-5" the home button is no longer shown
                        // as back; anywhere else it is.
                        if (bto.getBrowseId().equals(apicfg.MySyncFolderId)
                                || bto.getBrowseId().equals("0")
                                || bto.getBrowseId().equals("-3")
                                || bto.getBrowseId().equals("-5")) {
                            setHomeIsBack(false);
                        }else {
                            setHomeIsBack(true);
                        }
                        successBrowseDisplay(browseResult, true);
                        successByInitCacheBrowse();
                    }

                    @Override
                    protected void onFailRtn(BrowseVo browseResult) {
                        super.onFailRtn(browseResult);
                        failBrowseDisplay(browseResult);
                    }

                    @Override
                    protected void onFailAuth() {
                        renewToken();
                    }

                };
                browseTask.execute(null, (Void[]) null);
            } catch (Exception e) {
                finish();
            }
        } else {
            // With no parent to go to, the first-use state is cleared, and the activity finishes
            // only when no view was passed.
            if (getResources().getBoolean(R.bool.isFirstTimeToUse)
                    && ASUSWebstorage.isFirstTimeToUse) {
                ASUSWebstorage.isFirstTimeToUse = false;
                OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
            }
            if (v == null) {
                finish();
            }
        }
    }

    /**
     * Builds the bottom sheet for a per-item menu: title and icon on top, the items in a vertical
     * list. The sheet is pinned to the top centre and its peek height is half the screen height,
     * so a 1920-pixel-high display peeks at 960 pixels. setContentView must come before getParent,
     * because the parent is the container the dialog creates.
     */
    protected void initListMenuBottomSheet(String title, List<IconContextMenuItem> items, boolean isReadOnly, int imgId) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int maxHeightPixels = height / 2;

        View view = getLayoutInflater().inflate(R.layout.item_menu_bottom_sheet_page, null, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.listMenuBottomSheetItemTitle);
        tvTitle.setText(title);
        ImageView img = (ImageView) view.findViewById(R.id.listMenuBottomSheetItemImg);
        img.setImageResource(imgId);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        listMenuBottomSheetDialog = new BottomSheetDialog(this);
        listMenuBottomSheetDialog.setContentView(view);
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        behavior.setPeekHeight(maxHeightPixels);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(lp);
        initListMenuActionRecyclerView(view, items, isReadOnly);
    }

    /**
     * The list inside the sheet does not take focus, and its adapter gets the read-only flag so it
     * can show items for a read-only folder.
     */
    protected void initListMenuActionRecyclerView(View view, final List<IconContextMenuItem> items, final boolean isReadOnly) {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.listMenuBottomSheetPageView);
        listMenuBottomSheetAdapter = new ListMenuBottomSheetAdapter(this, R.layout.item_menu_bottom_sheet_list, items, isReadOnly, false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setFocusable(false);
        rv.setAdapter(listMenuBottomSheetAdapter);
    }

    /**
     * Same construction as the item-menu sheet, but the peek height is the screen height divided
     * by 2.5, truncated; a 1920-pixel-high display peeks at 768 pixels.
     */
    protected void initAddBottomSheet() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int maxHeightPixels = (int) (height / 2.5);
        View view = getLayoutInflater().inflate(R.layout.item_menu_bottom_sheet, null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        addBottomSheetDialog = new BottomSheetDialog(this);
        addBottomSheetDialog.setContentView(view);
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        behavior.setPeekHeight(maxHeightPixels);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(lp);
        initAddActionRecyclerView(view);
    }

    /**
     * Fills a three-column grid from the title and icon arrays. The positions 0 to 5 in the click
     * handler (create folder, upload, camera, video, audio, note) rely on the order of those
     * arrays.
     */
    protected void initAddActionRecyclerView(View view) {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.addBottomSheetPageView);
        String[] add_titles = getResources().getStringArray(R.array.bottom_sheet_dialog_items);
        TypedArray icons = getResources().obtainTypedArray(R.array.bottom_sheet_dialog_items_icon);

        List<IconContextMenuItem> items = new ArrayList<>();
        for (int i =0; i < add_titles.length; i++){
            items.add(new IconContextMenuItem(this, add_titles[i], icons.getResourceId(i, -1), i));
        }
        addBottomSheetAdapter = new AddBottomSheetAdapter(this, R.layout.item_fab_bottom_sheet, items);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setAutoMeasureEnabled(true);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setAdapter(addBottomSheetAdapter);
        addBottomSheetAdapter.setOnItemClickListener(new AddBottomSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // uploadFolder is worked out from bv before any choice, so every capture and
                // picker result uploads into the folder shown now; the collections home root maps
                // to 0.
                uploadFolder = 0;
                PhotoPath = null;
                if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                    uploadFolder = 0L;
                } else {
                    uploadFolder = Long.valueOf(bv.getBrowseFolderId());
                }
                // auto-generate photo filename based on system time
                final Date now = new Date(System.currentTimeMillis());
                addBottomSheetDialog.dismiss();
                switch (position){
                    case 0:
                        createFolderFunction();
                        break;
                    case 1:
                        fileUploadFunction();
                        break;
                    case 2:
                        if (ASUSWebstorage.DEBUG)
                            Log.d(TAG, "Camera is pressed");

                        String cachePath = ExternalStorageHandler.getOpenCacheRoot();
                        if (cachePath == null) {
                            Toast.makeText(getApplicationContext(), R.string.dialog_sdcard_error, Toast.LENGTH_LONG).show();
                        } else {
                            File dir = new File(cachePath);
                            dir.mkdirs();
                            String photoName = dateFormat.format(now) + ".jpg";

                            Uri fileUri;
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            File file = new File(dir.getPath(), photoName);
                            if (Build.VERSION.SDK_INT >= 24) {
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                fileUri = FileProvider.getUriForFile(ctx,
                                        "com.zallenor.asuswebstorage.fileProvider",
                                        file);
                            } else {
                                fileUri = Uri.fromFile(file);
                            }
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            PhotoPath = file.getAbsolutePath();
                            Log.e(TAG, file.getAbsolutePath());
                            Log.e(TAG, PhotoPath);
                            ASUSWebstorage.nowActName = null;
                            startActivityForResult(cameraIntent, REQUEST_CODE_PICTURE);
                        }
                        break;
                    case 3:
                        if (ASUSWebstorage.DEBUG)
                            Log.d(TAG, "Camcord is pressed");

                        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        videoIntent.putExtra("uploadFolder", uploadFolder);
                        videoIntent.putExtra("isGroupWare", isGroupware);
                        ASUSWebstorage.nowActName = null;
                        startActivityForResult(videoIntent, REQUEST_CODE_VIDEO);
                        break;
                    case 4:
                        if (ASUSWebstorage.DEBUG)
                            Log.d(TAG, "Audio is pressed");

                        String adoPath = ExternalStorageHandler.getAdoRoot();
                        if (adoPath == null) {
                            Toast.makeText(BrowseActivity.this, R.string.dialog_sdcard_error,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent audioIntent = new Intent(ctx, AudioActivity.class);
                            audioIntent.putExtra("uploadFolder", uploadFolder);
                            audioIntent.putExtra("isGroupWare", isGroupware);
                            startActivityForResult(audioIntent, REQUEST_CODE_AUDIO);
                        }
                        break;
                    case 5:
                        if (ASUSWebstorage.DEBUG)
                            Log.d(TAG, "Note is pressed");

                        if (ExternalStorageHandler.getNotRoot() == null) {
                            Toast.makeText(getApplicationContext(), R.string.dialog_sdcard_error,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent uploadIntent = new Intent();
                            uploadIntent.setClass(BrowseActivity.this, NoteActivity.class);
                            uploadIntent.putExtra("uploadFolder", uploadFolder);
                            uploadIntent.putExtra("isGroupWare", isGroupware);
                            startActivityForResult(uploadIntent, REQUEST_CODE_NOTE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Queues picked documents for upload. Several picks arrive as ClipData and are added with
     * AWSUploader.addUploadItem, then started once if any were added. A single pick arrives as
     * getData and goes through AddCreateUploadTask. For each URI a persistable read grant is taken
     * and a real file path is looked up. When there is none, the content is copied into the
     * share-file folder under the provider's display name and a partial copy is deleted on
     * failure.
     */
    private void addUploadFile(Intent i, File file, int uploadType) {
        if (i != null) {
            ClipData clipData = i.getClipData();
            if (clipData != null) {
                File f = file;
                int uploadCount = 0;
                for (int j = 0; j < clipData.getItemCount(); j++) {
                    final Uri uri = clipData.getItemAt(j).getUri();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int takeFlags = i.getFlags()
                                & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        getContentResolver().takePersistableUriPermission(uri,
                                takeFlags);
                    }
                    String fileUri = FilePickUtils.getSmartFilePath(this, uri);
                    if (fileUri == null) {
                        InputStream copyInput = AndroidContentFileUtils
                                .getInputSteam(this, uri);

                        String fpath = AndroidContentFileUtils
                                .getContentName(this.getContentResolver(), uri);

                        InputStream inputStream = copyInput;

                        if (inputStream != null) {
                            try {
                                File sdcard = new File(ExternalStorageHandler.getSdRoot(),
                                        ExternalStorageHandler.getShareFileRoot());
                                f = shareFileTarget(new File(sdcard.getAbsolutePath()), fpath);
                                try {
                                    FileUtils.copyInputStreamToFile(inputStream, f);
                                } catch (IOException copyError) {
                                    f.delete();
                                    throw copyError;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        f = new File(fileUri);
                    }
                    if (f != null && f.exists()) {
                        UploadItem uploadItem = new UploadItem(this.apicfg.userid,
                                this.apicfg.deviceId, f.getAbsolutePath(),
                                f.getName(), f.length(),
                                uploadType, uploadFolder, "", 0, isGroupware);
                        AWSUploader.addUploadItem(ctx, uploadItem);
                        uploadCount += 1;
                    }
                }
                // With no files added at all, only the failure toast is shown and the uploader is
                // not started.
                if (uploadCount > 0) {
                    AWSUploader.startUploadTask(ctx, true);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                }
            } else if (i.getData() != null) {
                final Uri uri = i.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int takeFlags = i.getFlags()
                            & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(uri,
                            takeFlags);
                }
                try {
                    String fileUri = FilePickUtils.getSmartFilePath(this,
                            uri);
                    File f = file;
                    if (fileUri == null) {
                        InputStream copyInput = AndroidContentFileUtils
                                .getInputSteam(this, uri);

                        String fpath = AndroidContentFileUtils
                                .getContentName(this.getContentResolver(), uri);

                        InputStream inputStream = copyInput;

                        if (inputStream != null) {
                            try {
                                File sdcard = new File(ExternalStorageHandler.getSdRoot(),
                                        ExternalStorageHandler.getShareFileRoot());
                                f = shareFileTarget(new File(sdcard.getAbsolutePath()), fpath);
                                try {
                                    FileUtils.copyInputStreamToFile(inputStream, f);
                                } catch (IOException copyError) {
                                    f.delete();
                                    throw copyError;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        f = new File(fileUri);
                    }
                    if (f != null && f.exists()) {
                        UploadItem uploadItem = new UploadItem(this.apicfg.userid,
                                this.apicfg.deviceId, f.getAbsolutePath(),
                                f.getName(), f.length(),
                                uploadType, uploadFolder, "", 0, isGroupware);
                        new AddCreateUploadTask(this, uploadItem, f.getName()).execute(null, (Void[]) null);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Keeps only the last path segment of the supplied name and then checks that the resolved file
     * stays inside dir. For example, "a/../../x.txt" becomes dir/x.txt. A name whose canonical
     * form still leaves dir makes it throw IOException, so the copy is skipped.
     */
    private static File shareFileTarget(File dir, String name) throws IOException {
        File target = new File(dir, new File(name).getName());
        if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Stores the new sort order on the shared account settings and writes it to the database;
     * bto.setSort calls made afterwards pick it up.
     */
    private void updateBrowseSort(String area, int sort, int sortByDesc) {
        accSetting.browseSort = sort;
        accSetting.browseSortByDesc = sortByDesc;
        AccSettingHelper.updateBrowseSort(ctx.getApplicationContext(), accSetting);
    }

    /**
     * Hook that sets the base options menu: read-only when the known privilege denies creating,
     * the normal folder menu otherwise.
     */
    @Override
    protected void setOrgMenuResource() {
        if (browseCp != null && !browseCp.canCreate){
            orgMenuRes = R.menu.read_only_folder_menu;
        }else {
            orgMenuRes = R.menu.folder_browse_menu;
        }
    }

    /**
     * Hook that sets the initial placeholder menu; successBrowseDisplay and onCreateOptionsMenu
     * replace it once a result is known.
     */
    @Override
    protected void setMenuResource() {
        menuResource = R.menu.fake_folder_browse_menu;
    }

    /**
     * Before the menu is built, the current request is marked read-only when the user's privilege
     * on the folder's contributor and owner denies creating. Backups and read-only requests always
     * get the read-only menu; a writable folder gets the share-type menu and the add button unless
     * multi-select mode is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (bv != null) {
            if (bto != null && !new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, bto.getContributor(), bto.getCollOwnerId(), privilege).canCreate) {
                bto.setReadOnly(true);
            }
            if ((bto != null && !bto.isBackup() && !bto.isReadOnly())) {
                if (!isMultiMode) {
                    if ((!bv.isReadOnly()) && (browseCp == null || browseCp.canCreate)){
                        menuResource = R.menu.folder_browse_menu_share_type;
                        setFabVisibility();
                    } else {
                        menuResource = R.menu.read_only_folder_menu;
                        orgMenuRes = R.menu.read_only_folder_menu;
                        if (fab != null) {
                            fab.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                menuResource = R.menu.read_only_folder_menu;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While select mode is on, any menu item only leaves select mode; otherwise sort, refresh and
     * upload are handled here and their event names recorded.
     */
    @Override
    protected void actionMenuItem(int itmi) {
        if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
            backFunction(null);
        } else {
            super.actionMenuItem(itmi);

            if (itmi == R.id.menu_sort_by) {
                sort();
                eventName = "sort_by";
            } else if (itmi == R.id.menu_refresh) {
                refreshData();
                eventName = "refresh";
            } else if (itmi == R.id.menu_upload) {
                menuUpload();
                eventName = "upload";
            }
        }
    }

    /**
     * Opens the two-choice sort dialog when a folder is shown and there is a connection. Stored
     * sort 1 checks the first button and 3 the second; a stored 2 checks the second button and is
     * rewritten to 3 descending at once. Choosing a button stores 1 ascending or 3 descending and
     * reloads through sort_refresh.
     */
    public void sort() {

        final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(this);
        if (bv == null || !ASUSWebstorage.haveInternet()) {

            Toast.makeText(this, getString(R.string.dialog_buildtunnel_fail_disconnection_mesg), Toast.LENGTH_SHORT).show();

        } else {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sort_out, null);
            AlertDialogComponent.showView(this, dialogView, getString(R.string.present_sorting_title));
            RadioGroup sortgrp = ((RadioGroup) dialogView.findViewById(R.id.stp_grp));
            final RadioButton stp_sqs = (RadioButton) dialogView.findViewById(R.id.stp_sqs);
            final RadioButton stp_fts = (RadioButton) dialogView.findViewById(R.id.stp_fts);
            if (accSetting != null) {
                switch (accSetting.browseSort) {
                    case 1:
                        stp_sqs.setChecked(true);
                        break;
                    case 2:
                        stp_fts.setChecked(true);
                        updateBrowseSort(apicfg.userid, 3, 1);
                        break;
                    case 3:
                        stp_fts.setChecked(true);
                        break;
                    default:
                        stp_sqs.setChecked(true);
                        break;
                }
            }

            sortgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    if (id == stp_sqs.getId()) {
                        if (accSetting != null) {
                            updateBrowseSort(apicfg.userid, 1, 0);
                        }
                    } else if (id == stp_fts.getId()) {
                        if (accSetting != null) {
                            updateBrowseSort(apicfg.userid, 3, 1);
                        }
                    }
                    sort_refresh();
                    materialDialogComponent.dismiss();
                }
            });
        }
    }

    /**
     * Reloads the current request from page 1. It leaves select mode, shows a placeholder adapter
     * over the shared process list, cancels any running load and starts a new BrowseToTask. Every
     * result path stops the indeterminate progress and the pull-to-refresh spinner. With no
     * request it does nothing.
     */
    public void refreshData() {
        chmodeNonMultiSelectMode(true);

        if (ba != null && ((BrowseAdapter) ba).hm != null) {
            ((BrowseAdapter) ba).hm.clear();
            ((BrowseAdapter) ba).hm = null;
        }
        if (bto != null) {
            apicfg = ASUSWebstorage.getApiCfg("0");
            ba = new BrowseAdapter(this, R.layout.item_main_browse,
                    ASUSWebstorage.processList, apicfg, true,
                    searchBarLayout, isCircle);
            setListAdapter(listView, ba, getEmptyMsgView(), true);
            bto.setApicfg(apicfg);
            bto.setBrowsePage(1);
            if (browseTask != null && !browseTask.isCancelled()) {
                browseTask.cancel(true);
            }
            updateOffline = false;
            browseTask = new BrowseToTask(this,
                    bto, null, isSameActivity, ownerId, privilege) {

                @Override
                protected void onProgressUpdate(Integer... i) {
                    if (i[0] == 0) {
                        if (getIntent().getStringExtra("circle_folder_id") != null && bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))){
                            getSupportActionBar().setTitle(homeName);
                        }else {
                            getSupportActionBar().setTitle(bto.getBrowseName());
                        }
                        ba = new BrowseAdapter(BrowseActivity.this,
                                R.layout.item_main_browse,
                                ASUSWebstorage.processList,
                                apicfg, useSearch, searchBarLayout, isCircle);

                        setListAdapter(listView, ba, getEmptyMsgView());
                        setSupportProgress(Window.PROGRESS_END);
                        setSupportProgressBarIndeterminate(true);
                        lBusy = true;
                    } else {
                        lBusy = false;
                    }
                }

                @Override
                protected void onSuccessRtn(BrowseVo browseResult) {
                    super.onSuccessRtn(browseResult);
                    isSameActivity = false;
                    successBrowseDisplay(browseResult, true);
                    setSupportProgressBarIndeterminate(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                protected void onFailRtn(BrowseVo browseResult) {
                    super.onFailRtn(browseResult);
                    isSameActivity = false;
                    failBrowseDisplay(browseResult);
                    setSupportProgressBarIndeterminate(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                protected void onFailAuth() {
                    isSameActivity = false;
                    renewToken();
                    setSupportProgressBarIndeterminate(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // On a failed connection a home-box build with internet tries to reconnect; the
                // task is cancelled and the spinner stopped either way.
                @Override
                protected void onConnectFail() {
                    if(Res.isHomeBox(BrowseActivity.this) && ASUSWebstorage.haveInternet())
                        homeCloudReconnect();
                    cancel(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            };
            if (isMultiMode) {
                setSelectionModeVisibility(View.GONE);
            }
            browseTask.execute(null, (Void[]) null);
        }

    }

    /**
     * View-click form of refreshData for layout onClick attributes.
     */
    public void refreshData(View view) {
        refreshData();
    }

    public void createNewFunction(View view) {
        showCreateNewItem();
    }

    public void uploadFunction(View view) {
        fileUploadFunction();
    }

    /**
     * On Android M and later it asks for write access first and stops; the answer comes back
     * through onRequestPermissionsResult. With the permission it only records the "upload" event
     * name.
     */
    private void menuUpload() {
        boolean agree = true;
        int versionSDK = Build.VERSION.SDK_INT;
        if (versionSDK >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE);
                agree = false;
            }
        }
        if(!agree){
            return;
        }
        eventName = "upload";
    }

    /**
     * Picks images for upload. KITKAT and later use the multi-select document picker, and only a
     * toast is shown when no app handles it; older versions use ACTION_GET_CONTENT under
     * REQUEST_CODE_PICTURE, whose data URI onActivityResult handles. uploadFolder is set after the
     * picker starts, which is fine because the result arrives later.
     */
    private void photoPicker() {
        if ((this.bv == null) || (this.bv.getBrowseFolderId() == null)) {
            Toast.makeText(ctx, getString(R.string.dialog_error), Toast.LENGTH_SHORT).show();
            return;
        }
        ASUSWebstorage.clearBackgroundState = true;

        int versionSDK = Build.VERSION.SDK_INT;
        if (versionSDK >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            List<ResolveInfo> resolveInfos = getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (resolveInfos.size() == 0) {
                Toast.makeText(ctx, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE_MULTIPLE_PICTURE);
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("image/*");
            startActivityForResult(i, REQUEST_CODE_PICTURE);
        }
        uploadFolder = 0;
        if (this.bv.getBrowseFolderId().equals("system."
                + apicfg.packageDisplay + ".home.root")) {
            uploadFolder = 0L;
        } else
            uploadFolder = Long.valueOf(this.bv.getBrowseFolderId());
        ASUSWebstorage.nowActName = null;
    }

    /**
     * Looks up the folder's share code; when the task reports the folder is being shared, the
     * shown result is marked not public.
     */
    public void getSharedFunction(View view) {
        new GetShareCodeTask(this, apicfg, "1", bv.getBrowseFolderId()) {
            @Override
            protected void isSharing() {
                super.isSharing();
                bv.setPublic(false);
            }
        }.execute(null, (Void[]) null);
    }

    /**
     * Called from the settings broadcast; onResume reloads the list when the value is true.
     */
    public void changePreIsBackgroundValue(boolean isBackground){
        preIsBackground = isBackground;
    }

    /**
     * Resets to the sync-folder root with the stored sort, shows the sync-folder empty texts and
     * reloads. The adapter is set to null first, and refreshData builds a new one.
     */
    public void sort_refresh() {
        closeDrawer();
        isSameActivity = true;
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        if (ba != null) {
            ba = null;
        }
        apicfg.MySyncFolderId = AWSUtil.getmysyncfolder(this);
        FsInfo fi = new FsInfo();
        fi.id = apicfg.MySyncFolderId;
        fi.display = getString(R.string.navigate_root_my_syncfolder);
        fi.isbackup = "0";
        fi.isReadOnly = false;
        bto = new BrowseToObject(
                ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(SortBy.getType(accSetting.browseSort),
                SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(SortDirection
                .getType(accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, View.VISIBLE,
                R.id.s_browse_empty_txt1,
                getString(R.string.common_folder_no_item_found1),
                R.id.s_browse_empty_txt2,
                getString(R.string.mysyncfolder_common_no_item_found1));

        refreshData();
    }

    /**
     * Same reset as sort_refresh, started from the drawer's sync button.
     */
    @Override
    public void mSyncBtFunction(View view) {
        closeDrawer();
        isSameActivity = true;
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        if (ba != null) {
            ba = null;
        }
        apicfg.MySyncFolderId = AWSUtil.getmysyncfolder(this);
        FsInfo fi = new FsInfo();
        fi.id = apicfg.MySyncFolderId;
        fi.display = getString(R.string.navigate_root_my_syncfolder);
        fi.isbackup = "0";
        fi.isReadOnly = false;
        bto = new BrowseToObject(
                ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(SortBy.getType(accSetting.browseSort),
                SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(SortDirection
                .getType(accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, View.VISIBLE,
                R.id.s_browse_empty_txt1,
                getString(R.string.common_folder_no_item_found1),
                R.id.s_browse_empty_txt2,
                getString(R.string.mysyncfolder_common_no_item_found1));
        refreshData();
    }

    /**
     * Switches to the backup root, which is browsed read-only and marked as a backup, so the add
     * button and create actions stay off there.
     */
    @Override
    public void mBackupBtFunction(View view) {
        closeDrawer();
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        FsInfo fi = new FsInfo();
        fi.id = "system.backup.root";
        fi.display = getString(R.string.navigate_root_my_backups);
        fi.isbackup = "1";
        fi.isReadOnly = true;
        bto = new BrowseToObject(
                ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(SortBy.getType(accSetting.browseSort),
                SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(SortDirection
                .getType(accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, View.GONE,
                R.id.s_browse_empty_txt1,
                getString(R.string.backup_folder_null1),
                R.id.s_browse_empty_txt2, "");
        refreshData();
    }

    /**
     * Switches to the collections home root; uploads and new folders there use folder id 0.
     */
    @Override
    public void mCollectionBtFunction(View view) {
        closeDrawer();
        ASUSWebstorage.isFirstTimeToUse = false;
        useSearch = true;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        FsInfo fi = new FsInfo();
        fi.id = "system." + apicfg.packageDisplay + ".home.root";
        fi.display = getString(R.string.navigate_root_my_collections);
        fi.isbackup = "0";
        fi.isReadOnly = false;
        bto = new BrowseToObject(
                ASUSWebstorage.getApiCfg("0"), fi);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                ASUSWebstorage.fbPageSize);
        bto.setSort(SortBy.getType(accSetting.browseSort),
                SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(SortDirection
                .getType(accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, View.VISIBLE,
                R.id.s_browse_empty_txt1,
                getString(R.string.common_folder_no_item_found1),
                R.id.s_browse_empty_txt2, "");
        refreshData();
    }

    @Override
    public void tagBtFunction(View view) {
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        super.tagBtFunction(view);
    }

    /**
     * Switches to recent changes: no options menu (menuResource -1), no search bar, paging off
     * with 20 items, and the recent-changes empty text.
     */
    @Override
    public void recentChangedBtFunction(View view) {
        closeDrawer();
        menuResource = -1;
        supportInvalidateOptionsMenu();
        ((LinearLayout) findViewById(R.id.search_layout)).setVisibility(View.GONE);
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        bto = new BrowseToObject(
                ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.RecentChanges);
        bto.setBrowseName(getString(R.string.home_recent_changes));
        bto.setBrowsePaging(false, 1, 20);
        getSupportActionBar().setTitle(bto.getBrowseName());
        useSearch = false;
        bto.setSort(SortBy.getType(accSetting.browseSort),
                SortDirection.getType(accSetting.browseSortByDesc));
        changeEmptyView(R.id.s_browse_empty_img, View.GONE,
                R.id.s_browse_empty_txt1,
                getString(R.string.recent_changed_empty),
                R.id.s_browse_empty_txt2, "");
        refreshData();
    }

    /**
     * Switches to recent uploads with paging off and 20 items.
     */
    public void recentUploadBtFunction(View view) {
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        bto = new BrowseToObject(
                ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.RecentUpload);
        bto.setBrowseName(getString(R.string.home_recent_uploads));
        bto.setBrowsePaging(false, 1, 20);
        getSupportActionBar().setTitle(bto.getBrowseName());
        bto.setSort(SortBy.getType(accSetting.browseSort),
                SortDirection.getType(accSetting.browseSortByDesc));
        refreshData();
    }

    @Override
    public void shareCollaborationBtFunction(View view) {
        closeDrawer();
        Intent intent = new Intent();
        intent.setClass(this, CollaborationBrowseActivity.class);
        startActivity(intent);
    }

    /**
     * Switches to all shares with paging off and 100 items.
     */
    @Override
    public void allSharesBtFunction(View view) {
        closeDrawer();
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        bto = new BrowseToObject(
                ASUSWebstorage.getApiCfg("0"),
                BrowseToObject.BrowseType.AllShares);
        bto.setBrowseName(getString(R.string.home_all_shares));
        bto.setBrowsePaging(false, 1, 100);
        getSupportActionBar().setTitle(bto.getBrowseName());
        bto.setSort(SortBy.getType(accSetting.browseSort),
                SortDirection.getType(accSetting.browseSortByDesc));
        refreshData();
    }

    public void saveSearchBtFunction(View view) {
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        GoSavedSearchTask gst = new GoSavedSearchTask(this,
                ASUSWebstorage.getApiCfg("0"), true);
        gst.execute(null, (Void[]) null);
    }

    /**
     * Sets up the list's click, long-click and scroll handling, then the add button. A tap first
     * checks bounds, then refuses privacy-flagged rows (when the alarm is on) and infected rows
     * with a message. It then handles upload-queue rows, read-only rows, folders and files in that
     * order.
     */
    protected void initList() {
        listView = (ListView) findViewById(R.id.s_browse_list);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, final View v,
                                    final int position, long id) {
                if (ba == null || ba.list == null
                        || position >= ba.list.size()) {
                    return;
                }
                hideKeyBoard();
                final FsInfo browser = ba.list.get(position);
                if ((browser.isprivacyrisk || browser.isprivacysuspect) && apicfg.enablePrivacyRiskAlarm == 1) {
                    if (browser.isprivacyrisk) {
                        AlertDialogComponent.showMessage(ctx, getString(R.string.file_long_click_open),getString(R.string.omniprotect_a_sensitive_nodownload));
                    } else if (browser.isprivacysuspect) {
                        AlertDialogComponent.showMessage(ctx, getString(R.string.file_long_click_open),getString(R.string.omniprotect_a_doubts_nodownload));
                    }
                    return;
                }
                if (browser.isinfected) {
                    AlertDialogComponent.showMessage(ctx, getString(R.string.file_long_click_open),
                            getString(R.string.data_infected_download_deny));
                    return;
                }
                // Upload-queue rows carry the negated queue index as their id, so "-42" maps to
                // queue row 42. A status above 0 or equal to -2 counts as failed and uses the
                // failure menu; other rows get the pause choice, which writes status -2. Rows with
                // status 0 open no menu.
                if (browser.isUploadQItem || browser.icon == R.drawable.icon_add_file
                        || browser.icon == R.drawable.icon_add_file_normal
                        || browser.icon == R.drawable.icon_file_failed) {
                    final int resId = R.array.upload_queue_item_click;
                    int updateStatus = -1;
                    boolean isFailed = false;
                    long idx = Long.parseLong(browser.id) * -1;
                    final UploadItem itm = UploadQueueHelper.getUploadQueueItem(BrowseActivity.this, idx);
                    if (itm == null) {
                        return;
                    }
                    int aryRes = resId;
                    if (itm.status > 0 || itm.status == -2) {
                        isFailed = true;
                        aryRes = R.array.upload_queue_fail_item_click;
                    }
                    if (!isFailed) {
                        updateStatus = -2;
                    }
                    if (itm.status != 0) {
                        final int updateStatusF = updateStatus;
                        AlertDialogComponent.showMessage(ctx, itm.uploadFileName, aryRes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UploadItem queueItem = UploadQueueHelper.getUploadQueueItem(BrowseActivity.this, itm.idx);
                                switch (which) {
                                    // Removal is only done if the queue row still exists and is
                                    // not at status 0; when it is the item being uploaded now, the
                                    // upload task is restarted so it moves to the next item.
                                    case 0:
                                        if (queueItem != null && queueItem.status != 0) {
                                            UploadQueueHelper.removeUploadItem(BrowseActivity.this, itm.idx);
                                            ba.list.remove(position);
                                            ba.notifyDataSetChanged();
                                            if (AWSUploader
                                                    .getUploadingItem() != null
                                                    && itm.idx == AWSUploader.getUploadingItem().idx) {
                                                AWSUploader.restartUploadTask(BrowseActivity.this);
                                            }
                                        }
                                        break;
                                    case 1:
                                        // After the status change the shared upload list is
                                        // re-read. Pausing the item being uploaded restarts the
                                        // task. Otherwise, when no upload is running, the thread
                                        // waiting on uploadTaskLock is woken and a new upload task
                                        // started, all while holding the lock.
                                        if (queueItem != null && queueItem.status != 0) {
                                            if (ASUSWebstorage.DEBUG)
                                                Log.d(TAG, "pause/restart: " + updateStatusF);
                                            UploadQueueHelper.updateItemStatus(BrowseActivity.this, itm.idx, updateStatusF, itm.uploadFileName, itm.uploadFileId);
                                            ASUSWebstorage.uploadList = UploadQueueHelper
                                                    .getAllUploadQueueItem(BrowseActivity.this, apicfg.userid, apicfg.deviceId);
                                            ba.notifyDataSetChanged();
                                            if (AWSUploader.getUploadingItem() != null
                                                    && itm.idx == AWSUploader.getUploadingItem().idx
                                                    && updateStatusF == -2) {
                                                AWSUploader.restartUploadTask(ctx);
                                            } else {
                                                synchronized (ASUSWebstorage.uploadTaskLock) {
                                                    if (ASUSWebstorage.uploadTasking == false) {
                                                        ASUSWebstorage.uploadTaskLock.notify();
                                                        AWSUploader.setIsUploading(false);
                                                        AWSUploader.startUploadTask(ctx, true);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                        });
                    }
                } else if (browser.isReadOnly) {
                    if (browser.isUploadQItem
                            || browser.icon == R.drawable.icon_add_file
                            || browser.icon == R.drawable.icon_file_black
                            || browser.icon == R.drawable.icon_add_file_normal
                            || browser.icon == R.drawable.icon_file_failed) {
                        startActivity(new Intent().setClass(
                                BrowseActivity.this,
                                UploadQueueActivity.class));
                    }
                } else {
                    // Opening a folder needs read access for its contributor; without it only a
                    // toast is shown. With it a new request for that folder replaces bto and the
                    // running load is cancelled.
                    if (browser.entryType == EntryType.Folder && !((BrowseAdapter) ba).isSelectmode()) {
                        CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid, browser.contributor, ownerId, privilege);
                        if (cp.canRead) {
                            bto = new BrowseToObject(
                                    ASUSWebstorage.getApiCfg("0"), browser);
                            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                            bto.setSort(SortBy.getType(accSetting.browseSort),
                                    SortDirection.getType(accSetting.browseSortByDesc));
                            if (browseTask != null && !browseTask.isCancelled()) {
                                browseTask.cancel(true);
                            }
                            updateOffline = false;
                            browseTask = new BrowseToTask(BrowseActivity.this, bto, null, true, ownerId, privilege) {
                                @Override
                                protected void onSuccessRtn(BrowseVo browseResult) {
                                    super.onSuccessRtn(browseResult);
                                    setHomeIsBack(true);
                                    successBrowseDisplay(browseResult, true);
                                    successByInitCacheBrowse();
                                }

                                @Override
                                protected void onFailRtn(BrowseVo browseResult) {
                                    super.onFailRtn(browseResult);
                                    failBrowseDisplay(browseResult);
                                }

                                @Override
                                protected void onFailAuth() {
                                    renewToken();
                                }

                                @Override
                                protected void onConnectFail() {
                                    if(Res.isHomeBox(BrowseActivity.this) && ASUSWebstorage.haveInternet())
                                        homeCloudReconnect();
                                    cancel(true);
                                }
                            };
                            browseTask.execute(null, (Void[]) null);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.sharing_245status, Toast.LENGTH_LONG).show();
                        }
                    } else if (browser.entryType != EntryType.BrowseMore
                            && browser.entryType != EntryType.NUll
                            && browser.entryType != EntryType.Separate
                            && browser.entryType != EntryType.Process) {
                        // In select mode a tap toggles the row; otherwise the file is opened.
                        if (ba != null && ((BrowseAdapter) ba).isSelectmode()) {
                            setChecked((BrowserViewHolder) v.getTag());
                        } else {
                            if (browser != null) {
                                File downloadFile = new File(
                                        ExternalStorageHandler.getRecentChangeOfflineRoot(),
                                        browser.display);
                                long lastModified = 0;
                                try {
                                    lastModified = Long.valueOf(browser.attribute.getLastwritetime()) * 1000;
                                } catch (Exception e) {

                                }
                                DownloadItem dItem;
                                // An id that cannot be parsed is treated as "not queued", except
                                // for an empty id, which ends the tap without doing anything.
                                try {
                                    dItem = DownloadQueueHelper.getDownloadQueueItemByFileId(
                                            BrowseActivity.this, apicfg.userid,
                                            apicfg.deviceId,
                                            Long.valueOf(browser.id));
                                } catch (Exception e) {
                                    //includes the fileid is empty string and fileid is long size overflow.
                                    if (!browser.id.equals("") && browser.id.length() > 0)
                                        dItem = null;
                                    else
                                        return;
                                }
                                // A file with an unfinished queued download opens the download
                                // queue instead. Offline, a non-image file in recent changes opens
                                // its local copy when offline mode covers it, otherwise it is
                                // fetched with DownloadAndOpenTask2 when allowed.
                                if (dItem == null || dItem.status == DownloadModel.DownloadStatus.Success.getInt()) {
                                    if (!ASUSWebstorage.haveInternet() && (FileUtil.getOfflineFileType(browser.display) != AWSFileType.IMAGE)) {
                                        if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
                                                && accSetting != null
                                                && ASUSWebstorage.offlineObj != null
                                                && ASUSWebstorage.offlineObj.canOffline
                                                && accSetting.offlineRootStr != null
                                                && accSetting.offlineRootStr.indexOf(String.valueOf(ASUSWebstorage.offlineObj.recentChangeIdInDb)) > -1
                                                && ASUSWebstorage.offlineObj.canOffline
                                                && downloadFile.exists()) {
                                            openLocalFile(downloadFile);
                                        } else {
                                            boolean haveDownloadPermission = false;
                                            if (privilege == null || browser.contributor == null) {
                                                haveDownloadPermission = true;
                                            } else {
                                                CheckPrivilege cp = new CheckPrivilege(apicfg.userid, browser.contributor, ownerId, privilege);
                                                haveDownloadPermission = cp.canRead;
                                            }
                                            ApiConfig tmpCfg = ASUSWebstorage.getApiCfg("0");
                                            if (tmpCfg != null && tmpCfg.enableDownloadAndOpen != 1) {
                                                haveDownloadPermission = false;
                                            }
                                            if (haveDownloadPermission) {
                                                new DownloadAndOpenTask2(BrowseActivity.this, 0, apicfg, Long.valueOf(browser.id), browser.display, browser.fsize, lastModified)
                                                        .execute(null, (Void[]) null);
                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.sharing_245status, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else {
                                            // Online, or for images, the whole list and this
                                            // position become the play list before the preview
                                            // page opens, so the preview can move between
                                            // neighbouring files.
                                            boolean haveDownloadPermission = false;
                                            if (privilege == null || browser.contributor == null) {
                                                haveDownloadPermission = true;
                                            } else {
                                                CheckPrivilege cp = new CheckPrivilege(apicfg.userid, browser.contributor, ownerId, privilege);
                                                haveDownloadPermission = cp.canRead;
                                            }
                                            ApiConfig tmpCfg = ASUSWebstorage.getApiCfg("0");
                                            if (tmpCfg != null && tmpCfg.enableDownloadAndOpen != 1) {
                                                haveDownloadPermission = false;
                                            }
                                            if (haveDownloadPermission) {
                                                ((ASUSWebstorage) getApplicationContext()).playList = ba.list;
                                                ((ASUSWebstorage) getApplicationContext()).playIdx = position;
                                                ((ASUSWebstorage) getApplicationContext()).playArea = 0;
                                                GoFilePreviewTask gt = new GoFilePreviewTask(
                                                        BrowseActivity.this, apicfg, ba.list.get(position), null) {

                                                    @Override
                                                    protected void onFailAuthToken() {
                                                        renewToken();
                                                    }

                                                };
                                                gt.parentFolder = bv
                                                        .getBrowseFolderId();
                                                gt.execute(null, (Void[]) null);
                                            }
                                    }
                                }else{
                                    if (dItem != null && dItem.status != DownloadModel.DownloadStatus.Success.getInt()) {
                                        startActivity(new Intent().setClass(BrowseActivity.this, DownloadQueueActivity.class));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Long presses are consumed and do nothing, so they never turn into a click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int pos, long arg3) {
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollStateChangedAction(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                scrollAction(firstVisibleItem);
             }


        });
        initFab();
    }

    /**
     * During a fling or a touch scroll the adapter is marked busy; when scrolling stops it is
     * released and displayList loads the icons of the rows now on screen.
     */
    private void scrollStateChangedAction(AbsListView v, int scrollState) {
        // hide keyboard
        final InputMethodManager imm = (InputMethodManager) ASUSWebstorage.applicationContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        if (ba != null) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (ba != null) {
                        ((BrowseAdapter) ba).setBusy(true);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    if (ba != null) {
                        ((BrowseAdapter) ba).setBusy(true);
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ((BrowseAdapter) ba).setBusy(false);
                    displayList(v);
                    break;
            }
        }
    }

    /**
     * Pull-to-refresh is allowed only when the first row is at the top and fully visible. The
     * second setEnabled call decides the final state: for example, first position 0 with the top
     * row at 0 enables it, while a top of -12 disables it.
     */
    private void scrollAction(int firstVisibleItem){
        boolean enable = false;
        if (listView != null && listView.getChildCount() > 0) {
            // check if the first item of the list is visible
            boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        mSwipeRefreshLayout.setEnabled(enable);
        int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                0 : listView.getChildAt(0).getTop();
        mSwipeRefreshLayout.setEnabled((firstVisibleItem == 0) && topRowVerticalPosition >= 0);
    }

    private void homeCloudReconnect(){
        HomeCloudUtil.homeCloudReconenct(this);
    }

    /**
     * Refreshes the icons of the rows on screen; row i maps to list index first-visible + i, and
     * rows past the end of the list are skipped. Upload-queue icons follow the queue status (0,
     * above 0, -2). Image and video rows load a thumbnail through ImageLoader, the video one from
     * a snapshot URL built from the Base64 of "fi=<id>,pv=1". Folders always end with the folder
     * icon.
     */
    private void displayList(AbsListView v) {
        final int startIndex = v.getFirstVisiblePosition();
        final int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View rowv = v.getChildAt(i);
            if (rowv.getTag() != null && rowv.getTag() instanceof BrowserViewHolder) {
                BrowserViewHolder vh = (BrowserViewHolder) rowv.getTag();
                if (ba == null || ba.list == null || (startIndex + i) >= ba.list.size())
                    continue;
                FsInfo browser = ba.list.get(startIndex + i);
                try {
                    if ((browser.isUploadQItem) &&
                            (browser.icon != R.drawable.icon_file_black)) {
                        final UploadItem itm = UploadQueueHelper.getUploadQueueItem(BrowseActivity.this, Long.valueOf(browser.id) * -1);
                        if (itm != null) {
                            if (itm.status == 0) {
                                browser.icon = R.drawable.icon_file_black;
                            } else if (itm.status > 0) {
                                browser.icon = R.drawable.icon_file_failed;
                            } else if (itm.status == -2) {
                                browser.icon = R.drawable.icon_add_file_normal;
                            }
                        }
                        vh.icon.setImageResource(browser.icon);
                    }

                } catch (Exception e) {
                }
                if (browser.icon == R.drawable.icon_file_image) {
                    try {
                        String pthumbContentURI = ba.getThumbnailUrl(apicfg, Long.valueOf(vh.getFid()), 1);
                        vh.icon.setTag("icon" + (vh.getFid()));
                        ImageLoader.getInstance().displayImage(pthumbContentURI,vh.icon);
                    } catch (Exception e) {
                    }
                } else if (browser.icon == R.drawable.icon_file_video) {
                    try {
                        String d = new String("fi=" + vh.getFid() + ",pv=1");
                        String ed = Base64.encodeToBase64String(d);
                        String tth = "https://" + apicfg.getWebRelay() + "/webrelay/getvideosnapshot/" + apicfg.getToken() + "/" + URLDecoder.decode(ed) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
                        vh.icon.setTag("icon" + (vh.getFid()));
                        ImageLoader.getInstance().displayImage(tth,vh.icon);
                    } catch (Exception e) {
                    }
                } else if (browser != null && vh.icon != null) {
                    if(browser.entryType == EntryType.ShareCollection){
                        vh.icon.setImageResource(R.drawable.icon_folder);
                    }else {
                        vh.icon.setImageResource(browser.icon);
                    }
                }
                if (browser.entryType == EntryType.Folder) {
                    vh.icon.setImageResource(R.drawable.icon_folder);
                }
            }
        }
    }

    /**
     * The isSearch argument is replaced by useSearch. Each time an adapter is set, the search bar
     * is rebuilt for the current bto and the pull-to-refresh listener wired again.
     */
    @Override
    protected void setListAdapter(ListView lv, FsInfoArrayAdapter ba,
                                  View emptyView, boolean isSearch) {
        super.setListAdapter(lv, ba, emptyView, useSearch);
        setSearchBar();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    /**
     * The create-folder button is shown only for a writable, non-backup folder browse.
     */
    protected void initCreateFolderBt() {
        ImageButton createFolderBt = (ImageButton) findViewById(R.id.CreateFolderBt);
        if (createFolderBt == null)
            return;
        if ((bv == null) || (bv.isBackup())
                || (bv.isReadOnly())
                || (bv.getBrowseType() != BrowseToObject.BrowseType.Browse)) {
            createFolderBt.setVisibility(View.GONE);
        } else {
            createFolderBt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creating a folder needs the same writable, non-backup folder browse; the dialog gets the
     * current folder as parent, with the collections home root mapped to 0.
     */
    @Override
    public void createFolderFunction() {
        if ((bv == null) || (bv.isBackup())
                || (bv.isReadOnly())
                || (bv.getBrowseType() != BrowseToObject.BrowseType.Browse)) {
            return;
        }
        uploadFolder = 0;
        if (bv.getBrowseFolderId().equals(
                "system." + apicfg.packageDisplay + ".home.root")) {
            uploadFolder = 0L;
        } else {
            uploadFolder = Long.valueOf(bv.getBrowseFolderId());
        }
        inputFileNameDialog.showCreateCloudFolderDialog(apicfg,
                (BrowseAdapter) ba, String.valueOf(uploadFolder), null, false);
    }

    /**
     * New collaboration folders are always created under the sync root; without a sync root id
     * nothing happens.
     */
    public void createCollFolderFunction() {
        if (apicfg.MySyncFolderId == null || apicfg.MySyncFolderId.length() <= 0) {
            return;
        }
        uploadFolder = Long.parseLong(apicfg.MySyncFolderId);
        inputFileNameDialog.showCreateCollFolderDialog(apicfg,
                (BrowseAdapter) ba, String.valueOf(uploadFolder), null, false);
    }

    /**
     * Sets the launcher badge to the "badge_num" count stored in the "PREF_SESSION" preferences, 0
     * when not set.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences settings = getSharedPreferences(
                            "PREF_SESSION", Context.MODE_PRIVATE);
            int messageCount = settings.getInt("badge_num", 0);
            BadgeUtil mbadgeUtil = new BadgeUtil();
            mbadgeUtil.setBadgeCount(context, messageCount);
        }
    }

    /**
     * Cancels any running load and shows the result of the given request, without the
     * progress-driven placeholder the other loads use.
     */
    private void doBrowseTask (final BrowseToObject browseRequest){
        if (browseTask != null && !browseTask.isCancelled()) {
            browseTask.cancel(true);
        }
        browseTask = new BrowseToTask(this, browseRequest, null,
                ownerId, privilege) {
            @Override
            protected void onSuccessRtn(BrowseVo browseResult) {
                super.onSuccessRtn(browseResult);
                successBrowseDisplay(browseResult, true);
            }

            @Override
            protected void onFailRtn(BrowseVo browseResult) {
                super.onFailRtn(browseResult);
                failBrowseDisplay(browseResult);
            }

            @Override
            protected void onFailAuth() {
                renewToken();
            }
        };
        browseTask.execute(null, (Void[]) null);
    }

    /**
     * After a collaboration folder is created, offers two buttons; both close the dialog and fetch
     * the folder's entry info. The share-settings button then opens member management, the other
     * browses into the new folder; a failed lookup shows a server error dialog.
     */
    public void showFirstCollCreateFunction(final long accessFolderId){
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.dialog_create_coll, null);
        final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(BrowseActivity.this);
        materialDialogComponent.showView(dialogView, "", getString(R.string.tour_collaboration_builded_msg_btn_skip), null);
        materialDialogComponent.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final GetEntryInfoTask task = new GetEntryInfoTask(BrowseActivity.this, apicfg, true, accessFolderId);
                AsyncTaskListener taskListener1 = new AsyncTaskListener() {
                    @Override
                    public void taskSuccess(Object o, Object o1) {
                        FsInfo fsInfo = (FsInfo) o1;
                        entryDircetGoCollMember(fsInfo);
                    }

                    @Override
                    public void taskFail(Object o) {
                        materialDialogComponent.dismiss();
                        AlertDialogComponent.showMessage(BrowseActivity.this, getString(R.string.dialog_error), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm), null);
                    }

                    @Override
                    public void taskOtherProblem(Object o, Object o1) {

                    }
                };
                AsyncTaskListener taskListener2 = new AsyncTaskListener() {
                    @Override
                    public void taskSuccess(Object o, Object o1) {
                        FsInfo fsInfo = (FsInfo) o1;
                        bto = new BrowseToObject(
                                ASUSWebstorage.getApiCfg("0"), fsInfo);
                        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                        bto.setSort(SortBy.getType(accSetting.browseSort),
                                SortDirection.getType(accSetting.browseSortByDesc));
                        updateOffline = false;
                        doBrowseTask(bto);
                    }

                    @Override
                    public void taskFail(Object o) {
                        materialDialogComponent.dismiss();
                        AlertDialogComponent.showMessage(BrowseActivity.this, getString(R.string.dialog_error), getString(R.string.dialog_na_server_fail), getString(R.string.Btn_confirm), null);
                    }

                    @Override
                    public void taskOtherProblem(Object o, Object o1) {

                    }
                };
                if(view.getId() == R.id.s_dialog_new_coll_go_share_setting){
                    materialDialogComponent.dismiss();
                    task.setAsyncTaskInterface(taskListener1);
                    task.execute(null, (Void[]) null);
                }else if(view.getId() == R.id.s_dialog_new_coll_goto_new_file){
                    materialDialogComponent.dismiss();
                    task.setAsyncTaskInterface(taskListener2);
                    task.execute(null, (Void[]) null);
                }
            }
        };
        dialogView.findViewById(R.id.s_dialog_new_coll_go_share_setting).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.s_dialog_new_coll_goto_new_file).setOnClickListener(onClickListener);
    }

    /**
     * Opens the local file with whatever the app-wide openFile helper chooses for it.
     */
    protected void openLocalFile(File file) {
        ASUSWebstorage.openFile(this, file,
                file.getName());
    }

    /**
     * Opens member management for the entry only when it is known and there is a connection.
     */
    protected void entryDircetGoCollMember(final FsInfo fi) {
        if (fi != null && ASUSWebstorage.haveInternet()) {
            DirectGoCollMemberAction gotm = new DirectGoCollMemberAction(
                    BrowseActivity.this, apicfg,
                    fi.entryType == EntryType.Folder,
                    fi.isbackup.equals("1"), fi.id, fi.fsize);
            gotm.goCollMemeberActivity();
        }
    }

    /**
     * Inflates the layout and keeps the swipe and list views for later calls. The all-shares
     * button is hidden when public sharing is off, and the -515 mode uses the recent-changes empty
     * text.
     */
    protected void setInitContentView() {
        setContentView(R.layout.activity_main_browse_page);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) findViewById(R.id.s_browse_list);
        if (accSetting != null && apicfg.enableCreatePublicShare == 0 && findViewById(R.id.allSharesBt) != null) {
            findViewById(R.id.allSharesBt).setVisibility(View.GONE);
        }
        if (nowBrowseType == -515) {
            changeEmptyView(R.id.s_browse_empty_img, View.GONE,
                    R.id.s_browse_empty_txt1,
                    getString(R.string.recent_changed_empty),
                    R.id.s_browse_empty_txt2, "");
        }
    }

    /**
     * Shows a placeholder adapter and wires the rename/create dialog hooks to refresh, cache
     * clearing and the new-collaboration dialog. It then builds the first request, a folder from
     * the fi.* extras or a typed listing from browseType, and starts loading it. An error from
     * FolderBrowseHandler shows that error instead and nothing is loaded.
     */
    protected void setInitBrowseFolder() {
        ba = new BrowseAdapter(this, R.layout.item_main_browse,
                ASUSWebstorage.processList, apicfg, useSearch,
                searchBarLayout, isCircle);
        setListAdapter(listView, ba, getEmptyMsgView(), true);
        inputFileNameDialog = new InputFileNameDialog(this) {
            @Override
            protected void refreshAdapterData() {
                BrowseActivity.this.refreshData();
            }

            @Override
            protected void processFinish() {
                BrowseActivity.this.renameFinish();
            }

            @Override
            protected void folderRenameFinish() {
                super.folderRenameFinish();
                if (BrowseActivity.this.bto != null) {
                    BrowseActivity.this.bto.removeBtoCache();
                }
            }

            @Override
            protected void newCollCreateFinish(long folderId) {
                super.newCollCreateFinish(folderId);
                BrowseActivity.this.showFirstCollCreateFunction(folderId);
            }
        };
        MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(this);
        fbHandler = new FolderBrowseHandler(this, apicfg, ownerId, privilege);
        if (fbHandler.errMsg.length() > 0) {
            fbHandler.showErrorMessage(materialDialogComponent, this);
        } else {
            if (browseType != BrowseToObject.BrowseType.AllShares.getInt()
                    && browseType != BrowseToObject.BrowseType.RecentChanges.getInt()
                    && browseType != BrowseToObject.BrowseType.RecentUpload.getInt()) {
                getIntent().getStringExtra("FromWhere");
                FsInfo fi = new FsInfo();
                if (getIntent().getStringExtra("fi.id") != null) {
                    fi.id = getIntent().getStringExtra("fi.id");
                    // An id such as "system.backup.root" does not parse and leaves folderId at 0.
                    // The home button shows as back only for a positive numeric folder that is not
                    // the sync root and not in circle mode.
                    int folderId = 0;
                    try {
                        folderId = Integer.valueOf(fi.id);
                    } catch (Exception e) {
                    }
                    if (fi.id.equals("system." + apicfg.packageDisplay + ".home.root")) {
                        changeEmptyView(R.id.s_browse_empty_img, View.VISIBLE,
                                R.id.s_browse_empty_txt1,
                                getString(R.string.common_folder_no_item_found1),
                                R.id.s_browse_empty_txt2, "");
                    } else if (!fi.id.equals(apicfg.MySyncFolderId) && !fi.id.startsWith("system.") && folderId > 0) {
                        if (!isCircle) {
                            setHomeIsBack(true);
                        }
                    } else {
                        setHomeIsBack(false);
                    }
                }
                if (getIntent().getStringExtra("fi.display") != null) {
                    fi.display = getIntent().getStringExtra("fi.display");
                }
                if (getIntent().getStringExtra("fi.isbackup") != null) {
                    fi.isbackup = getIntent().getStringExtra("fi.isbackup");
                    if (fi.isbackup.equals("1")) {
                        changeEmptyView(R.id.s_browse_empty_img, View.GONE,
                                R.id.s_browse_empty_txt1,
                                getString(R.string.backup_folder_null1),
                                R.id.s_browse_empty_txt2, "");
                    }
                }
                fi.isReadOnly = getIntent().getBooleanExtra("fi.isReadOnly", false);
                bto = new BrowseToObject(
                        ASUSWebstorage.getApiCfg("0"), fi);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1,
                        ASUSWebstorage.fbPageSize);
                // Sorting is set inside a try block, so a missing accSetting leaves the request's
                // default order.
                try {
                    bto.setSort(SortBy.getType(accSetting.browseSort),
                            SortDirection.getType(accSetting.browseSortByDesc));
                } catch (Exception e) {
                }
            } else {
                bto = new BrowseToObject(
                        ASUSWebstorage.getApiCfg("0"),
                        BrowseToObject.BrowseType.getType(browseType));
                if (browseType == BrowseToObject.BrowseType.AllShares.getInt()) {
                    bto.setBrowseName(getString(R.string.home_all_shares));
                    bto.setBrowsePaging(false, 1, 100);
                } else {
                    if (browseType == BrowseToObject.BrowseType.RecentChanges.getInt()) {
                        bto.setBrowseName(getString(R.string.home_recent_changes));
                    } else {
                        bto.setBrowseName(getString(R.string.home_recent_uploads));
                    }
                    bto.setBrowsePaging(false, 1, 20);
                }
                if (getIntent().getStringExtra("circle_folder_id") != null && bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                    getSupportActionBar().setTitle(homeName);
                } else {
                    getSupportActionBar().setTitle(bto.getBrowseName());
                }
                try {
                    bto.setSort(SortBy.getType(accSetting.browseSort),
                            SortDirection.getType(accSetting.browseSortByDesc));
                } catch (Exception e) {
                }
            }
            if (browseTask != null && !browseTask.isCancelled()) {
                browseTask.cancel(true);
            }
            updateOffline = false;
            browseTask = new BrowseToTask(this, bto, null, true, ownerId, privilege) {

                @Override
                protected void onProgressUpdate(Integer... i) {
                    if (i[0] == 0) {
                        if (getIntent().getStringExtra("circle_folder_id") != null && bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                            getSupportActionBar().setTitle(homeName);
                        } else {
                            getSupportActionBar().setTitle(bto.getBrowseName());
                        }
                        ba = new BrowseAdapter(BrowseActivity.this,
                                R.layout.item_main_browse,
                                ASUSWebstorage.processList,
                                apicfg, true, searchBarLayout, isCircle);
                        setListAdapter(listView, ba, getEmptyMsgView());
                        lBusy = true;
                    } else {
                        lBusy = false;
                    }
                }

                @Override
                protected void onSuccessRtn(BrowseVo browseResult) {
                    super.onSuccessRtn(browseResult);
                    successBrowseDisplay(browseResult, true);
                    successByInitCacheBrowse();
                }

                @Override
                protected void onFailRtn(BrowseVo browseResult) {
                    super.onFailRtn(browseResult);
                    failBrowseDisplay(browseResult);
                }

                @Override
                protected void onFailAuth() {
                    renewToken();
                }
            };
            browseTask.execute(null, (Void[]) null);
        }
    }

    /**
     * Reloads recent changes once when the offline update finishes (status 1) while that listing
     * is shown and updateOffline is on; it unregisters itself first, so later updates do not
     * reload again.
     */
    private class OfflineBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getExtras().getInt("status");
            if (status == 1 && bto != null
                    && bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges
                    && updateOffline) {
                unregisterReceiver(offlineBrocastRecv);
                refreshData();
            }
        }
    }

    /**
     * Reacts only to uploads into the folder shown now; id 0 matches "0" or the collections home
     * root. The queue row's negated index finds its placeholder row. With a real file id the row
     * becomes a normal file and its details are fetched. -9999 only redraws the list. The search
     * stops at the first match.
     */
    private class MyUploadBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            long uploadFolder = bundle.getLong("UploadFolder", -999);
            if ((uploadFolder > 0 && bv != null
                    && String.valueOf(uploadFolder).equals(
                    bv.getBrowseFolderId())) || (uploadFolder == 0 && bv != null
                    && (bv.getBrowseFolderId().equals("0") || bv.getBrowseFolderId().equals(
                    "system." + apicfg.packageDisplay + ".home.root")))) {
                long uploadRow = bundle.getLong("UploadRow", -999);
                long fileId = bundle.getLong("FileId", -999);
                final boolean isSameFile = bundle.getBoolean("IsSameFile", false);
                if (uploadRow > 0) {

                    uploadRow = uploadRow * -1;
                    for (int i = 0; i < ba.list.size(); i++) {
                        FsInfo tmp = ba.list.get(i);
                        if (tmp.isUploadQItem && tmp.id.equals(String.valueOf(uploadRow))) {
                            if (fileId > 0) {
                                tmp.id = String.valueOf(fileId);
                                tmp.isReadOnly = false;
                                tmp.isUploadQItem = false;
                                final GetEntryInfoTask task = new GetEntryInfoTask(BrowseActivity.this, apicfg, false, fileId, tmp);
                                task.setAsyncTaskInterface(new AsyncTaskListener() {
                                    @Override
                                    public void taskSuccess(Object o, Object o1) {
                                        ba.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void taskFail(Object o) {

                                    }

                                    @Override
                                    public void taskOtherProblem(Object o, Object o1) {

                                    }
                                });
                                task.execute(null, (Void[]) null);
                            } else if (fileId == -9999L) {
                                ba.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The progress bar tag is the negated queue index followed by the file name, for example
     * "-42a.jpg" for row 42 and "a.jpg". Updates with a positive percent are dropped while no
     * upload is running. A start (0 or below) or finish (100) only redraws the list when the item
     * belongs to the folder shown. Any other percent shows that row's progress bar and hides its
     * details.
     */
    private class MyUploadProgressBroadcastRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long uploadRow = intent.getLongExtra("upid", -999L);
            String fileName = intent.getStringExtra("file");
            int percent = intent.getIntExtra("percent", 0);
            String progressbarId = String.valueOf(uploadRow * -1) + fileName;
            if (AWSUploader.getUploadingItem() == null && percent > 0) {
                return;
            }
            if (uploadRow > 0 && (percent <= 0 || percent == 100)) {
                UploadItem uploadingItem = UploadQueueHelper.getUploadQueueItem(context, uploadRow);
                if (ba != null && bv != null && uploadingItem != null && String.valueOf(uploadingItem.uploadFolder).equals(bv.getBrowseFolderId())) {
                    ba.notifyDataSetChanged();
                }
            } else if (!StringUtil.isEmpty(progressbarId)) {
                View view = listView.findViewWithTag(progressbarId);
                if (view != null) {
                    View detailView = view.findViewById(R.id.file_detail_layout);
                    detailView.setVisibility(View.GONE);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.upload_progressbar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(percent);
                }
            }
        }
    }

    /**
     * Looks through up to 10 running tasks for SettingActivity as base or top. When it is found,
     * the activity finishes only for status -2; when it is not, the activity always finishes. If
     * SettingActivity cannot be resolved, the user is also sent to the home screen first.
     */
    private class PwdKeyBackRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            boolean resumed = false;
            final Intent intent = new Intent(
                    BrowseActivity.this,
                    SettingActivity.class);
            final ComponentName cn = intent
                    .resolveActivity(getPackageManager());
            if (cn != null) {
                ActivityManager taskManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = taskManager
                        .getRunningTasks(10);
                for (final ActivityManager.RunningTaskInfo task : tasks) {
                    if (task.baseActivity.equals(cn) || task.topActivity.equals(cn)) {
                        resumed = true;
                        break;
                    }
                }
            } else {
                IntentUtil.goHome(BrowseActivity.this);
            }
            if (resumed) {
                int pwdPause = data.getExtras().getInt("status", 0);
                if (pwdPause == -2) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Passes the settings screen's "ChangePreIsBackgroundValue" extra into preIsBackground, which
     * onResume reads to decide whether to reload.
     */
    private class SettingActivityChangeValueBroadcastRecv extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            boolean changePreIsBackgroundValue = data.getExtras().getBoolean(
                    "ChangePreIsBackgroundValue");
            changePreIsBackgroundValue(changePreIsBackgroundValue);
        }
    }
}
