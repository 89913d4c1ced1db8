/*
 * Lists the download queue held in ASUSWebstorage.downloadList and lets the user open, pause,
 * requeue or remove entries. getList runs GetQueueListTask, which supplies a DownloadQueueAdapter;
 * setListAdapter binds it and toggles the empty view. The refresh and clear-finished menu items
 * both end in getList. Progress broadcasts arrive in onProgress, which updates the matching
 * DownloadItem and, when the list is not scrolling, redraws the visible row directly. Dialog
 * actions write the new status through DownloadQueueHelper, copy it into downloadList and then
 * call startDownload or restartDownload on the service interface, which onResume binds when it is
 * absent.
 */
package com.zallenor.asuswebstorage.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.GetQueueListTask;
import com.zallenor.asuswebstorage.model.DownloadModel;
import com.zallenor.asuswebstorage.DownloadService;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.asuswebstorage.sqlite.helper.DownloadQueueHelper;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.EncryptUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;
import com.zallenor.asuswebstorage.view.navigate.DownloadQueueAdapter;

import java.io.File;

public class DownloadQueueFragment extends BrowseFragment implements BroadcastInterface.DownloadListener {
    public static final String TAG = DownloadQueueFragment.class.getSimpleName();
    private DownloadQueueAdapter adapter;
    /**
     * Also reset to -1 by onProgress when a download reports 100 or -999. In that case the next
     * broadcast searches the list again.
     */
    private int downloadingPosition = -1; //目前下載中的Item索引值
    private GetQueueListTask getQueueListTask;
    /**
     * Bound to the toolbar refresh item in setMenuClickListener. It rebuilds the list listeners
     * and reloads the queue.
     */
    public BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.RefreshClickListener menuRefreshClickListener = () -> {
        getList();
    };
    /**
     * Bound to the toolbar clear item. It deletes finished entries and reloads the list.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearSuccessDownloadItemClickListener menuClearSuccessDownloadItemClickListene = () ->{
        clearFinishItems();
    };

    public DownloadQueueFragment() {
    }

    public static DownloadQueueFragment newInstance(Bundle bundle){
        DownloadQueueFragment fragment = new DownloadQueueFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // An already inflated view is reused, so the button is hidden only on first inflation.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.activity_download_queue, container, false);
            fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE); // its handler is not on this activity
        }
        context = getActivity();
        baseDrawerActivity = (BaseDrawerActivity)getActivity();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.queue_download_name);
        baseDrawerActivity.nowBrowseType = -520;
        emptyView = fragmentView.findViewById(R.id.s_download_queue_empty_msg_block);
        emptyView.setVisibility(View.GONE);
        // Registers for progress broadcasts before the first load. onProgress ignores them until
        // the load has set adapter.
        baseDrawerActivity.setDownloadListener(this);
        setMenuClickListener();
        getList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the download service when its interface is gone. The dialog actions in
        // itemClickFunction call through ASUSWebstorage.downloadInterface.
        if (ASUSWebstorage.downloadInterface == null) {
            BindDownloadServiceTask bindDownloadServiceTask = new BindDownloadServiceTask(context, false);
            bindDownloadServiceTask.execute(null, (Void[]) null);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    protected void initList() {
        // This runs on every getList. Each setter replaces the earlier listener rather than adding
        // another.
        listView = (ListView) fragmentView.findViewById(R.id.s_download_queue_list);
        listView.setTextFilterEnabled(true);
        // A long press does the same thing as a tap.
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) (adapterView, view, index, l) -> itemClickFunction(index));
        listView.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) (parent, view, index, id) -> {
            itemClickFunction(index);
            return true;
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter == null)
                    return;
                // onProgress reads mBusy and skips direct row updates while it is true. The notify
                // at idle then shows progress that arrived during the scroll.
                if (scrollState == SCROLL_STATE_IDLE) {
                    adapter.mBusy = false;
                    //由于在onScroll当中并不能获取到当前ListView的停止状态
                    // 所以当ListView停止滚动的时候需要再次调用一下adapter的getView()方法来对屏幕当中的ListView进行视图更新
                    adapter.notifyDataSetChanged();
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    adapter.mBusy = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int i, int ii, int iii) {

            }
        });
    }

    private void getList() {
        initList();
        // Cancelling any earlier load that was not already cancelled before starting a new one
        // means a single GetQueueListTask created here is active at a time.
        if (getQueueListTask != null && !getQueueListTask.isCancelled()) {
            getQueueListTask.cancel(true);
        }
        getQueueListTask = new GetQueueListTask(context, 100) {
            @Override
            public void onSuccess(ArrayAdapter arrayAdapter) {
                super.onSuccess(arrayAdapter);
                // adapter is assigned only here. Until the first load finishes, onProgress and the
                // scroll listener see null and return early.
                adapter = (DownloadQueueAdapter)arrayAdapter;
                setListAdapter(listView, adapter, emptyView);
            }
        };
        getQueueListTask.execute(null, (Void[]) null);
    }

    private void itemClickFunction(int index) {
        // -2 is the pause status (see the comment further down). Entries that take the
        // restart/delete branch get -1 instead.
        int newStatus = -2;
        int itemsArray = R.array.download_queue_item_click; //下載或暫停
        boolean isFailed = false;
        // The ListView position is used directly as an index into downloadList, so rows and list
        // entries must stay in the same order.
        DownloadItem item = ASUSWebstorage.downloadList.get(index);

        //如果不是佇列中或下載中的項目, restart/delete
        if (!(item.status <= 0 && item.status > -2
                && DownloadService.isDownLoading && DownloadService.nowDownloadItem != null)) {
            // Example: an item with status -1, while DownloadService.isDownLoading is true and
            // nowDownloadItem is set, keeps the download/pause menu and newStatus -2. A paused
            // item with status -2, or any item while the service is idle, gets the restart/delete
            // menu and newStatus -1.
            isFailed = true;
            itemsArray = R.array.download_queue_fail_item_click; //restart/delete
        }

        if (isFailed) {
            newStatus = -1;
        }

        //如果是已成功
        if (item.status == 0) {
            // Status 0 opens the saved file even when the check above picked the failure menu,
            // because this branch skips the dialog entirely.
            File downloadItem = new File(item.savepath, item.filename);
            ASUSWebstorage.openFile(context, downloadItem, item.filename.trim());
        } else {
            // Effectively final copies, so the dialog lambda can capture them.
            int finalNewStatus = newStatus;
            int finalIndex = index;
            AlertDialogComponent.showMessage(context, item.filename, itemsArray, (dialog, which) -> {
                // Built for every choice, but used only by the remove branch.
                File dfile = new File(item.savepath, item.filename + ".awsdltmp"); //刪除時要刪除temp檔
                switch (which) {
                    case 0: //remove
                        // The entry is removed by its database idx, not by its list position.
                        DownloadQueueHelper.removeDownloadItem(context.getApplicationContext(), item.idx);
                        adapter.notifyDataSetChanged();

                        //如果刪除的是正在下載的檔案,則取得下個Pending狀態的檔案,開始下載.
                        if (DownloadService.nowDownloadItem != null && item.idx == DownloadService.nowDownloadItem.idx) {
                            try {
                                ASUSWebstorage.downloadInterface.startDownload();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // The partial download file is deleted after the service has been told to
                        // move on.
                        if (dfile.exists()) {
                            dfile.delete();
                        }

                        if (emptyView != null) {
                            if (adapter.getCount() == 0) {
                                listView.setVisibility(View.GONE);
                                // The empty view is shown only while the fragment is attached. The
                                // notification cancel on the next line runs either way.
                                if (isAdded()) // show only while attached to activity, avoid 'not attahced to activity' error
                                showEmptyView(context, R.id.s_download_queue_empty_img, R.drawable.empty_download_queue,
                                        R.id.s_download_queue_empty_txt1, context.getString(R.string.no_download_record),
                                        R.id.s_download_queue_empty_txt2, "");
                                NotificationManager noticesMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                noticesMgr.cancel(9999); //清除通知訊息
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1: //等待、pause/restart
                        // The status is written to the database first. The in-memory entry at
                        // finalIndex is then set to the same value, so the redrawn row matches.
                        DownloadQueueHelper.updateItemStatus(context.getApplicationContext(), item.idx, finalNewStatus);

                        //如果改變成暫停
                        if (finalNewStatus == -2) {
                            // The length check guards index 2 of the shared counter array before
                            // it is incremented.
                            if (DownloadService.downloadCnt != null && DownloadService.downloadCnt.length > 2) {
                                ++DownloadService.downloadCnt[2]; //pause + 1
                            }
                        }

                        ASUSWebstorage.downloadList.get(finalIndex).status = finalNewStatus;
                        adapter.notifyDataSetChanged();

                        //如果是暫停 / 重新下載正在下載的item
                        try {
                            // Pausing the active item calls restartDownload. Every other case
                            // calls startDownload, including pausing an item that is not the
                            // active one and requeueing with -1.
                            if (DownloadService.nowDownloadItem != null && item.idx == DownloadService.nowDownloadItem.idx
                                    && finalNewStatus == -2) {
                                ASUSWebstorage.downloadInterface.restartDownload();
                            } else {
                                ASUSWebstorage.downloadInterface.startDownload();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            });
        }
    }

    /**
     * Set data & adapter to ListView.
     *
     * @param aListView
     * @param adapter
     */
    private void setListAdapter(ListView aListView, DownloadQueueAdapter adapter, View emptyView) {
        // The empty view is toggled only when one was found. The adapter is attached in every
        // case.
        if (emptyView != null) {
            if (adapter.getCount() == 0) {
                aListView.setVisibility(View.GONE);
                showEmptyView(context, R.id.s_download_queue_empty_img, R.drawable.empty_download_queue,
                        R.id.s_download_queue_empty_txt1, context.getString(R.string.no_download_record),
                        R.id.s_download_queue_empty_txt2, "");
            } else {
                aListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        aListView.setAdapter(adapter);
    }

    /**
     * 清除item資料
     */
    private void clearFinishItems() {
        // In security builds the user ID is AES-encrypted with the stored cloud key, so the helper
        // receives the encrypted form together with the device ID.
        String userId = baseDrawerActivity.apiConfig.userid;
        if(ConfigUtility.isSecurityApp(context)) {
            EncryptUtility encryptUtility = new EncryptUtility();
            userId = encryptUtility.encryptByAES(SharedPreferencesUtility.getCloudKey(context), userId);
        }
        DownloadQueueHelper.removeAllCompleteDownloadItem(context, userId, baseDrawerActivity.apiConfig.deviceId);
        // Reloads the list so that the cleared entries disappear from the screen.
        getList();
    }

    @Override
    public void onProgress(Intent intent) {
        // A missing dlid reads as -999, and only positive IDs are processed.
        long dlid = intent.getLongExtra("dlid", -999);
        if (dlid > 0) {
            // A missing percent reads as 0. The values 100 and -999 are handled specially below.
            int percent = intent.getIntExtra("percent", 0);
            if (adapter != null && ASUSWebstorage.downloadList != null) {
                DownloadItem downloadItem = null;
                // The cached position is searched again when it is unset, out of range or points
                // at a different item.
                if (downloadingPosition < 0 || downloadingPosition >= ASUSWebstorage.downloadList.size()
                        || ASUSWebstorage.downloadList.get(downloadingPosition).idx != dlid) {
                    // Linear search by idx. If nothing matches, downloadItem stays null and the
                    // broadcast is dropped.
                    for (int i = 0; i < ASUSWebstorage.downloadList.size(); i++) {
                        DownloadItem item = ASUSWebstorage.downloadList.get(i);
                        if (item != null && item.idx == dlid) {
                            downloadingPosition = i;
                            downloadItem = item;
                            break;
                        }
                    }
                } else if (downloadingPosition >= 0 && downloadingPosition < ASUSWebstorage.downloadList.size()) {
                    downloadItem = ASUSWebstorage.downloadList.get(downloadingPosition);
                }
                if (downloadItem != null) {
                    // At 100 the item gets Success status and the adapter is notified. At -999
                    // only the percent field becomes -1. In both cases downloadingPosition becomes
                    // -1, so the direct row update below matches no row.
                    if (percent == 100) {
                        downloadItem.status = DownloadModel.DownloadStatus.Success.getInt();
                        adapter.notifyDataSetChanged();
                        downloadingPosition = -1;
                    } else if (percent == -999) {
                        downloadItem.percent = -1;
                        downloadingPosition = -1;
                    } else {
                        downloadItem.percent = percent;
                    }

                    /**
                     * Note: you must update onScrollStateChanged(AbsListView view, int scrollState) to set adapter.mBusy to false when scroll finish.
                     * Otherwise, you won't get data on adapter.
                     */
                    if (!adapter.mBusy) {
                        // Rows are redrawn in place, avoiding a full adapter notify on every
                        // progress broadcast.
                        listView = (ListView) fragmentView.findViewById(R.id.s_download_queue_list);
                        // Example: if the first visible position is 5, child 2 shows list position
                        // 7, and it is updated only when downloadingPosition is 7.
                        int firstListItemPosition = listView.getFirstVisiblePosition();
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            View view = listView.getChildAt(i);
                            DownloadQueueAdapter.ViewHolder holder = (DownloadQueueAdapter.ViewHolder) view.getTag();
                            if (adapter != null && ASUSWebstorage.downloadList != null && view.getTag() != null
                                    && ((i + firstListItemPosition) < ASUSWebstorage.downloadList.size())
                                    && holder.getDi() != null && downloadingPosition == (i + firstListItemPosition)) {
                                // The percentage and progress bar are shown only for 1 to 99 while
                                // the item's status is -1. Any other combination shows the status
                                // text and hides the bar.
                                if (percent > 0 && percent != 100 && downloadItem.status == -1) {
                                    holder.getPercent().setText(percent + "%");
                                    holder.getProgressBar().setProgress(percent);
                                    holder.getProgressBar().setVisibility(View.VISIBLE);
                                } else {
                                    holder.getPercent().setText(ASUSWebstorage.getProcessStatus(context, downloadItem.status, "Downloader"));
                                    holder.getProgressBar().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set menu click listener.
     */
    private void setMenuClickListener(){
        // Registering these with the activity sends toolbar taps to this fragment's getList and
        // clearFinishItems.
        baseDrawerActivity.setMenuRefreshClickListener(menuRefreshClickListener);
        baseDrawerActivity.setMenuClearSuccessDownloadItemClickListener(menuClearSuccessDownloadItemClickListene);
    }

    @Override
    public void onComplete() {

    }
}
