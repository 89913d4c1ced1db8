/*
 * Shows a cloud folder listing in an action-bar activity and handles the browse results, paging,
 * back navigation and sort choice for it. Results from BrowseToTask land in successBrowseDisplay
 * or failBrowseDisplay, which pick the options menu, set the title and either build a new
 * BrowseAdapter or refresh the current one. The fields bv and bto hold the last result and the
 * current request, and back navigation, paging and cache refresh all read and replace them.
 * backProcess builds a request for the parent folder and starts a task whose callbacks feed back
 * into successBrowseDisplay. sort writes the chosen order into the shared account setting before
 * refreshing the list.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import java.util.LinkedList;
import net.obmevia.aws.ansytask.BrowseToCloudTask;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;
import net.obmevia.aws.sqlite.helper.OOBEFlagHelper;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity implements AWSBaseContextMenuListener, ISearch {

	protected ListView listView = null;
    public BrowseVo bv = null;
    /**
     * Set while a back-navigation task reports progress 0 and cleared on any later progress value,
     * so backProcess ignores further back presses during that load.
     */
    private boolean lBusy = false;	//是否忙碌中
    public static AccSetting accSetting = null;
    protected boolean isCircle;
    protected View searchBarLayout;
    /**
     * Request of the latest browse; backProcess and the browse-more handler replace it, and the
     * cache refresh in successBrowseDisplay reuses whatever it holds then.
     */
    public BrowseToObject bto;
    private BrowseToTask browseTask;
    private boolean updateOffline = false;
    /**
     * Guards the browse-more handler so that only one next-page request runs at a time; every
     * callback of that task clears it again.
     */
    private boolean isBrowsingMore=false;
    private Context ctx;
    private RadioGroup stp_grp;
    private RadioButton stp_sqs;
    private RadioButton stp_fts;
    /**
     * Used as the action bar title when the listed folder is the one passed in the
     * "circle_folder_id" extra.
     */
    private String homeName;

    /**
     * Shows a successful result; resetSelectMode is true for a new folder listing and false for an
     * appended page.
     */
    protected void successBrowseDisplay(BrowseVo _bv, boolean resetSelectMode) {
        bv = _bv;
        if(!isMultiMode) {
	        // In multi-select mode the current menu is kept here, but the group branch below sets
	        // its own menu whatever the mode.
	        if (browseCp != null && !browseCp.canCreate){
	            menuResource = R.menu.read_only_folder_menu;
	        } else {
	            menuResource = R.menu.folder_browse_menu;
	        }
        }
        supportInvalidateOptionsMenu();

        // The empty-message view may come from the base class or from this layout; either may be
        // absent, so emptyTxt can stay null.
        View v=getEmptyMsgView();
        if(v==null)v=(View)findViewById(R.id.s_browse_empty_msg_block);
        TextView emptyTxt=null;
        if(v!=null)
        	emptyTxt= (TextView)v.findViewById(R.id.s_browse_empty_txt2);

        // Group (shared) folders get the share-type menu when writable, otherwise the read-only
        // menu, which also becomes orgMenuRes.
        if(bv.isGroup()) {
        	if(!bv.isReadOnly() && (browseCp ==null || browseCp.canCreate)){
                menuResource = R.menu.folder_browse_menu_share_type;
            } else {
                menuResource = R.menu.read_only_folder_menu;
                orgMenuRes = R.menu.read_only_folder_menu;
            }
            supportInvalidateOptionsMenu();
            if(emptyTxt!=null)emptyTxt.setText(R.string.collaboration_folder_browse_common_no_item_found);
        }
        else {
            if(!isMultiMode) {
                if (!bv.isReadOnly()&&(browseCp ==null || browseCp.canCreate)){
                    menuResource = R.menu.folder_browse_menu;
                } else {
                    menuResource = R.menu.read_only_folder_menu;
                    orgMenuRes = R.menu.read_only_folder_menu;
                }
            }
            supportInvalidateOptionsMenu();
            if(emptyTxt!=null)emptyTxt.setText(getString(R.string.mysyncfolder_common_no_item_found));
        }

        // Any new result clears the select-all box so it does not claim to cover rows that were
        // not listed yet.
        if(findViewById(Res.id.btn_check_all)!=null)
        	((CheckBox)findViewById(Res.id.btn_check_all)).setChecked(false);


        // Handler the adapter calls when the list needs its next page or when a row's quick menu
        // is tapped.
        FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler() {
            @Override
            public boolean onBrowseMoreEvent() {
                if (!isBrowsingMore) {
                    isBrowsingMore = true;

                    // Requests page bv.getBrowsePage() + 1 with the saved sort, e.g. after page 2
                    // it asks for page 3.
                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), bv);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, bv.getBrowsePage() + 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));

                    // A still-running task is cancelled so its late result cannot overwrite the
                    // page being loaded now.
                    if (browseTask != null && !browseTask.isCancelled()) {
                        browseTask.cancel(true);
                    }
                    updateOffline = false;
                    // The adapter's current list is handed to the task together with the request.
                    browseTask = new BrowseToTask(BrowseActivity.this, bto, ba.list, ownerId, privilege) {
                        @Override
                        protected void onProgressUpdate(Integer... values) {

                        }

                        @Override
                        protected void onSuccessRtn(BrowseVo _bv) {
                            super.onSuccessRtn(_bv);
                            isBrowsingMore = false;
                            // Passes false so loading a further page does not leave select mode.
                            successBrowseDisplay(_bv, false);

                        }

                        @Override
                        protected void onFailRtn(BrowseVo _bv) {
                            super.onFailRtn(_bv);
                            isBrowsingMore = false;
                            failBrowseDisplay(_bv);
                        }

                        @Override
                        protected void onFailAuth() {
                            isBrowsingMore = false;
                            // On an authentication failure the token is renewed and no page is
                            // shown.
                            renewToken();
                        }
                    };
                    browseTask.execute(null, (Void[]) null);
                }
                // Returning false means the adapter does not reload on its own; the task started
                // above supplies the data.
                return false;//If return true will reloading by own adapter
            }

            @Override
            public void onClickQuickMenu(View v) {
                quickMenu(v);
            }
        };

        // Data read from cache is followed by a cloud request using the current bto.
        if (_bv.isCachData())
        {
            BrowseToCloudTask updateTask = new BrowseToCloudTask(this, bto,
                    null);
            updateTask.execute(null, (Void[]) null);
        }

        // The folder named by the "circle_folder_id" extra shows homeName instead of its own
        // folder name.
        if(getIntent().getStringExtra("circle_folder_id")!=null && _bv.getBrowseFolderId().equals(getIntent().getStringExtra("circle_folder_id"))) {
            getSupportActionBar().setTitle(homeName);
        } else {
            getSupportActionBar().setTitle(_bv.getBrowseFolderName());
        }
        // A fresh adapter is built only for a first result: browse page 1, search offset 0, or any
        // recent-changes, recent-upload or all-shares listing; later pages just swap the list into
        // the current adapter.
        if((_bv.getBrowseType() == BrowseToObject.BrowseType.Browse && _bv.getBrowsePage() == 1)
                || (_bv.getBrowseType()== BrowseToObject.BrowseType.Search && _bv.getSearchOffset()==0)
                || _bv.getBrowseType()== BrowseToObject.BrowseType.RecentChanges
                || _bv.getBrowseType()== BrowseToObject.BrowseType.RecentUpload
                || _bv.getBrowseType()== BrowseToObject.BrowseType.AllShares) {
        	ba = new BrowseAdapter(this, R.layout.s_browse_item, _bv.getFsInfos(),
                    apicfg, true,searchBarLayout,isCircle);
            // Clears any selection map left in the new adapter before it is attached.
            if (ba != null && ((BrowseAdapter) ba).hm != null
                    && ((BrowseAdapter) ba).hm.size() > 0) {
                ((BrowseAdapter) ba).hm.clear();
            }
            ba.setEvenHandler(browseEventHandler);
            setListAdapter(listView, ba,getEmptyMsgView(), true);
        } else {
        	ba.list = _bv.getFsInfos();
            ba.notifyDataSetChanged();
        }

        // When the isFirstTimeToUse resource is false, the first-use flag is cleared in memory and
        // in storage; otherwise it is only cleared in storage while first use is still on and the
        // screen is portrait or not extra-large.
        if(!getResources().getBoolean(R.bool.isFirstTimeToUse)) {
        	ASUSWebstorage.isFirstTimeToUse = false;
    		OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        } else if(getResources().getBoolean(R.bool.isFirstTimeToUse) &&
        		ASUSWebstorage.isFirstTimeToUse &&
        		(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
        		 ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE))) {
        	OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
        }

        // On a new listing, an adapter that is not in select mode leaves multi-select mode; one
        // still in select mode shows the select-all box again.
        if(resetSelectMode) {
        	if(ba!=null&&!((BrowseAdapter)ba).isSelectmode())
        	 	chmodeNonMultiSelectMode(false);
        	else {
                if(findViewById(Res.id.btn_check_all)!=null)
        		findViewById(Res.id.btn_check_all).setVisibility(View.VISIBLE);
        	}

        	((BrowseAdapter)ba).hm = null;
        }

    }

    /**
     * Runs a second browse of the current bto without a progress dialog and, on success, replaces
     * the rows of the adapter in place.
     */
    protected void successByInitCacheBrowse(){
        BrowseToTask task = new BrowseToTask(this, bto, null,
                false, ownerId, privilege) {
            @Override
            protected void onSuccessRtn(BrowseVo _bv) {
                super.onSuccessRtn(_bv);
                if (ba != null) {
                    ((BrowseAdapter) ba).setFsInfosList(_bv.getFsInfos());
                    ba.notifyDataSetChanged();
                }
            }
        };
        task.setDialog(false);
        task.execute(null, (Void[]) null);
    }

    /**
     * Acts only on a failed first browse page with an error message or no items; later pages and
     * other browse types fail without any change on screen.
     */
    private void failBrowseDisplay(BrowseVo _bv) {
        if (_bv.getBrowseType() == BrowseToObject.BrowseType.Browse
                && (_bv.getErrMsg().length() > 0 || _bv.getBrowseTotal() == 0)
                && _bv.getBrowsePage() == 1) {
            // Clearing bv makes backProcess take its fallback branch until a listing succeeds
            // again.
            bv = null;
            ba = new BrowseAdapter(this, R.layout.s_browse_item,
                                new LinkedList<FsInfo>(), apicfg,true,searchBarLayout,isCircle);
            setListAdapter(listView, ba, getEmptyMsgView(), true);
            // 提示已離線
            if (!isFinishing()) {
                new AlertDialog.Builder(BrowseActivity.this)
                        .setMessage(R.string.dialogue_not_connection)
                        .setPositiveButton(R.string.btn_reload,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // Reload runs refreshData with a null argument; Cancel
                                        // only closes the dialog.
                                        refreshData(null);
                                    }
                                })
                        .setNegativeButton(R.string.app_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        }
    }

    public void renameFinish() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the user to the home screen instead of closing this activity, and the
        // event is reported as handled.
        boolean isKeyControl=false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            isKeyControl=true;
        }
        else
            isKeyControl= super.onKeyDown(keyCode, event);
        return isKeyControl;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of back also goes to the home screen; other keys are passed to
        // super.onKeyDown and its result is returned.
        boolean isKeyControl=false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);

            isKeyControl = true;
        }else isKeyControl= super.onKeyDown(keyCode, event);
        return isKeyControl;
    }

    /**
     * isFromFesh true skips the base class exit from multi-select mode and only logs; the rest
     * always runs.
     */
    public void chmodeNonMultiSelectMode(boolean isFromFesh){
        if(!isFromFesh)
    	    super.chmodeNonMultiSelectMode();
        else
            android.util.Log.e("BrowseActivity","Action!!!");

        if(findViewById(Res.id.selectmodeoption)!=null)
            setSelectionModeVisibility(View.GONE);

        // The selection map is cleared and dropped before select mode is turned off and the rows
        // are redrawn.
        if(ba!=null) {
            if( ((BrowseAdapter) ba).hm!=null){
                ((BrowseAdapter) ba).hm.clear();
                ((BrowseAdapter) ba).hm = null;
            }
            ((BrowseAdapter) ba).setSelectmode(false);
            ((BrowseAdapter) ba).notifyDataSetChanged();
        }
    }

    @Override
    public void backFunction(View v) {
        // In select mode the first back only leaves select mode; navigation happens on the next
        // one.
        if(ba!=null&&((BrowseAdapter)ba).isSelectmode()) {
            chmodeNonMultiSelectMode(false);
        } else {
        	backProcess(v);
        }
    }

    /**
     * Opens the parent of the listed folder, or ends the activity when there is none; v is null
     * when called without a view, and then finish is used.
     */
    protected void backProcess(View v) {
    	// Parent ids "-5" and "-999", an empty or null parent, a null bv or a busy load all go to
    	// the fallback branch below.
    	if (!lBusy && bv != null && bv.getParentFolderId()!=null && bv.getParentFolderId().length() > 0 && !bv.getParentFolderId().equals("-5") && !bv.getParentFolderId().equals("-999")) {
            try{
                // A parent id that is not a number throws here and reaches the catch, which
                // finishes the activity.
                long longParentId=Long.valueOf(bv.getParentFolderId()).longValue();
                // Negative parents other than -3 are not browsed: e.g. "-2" finishes the activity
                // or closes the drawer, while "-3" is loaded like a normal folder.
                if(longParentId<0&&longParentId!= -3L){
                	if(v == null) {
                		finish();
                	} else {
                		super.closeDrawer();
                	}
                	
                } else {

                    // The parent request keeps the backup and read-only flags of the current
                    // request and starts at page 1 with the saved sort.
                    FsInfo fi = new FsInfo();
                    fi.id = bv.getParentFolderId();
                    fi.display = bv.getParentFolderName();
                    fi.isbackup = bto.isBackup()?"1":"0";
                    fi.isReadOnly = bto.isReadOnly();
                    bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), fi);
                    bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
                    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    bto.setSortDirection(BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
                    // Any running browse is cancelled so only the parent listing reaches the
                    // screen.
                    if(browseTask!=null&&!browseTask.isCancelled())
                        browseTask.cancel(true);
                    updateOffline = false;
                    browseTask = new BrowseToTask(BrowseActivity.this,bto, null, true, ownerId, privilege) {
                        @Override
                        protected void onProgressUpdate(Integer... values) {

                            // Progress 0 marks the start of the load: the title changes and the
                            // list is bound to ASUSWebstorage.processList while lBusy blocks more
                            // back presses.
                            if (values[0] == 0) {

                                BrowseActivity.this.getSupportActionBar().setTitle(bto.getBrowseName());
                                ba = new BrowseAdapter(BrowseActivity.this, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg, true,searchBarLayout,isCircle);
                                setListAdapter(listView, (BrowseAdapter) ba, getEmptyMsgView(), true);

                                lBusy = true;

                            } else {
                                lBusy = false;
                            }

                        }

                        @Override
                        protected void onSuccessRtn(BrowseVo _bv) {
                            super.onSuccessRtn(_bv);
                            // The MySyncFolderId folder and ids "0", "-3" and "-5" are treated as
                            // roots, so the home button is not shown as a back button there.
                            if (bto.getBrowseId().equals(apicfg.MySyncFolderId)
                                    || bto.getBrowseId().equals("0") ||
                                    bto.getBrowseId().equals("-3") ||
                                    bto.getBrowseId().equals("-5")) {
                                setHomeIsBack(false);
                            } else {
                                setHomeIsBack(true);
                            }
                            // After the listing is shown, a second quiet browse refreshes its rows
                            // through successByInitCacheBrowse.
                            successBrowseDisplay(_bv, true);
                            successByInitCacheBrowse();
                        }

                        @Override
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
            }catch(Exception e){
                // Any failure while building or starting the parent request ends the activity.
                finish();
            }

        } else {
            // Leaving from the top level also ends first use, in memory and in storage.
            if(getResources().getBoolean(R.bool.isFirstTimeToUse)&&ASUSWebstorage.isFirstTimeToUse) {

                ASUSWebstorage.isFirstTimeToUse = false;
                OOBEFlagHelper.updateFirstTimeToUseFlag(this, 0);
            }

                if(v == null) {
                    finish();
                }
        }
    }

    /**
     * Shows a two-choice sort dialog; the local radio fields shadow the fields of the same names.
     */
    public void sort() {
        AlertDialog.Builder builder;
        LayoutInflater inflate;
        final AlertDialog dialog_close;

        builder = new AlertDialog.Builder(this);
        inflate = LayoutInflater.from(this);
        LinearLayout viewDialogBroadcast = (LinearLayout) inflate.inflate(
                R.layout.sort_bar, null);
        builder.setView(viewDialogBroadcast).setTitle(
                getString(R.string.present_sorting_title));

        // The dialog is shown before the buttons are set, and the listener is added after the
        // initial setChecked calls, so the initial state does not trigger a refresh.
        dialog_close = builder.show();

        final RadioGroup stp_grp = (RadioGroup) viewDialogBroadcast.findViewById(R.id.stp_grp);
        final RadioButton stp_sqs = (RadioButton) viewDialogBroadcast.findViewById(R.id.stp_sqs);
        final RadioButton stp_fts = (RadioButton) viewDialogBroadcast.findViewById(R.id.stp_fts);

        if(ASUSWebstorage.accSetting!=null)
        {
            // Stored sort 1 maps to the first button and 3 to the second; 2 also shows the second
            // button and is rewritten to 3 with descending order; any other value shows the first
            // button.
            switch(ASUSWebstorage.accSetting.browseSort){
                case 1:stp_sqs.setChecked(true);break;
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

        stp_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first choice stores sort 1 ascending, the second sort 3 descending; both
                // then refresh the list and close the dialog.
                if (checkedId == stp_sqs.getId()) {
                    // The check is needed because updateBrowseSort writes into
                    // ASUSWebstorage.accSetting directly.
                    if(ASUSWebstorage.accSetting!=null)
                        updateBrowseSort(apicfg.userid, 1, 0);
                    refreshData();
                        sort_refresh();
                    dialog_close.dismiss();
                } else if (checkedId == stp_fts.getId()) {
                    if(ASUSWebstorage.accSetting!=null)
                        updateBrowseSort(apicfg.userid, 3, 1);
                    refreshData();
                        sort_refresh();
                    dialog_close.dismiss();
                }
            }
        });

    }

    /**
     * The in-memory setting is changed first and then written to storage;
     * ASUSWebstorage.accSetting must not be null.
     */
    private void updateBrowseSort(String uid, int sort, int sortByDesc) {
        ASUSWebstorage.accSetting.browseSort = sort;
        ASUSWebstorage.accSetting.browseSortByDesc = sortByDesc;
        AccSettingHelper.updateBrowseSort(getApplicationContext(), ASUSWebstorage.accSetting);

    }



}
