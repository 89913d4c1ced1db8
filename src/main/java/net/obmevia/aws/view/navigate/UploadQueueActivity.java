/*
 * Android screen that lists one account's upload queue, lets the user delete, pause or resume
 * entries, and keeps the progress of the running upload current. onCreate picks the API config,
 * either from intent extras when opened from a notification or from the default account "0".
 * onResume either sends the user to SplashActivity when that config must be fetched again, or
 * starts InitListTask; in both cases it registers the progress receiver, which onPause
 * unregisters. InitListTask replaces the shared ASUSWebstorage.uploadList, reloads it from
 * UploadQueueHelper, counts finished items into AWSUploader.uploadCnt and builds the adapter,
 * which onPostExecute attaches. The item menu, the receiver and the menu actions all read and
 * write that shared list and AWSUploader's static state, so list positions hold only until the
 * next reload.
 */
package net.obmevia.aws.view.navigate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.AWSToast;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brireria.webstorage.db.ConfigHelper;
import com.brireria.webstorage.util.OnSingleItemClickListener;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Iterator;
import java.util.LinkedList;

import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.dto.BrowseToObject;
import net.obmevia.aws.sqlite.entity.AccSetting;
import net.obmevia.aws.sqlite.entity.UploadItem;
import net.obmevia.aws.sqlite.helper.UploadQueueHelper;
import net.obmevia.aws.view.common.SplashActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class UploadQueueActivity extends  AWSBaseSherlockActivity {
	private final static String TAG = "UploadQueueActivity";
	private ListView listView;
	private InitListTask initListTask;
	private UploadQueueAdapter adapter;
	private Context ctx = null;
	private TextView msgtxt = null;
	
	private String userId, deviceId;
	
	boolean isPaused = false;
	private MyUploadProgressBroadcastRecv mUploadProgressBrocastRecv;
	private IntentFilter mUploadProgressFilter;
	// list position of the item currently reported as uploading
	private int uploadingPosition = -1;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(Res.layout.s_upload_queue);
		
		// Only the notification path makes Home act as back and reads the account from extras; if
		// either id is empty, the config is looked up with the given userId and an empty deviceId.
		if(getIntent().getBooleanExtra("from_notifi", false)) {
			super.setHomeIsBack(true);
			
			setEmptyViewResource(Res.id.s_upload_queue_empty_txt);
			
			userId = getIntent().getStringExtra("userId");
			deviceId = getIntent().getStringExtra("deviceId");
			if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(deviceId)) {
				apicfg = ConfigHelper.getConfig(userId, deviceId);
			}
			else
				apicfg = ConfigHelper.getConfig(userId, "");
		}
		else {
			super.setHomeIsBack(false);
			setEmptyViewResource(Res.id.s_upload_queue_empty_txt);
			apicfg = ASUSWebstorage.getApiCfg("0");
		}
		
		// The null check lets layouts without the all-shares button pass; the button is hidden
		// only when the config disables public shares.
		if(apicfg.enableCreatePublicShare == 0) {
			if(findViewById(Res.id.allSharesBt) != null ) {
				findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
			}
		}
		
		// ctx is used later by dialogs, listeners and every task started from this screen.
		ctx = this;
		
		getSupportActionBar().setTitle(Res.string.queue_upload_name);
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	
    	// A new filter and receiver are made on each resume. Registration below happens on both
    	// branches, so the unregister in onPause always has a matching receiver.
    	mUploadProgressFilter = new IntentFilter(AWSUploader.UPLOADPERCENTUPDATE);
    	mUploadProgressBrocastRecv = new MyUploadProgressBroadcastRecv();
    	
		// When the config must be fetched again, SplashActivity is started with startIntent -101
		// and CLEAR_TOP, and the list is not loaded here.
		if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)){
			Intent intent = new Intent();
			intent.setClass(ctx, SplashActivity.class);
			intent.putExtra("startIntent", -101);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		}else getList();
		registerReceiver(mUploadProgressBrocastRecv, mUploadProgressFilter);
		
		
		super.switchMenuSpaceDisplay();
	}

	@Override
	public void onPause() {
		unregisterReceiver(mUploadProgressBrocastRecv);
		
		super.onPause();
	} 
	
	/**
	 * An unfinished earlier load is cancelled before a new one starts. The new task's constructor
	 * empties the shared list at once, on the calling thread.
	 */
	private void getList() { 
		if(initListTask!=null && !initListTask.isCancelled())
			initListTask.cancel(true);

		initListTask = new InitListTask(ctx);
		initListTask.execute((Void[])null);
	}
	
	
	/**
	 * Wires the list. Short and long clicks both go to itemClickFunction; the scroll listener sets
	 * adapter.mBusy so that progress broadcasts skip redrawing rows while the list moves.
	 */
	private void initList() {
		listView = (ListView)findViewById(Res.id.s_upload_queue_list);
        listView.setTextFilterEnabled(true); 
        
        listView.setOnItemClickListener(new OnSingleItemClickListener() {

			@Override
			public void onSingleItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClickFunction(position);
			}
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no short click follows it.
				itemClickFunction(position);
				return true;
			}
        	
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(adapter!=null) {
					// Idle clears mBusy and redraws all rows, catching up on progress skipped
					// while scrolling.
					if(scrollState==SCROLL_STATE_IDLE) {		// stop
						adapter.mBusy = false;
						adapter.notifyDataSetChanged();
					} else if(scrollState==SCROLL_STATE_FLING || scrollState==SCROLL_STATE_TOUCH_SCROLL) {		// busy
						adapter.mBusy =  true;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	
	/**
	 * Acts only for a home-box build with a deviceId, or for any other build without one. position
	 * indexes the shared list, so it must match the adapter's current data.
	 */
	private void itemClickFunction(final int position) {
		if((Res.isHomeBox(ctx) && !StringUtil.isEmpty(deviceId))
				|| (!Res.isHomeBox(ctx) && StringUtil.isEmpty(deviceId))) {
			final UploadItem itm = ASUSWebstorage.uploadList.get(position);
			int menuid = Res.array.upload_queue_item_click;
			final int newStatus;
			boolean isNotDownloadItem = false;
			// The fail menu is used when the item's status is positive or -2, or when no upload is
			// running or no item is uploading; its option 1 sets status 1, while the normal menu's
			// option 1 sets -2. Example: an item with status -2 gets the fail menu and newStatus
			// 1.
			if(itm.status>0 || itm.status==-2
					|| AWSUploader.isUploading == false 
					|| AWSUploader.uploadingItem == null ) {				//the item is downloading or not downloaded
				isNotDownloadItem = true;
				menuid = Res.array.upload_queue_fail_item_click;
			}
			newStatus = (isNotDownloadItem ? 1 : -2);
			AlertDialog dialog = new AlertDialog.Builder(ctx)
					.setItems(menuid,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									// The row is removed from the database; if it is the item now
									// uploading, the uploader is restarted so it stops working on
									// it.
									case 0:				//delete item

										UploadQueueHelper.removeUploadItem(ctx.getApplicationContext(), itm.idx);
										adapter.notifyDataSetChanged();
										if(AWSUploader.uploadingItem!=null &&  itm.idx == AWSUploader.uploadingItem.idx) {
											AWSUploader.restartUploadTask(ctx);
										}
										break;
									// The new status goes to the database and to the shared list.
									// Pausing the item now uploading restarts the uploader;
									// otherwise, under uploadTaskLock and only when no upload task
									// runs, one thread waiting on the lock is woken and the upload
									// task is started.
									case 1:				//1:pause/restart item
										if(ASUSWebstorage.DEBUG) Log.d(TAG, "pause/restart: " +  newStatus);
										UploadQueueHelper.updateItemStatus(ctx.getApplicationContext(), itm.idx, newStatus, itm.uploadFileName, itm.uploadFileId);
										ASUSWebstorage.uploadList.get(position).status = newStatus;
										adapter.notifyDataSetChanged();
										
										if(AWSUploader.uploadingItem!=null && itm.idx == AWSUploader.uploadingItem.idx
												&& newStatus==-2) {
											AWSUploader.restartUploadTask(ctx);
										} else {
											synchronized(ASUSWebstorage.uploadTaskLock) {
												if(ASUSWebstorage.uploadTasking==false) {
													ASUSWebstorage.uploadTaskLock.notify();
													AWSUploader.isUploading = false;
													AWSUploader.startUploadTask(ctx, true);
												}
											}
										}
										break;
									
									}								
								}
							}).create();

			dialog.setTitle(itm.uploadFileName);
			// Status 0 skips the menu and opens BrowseActivity at the item's upload folder
			// instead.
			if(itm.status!=0) {
				dialog.show();
			} else {									//navigate to item folder
				AccSetting accsetting = ASUSWebstorage.getAccSetting(apicfg.userid);
				Intent startIntent = new Intent();				
				startIntent.setClass(ctx, BrowseActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startIntent.putExtra("browseType", BrowseToObject.BrowseType.Browse.getInt());
				startIntent.putExtra("fi.id",  String.valueOf(itm.uploadFolder));
				String browseFolderName = ctx.getString(Res.string.upload_folder); 
				// The label defaults to the upload folder string. It becomes the quick-upload or
				// recent-upload folder name when that folder is set (>= 0) and matches; the
				// quick-upload check wins if both match.
				if(accsetting!=null && accsetting.quickUploadFolder>=0 && (itm.uploadFolder==accsetting.quickUploadFolder)) {
					browseFolderName = accsetting.quickUploadFolderName;
				}
				else if(accsetting!=null && accsetting.recentUploadFolder>=0 && (itm.uploadFolder==accsetting.recentUploadFolder)) {
					browseFolderName = accsetting.recentUploadFolderName;
				}
				startIntent.putExtra("fi.display", browseFolderName);
				startIntent.putExtra("fi.isbackup", "0");
				startActivity(startIntent);		
			}
		}	
	}
	
	@Override
	public void backFunction(View v) {		
		finish();
	}
		

	protected void showBatchItemMenu(int position) {

	}
	

	/**
	 * Deletes this account's uploaded items from the database, then reloads so the list and counts
	 * match.
	 */
	public void clearFinishItems(View v) {
		UploadQueueHelper.deleteAllUploadedUploadItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
		getList();
	}
	
	@Override
	public void recentChangedBtFunction(View v) {
		// These shortcut tasks always use the default account config "0", not apicfg.
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	@Override
	public void shareCollaborationBtFunction(View v) {
		startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
	}
	
	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	public void saveSearchBtFunction(View v) {
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute((Void[])null);
	}
	
	@Override
	protected void setMenuResource() {
		this.menuResource = Res.menu.upload_queue_menu;
	}
	

	/**
	 * Each branch changes the database for this account and device, then reloads the list.
	 * Reloading failed items also starts the uploader so the resumed rows are picked up.
	 */
	@Override
	protected void actionMenuItem(final int itemId) {
		super.actionMenuItem(itemId);
		
		if (itemId == Res.id.upload_queue_clear_success_item) {
			UploadQueueHelper.deleteAllSuccessUploadItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);	
			getList();
			eventName = "clear_success_item";
		}
		else if (itemId == Res.id.upload_queue_clear_fail_item) {
			UploadQueueHelper.deleteAllFailUploadItem(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
			getList();
			eventName = "clear_fail_item";
		}	
		else if (itemId == Res.id.upload_queue_reload_fail_item) {
			UploadQueueHelper.resumeAllFailItems(ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
			getList();
			AWSUploader.startUploadTask(ctx, true);
			eventName = "reload_fail_item";
		}
		// The analytics label is whatever eventName holds after the branches above.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent(
				"UploadQueueActivity_menu", // category
				"menu_press", // action
				eventName, // label
				null // value
				).build()
				);
	}
	
	@Override
	protected void setOrgMenuResource() {
		this.orgMenuRes = Res.menu.upload_queue_menu;
	}
	
	
	private class MyUploadProgressBroadcastRecv extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, Intent intent) {
			// -999 is the default, so a missing extra, like any id of 0 or below, is ignored.
			long upid = intent.getLongExtra("upid", -999);
			
			if (upid > 0)  {		
				final int percent = intent.getIntExtra("percent", 0);
				UploadItem ui = null;
							
				if (adapter != null && ASUSWebstorage.uploadList!= null) {
									

					// The cached position is reused only while it is in range and still holds
					// upid. Otherwise the list is searched from the start; with no match ui stays
					// null and nothing is updated.
					if (uploadingPosition < 0 || uploadingPosition >= ASUSWebstorage.uploadList.size() 
							|| ASUSWebstorage.uploadList.get(uploadingPosition).idx != upid ) {
						
						for (int i = 0; i < ASUSWebstorage.uploadList.size(); i++) {
							UploadItem tmp = ASUSWebstorage.uploadList.get(i);
							if (tmp != null && tmp.idx == upid ) {
								uploadingPosition = i;
								ui = tmp;
								break;
							}			
						}
						
					} else if (uploadingPosition >= 0 && uploadingPosition < ASUSWebstorage.uploadList.size()) {
						ui = ASUSWebstorage.uploadList.get(uploadingPosition);
					}
					
					if (ui != null) {
						
						// A finished transfer is marked status 0 in memory; the row refresh below
						// keeps that 0 instead of the stored status.
						if (percent == 100) {
							ui.status = 0;
						}
						ui.percent = percent;
						
						// Rows are patched in place only when the list is not scrolling. A child's
						// list position is the first visible position plus its index; for example,
						// first 5 and child 2 give position 7, and only the row equal to
						// uploadingPosition changes.
						if (!adapter.mBusy) 
						{							
							listView =(ListView)findViewById(Res.id.s_upload_queue_list);
							final int first = listView.getFirstVisiblePosition();
							final int count = listView.getChildCount();
							for(int i=0;i<count;i++)
							{
								final View convertView = listView.getChildAt(i);								
								final UploadQueueAdapter.ViewHolder holder = (UploadQueueAdapter.ViewHolder)convertView.getTag();							
					            
								if (adapter!= null && ASUSWebstorage.uploadList != null 
										&& convertView.getTag() != null ) {
									final int position = first+i;
									if (position < ASUSWebstorage.uploadList.size()) { // download item
										if (holder.ui != null) {	
											if (uploadingPosition == position) {
												// From 1 to 99 percent with status 1, the percent
												// and bar are shown. Otherwise the stored row is
												// read, its status copied unless memory already says
												// 0, the status text is shown and the bar hidden; at
												// 100 percent this shows the status text for 0.
												if (percent > 0 && percent != 100 && ui.status == 1 ) {
													holder.percent.setText(percent + "%");
													holder.progressBar.setProgress(percent);
													holder.progressBar.setVisibility(View.VISIBLE);
												}
												else  {
													UploadItem _ui = UploadQueueHelper.getUploadQueueItem(context, ui.idx);
													if (_ui != null) {
														if (ui.status != 0) {
															ui.status = _ui.status;
														}
														holder.text.setText(ui.uploadFileName);
														holder.percent.setText(
																ASUSWebstorage.getProcessStatus(context,  ui.status));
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

	}
	
	  /* 
     * Async Task that loads the upload queue and builds the list adapter
     */
	public class InitListTask extends AWSBaseBaseAsynTask {			    	
	    
		ProgressDialog _mdialog;
		Context ctx;
		AsyncTask task = this;
		
		/**
		 * The shared list is emptied right away, so readers see an empty queue until
		 * doInBackground fills it.
		 */
		public InitListTask (Context ctx) {
			ASUSWebstorage.uploadList = new LinkedList<UploadItem>();
			this.ctx = ctx;
		}
		
		@Override
	    protected Integer doInBackground(Void... params) {			
			// Progress 0 makes onProgressUpdate open the loading dialog on the UI thread.
			publishProgress(0);	
			
			initList();
					
	  	    try {
	  	    	// When the config is stale it is replaced by account "0"; any exception leaves the
	  	    	// old config.
	  	    	if(ASUSWebstorage.isNeed2ReGetApiconfig(apicfg)) apicfg = ASUSWebstorage.getApiCfg("0");
	  	    } catch (Exception e) {
	  	    }	  	
	        
	        ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(ctx.getApplicationContext() , apicfg.userid, apicfg.deviceId);
			
	        if(ASUSWebstorage.uploadList==null || ASUSWebstorage.uploadList.size()==0){
	        	ASUSWebstorage.uploadList = UploadQueueHelper.getAllUploadQueueItem(ctx.getApplicationContext() , apicfg.userid, apicfg.deviceId);
			}
	        
			// Only the first slot is counted here: items with status 0. The other two slots stay
			// 0.
			int[] dlCnt = new int[]{0,0,0};
			for(Iterator<UploadItem> items = ASUSWebstorage.uploadList.iterator(); items.hasNext();) {
				UploadItem item = items.next();
				if(item.status==0) {
					dlCnt[0]++;				
				}
			}
			AWSUploader.uploadCnt = dlCnt;
						
			/*
			 * create the adapter for the list
			 */		   
 	      	
			adapter = new UploadQueueAdapter(ctx, Res.layout.s_progress_item, ASUSWebstorage.uploadList);									
		  	return 1;			
	    }


	    /*
	     * on cancel  loading dialog
	     */
		@Override
		protected void onCancelled() {
			// Closes the loading dialog on cancel; a failed dismiss, such as after the window is
			// gone, is ignored.
			super.onCancelled();

			if (this._mdialog != null) 
			if (this._mdialog != null) {
				try { this._mdialog.dismiss(); } catch (Exception e) {}
			}
		}  
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {   
	    	super.onProgressUpdate(progress);
	    	
	    	// 0 opens a cancelable indeterminate dialog and any other value closes it. The cancel
	    	// listener is empty, so cancelling the dialog does not stop the task.
	    	if (progress[0] == 0) {
		    	try {
		    		this._mdialog = ProgressDialog.show(this.ctx, 
		    				ctx.getString(Res.string.app_name), 
		    				ctx.getString(Res.string.dialog_conn_svr), true, true,	
		    				new DialogInterface.OnCancelListener(){						
								@Override
								public void onCancel(DialogInterface dialog) {
								}					
		        	});
		    	} catch (Exception e) {}
	    	} else if (this._mdialog != null) {
		    	//dismiss dialog
				try { this._mdialog.dismiss(); } catch (Exception e) {}				
	    	}
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	    	// Progress 100 takes the dismiss branch of onProgressUpdate and closes the loading
	    	// dialog.
	    	publishProgress(100);
	    	
	    	if(result==1) {
	    	/*
				 * on the post excute
				 * set the data to adapter
				 */
		    	
		      setListAdapter(listView, adapter, getEmptyMsgView());  
	    	} else {
	    		AWSToast.makeText(ctx.getApplicationContext() , "fail...", Toast.LENGTH_LONG).show();
	    	}		   	        
	    }

  }  

       
}
