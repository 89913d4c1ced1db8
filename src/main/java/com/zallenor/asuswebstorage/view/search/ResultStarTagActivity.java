/*
 * Shows the user's starred cloud items from the local offline database and lets the user browse
 * into starred folders, open, download, share, rename or delete them. The idQueue list works as a
 * navigation stack: onResume seeds it with the FIRST_PAGE marker, folder clicks push folder ids,
 * and back actions pop them, while showListItems always rebuilds the adapter from the top entry.
 * Downloads on API 21 and above go through the system folder picker, with the chosen item parked
 * in tmpDownloadFs until onActivityResult queues the download task. Thumbnails for visible rows
 * load only when scrolling stops, and finish() only goes through once the stack is empty or the
 * activity has been paused.
 */
package com.zallenor.asuswebstorage.view.search;

import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseContextMenuListener;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSConst;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddDownloadTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.FileRemoveTask;
import com.zallenor.asuswebstorage.ansytask.FolderDownloadProcessTask;
import com.zallenor.asuswebstorage.ansytask.FolderRemoveTask;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.MarkTask;
import com.zallenor.asuswebstorage.ansytask.SetDefaultUploadFolderTask;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.handler.ShareEarlyTypeFunctionHandler;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.view.capture.FolderActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;
import com.zallenor.asuswebstorage.view.navigate.BrowseViewInterface;
import com.zallenor.asuswebstorage.view.navigate.BrowserViewHolder;
import com.zallenor.asuswebstorage.view.navigate.DownloadQueueActivity;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.view.viewadapter.ListMenuBottomSheetAdapter;
import com.zallenor.asuswebstorage.vo.AclVo;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiCookies;

