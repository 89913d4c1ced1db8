/*
 * Shows the contents of a shared folder or file and lets the user page through it, preview,
 * download or copy its entries. setLayout works out the entry id, area and type from one of three
 * launch extras and sends users who are not logged in to the splash screen. For share codes it
 * first asks the server whether a password is needed, and it repeats the password dialog until
 * CompareSharePwdTask reports success. startBrowse then builds the BrowseToObject that later
 * requests reuse or replace, and refreshData runs a BrowseToTask whose callbacks hand results to
 * successBrowseDisplay or failBrowseDisplay. The click handlers, the browse-more handler and the
 * refresh path all share the bto, bv and browseToTask fields, so each new request cancels the
 * running task before replacing it.
 */
package net.obmevia.aws.view.sharefrom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.AWSToast;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brireria.sharecode.NewURLtransfer;
import com.brireria.sharecode.ShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.CheckSharedPasswordTask;
import net.obmevia.aws.ansytask.CompareSharePwdTask;
import net.obmevia.aws.ansytask.FileRemoveTask;
import net.obmevia.aws.ansytask.FolderRemoveTask;
import net.obmevia.aws.ansytask.GetInfoByShareCodeTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoFilePreviewTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.ansytask.SaveSearchTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ExternalStorageHandler;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.Search;
import net.obmevia.aws.handler.entity.ShareCollection;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.view.capture.FolderActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.navigate.FsInfoArrayAdapter;
import net.obmevia.aws.view.navigate.SelectCopyFolderActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;
import net.obmevia.aws.vo.BrowseVo;
import net.obmevia.utility.MD5;

public class SharedBrowseActivity extends AWSBaseSherlockActivity{
	
	private static final String TAG = "SharedBrowseActivity";
	/**
	 * Holds the share code from the "ckey" collection or the "inputShareCode" extra. When it is
	 * non-null, setLayout runs the password check before browsing. The long-share-code path leaves
	 * it null and starts browsing straight from its listener.
	 */
	private String b65ShareCode;
	private ListView listView;
	/**
	 * Result of the last successful browse, set in successBrowseDisplay and cleared to null in
	 * failBrowseDisplay. The browse-more handler reads its folder id, name and page number, and
	 * file previews read its folder id.
	 */
	private BrowseVo bv;
	/**
	 * Describes the request refreshData sends next. It is replaced on folder taps and browse-more
	 * events, and it is read back in onProgressUpdate and successBrowseDisplay.
	 */
	private BrowseToObject bto;
	/**
	 * Only one browse request runs at a time. Both refreshData and the browse-more handler cancel
	 * this task before creating a new one. successBrowseDisplay reads its saveSharedSuccess flag.
	 */
	private BrowseToTask browseToTask;
	private InputFileNameDialog inputFileNameDialog;
	private ImageView refreshBt;
	private ImageView newBt;
	private ImageView uploadBt;
	private ImageView searchBt;
    private String browseName;
    /**
     * Set to true while a browse-more request is running, so repeated browse-more events are
     * ignored. Each of the task's success, failure and auth-failure callbacks clears it.
     */
    private boolean isBrowsingMore=false;
    SharedPreferences mPrefs;
    private FolderBrowseHandler fbHandler=null;
    
    /**
     * Static reference to the most recently created instance, assigned in onCreate. Dialogs, tasks
     * and the finish calls in the password callbacks all use it.
     */
    static Context ctx=null;
    

    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * Config looked up for the share's area just before a preview or a new adapter needs it.
     * apicfg, by contrast, is always looked up for area "0".
     */
    private ApiConfig areaApiCfg=null;
    //for busy and cancel current request
    private boolean lBusy = false;
    /**
     * Starts as Folder and is not reassigned in the code shown.
     */
    private FsInfo.EntryType browseEntryType = FsInfo.EntryType.Folder;
    
    /**
     * Area of the shared entry, taken from the share collection or decoded from the share code. It
     * stays 0 until then, which fails the area>0 test in setLayout.
     */
    private int area = 0;
    private boolean isgroupware = false;
    /**
     * Records the share's root entry id once the entry id is resolved. It starts as the same -999
     * sentinel used by entryId.
     */
    private long rootBrowseId = -999;
    
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ctx = this;
        
