/*
 * Shows one folder's listing in a RecyclerView that can switch between a list and a grid, and
 * turns taps, long presses and per-row buttons into folder navigation, file opening, multi-select
 * and control of the upload queue. browseFolderModel holds the folder on screen and is replaced
 * each time a folder is opened. The adapter, both item decorations and the layout manager are
 * shared by the layout-switching methods, so initList must run after recyclerView is assigned and
 * before any switch or rotation. Navigation and paging requests leave through a
 * RecyclerViewEventListener, and list reloads go through refreshData, which subclasses fill in.
 * Upload actions from the FAB bottom sheet first pass a permission check and then open a picker or
 * capture page; startUploadFileFunction and startUploadMediaFunction turn the returned Uri into
 * UploadItem entries for the upload queue.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore.Images.Media;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.AddCreateUploadTask;
import com.zallenor.asuswebstorage.ansytask.DownloadAndOpenTask2;
import com.zallenor.asuswebstorage.ansytask.GoFilePreviewTask;
import com.zallenor.asuswebstorage.ansytask.LoginTask;
import com.zallenor.asuswebstorage.handler.entity.CheckPrivilege;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.model.BrowseFolderModel;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.model.InputFileNameDialog;
import com.zallenor.asuswebstorage.offlineaction.OfflineItem;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.OfflineFileListHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.AnalyticsUtility;
import com.zallenor.asuswebstorage.utility.DateUtility;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.asuswebstorage.utility.MediaUtility;
import com.zallenor.asuswebstorage.utility.PermissionUtil;
import com.zallenor.asuswebstorage.utility.ScreenUtilily;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.view.BaseDrawerFabInterface;
import com.zallenor.asuswebstorage.view.BottomSheetListItemHelper;
import com.zallenor.asuswebstorage.view.capture.AudioActivity;
import com.zallenor.asuswebstorage.view.capture.NoteActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.component.FsMenuBottomSheet;
import com.zallenor.asuswebstorage.view.component.FsMenuComponent;
import com.zallenor.asuswebstorage.view.component.SnackBarComponent;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivityUtility;
import com.zallenor.asuswebstorage.view.navigate.DividerGridItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.DividerListItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.FsInfoRecyclerViewAdapter;
import com.zallenor.asuswebstorage.view.navigate.action.RemoveAction;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * context, baseDrawerActivity, accSetting, materialDialogComponent, permissionUtil and
 * inputFileNameDialog are used throughout but are not declared here, so they come from
 * BaseFragment; most methods assume onCreateView has already set context and baseDrawerActivity.
 */
public class BrowseFragment extends BaseFragment {
	public static final String TAG = "BrowseFragment";

	/**
	 * Made visible by showEmptyView; when emptyImage is also set, setOrientationEmptyView resizes
	 * that image on rotation.
	 */
	protected View emptyView;
	protected ImageView emptyImage;
	protected View fragmentView;
	/**
	 * Folder id given to every UploadItem and sample document created here; setUploadFolder sets
	 * it to 0 for the home root, -3 for the backup root, or the parsed numeric id otherwise.
	 */
	protected long uploadFolder = 0;
	/**
	 * Passed unchanged into each UploadItem and sample-document upload; nothing in this class
	 * changes it from 0.
	 */
	protected int isGroupware = 0;
	/**
	 * Cache of the display mode: 0 means not yet read, 1 is list and 2 is grid; getViewMode fills
	 * it from preferences on first use and switchViewToListOrGrid updates it.
	 */
	private int viewMode = 0;
	protected boolean isSameActivity;
	protected ListView listView;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected RecyclerView recyclerView;
	protected DividerGridItemDecoration gridItemDecoration;
	protected DividerListItemDecoration listItemDecoration;
	protected FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter;
	protected String[] itemArray;
	/**
	 * Guard for the load-more handlers, so a second request is not sent while a page is loading.
	 * Only set to true in this class. While it is true, taps in select mode go to
	 * recyclerViewClickAction rather than toggling selection.
	 */
	protected boolean isBrowsingMore = false;
	protected boolean isCircle;
	protected BrowseFolderModel browseFolderModel;
	protected TypedArray itemIconArray;
	protected boolean useSearch;
	/**
	 * Starts at -1, which no orientation constant equals, so the first configuration change always
	 * runs setOrientationEmptyView.
	 */
	private int oldOrientation = -1;
	/**
	 * Bottom sheet for one row's actions; onItemClick ignores taps while its list menu is showing,
	 * and onPause dismisses it.
	 */
	protected FsMenuBottomSheet fsMenuBottomSheet;
	/**
	 * Bottom sheet opened from the FAB; each upload action dismisses it once permission is
	 * granted, and onPause dismisses it too.
	 */
	protected FsMenuBottomSheet fabMenuBottomSheet;
	protected FsInfo moveInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only on the first call and reused afterwards, so views and fields
		// found from it stay valid when the fragment's view is created again.
		if(fragmentView==null){
			fragmentView = inflater.inflate(R.layout.activity_main_browse_page, container, false);
			// the older browse screens' button row: their click handlers are not on this activity
			fragmentView.findViewById(R.id.browse_buttons).setVisibility(View.GONE);
		}
		//not to do this twice

