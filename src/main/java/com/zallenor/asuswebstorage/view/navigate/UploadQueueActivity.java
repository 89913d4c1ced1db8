/*
 * Shows the upload queue held in ASUSWebstorage.uploadList and lets the user remove, pause, resume
 * or browse each item. onCreate chooses the ApiConfig, from the notification's userId and deviceId
 * when opened from a notification and otherwise the global "0" config. onResume either sends the
 * user to SplashActivity when that config must be fetched again or loads the list with
 * GetQueueListTask. In both cases it registers a receiver for AWSUploader progress broadcasts,
 * which onPause unregisters. The receiver updates the matching in-memory item and redraws only its
 * visible row. Menu actions change the queue database and then reload the list.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brireria.webstorage.util.OnSingleItemClickListener;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.GetQueueListTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

public class UploadQueueActivity extends AWSBaseSherlockActivity {
	private static final String TAG = "UploadQueueActivity";
	private UploadQueueAdapter adapter;
	private String userId;
	private String deviceId;
	private Context ctx = null;
	private ListView listView;
	private GetQueueListTask getQueueListTask;
	private TextView msgtxt = null;
	private IntentFilter mUploadProgressFilter;
	private MyUploadProgressBroadcastRecv mUploadProgressBrocastRecv;
	boolean isPaused = false;
	/**
	 * Cached index into ASUSWebstorage.uploadList of the item receiving progress; -1 means none,
	 * and the receiver checks it before use.
	 */
	private int uploadingPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_queue);
		boolean fromNotifi = getIntent().getBooleanExtra("from_notifi", false);
		if (fromNotifi) {
			super.setHomeIsBack(true);
			super.setEmptyViewResource(R.id.s_upload_queue_empty_txt1);
			this.userId = getIntent().getStringExtra("userId");
			this.deviceId = getIntent().getStringExtra("deviceId");
			// If either id is empty the config is looked up with an empty device id.
			if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(deviceId)) {
				this.apicfg = AwsConfigHelper.getConfig(userId, "");
			} else {
				this.apicfg = AwsConfigHelper.getConfig(userId, deviceId);
			}
		} else {
			super.setHomeIsBack(false);
			super.setEmptyViewResource(R.id.s_upload_queue_empty_txt1);
			this.apicfg = ASUSWebstorage.getApiCfg("0");
		}

		// apicfg is dereferenced here, so both lookups above are expected to return a config; the
		// public-share button is hidden when enableCreatePublicShare is 0.
		if (this.apicfg.enableCreatePublicShare == 0) {
			if (findViewById(R.id.allSharesBt) != null)
				findViewById(R.id.allSharesBt).setVisibility(View.GONE);
		}
		ctx = this;
		this.getSupportActionBar().setTitle(R.string.queue_upload_name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered in both branches below, so every onPause unregister has a
		// matching registration.
		mUploadProgressFilter = new IntentFilter(AWSUploader.UPLOADPERCENTUPDATE);
		mUploadProgressBrocastRecv = new MyUploadProgressBroadcastRecv();
		// When the config needs fetching again, the splash screen is started with startIntent -101
		// and CLEAR_TOP instead of loading the list.
		if(ASUSWebstorage.isNeed2ReGetApiconfig(this.apicfg)){
			Intent intent = new Intent();
			intent.setClass(ctx, SplashActivity.class);
			intent.putExtra("startIntent", -101);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}else{
			getList();
		}
		this.registerReceiver(mUploadProgressBrocastRecv, mUploadProgressFilter);
		super.switchMenuSpaceDisplay();
	}

	@Override
	public void onPause() {
		this.unregisterReceiver(mUploadProgressBrocastRecv);
		super.onPause();
	}

	private void getList() {
		// Listeners are rebound on every reload, and any running queue task is cancelled before
		// the new one starts.
		initList();
		if (getQueueListTask != null && !getQueueListTask.isCancelled()) {
			getQueueListTask.cancel(true);
		}

		getQueueListTask = new GetQueueListTask(ctx, 101) {
			@Override
			public void onSuccess(ArrayAdapter adapter) {
				super.onSuccess(adapter);
				// The scroll listener and receiver read this field and check it for null until the
				// first load finishes.
				UploadQueueActivity.this.adapter = (UploadQueueAdapter) adapter;
				setListAdapter(listView, UploadQueueActivity.this.adapter, getEmptyMsgView());
			}
		};
		getQueueListTask.execute(null, (Void[]) null);
	}

	private void initList() {
		listView = (ListView) findViewById(R.id.s_upload_queue_list);
		listView.setTextFilterEnabled(true);
		// Short and long clicks both go to itemClickFunction; the long click returns true to
		// consume the event.
		listView.setOnItemClickListener(new OnSingleItemClickListener() {
			@Override
			public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickFunction(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickFunction(position);
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While touch-scrolling or flinging, mBusy makes the receiver skip row updates;
				// going idle clears it and refreshes every row.
				if (adapter != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						adapter.mBusy = false;
						adapter.notifyDataSetChanged();
					} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						adapter.mBusy = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void itemClickFunction(int position) {
		// Clicks are ignored when home-box mode and the presence of deviceId disagree: home box
		// needs a device id, and any other mode needs none.
		if(Res.isHomeBox(ctx) && StringUtil.isEmpty(deviceId)){
			return;
		}else if(!Res.isHomeBox(ctx) && !StringUtil.isEmpty(deviceId)){
			return;
		}
		
		// The click position is used directly as an index into the shared upload list.
		final UploadItem itm = ASUSWebstorage.uploadList.get(position);
		int arrayRes = R.array.upload_queue_item_click;
		boolean isFailItem = false;
		// The fail menu is used for a positive status or -2, or whenever no upload is running or
		// no item is current; otherwise the in-progress menu is used.
		if (itm.status > 0 || itm.status == -2 || !AWSUploader.getIsUploading() || AWSUploader.getUploadingItem() == null) {
			arrayRes = R.array.upload_queue_fail_item_click;
			isFailItem = true;
		}
		
		// Option 1 sets -1, the status the progress display treats as uploading, for fail-menu
		// items, and -2 for the others; for example, an item at -2 gets -1.
		final int updateStatus = isFailItem ? -1 : -2;

		// Items with status 0 show no dialog and open their upload folder.
		if(itm.status != 0){
			AlertDialogComponent.showMessage(ctx, itm.uploadFileName, arrayRes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Remove item
					if (which == 0) {
						UploadQueueHelper.removeUploadItem(ctx.getApplicationContext(), itm.idx);
						adapter.notifyDataSetChanged();
						// Removing the item that is currently uploading restarts the upload task.
						if (AWSUploader.getUploadingItem() != null && itm.idx == AWSUploader.getUploadingItem().idx) {
							AWSUploader.restartUploadTask(ctx);
						}
					} else if (which == 1) {
						if(ASUSWebstorage.DEBUG){
							Log.d(TAG, "pause/restart: "+updateStatus);
						}
						// The status is written to the database and to the in-memory list so both
						// agree.
						UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), itm.idx, updateStatus, itm.uploadFileName, itm.uploadFileId);
						ASUSWebstorage.uploadList.get(position).status = updateStatus;
						adapter.notifyDataSetChanged();
						// uploading item set to -2: stop and recreate upload task
						if (AWSUploader.getUploadingItem() != null && itm.idx == AWSUploader.getUploadingItem().idx && updateStatus == -2) {
							AWSUploader.restartUploadTask(ctx);
						} else {
							// Under uploadTaskLock, if no upload task is running, a thread waiting
							// on the lock is woken, the uploading flag is cleared and a task is
							// started.
							synchronized (ASUSWebstorage.uploadTaskLock) {
								if (!ASUSWebstorage.uploadTasking) {
									ASUSWebstorage.uploadTaskLock.notify();
									AWSUploader.setIsUploading(false);
									AWSUploader.startUploadTask(ctx, true);
								}
							}
						}
					}
				}
			});
		}else{//go to upload folder
			final AccSetting accSetting = ASUSWebstorage.getAccSetting(apicfg.userid);
			Intent intent = new Intent();
			intent.setClass(ctx, BrowseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("browseType", BrowseToObject.BrowseType.Browse.getInt());
			intent.putExtra("fi.id", String.valueOf(itm.uploadFolder));
			String display = ctx.getString(R.string.upload_folder);
			// A non-negative quick or recent upload folder id matching the item's folder supplies
			// its stored name; otherwise the generic upload-folder string is used.
			if(accSetting != null && accSetting.quickUploadFolder >= 0 && itm.uploadFolder == accSetting.quickUploadFolder)
				display = accSetting.quickUploadFolderName;
			else if(accSetting != null && accSetting.recentUploadFolder >= 0 && itm.uploadFolder == accSetting.recentUploadFolder)
				display = accSetting.recentUploadFolderName;
			intent.putExtra("fi.display", display);
			intent.putExtra("fi.isbackup", "0"); 
			ctx.startActivity(intent);
		}
	}

	@Override
	public void backFunction(View btn) {
		this.finish();
	}

	public void clearFinishItems(View btn) {
		// Deletes the uploaded items for this account and device, then reloads.
		UploadQueueHelper.deleteAllUploadedUploadItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
		getList();
	}

	@Override
	public void recentChangedBtFunction(View btn) {
		// These navigation buttons use the global "0" config whichever account the screen was
		// opened for.
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	public void recentUploadBtFunction(View btn) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	@Override
	public void shareCollaborationBtFunction(View v) {
		startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
	}
	
	@Override
	public void allSharesBtFunction(View btn) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	public void saveSearchBtFunction(View btn) {
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[]) null);
	}

	@Override
	protected void setMenuResource() {
		menuResource=R.menu.upload_queue_menu;
	}
	
	@Override
	protected void actionMenuItem(int menuId) {
		super.actionMenuItem(menuId);
		// Each action changes the queue database, reloads the list and records eventName;
		// reloading failed items also starts the upload task.
		if(menuId==R.id.upload_queue_clear_success_item){
			UploadQueueHelper.deleteAllSuccessUploadItem(ctx.getApplicationContext(),apicfg.userid, apicfg.deviceId);
			getList();
			this.eventName="clear_success_item";
		}else if(menuId==R.id.upload_queue_clear_fail_item){
			UploadQueueHelper.deleteAllFailUploadItem(ctx.getApplicationContext(),apicfg.userid, apicfg.deviceId);
			getList();
			this.eventName="clear_fail_item";
		}else if(menuId==R.id.upload_queue_reload_fail_item){
			UploadQueueHelper.resumeAllFailItems(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
			getList();
			AWSUploader.startUploadTask(ctx, true);
			this.eventName="reload_fail_item";
		}
		
	}
	@Override
	protected void setOrgMenuResource() {
		orgMenuRes=R.menu.upload_queue_menu;
	}


	private class MyUploadProgressBroadcastRecv extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			UploadItem itm = null;
			// A missing id defaults to -999, which fails the upid > 0 check, so the broadcast is
			// ignored.
			long upid = intent.getLongExtra("upid", -999);
			if (upid > 0) {
				int percent = intent.getIntExtra("percent", 0);
				if (adapter != null && ASUSWebstorage.uploadList != null) {
					// The cached position is trusted only if it still holds the item with this
					// upid; otherwise the list is searched again and the cache updated. A cached
					// index past the list end also causes the list to be searched again.
					if (uploadingPosition < 0 || uploadingPosition >= ASUSWebstorage.uploadList.size() || ASUSWebstorage.uploadList.get(uploadingPosition).idx != upid) {
						for (int i = 0; i < ASUSWebstorage.uploadList.size(); i++) {
							UploadItem uploadItem = ASUSWebstorage.uploadList.get(i);
							if (uploadItem != null && uploadItem.idx == upid) {
								itm = uploadItem;
								uploadingPosition = i;
								break;
							}
						}
					} else if (uploadingPosition >= 0 && uploadingPosition < ASUSWebstorage.uploadList.size()) {
						itm = ASUSWebstorage.uploadList.get(uploadingPosition);
					}
					if (itm != null) {
						// Reaching 100 percent marks the in-memory item as status 0.
						if(percent == 100)
							itm.status = 0;
						itm.percent = percent;
						// Only visible children are scanned; a child's list position is the first
						// visible position plus its index (first visible 5, child 2 gives 7), and
						// only the row at uploadingPosition is redrawn.
						if (adapter.mBusy == false) {
							listView = (ListView) findViewById(R.id.s_upload_queue_list);
							int firstListItemPosition = listView.getFirstVisiblePosition();
							for (int index = 0; index < listView.getChildCount(); ++index) {
								View view = listView.getChildAt(index);
								UploadQueueAdapter.ViewHolder holder = (UploadQueueAdapter.ViewHolder) view.getTag();

								if (adapter != null && ASUSWebstorage.uploadList != null && view.getTag() != null) {
									int position = firstListItemPosition + index;
									if (position < ASUSWebstorage.uploadList.size() && holder.ui != null && uploadingPosition == position) {

										// Mid-progress with status -1 shows the percent; otherwise
										// the status is read again from the database, though a
										// status already set to 0 is kept, and the progress bar is
										// hidden.
										if (percent > 0 && percent != 100 && itm.status == -1) {
											holder.percent.setText(percent + "%");
											holder.progressBar.setProgress(percent);
											holder.progressBar.setVisibility(View.VISIBLE);
										} else {
											UploadItem tmpItm = UploadQueueHelper.getUploadQueueItem(context, itm.idx);
											if (tmpItm != null) {
												if (itm.status != 0)
													itm.status = tmpItm.status;
												holder.text.setText(itm.uploadFileName);
												holder.percent.setText(ASUSWebstorage.getProcessStatus(context, itm.status));
												holder.progressBar.setVisibility(View.GONE);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