        setContentView(R.layout.s_browse);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner shows from the start and stops only in refreshData's success, fail
        // or auth-failure callbacks.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
            	refreshData(null);

            }
        });
        
        // setLayout must run first because it resolves the entry, checks the login and starts the
        // password check or share-code lookup that later calls startBrowse.
        setLayout();
        switchMenuSpaceDisplay();
    }
    
    @Override
    protected void onResume() {
		super.onResume();
    }
    /**
     * Builds a masked input dialog. When isfail is true, as on a retry after a wrong password, the
     * dialog also shows the error message.
     */
    private void comparePwd(boolean isfail){
    	//弹出输入密码框
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setTitle(R.string.popup_window_verification_title);
    	if(isfail){
	    	builder.setMessage(R.string.verification_code_error);
    	}
    	final EditText editName = new EditText(ctx);
    	editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	editName.setHint(R.string.popup_window_verification);  
    	editName.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	builder.setPositiveButton(ctx.getResources().getText(R.string.Btn_confirm), new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
    			// The trimmed input is MD5-encoded before being handed to the task, together with
    			// the share's entryId, entryType and area resolved in setLayout.
    			comparePwdTask = new CompareSharePwdTask(ctx,entryId,entryType,area,MD5.encode(editName.getText().toString().trim())){
    				@Override
    				protected void compareSattus(int status) {
    					super.compareSattus(status);
    					// Any status other than 1 reopens this dialog with the error text, so the
    					// user stays in this loop until the password matches or they cancel.
    					if(status==1){//验证成功，启动浏览过程
    						startBrowse();
    					}else{//密码错误，再启动对话框
    						comparePwd(true);
    					}
    				}
    			};
    	    	comparePwdTask.execute((Void) null);
			}
    	});

    	// Cancelling the password prompt closes the whole activity, because nothing can be browsed
    	// without it.
    	builder.setNegativeButton(ctx.getResources().getText(R.string.common_login_cancel_butt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
        		((Activity)ctx).finish();
			}
		});

    	builder.setView(editName);

    	// Any exception from showing the dialog is swallowed, so in that case no prompt appears
    	// and browsing does not start.
    	try{
    		builder.create().show();
    	}catch(Exception e){
    	}
    }
    /**
     * Runs once the entry is known and any password is accepted. It builds a ShareDataBrowse
     * request for the root entry at search offset 0, using the logged-in user's sort settings. It
     * then wires up the list and action icons and fires the first refreshData.
     */
    private void startBrowse(){
    	 Log.e(TAG, area+","+BrowseToObject.BrowseType.ShareDataBrowse+","+String.valueOf(entryId)+","+entryDisplay+","+false+","+true+","+entryType);
    			bto = new BrowseToObject(area, BrowseToObject.BrowseType.ShareDataBrowse, String.valueOf(entryId), entryDisplay, false, true, entryType);
    	        bto.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);
    	        bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSortByDesc));
    	        // When the activity was opened with a typed share code, the code is attached to
    	        // the request. successBrowseDisplay then reports the save result once and clears
    	        // it.
    	        if(getIntent().getStringExtra("inputShareCode")!=null)
    	        	bto.setNeedToSaveShareCode(getIntent().getStringExtra("inputShareCode"));
    	              initList();
    	              initActionIcon();
    	    		  refreshData(null);
    	
    }
    private void renewToken() {
    }


    /**
     * Only search is offered here. The new and upload buttons are hidden, and the save-search
     * button appears only when the "saved" extra is present.
     */
    private void initActionIcon() {
        searchBt = (ImageView) findViewById(R.id.searchBt);
        newBt = (ImageView) findViewById(R.id.newBt);
        uploadBt = (ImageView) findViewById(R.id.uploadBt);

        searchBt.setVisibility(View.VISIBLE);
        newBt.setVisibility(View.GONE);
        uploadBt.setVisibility(View.GONE);

        if(getIntent().getStringExtra("saved")!=null){
        	((ImageButton)findViewById(R.id.saveSearchBt)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens FolderActivity with the path of a local copy in "offlineFile", instead of the area
     * extra used for a network download.
     */
    private void downloadOfflineFile(Context ctx, FsInfo fi, String offlinePath){
        Intent intent = new Intent();
        intent.putExtra("fi.display", fi.display);
        intent.putExtra("fi.id", Long.valueOf(fi.id));
        intent.putExtra("fi.si", fi.fsize);
        intent.putExtra("offlineFile",offlinePath);
        intent.setClass(ctx, FolderActivity.class);
        startActivity(intent);
    }


    /*******************Start Capture Key Down************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	 // Back is routed to backFunction. Returning false reports the key as not handled
	        	 // by this method.
	        	 backFunction(null);
	        	 return false;
	        default:
	        	 return super.onKeyDown(keyCode, event);
		}
    }
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
	          // A long press on back returns false without calling super, so the base class never
	          // sees it.
	          return false;
	    default:
	          return super.onKeyLongPress(keyCode, event);
        }
    }
    /*******************End Capture Key Down************************************/



    private void initList() {
        listView = (ListView) findViewById(R.id.s_browse_list);
        listView.setTextFilterEnabled(true);

        // The click and long-click listeners check that a list is loaded, so taps made while the
        // first request is in flight do nothing.
        listView.setOnItemClickListener(new SharedItemOnClick());
        
        listView.setOnItemLongClickListener(new SharedItemOnLongClick());

    }

    private class SharedItemOnClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	if(ba!=null&&ba.list!=null){ //wait processing, then do it
	            FsInfo fi = ba.list.get(position);
	            // Tapping a folder replaces the request with page 1 of that folder, using the
	            // global sort settings, and reloads the list in place.
	            if(fi.entryType == FsInfo.EntryType.Folder){//Folder type, browse it
	                bto = new BrowseToObject(area, BrowseToObject.BrowseType.ShareDataBrowse, String.valueOf(fi.id), fi.display, false, true, fi.entryType);
	                bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
	                bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
	                refreshData(null);
	            }else if(fi.entryType != FsInfo.EntryType.BrowseMore && fi.entryType != FsInfo.EntryType.NUll && fi.entryType != FsInfo.EntryType.Separate && fi.entryType != FsInfo.EntryType.Process){
	            	// Before a preview, the current list, the tapped index and the area are stored
	            	// on the application object. The preview can then move between the files of
	            	// this listing.
	            	areaApiCfg= ASUSWebstorage.getApiCfg(String.valueOf(area));
	            	((ASUSWebstorage)getApplicationContext()).playList=ba.list;
	            	((ASUSWebstorage)getApplicationContext()).playIdx=position;
	            	((ASUSWebstorage)getApplicationContext()).playArea=area;
	            	GoFilePreviewTask ft = new GoFilePreviewTask(ctx, areaApiCfg, fi, null);
	            	// The preview receives the id of the folder being shown, taken from the last
	            	// successful browse.
	            	ft.parentFolder = bv.getBrowseFolderId();
	            	
	            	ft.execute((Void) null);
	            }
        	}
        }
    }
    
    private class SharedItemOnLongClick implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean bRet=false;
	    	if(ba!=null&&ba.list!=null){ //wait processing, then do it
	            FsInfo fi = ba.list.get(position);
	            // Folders always get the full entry menu. Entries that are neither folder nor file
	            // return false, so the long click is not consumed.
	            if(fi.entryType == FsInfo.EntryType.Folder){
	            	bRet=true;
	            	showEntryContextMenu(position);
	            }else if(fi.entryType == FsInfo.EntryType.File){
	            	if(fi.entryType != FsInfo.EntryType.NUll && fi.entryType != FsInfo.EntryType.Separate && fi.entryType != FsInfo.EntryType.Process){
	            		bRet=true;
	            		areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
	            		// 5*1024*1024*100 is 524,288,000 bytes. A file of 600,000,000 bytes gets
	            		// the download-only menu, while one of 10,000,000 bytes gets the full
	            		// entry menu.
	            		if(fi.fsize >= (5*1024*1024*100)){
	                		showOverCacheFileContextMenu(position);
	            		}else{
	                		showEntryContextMenu(position);
	            		}
	            	}
	            }
        	}
	    	return bRet;
	    }
    };
    


	/**
	 * Menu rows come from two parallel resource arrays, with labels and icons matched by index.
	 * The copy row, found by its icon, is kept only for files.
	 */
	protected void showEntryContextMenu(final int position) {
		final FsInfo fi = ba.list.get(position);
		String[] itemArray = getResources().getStringArray(R.array.share_browse_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(R.array.share_browse_long_click_icon);
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		IconContextMenuItem _item;
		for(int i=0; i<itemArray.length;i++){
			_item = new IconContextMenuItem(getResources(),itemArray[i],itemIconArray.getResourceId(i,-1),i);
			if(_item.imgResource == R.drawable.icon_menu_copy){
				if(fi.entryType == FsInfo.EntryType.File){
					itemList.add(_item);
				}
			}else{
				itemList.add(_item);
			}
		}
		
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx, R.layout.s_menu_item, itemList);
		AlertDialog _ad = new AlertDialog.Builder(ctx)
						.setTitle(fi.display)
						.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
				                // which is the row position in the filtered itemList that the
				                // adapter shows, not the index in the resource array.
				                switch (which) {
				                case 0://Download
				                	shareDownloadProcess(SharedBrowseActivity.ctx, areaApiCfg, (BrowseAdapter)ba, position);
				                	break;
				                case 1:	//Copy to My SyncFolder
					                {
					                	ArrayList<String> infos = new ArrayList<String>();
					                	infos.add(fi.id);
					                	// A single-item list is built so copyFile can take the
					                	// same list form it uses for several ids. The owner is
					                	// passed so the copy target screen knows whose file it is.
					                	copyFile(infos,fi.owner);
					    			}
					                break;

				                default:
				                	break;
				               }							
							}
						})
						.create();
					_ad.show();	
	}
    
    private void shareDownloadProcess(Context ctx,ApiConfig apicfg, BrowseAdapter ba, int position){
    	// Downloads are allowed only when the area "0" config exists and has enableDownloadAndOpen
    	// set to 1. Otherwise the call does nothing and shows no message.
    	ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
        if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
        	if(ASUSWebstorage.haveInternet()){
	            Intent intent=new Intent();
	            FsInfo fi = ba.list.get(position);
	            if(fi.entryType == FsInfo.EntryType.Folder){
	                folderDownloadProcess(ctx, apicfg,ba,position);
	            }else if(fi.entryType == FsInfo.EntryType.File){
	            	downloadFile(ctx, fi);
	            }
        	}else{
	            AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        	}
        }

    }
    
    /**
     * Lists every resource row, with no filtering by type, but only row 0 (download) does
     * anything. Any other choice just closes the dialog.
     */
    protected void showOverCacheFileContextMenu(int position) {
		final FsInfo fi = ba.list.get(position);
		String[] itemArray = getResources().getStringArray(R.array.share_browse_long_click);
		TypedArray itemIconArray = getResources().obtainTypedArray(R.array.share_browse_long_click_icon);
		List<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		IconContextMenuItem _item;
		for(int i=0; i<itemArray.length;i++){
				_item = new IconContextMenuItem(getResources(),itemArray[i],itemIconArray.getResourceId(i,-1),i);
				itemList.add(_item);
		}
		
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(ctx, R.layout.s_menu_item, itemList);
		AlertDialog _ad = new AlertDialog.Builder(ctx)
						.setTitle(fi.display)
						.setAdapter(tmpAdapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
				                switch (which) {
				                case 0://Download
				                	downloadFile(SharedBrowseActivity.ctx, fi);
				                	break;
				                default:
				                	break;
				               }							
							}
						})
						.create();
					_ad.show();	
	}

    /**
     * Asks for confirmation and only then runs FolderRemoveTask with the entry's id, the list and
     * its position. Cancel does nothing.
     */
    private void showFolderRemoveDialog(final Context ctx,final ApiConfig apicfg, final BrowseAdapter ba, final int position){
	    AlertDialog.Builder adb = new AlertDialog.Builder(ctx)
	    .setTitle(R.string.long_click_delete)
	    .setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm), ba.list.get(position).display))
	    .setNegativeButton(ctx.getResources().getText(R.string.app_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
	    .setPositiveButton(ctx.getResources().getText(R.string.app_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        FolderRemoveTask frt = new FolderRemoveTask(ctx,apicfg,ba.getItem(position).id,ba,position);
		        frt.execute((Void) null);
			}
		})
	    ;
	    adb.create().show();
    }

    private void showRemoveDialog(final Context ctx,final ApiConfig apicfg, final BrowseAdapter ba, final int position){
	    AlertDialog.Builder adb = new AlertDialog.Builder(ctx).setTitle(R.string.long_click_delete);

	    // Saved-search entries keep their data in display, so the confirmation text uses the name
	    // parsed from it through Search rather than the raw string.
	    if(ba.list.get(position).entryType!=FsInfo.EntryType.SavedSearch){
	    	adb.setMessage(String
				    .format(ctx.getString(R.string.dialog_delete_confirm),
					    ba.list.get(position).display));

    	}else{
    		adb.setMessage(String.format(ctx.getString(R.string.dialog_delete_confirm), new Search( ba.list.get(position).display).getName()));
    	}
	    
	    adb.setNegativeButton(ctx.getResources().getText(R.string.app_cancel),
		    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		    });
	    adb.setPositiveButton(ctx.getResources().getText(R.string.app_ok),
		    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    FileRemoveTask frt = new FileRemoveTask(ctx,apicfg,ba,position);
			    frt.execute((Void)null);
			}
		    });
	    adb.create().show();
    }
    /**
     * Called with every successful result, both for the first load and for browse-more pages. It
     * updates the title and reports a pending share-code save, then either refreshes the current
     * adapter or builds a new one.
     */
    private void successBrowseDisplay(BrowseVo _bv){

    	//reset bv first
    	bv = _bv;
		
    	FsInfoArrayAdapter.BrowseEventHandler browseEventHandler = new FsInfoArrayAdapter.BrowseEventHandler(){
			@Override
			public boolean onBrowseMoreEvent() {
				if(!isBrowsingMore){
					isBrowsingMore = true;
		        	// The next page keeps the current folder id and name from bv and carries the
		        	// BrowseMore entry type. Its page number is bv's page plus one, so after page
		        	// 1 the request asks for page 2.
		        	bto = new BrowseToObject(area, BrowseToObject.BrowseType.ShareDataBrowse, bv.getBrowseFolderId(), bv.getBrowseFolderName(), false, true, FsInfo.EntryType.BrowseMore);
		            bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, bv.getBrowsePage()+1, ASUSWebstorage.fbPageSize);
		        	bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
		        	if(browseToTask!=null && !browseToTask.isCancelled())
		        		browseToTask.cancel(true);
		        	if(bto!=null){
		        		List<FsInfo> fsInfos = null;
		        		// From page 2 on, the task gets the entries already loaded. For page 1 it
		        		// gets null.
		        		if(ba!=null && bto.getBrowsePage()>1)
		        			fsInfos = ba.list;
		        		browseToTask = new BrowseToTask(ctx, bto, fsInfos){
		                    @Override
		                    protected void onProgressUpdate(Integer... progress) {
		                    }
		                    @Override
		                    protected void onSuccessRtn(BrowseVo _bv) {
		                    	isBrowsingMore = false;
		                    	super.onSuccessRtn(_bv);
		                    	successBrowseDisplay(_bv);
		                    }
		                    @Override
		                    protected void onFailRtn(BrowseVo _bv) {
		                    	isBrowsingMore = false;
		                    	super.onFailRtn(_bv);
		                    	failBrowseDisplay(_bv);
		                    }
		                    @Override
		                    protected void onFailAuth() {
		                    	isBrowsingMore = false;
		                    	renewToken();
		                    }
		            	};
		                	browseToTask.execute((Void) null);
						}
					}
					// Always returns false, whether or not a new request was started.
					return false;
				}

				@Override
				public void onClickQuickMenu(View v) {

				}
				
			};

    	
    	
    	
	            getSupportActionBar().setTitle(_bv.getBrowseFolderName());
    	// The save result is reported once. The code is cleared before the toast, so later
    	// refreshes or browse-more pages show nothing.
    	if(bto.getNeedToSaveShareCode()!=null){
    		bto.setNeedToSaveShareCode(null);
    		
    		if(browseToTask.saveSharedSuccess){
    		    AWSToast.makeText(ctx.getApplicationContext(), R.string.save_success_msg, Toast.LENGTH_LONG).show();
    		}else{
    		    AWSToast.makeText(ctx.getApplicationContext(), R.string.save_share_fail, Toast.LENGTH_LONG).show();
    		}
    	}
	    // The current adapter's list is swapped in place for browse-more pages, or for any type
	    // other than Browse or ShareDataBrowse, except a Search at offset 0. A first page of
	    // Browse or ShareDataBrowse, or a fresh search, gets a new adapter instead. For example,
	    // ShareDataBrowse page 1 builds a new adapter, while page 2 only refreshes the list.
	    if(((_bv.getBrowseType() != BrowseToObject.BrowseType.Browse && _bv.getBrowseType() != BrowseToObject.BrowseType.ShareDataBrowse) || _bv.getBrowsePage()!=1) && !(_bv.getBrowseType() == BrowseToObject.BrowseType.Search && _bv.getSearchOffset() == 0)){
		    ba.list =_bv.getFsInfos();
		    ba.notifyDataSetChanged();
	    }else{


	        areaApiCfg= ASUSWebstorage.getApiCfg(String.valueOf(area));
	        // A new adapter is built each time a first page loads, and the browse-more handler
	        // made above is attached to it. Without the handler, later pages could not be
	        // requested.
	        ba = new BrowseAdapter(ctx,R.layout.s_browse_item, _bv.getFsInfos(), areaApiCfg,false,null,false);
		    ba.setEvenHandler(browseEventHandler);
			setListAdapter(listView,ba,getEmptyMsgView());
	    }
    }

    /**
     * Clearing bv and showing an empty adapter means the old entries cannot be tapped once a
     * request has failed.
     */
    private void failBrowseDisplay(BrowseVo _bv){

		//reset bv first
		bv = null;

		//clean listview
		setListAdapter(listView,new BrowseAdapter(ctx, R.layout.s_browse_item, new LinkedList<FsInfo>(), apicfg,false,null,false),
				getEmptyMsgView());
    }

    private void downloadFile(Context ctx, FsInfo fi){
    	ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
        if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
	        String fileName = fi.display;
	        // dotPos > 0 leaves names without a dot, or starting with one, with an empty
	        // extension. "Report.PDF" gives "pdf", while ".bashrc" gives "".
	        int dotPos = fileName.lastIndexOf(".");
	        String fileExt = "";
	        if (dotPos > 0)
	            fileExt = fileName.substring(dotPos + 1).toLowerCase();
	        long fileTime=0;
	        try{
	        	// The last-write time is multiplied by 1000 to get milliseconds, which is what
	        	// File.lastModified returns. If it is missing or cannot be parsed, fileTime stays
	        	// 0.
	        	fileTime = Long.valueOf(fi.attribute.getLastwritetime()) * 1000L;
	        }catch(Exception e){};
	    	// The cache name is id.time.ext. Id "123" with last-write time 1500 and "Report.PDF"
	    	// gives "123.1500000.pdf".
	    	File cacheFile = new File(ExternalStorageHandler.getOpenCacheRoot(), fi.id + "." + fileTime + "." + fileExt);
	        // The cached copy is used only when both its size and its modification time match the
	        // server entry. Otherwise the file is fetched again when a connection is available.
	        if (cacheFile.length() == fi.fsize && cacheFile.lastModified() == fileTime) {
	            downloadOfflineFile(ctx, fi, cacheFile.getAbsolutePath());
	        } else if(ASUSWebstorage.haveInternet()){
		         Intent intent = new Intent();
		         intent.putExtra("fi.display", fi.display);
		         intent.putExtra("fi.id", Long.valueOf(fi.id));
		         intent.putExtra("fi.si", fi.fsize);
		         intent.putExtra("fi.fileUploadTime", Long.valueOf(fi.fileUploadTime));
		         intent.putExtra("fi.area", area);
		         intent.setClass(ctx, FolderActivity.class);
		         startActivity(intent);
		     }
	         else{
	            AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
	         }
        }
    }
    
    private void folderDownloadProcess(Context ctx,ApiConfig apicfg, BrowseAdapter ba, int position){
    	ApiConfig _apicfg = ASUSWebstorage.getApiCfg("0");
        if (_apicfg != null && _apicfg.enableDownloadAndOpen == 1) {
        	if(ASUSWebstorage.haveInternet()){
	            Intent intent=new Intent();
	            FsInfo fi = ba.list.get(position);
	            intent.putExtra("fi.display", fi.display);
	            intent.putExtra("fi.id", Long.valueOf(fi.id));
	            // Folders are marked with entry type 1 in the extras so FolderActivity downloads
	            // the whole folder, and they carry no size extra.
	            intent.putExtra("fi.entryType", 1);
	            intent.putExtra("fi.area", area);
	            intent.setClass(ctx, FolderActivity.class);
	            startActivity(intent);
        	}else{
	            AWSToast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
        	}
        }

    }
    
    public void saveSearchFunction(View v){
    	// Saves the search held by the current request, so bto must already be set by startBrowse
    	// or a later tap.
    	new SaveSearchTask(ctx, apicfg,bto.getSearch()).execute((Void) null);
    }


    public void refreshData(View v) {
        // A running request is cancelled first, so a late result from an older request cannot
        // overwrite the new one.
        if(browseToTask!=null && !browseToTask.isCancelled())
        	browseToTask.cancel(true);
        if(bto!=null){
    		List<FsInfo> fsInfos = null;
    		if(ba!=null && bto.getBrowsePage()>1)
    			fsInfos = ba.list;
            browseToTask = new BrowseToTask(ctx, bto, fsInfos){
                @Override
                protected void onProgressUpdate(Integer... progress) {
		                // For later pages the base class handles progress. On a first page,
		                // progress 0 shows the request's name as title and a placeholder list, and
		                // any other value clears the busy flag.
		                if(SharedBrowseActivity.this.bto.getBrowsePage()>1){
		                    super.onProgressUpdate(progress);
		                }else{
		                    if(progress[0]==0){//busy
		                        getSupportActionBar().setTitle(SharedBrowseActivity.this.bto.getBrowseName());
		                        setListAdapter(listView,new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, SharedBrowseActivity.this.apicfg,false,null,false),getEmptyMsgView());
			                  	lBusy = true;
		                        }else{ //release
			                      	lBusy = false;
		                    }	
                	}
                }
                @Override
                protected void onSuccessRtn(BrowseVo _bv) {
                	super.onSuccessRtn(_bv);
                    // The success, fail and auth-failure paths all stop the spinner. Success and
                    // fail also switch the home button to act as back.
                    setHomeIsBack(true);
                	successBrowseDisplay(_bv);
                    //stop the circle of SwipeRefreshLayout
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                @Override
                protected void onFailRtn(BrowseVo _bv) {
                	super.onFailRtn(_bv);
                    setHomeIsBack(true);
                	failBrowseDisplay(_bv);
                    //stop the circle of SwipeRefreshLayout                
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                @Override
                protected void onFailAuth() {
                	renewToken();
                    //stop the circle of SwipeRefreshLayout                
                    mSwipeRefreshLayout.setRefreshing(false);
                }
        	};
            	browseToTask.execute((Void) null);
        	}
    }

    @Override
    public void recentChangedBtFunction(View v){
    	// These navigation buttons all run their task against the area "0" config, not the share's
    	// area.
    	new GoRecentChangesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute((Void) null);
    }

    public void recentUploadBtFunction(View v){
    	new GoRecentUploadFilesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute((Void) null);
    }
    @Override
    public void shareCollaborationBtFunction(View v){
    	startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
    }
    
    
    @Override
    public void allSharesBtFunction(View v){
    	new GoAllSharesTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute((Void) null);
    }

    public void saveSearchBtFunction(View v){
    	new GoSavedSearchTask(ctx,ASUSWebstorage.getApiCfg("0"),true).execute((Void) null);
    }
    public void searchData(View v){
    	ASUSWebstorage.goSearch(ctx);
	  
    }


    public void createNewFunction(View v) {
        
    }

    public void uploadFunction(View v) {
    
    }
    
    /**
     * Opens the copy target picker with My SyncFolder as the starting folder. The file ids and the
     * owner are passed as "provide_user_id", and the flag is always set for group-aware copying.
     */
    public void copyFile(ArrayList<String> fileIds,String owner){//for groupware
		Bundle b = new Bundle();
		b.putString("currentTargetFolder",apicfg.MySyncFolderId );
		b.putString("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
		b.putStringArrayList("fileid",fileIds);
		b.putString("provide_user_id", owner);
		b.putBoolean("is_group_aware", true);
		Intent it = new Intent(this, SelectCopyFolderActivity.class);
		it.putExtras(b);
		startActivity(it);
    }



	@Override
	protected void setMenuResource() {
		// Sets -1 in place of a menu resource id. The same goes for the original menu resource
		// below.
		menuResource = -1;
		
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
		
	}
	private void setLayout(){
		this.listView = (ListView) findViewById(R.id.s_browse_list);
		setEmptyViewResource(R.id.s_browse_empty_txt);
        // The user's own login config always lives under area "0". It decides below whether the
        // user is logged in.
        apicfg = ASUSWebstorage.getApiCfg(String.valueOf("0"));
        
		// There are three ways in: a serialized share collection ("ckey"), a short typed share
		// code, or a long share code that must be resolved on the server. Only the first two set
		// b65ShareCode.
		if(getIntent().getStringExtra("ckey")!=null){//Normal Data
			String stringExtra = getIntent().getStringExtra("ckey");
	        
	        ShareCollection shareCollection =new ShareCollection(stringExtra);
	    	area = shareCollection.getArea();
	    	entryId = shareCollection.getEntryId();
	    	entryType = shareCollection.getEntryType();	
	    	entryDisplay = shareCollection.getDisplay();
	    	
	    	rootBrowseId = entryId;
			
			getSupportActionBar().setTitle(entryDisplay);
			this.b65ShareCode = shareCollection.getShareCode65();

		}else if(getIntent().getStringExtra("inputShareCode")!=null){//share code
			b65ShareCode  = getIntent().getStringExtra("inputShareCode");
    		// The decoded array holds the entry id at index 0, the area at index 1 and the entry
    		// type code at index 2.
    		Long[] rest = ShortenURL.shortenURLdec(b65ShareCode);
    		entryId = rest[0];
    		area = rest[1].intValue();
    		entryType = FsInfo.EntryType.getType(rest[2].intValue());
			this.rootBrowseId = this.entryId;
		}else if(getIntent().getStringExtra("inputLongShareCode")!=null){
			Log.e(TAG, "inputLongShareCode");
			AsynTaskListener newListener = new AsynTaskListener() {
				
				@Override
				public void taskSuccess(Object tag, Object result) {
					
					Log.e(TAG, entryId+","+entryType+","+rootBrowseId);
					Log.e(TAG, ((GetInfoBySharecodeResponse)result).getEntryId());
					
					entryId = Long.parseLong(((GetInfoBySharecodeResponse)result).getEntryId());
					// The area is decoded from the long share code's characters starting at index
					// 32, after trimming.
					area = NewURLtransfer.decode(getIntent().getStringExtra("inputLongShareCode").trim().substring(32)).intValue();
					// A server entry type of 1 maps to EntryType.getType(0). Every other value
					// maps to getType(1).
					if(Integer.parseInt(((GetInfoBySharecodeResponse)result).getEntryType()) == 1)
						entryType = FsInfo.EntryType.getType(0);
					else
						entryType = FsInfo.EntryType.getType(1);
					if(((GetInfoBySharecodeResponse)result).getIsgroupaware() == 0)
						isgroupware = false;
					else{
						isgroupware = true;
						// Group-aware shares are opened only when the user's area "0" config has a
						// non-empty area id equal to the share's area. Otherwise finish is called.
						if(ASUSWebstorage.getApiCfg("0").areaid==null||ASUSWebstorage.getApiCfg("0").areaid.trim().length()==0||area!=Integer.valueOf(ASUSWebstorage.getApiCfg("0").areaid)){
							finish();
						}
					}
					
					rootBrowseId = entryId;
					startBrowse();
				}
				
				@Override
				public void taskOtherProblem(Object tag, Object result) {
					
				}
				
				@Override
				public void taskFail(Object tag) {
					AWSToast.makeText(SharedBrowseActivity.this,"Fail",Toast.LENGTH_SHORT).show();
				}
			};
			
			GetInfoByShareCodeTask newTask = new GetInfoByShareCodeTask(SharedBrowseActivity.this, apicfg, getIntent().getStringExtra("inputLongShareCode"),newListener);
			newTask.execute((Void)null);
		}
        // A missing config, an empty user id or a null token counts as not logged in. setLayout
        // returns early, so no placeholder list is shown and no password check runs, even though a
        // long-code lookup may already be running.
        if ((apicfg == null) || (apicfg.userid == null) || (apicfg.userid.trim().length() == 0) || 
            (apicfg.getToken() == null))
        {
            // Only a typed share code with no config at all gets an explanatory dialog. Both of
            // its exits, OK and cancel, go to the splash screen.
            if(apicfg == null && getIntent().getStringExtra("inputShareCode")!=null){//未登录，取消操作
   			 AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			 builder.setMessage(R.string.login_to_add_share);
			 
				 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {//没有登录或回到登录界面，此页面取消
				         @Override
				         public void onCancel(DialogInterface dialog) {
						    ASUSWebstorage.goSplash(ctx);	
				         }
				});
			 
			    
			 builder.setPositiveButton(ctx.getResources().getText(R.string.app_ok),
					    new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    ASUSWebstorage.goSplash(ctx);
						}
					    });
			 builder.create().show();
            }else
   			    ASUSWebstorage.goSplash(ctx);
            return;
        }
        // The shared process list is shown as a placeholder until the first browse result replaces
        // it.
        setListAdapter(listView,new BrowseAdapter(ctx, R.layout.s_browse_item, ASUSWebstorage.processList, apicfg,false,null,false),getEmptyMsgView());

        
        
        
        if(b65ShareCode!=null){
	        // bto is cleared so nothing can be browsed until the password check decides how to go
	        // on.
	        bto= null;
	        chkPwdTask = new CheckSharedPasswordTask(ctx,b65ShareCode){
	            @Override
	            protected void havePwdProtected(boolean ifpwd) {
	            	super.havePwdProtected(ifpwd);
	            	if(ifpwd){
	            		comparePwd(false);
	            	}else{

			            startBrowse();
	            		
	            	}
	            	
	            }
	            @Override
	            protected void checkFail() {
	            	super.checkFail();
	            	((Activity) SharedBrowseActivity.ctx).finish();
	            }
        };
           // The check runs when the decoded area and id are both positive, or otherwise when a
           // service gateway resource is available. If neither holds, the code is reported as
           // invalid and the activity closes.
           if(area>0 && entryId>0L){
	        	chkPwdTask.execute((Void) null);	
	        }else if(Res.getResServiceGateway(this)!=null){
	        	chkPwdTask.execute((Void) null);
	        }else{
	        	AWSToast.makeText(getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
	        	finish();
	        
	        }
        }
	}

	CheckSharedPasswordTask chkPwdTask;
	CompareSharePwdTask comparePwdTask;
	FsInfo.EntryType entryType = FsInfo.EntryType.Folder;
	String entryDisplay = null;
	/**
	 * -999 marks an entry id that is not resolved yet. It is replaced from the collection, the
	 * decoded share code or the server response.
	 */
	long entryId = -999;
	
}