public class ResultStarTagActivity extends AWSBaseSherlockActivity implements
    AWSConst, AWSBaseContextMenuListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, BrowseViewInterface {
  /**
   * Log tag, and the sentinel id that marks the starred root level in idQueue so it cannot be
   * mistaken for a folder id.
   */
  private final String TAG                 = "ResultStarTagActivity";
  private final String FIRST_PAGE          = "first_page";
  /**
   * Request codes for the document-tree picker; onActivityResult uses them to tell a single-file
   * download from a folder download.
   */
  private final int    REQUEST_CODE_DOWNLOAD        = 48;
  private final int    REQUEST_CODE_DOWNLOAD_FOLDER = 49;
  /**
   * Holds the item chosen for download between startActivityForResult and onActivityResult,
   * because the picker result Intent carries only the chosen folder Uri and not the item.
   */
  private FsInfo               tmpDownloadFs = null;
  /**
   * Navigation stack: index 0 is FIRST_PAGE once initList has run, and every later entry is the id
   * of a folder the user opened; the last entry decides what showListItems loads.
   */
  private ArrayList<String>    idQueue;
  private ListView             listView;
  /**
   * Set true in onPause and false in onResume and onCreate; finish() lets the real finish through
   * when this is true even if the stack is not empty.
   */
  private boolean              isSuperFinish;
  private InputFileNameDialog  inputFileNameDialog;
  private FsInfo[]               fsInfos, folderInfos;
  private SwipeRefreshLayout  mSwipeRefreshLayout;
  ListMenuBottomSheetAdapter listMenuBottomSheetAdapter;
  private BottomSheetDialog listMenuBottomSheetDialog;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_browse_page);
    getSupportActionBar().setTitle(R.string.home_starred);
    idQueue = new ArrayList<String>();
    // Registers the view shown when the list is empty and fills it with the starred-feature
    // description text.
    setEmptyViewResource(R.id.s_browse_empty_txt);
    ((TextView) getEmptyMsgView()).setText(R.string.feature_description_04);
    if (apicfg.enableCreatePublicShare == 0
        && findViewById(R.id.allSharesBt) != null) {
      findViewById(R.id.allSharesBt).setVisibility(View.GONE);
    }
    apicfg = ASUSWebstorage.getApiCfg("0");
    // Without a stored user id and token the offline queries below cannot be keyed, so the user is
    // sent to the splash page.
    if ((apicfg == null) || (apicfg.userid == null)
        || (apicfg.userid.trim().length() == 0) || (apicfg.getToken() == null)) {
      GoPageUtil.goSplashPage(this);
    }
    isSuperFinish = false;
    inputFileNameDialog = new InputFileNameDialog(ResultStarTagActivity.this);
    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    // Pull-to-refresh reloads the list from the offline database through refreshData; scrollAction
    // turns the gesture on and off depending on the list position.
    mSwipeRefreshLayout
        .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

          public void onRefresh() {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshData(null);
          }
        });
    mSwipeRefreshLayout.setEnabled(true);
  }

  /**
   * Clears and drops the adapter's hm map before showListItems builds a fresh adapter, then stops
   * the refresh spinner; the View argument is not read, so callers pass null.
   */
  public void refreshData(View v) {
    if (ba != null) {
      if (((BrowseAdapter) ba).hm != null) {
        ((BrowseAdapter) ba).hm.clear();
        ((BrowseAdapter) ba).hm = null;
      }
    }
    showListItems();
    mSwipeRefreshLayout.setRefreshing(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-allows the guarded finish() check to block until the next pause, then rebuilds the list
    // so changes made elsewhere (unstarring, deleting) show up on return.
    isSuperFinish = false;
    initList();
  }

  @Override
  protected void onPause() {
    super.onPause();
    isSuperFinish = true;
  }

	/**
	 * Wires click, long-click and scroll listeners on each resume, then makes sure FIRST_PAGE is
	 * in the stack exactly once; repeated resumes therefore keep the current folder depth instead
	 * of adding another root entry.
	 */
	private void initList() {
    listView = (ListView) findViewById(R.id.s_browse_list);
    listView.setBackgroundColor(Color.WHITE);
    listView.setTextFilterEnabled(true);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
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
    boolean insertItem = true;
    for (int i = 0; i < idQueue.size(); i++) {
      if (idQueue.get(i).equals(FIRST_PAGE)) {
        insertItem = false;
        break;
      }
    }
    if (insertItem)
      idQueue.add(FIRST_PAGE);
    showListItems();
  }
  /**
   * Hides the soft keyboard on any scroll change, then toggles the adapter's busy flag: touch
   * scrolling and flinging set it, and reaching idle clears it and loads icons for the rows now on
   * screen via displayList.
   */
  private void scrollStateChangedAction(final AbsListView view,
			final int scrollState) {
		InputMethodManager mImm = (InputMethodManager) ASUSWebstorage.applicationContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mImm != null && this.getWindow().getCurrentFocus() != null) {
			mImm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
		}
		
		if (ba != null) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (ba != null) {
					((BrowseAdapter) ba).setBusy(false);
					displayList(view);
				}
				break;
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
			default:
				break;
			}
		}
	}

  /**
   * Allows pull-to-refresh only when the list is scrolled fully to the top. The later setEnabled
   * call decides the final state: for example, firstVisibleItem 0 with the top child at y 0
   * enables it, while firstVisibleItem 0 with the top child at y -30 (partly scrolled) disables
   * it; an empty list counts as position 0 and enables it.
   */
  private void scrollAction(final int firstVisibleItem) {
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
     
      
    int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
    mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

	}

  /**
   * Walks only the rows currently on screen; row i maps to list index first + i, so with first 10
   * and 6 children it touches entries 10 through 15, skipping rows with no BrowserViewHolder tag
   * or whose index falls past the list end.
   */
  private void displayList(AbsListView view) {
	int first = view.getFirstVisiblePosition();
	int count = view.getChildCount();
	for (int i = 0; i < count; i++) {
        View v = view.getChildAt(i);
        Object holder = v.getTag();
        if (v.getTag() == null)
            continue;
        if (!(holder instanceof BrowserViewHolder))
            continue;
        BrowserViewHolder vh = (BrowserViewHolder) holder;
        if (ba == null) {
            continue;
        }
        if (ba.list == null) {
            continue;
        }
        if (first + i >= ba.list.size()) {
            continue;
        }
        FsInfo fsInfo = ba.list.get(first + i);
        // Image files get a server thumbnail URL from the adapter; the icon view is tagged with
        // "icon" plus the file id before ImageLoader fills it. Any exception leaves the row's
        // current icon in place.
        if(fsInfo.icon == R.drawable.icon_file_image)
        {
        	try{
        	String snapShotUrl = ba.getThumbnailUrl(apicfg, Long.valueOf(vh.getFid()), 1);
            vh.icon.setTag("icon"+vh.getFid());
            ImageLoader.getInstance().displayImage(snapShotUrl, vh.icon);
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
        else if(fsInfo.icon == R.drawable.icon_file_video)
        {
        	// Video snapshots use a web-relay URL whose path carries the token and the Base64 form
        	// of "fi=<fid>,pv=1", with the session id passed as the dis query parameter.
        	try{
        		String str = "fi="+vh.getFid()+",pv=1";
            	String base64Str = Base64.encodeToBase64String(str);
            	String snapShotUrl = "https://"+apicfg.getWebRelay()+"/webrelay/getvideosnapshot/"+
            		apicfg.getToken()+"/"+URLDecoder.decode(base64Str)+".jpg?dis="+ApiCookies.sid+"&ecd=1";
            	vh.icon.setTag("icon"+vh.getFid());
            	ImageLoader.getInstance().displayImage(snapShotUrl, vh.icon);
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
        else{
        // Other entries use their own icon resource, except share collections, which are drawn
        // with the folder icon.
        if (fsInfo != null && vh.icon != null) {
            if (fsInfo.entryType == FsInfo.EntryType.ShareCollection) {
                vh.icon.setImageResource(R.drawable.icon_folder);
            } else {
                vh.icon.setImageResource(fsInfo.icon);
            }
        }
        }
        // Folders are forced to the folder icon after the branches above, overriding whatever
        // those branches set.
        if (fsInfo.entryType == FsInfo.EntryType.Folder) {
            vh.icon.setImageResource(R.drawable.icon_folder);
        }
    }
}
	    /**
	     * Builds a bottom-sheet dialog showing a title, a thumbnail and the action list; its peek
	     * height is half the screen, e.g. a 1920-pixel-high display peeks 960 pixels. The dialog
	     * is stored in listMenuBottomSheetDialog but not shown here.
	     */
	    protected void initListMenuBottomSheet(String listMenuTitle,List<IconContextMenuItem> iconContextMenuItemList,int thumbRes){
	    	DisplayMetrics metrics = new DisplayMetrics();
	  	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	  	    int peekHeight = metrics.heightPixels/2;

	    	// create view + a few custom components inside
	    	View bottomSheet = getLayoutInflater().inflate(R.layout.item_menu_bottom_sheet_page, null, false);

	        // Get the title component
	    	TextView listMenuBottomSheetItemTitle = (TextView) bottomSheet.findViewById(R.id.listMenuBottomSheetItemTitle);
	        listMenuBottomSheetItemTitle.setText(listMenuTitle);

	        ImageView listMenuBottomSheetItemImg = (ImageView) bottomSheet.findViewById(R.id.listMenuBottomSheetItemImg);
	        listMenuBottomSheetItemImg.setImageResource(thumbRes);

	        // The sheet view must be handed to the dialog before getParent is read: the dialog
	        // wraps it in a container that carries the BottomSheetBehavior and CoordinatorLayout
	        // parameters used below.
	        bottomSheet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    	// create a bottom sheet dialog
	    	listMenuBottomSheetDialog = new BottomSheetDialog(this);
	    	// pass the view to bottom sheet
	    	listMenuBottomSheetDialog.setContentView(bottomSheet);

	    	// get reference to the parent
	    	View parentView = (View) bottomSheet.getParent();
	    	BottomSheetBehavior behavior = BottomSheetBehavior.from(parentView);
	    	bottomSheet.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	    	// set peekHeight to half of the screen height
	    	behavior.setPeekHeight(peekHeight);
	    	// setup coordinator layout behavior
	    	CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) parentView.getLayoutParams();
	    	// Pins the sheet container to the top-centre of the coordinator layout.
	    	lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
	    	parentView.setLayoutParams(lp);
	    	initListMenuActionRecyclerView(bottomSheet, iconContextMenuItemList);
	    }
	   
	    /**
	     * Fills the sheet's RecyclerView with the menu items through a vertical
	     * LinearLayoutManager; the adapter is kept in listMenuBottomSheetAdapter.
	     */
	    protected void initListMenuActionRecyclerView(View bottomSheet,List<IconContextMenuItem> iconContextMenuItemList){

	    	RecyclerView recyclerView = (RecyclerView) bottomSheet.findViewById(R.id.listMenuBottomSheetPageView);
			listMenuBottomSheetAdapter = new ListMenuBottomSheetAdapter(this, R.layout.item_menu_bottom_sheet_list, iconContextMenuItemList, true, false);

			LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			layoutManager.setAutoMeasureEnabled(true);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.setFocusable(false);
			recyclerView.setAdapter(listMenuBottomSheetAdapter);
	    }
  @Override
  protected void setMenuResource() {
    // Sets menuResource to -1 for this screen, the same value onItemClick resets it to.
    menuResource = -1;
  }

  @Override
  protected void actionMenuItem(int itemId) {
    // While the adapter is in select mode any menu item acts as a back action, leaving selection
    // mode or moving up one folder, instead of running the item's own action.
    if (ba != null) {
      if (((BrowseAdapter) ba).isSelectmode()) {
        this.backFunction(null);
        return;
      }
    }

    super.actionMenuItem(itemId);
  }

  /**
   * Dispatches a context-menu pick by the menu item's icon resource first, then by its title for
   * the two direct-share kinds; arrayIdx indexes the current adapter list, so the list must not
   * have been rebuilt since the menu opened.
   */
  @Override
  public void contextMenuActionPerform(int drawableResId, String title,
      int arrayIdx){
    FsInfo fsInfo = ba.list.get(arrayIdx);
    if (drawableResId == R.drawable.icon_menu_download_operating) {
      if (fsInfo.entryType == FsInfo.EntryType.File) {
        fileDownloadProcess(this, fsInfo);
      } else if (fsInfo.entryType == FsInfo.EntryType.Folder) {
        folderDownloadProcess(this, apicfg, (BrowseAdapter) ba, arrayIdx);
      }
    } else if (drawableResId == R.drawable.icon_menu_starred) {
      // Toggles the star mark; on success the list is rebuilt from the offline database so it
      // matches the new mark.
      new MarkTask(ResultStarTagActivity.this, apicfg, ba, arrayIdx) {
        protected void successStarMark() {
          super.successStarMark();
          refreshData(null);
        };
      }.execute((Void) null);
    } else if (drawableResId == R.drawable.icon_menu_link) {
      new ShareEarlyTypeFunctionHandler(ResultStarTagActivity.this, apicfg, ba).goShareFunction(arrayIdx);
    } else if (drawableResId == R.drawable.icon_menu_default) {
      new SetDefaultUploadFolderTask(ResultStarTagActivity.this, apicfg,
          (BrowseAdapter) ba, arrayIdx).execute((Void) null);
    } else if (drawableResId == R.drawable.icon_menu_rename) {
      if (fsInfo.entryType == FsInfo.EntryType.File) {
        inputFileNameDialog.showCloudFileRenameDialog(apicfg,
            (BrowseAdapter) ba, arrayIdx, null);
      } else if (fsInfo.entryType == FsInfo.EntryType.Folder) {
        inputFileNameDialog.showCloudFolderRenameDialog(apicfg,
            (BrowseAdapter) ba, arrayIdx);
      }
    } else if (drawableResId == R.drawable.icon_menu_delete) {
      if (fsInfo.entryType == FsInfo.EntryType.Folder) {
        showFolderRemoveDialog(ResultStarTagActivity.this, apicfg,
            (BrowseAdapter) ba, arrayIdx);
      } else {
        showRemoveDialog(ResultStarTagActivity.this, apicfg,
            (BrowseAdapter) ba, arrayIdx);
      }
    } else if (drawableResId == R.drawable.icon_menu_open) {
      // Opens the locally cached copy when its file exists; otherwise the file is downloaded and
      // opened with the task flagged as offline.
      String path = fsInfo.localFilePath;
      File f = new File(path);
      if (f.exists()) {
        goOfflineExistView(f, fsInfo);
      } else {
        DownloadAndOpenTask2 downloadAndOpenTask2 = new DownloadAndOpenTask2(
            ResultStarTagActivity.this, 0, apicfg,
            Long.valueOf(fsInfo.id).longValue(), fsInfo.display, fsInfo.fsize,
            fsInfo.fileUploadTime);
        downloadAndOpenTask2.setOffline(true);
        downloadAndOpenTask2.execute((Void) null);
      }
    }
      else if (title.equals(this.getString(R.string.title_sharing_type_public))) {
		    AclVo aclvo;
			    aclvo = new AclVo(fsInfo.entryType == FsInfo.EntryType.Folder , fsInfo.id, false, false, false, null, null, false, null, -999L);
			directShare(apicfg, aclvo, fsInfo);
	  } else if(title.equals(this.getString(R.string.title_sharing_type_public_collaboration))) {
		    // Public collaboration share: the ACL list holds only the current user with the app's
		    // default privilege, and the last value is 500L*1024*1024 = 524,288,000 bytes.
		    AclVo aclvo;
		    ArrayList<Acl> alist = new ArrayList<Acl>();
		    Acl acl = new Acl(apicfg.userid,ASUSWebstorage.defaultPrivilege);
		    alist.add(acl);
		    aclvo = new AclVo(fsInfo.entryType == FsInfo.EntryType.Folder , fsInfo.id, false, false, false, null, null, true, alist, 500L*1024*1024);
		    directShare(apicfg, aclvo, fsInfo);
	  }
  }
  /**
   * Rebuilds the list for the top of idQueue: FIRST_PAGE loads starred offline items, any other
   * entry loads the offline children of that folder id, both through helpers named for leaving out
   * virus-flagged items. The Home button acts as back whenever the stack is deeper than one entry,
   * and an empty stack leaves the current list untouched.
   */
  private void showListItems() {
    if (idQueue.isEmpty())
      return;
    if (idQueue.size() > 1) {
      super.setHomeIsBack(true);
    } else {
      super.setHomeIsBack(false);
    }
    String fid = idQueue.get(idQueue.size() - 1);
   
    ArrayList<OfflineItem> orgSubItems = null;
    if (fid.equals(FIRST_PAGE)) {
      orgSubItems = OfflineFileListHelper.getAlignStarMarkOfflineNotVirusList(
          ResultStarTagActivity.this, apicfg.userid, apicfg.deviceId);
    } else {
      orgSubItems = OfflineFileListHelper.getAlignParentOfflineNotVirusList(
          ResultStarTagActivity.this, fid, apicfg.userid, apicfg.deviceId);
    }
    ArrayList<FsInfo> subItems = new ArrayList<FsInfo>();
    if (orgSubItems != null) {
      for (int i = 0; i < orgSubItems.size(); i++) {
        subItems.add(orgSubItems.get(i).changeToFsInfo());
      }
    }
    // A new BrowseAdapter is made on every call, which is why refreshData only needs to clear the
    // old adapter's hm map.
    ba = new BrowseAdapter(ResultStarTagActivity.this, R.layout.item_main_browse,
        subItems, apicfg, false, null, false);
    ((BrowseAdapter) ba).setOfflineUse(true);
    setListAdapter(listView, ba, getEmptyMsgView());
  }

  private void idQueuePush(String fid) {
    idQueue.add(fid);
  }

  /**
   * Pops the top entry; popping FIRST_PAGE empties the stack, so the guarded finish() then closes
   * the activity.
   */
  private void idQueuePop() {
    String id = idQueue.remove(idQueue.size() - 1);
    if (id.equals(FIRST_PAGE)) {
      finish();
    }
  }

  /**
   * Asks for confirmation before FileRemoveTask runs. Saved-search entries show the name parsed by
   * Search from their display text, and other entries show the display text as it is.
   */
  private void showRemoveDialog(Context ctx, ApiConfig apicfg,
      BrowseAdapter ba, int arrayIdx) {
    String deleteMsg;
    if (ba.list.get(arrayIdx).entryType == FsInfo.EntryType.SavedSearch) {
      deleteMsg = String.format(ctx.getString(R.string.dialog_delete_confirm),
          new Search(ba.list.get(arrayIdx).display)
              .getName());
    } else {
      deleteMsg = String.format(ctx.getString(R.string.dialog_delete_confirm),
          ba.list.get(arrayIdx).display);
    }
    AlertDialogComponent.showMessage(ctx, ctx.getString(R.string.long_click_delete), deleteMsg,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            new FileRemoveTask(ctx, apicfg, ba, arrayIdx).execute((Void) null);
          }
        }, null);
  }

  /**
   * Same confirmation for folders; the folder id is read from the adapter when the user confirms,
   * not when the dialog opens.
   */
  private void showFolderRemoveDialog(Context ctx, ApiConfig apicfg,
      BrowseAdapter ba, int arrayIdx) {
    String deleteMsg = String.format(
        ctx.getString(R.string.dialog_delete_confirm), ba.list.get(arrayIdx).display);
    AlertDialogComponent.showMessage(ctx, ctx.getString(R.string.long_click_delete), deleteMsg,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            new FolderRemoveTask(ctx, apicfg, ba.getItem(arrayIdx).id, ba,
                arrayIdx).execute((Void) null);
          }
        }, null);
  }

  /**
   * Downloads a file, reusing the open-cache copy when it matches. The extension is the text after
   * the last dot, lower-cased, and only when the dot is not the first character: "Report.PDF"
   * gives "pdf", ".profile" gives "".
   */
  private void fileDownloadProcess(Context context, FsInfo downloadFs) {
    String fileName = downloadFs.display;
    int dotIdx = fileName.lastIndexOf(".");
    String extName = "";
    if (dotIdx > 0) {
      extName = fileName.substring(dotIdx + 1).toLowerCase();
    }

    long lastwritetime = 0;
    try {
      // The server time is in seconds and is scaled to milliseconds to match File.lastModified; if
      // it cannot be parsed it stays 0.
      lastwritetime = Long.valueOf(downloadFs.attribute.getLastwritetime()) * 1000;
    } catch (Exception ex) {

    }
    // Cache name is id.time.ext, e.g. id 123, time 1500 seconds and "pdf" give "123.1500000.pdf".
    File offlineOpenFile = new File(ExternalStorageHandler.getOpenCacheRoot(),
        downloadFs.id + "." + lastwritetime + "." + extName);
    // 如果openfile存在且lastmodifidtime相同能Fsinfo則下載openfile
    if (offlineOpenFile.length() == downloadFs.fsize
        && offlineOpenFile.lastModified() == lastwritetime) {
      downloadOfflineFile(context, downloadFs, offlineOpenFile.getAbsolutePath());
      return;
    } else {
      if (ASUSWebstorage.haveInternet()) {
        // API 21 and above pick a destination with the document-tree picker and finish in
        // onActivityResult; older versions hand the file details to FolderActivity instead. Both
        // paths need a network connection, otherwise a server-failure toast is shown.
        if (Build.VERSION.SDK_INT >= 21) {
          Intent intentForSAF;
          tmpDownloadFs = null;
          intentForSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
          intentForSAF
              .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                  | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                  | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                  | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
          // Must be set before the picker starts, since onActivityResult reads it to build the
          // download item.
          tmpDownloadFs = downloadFs;
          startActivityForResult(intentForSAF, REQUEST_CODE_DOWNLOAD);
        } else {
          Intent intentForFolderSelect = new Intent();
          intentForFolderSelect.putExtra("fi.display", downloadFs.display);
          intentForFolderSelect.putExtra("fi.id",
              Long.valueOf(downloadFs.id));
          intentForFolderSelect.putExtra("fi.si", downloadFs.fsize);
          intentForFolderSelect.putExtra("fi.fileUploadTime",
              Long.valueOf(downloadFs.fileUploadTime));
          intentForFolderSelect.setClass(context, FolderActivity.class);
          startActivity(intentForFolderSelect);
        }
      } else {
        Toast.makeText(context.getApplicationContext(),
            R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Folder download follows the same split as file downloads, with its own request code so
   * onActivityResult starts a folder task instead of a single-file one.
   */
  private void folderDownloadProcess(Context context, ApiConfig apicfg,
      BrowseAdapter ba, int arrayIdx) {
    if (ASUSWebstorage.haveInternet()) {
      if (Build.VERSION.SDK_INT >= 21) {
        android.content.Intent intentForSAF;
        tmpDownloadFs = null;
        intentForSAF = new android.content.Intent(
            Intent.ACTION_OPEN_DOCUMENT_TREE);
        intentForSAF
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        tmpDownloadFs = ba.list.get(arrayIdx);
        startActivityForResult(intentForSAF, REQUEST_CODE_DOWNLOAD_FOLDER);
      } else {
        Intent intent = new Intent();
        FsInfo fsInfo = ba.list.get(arrayIdx);
        intent.putExtra("fi.display", fsInfo.display);
        intent.putExtra("fi.id", Long.valueOf(fsInfo.id));
        intent.putExtra("fi.si", fsInfo.fsize);
        intent.putExtra("fi.fileUploadTime", Long.valueOf(fsInfo.fileUploadTime));
        intent.putExtra("fi.entryType", fsInfo.entryType.getInt());
        intent.putExtra("fi.entryType", 1);
        intent.setClass(context, FolderActivity.class);
        startActivity(intent);
      }
    } else {
      Toast.makeText(context.getApplicationContext(),
          R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Used when a matching cache copy exists; on API below 21 the cached path goes to FolderActivity
   * in the offlineFile extra.
   */
  private void downloadOfflineFile(Context context, FsInfo downloadFs,
      String offlineFilePath) {
    if (Build.VERSION.SDK_INT >= 21) {
      android.content.Intent intentForSAF;
      tmpDownloadFs = null;
      intentForSAF = new android.content.Intent(
          Intent.ACTION_OPEN_DOCUMENT_TREE);
      intentForSAF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
          | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
          | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
          | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
      tmpDownloadFs = downloadFs;
      startActivityForResult(intentForSAF, REQUEST_CODE_DOWNLOAD);
    } else {
      Intent intentForFolderSelect = new Intent();
      intentForFolderSelect.putExtra("fi.display", downloadFs.display);
      intentForFolderSelect.putExtra("fi.id",
          Long.valueOf(downloadFs.id));
      intentForFolderSelect.putExtra("fi.si", downloadFs.fsize);
      intentForFolderSelect.putExtra("offlineFile", offlineFilePath);
      intentForFolderSelect.setClass(context, FolderActivity.class);
      startActivity(intentForFolderSelect);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Handles only a successful pick for the two download request codes; a cancelled picker or any
    // other request code is ignored.
    if(resultCode == RESULT_OK && (requestCode == REQUEST_CODE_DOWNLOAD ||requestCode == REQUEST_CODE_DOWNLOAD_FOLDER))
    {
      Uri uri = data.getData();
      if (Build.VERSION.SDK_INT >= 19) {
        int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Keeps access to the chosen tree across restarts so the download can write there after
        // this activity is gone.
        getContentResolver().takePersistableUriPermission(uri, takeFlags);
      }
      DownloadItem item = new DownloadItem();
      switch (requestCode) {
        // download
        case REQUEST_CODE_DOWNLOAD:
          // The status checks run in order and each overwrites the last, so infected beats
          // privacy-suspect, which beats privacy-risk: an item flagged both risky and infected
          // ends up ISINFECTED.
          item.fileid = Long.valueOf(tmpDownloadFs.id);
          item.userid = apicfg.userid;
          item.homeid = apicfg.deviceId;
          item.filename = tmpDownloadFs.display;
          item.size = tmpDownloadFs.fsize;
          item.fileuploadtime = tmpDownloadFs.fileUploadTime;
          item.areaid = 0;
          if (tmpDownloadFs.isprivacyrisk != false) {
            item.status = DownloadItem.PRIVACY_RISK;
          }
          if (tmpDownloadFs.isprivacysuspect != false) {
            item.status = DownloadItem.PRIVACY_SUSPECT;
          }
          if (tmpDownloadFs.isinfected != false) {
            item.status = DownloadItem.ISINFECTED;
          }
          // Remembers the chosen destination and marks the service's download type (1 for a file,
          // 2 for a folder) before the task queues the work.
          ASUSWebstorage.lastDownloadPath = uri.toString();
          DownloadService.downloadType = 1;
          (new AddDownloadTask(this, uri.toString(), item, apicfg.userid,
              item.filename)).execute((Void) null);
          break;
        // folderDownload
        case REQUEST_CODE_DOWNLOAD_FOLDER:
          // The folder task takes an array, so the single folder is wrapped in a one-element
          // array; ownerId and privilege come from the base activity.
          final FsInfo[] fsInfo = new FsInfo[1];
          fsInfo[0] = tmpDownloadFs;
          ASUSWebstorage.lastDownloadPath = uri.toString();
          DownloadService.downloadType = 2;
          FolderDownloadProcessTask downloadTask = new FolderDownloadProcessTask(
              this, 0, apicfg, fsInfo, uri.toString(),
              ownerId, privilege) {
            @Override
            protected void onGetAllDownloadList(List<DownloadItem> list) {
              super.onGetAllDownloadList(list);
            }
          };
          downloadTask.execute((Void) null);
          break;
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back runs the stack-aware backFunction first, then the default handling, which calls
    // finish(); the guarded finish only closes once the stack is empty or the activity was paused.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backFunction(null);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (ba != null) {
      if (ba.list != null) {
        final FsInfo fsInfo = ba.list.get(position);
        if (fsInfo.entryType == FsInfo.EntryType.File) {
          String path = fsInfo.localFilePath;
          File f = new File(path);
          if (f.exists()) {
            goOfflineExistView(f, fsInfo);
          } else {
            ((ASUSWebstorage) getApplicationContext()).playList = ba.list;
            ((ASUSWebstorage) getApplicationContext()).playIdx = position;
            ((ASUSWebstorage) getApplicationContext()).playArea = 0;
            new GoFilePreviewTask(ResultStarTagActivity.this, apicfg, fsInfo,
                null).execute((Void) null);
          }
        } else {
          if (fsInfo.entryType == FsInfo.EntryType.Folder) {
            idQueuePush(fsInfo.id);
            showListItems();
          }
        }
        // Resets the menu resource and rebuilds the action bar, since the depth, and so the
        // Home-as-back state, may have changed.
        menuResource = -1;
        supportInvalidateOptionsMenu();
      }
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view,
      int position, long id) {
    // Returning false leaves long presses unconsumed, so no long-click action happens here.
    return false;
  }

  @Override
  public void finish() {
    if (idQueue.size() < 1 || isSuperFinish) {
      super.finish();
    }
  }

  @Override
  protected void setOrgMenuResource() {
    orgMenuRes = -1;
  }

  @Override
  public void backFunction(View v) {
    if (idQueue.size() >= 1) {
      Log.e(TAG, "" + idQueue.size());
      idQueuePop();
      showListItems();
      if (idQueue.size() == 1) {
        supportInvalidateOptionsMenu();
      }
    } else {
      Log.e(TAG, "" + idQueue.size());
      this.finish();
    }
  }

  /**
   * Opens the local file with the trimmed display name.
   */
  private void goOfflineExistView(File f, FsInfo fsInfo) {
    ASUSWebstorage.openFile(ResultStarTagActivity.this, f, fsInfo.display.trim());
  }

	@Override
	public void onMenuClick(int arrayIdx) {
		List<FsInfo> fileList = ba != null ? ba.list : null;
		FsInfo fsInfo = fileList.get(arrayIdx);
		boolean IsPrivacyOpen = false;
		if (fsInfo.entryType == FsInfo.EntryType.Folder) {
			if (ASUSWebstorage.getAccSetting(apicfg.userid).quickUploadFolder == Long
					.parseLong(fsInfo.id)) {
				showDefaultUploadFolderContextMenu(arrayIdx);
			} else {
				showFolderContextMenu(arrayIdx);
			}
		} else if (fsInfo.entryType == FsInfo.EntryType.File
				&& fsInfo.entryType != FsInfo.EntryType.NUll) {
			if (fsInfo.isinfected) {
				showInfectedFileContextMenu(arrayIdx);
				return;
			}
			if (fsInfo.isprivacyrisk || fsInfo.isprivacysuspect) {
				IsPrivacyOpen = true;
				showFileContextMenu(arrayIdx, IsPrivacyOpen);
				return;
			}
			DownloadItem findDownloadItem = DownloadQueueHelper
					.getDownloadQueueItemByFileId(this, apicfg.userid,
							apicfg.deviceId, Long.valueOf(fsInfo.id));
			if (findDownloadItem != null) {
				if (findDownloadItem.status != DownloadModel.DownloadStatus.Success
						.getInt()) {
					Intent gotoDownloadQueueIntent = new Intent();
					gotoDownloadQueueIntent.setClass(this,
							DownloadQueueActivity.class);
					startActivity(gotoDownloadQueueIntent);
					return;
				}
			}
			// 524,288,000 bytes is 500 × 1024 × 1024; files of that size or larger get the
			// over-cache menu.
			if (fsInfo.fsize >= 524288000L) {
				showOverCacheFileContextMenu(arrayIdx);
			} else {
				showFileContextMenu(arrayIdx, IsPrivacyOpen);
			}
		}
	}
  /**
   * Hooks called by onMenuClick; their bodies are empty in this class.
   */
  protected void showFolderContextMenu(int arrayIdx) {}
  protected void showDefaultUploadFolderContextMenu(int arrayIdx) {}
  protected void showFileContextMenu(int arrayIdx, boolean IsPrivacyOpen) {}
  protected void showOverCacheFileContextMenu(int arrayIdx) {}
  protected void showInfectedFileContextMenu(int arrayIdx) {}
}
