/*
 * Shows the download queue held in ASUSWebstorage.downloadList and keeps it in step with the
 * download service. Each resume checks the stored login, then either sends the user to the splash
 * screen or reloads the list. It also binds the service if needed and registers a progress
 * receiver, which pause removes again. Tapping a row opens a finished file or offers remove and
 * retry actions that change the queue database, the in-memory item and the service. Progress
 * broadcasts are written straight into visible rows only while the list is not scrolling.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.GetQueueListTask;
import com.zallenor.asuswebstorage.ansytask.GoAllSharesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentChangesTask;
import com.zallenor.asuswebstorage.ansytask.GoRecentUploadFilesTask;
import com.zallenor.asuswebstorage.ansytask.GoSavedSearchTask;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DBHelper;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.view.common.SplashActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.sharefrom.setting.CollaborationBrowseActivity;

import java.io.File;

public class DownloadQueueActivity extends AWSBaseSherlockActivity {
	private static final String TAG = DownloadQueueActivity.class.getSimpleName();
	private IntentFilter mDownloadProgressFilter;
	private MyDownloadProgressBroadcastRecv mDownloadProgressBrocastRecv;
	private Context ctx = null;
	private ListView listView;
	private DownloadQueueAdapter adapter;

	private DBHelper dbHelper;
	private GetQueueListTask getQueueListTask;
	private Button taggle = null;
	boolean isPaused = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_queue);
        // The all-shares button is hidden when the account config has enableCreatePublicShare at
        // 0; the null check lets layouts without that button pass.
        if (apicfg.enableCreatePublicShare==0 && findViewById(R.id.allSharesBt)!=null) {
            findViewById(R.id.allSharesBt).setVisibility(View.GONE);
        }
        setEmptyViewResource(R.id.s_download_queue_empty_txt1);
        ctx = this;
		getSupportActionBar().setTitle(R.string.queue_download_name);
	}
	
	@Override
	protected void setMenuResource(){ menuResource=-1; }
	
	@Override
	protected void setOrgMenuResource() {
		orgMenuRes=-1;
	}
	 
	/**
	 * Rewires the list listeners, then cancels any earlier queue load still held before starting a
	 * new GetQueueListTask, so two loads are not left running from here.
	 */
	private void getList() {
		
		initList();
		if(this.getQueueListTask != null && !this.getQueueListTask.isCancelled()) this.getQueueListTask.cancel(true);
		this.getQueueListTask = new GetQueueListTask(ctx,100) {
			@Override
			public void onSuccess(ArrayAdapter arrAdapt) {
				super.onSuccess(arrAdapt);
				// The task's adapter must be a DownloadQueueAdapter or the cast fails; the scroll
				// listener and the progress receiver both read this field.
				DownloadQueueActivity.this.adapter = (DownloadQueueAdapter) arrAdapt;
				setListAdapter(listView, DownloadQueueActivity.this.adapter,getEmptyMsgView());
			}
		};
		this.getQueueListTask.execute(null,(Void[])null);
	}

	private void initList() {
		
		listView = (ListView) findViewById(R.id.s_download_queue_list);
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickFunction(position);
			}
		});

		// 設定長按監聽器
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press does the same as a tap and returns true, so the press is consumed and
			// no tap follows.
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				itemClickFunction(position);
				return true;
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(adapter==null) return;

				// mBusy is true while dragging or flinging and false when idle; going idle
				// refreshes all rows so progress skipped during the scroll shows up, since the
				// receiver only patches rows while mBusy is false.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					
					adapter.mBusy=false;
					adapter.notifyDataSetChanged();
				}else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
						adapter.mBusy=true;
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		
	}
	
	private void itemClickFunction(final int position) {
		final DownloadItem itm = ASUSWebstorage.downloadList.get(position);
		int dialog_array_id=R.array.download_queue_fail_item_click;
		boolean isFail=true;
		// The normal action list needs status 0 or -1 plus a download in progress; every other
		// case uses the failure list. Status 0 opens the file below, so in practice this means
		// status -1 during a download.
		if (itm.status <=0 && itm.status>-2 && DownloadService.isDownLoading && DownloadService.nowDownloadItem!=null) {
 
			dialog_array_id=R.array.download_queue_item_click;
			isFail=false;
		}
		
		// Status written on retry. Example: status 3 gives the failure list and -1; status -1
		// during a download gives the normal list and -2.
		final int _downloadStatus=isFail?-1:-2;
		// A status of 0 opens the saved file from savepath with the trimmed file name, without a
		// dialog.
		if (itm.status==0) {
			File file;
			
			file = new File(itm.savepath, itm.filename);
			ASUSWebstorage.openFile(ctx,file,itm.filename.trim());
		} else {
			AlertDialogComponent.showMessage(ctx, itm.filename,
					dialog_array_id, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							
							File filePath = new File(itm.savepath, itm.filename+ ".awsdltmp");
							
							switch (i) {
							// Remove: deletes the queue row, tells the service to start again when
							// the removed item is the one it is working on, then deletes the
							// partial .awsdltmp file if present.
							case 0:		

								DownloadQueueHelper.removeDownloadItem(ctx.getApplicationContext(),
										itm.idx);
								adapter.notifyDataSetChanged();
								if (DownloadService.nowDownloadItem!=null && itm.idx==DownloadService.nowDownloadItem.idx) {
									try {
										ASUSWebstorage.downloadInterface.startDownload();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
								
								if (filePath.exists()) {
									filePath.delete();
								}
								break;
							// Retry: stores the new status in the database and the in-memory item,
							// counts a -2 retry in downloadCnt[2] when that array has at least
							// three slots, then restarts the service's current download if it is
							// this item with -2, otherwise asks the service to start.
							case 1:
								
								DownloadQueueHelper.updateItemStatus(ctx.getApplicationContext(), itm.idx, _downloadStatus);
								if (_downloadStatus==-2 && DownloadService.downloadCnt!=null && DownloadService.downloadCnt.length>2) {
									DownloadService.downloadCnt[2]++;
								}
								DownloadItem dq= ASUSWebstorage.downloadList.get(position);
								dq.status=_downloadStatus;
								adapter.notifyDataSetChanged();
								try {									
									if (DownloadService.nowDownloadItem!=null && itm.idx==DownloadService.nowDownloadItem.idx && _downloadStatus==-2) {
										ASUSWebstorage.downloadInterface.restartDownload();
									}else {
										ASUSWebstorage.downloadInterface.startDownload();
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								break;
							case 2:
							default:
								break;
							}
							
						}
					});
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mDownloadProgressFilter = new IntentFilter(
				DownloadService.DOWNLOADPERCENTUPDATE);
		mDownloadProgressBrocastRecv = new MyDownloadProgressBroadcastRecv();
		String _userId = null;
		String _deviceId = null;

			// The account config stored under "0" is reloaded on every resume; a missing config
			// leaves both ids null.
			apicfg = ASUSWebstorage.getApiCfg("0");
			if (apicfg != null) {
				_userId = apicfg.userid;
				_deviceId = apicfg.getToken();
			}
		
		// A blank user id or a missing token sends the user to SplashActivity with startIntent
		// -102 and skips loading the list; the service binding and receiver registration below
		// still run.
		if (_userId == null || _userId.trim().length() == 0 || _deviceId == null) {
			Intent intent = new Intent();
			intent.setClass(ctx, SplashActivity.class);
			intent.putExtra("startIntent", -102);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} else {
			getList();
		}
		if (ASUSWebstorage.downloadInterface==null) {
			new BindDownloadServiceTask(this, false).execute(null,(Void[])null);
		}
		if (mDownloadProgressBrocastRecv!=null&&mDownloadProgressFilter!=null) {
			registerReceiver(mDownloadProgressBrocastRecv,
					mDownloadProgressFilter);
		} 
		super.switchMenuSpaceDisplay();
	}

	@Override
	protected void onPause() {
		super.onPause();
			// Unregistering a receiver that was never registered throws, so any exception here is
			// ignored.
			try {
				this.unregisterReceiver(mDownloadProgressBrocastRecv);
			} catch (Exception e) {
			}


	}

	/**
	 * Deletes completed items of the current user and device from the queue database, then reloads
	 * the list.
	 */
	public void clearFinishItems(View v){
		
		DownloadQueueHelper.removeAllCompleteDownloadItem(ctx.getApplicationContext(),
				apicfg.userid, apicfg.deviceId);
		getList();
	}
	
	/**
	 * Index in ASUSWebstorage.downloadList of the item the last progress broadcast matched, or -1
	 * for none; it spares a full search on each update and is cleared after a 100 or -999 report.
	 */
	private int dpwnloadingPosition = -1;
	private class MyDownloadProgressBroadcastRecv extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			
			// Broadcasts without a positive dlid, whose default is -999, are ignored.
			long dlid = intent
					.getLongExtra("dlid", -999L);
			
			if (dlid > 0) {
				int percent_inc = intent.getIntExtra("percent", 0);
				if (adapter != null && ASUSWebstorage.downloadList!=null) {
					DownloadItem dqi=null;
					// Searches again when nothing is cached, the cached index is outside the list,
					// or the cached row now holds another item.
					if (dpwnloadingPosition<0 || dpwnloadingPosition>=ASUSWebstorage.downloadList.size() || ASUSWebstorage.downloadList.get(dpwnloadingPosition).idx!=dlid){
						for (int i = 0; i < ASUSWebstorage.downloadList.size(); i++) {
							DownloadItem candidate = ASUSWebstorage.downloadList.get(i);
							if(candidate== null) continue;
							
							if (candidate.idx==dlid) {
								dpwnloadingPosition = i;
								dqi = candidate;
								break;
							}						
						}	
					}else if (dpwnloadingPosition>=0 && dpwnloadingPosition<ASUSWebstorage.downloadList.size()){
						dqi=ASUSWebstorage.downloadList.get(dpwnloadingPosition);
					}
					// An id not found in the list ends handling. Otherwise 100 marks the item
					// Success, refreshes the list and clears the cache; -999 sets percent to -1
					// and clears the cache; any other value is stored as the percent.
					if (dqi == null) {
						return;
					} else if (percent_inc == 100) {
						dqi.status=DownloadModel.DownloadStatus.Success.getInt();;
						adapter.notifyDataSetChanged();
						dpwnloadingPosition = -1;
					} else if (percent_inc==-999) {
						dqi.percent=-1;
						dpwnloadingPosition = -1;
					} else {
						dqi.percent=percent_inc;
					}
					
					if (!adapter.mBusy)
					{		
						listView = (ListView) findViewById(R.id.s_download_queue_list);


						// i walks list positions from the first visible one and j the matching
						// child index; the bound is inclusive, so the last j equals getChildCount,
						// where getChildAt gives null and the check below skips it.
						for (int i = listView.getFirstVisiblePosition(), j = 0; i <= (listView
								.getFirstVisiblePosition() + listView
								.getChildCount()); i++, j++) {
							if (adapter == null || ASUSWebstorage.downloadList==null) {
								break;
							}
									
							if (listView.getChildAt(j) != null
									&& listView.getChildAt(j).getTag() != null) {
								DownloadQueueAdapter.ViewHolder outHolder = (DownloadQueueAdapter.ViewHolder)listView.getChildAt(j).getTag();
								if (i >= ASUSWebstorage.downloadList.size()) {
									continue;
								}
								// Only the row at the cached position is patched, so nothing is
								// patched after a 100 or -999 report. Example: percent 42 with
								// status -1 shows "42%" and a bar at 42; percent 0 shows the
								// status text and hides the bar.
								if (outHolder.di != null && dpwnloadingPosition==i) {
									if (percent_inc > 0 && percent_inc!=100 && dqi.status==-1) {
										outHolder.percent.setText(percent_inc + "%");
										outHolder.progressBar.setProgress(percent_inc);
										outHolder.progressBar.setVisibility(View.VISIBLE);
									}else
									{
										outHolder.percent.setText(ASUSWebstorage.getProcessStatus(context,dqi.status));
										outHolder.progressBar.setVisibility(View.GONE);
									}
								}
							}
						}

					}
				}

			}

		}

	}

	@Override
	public void backFunction(View v) {
		this.finish();

	}

	/**
	 * Each navigation button runs its matching Go task with the config stored under "0".
	 */
	@Override
	public void recentChangedBtFunction(View v){
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
	}
	
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
	}
	
	@Override
	public void shareCollaborationBtFunction(View v){
		final Intent it = new Intent();
    	it.setClass(ctx, CollaborationBrowseActivity.class);
        startActivity(it);
	}
	
	@Override
	public void allSharesBtFunction(View v){
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
	}
	
	public void saveSearchBtFunction(View v) {
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"),true).execute(null, (Void[]) null);
	}
	
}
