/*
 * Lets the user browse the cloud folder tree and pick one folder, which is returned to the caller
 * as a result Intent. Each navigation builds a BrowseToObject in bto and runs it through a
 * BrowseToTask. Starting a task first cancels the previous one, so at most one browse is in
 * flight. Results arrive at successBrowseDisplay, which stores the listing in bv, rebuilds or
 * updates the adapter in ba, sets the path text and shows or hides the back button. Authentication
 * failures go to renewToken, which reloads the current folder. okFunction returns bv's folder and,
 * outside the widget flow, also saves it as the photo and video auto-upload folder.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.AWSToast;
import android.view.EllipsizeTextView;
import android.view.EllipsizeTextView.Ellipsize;
import android.view.KeyEvent;
import android.view.PicSelectRadioGroup;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseListActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.BrowseToCloudTask;
import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.ansytask.RequestTokenTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.SortBy;
import com.zallenor.asuswebstorage.dto.BrowseToObject.SortDirection;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OOBEFlagHelper;
import com.zallenor.asuswebstorage.view.capture.SdUploadActivity;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class SelectTargetFolderActivity extends AWSBaseListActivity
        implements RadioGroup.OnCheckedChangeListener, OnItemClickListener {

    private static final String TAG = "BrowseActivity";
    public BrowseVo             bv;
    private BrowseToTask        browseTask;
    public BrowseToObject       bto;
    private FolderBrowseHandler fbHandler;
    private InputFileNameDialog inputFileNameDialog;
    /**
     * Navigation-space codes that the status field is compared against; create-folder dialogs and
     * the collaboration counter depend on them.
     */
    protected final int         STATUS_MYSYNC          = -1;
    protected final int         STATUS_MYCOLL          = -2;
    protected final int         STATUS_COLLABORATION   = -3;
    protected final int         STATUS_TEAM            = -4;
    /**
     * Holds one of the STATUS_ codes; createFolderFunction and folderCreateFinish branch on it.
     */
    protected int               status;
    protected ApiConfig         apicfg                 = null;
    /**
     * Alias for this activity, used inside the anonymous tasks and listeners as the Context and
     * cast to Activity or ListActivity.
     */
    final Context               ctx                    = this;
    protected BrowseAdapter     ba                     = null;
    /**
     * Numeric id of the folder that new folders and uploads go into; the home root folder is
     * stored as 0.
     */
    long                        uploadFolder           = 0;
    private int                 browseType             = BrowseToObject.BrowseType.Browse.getInt();
    /**
     * True while a browse task is loading; goMySyncFunction, goMyCollectFunction and backProcess
     * refuse to navigate while it is set.
     */
    protected boolean           lBusy                  = false;
    protected int               collCount;
    private DateFormat          dateFormat             = new SimpleDateFormat("yyyyMMddHHmmss");
    private AccSetting          accSetting;
    /**
     * Guards paging so that only one next-page request runs at a time; every outcome of that
     * request clears it.
     */
    private boolean             isBrowsingMore         = false;
    /**
     * When true, the next browse skips the cache-first path. It is set after a folder is created
     * and cleared when refreshData's task starts.
     */
    private boolean             needToBrowseCloud      = false;
    /**
     * Id of the folder the first browse opens, chosen in onCreate from the API config.
     */
    public String               currentTargetFolder    = null;
    public String               currentTargetFolderDisplay;
    protected int               selectWidgetType;
    public List<FsInfo>         topList                = null;
    private View                spaceSwitch            = null;
    protected EllipsizeTextView mPath;
    SharedPreferences           mPrefs;
    private String              PhotoPath;
    private String              autoCreateFolder       = null;
    private String              homeName               = "";
    /**
     * Slide animations for the space switch bar, reloaded in each onResume and paired with the two
     * listeners below.
     */
    private Animation           slideUpIn;
    private Animation           slideUpOut;
    /**
     * Listeners that finish the space switch bar's slide animations by setting its final
     * visibility.
     */
    public AnimationListener    inLayout;
    public AnimationListener    outLayout;

    /**
     * Folder ids from the "exe_folders" extra, which successBrowseDisplay leaves out of first-page
     * listings.
     */
    protected ArrayList<String> exeFolders;
    /**
     * Set by every exit path driven by the user: back key, OK and cancel.
     */
    protected boolean           isExitByAction;

    /**
     * When the browsed folder id equals this value, the path label shows homeName instead of the
     * folder name.
     */
    protected String            circleFolderId;
    protected String            nowOwner;

    /**
     * Builds both animation listeners once, so onResume can attach them to each newly loaded
     * animation.
     */
    public SelectTargetFolderActivity(){
        super();

        this.inLayout = new AnimationListener(){

            @Override
            public void onAnimationEnd(Animation a) {
                // spaceSwitch stays null when the layout has no spaceswitch view, so both
                // listeners check for it first.
                if(spaceSwitch!=null) {
                    spaceSwitch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationStart(Animation a) {
            }
        };

        this.outLayout = new AnimationListener(){

            @Override
            public void onAnimationEnd(Animation a) {
                // Hides the bar only when the slide-out ends, so the animation can play in full
                // before the view disappears.
                if(spaceSwitch!=null) {
                    spaceSwitch.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationStart(Animation a) {
            }
        };

    }



    /**
     * Sets up the layout, picks the starting folder, and either reports a FolderBrowseHandler
     * error or starts the first browse.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String windowtitle = getIntent().getStringExtra("windowtitle");

        isExitByAction = false;

        // Loads the sort and upload settings for the user of API config "0"; later sort calls read
        // browseSort and browseSortByDesc from them.
        accSetting = ASUSWebstorage.getAccSetting(ASUSWebstorage.getApiCfg("0").userid);

        setContentView(R.layout.s_browse_select);
        TextView title = (TextView) findViewById(R.id.title);


        exeFolders = getIntent().getStringArrayListExtra("exe_folders");

        // Outside the widget flow the icon picker is hidden. Inside it, type 1 is the default and
        // radio changes update selectWidgetType.
        if(!getIntent().getExtras().getBoolean("from_widget",false)) {
            findViewById(R.id.s_browse_select_widget_icon_block).setVisibility(View.GONE);
        }else {
            selectWidgetType = 1;
            PicSelectRadioGroup group =  (PicSelectRadioGroup)findViewById(R.id.s_browse_select_widget_icon_group);
            group.setOnCheckedChangeListener(this);
            RadioButton rb01 =(RadioButton)findViewById(R.id.s_browse_select_widget_type01_rbtn);
            // Each radio button's height is sized from the icon bitmap; see
            // reSetRadioButtonLayoutParams.
            rb01.setLayoutParams(reSetRadioButtonLayoutParams(rb01));
            RadioButton rb02 =(RadioButton)findViewById(R.id.s_browse_select_widget_type02_rbtn);
            rb02.setLayoutParams(reSetRadioButtonLayoutParams(rb02));
            RadioButton rb03 =(RadioButton)findViewById(R.id.s_browse_select_widget_type03_rbtn);
            rb03.setLayoutParams(reSetRadioButtonLayoutParams(rb03));
            RadioButton rb04 =(RadioButton)findViewById(R.id.s_browse_select_widget_type04_rbtn);
            rb04.setLayoutParams(reSetRadioButtonLayoutParams(rb04));
        }

        if(windowtitle!=null)
            title.setText(windowtitle);
        else {
            title.setText("");
        }

        String rulesavetext = getIntent().getStringExtra("rulesave");
        if(rulesavetext != null && findViewById(R.id.rulesave)!=null) {
            ((Button) findViewById(R.id.rulesave)).setText(rulesavetext);
        }

        mPrefs = getSharedPreferences("AWSPrefs", Context.MODE_PRIVATE);
        apicfg = ASUSWebstorage.getApiCfg("0");

        mPath = (EllipsizeTextView) findViewById(R.id.mPath);
        mPath.ellipsize(Ellipsize.END);

        // Order of precedence: a stale config sends the user to the splash screen; a home box
        // starts at the system home root; otherwise a non-blank MySync id is used. If none apply,
        // currentTargetFolder stays null and the browse below falls back to MySync.
        if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)){
            ASUSWebstorage.goSplash(ctx);
        }else if(Res.isHomeBox(ctx)) {
            currentTargetFolder = "system." + apicfg.packageDisplay + ".home.root";
        }else if(apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.trim().length()>0){
            currentTargetFolder = apicfg.MySyncFolderId;
        }

        // Looked up once here, so the animation listeners and switchSpaceDisplay can use the field
        // instead of searching the views again.
        if(findViewById(R.id.spaceswitch)!=null) {
            Activity ctx = (Activity) this.ctx;
            spaceSwitch = ctx.findViewById(R.id.spaceswitch);
        }

        // Shows the shared processList placeholder until the first browse returns.
        initList();
        setListAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, null, false));

        autoCreateFolder = getIntent().getStringExtra("autoCreateFolder");

        // A "-5" target is replaced by the MySync folder and its localized display name, provided
        // MySync is set.
        if(currentTargetFolder!=null && currentTargetFolder.equals("-5") && apicfg!=null && apicfg.MySyncFolderId!=null && apicfg.MySyncFolderId.trim().length()>0) {
            currentTargetFolder = apicfg.MySyncFolderId;
            currentTargetFolderDisplay = getString(R.string.navigate_root_my_syncfolder);
        }

        // Dialog hooks. A refresh request forces a cloud reload of the current folder, and a
        // finished folder creation browses straight into the new folder.
        inputFileNameDialog = new InputFileNameDialog(){

            @Override
            protected void refreshAdapterData() {
                needToBrowseCloud = true;
                refreshData(false);
            }

            @Override
            protected void folderCreateFinish(long createFolderId) {
                super.folderCreateFinish(createFolderId);
                // Minimal FsInfo for the folder just created; only the id comes from the server,
                // the other fields are fixed values.
                FsInfo fi = new FsInfo();
                fi.entryType = EntryType.Folder;
                fi.id = String.valueOf(createFolderId);
                fi.isbackup = "0";
                fi.isencrypted = "1";
                fi.isReadOnly = false;
                bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));

                // Cancels the running browse so a late result cannot overwrite the new folder's
                // listing.
                if (browseTask != null && !browseTask.isCancelled()) browseTask.cancel(true);
                needToBrowseCloud = true;
                if(status==STATUS_COLLABORATION) {
                    collCount++;
                }
                // The fourth argument is the cache-first flag, as refreshData shows; false here
                // makes the new folder load from the cloud.
                browseTask = new BrowseToTask(ctx, bto, null, false) {
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                    }

                    protected void onSuccessRtn(BrowseVo _bv) {
                        // This task does not reset the adapter on progress, so it clears the busy
                        // flag itself when the result arrives.
                        lBusy = false;
                        super.onSuccessRtn(_bv);
                        successBrowseDisplay(_bv);
                    }

                    protected void onFailRtn(BrowseVo _bv) {
                        super.onFailRtn(_bv);
                        failBrowseDisplay(_bv);
                    }

                    @Override
                    protected void onFailAuth() {
                        renewToken();
                    }
                };
                browseTask.execute(null, (Void[]) null);
            }

        };
        // A non-empty errMsg means the handler could not get ready. For "err.login.fail" and
        // "err.connect" the dialog's OK closes the activity. For "err.login.reject" and
        // "err.login.freeze" the user is logged out and sent to the splash screen while the dialog
        // shows.
        fbHandler = new FolderBrowseHandler(ctx, apicfg);
        if (fbHandler.errMsg.length() > 0) {
            if (fbHandler.errMsg.equals("err.login.fail")) {
                new AlertDialog.Builder(this).setTitle(R.string.dialog_login_fail_empty_title).setMessage(R.string.dialog_na_server).setIcon(1).setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
            }else if(fbHandler.errMsg.equals("err.login.reject")){
                LoginHandler.doLogout(this);

                new AlertDialog.Builder(this).setTitle(R.string.dialog_login_fail_empty_title).setMessage(R.string.dialog_login_fail_authen).setIcon(1).setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                ASUSWebstorage.goSplash(this);
            }else if (fbHandler.errMsg.equals("err.connect")) {
                new AlertDialog.Builder(this).setTitle(R.string.dialog_login_fail_empty_title).setMessage(R.string.dialog_na_server).setIcon(1).setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
            }else if(fbHandler.errMsg.equals("err.login.freeze")){
                LoginHandler.doLogout(this);
                new AlertDialog.Builder(this).setTitle(R.string.dialog_login_fail_empty_title).setMessage(R.string.dialog_login_fail_freeze).setIcon(1).setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
                ASUSWebstorage.goSplash(this);
            }
        }else {
            // Builds the first browse request. Widget launches always open MySync. Other launches
            // use currentTargetFolder and fall back to MySync when it is null or empty.
            FsInfo fi = new FsInfo();
            if(getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("from_widget",false)) {
                fi.id = apicfg.MySyncFolderId;
                fi.display = getString(R.string.navigate_root_my_syncfolder);
            }else {
                fi.id = currentTargetFolder;
                fi.display = currentTargetFolderDisplay;
                if (fi.id == null) {
                    fi.id = apicfg.MySyncFolderId;
                } else if (fi.id.length() <= 0 || fi.id.equals("")) {
                    fi.id = apicfg.MySyncFolderId;
                }
            }
            fi.isbackup = "0";
            fi.isReadOnly = false;
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            // Any exception while reading sort settings, for example a null accSetting, is
            // swallowed, and the sort stays as BrowseToObject set it.
            try {
                bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));
            }catch (Exception e) {
            }
            if (browseTask != null && !browseTask.isCancelled()) browseTask.cancel(true);
            browseTask = new BrowseToTask(ctx, bto, null,true) {
                protected void onProgressUpdate(Integer... values) {
                    // Progress value 0 marks the start of loading: it sets the path label, swaps
                    // in the placeholder list and sets lBusy. Any other value clears lBusy.
                    if (values[0]==0) {
                        if(isUseCircleName(bto)) {
                            mPath.setText(homeName);
                        }else {
                            mPath.setText(bto.getBrowseName());
                        }
                        ((ListActivity) ctx).setListAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, null, false));
                        lBusy = true;
                    }else {
                        lBusy = false;
                    }
                }

                protected void onSuccessRtn(BrowseVo _bv) {
                    super.onSuccessRtn(_bv);
                    successBrowseDisplay(_bv);
                }

                protected void onFailRtn(BrowseVo _bv) {
                    super.onFailRtn(_bv);
                    failBrowseDisplay(_bv);
                }

                @Override
                protected void onFailAuth() {
                    renewToken();
                }
            };
            browseTask.execute(null, (Void[]) null);
            Log.i("201408","Here");
        }
    }

    /**
     * Refreshes the API config and animations on every return to the screen, then re-applies the
     * space switch state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ASUSWebstorage.nowActName = getLocalClassName();
        apicfg = ASUSWebstorage.getApiCfg("0");

        // Reloaded each time and wired to the listeners before switchSpaceDisplay, which may start
        // slideUpIn.
        slideUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        slideUpOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        slideUpIn.setAnimationListener(inLayout);
        slideUpOut.setAnimationListener(outLayout);

        if (ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)){
            ASUSWebstorage.goSplash(ctx);
        }

        // Redraws the existing listing, since item state may have changed while the screen was
        // paused.
        if(ba != null && ba.list != null)
            ba.notifyDataSetChanged();

        switchSpaceDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called after each successful browse to match the back button to bv's parent folder.
     */
    private void initActionIcon() {

        if (findViewById(R.id.backBt)!=null && bv!=null) {

            // The back button is hidden at the top level: parent "-5" outside collaboration
            // browsing, or no parent id at all. The null check runs first, so a null parent id
            // hides the button.
            if (bv.getParentFolderId() == null || (bv.getBrowseType() != BrowseToObject.BrowseType.CollDataBrowse && bv.getParentFolderId().equals("-5")) || bv.getParentFolderId().trim().length() == 0) {
                findViewById(R.id.backBt).setVisibility(View.INVISIBLE);
            }else {
                findViewById(R.id.backBt).setVisibility(View.VISIBLE);
            }
        }
    }

    public void showQuickAction(View v) {

    }

    public void saveSearchFunction(View v) {

    }

    /**
     * Stores the result in bv and shows it. Depending on the browse type and page, it replaces the
     * adapter or swaps the adapter's list. It then clears the first-use flag, updates the back
     * button and may open the automatic create-folder dialog.
     */
    protected void successBrowseDisplay(BrowseVo _bv) {
        bv = _bv;
        // Paging hook for the adapter. onBrowseMoreEvent asks for page bv.getBrowsePage() + 1, for
        // example page 3 after page 2, and passes ba.list so the task can extend the current
        // entries. It always returns false.
        FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {
            @Override
            public void onClickQuickMenu(View v) {

            }

            @Override
            public boolean onBrowseMoreEvent() {
                if (!isBrowsingMore) {
                    isBrowsingMore = true;

                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), bv);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, bv.getBrowsePage() + 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));
                    if (browseTask != null && !browseTask.isCancelled()) browseTask.cancel(true);
                    browseTask = new BrowseToTask(ctx, bto, ba.list, false) {
                        protected void onProgressUpdate(Integer... values) {
                        }

                        protected void onSuccessRtn(BrowseVo _bv) {
                            super.onSuccessRtn(_bv);
                            isBrowsingMore = false;
                            successBrowseDisplay(_bv);
                        }

                        protected void onFailRtn(BrowseVo _bv) {
                            super.onFailRtn(_bv);
                            isBrowsingMore = false;
                            failBrowseDisplay(_bv);
                        }

                        @Override
                        protected void onFailAuth() {
                            isBrowsingMore = false;
                            renewToken();
                        }
                    };
                    browseTask.execute(null, (Void[]) null);
                }
                return false;
            }
        };
        // Data served from the cache triggers a background cloud browse of the same bto.
        if(_bv.isCachData()) {
            BrowseToCloudTask btc = new BrowseToCloudTask(ctx, bto,null);
            btc.execute(null, (Void[]) null);
        }

        // Path label: homeName when the folder is the circle folder, otherwise the name the server
        // returned.
        if(isUseCircleName(_bv)) {
            mPath.setText(homeName);
        }else {
            mPath.setText(_bv.getBrowseFolderName());
        }

        // A fresh adapter is built for the first page of a Browse, a Search at offset 0, and the
        // RecentChanges, RecentUpload and AllShares listings. Collaboration listings get a new
        // adapter without a paging handler. Any other case, for example Browse page 2, keeps ba
        // and swaps in the new list.
        if ((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && _bv.getBrowsePage() == 1) || (_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv.getSearchOffset() == 0) || _bv.getBrowseType() == BrowseToObject.BrowseType.RecentChanges || _bv.getBrowseType() == BrowseToObject.BrowseType.RecentUpload || _bv.getBrowseType() == BrowseToObject.BrowseType.AllShares) {
            if(exeFolders==null) {
                ba = new BrowseAdapter(ctx, R.layout.s_browse_item, _bv.getFsInfos(), apicfg, false, null, false);
            }else {
                // Leave out the folders listed in exeFolders
                ArrayList<FsInfo> infos = new ArrayList<>();
                // Linear check of each entry against every excluded id; an entry is kept only when
                // its id matches none of them.
                for(int i=0; i<_bv.getFsInfos().size();i++) {
                    FsInfo info = _bv.getFsInfos().get(i);
                    boolean isAdd=true;
                    for(int j=0; j<exeFolders.size();j++) {
                        if(info.id.equals(exeFolders.get(j))) {
                            isAdd = false;
                            break;
                        }
                    }
                    if(isAdd) {
                        infos.add(info);
                    }
                }
                ba = new BrowseAdapter(ctx, R.layout.s_browse_item, infos, apicfg, false, null, false);
            }

            ba.setEvenHandler(browseEventHandler);
            setListAdapter(ba);
        } else if (_bv.getBrowseType() == BrowseToObject.BrowseType.CollDataBrowse) {
            ba = new BrowseAdapter(ctx, R.layout.s_browse_item, _bv.getFsInfos(), apicfg, false, null, false);
            setListAdapter(ba);
        } else {
            ba.list = _bv.getFsInfos();
            ba.notifyDataSetChanged();
        }

        // Clears the first-use flag in memory and in storage when the isFirstTimeToUse resource is
        // false.
        if (!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
            ASUSWebstorage.isFirstTimeToUse = false;
            OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
        }
        // If the listing starts with a folder, automatic folder creation is dropped. The dialog is
        // offered only when the first entry is not a folder or the list is empty.
        if(ba!=null && ba.list!=null && ba.list.size()>0 && ba.list.get(0).entryType == EntryType.Folder) {
            autoCreateFolder = null;
        }
        initActionIcon();

        // Offers the preset folder name once, and only in a writable, non-backup, plain Browse
        // folder. The field is then cleared so later browses do not ask again.
        if (autoCreateFolder != null && autoCreateFolder.trim().length() > 0 && bv != null && !bv.isBackup() && !bv.isReadOnly() && bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
            uploadFolder = 0;
            // The home root maps to upload folder 0; any other id is parsed as a long, so a
            // non-numeric id throws NumberFormatException.
            if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                uploadFolder = 0;
            } else {
                uploadFolder = Long.valueOf(bv.getBrowseFolderId());
            }
            inputFileNameDialog.showCreateCloudFolderDialog(ctx, apicfg, ba, String.valueOf(uploadFolder), null, true, autoCreateFolder);
            autoCreateFolder = null;
        }
    }

    /**
     * Reacts only when the first page of a plain Browse failed or returned zero entries. It clears
     * bv, shows an empty list and offers a reload; all other failures leave the screen unchanged.
     */
    private void failBrowseDisplay(final BrowseVo _bv) {
        if (_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && (_bv.getErrMsg().length() > 0 || _bv.getBrowseTotal() == 0) && _bv.getBrowsePage() == 1) {
            bv = null;
            setListAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item, new LinkedList<FsInfo>(), apicfg, false, null, false));
            new AlertDialog.Builder(ctx).setMessage(R.string.dialogue_not_connection).setPositiveButton(R.string.btn_reload, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Passing null selects the refreshData(View) overload, which calls
                    // refreshData(true), a cache-first reload of bto.
                    refreshData(null);
                }
            }).setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();

        }
    }

    /**
     * Sends the back key through the same folder-up logic as the on-screen back button, instead of
     * the default back handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isExitByAction = true;
                backFunction(null);
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns the folder in bv as the result. If bv is null, the activity finishes without calling
     * setResult, so the caller gets Android's default RESULT_CANCELED.
     */
    public void okFunction(View v) {
        isExitByAction = true;

        if (bv!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("currentTargetFolder", bv.getBrowseFolderId());
            bundle.putString("currentTargetFolderDisplay", bv.getBrowseFolderName());
            // The caller reads isgroupaware as 1 or 0 instead of a boolean.
            if(bv.isGroup()) {
                bundle.putInt("isgroupaware",1);
            }else {
                bundle.putInt("isgroupaware",0);
            }

            // When hosted inside SdUploadActivity, the choice is also written straight into the
            // parent's fields, since an embedded activity's result may not reach it.
            if (getParent() instanceof SdUploadActivity) {
                ((SdUploadActivity) getParent()).currentTargetFolder = bv.getBrowseFolderId();
                ((SdUploadActivity) getParent()).currentTargetFolderDisplay = bv.getBrowseFolderName();
            }

            // Widget launches return the icon type picked, 1 to 4, and leave the auto-upload
            // settings alone.
            if(getIntent().getExtras().getBoolean("from_widget",false)) {
                bundle.putInt("widget_type", selectWidgetType);
            }
            else {
                // Outside the widget flow the chosen folder becomes the photo and video
                // auto-upload folder. The home root maps to folder 0; other ids are numeric.
                if (accSetting != null) {
                    long folderId = bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root") ? 0 : Long.parseLong(bv.getBrowseFolderId());
                    accSetting.photoUploadFolder = folderId;
                    accSetting.videoUploadFolder = folderId;
                    AccSettingHelper.updateMediaAutoUpload(ctx, accSetting);
                }
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Closes the activity with RESULT_CANCELED and never touches bv or the settings.
     */
    public void cancelFunction(View v) {
        isExitByAction = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Jumps to the MySync root. If a browse is running, nothing has loaded yet, or no MySync id is
     * set, the activity closes instead.
     */
    public void goMySyncFunction(View v) {
        if (!lBusy && bv != null && apicfg != null && apicfg.MySyncFolderId != null && apicfg.MySyncFolderId.trim().length() > 0) {
            FsInfo fi = new FsInfo();
            fi.id = apicfg.MySyncFolderId;
            fi.isbackup = "0";
            fi.isReadOnly = false;
            bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
            bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));
            bto.setSortDirection(SortDirection.getType(accSetting.browseSortByDesc));
            goTargetFolder(bto);
        } else {
            finish();
        }
    }



    /**
     * Jumps to folder id "0". It closes the activity when busy, before the first listing, or if
     * building the request throws, for example on a null accSetting.
     */
    public void goMyCollectFunction(View v) {
        if (!lBusy && bv != null) {
            try {
                FsInfo fi = new FsInfo();
                fi.id = "0";
                fi.isbackup = "0";
                fi.isReadOnly = false;
                bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));
                bto.setSortDirection(SortDirection.getType(accSetting.browseSortByDesc));
                goTargetFolder(bto);
            }catch (Exception e) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
    }

    /**
     * Shared browse runner. It is cache-first unless needToBrowseCloud is set, updates the UI the
     * same way as the first browse, and closes the activity if task setup throws.
     */
    protected void goTargetFolder(BrowseToObject bto){
        try {
            if (browseTask != null && !browseTask.isCancelled()) browseTask.cancel(true);
            browseTask = new BrowseToTask(ctx, bto, null, needToBrowseCloud?false:true) {
                protected void onProgressUpdate(Integer... values) {
                    if (values[0]==0) {
                        if(isUseCircleName(bto)) {
                            mPath.setText(homeName);
                        }else {
                            mPath.setText(bto.getBrowseName());
                        }
                        ((ListActivity) ctx).setListAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, null, false));
                        lBusy = true;
                    }else {
                        lBusy = false;
                    }
                }

                protected void onSuccessRtn(BrowseVo _bv) {
                    super.onSuccessRtn(_bv);
                    successBrowseDisplay(_bv);
                }

                protected void onFailRtn(BrowseVo _bv) {
                    super.onFailRtn(_bv);
                    failBrowseDisplay(_bv);
                }

                @Override
                protected void onFailAuth() {
                    renewToken();
                }
            };
            browseTask.execute(null, (Void[]) null);
        }catch (Exception e) {
            finish();
            return;
        }
    }


    public void backFunction(View v) {
        this.backProcess();
    }

    /**
     * Moves to the parent folder. Only parent ids that are set, non-empty and not "-5" or "-999"
     * are tried. Otherwise, or when busy, the activity closes.
     */
    private void backProcess(){
        if (!lBusy && bv != null && bv.getParentFolderId() != null && bv.getParentFolderId().length() > 0 && !bv.getParentFolderId().equals("-5") && !bv.getParentFolderId().equals("-999")) {
            try {
                // A non-numeric parent id throws here and the catch closes the activity; a
                // negative id such as -25 also closes it.
                long longParentId = Long.valueOf(bv.getParentFolderId());
                if (longParentId < 0 && longParentId != -5L) {
                    finish();
                    return;
                }
                FsInfo fi = new FsInfo();
                fi.id = bv.getParentFolderId();
                fi.display = bv.getParentFolderName();
                // The parent inherits the backup and read-only flags of the folder being left.
                fi.isbackup = bto.isBackup() ? "1" : "0";

                fi.isReadOnly = bto.isReadOnly();
                bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));
                bto.setSortDirection(SortDirection.getType(accSetting.browseSortByDesc));
                if (browseTask != null && !browseTask.isCancelled()) browseTask.cancel(true);
                browseTask = new BrowseToTask(ctx, bto, null, needToBrowseCloud?false:true) {
                    protected void onProgressUpdate(Integer... values) {
                        if (values[0]==0) {
                            if(isUseCircleName(bto)) {
                                mPath.setText(homeName);
                            }else {
                                mPath.setText(bto.getBrowseName());
                            }
                            ((ListActivity) ctx).setListAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, null, false));
                            lBusy = true;
                        }else {
                            lBusy = false;
                        }
                    }

                    protected void onSuccessRtn(BrowseVo _bv) {
                        super.onSuccessRtn(_bv);
                        successBrowseDisplay(_bv);
                    }

                    protected void onFailRtn(BrowseVo _bv) {
                        super.onFailRtn(_bv);
                        failBrowseDisplay(_bv);
                    }

                    @Override
                    protected void onFailAuth() {
                        renewToken();
                    }
                };
                browseTask.execute(null, (Void[]) null);
            } catch (Exception e) {
                finish();
                return;
            }
        } else if (!lBusy && bv != null && bv.getParentFolderId() != null && bv.getParentFolderId().length() > 0 && (bv.getParentFolderId().equals("-25") || bv.getParentFolderId().equals("-26"))) {
            mSyncBtFunction(null);
        } else {
            finish();
        }
    }

    /**
     * Reloads page 1 of the current request with a fresh API config, showing the placeholder list
     * meanwhile. It does nothing before bto exists.
     */
    public void refreshData(boolean browseCacheFirst) {
        if (bto != null) {
            apicfg = ASUSWebstorage.getApiCfg("0");

            setListAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, null, false));
            bto.setApicfg(apicfg);
            bto.setBrowsePage(1);
            if (browseTask != null && !browseTask.isCancelled()) browseTask.cancel(true);

            // The cache is tried only when the caller allows it and no cloud reload is pending.
            // For example, browseCacheFirst true with needToBrowseCloud true gives false, so the
            // cloud is used.
            browseTask = new BrowseToTask(ctx, bto, null, browseCacheFirst && !needToBrowseCloud) {
                protected void onProgressUpdate(Integer... values) {
                    if (values[0]==0) {
                        // The pending cloud reload is consumed as soon as this task starts, so
                        // later refreshes use the cache again.
                        needToBrowseCloud = false;
                        if(isUseCircleName(bto)) {
                            mPath.setText(homeName);
                        }else {
                            mPath.setText(bto.getBrowseName());
                        }

                        ((ListActivity) ctx).setListAdapter(new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg, false, null, false));
                        lBusy = true;
                    }else {
                        lBusy = false;
                    }
                }

                protected void onSuccessRtn(BrowseVo _bv) {
                    super.onSuccessRtn(_bv);
                    successBrowseDisplay(_bv);
                }

                protected void onFailRtn(BrowseVo _bv) {
                    super.onFailRtn(_bv);
                    failBrowseDisplay(_bv);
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
     * Enables type-to-filter on the list and routes item taps to onItemClick.
     */
    private void initList() {
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        lv.setOnItemClickListener(this);
    }

    /**
     * Asks for a new token in the background. On success it stores the returned config and reloads
     * the current folder through refreshData(null).
     */
    private void renewToken() {

        RequestTokenTask ct = new RequestTokenTask(ctx,apicfg) {

            protected void loginFail(){
                super.loginFail();
            }
            protected void renewTokenSuccess(ApiConfig _apicfg) {
                super.renewTokenSuccess(_apicfg);
                SelectTargetFolderActivity.this.apicfg = _apicfg;
                refreshData(null);
            }
        };
        ct.execute(null, (Void[]) null);
    }
    /**
     * Handles picker results. Codes 0 and 1 give a content URI that is resolved to a file path; 0
     * can also fall back to PhotoPath. Codes 2 and 3 carry a path in the "fileuri" extra. Each
     * case opens the rename-then-upload dialog for uploadFolder.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String fn;

        // Code 0 passes with RESULT_OK even without data, and also without RESULT_OK when the file
        // at PhotoPath exists.
        if ((resultCode == Activity.RESULT_OK && (data != null || requestCode == 0)) || (requestCode == 0 && new File(PhotoPath).exists())) {
            switch (requestCode) {
                case 0: {
                    if (data != null && data.getData() != null) {
                        Uri currImageURI = data.getData();

                        fn = getRealPathFromURI(currImageURI, MediaStore.MediaColumns.DATA);
                    } else {
                        fn = PhotoPath;
                    }


                    File file = new File(fn);
                    if (file.exists()) {
                        // Code 0 only queues the upload when the resolved file exists; otherwise
                        // it shows a failure toast.
                        UploadItem ui = new UploadItem(apicfg.userid, apicfg.deviceId, file.getAbsolutePath(), file.getName(), file.length(), 0, uploadFolder, "");
                        inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
                    } else {
                        AWSToast.makeText(ctx.getApplicationContext(), "Fail!", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 1: {

                    Uri currImageURI = data.getData();

                    fn = getRealPathFromURI(currImageURI, MediaStore.MediaColumns.DATA);

                    File file = new File(fn);
                    UploadItem ui = new UploadItem(apicfg.userid, apicfg.deviceId, file.getAbsolutePath(), file.getName(), file.length(), 0, uploadFolder, "");
                    inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
                    break;
                }
                case 2: {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        fn = extras.getString("fileuri");
                        File file = new File(fn);
                        // The sixth UploadItem argument differs by request code: 0 for codes 0 and
                        // 1, 1 for code 2, 2 for code 3.
                        UploadItem ui = new UploadItem(apicfg.userid, apicfg.deviceId, file.getAbsolutePath(), file.getName(), file.length(), 1, uploadFolder, "");
                        inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
                    }
                    break;
                }
                case 3: {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        fn = extras.getString("fileuri");
                        File file = new File(fn);
                        UploadItem ui = new UploadItem(apicfg.userid, apicfg.deviceId, file.getAbsolutePath(), file.getName(), file.length(), 2, uploadFolder, "");
                        inputFileNameDialog.showRenameToUploadDialog(ctx, ui);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public String getRealPathFromURI(Uri contentUri, String type) {
        String[] proj = {type};

        final Cursor cursor = this.managedQuery(contentUri, proj, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(type);
            cursor.moveToFirst();
            return cursor.getString(column_index);

        }

        return contentUri.toString().replace("file:///", "/");

    }


    /**
     * Shows the MySync and My Collection buttons and slides the switch bar in when the
     * mycollectionchecked resource is true and the local setting is absent or showmycollection is
     * non-zero. Otherwise all three are hidden at once.
     */
    protected void switchSpaceDisplay() {
        if (getResources().getBoolean(R.bool.mycollectionchecked) && (ASUSWebstorage.getLocalSetting()==null || ASUSWebstorage.getLocalSetting().showmycollection!=0)) {
            if(findViewById(R.id.goMySyncBt)!=null) {
                findViewById(R.id.goMySyncBt).setVisibility(View.VISIBLE);
            }
            if(findViewById(R.id.goMyCollectBt)!=null) {
                findViewById(R.id.goMyCollectBt).setVisibility(View.VISIBLE);
            }
            // Slides in only when the bar is not already visible, so returning to the screen does
            // not replay the animation.
            if(spaceSwitch!=null && spaceSwitch.getVisibility()!=View.VISIBLE)
                spaceSwitch.startAnimation(slideUpIn);
        } else {
            if(findViewById(R.id.goMySyncBt)!=null) {
                findViewById(R.id.goMySyncBt).setVisibility(View.GONE);
            }
            if(findViewById(R.id.goMyCollectBt)!=null) {
                findViewById(R.id.goMyCollectBt).setVisibility(View.GONE);
            }
            if(spaceSwitch!=null)
                spaceSwitch.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the create-folder dialog only in a writable, non-backup, plain Browse folder, with the
     * home root mapped to 0.
     */
    public void createFolderFunction(View v) {
        if (bv != null && !bv.isBackup() && !bv.isReadOnly() && bv.getBrowseType() == BrowseToObject.BrowseType.Browse) {
            uploadFolder = 0;
            if (bv.getBrowseFolderId().equals("system." + apicfg.packageDisplay + ".home.root")) {
                uploadFolder = 0;
            } else {
                uploadFolder = Long.valueOf(bv.getBrowseFolderId());
            }
            // In the collaboration and team spaces the last dialog argument is always true;
            // elsewhere it follows the current folder's isPublic flag.
            if (status == STATUS_COLLABORATION || status == STATUS_TEAM) {
                inputFileNameDialog.showCreateCloudFolderDialog(ctx, apicfg, ba, String.valueOf(uploadFolder), null, true);
            } else {
                inputFileNameDialog.showCreateCloudFolderDialog(ctx, apicfg, ba, String.valueOf(uploadFolder), null, bv.isPublic());
            }
        }
    }

    /**
     * Re-reads the MySync folder id from AWSUtil into the shared config, then does a cache-first
     * browse of it. It also clears the first-use flag.
     */
    public void mSyncBtFunction(View v) {
        ASUSWebstorage.isFirstTimeToUse = false;
        OOBEFlagHelper.updateFirstTimeToUseFlag(ctx, 0);
        apicfg.MySyncFolderId = AWSUtil.getmysyncfolder(this);
        FsInfo fi1 = new FsInfo();
        fi1.id = apicfg.MySyncFolderId;
        fi1.display = ctx.getString(R.string.navigate_root_my_collections);
        fi1.isbackup = "0";
        fi1.isReadOnly = false;
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi1);
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
        bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));
        bto.setSortDirection(SortDirection.getType(accSetting.browseSortByDesc));
        refreshData(true);
    }

    public void refreshData(View v) {
        refreshData(true);
    }

    /**
     * Sets the button's height to the icon bitmap's height plus 5 pixels, for example 53 for a
     * 48-pixel icon. It changes the button's own LayoutParams object and returns it.
     */
    public LayoutParams reSetRadioButtonLayoutParams(RadioButton rb) {
        LayoutParams params = (LayoutParams)rb.getLayoutParams();
        Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.icon__1_off);
        params.height = b.getHeight()+5;
        return params;
    }



    /**
     * Maps the four widget radio buttons to types 1 to 4; any other id keeps the previous type.
     */
    public void onCheckedChanged(android.widget.RadioGroup group, int checkId)
    {
        if(checkId == R.id.s_browse_select_widget_type01_rbtn) {
            selectWidgetType = 1;
        }else if(checkId == R.id.s_browse_select_widget_type02_rbtn) {
            selectWidgetType = 2;
        }else if(checkId == R.id.s_browse_select_widget_type03_rbtn) {
            selectWidgetType = 3;
        }else if(checkId == R.id.s_browse_select_widget_type04_rbtn) {
            selectWidgetType = 4;
        }
    }

    /**
     * The position check skips taps beyond the list. Read-only entries only open the upload queue
     * when they are queue items. Folders are browsed cache-first, and BrowseMore, NUll, Separate
     * and Process rows do nothing.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (ba != null && ba.list != null && position < ba.list.size()) {
            FsInfo fi = ba.list.get(position);
            if (fi.isReadOnly) {
                if (ba.list.get(position).isUploadQItem) {
                    startActivity(new Intent().setClass(ctx, UploadQueueActivity.class));
                }
            } else if (fi.entryType == EntryType.Folder) {
                bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                bto.setSort(SortBy.getType(accSetting.browseSort), SortDirection.getType(accSetting.browseSortByDesc));
                if (browseTask != null && !browseTask.isCancelled()) browseTask.cancel(true);
                browseTask = new BrowseToTask(ctx, bto, null, true) {
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                    }

                    protected void onSuccessRtn(BrowseVo _bv) {
                        super.onSuccessRtn(_bv);
                        successBrowseDisplay(_bv);
                    }

                    protected void onFailRtn(BrowseVo _bv) {
                        super.onFailRtn(_bv);
                        failBrowseDisplay(_bv);
                    }

                    @Override
                    protected void onFailAuth() {
                        renewToken();
                    }

                };
                browseTask.execute(null, (Void[]) null);
            } else if (fi.entryType == EntryType.BrowseMore || fi.entryType == EntryType.NUll || fi.entryType == EntryType.Separate) {

            } else if (fi.entryType == EntryType.Process) {

            }
        }
    }
    /**
     * Starts a collaboration listing from an empty FsInfo with the CollDataBrowse type;
     * goTargetFolder does the loading.
     */
    public void goCollaborationFunction(View v) {
        bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"),new FsInfo());
        bto.setBrowseType(BrowseToObject.BrowseType.CollDataBrowse);
        goTargetFolder(bto);
    }

    /**
     * Result-side check for the circle folder; false whenever circleFolderId, the result or its
     * folder id is null.
     */
    private boolean isUseCircleName(BrowseVo bv){
        return circleFolderId != null && bv!=null && bv.getBrowseFolderId()!=null && bv.getBrowseFolderId().equals(circleFolderId);
    }

    /**
     * Request-side version of the same check, used while a browse is still loading and only the
     * request's id is known.
     */
    private boolean isUseCircleName(BrowseToObject bto){
        return circleFolderId != null && bto!=null && bto.getBrowseId()!=null && bto.getBrowseId().equals(circleFolderId);
    }
}
