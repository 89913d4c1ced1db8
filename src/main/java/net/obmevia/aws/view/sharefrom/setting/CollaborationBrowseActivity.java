/*
 * Shows the user's collaboration folders in one of two modes: folders the user shares out (BY_ME,
 * loaded by ListSharingToOthersTask) and folders others share in (IN_OTHERS, loaded by
 * ListAclsTask). Each load runs as an async task, and its result comes back through taskSuccess,
 * keyed by a tag string. That method turns the entries into FsInfo rows, builds the adapter, and
 * only then sets nowType and recolors the two mode buttons, so nowType follows the last list that
 * loaded. A long press opens a context menu filtered by settings and privileges. Rejecting a share
 * is confirmed through this activity's dialog listener and then reloads the in-others list.
 */
package net.obmevia.aws.view.sharefrom.setting;

import android.app.AlertDialog;
import android.app.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSFunction;
import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoMyBackupTask;
import net.obmevia.aws.ansytask.GoMyCollectionTask;
import net.obmevia.aws.ansytask.GoMySyncTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.ListAclsTask;
import net.obmevia.aws.ansytask.ListSharingToOthersTask;
import net.obmevia.aws.ansytask.RejectSharingTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.entity.ListSharingToOthersResponse;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.handler.ShareEarlyTypeFunctionHandler;
import net.obmevia.aws.handler.entity.CheckPrivilege;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.model.InputFileNameDialog;
import net.obmevia.aws.view.navigate.BrowseActivity;
import net.obmevia.aws.view.navigate.BrowseAdapter;
import net.obmevia.aws.view.sharefrom.PublicShareDialog;

public class CollaborationBrowseActivity extends BrowseActivity implements AsynTaskListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,DialogInterface.OnClickListener{


	/**
	 * Ids of every listed row, kept only when full-text search is on; otherwise null.
	 */
	private ArrayList<String> ancestorIds;
	/**
	 * Row picked for rejection by rejectShare and read later by onClick, so it must be set before
	 * the confirmation dialog returns.
	 */
	private FsInfo deleteInfo;
	/**
	 * Mode codes stored in nowType; BY_ME is also passed to PublicShareDialog after a new folder
	 * is created.
	 */
	public final int BY_ME = 0;
	public final int IN_OTHERS = 1;
	
	/**
	 * Starts as IN_OTHERS in onCreate and changes only when a list load succeeds, so a failed
	 * switch keeps the old mode.
	 */
	protected int nowType;
	
