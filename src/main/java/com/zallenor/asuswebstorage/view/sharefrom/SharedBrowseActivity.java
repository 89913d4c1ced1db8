/*
 * Opens content that someone else shared and lets the user browse it page by page. The share is
 * named by a "ckey" collection key, a short share code or a long share code in the launching
 * Intent. setLayout resolves the area, entry id and entry type. A short code or collection key
 * goes through CheckSharedPasswordTask and possibly comparePwd before startBrowse. A long code is
 * looked up by GetInfoByShareCodeTask, which then calls startBrowse directly. startBrowse, folder
 * taps and the browse-more handler all replace the shared browseToObject and run a BrowseToTask,
 * whose callbacks feed successBrowseDisplay or failBrowseDisplay, which own the list adapter and
 * browseVo.
 */
package com.zallenor.asuswebstorage.view.sharefrom;

import android.app.Activity;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.app.IconMenuAdapter2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import com.zallenor.asuswebstorage.ansytask.BrowseToTask;
import com.zallenor.asuswebstorage.ansytask.CheckSharedPasswordTask;
import com.zallenor.asuswebstorage.ansytask.CompareSharePwdTask;
import com.zallenor.asuswebstorage.ansytask.GetInfoByShareCodeTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.dto.BrowseToObject.BrowseType;
import com.zallenor.asuswebstorage.dto.BrowseToObject.SortBy;
import com.zallenor.asuswebstorage.dto.BrowseToObject.SortDirection;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.FolderBrowseHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.handler.entity.ShareCollection;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.MaterialDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.FsInfoArrayAdapter;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.vo.BrowseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.utility.MD5;

public class SharedBrowseActivity extends AWSBaseSherlockActivity {

	private static final String TAG = "SharedBrowseActivity";

	/**
	 * Keeps a second "browse more" page request from starting while one is in flight. It is set in
	 * onBrowseMoreEvent and reset in every callback of that paging task, including auth failure.
	 */
	private boolean isBrowsingMore = false;
	private FolderBrowseHandler fbHandler = null;
	/**
	 * API config for the share's own area, looked up by String.valueOf(area). It is fetched again
	 * before previews, file long-presses and each new adapter, because area can change after
	 * setLayout when a long share code resolves.
	 */
	private ApiConfig areaApiCfg = null;
	private boolean lBusy = false;

	/**
	 * Share code that triggers the password check at the end of setLayout. It is filled from the
	 * collection key or the inputShareCode extra and stays null on the long-share-code path, which
	 * skips CheckSharedPasswordTask.
	 */
	private String b65ShareCode;

	private ImageView newBt;
	private ImageView refreshBt;
	private ImageView searchBt;
	private ImageView uploadBt;

	private ListView listView;

	private InputFileNameDialog inputFileNameDialog;

	private String browseName;
	private FsInfo.EntryType browseEntryType = FsInfo.EntryType.Folder;
	/**
	 * Storage area of the shared entry. 0 until resolved, and used as the key for getApiCfg.
	 */
	private int area = 0;
	private boolean isgroupware = false;
	private long rootBrowseId = -999;
	private BrowseToObject browseToObject;
	private BrowseToTask browseToTask;
	private BrowseVo browseVo;

