/*
 * Shows either a cloud folder's contents or one of three aggregate lists (all shares, recent
 * changes, recent uploads), and handles the menu actions on the listed entries. setInitContentView
 * finds the list and refresh views. setInitBrowseFolder then builds the adapter, the rename dialog
 * and a FolderBrowseHandler, and reports that handler's error, if any, in a dialog. Without an
 * error it builds a BrowseToObject (bto) from browseType or the intent extras and runs a
 * BrowseToTask, whose callbacks rebuild the adapter and pass results to successBrowseDisplay or
 * failBrowseDisplay. The fields bto and bv decide which options menu onCreateOptionsMenu inflates,
 * and contextMenuActionPerform dispatches per-entry actions by the tapped icon or label.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.IntentUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.Res;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.melnykov.fab.FloatingActionButton;
import java.util.ArrayList;
import net.obmevia.aws.ansytask.BrowseToTask;
import net.obmevia.aws.ansytask.MarkTask;
import net.obmevia.aws.ansytask.SetDefaultUploadFolderTask;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.dto.BrowseToObject.BrowseType;
import net.obmevia.aws.handler.FolderBrowseHandler;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.vo.AclVo;
import net.obmevia.aws.vo.BrowseVo;

public class BrowseActivity extends AWSBaseSherlockActivity  implements AWSBaseContextMenuListener, ISearch {

	public static AccSetting accSetting = null;
	/**
	 * setInitBrowseFolder compares this with the AllShares, RecentChanges and RecentUpload codes;
	 * any other value takes the ordinary folder path driven by intent extras.
	 */
	private int browseType = -1;
	public BrowseVo bv;
	/**
	 * The current load; a new load cancels this one first unless it is already cancelled, so two
	 * loads are not left running side by side.
	 */
	private BrowseToTask browseTask;


	/**
	 * Set true when the task reports progress value 0 and false on any other progress value.
	 */
	private boolean lBusy = false;
	/**
	 * Describes what is being listed; rebuilt on every setInitBrowseFolder call, and
	 * onCreateOptionsMenu may mark it read-only.
	 */
	public BrowseToObject bto;

	/**
	 * Reset to false just before each new load is started.
	 */
	private boolean updateOffline = false;

	/**
	 * Passed to every adapter built here; when true, a numeric folder id does not turn the home
	 * button into a back button.
	 */
	protected boolean isCircle;
	/**
	 * Used as the action bar title instead of bto's name when bto's browse id equals the
	 * "circle_folder_id" extra.
	 */
	private String homeName;

	private FolderBrowseHandler fbHandler;

	/**
	 * When this equals -514, setInitContentView hides the empty-list image and shows the
	 * recent-changed empty text.
	 */
	private int nowBrowseType;
	protected FloatingActionButton fab;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected ListView listView;

	protected InputFileNameDialog inputFileNameDialog;


	/**
	 * listView, found here, is the view setInitBrowseFolder attaches the adapter to, so this must
	 * run first or that call gets a null list.
	 */
	protected void setInitContentView() {
		setContentView(Res.layout.s_browse);
		mSwipeRefreshLayout=(SwipeRefreshLayout) findViewById(Res.id.swipe_refresh_layout);
		listView = (ListView)findViewById(Res.id.s_browse_list);

		// The all-shares button is hidden only when account settings exist and public share
		// creation is off (0); the null check covers layouts that lack the button.
		if (ASUSWebstorage.accSetting != null && apicfg.enableCreatePublicShare == 0){
			if (findViewById(Res.id.allSharesBt) != null){
				findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
			}	
		}

		if (nowBrowseType == -514) {
			changeEmptyView(Res.id.s_browse_empty_img, View.GONE, Res.id.s_browse_empty_txt1,getString(Res.string.recent_changed_empty), Res.id.s_browse_empty_txt2, "");
		}
	}

	protected void setFoolProofingView() {
	}

	protected void setInitBrowseFolder() {
		// The adapter wraps the shared process list; the task replaces it with a fresh one when it
		// reports progress 0.
		ba = new BrowseAdapter(this, Res.layout.s_browse_item, ASUSWebstorage.processList, apicfg, true,searchBarLayout,isCircle);
		setListAdapter(listView, ba, getEmptyMsgView(), true);

		// Routes the dialog's callbacks back here: data refresh, rename completion, and after a
		// new collaboration folder is created, the first-use step for that folder id.
		inputFileNameDialog = new InputFileNameDialog(){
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
				// bto is still null if the handler reported an error before any load, hence the
				// guard before clearing its cache.
				if(bto != null) bto.removeBtoCache();
			}

			@Override
			protected void newCollCreateFinish(long createFolderId) {
				super.newCollCreateFinish(createFolderId);
				BrowseActivity.this.showFirstCollCreateFunction(createFolderId);
			}
		}; 

		fbHandler = new FolderBrowseHandler(BrowseActivity.this, apicfg,ownerId, privilege);
		// An empty errMsg is the success case. Each known key picks a dialog; an unknown key shows
		// nothing and starts no load.
		if(fbHandler.errMsg.length() > 0){

			if(fbHandler.errMsg.equals("err.login.fail")){
				// Login failure: the activity stays open until OK is pressed, then finishes.
				new AlertDialog.Builder(this)
				.setTitle(Res.string.dialog_login_fail_empty_title)                   
				.setMessage(Res.string.dialog_na_server)
				.setIcon(1)                   
				.setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {                
					public void onClick(DialogInterface dialog, int whichButton) {
						BrowseActivity.this.finish();
					}                   
				})                 
				.show();
			}else if(fbHandler.errMsg.equals("err.login.reject")){
				// Rejected credentials: logs out before the dialog, and goSplash is called right
				// after show() without waiting for OK.
				LoginHandler.doLogout(BrowseActivity.this);
				new AlertDialog.Builder(this)
				.setTitle(Res.string.dialog_login_fail_empty_title)                   
				.setMessage(Res.string.dialog_login_fail_authen)
				.setIcon(1)                   
				.setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {                
					public void onClick(DialogInterface dialog, int whichButton) {
					}                   
				})                 
				.show();
				ASUSWebstorage.goSplash(BrowseActivity.this);
			}else if(fbHandler.errMsg.equals("err.connect")){
				// Connection failure is handled the same as a login failure: the same message, and
				// the activity finishes on OK.
				new AlertDialog.Builder(this)
				.setTitle(Res.string.dialog_login_fail_empty_title)                   
				.setMessage(Res.string.dialog_na_server)
				.setIcon(1)                   
				.setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {                
					public void onClick(DialogInterface dialog, int whichButton) {
						BrowseActivity.this.finish();
					}                   
				})
				.show();
			}else if(fbHandler.errMsg.equals("err.login.freeze")){
				// A frozen account follows the reject path (logout, dialog, splash), with no icon
				// on the dialog.
				LoginHandler.doLogout(BrowseActivity.this);
				new AlertDialog.Builder(this)
				.setTitle(Res.string.dialog_login_fail_empty_title)                   
				.setMessage(Res.string.dialog_login_fail_freeze)
				.setPositiveButton(Res.string.app_ok, new DialogInterface.OnClickListener() {                
					public void onClick(DialogInterface dialog, int whichButton) {                       
					}                   
				})                 
				.show();
				ASUSWebstorage.goSplash(BrowseActivity.this);
			}
		}else{
			// Aggregate views use API config "0" with paging off and page 1; all shares use a page
			// size of 100, and the two recent lists use 20.
			if (browseType == BrowseType.AllShares.getInt() || browseType==BrowseType.RecentChanges.getInt() || browseType==BrowseType.RecentUpload.getInt()) {
				ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
				BrowseType type = BrowseType.getType(browseType);
				bto = new BrowseToObject(apiCfg, type);
				if (browseType == BrowseType.AllShares.getInt()) {
					bto.setBrowseName(getString(Res.string.home_all_shares));
					bto.setBrowsePaging(false, 1, 100);
				}else{
					if (browseType==BrowseType.RecentChanges.getInt()){
						bto.setBrowseName(getString(Res.string.home_recent_changes));
					}
					else{
						bto.setBrowseName(getString(Res.string.home_recent_uploads));
					}
					bto.setBrowsePaging(false, 1, 20);					

				}

				// The same title rule is applied again when the task reports progress 0.
				if (getIntent().getStringExtra("circle_folder_id") != null && bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
			
					getSupportActionBar().setTitle(homeName);	
				}
				else
					getSupportActionBar().setTitle(bto.getBrowseName());	


				// Sort comes from the account settings; any exception, such as a null accSetting,
				// leaves the default sort in place.
				try
				{
					bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));
				}
				catch (Exception e)
				{
				}
			}
			else 
			{
				if(getIntent().getStringExtra("FromWhere")!=null){
				}
				// Ordinary folder path: the FsInfo is filled from whichever "fi.*" extras are
				// present.
				FsInfo fi = new FsInfo();
				if(getIntent().getStringExtra("fi.id")!=null){
					fi.id = getIntent().getStringExtra("fi.id");
					// Stays 0 when the id is not an integer. For example, "12345" (not the sync
					// folder, no "system." prefix) gives 12345 > 0, so home acts as back unless
					// isCircle; "abc" gives 0, so setHomeIsBack(false).
					int browseId = 0;
					try{
						browseId = Integer.valueOf(fi.id).intValue();
					}catch(Exception e){

					}
					// The home root only swaps the empty-view text and leaves the home button
					// state untouched.
					if(fi.id.equals("system."+apicfg.packageDisplay+".home.root")){
						changeEmptyView(Res.id.s_browse_empty_img, View.VISIBLE, Res.id.s_browse_empty_txt1,getString(Res.string.common_folder_no_item_found), Res.id.s_browse_empty_txt2, "");
					}else if(!fi.id.equals(apicfg.MySyncFolderId) && !fi.id.startsWith("system.") && browseId > 0){			
						if (!isCircle){
							setHomeIsBack(true);
						}
					}else{
						setHomeIsBack(false);
					}
				}
				if(getIntent().getStringExtra("fi.display")!=null){
					fi.display = getIntent().getStringExtra("fi.display");
				}
				if(getIntent().getStringExtra("fi.isbackup")!=null){
					fi.isbackup = getIntent().getStringExtra("fi.isbackup");
					// A backup folder ("1") hides the empty image and shows the backup-specific
					// empty text.
					if(fi.isbackup.equals("1")){
						changeEmptyView(Res.id.s_browse_empty_img, View.GONE, Res.id.s_browse_empty_txt1,getString(Res.string.backup_folder_null), Res.id.s_browse_empty_txt2, "");
					}
				}
				// Defaults to writable when the extra is absent.
				fi.isReadOnly = getIntent().getBooleanExtra("fi.isReadOnly", false);
				ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
				bto = new BrowseToObject(apiCfg, fi);
				// Unlike the aggregate views, folder paging follows the global page-enable flag
				// and page size.
				bto.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
				try {
					bto.setSort(BrowseToObject.SortBy.getType(ASUSWebstorage.accSetting.browseSort), BrowseToObject.SortDirection.getType(ASUSWebstorage.accSetting.browseSortByDesc));	 
				} catch (Exception e) {
				} 
			}

			if (browseTask != null && !browseTask.isCancelled())
				browseTask.cancel(true);

			updateOffline = false;
			// The task gets the new bto, ownerId and privilege; its overridden callbacks below
			// update this activity's UI.
			browseTask = new BrowseToTask(this,bto,null,true,ownerId,privilege){
				@SuppressWarnings("deprecation")
				protected void onProgressUpdate(Integer... values) {
					// On progress 0 the title is reset and a new adapter replaces the old one
					// before rows arrive.
					if (values[0] == 0){
						if (getIntent().getStringExtra("circle_folder_id") != null && BrowseActivity.this.bto.getBrowseId().equals(getIntent().getStringExtra("circle_folder_id"))) {
					
							getSupportActionBar().setTitle(homeName);	
						}
						else
							getSupportActionBar().setTitle(BrowseActivity.this.bto.getBrowseName());	

						BrowseActivity.this.ba = new BrowseAdapter(BrowseActivity.this, Res.layout.s_browse_item, ASUSWebstorage.processList,BrowseActivity.this.apicfg, true,searchBarLayout,isCircle);
						setListAdapter(listView, BrowseActivity.this.ba, getEmptyMsgView());
						lBusy = true;
					}
					else{
						lBusy = false;
					}
				}
				
				@Override
				protected void onSuccessRtn(BrowseVo _bv) {
					super.onSuccessRtn(_bv);
					// Display runs before the cache-init hook, so the hook sees the list already
					// shown.
					successBrowseDisplay(_bv,true);
					successByInitCacheBrowse();
				}
				
				
				@Override
				protected void onFailRtn(BrowseVo _bv) {
					super.onFailRtn(_bv);

					failBrowseDisplay(_bv);

				}
				@Override
				protected void onFailAuth() {
					// An auth failure renews the token instead of calling the parent handler.
					renewToken();		
				}
			};

			browseTask.execute(null, (Void[]) null);
		}
	}





	@Override
	public void contextMenuActionPerform(int imgRes,String txtRes, int position) {
		FsInfo fi = null;
		if(position!=-1)
			fi = (FsInfo)ba.list.get(position);
		if(imgRes==Res.drawable.icon_menu_download){	
			folderDownloadProcess(BrowseActivity.this, apicfg, (BrowseAdapter) ba, position);
		}else if(imgRes==Res.drawable.icon_menu_versions){
			Intent intent = new Intent(BrowseActivity.this, FileHistoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("fileId", fi.id);
			intent.putExtra("area", 0);
			intent.putExtra("fileName", fi.display);
			startActivity(intent);
		}else if(imgRes==Res.drawable.icon_menu_star || imgRes==Res.drawable.icon_star_off){
			new MarkTask(BrowseActivity.this, apicfg, ba, position).execute(null, (Void[]) null);
		}else if(imgRes==Res.drawable.icon_menu_sharelink){
			ShareEarlyTypeFunctionHandler function = new ShareEarlyTypeFunctionHandler(this, apicfg, ba);
			function.goShareFunction(position);
		}else if(imgRes==Res.drawable.icon_menu_default){
			new SetDefaultUploadFolderTask(BrowseActivity.this, apicfg, (BrowseAdapter) ba, position).execute(null, (Void[]) null);
		}else if(imgRes==Res.drawable.icon_menu_edit){
			inputFileNameDialog.showCloudFolderRenameDialog(BrowseActivity.this, apicfg , (BrowseAdapter) ba, position);
		}else if(imgRes==Res.drawable.icon_menu_del){
			if(fi.entryType== FsInfo.EntryType.Folder){
				showFolderRemoveDialog(BrowseActivity.this, apicfg, (BrowseAdapter) ba, position);
			}else{
				showRemoveDialog(BrowseActivity.this, apicfg, (BrowseAdapter) ba, position);
			}
		}else if(txtRes.equals(getString(Res.string.title_sharing_type_public))){
			// Public share: same AclVo flags as the collaboration case, but no user list and -999L
			// in the last argument.
			AclVo avo = new AclVo(fi.entryType== EntryType.Folder, fi.id, false, false, false, null, null,false,null,-999L);
			directShare(apicfg, avo,fi);
		}else if(txtRes.equals(getString(Res.string.title_sharing_type_public_collaboration))){
			ArrayList<Acl> allUser = new ArrayList<Acl>();
			allUser.add(new Acl(apicfg.userid,ASUSWebstorage.defaultPrivilege));
			// Collaboration share: the current user is the only ACL entry, with the default
			// privilege, and 524288000L in the last argument.
			AclVo avo = new AclVo(fi.entryType== EntryType.Folder, fi.id, false, false, false, null, null,true,allUser,524288000L);
			directShare(apicfg, avo,fi);
		}else if(imgRes==Res.drawable.icon_menu_message){
			((BrowseAdapter)ba).goMsgAction(fi);
		}
	}


	@Override
	protected void setMenuResource() {
		// Placeholder menu used until onCreateOptionsMenu picks a real one after bv is loaded.
		menuResource = Res.menu.fake_folder_browse_menu;		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Before bv exists the menu resource is left unchanged. In multi mode a writable,
		// non-backup bto also leaves it unchanged.
		if (bv != null){
			if(bto!=null){	
				// A user without create rights marks bto read-only, which the next check turns
				// into the read-only menu.
				CheckPrivilege cp = new CheckPrivilege(ASUSWebstorage.getApiCfg("0").userid ,bto.getContributor(), bto.getCollOwnerId(), privilege);
				if(!cp.canCreate){
					bto.setReadOnly(true);
				}
			}
			if(bto==null || bto.isBackup() || bto.isReadOnly()){
				menuResource=Res.menu.read_only_folder_menu;	
			}else if(!isMultiMode){
				// Either a read-only listing or a browse privilege without create rights yields
				// the read-only menu; orgMenuRes is set too and the add button is hidden.
				if(bv.isReadOnly() || (browseCp!=null && !browseCp.canCreate)){
					menuResource = Res.menu.read_only_folder_menu;	
					orgMenuRes = Res.menu.read_only_folder_menu;	


					if(fab != null) 
						fab.setVisibility(View.GONE);
				}else{
					menuResource = Res.menu.folder_browse_menu_share_type;	

					setFabVisibility();					
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	protected void actionMenuItem(int id) {
		// In select mode any menu item just leaves select mode through backFunction, and no
		// analytics event is sent.
		if (ba != null && ((BrowseAdapter) ba).isSelectmode()){
			backFunction(null);
		}else{
			super.actionMenuItem(id);
			if (id == Res.id.menu_sort_by) {
				sort(); eventName = "sort_by";
			}else if(id==Res.id.menu_refresh){
				refreshData(); eventName = "refresh";
			}else if(id==Res.id.menu_new){
				showCreateNewItem(); eventName = "new";
			}else if(id==Res.id.menu_upload){
				menuUpload(); eventName = "upload";
			}

			// An event is sent for every item handled here; ids outside the four above send
			// whatever eventName already holds.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			// MapBuilder.createEvent().build() returns a Map of event fields and values
			// that are set and sent with the hit.
			easyTracker.send(MapBuilder
					.createEvent("BrowseActivity_menu",     // Event category (required)
							"menu_press",  // Event action (required)
							eventName,   // Event label
							null)            // Event value
							.build()
					);

		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		// Only request code 0 is handled here; other codes go to the parent. A denial shows a
		// dialog whose button dismisses it and calls IntentUtil.getDetail.
		switch (requestCode) {
		case 0: {
			//If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED){ //權限被允許

			}else{
				//回傳 權限被拒絕
				ADialog.showMessage(BrowseActivity.this, 
						getString(Res.string.app_permissions_title), 
						getString(Res.string.app_permissions_message), 
						getString(Res.string.app_permissions_go),
						new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						dialog.dismiss();
						IntentUtil.getDetail(BrowseActivity.this);
					}
				});

			}

			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
