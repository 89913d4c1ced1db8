/*
 * Shows the signed-in user's saved share collection as a list loaded from the server, and lets the
 * user open an entry or add a new share code. onCreate checks the stored config, wires the list,
 * pull-to-refresh and action icons, and onResume, the swipe gesture and the drawer item all go
 * through refreshData. refreshData runs a BrowseToTask whose callbacks rebuild or update the
 * adapter ba, and an auth failure renews the token and reloads. Typed share codes are checked
 * locally, resolved by GetShortToLongShareCodeTask and opened in SharedBrowseActivity. The static
 * ctx, apicfg, ba and browseToTask are shared by these steps and by the anonymous callbacks.
 */
package com.zallenor.asuswebstorage.view.sharefrom;

import android.app.Activity;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.sharecode.NewShortenURL;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.ansytask.GetShortToLongShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.RequestTokenTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.BrowseViewInterface;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.viewadapter.ListMenuBottomSheetAdapter;
import com.zallenor.asuswebstorage.vo.BrowseVo;
import com.londatiga.android.ActionItem;
import com.londatiga.android.QuickAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import com.brireria.sharecode.ShareCodeTransfer;
import net.obmevia.utility.SimpleAES;

public class ShareCollectionActivity extends AWSBaseSherlockActivity implements
		BrowseViewInterface {
	private static final String TAG = "ShareCollectionActivity";
	final private int REQUEST_CODE_DOWNLOAD = 0x30;
	final private int REQUEST_CODE_DOWNLOAD_FOLDER = 0x31;
	final private boolean TESTFLAG = false;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private FolderBrowseHandler fbHandler = null;
	/**
	 * Static and set to this activity in onCreate, so it holds the most recently created instance;
	 * the tasks, dialogs and toasts below all use it.
	 */
	static Context ctx;
	private ListView listView;
	private ImageView searchBt;
	private ImageView newBt;
	private ImageView uploadBt;
	private ImageView addShareBt;
	private ImageView refreshBt;
	private InputFileNameDialog inputFileNameDialog;
	private BrowseToTask browseToTask = null;
	private BrowseVo bv;
	private BrowseToObject bto;
	/**
	 * Dialog state for the list menu sheet: both are assigned by initListMenuBottomSheet and
	 * initListMenuActionRecyclerView and stay null until then.
	 */
	private FsInfo tmpDownloadFs = null;
	private QuickAction mQuickAction = null;
	ActionItem searchItem = null;
	ActionItem addShareItem = null;
	public ListMenuBottomSheetAdapter listMenuBottomSheetAdapter;
	public BottomSheetDialog listMenuBottomSheetDialog;
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the listeners, dialogs and tasks created below capture or pass ctx.
		ctx = this;
		setContentView(R.layout.activity_main_browse_page);	
		setEmptyViewResource(R.id.s_browse_empty_msg_block);
		
		View emptyMsgView = getEmptyMsgView(); 
		((TextView)emptyMsgView.findViewById(R.id.s_browse_empty_txt1)).setText(R.string.saved_share_common_no_item_found1);
		((TextView)emptyMsgView.findViewById(R.id.s_browse_empty_txt2)).setText("");
		
		// When the config disables creating public shares, the all-shares button is hidden, but
		// only if the current layout contains it.
		if(apicfg.enableCreatePublicShare == 0){//no create public share
			if(findViewById(R.id.allSharesBt) != null){
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);	
			}			
		}
		// These items carry view ids as their action ids, and the QuickAction click listener in
		// initActionIcon dispatches on those same ids.
		searchItem   = new ActionItem(R.id.searchBt      , ContextCompat.getDrawable(this, R.drawable.action_search));
		addShareItem = new ActionItem(R.id.getShareBt , ContextCompat.getDrawable(this, R.drawable.icon_sharecord));
		
		// If config "0" has no user id or no token, the splash page is started; setup below still
		// runs after that call.
		apicfg = ASUSWebstorage.getApiCfg("0");
		if(apicfg == null || apicfg.userid == null || apicfg.userid.trim().length() == 0 || apicfg.getToken() == null){
			GoPageUtil.goSplashPage(ctx);
		}
		listView = (ListView) findViewById(R.id.s_browse_list);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// The swipe shows the spinner and reloads; each refreshData callback path clears it again
		// on success, failure or auth failure.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSwipeRefreshLayout.setRefreshing(true);
					refreshData();
			}
		});
		
		getSupportActionBar().setTitle(R.string.saved_share);
		initList();	
		initActionIcon();
		
		// The file-name dialog reloads this list whenever its refresh hook fires.
		inputFileNameDialog = new InputFileNameDialog(this){
			@Override
			protected void refreshAdapterData() {				
				refreshData();
			}
			
		};
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading on every resume makes the list reflect shares added or changed on other
		// screens.
		refreshData();// Refresh list
		
		super.switchMenuSpaceDisplay();
	}
	
	/**
	 * Resume, swipe, the drawer item and token renewal can all call this, so a load still in
	 * flight is cancelled first to keep two loads from running at once.
	 */
	private void refreshData(){		
        if(browseToTask != null && !browseToTask.isCancelled())
        	browseToTask.cancel(true);
		bto = new BrowseToObject(ASUSWebstorage.getApiCfg("0"), BrowseType.ShareCollection);
        // Always asks for page 1 with the global page size; successBrowseDisplay treats page 1 of
        // a share collection as a fresh list and builds a new adapter.
        bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
	    // Sort field and direction come from the account settings stored for the user id of config
	    // "0".
	    bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.
	    		getAccSetting(ASUSWebstorage.getApiCfg("0").userid).browseSort), 
				BrowseToObject.SortDirection.getType(ASUSWebstorage.
				getAccSetting(ASUSWebstorage.getApiCfg("0").userid).browseSortByDesc));
	    
	    // On auth failure the token is renewed, and a successful renewal calls refreshData again,
	    // so one failed load can lead to one retried load.
	    browseToTask = new BrowseToTask(ctx,bto,null) {					
				@Override
				protected void onProgressUpdate(Integer... values) {
					
				}
				@Override
				protected void onSuccessRtn(BrowseVo bv) {
					super.onSuccessRtn(bv);
					successBrowseDisplay(bv);
					mSwipeRefreshLayout.setRefreshing(false);
				}
				@Override
				protected void onFailRtn(BrowseVo bv) {
					super.onFailRtn(bv);
					failBrowseDisplay(bv);
					mSwipeRefreshLayout.setRefreshing(false);
				}	
				@Override
				protected void onFailAuth() {
					renewToken();
					mSwipeRefreshLayout.setRefreshing(false);
				}
			};	
		browseToTask.execute(null, null);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	private void initActionIcon(){
		// Runs from onCreate and again after every successful load, so visibility is reset and a
		// new QuickAction replaces the previous one each time.
		findViewById(R.id.nonMultiSelectFunction).setVisibility(View.VISIBLE);	
		searchBt  	= (ImageView) findViewById(R.id.searchBt);
		newBt   	= (ImageView) findViewById(R.id.newBt);
		uploadBt   	= (ImageView) findViewById(R.id.uploadBt);
		addShareBt   	= (ImageView) findViewById(R.id.addShareBt);
		
		searchBt.setVisibility(View.VISIBLE);
		newBt.setVisibility(View.GONE);
		uploadBt.setVisibility(View.GONE);
		addShareBt.setVisibility(View.VISIBLE);
		
		mQuickAction = new QuickAction(ctx);
		mQuickAction.addActionItem(searchItem);
		mQuickAction.addActionItem(addShareItem);
		//setup the action item click listener
	
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						source.getActionItem(pos);
						
						if (actionId == R.id.searchBt) {
							searchData(null);
						} else if (actionId == R.id.getShareBt) {
							addShareFunction(null);
						} 
					}
				});		
	

		// When the layout has a quick-action button, search is reached through its menu, so on
		// screens smaller than xlarge the separate search icon is hidden.
		if(findViewById(R.id.quickactionBt) != null){
			((ImageView)findViewById(R.id.quickactionBt)).setVisibility(View.VISIBLE);
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
				searchBt.setVisibility(View.GONE);
			} 

		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    // Back always finishes the activity through backFunction and reports the key as not
	    // handled.
	    case KeyEvent.KEYCODE_BACK:	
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
	      return false;
	    default:
	      return super.onKeyLongPress(keyCode, event);
	    }
	}

	private void initList() {
		listView = (ListView) findViewById(R.id.s_browse_list);		
		listView.setBackgroundColor(Color.WHITE);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view,
					int position, long i) {
				
				
				// Clicks before the first load are ignored, as are null, separator and progress
				// rows; any other row opens SharedBrowseActivity with its display string as
				// "ckey".
				if(ba != null && ba.list != null) {
					FsInfo selectedFs = ba.list.get(position);
					
					if(selectedFs.entryType == EntryType.NUll || selectedFs.entryType == EntryType.Separate || selectedFs.entryType == EntryType.Process){
						return;
					}else{
						Intent intent = new Intent();
						intent.setClass(ctx, SharedBrowseActivity.class);
						intent.putExtra("ckey", ba.list.get(position).display);
						startActivity(intent);	
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> list, View view,
					int position, long arg3) {
				// Returning true consumes the long press, so it never falls through to a normal
				// click.
				return true;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Every scroll re-evaluates whether pull-to-refresh may start.
				scrollAction(firstVisibleItem);
			}
		});
	}
	
	/**
	 * Only the second setEnabled call decides the result, since it overwrites the first. Refresh
	 * is allowed when adapter position 0 is the first visible row and its top is not above the
	 * list top; for example, firstVisibleItem 0 with top -12 disables it, and an empty list counts
	 * as top 0 and enables it.
	 */
	private void scrollAction(int firstVisibleItem) {
				boolean enableRefresh = false;
				if (listView != null && listView.getChildCount() > 0) {
	                 // check if the first item of the list is visible
	                 boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
	                 // check if the top of the first item is visible
	                 boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
	                 // enabling or disabling the refresh layout
	                 enableRefresh = firstItemVisible && topOfFirstItemVisible;
	             }
				mSwipeRefreshLayout.setEnabled(enableRefresh);
				
				 int topRowVerticalPosition =
					       (listView == null || listView.getChildCount() == 0) ?
					               0 : listView.getChildAt(0).getTop();
				 mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
	}

	@Override
	public void backFunction(View v) {
		finish();
	}

	/**
	 * On success the renewed config replaces apicfg and the list is reloaded; login failure is
	 * left to the task's own handling.
	 */
	private void renewToken() {
		new RequestTokenTask(ctx, apicfg) {
			@Override
			protected void loginFail() {
				super.loginFail();				
			}			
			@Override
			protected void renewTokenSuccess(ApiConfig apc) {
				super.renewTokenSuccess(apc);
				ShareCollectionActivity.this.apicfg = apc;
				refreshData(null);				
			}
		}.execute(null,null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 with an OK result and extras re-saves the returned account when that
		// login mode is on and more than one byte came back; otherwise the user is logged out,
		// shown a message and sent to the splash page.
		if(requestCode == 2 && resultCode == Activity.RESULT_OK && data != null){
			byte[] accInfo = data.getByteArrayExtra("AccountInfo");
			if(ASUSWebstorage.loginByMyCloud && accInfo != null && accInfo.length>1){
				renewAccountInfo(accInfo);
			}else{
				LoginHandler.doLogout(ctx);
				AlertDialogComponent.showMessage(ctx, ctx.getString(R.string.dialog_login_fail_empty_title), ctx.getString(R.string.dialog_login_fail_freeze));
				GoPageUtil.goSplashPage(ctx);
			}
		}
	}
	
	/**
	 * The sheet's peek height is half the display height, for example 960 px on a 1920 px tall
	 * screen, and its container is pinned to the top centre before the item list is filled.
	 */
	protected void initListMenuBottomSheet(String title ,  List<IconContextMenuItem> menuItems  , boolean multiSelect , int itemId){
		// Define half height
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int restrictedHeight = dm.heightPixels/2;
		
		View listMenuBottomSheetView = getLayoutInflater().inflate(R.layout.item_menu_bottom_sheet_page, null, false);
		((TextView) listMenuBottomSheetView.findViewById(R.id.listMenuBottomSheetItemTitle)).setText(title);
		((ImageView) listMenuBottomSheetView.findViewById(R.id.listMenuBottomSheetItemImg)).setImageResource(itemId);
		listMenuBottomSheetView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		listMenuBottomSheetDialog = new BottomSheetDialog(this);
		listMenuBottomSheetDialog.setContentView(listMenuBottomSheetView);
		// The parent exists only after setContentView, because the dialog wraps the view in its
		// own container; BottomSheetBehavior.from needs that container.
		View parent = (View) listMenuBottomSheetView.getParent();
		BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
		listMenuBottomSheetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Set half screen height default
		behavior.setPeekHeight(restrictedHeight);
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)parent.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		parent.setLayoutParams(params);
		
		initListMenuActionRecyclerView(listMenuBottomSheetView , menuItems , multiSelect);		
		
	}
	
	/**
	 * Builds a vertical, non-focusable list of the menu items using the given multi-select mode.
	 */
	protected void initListMenuActionRecyclerView(View parent , List<IconContextMenuItem> menuItems  , boolean multiSelect){
		RecyclerView rv = (RecyclerView) parent.findViewById(R.id.listMenuBottomSheetPageView);
		listMenuBottomSheetAdapter = new ListMenuBottomSheetAdapter(this, R.layout.item_menu_bottom_sheet_list, menuItems , multiSelect , false);
		RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
		rvLayoutManager.setAutoMeasureEnabled(true);
		rv.setLayoutManager(rvLayoutManager);
		rv.setHasFixedSize(true);
		rv.setFocusable(false);
		rv.setAdapter(listMenuBottomSheetAdapter);
	}
	
	/**
	 * The bytes are decrypted into a config string, and that config is saved as both account and
	 * settings before reloading, so later lookups of the stored config read the new values.
	 */
	private void renewAccountInfo(byte[] accInfo) {
		String decodeAccInfoString = SimpleAES.decodeFromBytes(accInfo);
		
		ApiConfig tApicfg = AreaApiConfig.getFromString(decodeAccInfoString);
		if(ASUSWebstorage.DEBUG) Log.d("userAcc", String.valueOf(tApicfg.userid));
		AwsAccountHelper.saveAccount(ASUSWebstorage.applicationContext, tApicfg.userid, tApicfg.hashedPwd, tApicfg.orgPwd);
		AwsConfigHelper.saveConfig(ASUSWebstorage.applicationContext, tApicfg);
		
		refreshData(null);
	}
	
	/**
	 * Runs only when config "0" allows download-and-open and the device is online; FolderActivity
	 * receives the entry as extras with "fi.entryType" 0 for a file.
	 */
	private void downloadFile(Context ctx, ApiConfig aCfg, int area, long fid, String display){
		ApiConfig tmpAC = ASUSWebstorage.getApiCfg("0"); 
		if(tmpAC == null || tmpAC.enableDownloadAndOpen != 1){
			return;
		}
		if(ASUSWebstorage.haveInternet()){			
			long savefid = fid;
			String savedisplay = display;
			
			Intent intent = new Intent();
			intent.putExtra("savedisplay", savedisplay);
			intent.putExtra("fi.entryType", 0);
			intent.putExtra("fi.id", savefid);
			intent.putExtra("fi.area", area);
			
			intent.setClass(ctx, FolderActivity.class);
			startActivity(intent);
		}else{
			Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG);  			
			toast.show();
		}
	}
	
	/**
	 * Same checks as downloadFile, but passes "fi.entryType" 1 so FolderActivity treats the entry
	 * as a folder.
	 */
	private void folderDownloadProcess(Context ctx, ApiConfig aCfg, int area, long fid, String display) {
		ApiConfig tmpAC = ASUSWebstorage.getApiCfg("0"); 
		if(tmpAC == null || tmpAC.enableDownloadAndOpen != 1){
			return;
		}
		if(ASUSWebstorage.haveInternet()){
					long savefid = fid;
					String savedisplay = display;
					
					
					Intent intent = new Intent();
					intent.putExtra("savedisplay", savedisplay);
					intent.putExtra("fi.id", savefid);
					intent.putExtra("fi.entryType", 1);
					intent.putExtra("fi.area", area);
					intent.setClass(ctx, FolderActivity.class);
					startActivity(intent);
		}else{
			Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG);  			
			toast.show();
		}
		
	}

	public void createNewFunction(View v) {
		
	}

	public void showQuickAction(View v) {
		mQuickAction.show(v);
	}

	

	private void successBrowseDisplay(BrowseVo bv) {
		initActionIcon();
		this.bv = bv;
				
		getSupportActionBar().setTitle(R.string.saved_share);
				
		// && binds tighter than ||, so this reads as (Browse or ShareCollection) on page 1, or
		// Search at offset 0; those build a new adapter, and any later page replaces the rows of
		// the existing ba.
		if((bv.getBrowseType() == BrowseType.Browse || (bv.getBrowseType() == BrowseType.ShareCollection)) && bv.getBrowsePage() == 1 || 
				(bv.getBrowseType() == BrowseType.Search && bv.getSearchOffset() == 0)) {
			
			ba = new BrowseAdapter(ctx,R.layout.item_main_browse,bv.getFsInfos(), apicfg, false,null,false);
			setListAdapter(listView, ba, getEmptyMsgView());
		}else {
			
			ba.list = bv.getFsInfos();
			ba.notifyDataSetChanged();
		}
	}
	
	private void failBrowseDisplay(BrowseVo bv) {
		// A failed share collection load installs an empty adapter, so old rows are cleared and
		// the empty message shows.
		if(bv.getBrowseType() == BrowseType.ShareCollection) {
			
			setListAdapter(listView, new BrowseAdapter(ctx,R.layout.item_main_browse, new LinkedList<FsInfo>(), apicfg, false,null,false), getEmptyMsgView());
		}
	}

	
	/**
	 * The row's display string is parsed into a ShareCollection to get area, entry id and type;
	 * the config for that area is looked up by the area as a string. Only folders and files are
	 * handled, and other types do nothing.
	 */
	private void shareDownloadProcess(Context ctx, ApiConfig apc, BrowseAdapter ba, int position) {
		if(ASUSWebstorage.haveInternet()){
			Intent intent = new Intent();
			FsInfo fi = ba.list.get(position);
			
			ShareCollection sc = new ShareCollection(fi.display);
			
			int area = sc.getArea();
			long fid = sc.getEntryId();
			EntryType entryType = sc.getEntryType();
			String display = sc.getDisplay();
			
			if(entryType == EntryType.Folder){
				folderDownloadProcess(ctx, ASUSWebstorage.getApiCfg(String.valueOf(area)), area, fid, display);		
			}else if(entryType == EntryType.File){
				downloadFile(ctx, ASUSWebstorage.getApiCfg(String.valueOf(area)), area, fid, display);		
			}
			
		}else{
			Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG);  			
			toast.show();
		}
	}
	
	/**
	 * The share-code box opens only when online; otherwise a server-unavailable toast is shown.
	 */
	public void addShareFunction(View v) {
		if(ASUSWebstorage.haveInternet()){
			popAddShareBox();
		}else{
			Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG);  			
			toast.show();
		}
	}
	
	/**
	 * Confirm closes the dialog before checking the code. A trimmed code made only of digits, '*'
	 * and '#', such as "12*3#", is converted by sb12ToSb65; a code made only of the allowed letter
	 * set is uppercased; anything else, including an empty entry, shows an invalid-code toast.
	 */
	private void popAddShareBox() {
		final EditText editName = new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		editName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		editName.setSingleLine(true);
		editName.setHint(R.string.enter_share_code_input);
		
		final MaterialDialogComponent materialDialogComponent = new MaterialDialogComponent(this);
		materialDialogComponent.showView(editName, ctx.getString(R.string.enter_share_code_popup_title), ctx.getString(R.string.Btn_confirm), new View.OnClickListener() { 
				public void onClick(View v) { 
					materialDialogComponent.dismiss();
					
					String shortCode = editName.getEditableText().toString().trim();
					
					if(shortCode.matches("^[0-9\\*#]+$")){
						ShareCodeTransfer sf = new ShareCodeTransfer();
						
						inputShortSharecodeAction(sf.sb12ToSb65(shortCode));
					}else if(shortCode.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")){
						inputShortSharecodeAction(shortCode.toUpperCase());
					}else{
						Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG);  			
						toast.show();
					}
				}
			}, null, null);
		materialDialogComponent.show();
		
	}

	/**
	 * The task result is a list holding the ToNormalFormResponse at index 0 and the
	 * GetInfoBySharecodeResponse at index 1. Entry id, area and type are parsed as longs and
	 * encoded into the "inputShareCode" that opens SharedBrowseActivity.
	 */
	private void inputShortSharecodeAction(final String shortCode) {
	
		AsyncTaskListener shortCodeTaskListener=new AsyncTaskListener() {
					
					@Override
					public void taskSuccess(Object request, Object result) {
						ArrayList results = (ArrayList) result;
						
						String entryId=((GetInfoBySharecodeResponse)results.get(1)).getEntryId();
						  String serviceArea = ((ToNormalFormResponse)results.get(0)).getServiceArea();
						  String entryType=((GetInfoBySharecodeResponse)results.get(1)).getEntryType();
							
						  Intent intent = new Intent();
						  intent.putExtra("inputShareCode", NewShortenURL.shortenURLenc(Long.parseLong(entryId), Long.parseLong(serviceArea), Long.parseLong(entryType)));
						  // NEW_TASK is set on each intent that opens SharedBrowseActivity from
						  // these listener callbacks.
						  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  intent.setClass(ctx, SharedBrowseActivity.class);
						  startActivity(intent);
					}
					
					@Override
					public void taskFail(Object request) {
						Toast toast = Toast.makeText(ctx.getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG);  			
						toast.show();
					}

					@Override
					public void taskOtherProblem(Object request, Object other) {
						// In this path the listener gets a share code string and opens it directly
						// with the same two format checks, without resolving it; a code matching
						// neither is silently dropped.
						String shareCode=(String)other;
						  
						  if(shareCode.matches("^[0-9\\*#]+$")){
							  
							  ShareCodeTransfer sf=new ShareCodeTransfer();
							  
							   Intent intent = new Intent();
							   intent.putExtra("inputShareCode", sf.sb12ToSb65(shareCode));
							   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							   intent.setClass(ctx, SharedBrowseActivity.class);
							   startActivity(intent);
							   
						  }else if(shareCode.toUpperCase().matches("^[GY4LIW7NAX6BFPM5HQSUJ9KV]+$")){			
							   Intent intent = new Intent();
							   intent.putExtra("inputShareCode", shareCode.toUpperCase());
							   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							   intent.setClass(ctx, SharedBrowseActivity.class);
							   startActivity(intent);	
						  }
					}
					
				};
				
				// Resolves the code using the current apicfg, and the listener above handles the
				// outcome.
				new GetShortToLongShareCodeTask(this, apicfg, shortCode,shortCodeTaskListener, true).execute(null,null);

	}

	public void uploadFunction(View v) {

	}

	/**
	 * View overload so a layout click handler can trigger the same reload.
	 */
	public void refreshData(View v) {
		refreshData();
	}

	
	@Override
	public void recentChangedBtFunction(View v) {
		// Drawer buttons start navigation tasks using config "0", not this activity's apicfg
		// field.
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,null);
	}

	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,null);
	}

	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,null);
	}

	public void saveSearchBtFunction(View v) {
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null,null);
	}

	public void searchData(View v) {
		ASUSWebstorage.goSearch(ctx);
	}
	
	@Override
	public void shareCollectionBtFunction(View v) {
		// This screen already shows the share collection, so its drawer item just closes the
		// drawer and reloads.
		super.closeDrawer();
		
		refreshData();
	}
	
	
	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}
	@Override
	protected void actionMenuItem(int itemId) {
		super.actionMenuItem(itemId);
		
	}
	
	@Override
	protected void setOrgMenuResource(){
		orgMenuRes = -1;
	}

	@Override
	public void onMenuClick(int position) {
		// Drawer or menu clicks are passed on by position to showShareCollectionContextMenu.
		showShareCollectionContextMenu(position);	
	}
	
	protected void showShareCollectionContextMenu(int position) {
		
	}

	
}
