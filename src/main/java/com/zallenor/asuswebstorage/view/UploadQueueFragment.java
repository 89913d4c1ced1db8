/*
 * Shows the upload queue: an asynchronous task loads the items, taps open a folder or a delete /
 * pause-restart dialog, and uploader progress reports redraw single rows. onActivityCreated
 * registers the fragment as the activity's upload listener and menu handler, then getList builds
 * the list and starts the task, whose onSuccess installs the adapter. Rows index the static
 * ASUSWebstorage.uploadList, while an optional header view summarises
 * ASUSWebstorage.autoUploadList, so click and progress positions are shifted by that header. Both
 * lists and the AWSUploader state are static and shared with the upload task, and restarting
 * uploads goes through ASUSWebstorage.uploadTaskLock.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.GetQueueListTask;
import com.brireria.webstorage.util.OnSingleItemClickListener;
import com.zallenor.asuswebstorage.AWSUploader;
import com.zallenor.asuswebstorage.sqlite.entity.AccSetting;
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.AutoUploadQueueHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;
import com.zallenor.asuswebstorage.view.folder.MySyncFolderFragment;
import com.zallenor.asuswebstorage.view.navigate.UploadQueueAdapter;
import com.zallenor.utils.codec.Base64;

/**
 * Registered through setUploadListener in onActivityCreated, so that onProgress receives upload
 * reports for the rows shown here.
 */
