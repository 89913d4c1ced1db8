/*
 * Displays a browsable folder list with a search bar, a multi-select toolbar and pull-to-refresh,
 * and reloads its contents through a background BrowseToTask. onCreate reads the browse type from
 * the launching intent and registers two receivers that stay registered until onDestroy. It also
 * builds filters for the upload and progress broadcasts, which onResume registers and onPause
 * unregisters on every visit, and then sets up the search bar, the initial folder and the list.
 * The public static needRefresh flag makes the next onResume call refreshData, which rebuilds the
 * adapter from the shared process list, resets paging to page one and starts a new browse task
 * after cancelling any running one. The task callbacks update the action bar title, the progress
 * bar and the refresh spinner, while a demo build queues a bundled PDF once and a one-time dialog
 * stores the user's consent per account.
 */
package net.obmevia.aws.view.navigate;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.AutoResizeEditText;
import android.view.View;
import android.view.WindowManager;
import android.view.segmented.SegmentedRadioGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.brireria.webstorage.mpm.MPMAwsService;
import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.FileUtil;
import com.brireria.webstorage.util.ImageUtil;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import net.obmevia.aws.ansytask.BindDownloadServiceTask;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.RecentChangeOfflineCompareTask;
import net.obmevia.aws.ansytask.SetUserAgreementTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.search.action.BrowseItemSearchAction;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements
        AWSBaseContextMenuListener, ISearch {
    private static final String TAG = "BrowseActivity";

    /**
     * Static, so one value is shared by every instance of this activity and lasts as long as the
     * process.
     */
    public static AccSetting accSetting = null;
    protected boolean isCircle;
    protected boolean isBulletin;

    /**
     * Read and cleared by onResume, so a true value causes exactly one refreshData call on the
     * next resume; onResume also sets it whenever preIsBackground is true.
     */
    public static boolean needRefresh = false;
    public static final int PERMISSIONS_WRITE = 0;// 寫入權限
    private static String PhotoPath;
    private Context ctx;
    private FolderBrowseHandler fbHandler;
    public BrowseToObject bto;
    public BrowseVo bv;

    protected InputFileNameDialog inputFileNameDialog;

    protected long uploadFolder = 0;

    protected View searchBarLayout;
    protected boolean useSearch;

    protected EditText searchEdit;
    private SegmentedRadioGroup searchModeGroup;
    private ImageButton cancelBtn;
    private ImageButton searchBtn;

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected FloatingActionButton fab;
    protected ListView listView;
    private BrowseToTask browseTask;
    private RecentChangeOfflineCompareTask recentChangeOfflineCompareTask;

    /**
     * Taken from the browseType intent extra in onCreate, and -1 when that extra is absent.
     */
    private int browseType = -1;
    /**
     * Set true by the browse task's progress callback when it reports 0, and false for any other
     * progress value.
     */
    private boolean lBusy = false;

    /**
     * Gates OfflineBroadcastRecv, which reloads only while this is true; refreshData sets it back
     * to false before starting a new browse task.
     */
    private boolean updateOffline = false;

    /**
     * Read from the now_browse_type extra with -511 as the default; the value -514 turns the
     * search bar off.
     */
    private int nowBrowseType;
    private int copyEXCount;
    /**
     * Passed to each new BrowseToTask and reset to false in the success, failure and auth-failure
     * callbacks.
     */
    private boolean isSameActivity;
    
    /* Receiver */
    private IntentFilter mPwdKeyBackFilter;
    private PwdKeyBackRecv mPwdKeyBackRecv;
    private IntentFilter mSettingActivityChangeValueFilter;
    private SettingActivityChangeValueBroadcastRecv mSettingActivityChangeValueBroadcastRecv;
    private MyUploadProgressBroadcastRecv mUploadProgressBrocastRecv;
    private IntentFilter mUploadProgressFilter;
    private IntentFilter mUploadFilter;
    private MyUploadBroadcastRecv mUploadBrocastRecv;
    private IntentFilter offlineFilter;
    private OfflineBroadcastRecv offlineBrocastRecv;
    /* Receiver END */

    /* Broadcast Recv class */
    private class SettingActivityChangeValueBroadcastRecv extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            // getBoolean returns false when the key is absent, so a broadcast without this extra
            // passes false on.
            boolean preIsBackground = intent.getExtras().getBoolean(
                    "ChangePreIsBackgroundValue");
            changePreIsBackgroundValue(preIsBackground);
        }

    }


    /* Broadcast Recv class END */

    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Opened in onCreate from the AWSPrefs file with mode 0, which equals Context.MODE_PRIVATE.
     */
    SharedPreferences mPrefs;


    public int isGroupware = 0;

    private boolean isBrowsingMore = false;

    /**
     * Request codes that tell returning activity results apart, so every value must stay distinct
     * from the others.
     */
    private final int REQUEST_CODE_PICTURE = 0;
    private final int REQUEST_CODE_MULTIPLE_PICTURE = 9;
    private final int REQUEST_CODE_MULTIPLE_FILE = 8;
    private final int REQUEST_CODE_VIDEO = 1;
    private final int REQUEST_CODE_AUDIO = 2;
    private final int REQUEST_CODE_NOTE = 3;

    /**
     * Title shown instead of the folder name when the browsed folder id equals the
     * circle_folder_id intent extra; onCreate picks one of two string resources depending on
     * Res.isHomeBox.
     */
    private String homeName = "";

    private RadioGroup stp_grp = null;
    private RadioButton stp_sqs = null;
    private RadioButton stp_fts = null;
    public String radio_value = "0";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ctx = this;
        copyEXCount = -1;
        mPrefs = getSharedPreferences("AWSPrefs", 0);
        // The "0" key selects the config used throughout this class; onResume and refreshData
        // fetch it again so they see any newer copy.
        apicfg = ASUSWebstorage.getApiCfg("0");
        ASUSWebstorage.isFirstTimeToAp = false;
        useSearch = true;

        isCircle = false;
        isSameActivity = false;

        Intent intent = getIntent();
        nowBrowseType = intent.getIntExtra("now_browse_type", -511);

        // this browse type has no search bar
        if (nowBrowseType == -514) {
            // Besides hiding the bar, setSearchBar then keeps the soft keyboard hidden and makes
            // the edit box unfocusable.
            useSearch = false;
        }
        setEmptyViewResource(R.id.s_browse_empty_msg_block);

        // No return follows goSplash, so the rest of onCreate still runs after this call.
        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
            ASUSWebstorage.goSplash(this);
        }
        // Starts a binding task only when no download interface is held yet, so a second binding
        // is not requested while one already exists.
        if (ASUSWebstorage.downloadInterface == null) {
            new BindDownloadServiceTask(this, false).execute(null,
                    (Void[]) null);
        }

        mPwdKeyBackFilter = new IntentFilter(
                "net.obmevia.aws.view.common.PwdKeyActivity");
        mPwdKeyBackRecv = new PwdKeyBackRecv();
        // This receiver and the settings receiver below stay registered until onDestroy, unlike
        // the upload receivers, which follow onResume and onPause.
        this.registerReceiver(mPwdKeyBackRecv, mPwdKeyBackFilter);
        mSettingActivityChangeValueFilter = new IntentFilter(
                "net.obmevia.aws.view.common.SettingActivity");
        mSettingActivityChangeValueBroadcastRecv = new SettingActivityChangeValueBroadcastRecv();
        this.registerReceiver(mSettingActivityChangeValueBroadcastRecv,
                mSettingActivityChangeValueFilter);

        mUploadFilter = new IntentFilter(AWSUploader.UPLOADSERVICE);
        mUploadBrocastRecv = new MyUploadBroadcastRecv();
        offlineFilter = new IntentFilter(
                DownloadService.RECENTCHANGEOFFLINEUPDATE);
        offlineBrocastRecv = new OfflineBroadcastRecv();

        browseType = intent.getIntExtra("browseType", -1);

        mUploadProgressFilter = new IntentFilter(
                AWSUploader.UPLOADPERCENTUPDATE);
        mUploadProgressBrocastRecv = new MyUploadProgressBroadcastRecv();
        // Must run before the findViewById calls below, which return null until the layout is
        // inflated.
        setInitContentView();

        searchBarLayout = findViewById(R.id.search_layout);
        searchEdit = (AutoResizeEditText) findViewById(R.id.s_browse_search_itme_search_edit);
        cancelBtn = (ImageButton) findViewById(R.id.s_browse_search_itme_cancel_btn);
        searchBtn = (ImageButton) findViewById(R.id.s_browse_search_itme_dosearch_btn);
        searchModeGroup = (SegmentedRadioGroup) findViewById(R.id.s_browse_search_itme_search_type_group);

        // setSearchBar may call setSearchAction, which reads bto at that moment;
        // setInitBrowseFolder runs afterwards.
        setSearchBar();
        setInitBrowseFolder();
        initList();

        if (Res.isHomeBox(this)) {
            homeName = getString(R.string.navigate_root_homecloud_familyfolder);
        } else {
            homeName = getString(R.string.home_circle_sub);
        }

        demoUpload();

        // Runs only when isOpenMpm is set and the account has no show_mpm_collection value yet.
        // Both buttons store Y under that key, so the dialog appears at most once per account.
        if (ASUSWebstorage.isOpenMpm) {
            String show_mpm_collection = AsusUtil.getAccountData(this, apicfg.userid, "show_mpm_collection");
            if (StringUtil.isEmpty(show_mpm_collection)) {
                String title = getString(R.string.join_product_plan_title);
                String message = getString(R.string.join_product_plan_message);

                // Agree path: records consent and starts MPMAwsService with the application
                // context, so the service is not tied to this activity. It then reports acceptance
                // through SetUserAgreementTask with true.
                DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "show_mpm_collection", "Y");
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "intel_mpm", "Y");
                        getApplicationContext().startService(new Intent(getApplicationContext(), MPMAwsService.class));
                        SetUserAgreementTask sTask = new SetUserAgreementTask(getApplicationContext(), apicfg, true);
                        sTask.execute();
                    }
                };

                // Decline path: still marks the dialog as shown, saves null for intel_mpm and
                // reports refusal with false.
                DialogInterface.OnClickListener o1 = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "show_mpm_collection", "Y");
                        AsusUtil.savaAccountData(BrowseActivity.this, apicfg.userid, "intel_mpm", null);
                        SetUserAgreementTask sTask = new SetUserAgreementTask(getApplicationContext(), apicfg, false);
                        sTask.execute();
                    }
                };

                ADialog.showDialog(this, title, message, o, o1, getString(R.string.join_product_plan_agree), getString(R.string.join_product_plan_disagree));
            }
        }
    }

    /**
     * Only for demo builds, and only while the aws preferences lack has_upload. After 3000 ms on a
     * Handler bound to the calling thread, it copies a bundled raw resource to the storage root as
     * a PDF, queues it for upload into the MySyncFolderId folder and starts the uploader.
     * has_upload is written only after the file exists and is queued, so if the copy fails the
     * flag stays false and the next onCreate tries again.
     */
    private void demoUpload() {
        final SharedPreferences sp = getSharedPreferences("aws", Context.MODE_PRIVATE);
        if (Res.isDemoApp(this)) {
            if (!sp.getBoolean("has_upload", false)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String fileName = "What is ASUS WebStorage.pdf";
                        String outputPath = ExternalStorageHandler.getSdRoot() + File.separator + fileName;
                        try {
                            int testRes = Res.raw.what_aws;
                            FileUtil.createFile(outputPath, BrowseActivity.this, new Integer[]{testRes});
                            File f = new File(outputPath);
                            if (f.exists()) {
                                UploadItem item = new UploadItem();
                                // A non-numeric folder id makes Long.valueOf throw
                                // NumberFormatException; the catch below prints it and has_upload
                                // stays unset.
                                item.uploadFolder = Long.valueOf(apicfg.MySyncFolderId);
                                item.path = f.getAbsolutePath();
                                item.uploadFileName = fileName;
                                item.size = f.length();
                                item.uptype = 3;
                                item.userid = ASUSWebstorage.getApiCfg("0").userid;
                                item.homeid = "";
                                item.delAfterUpload = 0;
                                UploadQueueHelper.insertUploadItem(getApplicationContext(), item);

                                AWSUploader.startUploadTask(ctx, true);
                                // commit writes synchronously, so the flag is on disk before the
                                // runnable returns.
                                sp.edit().putBoolean("has_upload", true).commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3000);
            }
        }

    }

    /**
     * Only forwards to super and never calls setIntent, so getIntent() still returns the creating
     * intent, and refreshData's circle_folder_id check keeps using its extras.
     */
    @Override
    protected void onNewIntent(android.content.Intent intent) {

        super.onNewIntent(intent);

    }

    /**
     * Shows the bar and attaches its listeners only when useSearch is true and the layout exists;
     * otherwise it hides the bar and keeps the keyboard hidden. The edit box's focusability
     * follows useSearch even when the layout is missing, and any exception from that lookup is
     * logged at info level.
     */
    @Override
    public void setSearchBar() {
        if (useSearch && searchBarLayout != null) {
            searchBarLayout.setVisibility(View.VISIBLE);
            // search box event
            setSearchAction();
        } else {
            if (searchBarLayout != null) {
                searchBarLayout.setVisibility(View.GONE);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }

        // search box event
        if (useSearch) {
            try {
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusable(true);
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusableInTouchMode(true);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        } else {
            try {
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusable(false);
                findViewById(R.id.s_browse_search_itme_search_edit)
                        .setFocusableInTouchMode(false);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Full-text mode (true, 1) is chosen only when omniSearch is non-empty and isFullTxtSearch is
     * 1. Every other case, including a null omniSearch, gives (false, 0). The action receives the
     * bto reference as it is now, so a later reassignment of the field does not reach it, and one
     * action instance serves both buttons.
     */
    @Override
    public void setSearchAction() {
        BrowseItemSearchAction action = null;
        if (apicfg.omniSearch != null && apicfg.omniSearch.length() > 0) {
            if (apicfg.isFullTxtSearch == 1) {
                action = new BrowseItemSearchAction(this, searchEdit, bto, true, 1);
            } else {
                action = new BrowseItemSearchAction(this, searchEdit, bto, false, 0);
            }
        } else {
            action = new BrowseItemSearchAction(this, searchEdit, bto, false, 0);
        }
        // cancel event
        cancelBtn.setOnClickListener(action);
        // do search event
        searchBtn.setOnClickListener(action);
    }

    @Override
    protected void onResume() { // -> Activity 重至時
        // Registered before super.onResume and paired with the two unregister calls in onPause, so
        // each visit registers each receiver once.
        this.registerReceiver(mUploadBrocastRecv, mUploadFilter);
        this.registerReceiver(mUploadProgressBrocastRecv, mUploadProgressFilter);
        // Returning from the background forces a reload; the flag set here is consumed at the end
        // of this method.
        if (preIsBackground == true) {
            needRefresh = true;
        }

        super.onResume();
        System.gc();

        apicfg = ASUSWebstorage.getApiCfg("0");

        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) {
            ASUSWebstorage.goSplash(this);
        }
        super.switchMenuSpaceDisplay();

        // Cleared after refreshData has started its task, so one resume triggers at most one
        // reload.
        if (needRefresh == true) {
            refreshData();
            needRefresh = false;
        }
    }

    @Override
    public void onPause() {
        this.unregisterReceiver(mUploadProgressBrocastRecv);
        this.unregisterReceiver(mUploadBrocastRecv);
        // The offline receiver may not be registered here, because OfflineBroadcastRecv
        // unregisters itself when it fires; the catch absorbs that case, and finally makes sure
        // super.onPause is always reached.
        try {
            unregisterReceiver(offlineBrocastRecv);
        } catch (Exception e) {
        } finally {
            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the drawables of the inner content view before the keyboard is hidden and the
        // onCreate receivers are unregistered.
        ImageUtil.unbindDrawables(findViewById(R.id.s_browse_inner_content));

        hideKeyBoard();

        try {
            unregisterReceiver(mSettingActivityChangeValueBroadcastRecv);
            unregisterReceiver(mPwdKeyBackRecv);
        } catch (Exception e) {
        }
    }

    /**
     * Each button is looked up and changed only if present, so a layout without some of these
     * buttons is handled.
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
     * Unchecking clears hm. Checking calls selectAll, but the box is unchecked again if hm is
     * still null or empty afterwards. The action buttons are then enabled only when hm is
     * non-empty, and the list is redrawn.
     */
    public void switchSelectAll(View v) {
        if (v instanceof CheckBox) {
            if (((CheckBox) v).isChecked() == false) {
                if (ba != null && ((BrowseAdapter) ba).hm != null && ((BrowseAdapter) ba).hm.size() > 0)
                    ((BrowseAdapter) ba).hm.clear();
            } else {
                ((BrowseAdapter) ba).selectAll();
                if (((BrowseAdapter) ba).hm == null || ((BrowseAdapter) ba).hm.size() == 0) {
                    ((CheckBox) v).setChecked(false);
                }
            }
            if (findViewById(R.id.selectmodeoption) != null) {
                setSelectionModeVisibility(View.VISIBLE);
                if (((BrowseAdapter) ba).hm == null || ((BrowseAdapter) ba).hm.size() == 0) {
                    enableSelectMode(false);
                } else {
                    enableSelectMode(true);
                }
            }
            ba.notifyDataSetChanged();
        }
    }

    /**
     * Puts the adapter into select mode, scrolls near the first File entry at or after the first
     * visible row, shows the check-all box and enables the action buttons according to the size of
     * hm. Without an adapter it falls back to backFunction(null).
     */
    @Override
    public void multiSelectFunction() {
        setSelectionModeVisibility(View.VISIBLE);
        if (ba != null) {
            ((BrowseAdapter) ba).setSelectmode(true);
            int first = listView.getFirstVisiblePosition();
            int idx = first;

            // step forward from the first visible row until a file entry is reached
            while (idx < ba.list.size()) {
                if (ba.list.get(idx).entryType == FsInfo.EntryType.File) {
                    break;
                }
                idx++;
                idx++;
            }
            ba.notifyDataSetChanged();

            try {
                listView.setSelection(idx - 1);
            } catch (Exception e) {
            }

            if (findViewById(R.id.btn_check_all) != null)
                findViewById(R.id.btn_check_all).setVisibility(View.VISIBLE);

            if (findViewById(R.id.selectmodeoption) != null) {
                setSelectionModeVisibility(View.VISIBLE);
                if (((BrowseAdapter) ba).hm == null || ((BrowseAdapter) ba).hm.size() == 0) {
                    enableSelectMode(false);
                } else {
                    enableSelectMode(true);
                }
            }
        } else {
            backFunction(null);
        }
    }

    /**
     * Reloads only when the status extra is 1, bto exists, it browses RecentChanges and
     * updateOffline is true. It unregisters itself first, so one broadcast causes at most one
     * reload until the receiver is registered again.
     */
    private class OfflineBroadcastRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getExtras().getInt("status");
            if (status == 1) {
                if (bto != null) {
                    if (bto.getBrowseType() == BrowseToObject.BrowseType.RecentChanges) {
                        if (updateOffline == true) {
                            unregisterReceiver(offlineBrocastRecv);
                            refreshData();
                        }
                    }
                }
            }
        }

    }

    /**
     * Leaves multi-select mode and drops the current selection. When bto exists, it installs a new
     * adapter over the shared process list and restarts browsing from page 1; when bto is null,
     * only the selection reset happens.
     */
    public void refreshData() {

        chmodeNonMultiSelectMode(true);

        if (ba != null) {
            BrowseAdapter _ba = (BrowseAdapter) ba;
            if (_ba.hm != null) {
                _ba.hm.clear();
                // Set to null and not only cleared; the select-mode code treats null and empty the
                // same way.
                _ba.hm = null;
            }
        }
        if (bto != null) {
                apicfg = ASUSWebstorage.getApiCfg("0");
                ba = new BrowseAdapter(BrowseActivity.this, R.layout.s_browse_item,
                        ASUSWebstorage.processList, apicfg, true,
                        searchBarLayout, isCircle);
                setListAdapter(listView, ba, getEmptyMsgView(), true);
                // The browse target gets the newly fetched config and page 1, so the task asks for
                // the first page under the current config.
                bto.setApicfg(apicfg);
                bto.setBrowsePage(1);

            // cancel(true) on an AsyncTask stops onPostExecute from running, so results of an
            // older request are not applied to the new list.
            if (browseTask != null && !browseTask.isCancelled()) {
                browseTask.cancel(true);
            }

            updateOffline = false;

                // The anonymous subclass supplies the UI callbacks; every result path below stops
                // the swipe-refresh spinner.
                browseTask = new BrowseToTask(BrowseActivity.this, bto, null,
                        isSameActivity, ownerId, privilege) {
                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        // Progress value 0 marks the start: it sets the title, replaces the
                        // adapter, shows an indeterminate progress bar and sets lBusy. Any other
                        // value clears lBusy.
                        if (values[0] == 0) {
                                // The root circle folder shows homeName instead of its own name;
                                // the id is compared with the launching intent's circle_folder_id
                                // extra.
                                if (getIntent().getStringExtra("circle_folder_id") != null
                                        && bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
                                    getSupportActionBar().setTitle(homeName);
                                } else {
                                    getSupportActionBar().setTitle(bto.getBrowseName());
                                }

                            ba = new BrowseAdapter(BrowseActivity.this, R.layout.s_browse_item,
                                    ASUSWebstorage.processList, apicfg, true,
                                    searchBarLayout, isCircle);

                            setListAdapter(listView, ba, getEmptyMsgView());

                            setSupportProgress(10000);
                            setSupportProgressBarIndeterminate(true);

                            lBusy = true;
                        } else {
                            lBusy = false;
                        }
                    }

                    @Override
                    protected void onSuccessRtn(BrowseVo _bv) {
                        // super handles the result first, then successBrowseDisplay shows it, and
                        // only after that is the indeterminate bar turned off.
                        super.onSuccessRtn(_bv);
                        isSameActivity = false;
                        successBrowseDisplay(_bv, true);
                        setSupportProgressBarIndeterminate(false);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onFailRtn(BrowseVo _bv) {
                        super.onFailRtn(_bv);
                        isSameActivity = false;
                        failBrowseDisplay(_bv);
                        setSupportProgressBarIndeterminate(false);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onFailAuth() {
                        isSameActivity = false;
                        renewToken();
                        setSupportProgressBarIndeterminate(false);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    protected void onConnectFail() {
                        // homeCloudReconnect is tried only on a home-box build with internet
                        // available. The task then cancels itself, and isSameActivity is left
                        // unchanged on this path.
                        if (Res.isHomeBox(BrowseActivity.this)
                                && ASUSWebstorage.haveInternet()) {
                            homeCloudReconnect();
                        }
                        this.cancel(true);

                        //stop refresh loading animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                };

                // The selection toolbar is hidden before execute, matching the
                // chmodeNonMultiSelectMode call at the top of this method.
                if (findViewById(R.id.selectmodeoption) != null) {
                    setSelectionModeVisibility(View.GONE);
                }

                browseTask.execute(null, (Void[]) null);

        }
    }

}
