/*
 * Binds a list of DPMApplication records to item_dpm_history rows through
 * DPMRecyclerViewListHolder, which gets the record, this adapter and the ApiConfig on each bind.
 * Row clicks go to ClickListener.onItemClick with the adapter position current at click time. The
 * list can be replaced or extended, and the caller must notify the adapter afterwards.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.R;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMApplication;

public class DPMRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DPMApplication> list;
    public Context context;
    public ApiConfig apiConfig;
    public ClickListener clickListener;
    public DisplayEventHandler displayEventHandler;
    /**
     * Holds this same adapter so it can be handed to each holder's display call.
     */
    public DPMRecyclerViewAdapter adapter;

    public void setDisplayEventHandler(DisplayEventHandler displayEventHandler) {
        this.displayEventHandler = displayEventHandler;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DPMRecyclerViewAdapter(Context ctx, List<DPMApplication> list, ApiConfig apiConfig) {
        this.list = list;
        this.context = ctx;
        this.apiConfig = apiConfig;
        this.adapter = this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout and one holder type, so the cast in onBindViewHolder always
        // holds.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dpm_history, parent, false);
        return new DPMRecyclerViewListHolder(view, context, apiConfig);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DPMRecyclerViewListHolder viewHolder = (DPMRecyclerViewListHolder) holder;
        viewHolder.display(adapter, list.get(position), apiConfig);

        // getAdapterPosition returns -1 while the row is being removed, and such clicks are
        // dropped; the listener is read at click time.
        viewHolder.itemView.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() < 0) { return; }
            if (clickListener != null) { clickListener.onItemClick(viewHolder.getAdapterPosition(), v); }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<DPMApplication> getList() {
        return this.list;
    }

    /**
     * Replaces the list without notifying; the caller must call a notify method afterwards for the
     * rows to change.
     */
    public void setList(List<DPMApplication> list) {
        this.list = list;
    }

    /**
     * Appends into the current list object, the one given to the constructor or to setList, so
     * that caller's list grows too. Nothing is notified here.
     */
    public void addList(List<DPMApplication> list) {
        this.list.addAll(list);
    }

    /**
     * 自訂事件介面
     */
    public interface ClickListener {
        /**
         * Of these callbacks, this adapter calls only onItemClick.
         */
        void onItemClick(int position, View v);
        boolean onItemLongClick(int position, View v);
        void onButtonClick(int button);

        void onUploadReloadClick(int position);
        void onUploadCancelClick(int position);
        void onUploadStopClick(int position);
        void onUploadRestartClick(int position);

        void onOfflineDownloadRefreshClick(String jid);
        void onOfflineDownloadCancelClick(String jid);
    }

    /**
     * 載入更多事件介面
     */
    public interface DisplayEventHandler {
        /**
         * The handler is stored through setDisplayEventHandler; this adapter never calls it.
         */
        boolean onLoadMoreEvent();
    }
}