		context=getActivity();
		// The host activity must be a BaseDrawerActivity, or this cast throws ClassCastException;
		// nearly every method reads browse type, API config and FAB state through this reference.
		baseDrawerActivity=(BaseDrawerActivity) getActivity();
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(fsMenuBottomSheet!=null){
			fsMenuBottomSheet.dismissListBottomSheet();
		}
		if(fabMenuBottomSheet!=null){
			fabMenuBottomSheet.dismissAddBottomSheet();
		}

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// For any browse type other than these six, the grid is rebuilt with the span count for
		// the new orientation. fsInfoRecyclerViewAdapter is dereferenced here, so initList must
		// have run before a rotation reaches this line.
		if (baseDrawerActivity.nowBrowseType != -517
				&& baseDrawerActivity.nowBrowseType != -519
				&& baseDrawerActivity.nowBrowseType != -520
				&& baseDrawerActivity.nowBrowseType != -529
				&& baseDrawerActivity.nowBrowseType != -530
				&& baseDrawerActivity.nowBrowseType != -531) {

			setOrientationRecyclerView(newConfig.orientation, fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());
		}
		// The empty view is resized only when the orientation really changed, not on other
		// configuration changes such as a keyboard or locale change.
		if (oldOrientation != newConfig.orientation) {

			setOrientationEmptyView(newConfig.orientation);
			oldOrientation = newConfig.orientation;
		}
	}

	/**
	 * Portrait lets the empty image take its natural size. Landscape caps it to a third of each
	 * screen dimension, so a 2400 by 1080 screen gives an 800 by 360 image. Does nothing until
	 * showEmptyView has set emptyImage.
	 */
	private void setOrientationEmptyView(int orientation){
		if(emptyView!=null&&emptyImage!=null) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT){
				ViewGroup.LayoutParams emptyImgParam = emptyImage.getLayoutParams();
				emptyImgParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				emptyImgParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				emptyImage.setLayoutParams(emptyImgParam);
			} else{
				ViewGroup.LayoutParams emptyImgParam = emptyImage.getLayoutParams();
				emptyImgParam.width = ScreenUtilily.getScreenWidth(context) / 3;
				emptyImgParam.height = ScreenUtilily.getScreenHeight(context) / 3;
				emptyImage.setLayoutParams(emptyImgParam);
			}
		}

	}
	/**
	 * Builds both decorations up front so that later mode switches can remove one and add the
	 * other by reference. The grid decoration's span count is taken from the current orientation.
	 */
	protected void initList(){
		listItemDecoration = new DividerListItemDecoration(context, DividerItemDecoration.VERTICAL);
		//設定grid與list的divider
		gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(getResources().getConfiguration().orientation);

		// The stored mode picks the starting layout: 1 gets a vertical LinearLayoutManager with
		// the list divider, and any other value gets a grid with the grid divider.
		int recyclerMode = SharedPreferencesUtility.getRecyclerViewMode(context);
		fsInfoRecyclerViewAdapter = new FsInfoRecyclerViewAdapter(context,new ArrayList<FsInfo>(),baseDrawerActivity.apiConfig,recyclerMode);
		fsInfoRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
		fsInfoRecyclerViewAdapter.setDisplayEventHandler(recyclerViewItemDisplayHandler);

		// 1 = list mode, 2 = grid mode
		if (fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
			setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, new LinearLayoutManager(context), null, null, listItemDecoration);
		} else {

			setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, 0, null, getNewGridLayoutManager(getResources().getConfiguration().orientation), null, gridItemDecoration);

		}

	}


	/**
	 * Toggles between list (1) and grid (2), stores the new mode under "RecyclerViewMode" in the
	 * "aws" preferences, and sets the menu icon to the mode a further tap would switch to. Ignored
	 * in multi-select mode so that the selection rebinding is not disturbed.
	 */
	protected void switchViewToListOrGrid(MenuItem item){
		if(baseDrawerActivity.isMultiMode){
			return;
		}
		int newRecyclerViewMode;
		if (fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
			newRecyclerViewMode = 2;
		} else {
			newRecyclerViewMode = 1;
		}
		viewMode =newRecyclerViewMode;
		switchRecyclerViewMode(newRecyclerViewMode);
		new SharedPreferencesUtility(context,"aws").setIntegerValue("RecyclerViewMode",newRecyclerViewMode);
		if (fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
			item.setIcon(R.drawable.icon_gridview);
		} else {
			item.setIcon(R.drawable.icon_listview);
		}
	}

	/**
	 * Lazily loads the mode from preferences the first time, while viewMode is still 0; after that
	 * it returns the cached value, which switchViewToListOrGrid keeps current.
	 */
	public int getViewMode(){
		if(viewMode==0){
			int recyclerMode = SharedPreferencesUtility.getRecyclerViewMode(context);
			viewMode =recyclerMode;
		}
		return viewMode;
	}
	private void switchRecyclerViewMode(int newRecyclerViewMode) {
		LinearLayoutManager linearLayoutManager = null;
		GridLayoutManager gridLayoutManager = null;
		RecyclerView.ItemDecoration addItemDecoration = null;
		RecyclerView.ItemDecoration removeItemDecoration = null;
		// The first visible position is read while the adapter still reports the old mode, because
		// getRecyclerPosition casts the current layout manager according to that mode. Reading it
		// after the mode changes could cast a LinearLayoutManager to GridLayoutManager and throw.
		int recyclerPosition = getRecyclerPosition(fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());
		if (newRecyclerViewMode == 1) {
			//grid改list
			fsInfoRecyclerViewAdapter.setRecyclerViewModeMode(1);
			linearLayoutManager = new LinearLayoutManager(context);//直式linear layout
			removeItemDecoration = gridItemDecoration;//移除grid divider
			addItemDecoration = listItemDecoration;//設定list divider
		} else {
			//list改grid
			fsInfoRecyclerViewAdapter.setRecyclerViewModeMode(2);
			gridLayoutManager = getNewGridLayoutManager(getResources().getConfiguration().orientation);
			removeItemDecoration = listItemDecoration;//移除list divider
			addItemDecoration = gridItemDecoration;//設定grid divider
		}

		// Exactly one of the two layout managers is non-null, so setRecyclerView installs only the
		// one for the new mode, drops the old divider and adds the new one.
		setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, recyclerPosition, linearLayoutManager, gridLayoutManager, removeItemDecoration, addItemDecoration);
	}

	//切換多選模式時
	private void setSelectModeRecyclerView(boolean setSelect){
		// Reattaching the adapter and notifying it rebinds every row, so each row shows or hides
		// its selection control; the first visible row is restored afterwards so the list does not
		// jump.
		int recyclerPosition=getRecyclerPosition(fsInfoRecyclerViewAdapter.getRecyclerViewModeMode());
		fsInfoRecyclerViewAdapter.setIsSelectMode(setSelect);
		fsInfoRecyclerViewAdapter.setAnimation(R.anim.layout_fall_down);
		recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
		fsInfoRecyclerViewAdapter.notifyDataSetChanged();
		recyclerView.scrollToPosition(recyclerPosition);
	}

	/**
	 * Only grid mode depends on orientation, because the span count changes with it; in list mode
	 * nothing is rebuilt. The recorded position defaults to 0 when no adapter exists yet.
	 */
	private void setOrientationRecyclerView(int orientation,int recyclerViewModeMode){
		LinearLayoutManager linearLayoutManager = null;
		GridLayoutManager gridLayoutManager = null;
		RecyclerView.ItemDecoration addItemDecoration = null;
		RecyclerView.ItemDecoration removeItemDecoration = null;
		int recyclerPosition = 0;
		if (fsInfoRecyclerViewAdapter != null) {
			recyclerPosition = getRecyclerPosition(recyclerViewModeMode);
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			//直式
			if (recyclerViewModeMode == 2) {
				//grid
				gridLayoutManager = getNewGridLayoutManager(orientation);//直式grid layout
				removeItemDecoration = gridItemDecoration;
				// The field is replaced with the new decoration, so that the next switch or
				// rotation removes the one now attached and not an older one.
				addItemDecoration = gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(orientation);
			}
		} else {
			//橫式
			if (recyclerViewModeMode == 2) {
				gridLayoutManager = getNewGridLayoutManager(orientation);//橫式grid layout
				removeItemDecoration = gridItemDecoration;
				addItemDecoration = gridItemDecoration = (DividerGridItemDecoration) getNewGridDecoration(orientation);
			}
		}

		if (recyclerViewModeMode == 2) {
			setRecyclerView(recyclerView, fsInfoRecyclerViewAdapter, recyclerPosition, linearLayoutManager, gridLayoutManager, removeItemDecoration, addItemDecoration);
		}
	}

	/**
	 * Span count by device and orientation: phone 2 in portrait and 3 in landscape, tablet 4 and
	 * 6. getNewGridDecoration must use the same counts for the dividers to line up.
	 */
	GridLayoutManager getNewGridLayoutManager(final int orientation){
		final GridLayoutManager gridLayoutManager;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			if(BrowseActivityUtility.isPad(baseDrawerActivity)){
				gridLayoutManager = new GridLayoutManager(context,4);
			}else{
				gridLayoutManager = new GridLayoutManager(context,2);
			}
		} else{
			if(BrowseActivityUtility.isPad(baseDrawerActivity)){
				gridLayoutManager = new GridLayoutManager(context,6);
			}else{
				gridLayoutManager = new GridLayoutManager(context,3);
			}
		}
		return gridLayoutManager;
	}

	/**
	 * recyclerViewModeMode must match the layout manager that is attached, or the grid cast
	 * throws. Returns the manager's first visible position, which is -1 when no row is visible.
	 */
	private int getRecyclerPosition(final int recyclerViewModeMode){
		int firstItemPosition = 0;
		if(recyclerViewModeMode==1){
			firstItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		}else{
			firstItemPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		}
		return firstItemPosition;

	}

	/**
	 * The first argument is the column count and must equal getNewGridLayoutManager's span for the
	 * same orientation and device, for example 4 for a tablet in portrait.
	 */
	RecyclerView.ItemDecoration getNewGridDecoration(final int orientation) {
		RecyclerView.ItemDecoration dec;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (BrowseActivityUtility.isPad(baseDrawerActivity)) {
				dec = new DividerGridItemDecoration(4, 10, true);
			} else {
				dec = new DividerGridItemDecoration(2, 10, true);
			}
		} else {
			if (BrowseActivityUtility.isPad(baseDrawerActivity)) {
				dec = new DividerGridItemDecoration(6, 10, true);
			} else {
				dec = new DividerGridItemDecoration(3, 10, true);
			}
		}
		return dec;
	}

	/**
	 * Installs whichever layout manager is non-null, strips old decorations, adds the new one,
	 * then reattaches the adapter and scrolls back. recyclerPosition of 0 or -1 leaves the list at
	 * the top.
	 */
	protected void setRecyclerView(RecyclerView recyclerView, FsInfoRecyclerViewAdapter fsInfoRecyclerViewAdapter
			, int recyclerPosition
			, LinearLayoutManager linearLayoutManager, GridLayoutManager gridLayoutManager,RecyclerView.ItemDecoration removeItemDecoration, RecyclerView.ItemDecoration addItemDecoration) {
		if (linearLayoutManager != null) {
			recyclerView.setLayoutManager(linearLayoutManager);
		}
		if (gridLayoutManager != null) {
			recyclerView.setLayoutManager(gridLayoutManager);
		}
		if (removeItemDecoration != null) {
			recyclerView.removeItemDecoration(removeItemDecoration);
		}
		if (recyclerView.getItemDecorationCount() > 0) {
			for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
				recyclerView.removeItemDecorationAt(i);
			}
		}
		if (addItemDecoration != null) {
			recyclerView.addItemDecoration(addItemDecoration);
		}


		// pause image loading while scrolling
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					AccessLogUtility.showInfoMessage(true, TAG, "restore load image", null);
					Glide.with(context).resumeRequests();
				} else {
					AccessLogUtility.showInfoMessage(true, TAG, "don't load image", null);
					Glide.with(context).pauseRequests();
				}
			}
		});
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(fsInfoRecyclerViewAdapter);
		fsInfoRecyclerViewAdapter.notifyDataSetChanged();
		if (recyclerPosition > 0) {
			recyclerView.scrollToPosition(recyclerPosition);
		}
	}

	/**
	 * Works two ways. With a positive id and progress of 0 or less, or exactly 100, the whole list
	 * is refreshed, but only when the queue item belongs to the folder on screen (the ids are
	 * compared as strings). Otherwise the row view carrying the tag is found and only its progress
	 * bar is updated, so a call with progress 45 sets the bar to 45 without rebinding the list. An
	 * empty tag, or a row that is off screen, does nothing.
	 */
	protected void showUploadingProgress(Context context, long id, int progress, String tag) {
		//進度完成或取消等
		if (id > 0 && (progress <= 0 || progress == 100)) {
			UploadItem item = UploadQueueHelper.getUploadQueueItem(context, id);
			if (fsInfoRecyclerViewAdapter != null && browseFolderModel != null && item != null
					&& String.valueOf(item.uploadFolder).equals(browseFolderModel.getBrowseFolderId())) {
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			}
			return;
		} else if (StringUtility.isEmpty(tag)) {
			//tag等於空白
			return;
		}
		if (fsInfoRecyclerViewAdapter == null) {
			return;
		}
		View view = recyclerView.findViewWithTag(tag);
		if (view == null) {
			return;
		}
		//list模式
		if (fsInfoRecyclerViewAdapter.getRecyclerViewModeMode() == 1) {
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.upload_progressbar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		} else {
			//grid模式
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.item_grid_upload_group);
			relativeLayout.setVisibility(View.VISIBLE);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_grid_upload_progressbar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	//RecyclerView item events
	public FsInfoRecyclerViewAdapter.ClickListener recyclerViewItemClickListener = new FsInfoRecyclerViewAdapter.ClickListener() {
		@Override
		public void onItemClick(int position, View view) {
			// While a row's bottom-sheet menu is open, taps on the list are ignored so that a
			// second action cannot start underneath it.
			boolean tmpshow1=(fsMenuBottomSheet != null && fsMenuBottomSheet.listMenuIsShowing());
			if(tmpshow1){
				return;
			}
			if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getList() != null) {
				// In select mode a tap toggles that row's selection, stores the count on the
				// activity, writes it into the title and rebuilds the options menu. Upload-queue
				// rows cannot be selected.
				boolean tmpshow3=(fsInfoRecyclerViewAdapter.getIsSelectMode()&&!isBrowsingMore);
				if(tmpshow3){
					//isSelectMode=true and isBrowsingMore=false:多選模式挑選
					FsInfo p=fsInfoRecyclerViewAdapter.getList().get(position);
					if(p.isUploadQItem){
						return;
					}
					fsInfoRecyclerViewAdapter.setItemSelect(position);
					baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
					((BaseDrawerActivity) context).getSupportActionBar()
							.setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
					baseDrawerActivity.supportInvalidateOptionsMenu();
				}else{
					recyclerViewClickAction(position);
				}
			}
		}

		@Override
		public boolean onItemLongClick(int position, View view) {
			// Long press needs both a loaded folder and a connection; otherwise a toast is shown
			// and the event is still consumed by returning true.
			if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
				Toast.makeText(context,context.getString(R.string.error_msg_folder_open),Toast.LENGTH_LONG).show();
				return true;
			}
			// The 30 ms vibration runs on its own short thread so that the tap handler does not
			// wait on the vibrator service.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(30);
				}
			});
			thread.start();

			boolean result;
			result = recyclerViewLongClickAction(position);
			return result;
		}

		// In select mode the row's menu button toggles selection exactly as a tap does; outside it
		// the row's menu arrays are loaded through showItemMenu.
		@Override
		public void onButtonClick(int position) {

			if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null || fsInfoRecyclerViewAdapter.getList().size() <= 0) {
				//list null
				return;
			}
			if (fsInfoRecyclerViewAdapter.getIsSelectMode()) {
				fsInfoRecyclerViewAdapter.setItemSelect(position);
				baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();

				((BaseDrawerActivity) context).getSupportActionBar()
						.setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
				baseDrawerActivity.supportInvalidateOptionsMenu();
			} else {
				showItemMenu(position);
			}
		}

		@Override
		public void onUploadStopClick(int position) {
			// Queue controls are ignored while the browse helper reports it is running.
			if( AWSBrowseFolderHelper.getInstance().isRunning ) {
				return;
			}
			// upload queue items are listed with negated ids
			long itemId = Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(position).id) * -1L;
			UploadItem item = UploadQueueHelper.getUploadQueueItem(context, itemId);
			if (item != null && item.status != 0) {
				// Status -2 is written, the application-wide upload list is reloaded from the
				// database so other screens see the change, and the running upload task is paused.
				UploadQueueHelper.updateItemStatus(context, item.idx, -2, item.uploadFileName, item.uploadFileId);
				ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(context, baseDrawerActivity.apiConfig.userid,baseDrawerActivity.apiConfig.deviceId);
				AWSUploader.pauseUploadTask(context);
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onUploadRestartClick(int position) {
			if( AWSBrowseFolderHelper.getInstance().isRunning ) {
				return;
			}
			long itemId=Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(position).id)*-1L;
			UploadItem item = UploadQueueHelper.getUploadQueueItem(context, itemId);
			if (item != null && item.status != 0) {
				// Status -1 is written and the shared upload list reloaded. If nothing is
				// uploading, the top waiting entry (subject to the Wi-Fi-only setting) becomes the
				// current item.
				UploadQueueHelper.updateItemStatus(context, item.idx, -1, item.uploadFileName, item.uploadFileId);
				ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(context, baseDrawerActivity.apiConfig.userid,baseDrawerActivity.apiConfig.deviceId);

				if (AWSUploader.getUploadingItem() == null) {
					//find waiting item
					UploadItem item2 = UploadQueueHelper.getTopUploadQueueItem(context.getApplicationContext(), baseDrawerActivity.apiConfig.userid,baseDrawerActivity.apiConfig.deviceId, SharedPreferencesUtility.isUseWifiLimit(context));
					if (item2 != null) {
						AWSUploader.setUploadingItem(item2);
					}
					// notify must be called while holding the lock's monitor, or it throws
					// IllegalMonitorStateException; the upload task is started only when the flag
					// shows it is not already running, so two tasks are not started.
					synchronized (ASUSWebstorage.uploadTaskLock) {
						if (ASUSWebstorage.uploadTasking == false) {
							ASUSWebstorage.uploadTaskLock.notify();
							AWSUploader.setIsUploading(false);
							AWSUploader.startUploadTask(context,true);
						}
					}
				}
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onUploadCancelClick(int position) {
			if( AWSBrowseFolderHelper.getInstance().isRunning ) {
				return;
			}
			long itemId=Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(position).id)*-1L;
			UploadItem item = UploadQueueHelper.getUploadQueueItem(context, itemId);
			if (item != null && item.status != 0) {
				//檔案未完成
				UploadQueueHelper.removeUploadItem(context, item.idx);
				fsInfoRecyclerViewAdapter.getList().remove(position);
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();

				if (AWSUploader.getUploadingItem() != null) {
					// Only when the cancelled entry is the one being uploaded is the task
					// restarted and woken; cancelling a waiting entry leaves the current upload
					// alone.
					if (item.idx == AWSUploader.getUploadingItem().idx) {
						AWSUploader.restartUploadTask(context);

						synchronized (ASUSWebstorage.uploadTaskLock) {
							if (ASUSWebstorage.uploadTasking == false) {
								ASUSWebstorage.uploadTaskLock.notify();
								AWSUploader.setIsUploading(false);
								AWSUploader.startUploadTask(context,true);
							}
						}
					}
				}
			}
		}

		@Override
		public void onUploadReloadClick(int position) {
			if( AWSBrowseFolderHelper.getInstance().isRunning ) {
				return;
			}
			long itemId=Long.parseLong(fsInfoRecyclerViewAdapter.getList().get(position).id)*-1L;
			UploadItem item = UploadQueueHelper.getUploadQueueItem(context, itemId);
			if (item != null && item.status != 0) {
				//檔案未完成
				UploadQueueHelper.updateTransidAndOffset(context, item.idx, "", 0, "");
				UploadQueueHelper.updateItemStatus(context, item.idx, -1, item.uploadFileName, item.uploadFileId);
				ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(context, baseDrawerActivity.apiConfig.userid,baseDrawerActivity.apiConfig.deviceId);
				if (AWSUploader.getUploadingItem() == null) {
					synchronized (ASUSWebstorage.uploadTaskLock) {
						if (ASUSWebstorage.uploadTasking == false) {
							ASUSWebstorage.uploadTaskLock.notify();
							AWSUploader.setIsUploading(false);
							AWSUploader.startUploadTask(context,true);
						}
					}
				}
				fsInfoRecyclerViewAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onOfflineDownloadCancelClick(String id) {
			Toast.makeText(context,context.getString(R.string.brireria_offline_cancel),Toast.LENGTH_SHORT).show();
			// Removes the offline record for this id and refreshes, so the row no longer shows
			// download progress.
			OfflineFileListHelper.deleteOfflineItem(context, id);
			fsInfoRecyclerViewAdapter.notifyDataSetChanged();
		}

		@Override
		public void onOfflineDownloadRefreshClick(String id) {
			// The existing record is reset to download status 0, deleted from the list, then
			// handed to the offline service and the service is started. A RemoteException is only
			// printed, and the list refreshes either way.
			OfflineItem item = OfflineFileListHelper.getExistOfflineItem(context, id);
			item.downloadStatus = 0;
			OfflineFileListHelper.deleteOfflineItem(context, id);
			try {
				ASUSWebstorage.offlineInterface.addInfoToTaskList(item);
				ASUSWebstorage.offlineInterface.startOfflineTask();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			fsInfoRecyclerViewAdapter.notifyDataSetChanged();
		}
	};

	// loads the next browse page
	public FsInfoRecyclerViewAdapter.DisplayEventHandler recyclerViewItemDisplayHandler = new FsInfoRecyclerViewAdapter.DisplayEventHandler() {
		@Override
		public boolean onLoadMoreEvent() {
			// Advances the page number by one, so page 3 becomes page 4, applies the saved sort,
			// and asks the listener to load it. Returns false in every case.
			if (!isBrowsingMore) {
				isBrowsingMore = true;
				browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, browseFolderModel.getBrowsePage() + 1, ASUSWebstorage.fbPageSize);
				browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
				recyclerViewEventListener.onLoadMore(browseFolderModel);
			}
			return false;
		}
	};

	// loads the next search page
	FsInfoRecyclerViewAdapter.DisplayEventHandler recyclerViewSearchItemDisplayHandler = new FsInfoRecyclerViewAdapter.DisplayEventHandler() {
		@Override
		public boolean onLoadMoreEvent() {
			// Search paging moves by offset rather than page number: with a page size of 50,
			// offset 0 becomes 50 and 50 becomes 100.
			if (!isBrowsingMore) {
				isBrowsingMore = true;
				browseFolderModel.setSearchPaging(ASUSWebstorage.fbPageEnable, browseFolderModel.getSearchOffset() + ASUSWebstorage.fbPageSize, ASUSWebstorage.fbPageSize);
				browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(accSetting.browseSort), BrowseFolderModel.SortDirection.getType(accSetting.browseSortByDesc));
				recyclerViewEventListener.onLoadMore(browseFolderModel);
			}
			return false;
		}
	};

	/**
	 * Opens the tapped row: a folder becomes the new browseFolderModel and is handed to the
	 * listener, a file is opened after the storage permission is granted, and rows of type
	 * BrowseMore, NUll, Separate or Process do nothing.
	 */
	protected void recyclerViewClickAction(final int position) {
		//RecycleView item onclick: open folder or document
		if (position == -1) {
			// -1 is RecyclerView's value for no position, which a tap on a row being removed can
			// report.
			return;
		}
		baseDrawerActivity.hideKeyBoard();

		if (fsInfoRecyclerViewAdapter == null || fsInfoRecyclerViewAdapter.getList() == null
				|| position >= fsInfoRecyclerViewAdapter.getList().size()) {
			return;
		}

		if (fsInfoRecyclerViewAdapter.getIsSelectMode()) {
			return;
		}
		final FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);
		//get the correct permission
		String strContributor = fi.entityModeContributor;
		String strTeamMember = fi.entityModeTeamMember;
		String privilege = fi.privilege;
		// In browse type -521 read access is judged from the activity's browsePermission, not from
		// the tapped item's own privilege.
		if(baseDrawerActivity.nowBrowseType==-521){
			strContributor=baseDrawerActivity.browsePermission.entityModeContributor;
			strTeamMember=baseDrawerActivity.browsePermission.entityModeTeamMember;
			privilege=baseDrawerActivity.browsePermission.privilege;
		}
		CheckPrivilege checkPrivilege = new CheckPrivilege(context, baseDrawerActivity.apiConfig.userid, fi.contributor, fi.owner, privilege);

		// Without read access a toast is shown and nothing is opened, whatever the entry type.
		if(!checkPrivilege.canRead){
			// No permission
			Toast.makeText(context.getApplicationContext(),R.string.access_file_permission_denied,Toast.LENGTH_LONG).show();
			return;
		}
		if (fi.entryType == FsInfo.EntryType.Folder && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
			//open the folder
			if(ASUSWebstorage.haveInternet()){
				// The new model is built from the tapped folder and the current model's id and
				// name, read before the field is overwritten, then set to page 1 with the
				// account's saved sort.
				browseFolderModel = new BrowseFolderModel(baseDrawerActivity.apiConfig, fi, browseFolderModel.getBrowseFolderId(), browseFolderModel.getBrowseFolderName());
				browseFolderModel.setBrowsePaging(ASUSWebstorage.fbPageEnable, 1, ASUSWebstorage.fbPageSize);
				browseFolderModel.setSort(BrowseFolderModel.SortBy.getType(ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid).browseSort), BrowseFolderModel.SortDirection.getType(ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid).browseSortByDesc));
				/*set uploadFolder*/
				setUploadFolder(browseFolderModel.getBrowseFolderId());
				recyclerViewEventListener.goNextPage(browseFolderModel);
			}else {
				materialDialogComponent.showMessage(context.getString(R.string.dialog_svr_err),
						context.getString(R.string.dialog_na_server_fail),
						context.getString(R.string.Btn_confirm));
				materialDialogComponent.show();
			}
		} else if (fi.entryType == FsInfo.EntryType.BrowseMore
				|| fi.entryType == FsInfo.EntryType.NUll
				|| fi.entryType == FsInfo.EntryType.Separate
				|| fi.entryType == FsInfo.EntryType.Process) {
			return;
		} else {
			//open a document
			final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE };
			permissionUtil=new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
				@Override
				public void requestSuccess() {
					//files flagged as privacy risk or infected are not opened
					if(((fi.isprivacyrisk)||(fi.isprivacysuspect)) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm==1){
						materialDialogComponent.showMessage(context.getString(R.string.file_long_click_download_to),
								fi.isprivacyrisk?context.getString(R.string.omniprotect_a_sensitive_nodownload):context.getString(R.string.omniprotect_a_doubts_nodownload),
								context.getString(R.string.Btn_confirm));
						materialDialogComponent.show();
						return;
					}else if(fi.isinfected){
						materialDialogComponent.showMessage(context.getString(R.string.file_long_click_download_to),
								context.getString(R.string.data_infected_download_deny),
								context.getString(R.string.Btn_confirm));
						materialDialogComponent.show();
						return;
					}


					File file = null;
					// A plain file that already has an offline copy on disk is opened from that
					// copy; only when there is none does it go through BrowseActivityUtility.
					if(fi.entryType == FsInfo.EntryType.File){
						OfflineItem offlineItem = OfflineFileListHelper.getExistOfflineItem(context, fi.id);
						if(offlineItem != null) {
							file = new File(offlineItem.path, fi.display);
						}
						if(file != null && file.exists()){
							ASUSWebstorage.openFile(context,file,fi.display.trim());
							return;
						}
					}
					if(ItemFormatUtility.canConvertFormatFunction(fi.display) == ItemFormatUtility.FileTypeModel.DOCUMENT){
						BrowseActivityUtility.openFile(context,baseDrawerActivity.apiConfig,fi);
					} else{
						BrowseActivityUtility.openFile(context,baseDrawerActivity.apiConfig,fi);
					}
				}

				@Override
				public void requestFail(String[] deniedPermission) {
					// On denial a snackbar offers a shortcut to the system settings page, where
					// the permission can be granted by hand.
					SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							GoPageUtil.goSystemSetting(context);
						}
					});
				}
			});
			permissionUtil.requestPermissions();

		}
	}

	/**
	 * Implemented by the host: goNextPage receives the model for a folder that was just tapped,
	 * and onLoadMore receives the same model after its paging has been advanced.
	 */
	public interface RecyclerViewEventListener {
		void goNextPage(BrowseFolderModel browseFolderModel);
		void onLoadMore(BrowseFolderModel browseFolderModel);
	}

	/**
	 * Stays null until setRecyclerViewEventListener is called; the folder-open and load-more paths
	 * call it without a check, so it must be set before the list can be tapped or scrolled to its
	 * end.
	 */
	private RecyclerViewEventListener recyclerViewEventListener = null;
	/**
	 * Always returns true, so a long press never also fires a click. Recent-changes listings and
	 * upload-queue rows never enter multi-select; otherwise the pressed row becomes the first
	 * selection.
	 */
	protected boolean recyclerViewLongClickAction(int position) {
		if (browseFolderModel != null && browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.RecentChanges) {
			//recent changes cannot enter multi-select mode
			return true;
		}

		FsInfo p = fsInfoRecyclerViewAdapter.getList().get(position);
		if (p.isUploadQItem) {
			return true;
		}
		if (fsInfoRecyclerViewAdapter != null && !fsInfoRecyclerViewAdapter.getIsSelectMode()) {
			baseDrawerActivity.isMultiMode = true;
			baseDrawerActivity.setDrawerSlideMenuIcon(0);
			fsInfoRecyclerViewAdapter.setItemSelect(position);
			baseDrawerActivity.multSelectItemCount = fsInfoRecyclerViewAdapter.getItemSelectCount();
			baseDrawerActivity.supportInvalidateOptionsMenu();
			multiSelectFunction();
		}

		return true;
	}

	/**
	 * Loads the menu titles and icons for the row's type into the shared fields used by
	 * initBottomSheet; for types other than Folder and File the arrays from the previous call stay
	 * in place.
	 */
	protected void showItemMenu(final int position) {
		FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);

		//set item list
		if (fi.entryType == FsInfo.EntryType.Folder) {
			itemArray = context.getResources().getStringArray(R.array.folder_item_menu);//menu titles
			itemIconArray = context.getResources().obtainTypedArray(R.array.folder_item_menu_icon);//menu icons
		} else if (fi.entryType == FsInfo.EntryType.File) {
			itemArray = context.getResources().getStringArray(R.array.file_item_menu);//menu titles
			itemIconArray = context.getResources().obtainTypedArray(R.array.file_item_menu_icon);//menu icons
		}
	}

	/**
	 * Requires showItemMenu to have filled itemArray and itemIconArray. Permission comes from the
	 * activity when either the current or the original browse type is -521, which is wider than
	 * the check in recyclerViewClickAction.
	 */
	protected FsMenuBottomSheet initBottomSheet(int position) {
		FsInfo fi = fsInfoRecyclerViewAdapter.getList().get(position);
		//get the correct permission
		String strContributor = fi.entityModeContributor;
		String strTeamMember = fi.entityModeTeamMember;
		String privilege = fi.privilege;
		if(baseDrawerActivity.nowBrowseType==-521||baseDrawerActivity.orgBrowseType==-521){
			strContributor=baseDrawerActivity.browsePermission.entityModeContributor;
			strTeamMember=baseDrawerActivity.browsePermission.entityModeTeamMember;
			privilege=baseDrawerActivity.browsePermission.privilege;
		}
		CheckPrivilege checkPrivilege = new CheckPrivilege(
				context, baseDrawerActivity.apiConfig.userid, fi.contributor, fi.owner,
				privilege);

		List<IconContextMenuItem> menuItems = new BottomSheetListItemHelper(baseDrawerActivity, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter.getList().get(position), 3, baseDrawerActivity.nowBrowseType)
				.contextMenuItemCreate(browseFolderModel,itemArray, itemIconArray, checkPrivilege, fi.isBulletin);
		FsMenuBottomSheet fsMenuBottomSheet = new FsMenuBottomSheet(context);
		fsMenuBottomSheet.setFsInfo(fi);
		fsMenuBottomSheet.setMenuList(menuItems);
		return fsMenuBottomSheet;
	}

	/**
	 * Makes at most six items, indexes 0 through 5, from itemArray; itemIconArray must have at
	 * least as many entries, and a missing icon gives resource id -1.
	 */
	protected FsMenuBottomSheet initFabBottomSheet() {
		List<IconContextMenuItem> menuItems = new ArrayList<>();
		for (int i = 0; i < itemArray.length && i <= 5; i++) {
			menuItems.add(new IconContextMenuItem(context, itemArray[i], itemIconArray.getResourceId(i, -1), i));
		}
		FsMenuBottomSheet fabMenuBottomSheet = new FsMenuBottomSheet(context);
		fabMenuBottomSheet.seFabMenuList(menuItems);
		return fabMenuBottomSheet;
	}
	//展開多選模式
	protected void multiSelectFunction() {
		// Does nothing on an empty list; when there is no folder or no connection it shows a toast
		// and stays out of multi-select.
		if (fsInfoRecyclerViewAdapter != null && fsInfoRecyclerViewAdapter.getList() != null && fsInfoRecyclerViewAdapter.getList().size()>0) {
			if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
				Toast.makeText(context,context.getString(R.string.error_msg_folder_open),Toast.LENGTH_LONG).show();
				return;
			}
			if (fsInfoRecyclerViewAdapter.getItemSelectCount() == 0) {
				baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.select_file));
			} else {
				baseDrawerActivity.getSupportActionBar().setTitle(String.format(context.getString(R.string.select_file_result), String.valueOf(fsInfoRecyclerViewAdapter.getItemSelectCount())));
			}
			baseDrawerActivity.isMultiMode = true;
			baseDrawerActivity.supportInvalidateOptionsMenu();
			baseDrawerActivity.setDrawerSlideMenuIcon(0);

			// Disabling swipe-to-refresh is posted to the main looper so that it runs after the
			// current event finishes, which stops a pull from reloading the list and dropping the
			// selection.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setEnabled(false);
				}
			}, 0);

			setSelectModeIsBack(true);

		}
	}

	/**
	 * isFromFresh true skips the activity's own cancel step; the fragment's views are restored
	 * only when the activity still reports multi-select mode.
	 */
	public void cancelMultiSelectMode(boolean isFromFresh){

		if(!isFromFresh) {
			baseDrawerActivity.cancelMultiSelectMode();
		}
		if (baseDrawerActivity.isMultiMode) {
			setSelectModeIsBack(false);
		}
	}
	/**
	 * With false the title is restored: type -528 gets the recycle-bin title, a folder with a name
	 * gets that name, and the root title is used otherwise. Select mode is then switched off,
	 * swipe refresh is turned back on, and the FAB is updated in both cases.
	 */
	protected void setSelectModeIsBack(boolean setSelect){
		if (!setSelect) {
			if ((browseFolderModel != null && browseFolderModel.getBrowseFolderName() != null)
					|| baseDrawerActivity.nowBrowseType != -511) {
				if(baseDrawerActivity.nowBrowseType == -528){
					baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.recycle_bin));
				}else {
					baseDrawerActivity.getSupportActionBar().setTitle(browseFolderModel.getBrowseFolderName());
				}
			} else {
				baseDrawerActivity.getSupportActionBar().setTitle(context.getString(R.string.navigate_root_my_syncfolder));
			}

			if (fsInfoRecyclerViewAdapter != null) {
				fsInfoRecyclerViewAdapter.setIsSelectMode(false);
				// When the list is hidden, for example behind the empty view, the adapter flag is
				// cleared but no rebind or scroll is done.
				if(recyclerView.getVisibility()!=View.GONE){
					setSelectModeRecyclerView(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mSwipeRefreshLayout.setEnabled(true);
						}
					}, 0);
				}
			}
		}else {
			setSelectModeRecyclerView(true);
		}

		setFabVisibility();
	}

	protected void multiDownloadFunction() {
		ArrayList<FsInfo> tempList = new ArrayList<>();
		// Copies the selected FsInfo values out of the adapter's selection map into a list in map
		// order.
		for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
			tempList.add(fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i));
		}
		//1: privacy risk, 2: privacy suspect, 3: infected
		int result = -1;
		// The first flagged item decides the result, and checks count only when both the alarm and
		// block settings are 1. For selected items [clean, infected, risk] the loop stops at the
		// infected one with result 3.
		for(FsInfo f: tempList) {
			if(((f.isprivacyrisk)||(f.isprivacysuspect)) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm==1
					&&  baseDrawerActivity.apiConfig.blockPrivacyRiskDownload==1){
				if(f.isprivacyrisk){
					result = 1;
				}else {
					result = 2;
				}
				break;
			} else if (f.isinfected  && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm==1  &&  baseDrawerActivity.apiConfig.blockPrivacyRiskDownload==1) {
				result = 3;
				break;
			}
		}
		if(result>0 && result <3){
			//隱私權偵測
			materialDialogComponent.showMessage(context.getString(R.string.file_long_click_download_to),
					result==1?context.getString(R.string.omniprotect_a_sensitive_nodownload):context.getString(R.string.omniprotect_a_doubts_nodownload),
					context.getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		}else if (result==3){
			materialDialogComponent.showMessage(context.getString(R.string.file_long_click_download_to),
					context.getString(R.string.data_infected_download_deny),
					context.getString(R.string.Btn_confirm));
			materialDialogComponent.show();
		}else{
			// Reached only when no selected item is blocked; all selected items are passed to one
			// download call.
			BrowseActivityUtility.downloadFiles(context, baseDrawerActivity.apiConfig, tempList);
		}

	}

	protected void multiMoveFunction() {
		boolean isdoubts = false;
		boolean isinfected = false;
		ArrayList<String> moveBlacklist = null;
		// Any privacy-flagged or infected item stops the loop when the alarm is 1, with no need
		// for the block setting. Folder ids gathered before that are passed as moveBlacklist,
		// which stays null when no folder is selected.
		for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
			FsInfo fsInfo = fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i);
			if(((fsInfo.isprivacyrisk)||(fsInfo.isprivacysuspect)) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm==1){
				isdoubts=true;
				break;
			}else if(fsInfo.isinfected && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm==1){
				isinfected = true;
				break;
			}
			if (fsInfo.entryType == FsInfo.EntryType.Folder) {
				if (moveBlacklist == null) {
					moveBlacklist = new ArrayList<>();
				}

				moveBlacklist.add(fsInfo.id);
			}
		}
		if(!isinfected && !isdoubts) {
			// 900 is passed unchanged to the move page; only the alarm setting matters here,
			// unlike download.
			BrowseActivityUtility.moveToFunction(context, baseDrawerActivity.apiConfig, moveBlacklist,900);
		}else{
			if(isdoubts){
				AlertDialogComponent.showMessage(context,
						context.getString(R.string.home_share),
						context.getString(R.string.risk_cannot_move),
						context.getString(R.string.Btn_confirm),null);
				return;
			}
			AlertDialogComponent.showMessage(context,
					context.getString(R.string.home_share),
					context.getString(R.string.virus_cannot_move),
					context.getString(R.string.Btn_confirm),null);
			return;
		}

	}

	protected void multiCopyFunction() {

		ArrayList<String> list = new ArrayList<>();
		ArrayList<String> moveBlacklist = new ArrayList<>();
		boolean isvirusinfected = false;
		boolean ismoveFolder=false;
		boolean isprivacy=false;
		// Only file ids are collected. The first folder, privacy-flagged or infected item ends the
		// loop, and for each item the privacy check comes before the infection check.
		for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
			FsInfo fsInfo = fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i);
			if(((fsInfo.isprivacyrisk)||(fsInfo.isprivacysuspect)) && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm==1){
				isprivacy=true;
				break;
			}
			if (fsInfo.isinfected && baseDrawerActivity.apiConfig.enablePrivacyRiskAlarm==1){
				isvirusinfected=true;
				break;
			}
			if (fsInfo.entryType==FsInfo.EntryType.File) {
				list.add(fsInfo.id);
			}else if(fsInfo.entryType== FsInfo.EntryType.Folder){
				ismoveFolder=true;
				break;
			}
		}

		if(!ismoveFolder && !isvirusinfected&& !isprivacy){
			// moveBlacklist is always empty here; the owner and group-aware flag come from the
			// current folder's model.
			BrowseActivityUtility.copyFile(context ,baseDrawerActivity.apiConfig, list ,moveBlacklist, browseFolderModel.getOwner(), -1,-1, browseFolderModel.isGroupAware());

		}else{
			if(isprivacy){
				AlertDialogComponent.showMessage(context,
						context.getString(R.string.home_share),
						context.getString(R.string.risk_cannot_move),
						context.getString(R.string.Btn_confirm),null);
				return;
			}
			// Infection and folder selection share the warning title and differ only in the
			// message; a privacy flag has already returned with its own dialog.
			if(isvirusinfected) {
				AlertDialogComponent.showMessage(context,
						context.getString(R.string.dialog_warning),
						context.getString(R.string.virus_cannot_move),
						context.getString(R.string.Btn_confirm),null);
			}else {
				AlertDialogComponent.showMessage(context,
						context.getString(R.string.dialog_warning),
						context.getString(R.string.copy_item_folder),
						context.getString(R.string.Btn_confirm),null);
			}
			return;
		}
	}

	protected void multiRemoveFunction() {
		//count selected items
		int count = 0;
		// The count in the confirmation text counts only non-null selected values, so it can be
		// smaller than the size of the selection map.
		for (int i = 0; i < fsInfoRecyclerViewAdapter.getSelectItems().size(); i++) {
			FsInfo fsInfo = fsInfoRecyclerViewAdapter.getSelectItems().valueAt(i);
			if (fsInfo != null) {
				count++;
			}
		}
		materialDialogComponent.showMessage(String.format(context.getString(R.string.popup_msg_confirm_muti_delete), String.valueOf(count))
				, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						materialDialogComponent.dismiss();
						// RemoveAction works on the adapter's selection; once it finishes the list
						// is reloaded through refreshData so the removed rows disappear.
						RemoveAction removeAction=	new RemoveAction(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter) {
							@Override
							public void onFinishRemove() {
								super.onFinishRemove();
								BrowseFragment.this.refreshData();
							}
						};

						removeAction.action();

					}
				}
		);
		materialDialogComponent.show();
	}

	/**
	 * Hidden in multi-select, for recent changes and for backup folders; shown for plain browsing
	 * or types -511 and -513. In any other case the current visibility is kept, unlike initFab,
	 * which hides it.
	 */
	protected void setFabVisibility() {
		if (baseDrawerActivity.fab == null) {
			return;
		}
		if (baseDrawerActivity.isMultiMode) {
			baseDrawerActivity.fab.setVisibility(View.GONE);
		} else {
			if (browseFolderModel != null && (browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.RecentChanges || browseFolderModel.isBackup())) {
				//最近上傳、備份 fab隱藏
				baseDrawerActivity.fab.setVisibility(View.GONE);
			} else if ((browseFolderModel != null && browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse)
					|| baseDrawerActivity.nowBrowseType == -511
					|| baseDrawerActivity.nowBrowseType == -513) {
				baseDrawerActivity.fab.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void setFabButtonClickListener(BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener) {
		this. fabButtonClickListener = fabButtonClickListener;
	}
	/**
	 * Stays null until setFabButtonClickListener runs; initFab's click handler calls it without a
	 * check.
	 */
	private BaseDrawerFabInterface.FabButtonClickListener fabButtonClickListener;

	protected void initFab() {
		baseDrawerActivity.fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
		// The FAB is found in this fragment's layout but stored on the activity, so
		// setFabVisibility and other screens reach it through the activity.
		baseDrawerActivity.fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fabButtonClickListener.onClick();

			}
		});
		if (baseDrawerActivity.fab != null) {
			// The scroll-direction callbacks are empty, and any scroll-state change shows the FAB
			// again if it was hidden, so scrolling never leaves it hidden.
			baseDrawerActivity.fab.attachToRecyclerView(recyclerView,new ScrollDirectionListener() {
				@Override
				public void onScrollDown() {

				}

				@Override
				public void onScrollUp() {

				}
			}, new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					if (!baseDrawerActivity.fab.isVisible())
						baseDrawerActivity.fab.show();
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				}
			});

			// Same rules as setFabVisibility, except that every other browse type hides the FAB.
			if (browseFolderModel != null && (browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.RecentChanges || browseFolderModel.isBackup())) {
				//最近上傳、備份 fab隱藏
				baseDrawerActivity.fab.setVisibility(View.GONE);
			} else if ((browseFolderModel != null && browseFolderModel.getBrowseType() == BrowseFolderModel.BrowseType.Browse
					|| baseDrawerActivity.nowBrowseType == -511
					|| baseDrawerActivity.nowBrowseType == -513)) {
				baseDrawerActivity.fab.setVisibility(View.VISIBLE);
			} else {
				baseDrawerActivity.fab.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Creates the name dialog used for new folders, renames and named uploads; every callback
	 * reloads the list. Must run before startUploadMediaFunction, which uses the dialog for
	 * non-picture media.
	 */
	protected void setInitBrowseFolder(){
		inputFileNameDialog = new InputFileNameDialog(context) {
			@Override
			protected void refreshAdapterData() {
				BrowseFragment.this.refreshData();
			}

			@Override
			protected void processFinish() {
				BrowseFragment.this.refreshData();
			}

			@Override
			protected void folderRenameFinish() {
				super.folderRenameFinish();
				// After a folder rename the current model's cached browse result is dropped, so
				// the next load does not show the old name.
				if (BrowseFragment.this.browseFolderModel != null) {

					//clear BrowseFolder cache
					BrowseFragment.this.browseFolderModel.removeBtoCache();
				}
			}
		};
	}

	/**
	 * Hook for subclasses; onCreateFolder calls it after the connection check and the analytics
	 * event.
	 */
	protected void createFolderFunction() {}

	protected void backProcess(View view) {
		if (fsMenuBottomSheet != null) {
			fsMenuBottomSheet.dismissListBottomSheet();
		}
	}

	/**
	 * Hooks filled in by subclasses: refreshData reloads the list and is called after removals,
	 * name-dialog actions and sample-document uploads; the others handle browse results and sort
	 * changes.
	 */
	@Override
	protected void refreshData() {}
	protected void successBrowseDisplay(BrowseFolderModel originalBrowseFolderModel, Boolean isRefresh) {}
	protected void failBrowseDisplay(BrowseFolderModel originalBrowseFolderModel, String fallstring) {}
	protected void sort_refresh() {}
	/**
	 * Passing -1 for the image or either text view id skips that part, so callers can set only the
	 * parts they need.
	 */
	protected void showEmptyView(Context context, int imageViewId, int emptyImg, int emptyTextView1Id, String emptyText1,int emptyTextView2Id, String emptyText2) {
		if(emptyView!=null) {
			emptyView.setVisibility(View.VISIBLE);
			if (emptyImg != -1) {
				// emptyImage is stored so that setOrientationEmptyView can resize it on later
				// rotations.
				emptyImage = (ImageView) emptyView.findViewById(imageViewId);
				emptyImage.setVisibility(View.VISIBLE);
				emptyImage.setImageResource(emptyImg);
			}
			if (emptyTextView1Id != -1) {
				TextView emptyTextView1 = (TextView) emptyView.findViewById(emptyTextView1Id);
				emptyTextView1.setText(emptyText1);
			}
			if (emptyTextView2Id != -1) {
				TextView emptyTextView2 = (TextView) emptyView.findViewById(emptyTextView2Id);
				emptyTextView2.setText(emptyText2);
			}


			// onConfigurationChanged only fires on later changes, so an empty view first shown in
			// landscape must be sized here.
			Configuration newConfig = context.getResources().getConfiguration();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setOrientationEmptyView(newConfig.orientation);
			}
		}
	}

	 protected void renewToken(){
		 // Logs in again with the credentials and service gateway saved in API config "0";
		 // GoFilePreviewTask calls this when its auth token fails.
		 ApiConfig newApiCfg0 = ASUSWebstorage.getApiCfg("0");
		 LoginTask loginTask = new LoginTask(context, newApiCfg0.userid, newApiCfg0.orgPwd, newApiCfg0.hashedPwd) {
			 @Override
			 protected void goMFADevice(String userid, String delivery, String mfaUrl) {
				 // When the login asks for multi-factor device binding, a dialog that cannot be
				 // cancelled is shown and its button logs out and returns to the intro screen.
				 AlertDialogComponent.showMessage(context, null, context.getString(R.string.unbind_logut_message), new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 ASUSWebstorage.logoutAndGoIntro(context);
					 }
				 }).setCancelable(false);
			 }
		 };
		 loginTask.userDefineServiceGateway = newApiCfg0.ServiceGateway;
		 loginTask.execute(null, (Void[]) null);
	 }

	protected  void downloadAndOpenFile(FsInfo fi,int itemPosition){
		boolean canPreview=false;
		OfflineItem offlineItem = OfflineFileListHelper.getExistOfflineItem(context, fi.id);
		File openFile=null;
		if(offlineItem != null) {
			openFile = new File(offlineItem.path+fi.display);
		}
		DownloadItem findItem =null;
		// If the id cannot be parsed as a number, the method returns only when the id is empty;
		// any other bad id goes on with no queue entry found.
		try{
			findItem = DownloadQueueHelper.getDownloadQueueItemByFileId(context, baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId, Long.parseLong(fi.id));
		}catch (Exception e){
			if(fi.id.equals("") || fi.id.length()<=0){
				return;
			}
		}
		// Goes ahead only when the file has no download-queue entry or its entry finished
		// successfully; while a download is pending nothing happens.
		if ((findItem == null) || (findItem != null && findItem.status == DownloadModel.DownloadStatus.Success.getInt())) {

			// Online, or offline for an image type, the file is previewed. Offline for other
			// types, a stored offline copy is opened directly, and without one
			// DownloadAndOpenTask2 fetches it first.
			if(ASUSWebstorage.haveInternet()||
					(!ASUSWebstorage.haveInternet() && ItemFormatUtility.getOfflineFileType(fi.display) == ItemFormatUtility.FileTypeModel.IMAGE) ) {
				canPreview=true;
			}else{
				if(openFile != null && openFile.exists()){
					canPreview=false;
					ASUSWebstorage.openFile(context, openFile, fi.display);
				}else{
					new DownloadAndOpenTask2(context,0 ,baseDrawerActivity.apiConfig, Long.parseLong(fi.id)
							,fi.display ,fi.fsize ,fi.fileUploadTime).execute(null,(Void[])null);
				}
			}
			if(canPreview){
				// The whole current listing and the tapped index are stored on the application
				// object for the preview screen to read, with playArea 0.
				ASUSWebstorage app= (ASUSWebstorage) context.getApplicationContext();
				app.playList=fsInfoRecyclerViewAdapter.getList();
				app.playIdx=itemPosition;
				app.playArea=0;
				GoFilePreviewTask task =new GoFilePreviewTask(context,baseDrawerActivity.apiConfig,fsInfoRecyclerViewAdapter.getList().get(itemPosition),null) {
					@Override
					protected void onFailAuthToken() {
						BrowseFragment.this.renewToken();
					}
				};
				task.parentFolder=browseFolderModel.getBrowseFolderId();
				task.execute(null, (Void[]) null);
			}
		}
	}

	public void initSortMenu(){
		View mainView = LayoutInflater.from(context).inflate(R.layout.dialog_sort_out, null);
		final AlertDialog alertDialog = AlertDialogComponent.showView(context,mainView,context.getString(R.string.present_sorting_title));

		RadioGroup stportn = (RadioGroup) mainView.findViewById(R.id.stp_grp);
		RadioButton sqsId = (RadioButton) mainView.findViewById(R.id.stp_sqs);
		RadioButton ftsId = (RadioButton) mainView.findViewById(R.id.stp_fts);
		if ( accSetting !=null ) {
			// A stored sort value of 2 is shown as the second choice and saved again as 3 with
			// descending 1; 3 checks the second choice and any other value checks the first.
			switch (accSetting.browseSort) {
				case 2 :
					//sort value 2 is stored again as 3 (descending)
					ftsId.setChecked(true);
					updateBrowseSort(baseDrawerActivity.apiConfig.userid, 3, 1);
					break;
				case 3 :
					ftsId.setChecked(true);
					break;
				default:
					sqsId.setChecked(true);
					break;
			}
		}
		// Checking a choice closes the dialog and stores (1, 0) for the first option or (3, 1) for
		// the second, then sort_refresh reloads the list in the new order.
		stportn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				alertDialog.dismiss();
				if (checkedId == sqsId.getId()) {
					if (accSetting != null) {
						updateBrowseSort(baseDrawerActivity.apiConfig.userid, 1, 0);
					}
				} else if (checkedId == ftsId.getId()) {
					if (accSetting != null) {
						updateBrowseSort(baseDrawerActivity.apiConfig.userid, 3, 1);
					}
				}
				sort_refresh();
				materialDialogComponent.dismiss();
			}
		});
	}

	/**
	 * Changes the shared accSetting object in place and then writes it to the database, so the
	 * load-more handlers pick up the new order at once.
	 */
	private void updateBrowseSort(String id, int sortBy, int sortByDesc){
		accSetting.browseSort = sortBy;
		accSetting.browseSortByDesc = sortByDesc;
		AccSettingHelper.updateBrowseSort(context, accSetting);
	}

	private void fileUploadFunction(){
		if(browseFolderModel==null ){
			return;
		}
		// The background-state flag and the activity name are set before the picker opens, since
		// the picker takes the app to the background.
		ASUSWebstorage.clearBackgroundState = true;
		ASUSWebstorage.nowActName = null;

		// The upload folder is set from the current folder just before the picker starts, so the
		// picked files are queued into the folder on screen.
		setUploadFolder(browseFolderModel.getBrowseFolderId());
		MediaUtility.selectStorageFilePath(baseDrawerActivity,isGroupware,uploadFolder);
	}


	private void uploadPictureFunction() {


		AccessLogUtility.showInfoMessage(true, TAG, "Camera is pressed", null);
		ASUSWebstorage.nowActName = null;
		// The file name joins a prefix, the current time in the DateUtility format and an
		// extension, giving a new name for each capture.
		MediaUtility.requestCamera(baseDrawerActivity, "IMAGE_" + DateUtility.DATA_AND_TIME_NOT_SYMBOL.format(new Date(System.currentTimeMillis())) + ".jpg");
	}


	private void uploadVideoFunction() {


		AccessLogUtility.showInfoMessage(true, TAG, "VideoCamera is pressed", null);
		ASUSWebstorage.nowActName = null;
		MediaUtility.requestVideo(baseDrawerActivity,"VIDEO_" + DateUtility.DATA_AND_TIME_NOT_SYMBOL.format(new Date(System.currentTimeMillis())) + ".mp4");
	}

	private void uploadAudioFunction() {
		AccessLogUtility.showInfoMessage(true, TAG, "Audio is pressed", null);
		MediaUtility.requestAudioPage(baseDrawerActivity, AudioActivity.class);
	}

	private void uploadNoteFunction() {
		AccessLogUtility.showInfoMessage(true, TAG, "Note is pressed", null);
		MediaUtility.requestNotePage(baseDrawerActivity, NoteActivity.class);
	}

	/**
	 * Handles both results a picker can return: ClipData for several files, or a single data Uri.
	 * Each Uri is kept readable, its name and size are read through a cursor, and it becomes an
	 * UploadItem of type 3 for uploadFolder.
	 */
	protected void startUploadFileFunction(Intent data){
		if ( data.getClipData() != null ) {
			ClipData abc = data.getClipData();
			List<UploadItem> uploadQItemList = new ArrayList<>();

			int count = 0;
			for ( int i=0; i<abc.getItemCount(); i++ ) {

				Uri uri = abc.getItemAt(i).getUri();
				if ( uri != null ) {
					// Persisting read permission lets the queued Uri still be read when the upload
					// runs later, after the picker's temporary grant would have lapsed.
					if ( Build.VERSION.SDK_INT >= 19 ) {
						final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
						baseDrawerActivity.getContentResolver().takePersistableUriPermission(uri, takeFlags);
					}

					Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
					// A Uri whose query returns no row is skipped; when every Uri is skipped a
					// failure toast is shown and nothing is queued.
					if (cursor != null && cursor.moveToFirst()) {
						String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
						long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
						cursor.close();
						UploadItem uploadQItem = new UploadItem(baseDrawerActivity.apiConfig.userid,baseDrawerActivity.apiConfig.deviceId,
								uri.toString(), displayName, fileSize, 3, uploadFolder, "", 0, isGroupware);
						uploadQItemList.add(uploadQItem);
						count++;
					}
				}
			}

			if ( count>0 && uploadQItemList.size()>0 ) {
				// Several files are added to the queue in one call and the upload task is then
				// started; the single-file path below goes through AddCreateUploadTask instead.
				AWSUploader.addUploadItemList(context, uploadQItemList);
				AWSUploader.startUploadTask(context, true);
			} else {
				Toast.makeText(baseDrawerActivity, context.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
			}
		} else if ( data.getData() != null ) {
			//選擇單檔上傳
			Uri uri = data.getData();

			if ( uri != null ) {
				if ( Build.VERSION.SDK_INT >= 19 ) {
					final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
					baseDrawerActivity.getContentResolver().takePersistableUriPermission(uri, takeFlags);
				}

				Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
					long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
					cursor.close();
					UploadItem uploadQItem = new UploadItem(baseDrawerActivity.apiConfig.userid,baseDrawerActivity.apiConfig.deviceId,
							uri.toString(), displayName, fileSize, 3, uploadFolder, "", 0, isGroupware);

					new AddCreateUploadTask( context, uploadQItem, displayName).execute(null, (Void[]) null);

				}
			} else {
				Toast.makeText(context, context.getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
			}
		}
	}



	/**
	 * Maps the capture type to the upload media type: 0 or 1 give 0, 2 gives 1, 3 gives 2, and any
	 * other value leaves -1. An audio capture (2) becomes type 1 and is shown in the rename dialog
	 * before upload; only pictures (0) go straight to AddCreateUploadTask.
	 */
	@SuppressWarnings("unchecked")
	protected void startUploadMediaFunction(int fileType, final Uri fileUri) {
		// file type(0=picture, 1=video, 2=audio, 3=note)

		String fileName = MediaUtility.getMediaNameByUri(baseDrawerActivity, fileUri, fileType);
		long fileSize = MediaUtility.getMediaSizeByUri(baseDrawerActivity, fileUri, fileType);
		int mediaType=-1;//upload file type
		switch (fileType) {
			case 0:// picture
			case 1:{// video
				mediaType = 0;//picture and video
				break;
			}
			case 2: {// audio
				mediaType = 1;
				break;
			}
			case 3: {// note
				mediaType = 2;
				break;
			}
		}


		UploadItem item = new UploadItem(baseDrawerActivity.apiConfig.userid,baseDrawerActivity.apiConfig.deviceId,
				fileUri.toString(), fileName, fileSize, mediaType, uploadFolder, "", 0, isGroupware);

		if (fileType==0) {
			(new AddCreateUploadTask( context, item, fileName)).execute(null, (Void[]) null);

		} else {
			inputFileNameDialog.showRenameToUploadDialog(item);
		}
	}

	/**
	 * Base for a row's or the FAB's bottom-sheet callbacks, holding the row position and the sheet
	 * it serves. Many actions are empty here for subclasses to fill in; the upload and create
	 * actions check the connection, request permissions and then start the matching flow.
	 */
	public abstract class  BottomSheetListener implements FsMenuComponent.OnMenuItemClickListener {
		private int position;
		private FsMenuBottomSheet bottomSheet;


		public BottomSheetListener(int position, FsMenuBottomSheet bottomSheet) {
			this.position = position;
			this.bottomSheet = bottomSheet;
		}

		/**
		 * After the storage permission is granted an analytics event is sent, with the item type
		 * as key and the operation target as value, and then onPermissionSuccess runs; on denial a
		 * snackbar links to settings.
		 */
		@Override
		public void onDownloadClick(final FsInfo fsInfo) {
		  final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		  final FsInfo fi = fsInfo;
		  permissionUtil=new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
		    @Override
		    public void requestSuccess() {
		      ArrayMap<String,String> eventMap = new ArrayMap<>();
		      //項目類型 -> 操作對象
		      eventMap.put(ItemFormatUtility.getItemType(fi.display,fi.entryType== FsInfo.EntryType.Folder), AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, fi.isProjectSpaceFolder));
		      AnalyticsUtility.sendEvent(context, eventMap, "\u4e0b\u8f09");
		      onPermissionSuccess();
		    }

		    @Override
		    public void requestFail(String[] deniedPermission) {

		      SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		          GoPageUtil.goSystemSetting(context);
		        }
		      });
		    }
		  });
		  permissionUtil.requestPermissions();

		}

		/**
		 * Empty hook that a subclass fills in to perform the download once the permission is
		 * granted.
		 */
		protected void onPermissionSuccess(){

		}

		@Override
		public void onOpenClick(final FsInfo fsInfo) {
			final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

			permissionUtil=new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
				@Override
				public void requestSuccess() {
					// Opens the row at this listener's stored position only after the storage
					// permission is granted.
					fsMenuBottomSheet.openItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, position, browseFolderModel);
				}

				@Override
				public void requestFail(String[] deniedPermission) {

					SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							GoPageUtil.goSystemSetting(context);
						}
					});
				}
			});
			permissionUtil.requestPermissions();
		}

		@Override
		public void onOfficeOpenClick(FsInfo fsInfo) {
		}

		 @Override
			public void onMessageClick(FsInfo fsInfo) {}

			@Override
			public void onVersionClick(FsInfo fsInfo) { //檔案 版本
			  bottomSheet.goVersionView(context, fsInfo);
			}

			@Override
			public void onOfflineClick(final FsInfo fsInfo) {
				final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
				final FsInfo fi = fsInfo;
				permissionUtil=new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
					@Override
					public void requestSuccess() {
						// Marks the item for offline use through the bottom sheet once the storage
						// permission is granted.
						fsMenuBottomSheet.offlineItem(context, baseDrawerActivity.apiConfig, fsInfoRecyclerViewAdapter, fi);
					}

					@Override
					public void requestFail(String[] deniedPermission) {
						SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_download, R.string.tab_seeting_butt, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								GoPageUtil.goSystemSetting(context);
							}
						});
					}
				});
				permissionUtil.requestPermissions();
			}

			@Override
			public void onStarClick(FsInfo fsInfo) {
			}

			@Override
			public void onShare(FsInfo fsInfo) { //檔案    分享

			}

			@Override
			public void onCopyShareLink(FsInfo fsInfo) { // 複製連結

			}

			@Override
			public void onRejectShareClick(FsInfo fsInfo) { //檔案    解除分享
			}

			@Override
			public void onDeleteClick(FsInfo fsInfo) { //檔案 刪除
			}

			@Override
			public void onMoveClick(FsInfo fsInfo) { //檔案 移動到
			}

			@Override
			public void onCopyClick(FsInfo fsInfo) { //檔案 複製到
			}

			@Override
			public void onRenameClick(FsInfo fsInfo) { //檔案    重新命名
			}

		 @Override
		 public void onCreateFolder(FsInfo fsInfo) { //底欄 建立 資料夾
			// Creating a folder needs a loaded folder and a connection; a null fsInfo is reported
			// to analytics as not a project-space folder.
			if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
				Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
				return;
			}
			fabMenuBottomSheet.dismissAddBottomSheet();

			ArrayMap<String, String> eventMap = new ArrayMap<>();
			eventMap.put("\u8cc7\u6599\u593e", AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, (fsInfo != null)? (fsInfo.isProjectSpaceFolder):false));
			AnalyticsUtility.sendEvent(context, eventMap, "\u4e0a\u50b3");

			createFolderFunction();


		  }

			@Override
			 public void onUploadFile(final FsInfo fsInfo) { //底欄 上傳 檔案
				// Each upload action below follows the same order: connection check, permission
				// request, then on success it dismisses the FAB sheet, sends an analytics event
				// and opens the picker or capture page.
				if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
					Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
					return;
				}
				final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

				permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
					@Override
					public void requestSuccess() {
						fabMenuBottomSheet.dismissAddBottomSheet();
						ArrayMap<String, String> eventMap = new ArrayMap<>();
						eventMap.put("\u6a94\u6848", AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, (fsInfo != null)? (fsInfo.isProjectSpaceFolder):false));
						AnalyticsUtility.sendEvent(context, eventMap, "\u4e0a\u50b3");

						fileUploadFunction();
					}

					@Override
					public void requestFail(String[] deniedPermission) {
						SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								GoPageUtil.goSystemSetting(context);
							}
						});
					}
				});
				permissionUtil.requestPermissions();
			 }

			@Override
		 public void onUploadPicture(final FsInfo fsInfo) { //底欄 上傳 照片
			 if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
				 Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
				 return;
			 }
			 final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

			 permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
				 @Override
				 public void requestSuccess() {
					 fabMenuBottomSheet.dismissAddBottomSheet();

					 ArrayMap<String, String> eventMap = new ArrayMap<>();
					 eventMap.put("\u62cd\u7167", AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, (fsInfo != null)? (fsInfo.isProjectSpaceFolder):false));
					 AnalyticsUtility.sendEvent(context, eventMap, "\u4e0a\u50b3");

					 uploadPictureFunction();
				 }

				 @Override
				 public void requestFail(String[] deniedPermission) {
					 SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
						 @Override
						 public void onClick(View view) {
							 GoPageUtil.goSystemSetting(context);
						 }
					 });
				 }
			 });
			 permissionUtil.requestPermissions();
		 }

		  @Override
		 public void onUploadVideo(final FsInfo fsInfo) { //底欄 上傳 影像
			  if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
				  Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
				  return;
			  }
				  final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

				  permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
					  @Override
					  public void requestSuccess() {
						  fabMenuBottomSheet.dismissAddBottomSheet();

						  ArrayMap<String, String> eventMap = new ArrayMap<>();
						  eventMap.put("\u9304\u5f71", AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, (fsInfo != null)? (fsInfo.isProjectSpaceFolder):false));
						  AnalyticsUtility.sendEvent(context, eventMap, "\u4e0a\u50b3");

						  uploadVideoFunction();
					  }

					  @Override
					  public void requestFail(String[] deniedPermission) {
						  SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
							  @Override
							  public void onClick(View view) {
								  GoPageUtil.goSystemSetting(context);
								}
							});
						}
					});
				  permissionUtil.requestPermissions();

			}

		  @Override
			public void onUploadAudio(final FsInfo fsInfo) { //底欄 上傳 音訊
				if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
					Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
					return;
				}
					// Audio capture also needs RECORD_AUDIO, so all three permissions must be
					// granted before the audio page opens.
					final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

					permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
						@Override
						public void requestSuccess() {
							fabMenuBottomSheet.dismissAddBottomSheet();

							ArrayMap<String, String> eventMap = new ArrayMap<>();
							eventMap.put("\u9304\u97f3", AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, (fsInfo != null)? (fsInfo.isProjectSpaceFolder):false));
							AnalyticsUtility.sendEvent(context, eventMap, "\u4e0a\u50b3");

							uploadAudioFunction();
						}

						@Override
						public void requestFail(String[] deniedPermission) {
							SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									GoPageUtil.goSystemSetting(context);
								}
							});
						}
					});
					permissionUtil.requestPermissions();
			}

			@Override
			public void onUploadNote(final FsInfo fsInfo) { //底欄 上傳 記事
				if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
					Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
					return;
				}
					final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

					permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
						@Override
						public void requestSuccess() {
							fabMenuBottomSheet.dismissAddBottomSheet();

							ArrayMap<String, String> eventMap = new ArrayMap<>();
							eventMap.put("\u8a18\u4e8b", AnalyticsUtility.getOperationTarget(baseDrawerActivity.nowBrowseType, (fsInfo != null)? (fsInfo.isProjectSpaceFolder):false));
							AnalyticsUtility.sendEvent(context, eventMap, "\u4e0a\u50b3");

							uploadNoteFunction();
						}

						@Override
						public void requestFail(String[] deniedPermission) {
							SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									GoPageUtil.goSystemSetting(context);
								}
							});
						}
					});
					permissionUtil.requestPermissions();
			}

				@Override
				public void onCreatePPT(FsInfo fsInfo) {
					if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
						Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
						return;
					}
						final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

						permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
							@Override
							public void requestSuccess() {
								fabMenuBottomSheet.dismissAddBottomSheet();

								// A ppt, sheet or doc sample file is uploaded into uploadFolder;
								// the result comes back through listener, which reloads the list
								// on success.
								fabMenuBottomSheet.uploadSampleDocument("ppt", uploadFolder, isGroupware, listener);
							}

							@Override
							public void requestFail(String[] deniedPermission) {
								SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										GoPageUtil.goSystemSetting(context);
									}
								});
							}
						});
						permissionUtil.requestPermissions();

				}

			  @Override
			public void onCreateSheet(FsInfo fsInfo) { //底欄 上傳 xls檔
					if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
						Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
						return;
					}
					final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

					permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
						@Override
						public void requestSuccess() {
							fabMenuBottomSheet.dismissAddBottomSheet();

							fabMenuBottomSheet.uploadSampleDocument("sheet", uploadFolder, isGroupware, listener);
						}

						@Override
						public void requestFail(String[] deniedPermission) {
							SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									GoPageUtil.goSystemSetting(context);
								}
							});
						}
					});
					permissionUtil.requestPermissions();

			}

			  @Override
			public void onCreateDoc(FsInfo fsInfo) { //底欄 上傳 docx檔
					if (browseFolderModel == null || !ASUSWebstorage.haveInternet()){
						Toast.makeText(context,context.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg),Toast.LENGTH_SHORT).show();
						return;
					}
					final String[] stringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

					permissionUtil = new PermissionUtil(getThisFragment(), stringArray, new PermissionUtil.RequestListener() {
						@Override
						public void requestSuccess() {
							fabMenuBottomSheet.dismissAddBottomSheet();

							fabMenuBottomSheet.uploadSampleDocument("doc", uploadFolder, isGroupware, listener);
						}

						@Override
						public void requestFail(String[] deniedPermission) {
							SnackBarComponent.showSnackBar(context, fragmentView, R.string.storage_access_required_upload, R.string.tab_seeting_butt, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									GoPageUtil.goSystemSetting(context);
								}
							});
						}
					});
					permissionUtil.requestPermissions();

			}

			 /**
			  * Callbacks for sample-document uploads. taskOtherProblem casts the result to String,
			  * so any other result type throws ClassCastException; one specific code string gets
			  * its own message and all others the generic failure toast.
			  */
			 private AsyncTaskListener listener = new AsyncTaskListener() {
			@Override
			public void taskSuccess(Object tag, Object taskResult) {
			  BrowseFragment.this.refreshData();
			}

			@Override
			public void taskOtherProblem(Object tag, Object taskResult) {
			  if ( ((String) taskResult).equals("DirectUploadHelper245") ) {
			    Toast.makeText(context, context.getString(R.string.add_office_document_message), Toast.LENGTH_SHORT).show();
			  } else {
			    Toast.makeText(context, context.getString(R.string.fail_msg), Toast.LENGTH_SHORT).show();
			  }
			}

			@Override
			public void taskFail(Object tag) {
			  Toast.makeText(context, context.getString(R.string.fail_msg), Toast.LENGTH_SHORT).show();
			}
		};

		public int getPosition() {
			return position;
		}

		public FsMenuBottomSheet getBottomSheet() {
			return bottomSheet;
		}
	}


	/**
	 * Maps a folder id to the numeric upload target: "system." plus packageDisplay plus
	 * ".home.root" gives 0, "system.backup.root" gives -3, and "12345" gives 12345. An id that
	 * cannot be parsed is logged and the previous value is kept.
	 */
	protected void setUploadFolder(String folderId) {
		if (folderId.equals("system." + baseDrawerActivity.apiConfig.packageDisplay + ".home.root")) {
			uploadFolder = 0;
		} else if (folderId.equals("system.backup.root")) {
			uploadFolder = -3;
		} else {
			try {
				uploadFolder = Long.parseLong(folderId);
			} catch (Exception e) {
				AccessLogUtility.showErrorMessage(true, TAG, "convert upload folder id failed", null);
			}
		}
	}

	/**
	 * Must be called before the list can open a folder or load more, since those paths call the
	 * listener without a null check.
	 */
	public void setRecyclerViewEventListener(RecyclerViewEventListener recyclerViewEventListener) {
		this.recyclerViewEventListener = recyclerViewEventListener;
	}
	/**
	 * Inside the anonymous listener classes "this" means the listener, so this method supplies the
	 * fragment that PermissionUtil needs to request permissions.
	 */
	private Fragment getThisFragment(){
	  return this;
	}
}
