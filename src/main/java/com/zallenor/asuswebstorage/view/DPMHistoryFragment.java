/*
 * Shows a paged, filterable list of the user's DPM applications and opens a detail screen for a
 * tapped entry. Every load runs through a DPMHistoryTask built from the shared fields
 * categorySelect, timeSelect, stateSelect and page, and the task answers through the
 * AsyncTaskListener callbacks at the end of the class. Setup, pull-to-refresh and any filter
 * change reset page to 1 and swap in a fresh list, while a load-more request advances page and
 * appends to the current one. While the server reports more pages, a "LoadMore" placeholder entry
 * is kept as the last list item. taskSuccess removes that last entry before it appends the next
 * batch.
 */
package com.zallenor.asuswebstorage.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBrowseFolderHelper;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.DPMHistoryTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.BrowseFragment;
import com.zallenor.asuswebstorage.view.viewadapter.DPMFilterAdapter;
import com.zallenor.asuswebstorage.view.viewadapter.DPMRecyclerViewAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obmevia.aws.api.entity.DPMApplication;
import net.obmevia.aws.api.entity.DPMHistoryResponse;

/**
 * fragmentView, context, baseDrawerActivity, recyclerView and mSwipeRefreshLayout are inherited
 * from BrowseFragment and assigned in this class; the fragment passes itself as the listener of
 * every task it starts.
 */
public class DPMHistoryFragment extends BrowseFragment implements AsyncTaskListener {

    /**
     * The empty-state views and the list container swap visibility when a first page comes back
     * empty or a request fails with 404.
     */
    TextView emptyTV;
    ImageView emptyIV;
    LinearLayout dpmHistoryLayout;
    RelativeLayout dpmHistoryEmptyLayout;
    /**
     * Each filter button opens its own bottom-sheet menu, and its text and background show the
     * current choice.
     */
    Button categoryBtn;
    Button timeBtn;
    Button stateBtn;

    /**
     * Only one filter sheet is kept; each show*Menu dismisses a visible one before it builds a
     * replacement.
     */
    private BottomSheetDialog bottomSheetDialog;
    private int page = 0;
    // The latest history request; starting a new first page cancels it, so a late answer for an
    // earlier page or filter is not added to the new list.
    private DPMHistoryTask task;
    /**
     * Filter values as the request expects them; setInitContentView sets all three to "all", and
     * filterItemClickListener changes them.
     */
    private String categorySelect;
    private int categorySelectPosition;
    private String timeSelect;
    private int timeSelectPosition;
    private String stateSelect;
    private int stateSelectPosition;

    /**
     * Menu labels loaded in onActivityCreated; the index of a label is the position the filter
     * listener receives, and it sets that label as the button text.
     */
    protected String [] categoryArray;
    protected String [] timeArray;
    protected String [] stateArray;

    public static DPMHistoryFragment newInstance() {
        DPMHistoryFragment dpmHistoryFragment = new DPMHistoryFragment();
        return dpmHistoryFragment;
    }

    /**
     * Backs the adapter; on a reset it is replaced by a new list and handed to the adapter through
     * setList, never cleared in place.
     */
    private List<DPMApplication> dpmApplicationList = new ArrayList<>();

