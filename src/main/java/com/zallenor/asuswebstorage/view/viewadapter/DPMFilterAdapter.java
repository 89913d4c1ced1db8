/*
 * Shows a list of filter option strings, one TextView row each. Clicks are reported with the row's
 * position and the filter type given at construction. Because the type travels with each click,
 * one OnItemClickListener can serve several adapters, one per FILTER_TYPE constant.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.R;

import java.util.List;

public class DPMFilterAdapter extends RecyclerView.Adapter<DPMFilterAdapter.ViewHolder> {

    public final static String FILTER_TYPE_TIME = "FILTER_TYPE_TIME"; //依照時間戳記Filter
    public final static String FILTER_TYPE_STATE = "FILTER_TYPE_STATE"; //依照狀態Filter
    public final static String FILTER_TYPE_CATEGORY = "FILTER_TYPE_CATEGORY"; //依照類別Filter

    private List<String> data = null;
    /**
     * Passed unchanged to every click callback and never checked against the FILTER_TYPE
     * constants.
     */
    private String type = null;
    public  Context context;
    private OnItemClickListener onItemClickListener = null;

    /**
     * RecyclerView 點擊監聽回調
     */
    public interface OnItemClickListener {

        /**
         * 當點擊時觸發
         *
         * @param itemView 被點到的 itemView
         * @param position 被點到的 itemView position
         * @param type 被點到的 itemView 的 Filter類別
         */
        void onItemClick(View itemView, int position,String type);
    }

    /**
     * data is kept by reference, so later changes to the caller's list appear once the adapter is
     * notified.
     */
    public DPMFilterAdapter(Context context, List<String> data, String type) {
        this.context  = context;
        this.data     = data;
        this.type     = type;
    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_dpm_select_bottom_sheet, viewGroup, false);
        return new ViewHolder(itemView,context);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Forces wrap-content height on every bind, whatever the layout params of the inflated row
        // held.
        viewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final String temp = data.get(position);
        viewHolder.listMenuBottomSheetTitle.setText(temp);

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. getAdapterPosition returns -1 while a row is being removed, and such clicks are
        // dropped.
        viewHolder.itemView.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() < 0) { return; }
            if (onItemClickListener != null)  {
                onItemClickListener.onItemClick(v, viewHolder.getAdapterPosition(),type);
            }
        });
    }

    /**
     * 自訂 RecyclerView Holder 類別
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView listMenuBottomSheetTitle;

        public ViewHolder(View v, Context context) {
            super(v);

            listMenuBottomSheetTitle = (TextView) v.findViewById(R.id.tv_item_menu_dpm_bottom_sheet);
        }
    }
}