public class UploadQueueFragment extends BrowseFragment
        implements BroadcastInterface.UploadListener {
    public static final String TAG = "UploadQueueFragment";

    private UploadQueueAdapter adapter;
    private GetQueueListTask getQueueListTask;
    /**
     * Cached uploadList index of the item named by the last progress report; -1 means nothing is
     * cached, so the next report searches the list.
     */
    private int uploadingPosition = -1;
    private ProgressBar progressBar;
    private TextView topText;
    /**
     * Header row that summarises auto uploads; topText and progressBar are found inside it. It is
     * only added to the list when autoUploadList has entries.
     */
    private View viewAutoUpload;

    /**
     * The arguments are read without a null check in onActivityCreated, so callers must pass a
     * non-null bundle; it may carry "from_notifi", "userId" and "deviceId".
     */
    public static UploadQueueFragment newInstance(Bundle arg) {
        UploadQueueFragment fragment = new UploadQueueFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The layout is inflated once and the same view is returned when the fragment's view is
        // created again, so hiding allSharesBt only needs doing the first time.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.activity_upload_queue, container, false);
            fragmentView.findViewById(R.id.allSharesBt).setVisibility(View.GONE); // its handler is not on this activity
        }

        // Refreshed on every call because the host activity can change; the cast throws if the
        // host is not a BaseDrawerActivity, and onActivityCreated depends on both fields.
        context = getActivity();
        baseDrawerActivity = (BaseDrawerActivity) getActivity();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(R.string.queue_upload_name);
        baseDrawerActivity.nowBrowseType = -519;
        this.emptyView = fragmentView.findViewById(R.id.s_upload_queue_empty_msg_block);
        this.emptyView.setVisibility(View.GONE);
        // Inflated with no parent; it gets its list layout only when setListAdapter adds it as a
        // header.
        this.viewAutoUpload = LayoutInflater.from(context).inflate(R.layout.item_auto_upload_progress, null);
        this.topText = viewAutoUpload.findViewById(R.id.toptext);
        this.progressBar = viewAutoUpload.findViewById(R.id.progressbar);

        // When opened from a notification, apiConfig is reloaded for the account named in the
        // arguments before any list or menu work uses it.
        if (getArguments().getBoolean("from_notifi", false)) {
            String userid = getArguments().getString("userId");
            String deviceId = getArguments().getString("deviceId");

            // A missing or empty deviceId falls back to a lookup with an empty device id; in that
            // branch userid may itself be empty or null.
            if (!StringUtility.isEmpty(userid) && !StringUtility.isEmpty(deviceId))
                baseDrawerActivity.apiConfig = AwsConfigHelper.getConfig(userid, deviceId);
            else
                baseDrawerActivity.apiConfig = AwsConfigHelper.getConfig(userid, "");
        }

        // The listener is registered before the list loads; onProgress ignores upload-list rows
        // while adapter is still null, so early reports only change item fields and the header.
        baseDrawerActivity.setUploadListener(this);
        this.setMenuClickListener();
        this.getList();
    }

    /**
     * Rebuilds the list listeners, then asks any earlier load that is not already cancelled to
     * cancel before starting a new one. This lets the menu handlers call it repeatedly.
     */
    private void getList() {

        this.initList();
        if ((this.getQueueListTask != null) && (!this.getQueueListTask.isCancelled()))
            this.getQueueListTask.cancel(true);
        this.getQueueListTask = new GetQueueListTask(context, 101) {
            @Override
            public void onSuccess(ArrayAdapter adapter) {
                super.onSuccess(adapter);
                // The task is expected to deliver an UploadQueueAdapter; keeping it in the field
                // gives the click, scroll and progress handlers access to it.
                UploadQueueFragment.this.adapter = (UploadQueueAdapter) adapter;
                UploadQueueFragment.this.setListAdapter(UploadQueueFragment.this.listView,
                        UploadQueueFragment.this.adapter, UploadQueueFragment.this.emptyView);
            }
        };
        this.getQueueListTask.execute(null, (Void[]) null);
    }

    @Override
    protected void initList() {
        this.listView = (ListView) this.fragmentView.findViewById(R.id.s_upload_queue_list);
        this.listView.setTextFilterEnabled(true);
        this.listView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While autoUploadList has entries the header holds list position 0, so the
                // position is lowered by one to index uploadList. Example: tapping the third row
                // (position 2) selects uploadList index 1, and tapping the header gives -1, which
                // is ignored.
                if (ASUSWebstorage.autoUploadList != null && ASUSWebstorage.autoUploadList.size() > 0)
                    position--;
                if (position >= 0)
                    itemClickFunction(position);
            }
        });
        // A long press runs the same action as a tap; returning true consumes the event.
        this.listView.setOnItemLongClickListener((parent, view, position, id) -> {

            if (ASUSWebstorage.autoUploadList != null && ASUSWebstorage.autoUploadList.size() > 0)
                position--;
            if (position >= 0)
                itemClickFunction(position);
            return true;
        });
        // While the list is being dragged or flung, mBusy is set and onProgress skips redrawing
        // rows. Returning to idle clears the flag and calls notifyDataSetChanged, which redraws
        // rows whose progress changed during the scroll.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING: {
                        if (adapter != null) adapter.mBusy = true;
                        break;
                    }
                    case SCROLL_STATE_IDLE: {
                        if (adapter != null) {
                            adapter.mBusy = false;
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * The position is already header-adjusted and indexes uploadList. The status the Pause/Restart
     * choice writes and the dialog menu are picked together. Example: an item with status -1 while
     * AWSUploader is uploading an item gets -2 and the upload_queue_item_click menu. A positive or
     * -2 status, or no active upload, gives -1 and the fail menu.
     */
    private void itemClickFunction(final int position) {
        final int status;
        final int itemsDialogRes;
        final UploadItem item = ASUSWebstorage.uploadList.get(position);
        if (item.status > 0 || item.status == -2 || !AWSUploader.getIsUploading() || AWSUploader.getUploadingItem() == null) {
            status = -1;
            itemsDialogRes = R.array.upload_queue_fail_item_click;
        } else {
            status = -2;
            itemsDialogRes = R.array.upload_queue_item_click;
        }
        // Items with status 0 skip the dialog and open the folder they were uploaded to.
        if (item.status == 0) {
            AccSetting accSetting = ASUSWebstorage.getAccSetting(baseDrawerActivity.apiConfig.userid);
            Intent intent = new Intent();
            String folder_name = context.getString(R.string.upload_folder);
            // The display name is the quick upload folder's name when the item's folder matches
            // it, else the recent upload folder's, else the generic upload_folder string. A
            // negative folder id in the settings never matches.
            if (accSetting != null && accSetting.quickUploadFolder >= 0
                    && item.uploadFolder == accSetting.quickUploadFolder)
                folder_name = accSetting.quickUploadFolderName;
            else if (accSetting != null && accSetting.recentUploadFolder >= 0
                    && item.uploadFolder == accSetting.recentUploadFolder)
                folder_name = accSetting.recentUploadFolderName;

            intent.putExtra("fi.id", String.valueOf(item.uploadFolder));
            intent.putExtra("fi.display", folder_name);
            intent.putExtra("fi.isbackup", "0");
            // This fragment is replaced in R.id.mainFragment by the folder view, and the extras
            // above are its arguments.
            MySyncFolderFragment mySyncFolderFragment = MySyncFolderFragment.newInstance(intent.getExtras());
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, mySyncFolderFragment).commit();
        } else {
            AlertDialogComponent.showMessage(context, item.uploadFileName, itemsDialogRes, (dialog, which) -> {
                if (which == 0)//Delete
                {
                    // The row is deleted through the helper before the adapter refreshes. If the
                    // removed item is the one AWSUploader currently holds, the upload task is
                    // restarted.
                    UploadQueueHelper.removeUploadItem(context.getApplicationContext(), item.idx);
                    adapter.notifyDataSetChanged();
                    if (AWSUploader.getUploadingItem() != null
                            && item.idx == AWSUploader.getUploadingItem().idx)
                        AWSUploader.restartUploadTask(context);
                    // Same empty or non-empty toggle as setListAdapter, but the auto upload header
                    // is not considered here.
                    if (emptyView != null) {
                        if (adapter.getCount() == 0) {
                            listView.setVisibility(View.GONE);
                            if (isAdded())
                            showEmptyView(context, R.id.s_upload_queue_empty_img,
                                    R.drawable.empty_upload_queue,
                                    R.id.s_upload_queue_empty_txt1,
                                    context.getString(R.string.no_upload_record),
                                    R.id.s_upload_queue_empty_txt2, "");
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } else if (which == 1)//Pause/Restart
                {
                    AccessLogUtility.showInfoMessage(true, TAG, "pause/restart: " + status, null);
                    // The new status is written to the database and to the in-memory uploadList
                    // entry, so that the following notifyDataSetChanged shows it.
                    UploadQueueHelper.updateItemStatus(baseDrawerActivity.getApplicationContext(), item.idx,
                            status, item.uploadFileName, item.uploadFileId);
                    ASUSWebstorage.uploadList.get(position).status = status;
                    // Setting -2 on the item being uploaded restarts the task. Any other case
                    // starts the task only when uploadTasking is false. The notify() must run
                    // while holding uploadTaskLock, or Java throws IllegalMonitorStateException.
                    if (AWSUploader.getUploadingItem() != null
                            && item.idx == AWSUploader.getUploadingItem().idx
                            && status == -2) {
                        AWSUploader.restartUploadTask(context);
                    } else {
                        synchronized (ASUSWebstorage.uploadTaskLock) {
                            if (!ASUSWebstorage.uploadTasking) {
                                ASUSWebstorage.uploadTaskLock.notify();
                                AWSUploader.setIsUploading(false);
                                AWSUploader.startUploadTask(context, true);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * With a null emptyView, only the adapter is set: no visibility changes and no header. An
     * empty adapter while the fragment is detached returns before setAdapter, so the list keeps
     * its previous adapter.
     */
    private void setListAdapter(ListView listView, UploadQueueAdapter adapter, View emptyView) {
        if (emptyView != null) {
            if (adapter.getCount() == 0) {
                listView.setVisibility(View.GONE);
                if (!isAdded()) return;
                showEmptyView(context, R.id.s_upload_queue_empty_img,
                        R.drawable.empty_upload_queue,
                        R.id.s_upload_queue_empty_txt1,
                        context.getString(R.string.no_upload_record),
                        R.id.s_upload_queue_empty_txt2, "");
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            // The header is removed before being added, so repeated reloads never stack two
            // copies. The list is then forced visible even when uploadList is empty, and
            // updateAutoUpload(true) fills the counter with the spinner hidden.
            if (ASUSWebstorage.autoUploadList != null && ASUSWebstorage.autoUploadList.size() > 0) {
                listView.removeHeaderView(viewAutoUpload);
                listView.addHeaderView(viewAutoUpload);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                updateAutoUpload(true);
            }
        }
        // The adapter is set after addHeaderView, the order that older ListView versions require
        // for headers.
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onComplete(Bundle state) {

    }

    /**
     * Reports with upid 0 or below are ignored. The item is taken from the cached
     * uploadingPosition while that slot still has idx == upid; otherwise uploadList is searched
     * and the cache is updated. Example: cache 3 but the item is now at index 1, so the search
     * finds 1 and stores it.
     */
    @Override
    public void onProgress(long upid, String file, int per) {
        if (upid > 0) {
            UploadItem item = null;

            if (adapter != null && ASUSWebstorage.uploadList != null) {
                if (uploadingPosition < 0 || uploadingPosition >= ASUSWebstorage.uploadList.size() ||
                        ASUSWebstorage.uploadList.get(uploadingPosition).idx != upid) {
                    for (int i = 0; i < ASUSWebstorage.uploadList.size(); i++) {
                        UploadItem ite = ASUSWebstorage.uploadList.get(i);
                        if (ite != null && ite.idx == upid) {
                            uploadingPosition = i;
                            item = ite;
                            break;
                        }
                    }
                } else if (uploadingPosition >= 0 && uploadingPosition < ASUSWebstorage.uploadList.size())
                    item = ASUSWebstorage.uploadList.get(uploadingPosition);

                if (item != null) {
                    // At 100 percent the item's status becomes 0. The percent is stored even when
                    // its row is off screen, so the adapter shows it when the row is bound later.
                    if (per == 100)
                        item.status = 0;
                    item.percent = per;
                    if (adapter != null && !adapter.mBusy) {
                        listView = (ListView) fragmentView.findViewById(R.id.s_upload_queue_list);
                        // Example: with a header and the list scrolled to the top, this is 0 - 1 =
                        // -1. Child 0 is the header, maps to -1 and never matches
                        // uploadingPosition.
                        int visiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                        int numOfVisibleItem = listView.getChildCount();
                        // Only attached child views are walked, so child i shows list position
                        // firstVisible + i. Less the header count, that is compared with
                        // uploadingPosition, which indexes uploadList without the header offset.
                        for (int i = 0; i < numOfVisibleItem; i++) {
                            View view = listView.getChildAt(i);
                            UploadQueueAdapter.ViewHolder holder = (UploadQueueAdapter.ViewHolder) view.getTag();
                            if (adapter != null && ASUSWebstorage.uploadList != null
                                    && view.getTag() != null && visiblePosition + i < ASUSWebstorage.uploadList.size()
                                    && holder.ui != null && uploadingPosition == visiblePosition + i) {
                                // Percentages from 1 to 99 on a status -1 item update the row in
                                // place. Any other report reloads the row from the database,
                                // adopts the stored status unless the item already reached 0, and
                                // replaces the bar with a status text.
                                if (per > 0 && per != 100 && item.status == -1) {
                                    if (per < 100) {
                                        holder.percent.setText(per + "%");
                                        holder.progressBar.setProgress(per);
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    UploadItem queueItem = UploadQueueHelper.getUploadQueueItem(context, item.idx);
                                    if (queueItem != null) {
                                        if (item.status != 0)
                                            item.status = queueItem.status;
                                        try {
                                            // The stored name is Base64-decoded for display; if
                                            // decoding throws, the raw stored name is shown.
                                            holder.text.setText(new String(Base64.decode(item.uploadFileName)));
                                        } catch (Exception e) {
                                            holder.text.setText(item.uploadFileName);
                                        }
                                        holder.percent.setText(ASUSWebstorage.getProcessStatus(context, item.status, "Uploader"));
                                        holder.progressBar.setVisibility(View.GONE);
                                        // A database item with uptype 6 and status 219 is deleted
                                        // from the queue once its row has been redrawn.
                                        if (queueItem.uptype == 6 && queueItem.status == 219)
                                            UploadQueueHelper.removeUploadItem(context, queueItem.idx);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The header's visibility follows autoUploadList on every report, whether or not the
            // item was found in uploadList.
            viewAutoUpload.setVisibility(ASUSWebstorage.autoUploadList != null && ASUSWebstorage.autoUploadList.size() > 0 ? View.VISIBLE : View.GONE);
            if (ASUSWebstorage.autoUploadList != null && ASUSWebstorage.autoUploadList.size() > 0) {
                for (int i = 0; i < ASUSWebstorage.autoUploadList.size(); i++) {
                    UploadItem ite = ASUSWebstorage.autoUploadList.get(i);
                    if (ite != null && ite.idx == upid) {
                        item = ite;
                        break;
                    }
                }

                // Same handling as for upload rows: 100 percent sets status 0, then only the
                // header counter and spinner are redrawn.
                if (item != null) {
                    emptyView.setVisibility(View.GONE);
                    if (per == 100)
                        item.status = 0;
                    item.percent = per;
                    updateAutoUpload(false);
                }
            }
        }
    }

    /**
     * Callers check that autoUploadList is non-null first. Status 0 entries count as done, and any
     * -1 entry sets hasUploading. Example: 2 done out of 5 entries with one at -1 shows "2/5", and
     * the spinner shows only when init is false.
     */
    private void updateAutoUpload(boolean init) {
        int countSuccess = 0;
        boolean hasUploading = false;
        for (int i = 0; i < ASUSWebstorage.autoUploadList.size(); i++) {
            UploadItem item = ASUSWebstorage.autoUploadList.get(i);
            if (item != null) {
                if (item.status == -1)
                    hasUploading = true;
                if (item.status == 0)
                    countSuccess++;
            }
        }

        topText.setText("" + countSuccess + "/" + ASUSWebstorage.autoUploadList.size());
        progressBar.setVisibility(hasUploading && !init ? View.VISIBLE : View.GONE);
    }

    /**
     * Each handler applies its action to both the upload queue and the auto upload queue for the
     * current account and device, then reloads the list with getList.
     */
    private void setMenuClickListener() {
        this.baseDrawerActivity.setMenuClearSuccessUploadItemClickListener(this.menuClearSuccessUploadItemClickListener);
        this.baseDrawerActivity.setMenuClearFailedUploadItemClickListener(this.menuClearFailedUploadItemClickListener);
        this.baseDrawerActivity.setMenuReloadFailedUploadItemClickListener(this.menuReloadFailedUploadItemClickListener);
    }

    /**
     * Removes entries counted as successful from both queues.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearSuccessUploadItemClickListener menuClearSuccessUploadItemClickListener = () -> {
        UploadQueueHelper.deleteAllSuccessUploadItem(baseDrawerActivity.getApplicationContext(),
                baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId);
        AutoUploadQueueHelper.deleteAllSuccessUploadItem(baseDrawerActivity.getApplicationContext(),
                baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId);
        getList();
    };

    /**
     * Removes failed entries from both queues.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ClearFailedUploadItemClickListener menuClearFailedUploadItemClickListener = () -> {
        UploadQueueHelper.deleteAllFailUploadItem(baseDrawerActivity.getApplicationContext(),
                baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId);
        AutoUploadQueueHelper.deleteAllFailUploadItem(baseDrawerActivity.getApplicationContext(),
                baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId);
        getList();
    };

    /**
     * Resumes failed entries in both queues. The list is reloaded first, then the upload task is
     * started.
     */
    private BaseDrawerToolbarInterface.BaseDrawerToolbarMenuInterface.ReloadFailedUploadItemClickListener menuReloadFailedUploadItemClickListener = () -> {
        UploadQueueHelper.resumeAllFailItems(baseDrawerActivity.getApplicationContext(),
                baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId);
        AutoUploadQueueHelper.resumeAllFailItems(baseDrawerActivity.getApplicationContext(),
                baseDrawerActivity.apiConfig.userid, baseDrawerActivity.apiConfig.deviceId);
        getList();
        AWSUploader.startUploadTask(context, true);
    };
}