    DPMRecyclerViewAdapter dpmRecyclerViewAdapter;
    public static final String TAG = DPMHistoryFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in fragmentView and reused when the view is created again, but
        // the lookups below run every time.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_dpm_history_view,
                    container, false);
        }

        dpmHistoryLayout = fragmentView
                .findViewById(R.id.s_dpm_history_content);
        dpmHistoryEmptyLayout = fragmentView
                .findViewById(R.id.s_dmp_history_empty_msg_block);
        emptyIV = fragmentView
                .findViewById(R.id.s_dmp_history_empty_img);
        emptyTV = fragmentView
                .findViewById(R.id.s_dmp_history_empty_txt1);

        categoryBtn = fragmentView.findViewById(R.id.btn_dpm_category);
        timeBtn = fragmentView.findViewById(R.id.btn_dpm_time);
        stateBtn = fragmentView.findViewById(R.id.btn_dpm_state);


        context = getActivity();
        // The cast requires the host activity to be a BaseDrawerActivity; other activities throw
        // ClassCastException here.
        baseDrawerActivity = (BaseDrawerActivity)getActivity();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baseDrawerActivity.setHomeIsBack(false);
        baseDrawerActivity.getSupportActionBar().setTitle(getString(R.string.file_approval_management_menu1));

        baseDrawerActivity.nowBrowseType = -529;

        String sid = "0";
        // The adapter and every DPMHistoryTask read this apiConfig, so it must be set before
        // setInitContentView runs.
        baseDrawerActivity.apiConfig = ASUSWebstorage.getApiCfg(sid);

        // Builds the list, resets the filters and starts the first page request at once.
        setInitContentView();
        setInitBrowseFolder();

        categoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryMenu();
            }
        });

        timeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeMenu();
            }
        });

        stateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStateMenu();
            }
        });

        // The arrays are loaded after the listeners are set, but a menu only reads them when a
        // button is clicked.
        categoryArray = context.getResources().getStringArray(R.array.dpm_category_item_menu);
        timeArray = context.getResources().getStringArray(R.array.dpm_time_item_menu);
        stateArray = context.getResources().getStringArray(R.array.dpm_state_item_menu);
    }


    /**
     * Wires swipe-to-refresh and the RecyclerView, resets every filter to "all", and starts the
     * first page request.
     */
    private void setInitContentView(){
        mSwipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);

        recyclerView = fragmentView.findViewById(R.id.s_dpm_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        dpmApplicationList = new ArrayList<>();

        // The adapter gets the list-click and load-more handlers before it is attached, and its
        // list is then replaced by dpmApplicationList.
        dpmRecyclerViewAdapter = new DPMRecyclerViewAdapter(context,new ArrayList<>(), baseDrawerActivity.apiConfig);
        dpmRecyclerViewAdapter.setOnItemClickListener(recyclerViewItemClickListener);
        dpmRecyclerViewAdapter.setDisplayEventHandler(displayEventHandler);
        dpmRecyclerViewAdapter.setList(dpmApplicationList);
        recyclerView.setAdapter(dpmRecyclerViewAdapter);

        categorySelectPosition = 0;
        timeSelectPosition = 0;
        stateSelectPosition = 0;
        categorySelect = "all";
        timeSelect = "all";
        stateSelect = "all";

        // Pages are numbered from 1; refresh and filter changes reset to 1, load-more
        // increments, and a failed load-more steps back.
        page = 1;

        if(task != null){
            task.cancel(true);
        }
        task = new DPMHistoryTask(context, baseDrawerActivity.apiConfig,categorySelect, timeSelect, stateSelect, page);
        task.setAsyncTaskInterface(this);
        task.execute();
    }


    /**
     * Pull-to-refresh reloads page 1 with the current filters and drops the rows already shown.
     */
    @Override
    protected void refreshData() {
        super.refreshData();
        setSwipeRefresh(true);
        page = 1;
        // A new list object is handed to the adapter, so the answer to the new request is appended
        // to an empty list.
        dpmApplicationList = new ArrayList<>();
        dpmRecyclerViewAdapter.setList(dpmApplicationList);

        if(task != null){
            task.cancel(true);
        }
        task = new DPMHistoryTask(context, baseDrawerActivity.apiConfig, categorySelect, timeSelect, stateSelect, page);
        task.setAsyncTaskInterface(this);
        task.execute();
    }

    /**
     * Also sets the shared AWSBrowseFolderHelper isRunning flag. Turning the spinner on is posted
     * through a Handler, so it happens after the current message, and it is skipped if the spinner
     * is already showing. Turning it off happens at once.
     */
    private void setSwipeRefresh(boolean isRun){
        AWSBrowseFolderHelper.getInstance().isRunning = isRun;
        if(isRun){
            if (!mSwipeRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(true), 0L);
            }
        }else{
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Left empty, so the BrowseFragment version of this step does nothing here.
     */
    @Override
    protected void setInitBrowseFolder(){
    }


    /**
     * position indexes dpmApplicationList, and only the entry's id goes to DPMDetailFragment. The
     * back-stack entry under TAG brings the user back to this list, and commitAllowingStateLoss
     * lets the transaction go through even after the activity state is saved.
     */
    private void dpmShowDetail(int position){

        DPMApplication dpmApplication = dpmApplicationList.get(position);

        Bundle args = new Bundle();
        args.putString("applicationID", dpmApplication.id);

        baseDrawerActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFragment, DPMDetailFragment.newInstance(args), DPMDetailFragment.TAG)
                .addToBackStack(TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Builds a fresh sheet each time. Its RecyclerView lists categoryArray and is tagged
     * "FILTER_TYPE_CATEGORY", the case that filterItemClickListener switches on.
     */
    private void showCategoryMenu() {
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing()){
            bottomSheetDialog.dismiss();
        }

        //讓BottomDialog和RecyclerView綁在一起
        View bottomSheetDialog = getLayoutInflater().inflate(R.layout.bottom_sheet_dpm_select,null);
        bottomSheetDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.rv_dpm_bottom_sheet_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        List<String> itemList = Arrays.asList(categoryArray);

        DPMFilterAdapter dpmFilterAdapter = new DPMFilterAdapter(context, itemList, "FILTER_TYPE_CATEGORY");
        dpmFilterAdapter.setOnItemClickListener(filterItemClickListener);
        recyclerView.setAdapter(dpmFilterAdapter);

        // The local View named bottomSheetDialog shadows the field, so "this." is needed to reach
        // the dialog field, while the bare name is the inflated content.
        this.bottomSheetDialog = new BottomSheetDialog(context);
        this.bottomSheetDialog.setContentView(bottomSheetDialog);
        // 將底部彈出式視窗顯示出來
        this.bottomSheetDialog.show();

    }

    /**
     * Same as showCategoryMenu, but with timeArray and the "FILTER_TYPE_TIME" tag.
     */
    private void showTimeMenu() {
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing()){
            bottomSheetDialog.dismiss();
        }

        //讓BottomDialog和RecyclerView綁在一起
        View bottomSheetDialog = getLayoutInflater().inflate(R.layout.bottom_sheet_dpm_select,null);
        bottomSheetDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.rv_dpm_bottom_sheet_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        List<String> itemList = Arrays.asList(timeArray);

        DPMFilterAdapter dpmFilterAdapter = new DPMFilterAdapter(context, itemList, "FILTER_TYPE_TIME");
        dpmFilterAdapter.setOnItemClickListener(filterItemClickListener);
        recyclerView.setAdapter(dpmFilterAdapter);

        this.bottomSheetDialog = new BottomSheetDialog(context);
        this.bottomSheetDialog.setContentView(bottomSheetDialog);
        // 將底部彈出式視窗顯示出來
        this.bottomSheetDialog.show();
    }

    /**
     * Same as showCategoryMenu, but with stateArray and the "FILTER_TYPE_STATE" tag.
     */
    private void showStateMenu() {
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing()){
            bottomSheetDialog.dismiss();
        }

        //讓BottomDialog和RecyclerView綁在一起
        View bottomSheetDialog = getLayoutInflater().inflate(R.layout.bottom_sheet_dpm_select,null);
        bottomSheetDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.rv_dpm_bottom_sheet_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        List<String> itemList = Arrays.asList(stateArray);

        DPMFilterAdapter dpmFilterAdapter = new DPMFilterAdapter(context, itemList, "FILTER_TYPE_STATE");
        dpmFilterAdapter.setOnItemClickListener(filterItemClickListener);
        recyclerView.setAdapter(dpmFilterAdapter);

        this.bottomSheetDialog = new BottomSheetDialog(context);
        this.bottomSheetDialog.setContentView(bottomSheetDialog);
        // 將底部彈出式視窗顯示出來
        this.bottomSheetDialog.show();

    }

    /**
     * Invoked by the adapter for load-more; unlike the other request paths, it does not cancel the
     * task already running.
     */
    public DPMRecyclerViewAdapter.DisplayEventHandler displayEventHandler = new DPMRecyclerViewAdapter.DisplayEventHandler() {
        @Override
        public boolean onLoadMoreEvent() {
            // Requests the next page with the current filters; results are appended in
            // taskSuccess. The page is advanced before the request; taskFail and
            // taskOtherProblem step it back when the request fails.
            page = page + 1;

            task = new DPMHistoryTask(context, baseDrawerActivity.apiConfig,categorySelect, timeSelect, stateSelect, page);
            task.setAsyncTaskInterface(DPMHistoryFragment.this);
            task.execute();

            return false;
        }
    };

    /**
     * Maps the tapped position to the API value for that filter, restyles the button and reloads
     * from page 1. For example, position 3 on the state menu sets stateSelect to "APPLY_FAILED",
     * gives stateBtn the btn_intro_register background and sets its text to stateArray[3].
     * Position 0 restores "all" and the btn_dpm_select_all background.
     */
    public DPMFilterAdapter.OnItemClickListener filterItemClickListener = new DPMFilterAdapter.OnItemClickListener(){

        @Override
        public void onItemClick(View view, int position, String type){
            switch (type){
                case "FILTER_TYPE_CATEGORY":
                    if(position == 0){
                        categorySelect = "all";
                    }
                    else if(position == 1){
                        categorySelect = "PUB_DL";
                    } else if (position == 2) {
                        categorySelect = "PRI_DL";
                    } else if (position == 3) {
                        categorySelect = "PVC_PASS";
                    }

                    if(position == 0){
                        categoryBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_select_all));
                    }
                    else{
                        categoryBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_intro_register));
                    }
                    // The label comes from the same index as the mapping above, so the order of
                    // the string array must match these branches.
                    categoryBtn.setText(categoryArray[position]);
                    break;

                case "FILTER_TYPE_TIME":
                    if(position == 0){
                        timeSelect = "all";
                    }
                    else if(position == 1){
                        timeSelect = "today";
                    } else if (position == 2) {
                        timeSelect = "yesterday";
                    } else if (position == 3) {
                        timeSelect = "lastSevenDay";
                    } else if (position == 4) {
                        timeSelect = "lastMonth";
                    }

                    if(position == 0){
                        timeBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_select_all));
                    }
                    else{
                        timeBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_intro_register));
                    }
                    timeBtn.setText(timeArray[position]);
                    break;

                case "FILTER_TYPE_STATE":
                    if(position == 0){
                        stateSelect = "all";
                    }
                    else if(position == 1){
                        stateSelect = "WAIT_SIGN_OFF";
                    } else if (position == 2) {
                        stateSelect = "APPROVED";
                    }  else if (position == 3) {
                        stateSelect = "APPLY_FAILED";
                    } else if (position == 4) {
                        stateSelect = "REJECTED";
                    } else if (position == 5) {
                        stateSelect = "CANCELED";
                    }

                    if(position == 0){
                        stateBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_select_all));
                    }
                    else{
                        stateBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_intro_register));
                    }
                    stateBtn.setText(stateArray[position]);
                    break;
            }

            // a changed filter reloads the list from the first page
            page = 1;
            dpmApplicationList = new ArrayList<>();
            dpmRecyclerViewAdapter.setList(dpmApplicationList);

            // Cancelling the running task keeps an answer for the old filters out of the new list.
            if(task != null){
                task.cancel(true);
            }
            task = new DPMHistoryTask(context, baseDrawerActivity.apiConfig,categorySelect, timeSelect, stateSelect, page);
            task.setAsyncTaskInterface(DPMHistoryFragment.this);
            task.execute();

        }
    };

    /**
     * Only a plain click does anything, and it opens the detail for that position; the other
     * callbacks are empty.
     */
    public DPMRecyclerViewAdapter.ClickListener recyclerViewItemClickListener = new DPMRecyclerViewAdapter.ClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            if (dpmRecyclerViewAdapter != null) {
                if (dpmRecyclerViewAdapter.getList() != null) {
                    dpmShowDetail(position);
                }
            }
        }

        @Override
        public boolean onItemLongClick(int position, View v) {
            return false;
        }

        @Override
        public void onButtonClick(int position) {
        }

        @Override
        public void onUploadCancelClick(int position) {

        }

        @Override
        public void onUploadReloadClick(final int position) {

        }

        @Override
        public void onUploadStopClick(int position) {

        }

        @Override
        public void onUploadRestartClick(int position) {

        }

        @Override
        public void onOfflineDownloadCancelClick(String path) {

        }

        @Override
        public void onOfflineDownloadRefreshClick(String path) {

        }
    };

    /**
     * A null data leaves the list as it is and only stops the spinner. Otherwise, for example,
     * page 1 with 20 applications and hasNext gives 21 entries, the last one the placeholder. When
     * the next page comes back, that last entry is dropped, the new 20 are added, and a new
     * placeholder follows only if hasNext is still true.
     */
    @Override
    public void taskSuccess(Object tag, Object data) {
        if(data != null){

            // This drops the last entry whatever it is, which is the placeholder only when the
            // previous answer had hasNext set.
            if(dpmApplicationList.size() > 0){
                dpmApplicationList.remove(dpmApplicationList.size() - 1);
            }

            DPMHistoryResponse rsp = (DPMHistoryResponse)data;

            List<DPMApplication> result = rsp.applications;

            // A null application list on page 1 shows the empty-state message; on a later page it
            // just adds nothing.
            if(result == null){
                if(page == 1){
                    dpmHistoryLayout.setVisibility(View.GONE);
                    dpmHistoryEmptyLayout.setVisibility(View.VISIBLE);
                    showEmptyView(context,
                            R.id.s_dmp_history_empty_img,
                            R.drawable.empty_dpm_history,
                            R.id.s_dmp_history_empty_txt1,
                            context.getString(R.string.file_application_empty_message),
                            -1,
                            "");
                }
            }
            else{
                dpmHistoryLayout.setVisibility(View.VISIBLE);
                dpmHistoryEmptyLayout.setVisibility(View.GONE);
                dpmApplicationList.addAll(result);
            }

            if(rsp.hasNext){
                // A bare DPMApplication with type "LoadMore" and no other fields set is the list's
                // end marker while more pages exist.
                DPMApplication dpmApplication = new DPMApplication();
                dpmApplication.type = "LoadMore";
                dpmApplicationList.add(dpmApplication);
            }

            // setList is given the same list object again, and notifyDataSetChanged redraws every
            // row.
            dpmRecyclerViewAdapter.setList(dpmApplicationList);
            dpmRecyclerViewAdapter.notifyDataSetChanged();
        }

        // The spinner stops even when data is null.
        setSwipeRefresh(false);
    }
    @Override
    public void taskFail(Object result) {
        // A failed load-more steps the page back, so the placeholder asks for the same page again.
        if(page > 1){
            page = page - 1;
        }
        int errorType = Integer.parseInt((String)result);
        // 401 and 403 trigger renewToken, 404 clears the list and shows the empty state, and any
        // other code only stops the spinner.
        switch (errorType) {
            case 401:
            case 403:
                renewToken();
                break;
            case 404:
                dpmApplicationList = new ArrayList<>();
                dpmRecyclerViewAdapter.setList(dpmApplicationList);
                dpmRecyclerViewAdapter.notifyDataSetChanged();
                dpmHistoryLayout.setVisibility(View.GONE);
                dpmHistoryEmptyLayout.setVisibility(View.VISIBLE);
                showEmptyView(context,
                        R.id.s_dmp_history_empty_img,
                        R.drawable.empty_dpm_history,
                        R.id.s_dmp_history_empty_txt1,
                        context.getString(R.string.file_application_empty_message),
                        -1,
                        "");
                break;
        }

        setSwipeRefresh(false);
    }
    @Override
    public void taskOtherProblem(Object tag, Object result) {
        if(page > 1){
            page = page - 1;
        }
        setSwipeRefresh(false);
    }
}
