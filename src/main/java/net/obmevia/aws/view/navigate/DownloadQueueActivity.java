/*
 * Shows the download queue saved for the current user and device, lets the user open, delete or
 * re-status entries, and patches progress into visible rows as it arrives. onResume checks the API
 * config and sends the user to SplashActivity when the user id or token is missing. Otherwise it
 * starts InitListTask, which loads the items into the shared ASUSWebstorage.downloadList, counts
 * finished items into DownloadService.downloadCnt, and builds the adapter that onPostExecute
 * attaches. A receiver registered in onResume and unregistered in onPause takes percentage
 * broadcasts keyed by download id and updates matching rows directly. The shared list, the
 * adapter's mBusy flag and the bound download interface connect these paths.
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
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.view.AWSToast;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;
import com.zallenor.asuswebstorage.AWSBaseSherlockActivity;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.ansytask.BindDownloadServiceTask;
import net.obmevia.aws.ansytask.GoAllSharesTask;
import net.obmevia.aws.ansytask.GoRecentChangesTask;
import net.obmevia.aws.ansytask.GoRecentUploadFilesTask;
import net.obmevia.aws.ansytask.GoSavedSearchTask;
import net.obmevia.aws.model.DownloadModel;
import net.obmevia.aws.sqlite.entity.DownloadItem;
import net.obmevia.aws.sqlite.helper.DBHelper;
import net.obmevia.aws.sqlite.helper.DownloadQueueHelper;
import net.obmevia.aws.view.common.SplashActivity;
import net.obmevia.aws.view.sharefrom.setting.CollaborationBrowseActivity;

public class DownloadQueueActivity extends AWSBaseSherlockActivity {
	private static final String TAG = "DownloadQueueActivity";
	private DownloadQueueAdapter adapter;

	private ListView listView;
	private DBHelper dbHelper;
	private Context ctx = null;
	private Button taggle = null;
	boolean isPaused = false;
	/**
	 * Index in downloadList of the row last matched to a progress broadcast; -1 means no match is
	 * cached, so the next broadcast scans the list.
	 */
	private int dpwnloadingPosition = -1;
	private InitListTask initListTask;
	private MyDownloadProgressBroadcastRecv mDownloadProgressBrocastRecv;
	private IntentFilter mDownloadProgressFilter;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(Res.layout.s_download_queue);
		// The all-shares button is hidden when the config disables public share creation; the null
		// check lets layouts without that button pass.
		if (apicfg.enableCreatePublicShare==0 && findViewById(Res.id.allSharesBt)!=null)
			findViewById(Res.id.allSharesBt).setVisibility(View.GONE);
		
		this.setEmptyViewResource(R.id.s_download_queue_empty_txt);
	
		ctx = this;
		getSupportActionBar().setTitle(Res.string.queue_download_name);

	}

	/**
	 * Any running load is cancelled before a new one starts, so only the latest task replaces the
	 * shared list and the adapter.
	 */
	private void getList() {
		if (initListTask != null && !initListTask.isCancelled())
			initListTask.cancel(true);
		initListTask = new InitListTask(ctx);
		initListTask.execute((Integer) null, (Void[]) null);

	}

	private void initList() {
		listView = (ListView) findViewById(Res.id.s_download_queue_list);

		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				itemClickFunction(position);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClickFunction(position);
				return true;
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			// Scrolling marks the adapter busy so the receiver skips direct row edits; on idle the
			// flag clears and the whole list redraws, which shows progress that arrived during the
			// scroll.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						adapter.mBusy = false;
						adapter.notifyDataSetChanged();
					} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING
							|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						adapter.mBusy = true;
					}
				}

			}

		});

	}

	/**
	 * A status 0 entry opens the saved file; any other status shows a two-option dialog where
	 * option 0 deletes and option 1 writes a new status.
	 */
	private void itemClickFunction(final int position) {
		// Positions past the end of the shared list, for example after a reload shrank it, are
		// ignored.
		if (position >= ASUSWebstorage.downloadList.size())
			return;
		final DownloadItem itm = ASUSWebstorage.downloadList.get(position);
		int menuid = Res.array.download_queue_item_click;

		// Example: with the service downloading, nowDownloadItem set and itm.status -1, no
		// condition below is true, so the default menu is used and option 1 writes -2; a positive
		// status, a status of -2 or less, or an idle service selects the fail menu, and option 1
		// writes -1.
		int statusInt = -2;
		boolean isPause = false;
		if (itm.status > 0 || itm.status <= -2
				|| !DownloadService.isDownLoading
				|| DownloadService.nowDownloadItem == null) {
			// item is not the one currently downloading
			menuid = Res.array.download_queue_fail_item_click;
			statusInt = -1;
			isPause = true;
		}

		final int newStatus = statusInt;
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(itm.filename)
				.setItems(menuid, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Partial data sits beside the target under the file name plus
						// ".awsdltmp"; delete removes it when present.
						File removeFile = new File(itm.savepath, itm.filename
								+ ".awsdltmp");
						switch (which) {
						case 0: // delete
							DownloadQueueHelper.removeDownloadItem(
									ctx.getApplicationContext(), itm.idx);
							adapter.notifyDataSetChanged();
							// When the deleted entry is the one the service holds as
							// nowDownloadItem, startDownload is called again on the bound
							// interface; RemoteException is ignored.
							if (DownloadService.nowDownloadItem != null
									&& itm.idx == DownloadService.nowDownloadItem.idx)
								try {
									ASUSWebstorage.downloadInterface
											.startDownload();
								} catch (RemoteException e) {
								}
							if (removeFile.exists())
								removeFile.delete();
							break;
						case 1:
							DownloadQueueHelper.updateItemStatus(
									ctx.getApplicationContext(), itm.idx,
									newStatus);
							// Writing -2 increments the third downloadCnt slot, and only when the
							// array exists and has more than two slots.
							if (newStatus == -2) {
								if (DownloadService.downloadCnt != null) {
									if (DownloadService.downloadCnt.length > 2) {
										DownloadService.downloadCnt[2]++;
									}
								}
							}
							// refresh data and display
							ASUSWebstorage.downloadList.get(position).status = newStatus;
							adapter.notifyDataSetChanged();

							// After each status change startDownload is called on the bound
							// interface, and RemoteException is ignored.
							try {
								if (DownloadService.nowDownloadItem != null
										&& itm.idx == DownloadService.nowDownloadItem.idx
										&& newStatus == -2)
									ASUSWebstorage.downloadInterface
											.startDownload();
								else
									ASUSWebstorage.downloadInterface
											.startDownload();
							} catch (RemoteException e) {
							}
							break;
						}
					}
				}).create();

		// The dialog is built for every click but shown only when the entry is not status 0.
		if (itm.status == 0) {
			File openFile = new File(itm.savepath, itm.filename);
			ASUSWebstorage.openFile(ctx, openFile, itm.filename.trim());
		} else
			dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new filter and receiver are created on each resume, pairing with the unregister in
		// onPause.
		mDownloadProgressFilter = new IntentFilter(
				DownloadService.DOWNLOADPERCENTUPDATE);
		mDownloadProgressBrocastRecv = new MyDownloadProgressBroadcastRecv();
		// The config is looked up with token "0"; a null config, a blank userid or a null token
		// starts SplashActivity with CLEAR_TOP and skips loading the list.
		String token = "0";
		apicfg = ASUSWebstorage.getApiCfg(token);
		if (apicfg == null || apicfg.userid == null
				|| apicfg.userid.trim().length() == 0
				|| apicfg.getToken() == null) {
			Intent intent = new Intent();
			intent.setClass(ctx, SplashActivity.class);
			intent.putExtra("startIntent", -102);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ctx.startActivity(intent);
		} else
			getList();

		// The download service is bound only when no interface is held yet.
		if (ASUSWebstorage.downloadInterface == null) {
			new BindDownloadServiceTask(this, false)
					.execute(null, (Void[]) null);
		}

		if (mDownloadProgressBrocastRecv != null
				&& mDownloadProgressFilter != null) {
			registerReceiver(mDownloadProgressBrocastRecv,
					mDownloadProgressFilter);
		}
		super.switchMenuSpaceDisplay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Exceptions are swallowed, such as the IllegalArgumentException thrown when this receiver
		// is not registered.
		try {
			unregisterReceiver(mDownloadProgressBrocastRecv);
		} catch (Exception e) {

		}

	}

	private class MyDownloadProgressBroadcastRecv extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts whose dlid is missing (default -999) or not positive are ignored.
			long upid = intent.getLongExtra("dlid", -999);
			if (upid > 0) {
				int percent = intent.getIntExtra("percent", 0);
				if (adapter == null || ASUSWebstorage.downloadList == null) {
					return;
				}

				DownloadItem di = null;
				int getIdx = -1;
				// The cached position is reused only while it is in range and its item id still
				// equals the broadcast id. Otherwise a linear scan finds the item and caches its
				// index. Example: cached 5 after the list reloads to 3 items leads to a scan, and
				// no match leaves di null and ends the handler.
				if (dpwnloadingPosition < 0
						|| dpwnloadingPosition >= ASUSWebstorage.downloadList
								.size()
						|| ASUSWebstorage.downloadList.get(
								dpwnloadingPosition).idx != upid) {
					for (int i = 0; i < ASUSWebstorage.downloadList.size(); i++) {
						DownloadItem tmp = ASUSWebstorage.downloadList.get(i);
						if (tmp != null && tmp.idx == upid) {
							dpwnloadingPosition = i;
							getIdx = i;
							di = tmp;
							break;
						}
					}
				} else if (dpwnloadingPosition >= 0
						&& dpwnloadingPosition < ASUSWebstorage.downloadList
								.size()) {
					getIdx = dpwnloadingPosition;
					di = ASUSWebstorage.downloadList.get(getIdx);
				}
				if (di == null)
					return;

				// 100 sets the item to Success and redraws the whole list, and -999 sets percent
				// to -1; both clear the cached position so the next broadcast scans again. Any
				// other value is stored as the item's percent.
				if (percent == 100) {
					di.status = DownloadModel.DownloadStatus.Success.getInt();
					adapter.notifyDataSetChanged();
					dpwnloadingPosition = -1;
				} else if (percent == -999) {
					di.percent = -1;
					dpwnloadingPosition = -1;
				} else {
					di.percent = percent;
				}

				// While not scrolling, only the visible rows are patched in place; visible child i
				// maps to list position first + i, and only the row at the cached position is
				// changed.
				if (adapter.mBusy == false) {
					listView = (ListView) findViewById(Res.id.s_download_queue_list);
					int first = listView.getFirstVisiblePosition();
					int count = listView.getChildCount();
					for (int i = 0; i < count; i++) {
						View convertView = listView.getChildAt(i);
						DownloadQueueAdapter.ViewHolder holder = (DownloadQueueAdapter.ViewHolder) convertView.getTag();
						if (adapter != null
								&& ASUSWebstorage.downloadList != null
								&& (convertView == null || convertView.getTag() == null))
							continue;

						if (first + i >= ASUSWebstorage.downloadList.size())
							break;
						int position = first + i;
						if (holder.di == null
								|| dpwnloadingPosition != position)
							continue;

						// Example: percent 40 on an item with status -1 shows "40%" and a visible
						// bar; 0, 100 or any other status shows the text from getProcessStatus and
						// hides the bar.
						if (percent > 0 && percent != 100
								&& di.status == -1) {
							holder.percent.setText(percent + "%");
							holder.progressBar.setProgress(percent);
							holder.progressBar.setVisibility(View.VISIBLE);
						} else {
							holder.percent.setText((CharSequence) ASUSWebstorage
									.getProcessStatus(context, (int) di.status));
							holder.progressBar.setVisibility(View.GONE);
						}
					}
				}

			}
		}

	}

	/**
	 * Completed entries for this user and device are removed from the store, then the list is
	 * reloaded from it.
	 */
	public void clearFinishItems(View v) {
		DownloadQueueHelper.removeAllCompleteDownloadItem(
				ctx.getApplicationContext(), apicfg.userid, apicfg.deviceId);
		getList();
	}

	@Override
	public void backFunction(View v) {
		this.finish();
	}

	/**
	 * Loads the queue from the database and builds the adapter; constructing it resets the shared
	 * downloadList to an empty LinkedList before loading.
	 */
	public class InitListTask extends AWSBaseBaseAsynTask {
		Context ctx;
		ProgressDialog _mdialog;
		AsyncTask task = this;

		public InitListTask(Context _ctx) {
			ASUSWebstorage.downloadList = new LinkedList<DownloadItem>();

			task = this;
			ctx = _ctx;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer processPercent = 0;
			publishProgress(processPercent);
			initList();
			ASUSWebstorage.downloadList = DownloadQueueHelper
					.getAllDownloadItems(ctx.getApplicationContext(), apicfg.userid,
							apicfg.deviceId);

			Iterator<DownloadItem> itr = ASUSWebstorage.downloadList.iterator();
			int[] dlCnt = { 0, 0, 0 };
			while (itr.hasNext()) {
				DownloadItem item = itr.next();
				if (item.status == DownloadModel.DownloadStatus.Success.getInt()) {
					dlCnt[0]++;
				}
			}
			DownloadService.downloadCnt = dlCnt;

			List<DownloadItem> downloadList = ASUSWebstorage.downloadList;
			adapter = new DownloadQueueAdapter(ctx, Res.layout.s_progress_item, downloadList);

			return 1;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (_mdialog != null) {
				if (_mdialog != null)
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}
			}
		}

		/**
		 * A value of 0 opens a cancelable progress dialog, and any other value dismisses it;
		 * errors in either case are swallowed.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 0) {
				try {
					_mdialog = ProgressDialog
							.show(ctx, ctx.getString(Res.string.app_name),
									ctx.getString(
											Res.string.dialog_conn_svr),
									true, true,
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {

										}
									});
				} catch (Exception e) {
				}
			} else {
				if (_mdialog != null)
					try {
						_mdialog.dismiss();
					} catch (Exception e) {
					}
			}
		}

		/**
		 * Publishing 100 dismisses the dialog through onProgressUpdate; result 1 attaches the new
		 * adapter to listView with the empty-message view, and any other result shows a "fail..."
		 * toast.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			publishProgress(100);
			if (result == 1) {
				setListAdapter(listView, adapter, getEmptyMsgView());
			} else {
				AWSToast.makeText(ctx.getApplicationContext(), "fail...",
						1).show();
			}
		}

	}

	@Override
	protected void setMenuResource() {
		menuResource = -1;
	}

	@Override
	protected void setOrgMenuResource() {
		orgMenuRes = -1;
		
	}

	protected void showBatchItemMenu(int position) {

	}

	private void deleteItem(int position) {

	}

	/**
	 * Each navigation handler fetches the config with token "0" and runs its task, except the
	 * collaboration handler, which starts CollaborationBrowseActivity directly.
	 */
	@Override
	public void recentChangedBtFunction(View v) {
		new GoRecentChangesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[])null);
	}
	public void recentUploadBtFunction(View v) {
		new GoRecentUploadFilesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[])null);
	}
	@Override
	public void shareCollaborationBtFunction(View v) {
		this.startActivity(new Intent().setClass(ctx, CollaborationBrowseActivity.class));
	}
	@Override
	public void allSharesBtFunction(View v) {
		new GoAllSharesTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[])null);
	}
	
	public void saveSearchBtFunction(View v) {
		new GoSavedSearchTask(ctx, ASUSWebstorage.getApiCfg("0"), true).execute(null, (Void[])null);
	}	
}