	/**
	 * Set to the newest instance in onCreate. Dialogs, tasks and toasts here use it as their
	 * Context, and cancel paths cast it to Activity to finish.
	 */
	static Context ctx;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_main_browse_page);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setRefreshing(true);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			public void onRefresh() {
				// A pull reruns the current browseToObject. While the password check or share
				// lookup is still pending, browseToObject is null, so nothing runs and the
				// indicator keeps spinning.
				refreshData(null);
				
			}
			
		});
		
		setLayout();
		switchMenuSpaceDisplay();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	CheckSharedPasswordTask chkPwdTask;
	CompareSharePwdTask comparePwdTask;
	
	/**
	 * Root entry of the share. -999 and Folder mean not yet resolved. setLayout or the long-code
	 * listener fill these, and comparePwd and startBrowse read them.
	 */
	long entryId=-999;
	EntryType entryType=EntryType.Folder;
	String entryDisplay=null;
	/**
	 * Asks for the share password in a masked field. Confirm sends it to CompareSharePwdTask;
	 * cancel closes both the dialog and the activity.
	 */
	private void comparePwd(){
		
		final EditText editName= new EditText(ctx);
		editName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
        editName.setHint(R.string.popup_window_verification);
        editName.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		final MaterialDialogComponent materialDialogComponent=new MaterialDialogComponent(SharedBrowseActivity.this);
        materialDialogComponent.showView(editName, 
        		ctx.getString(R.string.popup_window_verification_title),
        		ctx.getString(R.string.Btn_confirm),new View.OnClickListener(){
        			@Override
					public void onClick(View v) {
        				// Only the MD5 of the trimmed input is sent, so leading and trailing
        				// spaces never count toward the password.
        				comparePwdTask=new CompareSharePwdTask(ctx,apicfg,entryId,entryType,area,
        						MD5.encode(editName.getText().toString().trim())){
        					@Override
        					protected void compareSattus(int status) {
        						// The dialog closes before the status is checked. Status 1 starts
        						// browsing; any other value shows an error whose confirm button
        						// calls comparePwd again. The user is re-prompted until the
        						// password matches or they cancel.
        						materialDialogComponent.dismiss();
        						super.compareSattus(status);
        						if(status==1){
        							startBrowse();
        						}else{
        							 AlertDialogComponent.showMessage(ctx, 
        									 ctx.getString(R.string.popup_window_verification_title),
        									 ctx.getString(R.string.verification_code_error),
        									ctx.getString(R.string.Btn_confirm),
        							 new DialogInterface.OnClickListener() {
        		    					public void onClick(DialogInterface dialog, int which) {
        		    						comparePwd();
        		    					}
        							 }
        							);
        						}
        					}
        					
        				};
        				comparePwdTask.execute(null,(Void[])null);
					}
        		
        		}, 
			ctx.getString(R.string.common_login_cancel_butt),
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialogComponent.dismiss();
						((Activity)ctx).finish();
					}
				});
        
        materialDialogComponent.show();
	}
	/**
	 * Builds the root request for the share, then wires the list and buttons before the first
	 * load. It requires apicfg, area, entryId, entryType and entryDisplay to be set, since it
	 * reads the account's sort setting through apicfg.userid.
	 */
	private void startBrowse(){
		Log.e(TAG,area+","+BrowseType.ShareDataBrowse+","+String.valueOf(entryId)+","+entryDisplay+",false,true,"+entryType);
		// The root request uses search paging from offset 0, while folder taps and browse-more use
		// browse paging, so successBrowseDisplay chooses between rebuilding and updating by page
		// number or search offset.
		browseToObject = new BrowseToObject(area, BrowseType.ShareDataBrowse, String.valueOf(entryId), entryDisplay,
				false, true, entryType);
		// Support for paging.
		browseToObject.setSearchPaging(ASUSWebstorage.fbPageEnable, 0, ASUSWebstorage.fbPageSize);

		// Support for sorting.
		browseToObject.setSort(SortBy.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSort), SortDirection
				.getType(ASUSWebstorage.getAccSetting(apicfg.userid).browseSortByDesc));

		// A short code typed by the user is attached to the request so the share gets saved.
		// successBrowseDisplay later reports saveSharedSuccess and clears the code.
		if (getIntent().getStringExtra("inputShareCode") != null) {
			// means saved needed.
			browseToObject.setNeedToSaveShareCode(getIntent().getStringExtra("inputShareCode"));
		}

		initList();
		initActionIcon();
		refreshData(null);
	}
	/**
	 * Search is the only action shown here; create and upload are hidden. The saved-search button
	 * appears only when the Intent carries a "saved" extra.
	 */
	private void initActionIcon() {
		searchBt = (ImageView) findViewById(R.id.searchBt);
		newBt = (ImageView) findViewById(R.id.newBt);
		uploadBt = (ImageView) findViewById(R.id.uploadBt) ;
		searchBt.setVisibility(View.VISIBLE);
		newBt.setVisibility(View.GONE);
		uploadBt.setVisibility(View.GONE);

		if(getIntent().getStringExtra("saved")!=null){
			((ImageButton) findViewById(R.id.saveSearchBt)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens the cached copy of a file through FolderActivity.
	 * 
	 * @param context
	 *            current Context
	 * @param entry
	 *            Target File.
	 * @param absolutePath
	 *            the file absolute path.
	 */
	private void downloadOfflineFile(Context context, FsInfo entry, String absolutePath) {
		// Hands the cached file's absolute path to FolderActivity as "offlineFile". Unlike the
		// network path in downloadFile, it sends no area or upload time.
		Intent intent = new Intent();
		intent.putExtra("fi.display", entry.display);
		intent.putExtra("fi.id", Long.valueOf(entry.id));
		intent.putExtra("fi.si", entry.fsize);
		intent.putExtra("offlineFile", absolutePath);
		intent.setClass(context, FolderActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to backFunction and returns without calling super, so the default Back
		// handling is not started here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFunction(null);
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long Back press is swallowed: it returns false without reaching super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			break;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * A folder tap loads that folder in place. A file tap publishes the current list, the tapped
	 * index and the area through the application's play fields, then starts a preview. Placeholder
	 * rows (BrowseMore, NUll, Separate, Process) are ignored.
	 */
	private void initList() {
		listView = (ListView)findViewById(R.id.s_browse_list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps can arrive before the first successful browse has installed an adapter;
				// they are dropped.
				if (ba == null || ba.list == null) {
					return;
				}
				FsInfo item = ba.list.get(position);
				if (item.entryType == FsInfo.EntryType.Folder) {
					AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
					browseToObject = new BrowseToObject(area, BrowseType.ShareDataBrowse, String.valueOf(item.id),
							item.display, false, true, item.entryType);
					// Folder navigation starts at browse page 1, so successBrowseDisplay installs
					// a fresh adapter instead of updating the old list.
					browseToObject.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
					browseToObject.setSort(SortBy.getType(accSetting.browseSort), SortDirection
							.getType(accSetting.browseSortByDesc));
					refreshData(null);
				} else if (item.entryType != FsInfo.EntryType.BrowseMore && item.entryType != FsInfo.EntryType.NUll
						&& item.entryType != FsInfo.EntryType.Separate && item.entryType != FsInfo.EntryType.Process) {
					areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
					((ASUSWebstorage) getApplicationContext()).playList = ba.list;
					((ASUSWebstorage) getApplicationContext()).playIdx = position;
					((ASUSWebstorage) getApplicationContext()).playArea = area;
					GoFilePreviewTask gfpt = new GoFilePreviewTask(ctx, areaApiCfg, item, null);
					// Set the parent folder id for the preview.
					gfpt.parentFolder = browseVo.getBrowseFolderId();
					gfpt.execute(null, (Void[])null);
				}
			}
		});
		
		// A folder always gets the full menu. A file gets the download-only menu at 500 MiB or
		// more and the full menu below that. Other rows return false and are not consumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
            @Override  
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
            	if (ba == null || ba.list == null) {
					return false;
				}
				FsInfo fi = ba.list.get(position);
				if (fi.entryType == FsInfo.EntryType.Folder) {
					showEntryContextMenu(position);
					return true;
				} else if(fi.entryType == FsInfo.EntryType.File){
					
					if (fi.entryType == FsInfo.EntryType.NUll
							|| fi.entryType == FsInfo.EntryType.Separate
							|| fi.entryType == FsInfo.EntryType.Process) {
						return false;
					}
					areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
					// 500l * 1024l * 1024l is 524,288,000 bytes. For example, a 600 MB file
					// (600,000,000 bytes) takes the download-only menu, and a 10 MB file takes the
					// full menu.
					if (fi.fsize >= 500l * 1024l * 1024l) {
						// Files over the cache size only offer downloading.
						showOverCacheFileContextMenu(position);
					} else {
						showEntryContextMenu(position);
					}
					return true;
				} else {
					return false;
				} 
           }  
        });
	}

	/**
	 * Labels and icons come from two parallel resource arrays, matched by index. The copy item,
	 * recognised by its icon, is kept only for files.
	 */
	protected void showEntryContextMenu(final int position) {
		 final FsInfo fi = ba.list.get(position);
		 String[] temp=getResources().getStringArray(R.array.share_browse_long_click);
		 TypedArray ta=getResources().obtainTypedArray(R.array.share_browse_long_click_icon);
		 List<IconContextMenuItem> contextMenuItems=new ArrayList<IconContextMenuItem>();
		 for(int i=0;i<temp.length;i++){
			 IconContextMenuItem item=new IconContextMenuItem(this, temp[i], ta.getResourceId(i, -1), i);
			 if(item.imgResource==R.drawable.icon_menu_copy_operating){
				 if(fi.entryType == FsInfo.EntryType.File)
					 contextMenuItems.add(item);
			 }else{
				 contextMenuItems.add(item);
			 }
		 }
		 IconMenuAdapter2 adapter = new IconMenuAdapter2(ctx, R.layout.item_operation_menu, contextMenuItems);
		 AlertDialogComponent.showMessage(ctx,fi.display, adapter, 
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					 // which is the position in the filtered list, not in the resource arrays. The
					 // switch therefore relies on download being first (0) and copy second (1) in
					 // those arrays.
					 switch (which) {
						case 0:
							shareDownloadProcess(ctx, areaApiCfg, (BrowseAdapter) ba, position);
							break;
						case 1:
							ArrayList<String> al = new ArrayList<String>();
							al.add(fi.id);
							// Only the tapped file's id is copied, and its owner is passed as the
							// provide_user_id for the copy screen.
							copyFile(al, fi.owner);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Stops silently if the area-0 config is missing or enableDownloadAndOpen is not 1. With no
	 * connection it shows a toast. Otherwise folders and files take separate download paths, which
	 * repeat these same checks.
	 */
	private void shareDownloadProcess(Context ctx, ApiConfig config, BrowseAdapter ba, int position) {
		ApiConfig newConfig = ASUSWebstorage.getApiCfg(String.valueOf(0));
		if (newConfig == null) {
			return;
		}
		if (newConfig.enableDownloadAndOpen != 1) {
			return;
		}
		if (!ASUSWebstorage.haveInternet()) {
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			return;
		}
		Intent it = new Intent();
		FsInfo item = ba.list.get(position);
		if (item.entryType == FsInfo.EntryType.Folder) {
			folderDownloadProcess(ctx, config, ba, position);
		} else if (item.entryType == FsInfo.EntryType.File) {
			downloadFile(ctx, item);
		}
	}

	/**
	 * Lists every item from the arrays, including copy, but only selection 0 does anything: it
	 * calls downloadFile directly.
	 */
	protected void showOverCacheFileContextMenu(final int position) {
		 final FsInfo fi = ba.list.get(position);
		 String[] temp=getResources().getStringArray(R.array.share_browse_long_click);
		 TypedArray ta=getResources().obtainTypedArray(R.array.share_browse_long_click_icon);
		 List<IconContextMenuItem> contextMenuItems=new ArrayList<IconContextMenuItem>();
		 for(int i=0;i<temp.length;i++){
			 contextMenuItems.add(new IconContextMenuItem(this, temp[i], ta.getResourceId(i, -1), i));
		 }
		 IconMenuAdapter2 adapter = new IconMenuAdapter2(ctx, R.layout.item_operation_menu, contextMenuItems);
		 AlertDialogComponent.showMessage(ctx,fi.display, adapter, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					 switch (which) {
						case 0:
							downloadFile(ctx, fi);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Stores the result as browseVo, which the browse-more handler and previews read. It then
	 * updates the title, reports a pending share save and puts the entries into the list.
	 */
	private void successBrowseDisplay(BrowseVo vo) {
		browseVo = vo;
		FsInfoArrayAdapter.BrowseEventHandler browseEvent = new FsInfoArrayAdapter.BrowseEventHandler() {
			@Override
			public boolean onBrowseMoreEvent() {
				// Requests the next page of the folder shown now, for example page 2 after page 1.
				// It passes the current list as srcList whenever the page is above 1, and the
				// returned list then replaces the adapter's list.
				if (!isBrowsingMore) {
					isBrowsingMore = true;
					// 進行向後換頁瀏覽
					browseToObject = new BrowseToObject(area, BrowseType.ShareDataBrowse,
							browseVo.getBrowseFolderId(), browseVo.getBrowseFolderName(), false, true,
							FsInfo.EntryType.BrowseMore);
					browseToObject.setBrowsePaging(ASUSWebstorage.fbPageEnable, browseVo.getBrowsePage() + 1,
							ASUSWebstorage.fbPageSize);
					// Support for sorting.
					AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
					browseToObject.setSort(SortBy.getType(accSetting.browseSort), SortDirection
							.getType(accSetting.browseSortByDesc));
					// Any running browse is cancelled first, so only the newest task's callbacks
					// update the list.
					if (browseToTask != null && !browseToTask.isCancelled()) {
						browseToTask.cancel(true);
					}
					if (browseToObject != null) {
						List<FsInfo> srcList = null;
						if (ba != null && browseToObject.getBrowsePage() > 1) {
							srcList = ba.list;
						}
						browseToTask = new BrowseToTask(ctx, browseToObject, srcList) {
							@Override
							protected void onSuccessRtn(BrowseVo vo) {
								isBrowsingMore = false;
								super.onSuccessRtn(vo);
								successBrowseDisplay(vo);
							}
							@Override
							protected void onProgressUpdate(Integer... progress) {}
							@Override
							protected void onFailRtn(BrowseVo vo) {
								isBrowsingMore = false;
								super.onFailRtn(vo);
								failBrowseDisplay(vo);
							}
							@Override
							protected void onFailAuth() {
								isBrowsingMore = false;
								renewToken();
							}
						};
						browseToTask.execute(null, (Void[]) null);
					}
				}
				// Returns false whether the page load was started or ignored as a duplicate.
				return false;
			}

			@Override
			public void onClickQuickMenu(View v) {
			}
		};
		// Update head path.
		getSupportActionBar().setTitle(vo.getBrowseFolderName());
		

		// Save function.
		if (browseToObject.getNeedToSaveShareCode() != null) {
			// The code is cleared before the result is reported. A pull-to-refresh reuses this
			// same request object, so it will not carry the code again or repeat the toast.
			browseToObject.setNeedToSaveShareCode(null);
			if (browseToTask.saveSharedSuccess) {
				Toast.makeText(ctx.getApplicationContext(), R.string.save_success_msg, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ctx.getApplicationContext(), R.string.save_share_fail, Toast.LENGTH_LONG).show();
			}
		}

		if (vo.getBrowseType() == BrowseType.Browse || vo.getBrowseType() == BrowseType.ShareDataBrowse) {
			// Page 1 of a browse, or offset 0 of a search, installs a new adapter with the
			// browse-more handler. Later pages swap the list on the existing adapter and notify
			// it.
			if (vo.getBrowsePage() == 1) {
				areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
				ba = new BrowseAdapter(ctx, R.layout.item_main_browse, vo.getFsInfos(), areaApiCfg, false,
						null, false);
				
				
				
				ba.setEvenHandler(browseEvent);
				setListAdapter(listView, ba,getEmptyMsgView());
			} else {
				ba.list = vo.getFsInfos();
				ba.notifyDataSetChanged();
			}
		} else if (vo.getBrowseType() == BrowseType.Search) {
			// Search
			if (vo.getSearchOffset() == 0) {
				areaApiCfg = ASUSWebstorage.getApiCfg(String.valueOf(area));
				ba =new BrowseAdapter(ctx, R.layout.item_main_browse, vo.getFsInfos(), areaApiCfg, false,
						null, false);
				
				ba.setEvenHandler(browseEvent);
				setListAdapter(listView, ba,getEmptyMsgView());
			} else {
				ba.list = vo.getFsInfos();
				ba.notifyDataSetChanged();
			}
		} else {
			ba.list = vo.getFsInfos();
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the stored result and shows an empty list with the empty-message view. The empty list
	 * uses the area-0 apicfg, not areaApiCfg.
	 */
	private void failBrowseDisplay(BrowseVo vo) {
		browseVo = null;
		setListAdapter(listView, new BrowseAdapter(ctx, R.layout.item_main_browse, new LinkedList<FsInfo>(),
				apicfg, false, null, false),getEmptyMsgView());
	}

	/**
	 * Opens a file, reusing the local open cache when possible. It needs the area-0 config with
	 * enableDownloadAndOpen equal to 1, and otherwise returns without a message.
	 */
	private void downloadFile(Context context, FsInfo entry) {
		ApiConfig newConfig = ASUSWebstorage.getApiCfg(String.valueOf(0));
		if (newConfig == null) {
			return;
		}
		if (newConfig.enableDownloadAndOpen != 1) {
			return;
		}
		// 低階繼續進行快取檢查.
		String openFileExtension = "";
		String bakFileName = entry.display;
		// tailPos > 0 skips names whose only dot is the first character. "a.TXT" gives "txt",
		// while ".profile" and "readme" give an empty extension.
		int tailPos = bakFileName.lastIndexOf(".");
		if (tailPos > 0) {
			openFileExtension = bakFileName.substring(tailPos + 1).toLowerCase();
		}
		long lastUpdate = 0;
		try {
			// The last write time is stored in seconds and converted to milliseconds. If it cannot
			// be parsed, lastUpdate stays 0.
			lastUpdate = Long.valueOf(entry.attribute.getLastwritetime()) * 1000;
		} catch (Exception e) {
		}
		// The cache file is named id.lastUpdate.extension. For example, id 42 with a last write
		// time of 1234 seconds and name "a.pdf" gives "42.1234000.pdf".
		File bakLiveFile = new File(ExternalStorageHandler.getOpenCacheRoot(), entry.id + "." + lastUpdate + "."
				+ openFileExtension);
		// The cached copy is used only when both its byte length matches fsize and its
		// modification time equals lastUpdate. Any other case goes to the network, and that path
		// needs a connection.
		if ((bakLiveFile.length() == entry.fsize) && bakLiveFile.lastModified() == lastUpdate) {
			// Cached copy is current; open it through FolderActivity.
			downloadOfflineFile(context, entry, bakLiveFile.getAbsolutePath());
		} else {
			if (!ASUSWebstorage.haveInternet()) {
				Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
				return;
			}
			Intent it = new Intent();
			it.putExtra("fi.display", entry.display);
			it.putExtra("fi.id", Long.valueOf(entry.id));

			it.putExtra("fi.si", entry.fsize);
			it.putExtra("fi.fileUploadTime", Long.valueOf(entry.fileUploadTime));
			it.putExtra("fi.area", area);
			it.setClass(context, FolderActivity.class);
			startActivity(it);
		}
	}

	/**
	 * Sends a folder to FolderActivity with entry type 1 and the share's area, after the same
	 * config, permission and connection checks as the file path.
	 */
	private void folderDownloadProcess(Context ctx, ApiConfig config, BrowseAdapter ba, int position) {
		ApiConfig newConfig = ASUSWebstorage.getApiCfg(String.valueOf(0));
		if (newConfig == null) {
			return;
		}
		if (newConfig.enableDownloadAndOpen != 1) {
			return;
		}
		if (!ASUSWebstorage.haveInternet()) {
			Toast.makeText(ctx.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
			return;
		}
		Intent it = new Intent();
		FsInfo item = ba.list.get(position);
		it.putExtra("fi.display", item.display);
		it.putExtra("fi.id", Long.valueOf(item.id));
		it.putExtra("fi.entryType", 1);
		it.putExtra("fi.area", area);
		it.setClass(ctx, FolderActivity.class);
		startActivity(it);
	}
	
	/**
	 * Cancels any running browse and reruns browseToObject. It does nothing while browseToObject
	 * is null.
	 */
	public void refreshData(View v) {
		if (browseToTask != null && !browseToTask.isCancelled()) {
			browseToTask.cancel(true);
		}
		if (browseToObject != null) {
			List<FsInfo> srcList = null;
			// The current list is passed on only for pages after the first, so a first-page load
			// never mixes in old rows.
			if (ba != null && browseToObject.getBrowsePage() > 1) {
				srcList = ba.list;
			}
			browseToTask = new BrowseToTask(ctx, browseToObject, srcList) {
				protected void onProgressUpdate(Integer... progress) {
					// On the first page, progress 0 shows the folder name and the shared
					// processList placeholder rows. Later pages defer to the task's default
					// progress handling.
					if (browseToObject.getBrowsePage() <= 1) {
						if (progress[0] == 0) {
							getSupportActionBar().setTitle(browseToObject.getBrowseName());
							setListAdapter(listView, new BrowseAdapter(ctx, R.layout.item_main_browse,
									ASUSWebstorage.processList, apicfg, false, null, false),getEmptyMsgView());
							lBusy = true;
						} else {
							lBusy = false;
						}
					} else {
						super.onProgressUpdate(progress);
					}
				}

				@Override
				protected void onSuccessRtn(BrowseVo vo) {
					super.onSuccessRtn(vo);
					// Success and failure both switch the home button to back and stop the swipe
					// indicator.
					setHomeIsBack(true);
					successBrowseDisplay(vo);
					mSwipeRefreshLayout.setRefreshing(false);
				}

				@Override
				protected void onFailRtn(BrowseVo vo) {
					super.onFailRtn(vo);
					setHomeIsBack(true);
					failBrowseDisplay(vo);
					mSwipeRefreshLayout.setRefreshing(false);
				}

				@Override
				protected void onFailAuth() {
					// On an authentication failure renewToken is called, which has an empty body
					// here. The indicator is then stopped.
					renewToken();
					mSwipeRefreshLayout.setRefreshing(false);
				}
			};
			browseToTask.execute(null, (Void[])null);
		}
	}
	
	
	/**
	 * The recent-changes, recent-uploads, all-shares and saved-search buttons all run their tasks
	 * with the signed-in account's area-0 config, not the share's areaApiCfg.
	 */
	@Override
	public void recentChangedBtFunction(View view){
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg(String.valueOf(0)) ,true).execute(null,(Void[])null);
	}
	
	/**
	 * Left empty; initActionIcon hides the new button, as it does the upload button whose handler
	 * is also empty.
	 */
	public void createNewFunction(View view) {
		
	}
	@Override
	protected void setMenuResource() {
		menuResource=-1;
	}
	@Override
	protected void setOrgMenuResource() {
		orgMenuRes=-1;
		
		
	}
	public void recentUploadBtFunction(View view) {
		new GoRecentUploadFilesTask(ctx,ASUSWebstorage.getApiCfg(String.valueOf(0)),true).execute(null,(Void[])null);
	}
	public void uploadFunction(View view) {
	}
	@Override
	public void shareCollaborationBtFunction(View view) {
		startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
	}
	
	@Override
	public void allSharesBtFunction(View view){
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg(String.valueOf(0)) ,true).execute(null,(Void[])null); 
	}
	public void saveSearchBtFunction(View view){
		new GoSavedSearchTask(ctx,ASUSWebstorage.getApiCfg(String.valueOf(0)),true).execute(null, (Void[])null);
	}
	public void searchData(View view) {
		ASUSWebstorage.goSearch(ctx);
	}
	/**
	 * Opens the target picker with the account's MySyncFolder root preselected. The ids to copy
	 * and the provider user id are passed in the bundle, and is_group_aware is always true.
	 */
	public void copyFile(ArrayList<String> fileidList, String provide_user_id) {
		Bundle bundle = new Bundle();
		bundle.putString("currentTargetFolder", apicfg.MySyncFolderId);
		bundle.putString("currentTargetFolderDisplay", getString(R.string.navigate_root_my_syncfolder));
		bundle.putStringArrayList("fileid", fileidList);
		bundle.putString("provide_user_id", provide_user_id);
		bundle.putBoolean("is_group_aware",true);
		Intent it = new Intent(this,TargetFolderSelectActivity.class);
		it.putExtras(bundle);
		startActivity(it);
	}
	
	private void renewToken() {
	}
	/**
	 * Resolves the shared entry from exactly one Intent extra, checked in this order: "ckey", then
	 * "inputShareCode", then "inputLongShareCode". It then checks login and, for the first two,
	 * starts the password check.
	 */
	private void setLayout(){
		listView = (ListView) findViewById(R.id.s_browse_list);
		setEmptyViewResource(R.id.s_browse_empty_txt);
		apicfg = ASUSWebstorage.getApiCfg(String.valueOf(0));
		if(getIntent().getStringExtra("ckey")!=null){
			ShareCollection sc=new ShareCollection(getIntent().getStringExtra("ckey"));
			area = sc.getArea();
			entryId = sc.getEntryId();
			entryType=sc.getEntryType();
			entryDisplay=sc.getDisplay();
			this.rootBrowseId = entryId;
	    	getSupportActionBar().setTitle(entryDisplay);
	    	b65ShareCode=sc.getShareCode65();
		}else if (getIntent().getStringExtra("inputShareCode") != null) {
			this.b65ShareCode = getIntent().getStringExtra("inputShareCode");
			// The short code decodes to three numbers: index 0 is the entry id, 1 the area and 2
			// the entry type code.
			Long[] decodedParam = ShortenURL.shortenURLdec(b65ShareCode);
			this.entryId = decodedParam[0];
			this.area = decodedParam[1].intValue();
			this.entryType = EntryType.getType(decodedParam[2].intValue());
			this.rootBrowseId = entryId;
		}else if (getIntent().getStringExtra("inputLongShareCode") != null) {
			Log.e(TAG,"inputLongShareCode");
			// Runs after setLayout has already returned, so the login check below has run first.
			// It fills entryId, area, entryType and isgroupware from the lookup, then calls
			// startBrowse without any password prompt.
			AsyncTaskListener listener=new AsyncTaskListener() {
				
				@Override
				public void taskSuccess(Object taskId, Object result) {
					Log.e(TAG,entryId+","+entryType+","+rootBrowseId);
					GetInfoBySharecodeResponse sharecodeResponse=(GetInfoBySharecodeResponse)result;
					Log.e(TAG,sharecodeResponse.getEntryId());
					entryId =  Long.parseLong(sharecodeResponse.getEntryId());
					String longShareCode=getIntent().getStringExtra("inputLongShareCode").trim();
					// The area is encoded in the characters after the first 32 of the trimmed long
					// code. A code shorter than 32 characters makes substring throw.
					String s=longShareCode.substring(32);
					area = NewURLtransfer.decode(s).intValue();
					// A response type of 1 maps to entry type code 0, and any other value maps to
					// code 1.
					if(Integer.parseInt(sharecodeResponse.getEntryType())==1){
						entryType= EntryType.getType(0);
					}else{
						entryType= EntryType.getType(1);
					}
					
					if(sharecodeResponse.getIsgroupaware()==0){
						isgroupware=false;
					}else{
						isgroupware=true;
						// A group-aware share requires the signed-in account's area id to be set
						// and equal to the share's area; otherwise finish() is called.
						if(ASUSWebstorage.getApiCfg(String.valueOf(0)).areaid==null
								||ASUSWebstorage.getApiCfg(String.valueOf(0)).areaid.trim().length()==0
								||area !=Integer.valueOf(ASUSWebstorage.getApiCfg(String.valueOf(0)).areaid).intValue()){
							//不是同space 不能開啟僅為組織用
							finish();
						}
					}
					rootBrowseId = entryId;
					startBrowse();
				}
				@Override
				public void taskOtherProblem(Object taskId, Object result) {
				}
				@Override
				public void taskFail(Object taskId) {
					// On failure it shows a short toast and leaves the activity open on the
					// placeholder list.
					Toast.makeText(SharedBrowseActivity.this, "Fail", Toast.LENGTH_SHORT).show();
				}
			};
			// The long-code lookup starts here, before the login check below runs.
			new GetInfoByShareCodeTask(this,apicfg,getIntent().getStringExtra("inputLongShareCode"),listener).execute(null,(Void[])null);
			
		}
		// A missing config, blank user id or null token sends the user to the splash page. If
		// there is no config at all and a short code was typed, a dialog first asks the user to
		// log in. Returning here skips the password check.
		if (apicfg == null || apicfg.userid == null||apicfg.userid.trim().length()==0
				|| apicfg.getToken() == null) {
			if(apicfg==null&&getIntent().getStringExtra("inputShareCode")!=null){
				AlertDialogComponent.showMessage(ctx, null, 
						ctx.getString(R.string.login_to_add_share),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GoPageUtil.goSplashPage(ctx);
							}
				});
				
			}else{
				GoPageUtil.goSplashPage(ctx);
			}
			return;
		}

		// Shows the shared processList placeholder rows until the first browse result arrives.
		setListAdapter(listView, new BrowseAdapter(ctx, R.layout.item_main_browse, ASUSWebstorage.processList, apicfg, false, null, false),getEmptyMsgView());
		if (b65ShareCode != null) {
			// Clearing the request means a pull-to-refresh does nothing until the password check
			// has passed and startBrowse has built a new request.
			browseToObject = null;

			chkPwdTask = new CheckSharedPasswordTask(ctx, b65ShareCode) {
				
				@Override
				protected void havePwdProtected(boolean haveSharedPWD) {
					super.havePwdProtected(haveSharedPWD);
					// A protected share goes through the password prompt; an open share browses at
					// once. If the check itself fails, checkFail closes the activity.
					if (haveSharedPWD) {
						comparePwd();
					} else {
						startBrowse();
					}
					
				}
				@Override
				protected void checkFail() {
					super.checkFail();
					((Activity)ctx).finish();
				}
				
			};
		
			// When both area and entry id are positive, the check runs at once. Otherwise it needs
			// Res.getResServiceGateway to return a value; when it returns null, an invalid-code
			// toast is shown and the activity finishes. For example, a share resolved with area 0
			// takes the gateway branch.
			if (area > 0 && entryId > 0) {
				chkPwdTask.execute(null, (Void[])null);
			} else {
				if (Res.getResServiceGateway(this) != null) {
					chkPwdTask.execute(null, (Void[])null);
				} else {
					// 如果這時候沒有Res.resServiceGateway,應該表示分享碼錯誤.沒有授權取得area....
					Toast.makeText(getApplicationContext(), R.string.invalid_share_code, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
	}
}