	/**
	 * Last list response; its cast type depends on which task filled it.
	 */
	protected ApiResponse response;
	
	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		// Matches initList, whose first load is always the in-others list.
		nowType = IN_OTHERS;
		setEmptyViewResource(R.id.s_coll_browse_empty_block);
	}

	@Override
    protected void onResume() {
		super.onResume();
    }	
	
	protected void setInitContentView(){
		setContentView(R.layout.s_coll_browse);
		
		
		// The swipe layout and list are looked up here because onScroll and the task callbacks use
		// them.
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		listView = (ListView)findViewById(R.id.s_browse_list);
		
		// When public share creation is turned off, the all-shares button is hidden; the null
		// check covers a layout without that button.
		if(apicfg.enableCreatePublicShare == 0){
			if(findViewById(R.id.allSharesBt)!= null)
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setInitBrowseFolder(){
		// Routes the dialog's rename and create callbacks back into this activity.
		inputFileNameDialog = new InputFileNameDialog() {
			@Override
			protected void refreshAdapterData() {
		   		CollaborationBrowseActivity.this.refreshData();
		   	}
			
			@Override
			protected void processFinish() {
		   		CollaborationBrowseActivity.this.renameFinish();
		   	}
			@Override
			protected void folderRenameFinish(){
				super.folderRenameFinish();
				// After a rename, drops the cached browse state so the next browse reloads it.
				if(CollaborationBrowseActivity.this.bto!=null){
					CollaborationBrowseActivity.this.bto.removeBtoCache();
					
				}
			}
			@Override
			protected void folderCreateFinish(long createFolderId){
				super.folderCreateFinish(createFolderId);	
				
				// Builds a minimal folder row from the new id so the share dialog can act on it
				// before any list reload.
				FsInfo fi = new FsInfo();
				fi.id = String.valueOf(createFolderId);
				fi.entryType = FsInfo.EntryType.Folder;
				PublicShareDialog dialog = new PublicShareDialog(CollaborationBrowseActivity.this);
				dialog.editBrowseActivityAction(CollaborationBrowseActivity.this.getString(R.string.popup_window_verification),
						CollaborationBrowseActivity.this.getString(R.string.verification_code_input_text),
						CollaborationBrowseActivity.this.getString(R.string.btn_complete),
						CollaborationBrowseActivity.this.getString(R.string.app_cancel),
						fi,
						CollaborationBrowseActivity.this.BY_ME);
				
				// Runs after the dialog call, so the new folder gets both the share dialog and the
				// settings screen.
				newCollCreateFinish(createFolderId);
			}
			
			@Override
			protected void newCollCreateFinish(long createFolderId){
				super.newCollCreateFinish(createFolderId);
				
				// Opens the collaboration settings for the new folder as a non-backup folder owned
				// by the current user, with size 0.
				Intent it = new Intent(CollaborationBrowseActivity.this, CustomSettingActivity2.class);
				Bundle b = new Bundle();
				
				b.putString("entryId", String.valueOf(createFolderId));
				b.putBoolean("isFolder", true);
				b.putBoolean("isBackup", false);
				b.putString("owner_id", CollaborationBrowseActivity.this.apicfg.userid);
				b.putLong("fiSize", 0);
				it.putExtras(b);
				
				CollaborationBrowseActivity.this.startActivity(it);
			}			
		};
	}
	
	protected void initList(){
		listView = (ListView)findViewById(R.id.s_browse_list);
			
        listView.setOnItemClickListener(CollaborationBrowseActivity.this);
        listView.setOnItemLongClickListener(CollaborationBrowseActivity.this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {	
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	            // Swipe refresh is enabled only when the list is scrolled fully to the top, so
	            // pulling down in mid-list scrolls instead of refreshing; an empty list leaves it
	            // disabled.
	            boolean enable = false;
	            boolean firstItemVisible = false;
	            boolean topOfFirstItemVisible = false;
	 
	            if(listView != null && listView.getChildCount() > 0){
	                // check if the first item of the list is visible
	                firstItemVisible = listView.getFirstVisiblePosition() == 0;
	                // check if the top of the first item is visible
	                topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
	                // enabling or disabling the refresh layout
	                enable = firstItemVisible && topOfFirstItemVisible;
	            }
	            mSwipeRefreshLayout.setEnabled(enable);
			}
		});
        
        // Both branches load the in-others list first; the branch only decides whether the
        // by-me/in-others button block is hidden, which happens for unlimited users or when
        // shareGroup is 0.
        if(AWSFunction.isUnLimiteUser(this,apicfg)||apicfg.shareGroup==0){
        	findViewById(R.id.s_coll_browse_btn_block).setVisibility(View.GONE);
        	ListAclsTask task = new ListAclsTask(this, apicfg, this, null);
	        task.execute(null, (Void[]) null);
        }else{
        	ListAclsTask task = new ListAclsTask(this, apicfg, this, null);
	        task.execute(null, (Void[]) null);
        }	      
	}
	
	/**
	 * Only creates a folder when a MySync folder id is known; see autoCreateInMSyncFunction.
	 */
	protected void createCollaborationFunction(){
		autoCreateInMSyncFunction();
	}
	
	@Override
	public void taskSuccess(Object tag, Object result) {
		// The tag names the task that finished, and each branch rebuilds the list for its mode.
		if (tag.equals("ListSharingToOthersTask")) {	//by me
			this.getSupportActionBar().setTitle(R.string.home_share_Joined_collaboration);
			response = (ListSharingToOthersResponse)result;	
			FsInfo info =null;
			ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
			// Each entry becomes a folder row when isfolder is 1 and a file row for any other
			// value; by-me rows only get an id and are marked public.
			for (int i=0; i<((ListSharingToOthersResponse)response).getEntryList().size(); i++) {
				Entry entry = (Entry)((ListSharingToOthersResponse)response).getEntryList().get(i);
				if(entry.getIsfolder() == 1)	//folder
					info = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
				else							//file
					info = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
				
				info.id = entry.getEntryid();
				info.ispublic = "1";
				infos.add(info);
			}
			
			// Full-text search needs a non-empty omniSearch setting and isFullTxtSearch set to 1.
			// In that case every row id becomes an ancestor of a browse object rooted at "-1", and
			// the adapter is built with search enabled.
			if (apicfg.omniSearch != null && apicfg.omniSearch.length() > 0 && apicfg.isFullTxtSearch == 1) {
				ancestorIds= new ArrayList<String>();
				for(int i=0;i<infos.size();i++){
					ancestorIds.add(infos.get(i).id);
				}
					
				bto = new BrowseToObject(apicfg, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false,
						false);
				bto.setAncestorIds(ancestorIds);
				ba = new BrowseAdapter(this, R.layout.s_browse_item, infos, apicfg, true,searchBarLayout,isCircle);
				useSearch = true;
	
			} else {
				ba = new BrowseAdapter(this, R.layout.s_browse_item, infos, apicfg, false,searchBarLayout,isCircle);
				ancestorIds = null;
				useSearch = false;
			}
			
			// With nowType just set to BY_ME, the by-me empty text is the one shown.
			nowType = BY_ME;
			if(nowType==IN_OTHERS){
				((TextView)findViewById(R.id.s_coll_browse_empty_txt)).setText(R.string.collaboration_receiver_common_no_item_found);
				setListAdapter(listView,ba,this.getEmptyMsgView(),true);
			}
			else{
				((TextView)findViewById(R.id.s_coll_browse_empty_txt)).setText(R.string.collaboration_common_no_item_found);
				setListAdapter(listView,ba,this.getEmptyMsgView(),true);
			}	
			
			// The blue button marks the active mode; the other is grayed.
			findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_blue);
			findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_lightgray);
		} 
		else if (tag.equals("ListAclsTask")) {	//in others
			this.getSupportActionBar().setTitle(R.string.home_share_Joined_collaboration);
			response = (ListAclsResponse)result;	
			FsInfo info =null;
			ArrayList<FsInfo> infos = new ArrayList<FsInfo>();
			// Contributor, shared-by user and owner all take the entry's user id, so they always
			// match for in-others rows.
			for (int i=0; i<((ListAclsResponse)response).getEntryList().size(); i++) {
				Entry entry = (Entry)((ListAclsResponse)response).getEntryList().get(i);
				if(entry.getIsfolder() == 1)	//folder
					info = new FsInfo(FsInfo.EntryType.Folder, entry.getRawentryname());
				else							//file
					info = new FsInfo(FsInfo.EntryType.File, entry.getRawentryname());
				
				info.contributor = entry.getUserid();
				
				info.id = entry.getEntryid();

				info.isCollPassword=entry.isPasswordAccess();
				info.shareOthersUserId = entry.getUserid();

				info.collOwnerId = entry.getUserid();
				info.privilege=entry.getPrivilege();
				info.nonmemberprivilege=entry.getNonmemberprivilege();
				info.isStarred = entry.isMark();
				info.isBulletin = entry.isBulletin();
				info.parent = entry.getRootFolderId();
				info.attribute = new Attribute();
				info.isorigdeleted = "0";
				info.isbackup = "0";
				info.ispublic = "0";
				info.isgroupaware = 1;
				// Example: an entry whose user id equals apicfg.userid is the user's own
				// collaboration and gets isowner "1"; any other id gets "0".
				if(info.contributor.equals(apicfg.userid))
					info.isowner = "1";
				else
					info.isowner = "0";
				
				infos.add(info);
			}
			
			if (apicfg.omniSearch != null && apicfg.omniSearch.length() > 0 && apicfg.isFullTxtSearch == 1) {
				ancestorIds= new ArrayList<String>();
				for(int i=0;i<infos.size();i++){
					ancestorIds.add(infos.get(i).id);
				}
					
				bto = new BrowseToObject(apicfg, BrowseToObject.BrowseType.Browse, "-1", "collaboration", false,
						false);
				bto.setAncestorIds(ancestorIds);
				ba = new BrowseAdapter(this, R.layout.s_browse_item, infos, apicfg, true,searchBarLayout,isCircle);
				useSearch = true;
	
			} else {
				ba = new BrowseAdapter(this, R.layout.s_browse_item, infos, apicfg, false,searchBarLayout,isCircle);
				ancestorIds = null;
				useSearch = false;
			}
			
			// Here nowType is set to IN_OTHERS, so the receiver empty text is shown.
			nowType = IN_OTHERS;
			if(nowType==IN_OTHERS){
				((TextView)findViewById(R.id.s_coll_browse_empty_txt)).setText(R.string.collaboration_receiver_common_no_item_found);
				setListAdapter(listView,ba,this.getEmptyMsgView(),true);
			}
			else{
				((TextView)findViewById(R.id.s_coll_browse_empty_txt)).setText(R.string.collaboration_common_no_item_found);
				setListAdapter(listView,ba,this.getEmptyMsgView(),true);
			}	
			
			findViewById(R.id.s_coll_borwse_by_me_btn).setBackgroundResource(R.drawable.btn_lightgray);
			findViewById(R.id.s_coll_browse_others_btn).setBackgroundResource(R.drawable.btn_blue);
		} 
		else if(tag.equals("RejectSharingTask")){
			ListAclsTask task = new ListAclsTask(this, apicfg, this, null);
	        task.execute(null, (Void[]) null);
		}
		// Stops the pull-to-refresh spinner after every tag, including tags not handled above.
		mSwipeRefreshLayout.setRefreshing(false);
	}

	
	
	/**
	 * Every failed task, whatever its tag, shows the same server-error dialog with a confirm
	 * button only and stops the spinner.
	 */
	public void taskFail(Object tag) {
		PublicShareDialog dialog = new PublicShareDialog(this);
		dialog.showDialog(this.getString(R.string.dialog_svr_err),
				this.getString(R.string.dialog_na_server_fail),
				this.getString(R.string.Btn_confirm), null, null);		
		mSwipeRefreshLayout.setRefreshing(false);
	}
	/**
	 * Handled the same way as taskFail; objResult isn't read.
	 */
	public void taskOtherProblem(Object tag,Object objResult) {
		PublicShareDialog dialog = new PublicShareDialog(this);
		dialog.showDialog(this.getString(R.string.dialog_svr_err),
				this.getString(R.string.dialog_na_server_fail),
				this.getString(R.string.Btn_confirm), null, null);		
		mSwipeRefreshLayout.setRefreshing(false);
	}

	//handle onClick Event
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hands the tapped row and the current mode to the share dialog, so the same row can act
		// differently by mode.
		FsInfo clickedInfo = (FsInfo)parent.getItemAtPosition(position);
		PublicShareDialog dialog = new PublicShareDialog(this);
		dialog.editBrowseActivityAction(this.getString(R.string.popup_window_verification),
										this.getString(R.string.verification_code_input_text),
									    this.getString(R.string.btn_complete),
									    this.getString(R.string.app_cancel),
									    clickedInfo,
									    nowType);
	}
		
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Returning true consumes the long press, so the regular item click isn't also fired.
		showFolderContextMenu(position);	
		
		return true;
	}
	
	protected void showFolderContextMenu(final int position){
		// Rows are read from the adapter's backing list by position, the same index the dialog's
		// click handler uses later.
		final FsInfo fi = ba.list.get(position);
		ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
		// Replaces any search-rooted browse object with one for the pressed row, built from config
		// "0".
		bto = new BrowseToObject(apiCfg, fi);
		
		String[] itemArray  = null;
		TypedArray itemIconArray = null;
		
		// folder shared by someone else
		if(nowType!=BY_ME&&!fi.contributor.equals(ASUSWebstorage.getApiCfg("0").userid)){
			itemArray = getResources().getStringArray(R.array.coll_other_folder_marked_long_click);
			itemIconArray = getResources().obtainTypedArray(R.array.coll_other_folder_marked_long_click_icon);
		}
		else{
			itemArray = getResources().getStringArray(R.array.coll_folder_marked_long_click);
			
			itemIconArray = getResources().obtainTypedArray(R.array.coll_folder_marked_long_click_icon);
		}

		//我的備份資料夾
		if(fi.isbackup.equals("1")&&itemArray.length>1){
			List<String> tempFunItem = Arrays.asList(itemArray);
			ArrayList<String> newItemArray = new ArrayList<String>(tempFunItem);
			newItemArray.remove(newItemArray.size()-1);
			newItemArray.remove(newItemArray.size()-1);
			newItemArray.remove(newItemArray.size()-1);
			itemArray = newItemArray.toArray(new String[newItemArray.size()]);
		}
		
		//handling setting icon
		int[] imgResArray = new int[itemArray.length];
		
		//handling function check & reset the item & icon
		if(apicfg.enableDownloadAndOpen==0){
			List<String> tempFunItem = Arrays.asList(itemArray);
			ArrayList<String> newItemArray = new ArrayList<String>(tempFunItem);
			newItemArray.remove(0);
			itemArray = newItemArray.toArray(new String[newItemArray.size()]);
			
			imgResArray = new int[newItemArray.size()];
			for(int i = 1; i <= imgResArray.length; i++) {
				// getResourceId returns -1 when the icon array has no entry at that index.
				imgResArray[i-1] = itemIconArray.getResourceId(i, -1);
			}
		}else{
			for(int i = 0; i < imgResArray.length; i++) {
				imgResArray[i] = itemIconArray.getResourceId(i, -1);
			}
		}
		
		ArrayList<IconContextMenuItem> itemList = new ArrayList<IconContextMenuItem>();
		String userid = ASUSWebstorage.getApiCfg("0").userid;
		String contributor = fi.contributor;
		String collOwnerId = fi.collOwnerId;
		String privilege = fi.privilege;
		// Its canRead and canWrite flags decide below which icons are kept.
		CheckPrivilege cp = new CheckPrivilege(userid, contributor, collOwnerId, privilege);
		IconContextMenuItem _item = null;
		
		for (int i = 0; i < imgResArray.length; i++) {
			_item = new IconContextMenuItem(this.getResources(),
					itemArray[i], imgResArray[i], i);
			boolean addFlg = true;
			// Permission filtering reads each icon id from imgResArray, which lines up with the
			// shown labels.
			int iconId = imgResArray[i];
			// Without read rights, edit, view and download are removed; without write rights, edit
			// is removed as well.
			if (addFlg && !cp.canRead) {
				if (iconId == R.drawable.icon_menu_edit
						|| iconId == R.drawable.icon_menu_view
						|| iconId == R.drawable.icon_menu_download)
					addFlg = false;
			}			
			if (addFlg && !cp.canWrite) {
				if (iconId == R.drawable.icon_menu_edit)
					addFlg = false;
			}	
			// Message items are never added here. Delete, share-link and edit items are also
			// dropped for bulletin folders.
			if (_item.imgResource != R.drawable.icon_menu_message && (_item.imgResource != R.drawable.icon_menu_del || !fi.isBulletin)&& (_item.imgResource != R.drawable.icon_menu_sharelink || !fi.isBulletin)&& (_item.imgResource != R.drawable.icon_menu_edit || !fi.isBulletin))
				if(addFlg){
					itemList.add(_item);
			}
		}
		 
		// In the all-shares browse type, a public row also gets a cancel-share item appended after
		// the filtered items.
		if (bv!=null && bv.getBrowseType() == BrowseToObject.BrowseType.AllShares &&
				fi.ispublic.trim().equals("1")) {
			_item = new IconContextMenuItem(this.getResources(),
					this.getResources().getString(R.string.cancel_share),
					R.drawable.icon_menu_sharecancel);
			

			itemList.add(_item);
		}
		IconMenuAdapter2 tmpAdapter = new IconMenuAdapter2(this,
				R.layout.s_menu_item, itemList);
		
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(fi.display)
				.setAdapter(tmpAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Re-reads the row at click time, then uses the same
								// mode/contributor test as the menu build, so each branch only
								// matches the icons that menu could hold.
								FsInfo fs = ba.list.get(position);
								if(nowType!=BY_ME&&
										!fi.contributor.equals(ASUSWebstorage.getApiCfg("0").userid)){
									if(fs != null) {
										// Only rows with a positive id are acted on.
										if(Long.valueOf(fs.id) > 0) {
											IconContextMenuItem item = tmpAdapter.getItem(which);
											if (item.imgResource == R.drawable.icon_menu_download){
												folderDownloadProcess(CollaborationBrowseActivity.this, apicfg, (BrowseAdapter)ba, position);
											}
											else if(item.imgResource == R.drawable.icon_menu_del){	//resource ID replace from delete to reject
												rejectShare(position);
											}else if (item.imgResource == R.drawable.icon_menu_message) {
												((BrowseAdapter)ba).goMsgAction(fs);
											}
										}								
									}
								}
								else{
									if(fs != null) {
										if(Long.valueOf(fs.id) > 0) {
											IconContextMenuItem item = tmpAdapter.getItem(which);
											if (item.imgResource == R.drawable.icon_menu_download){
												folderDownloadProcess(CollaborationBrowseActivity.this, apicfg, (BrowseAdapter)ba, position);
											}
											else if (item.imgResource == R.drawable.icon_menu_sharelink) {
												
												ShareEarlyTypeFunctionHandler function=new ShareEarlyTypeFunctionHandler(CollaborationBrowseActivity.this,apicfg, (BrowseAdapter)ba);
												function.goShareFunction(position);

												
												
											}else if (item.imgResource == R.drawable.icon_menu_edit) {
												// Renaming goes through the shared dialog, whose
												// folderRenameFinish callback clears the browse
												// cache.
												inputFileNameDialog.showCloudFolderRenameDialog(CollaborationBrowseActivity.this, apicfg, (BrowseAdapter)ba, position);
											}else if (item.imgResource == R.drawable.icon_menu_message) {
												((BrowseAdapter)ba).goMsgAction(fs);
											}				
										}
									}
								}
							}

						}).create();

		// If every item was filtered out, no dialog is shown.
		if (itemList.size() > 0) {
			dialog.show();
		}		
	}

	@Override
	public void refreshData() {
		// Reloads whichever list nowType names; the result again comes back through taskSuccess.
		if(nowType==BY_ME){
			ListSharingToOthersTask task = new ListSharingToOthersTask(CollaborationBrowseActivity.this, apicfg, CollaborationBrowseActivity.this, null);
			task.execute(null, (Void[]) null);
		}else{
			ListAclsTask task = new ListAclsTask(CollaborationBrowseActivity.this, apicfg, CollaborationBrowseActivity.this, null);
			task.execute(null, (Void[]) null);
		}
	}
	
	protected void setMenuResource(){
		menuResource = R.menu.collaboration_menu;
	}
	
	//set up onclick event
	public void clickBtnFunction(View v){
		// A mode button only starts a load when it isn't already the active mode; nowType changes
		// only once the load succeeds.
		if(v.getId()==R.id.s_coll_borwse_by_me_btn){
			if(nowType!=BY_ME){
				ListSharingToOthersTask task = new ListSharingToOthersTask(CollaborationBrowseActivity.this, apicfg, CollaborationBrowseActivity.this, null);
		        task.execute(null, (Void[]) null);
			}
		}
		else if(v.getId()==R.id.s_coll_browse_others_btn){
			if(nowType!=IN_OTHERS){
				ListAclsTask task = new ListAclsTask(CollaborationBrowseActivity.this, apicfg, CollaborationBrowseActivity.this, null);
		        task.execute(null, (Void[]) null);
			}
		}
		
	}

	protected void rejectShare(int position){
		// The confirmation dialog gets this activity as its listener, so the answer arrives in
		// onClick below.
		deleteInfo = ba.getItem(position);
		if(deleteInfo != null) {

				PublicShareDialog dialog = new PublicShareDialog(
						CollaborationBrowseActivity.this);
				dialog.showDialog(
						this.getString(R.string.long_click_delete),
						this.getString(R.string.msg_item_remove_confirm),
						this.getString(R.string.Btn_confirm),
						this.getString(R.string.app_cancel), this);

		}		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button rejects; on success taskSuccess reloads the in-others list.
		if (which == DialogInterface.BUTTON_POSITIVE) {	
			RejectSharingTask task = new RejectSharingTask(CollaborationBrowseActivity.this, apicfg, CollaborationBrowseActivity.this,deleteInfo.id);
			task.execute(null, (Void[]) null);
		}
		
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		
	}

	@Override
	public void mSyncBtFunction(View v) {
		// The three "My" shortcuts call goToNextPageFunction first, then open their target with
		// config "0".
		goToNextPageFunction();
		GoMySyncTask task = new GoMySyncTask(CollaborationBrowseActivity.this, ASUSWebstorage.getApiCfg("0"), true,false);
		task.execute(null, (Void[]) null);
	}
	
	private void autoCreateInMSyncFunction(){
		// Runs only when a MySync folder id is set; the id is parsed as a long and becomes the
		// parent for the new collaboration folder.
		if(apicfg.MySyncFolderId!=null&&apicfg.MySyncFolderId.length()>0){
			uploadFolder = Long.parseLong(apicfg.MySyncFolderId);
			inputFileNameDialog.showCreateCollFolderDialog(CollaborationBrowseActivity.this,
					apicfg,
					(BrowseAdapter)ba,
					String.valueOf(uploadFolder),
					null,
					false);
		}
	}

	@Override
	public void mBackupBtFunction(View v) {
		goToNextPageFunction();
		GoMyBackupTask task = new GoMyBackupTask(CollaborationBrowseActivity.this, ASUSWebstorage.getApiCfg("0"), true,false);
		task.execute(null, (Void[]) null);
	}

	@Override
	public void mCollectionBtFunction(View v) {
		goToNextPageFunction();
		GoMyCollectionTask task = new GoMyCollectionTask(CollaborationBrowseActivity.this, ASUSWebstorage.getApiCfg("0"), true,false);
		task.execute(null, (Void[]) null);
	}

	@Override
	public void recentChangedBtFunction(View v) {
		// Unlike the "My" shortcuts, the recent and all-shares shortcuts start their task without
		// calling goToNextPageFunction.
		GoRecentChangesTask task = new GoRecentChangesTask(CollaborationBrowseActivity.this, ASUSWebstorage.getApiCfg("0"), true);
        task.execute(null, (Void[]) null);
	}

	@Override
	public void recentUploadBtFunction(View v) {
		GoRecentUploadFilesTask task = new GoRecentUploadFilesTask(CollaborationBrowseActivity.this, ASUSWebstorage.getApiCfg("0"), true);
        task.execute(null, (Void[]) null);
	}

	@Override
	public void allSharesBtFunction(View v) {
		GoAllSharesTask task = new GoAllSharesTask(CollaborationBrowseActivity.this, ASUSWebstorage.getApiCfg("0"), true);
        task.execute(null, (Void[]) null);
	}


}
