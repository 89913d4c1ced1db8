/*
 * Shows a list of icon-and-text menu entries as rows of a bottom sheet, using a row layout id the
 * caller supplies. The starred icon and the offline icon are recognized by their resource ids and
 * shown as a switch, whose checked state comes from the two flags given to the constructor. Every
 * other entry shows its text in a plain title. Each bound row stores its position as its tag, and
 * taps go through this adapter's onClick to one optional listener, which receives that position.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.util.List;

public class ListMenuBottomSheetAdapter extends RecyclerView.Adapter<ListMenuBottomSheetAdapter.ViewHolder> implements View.OnClickListener {
    private OnItemClickListener onItemClickListener = null;

    private List<IconContextMenuItem> data;
    private Context ctx;
    private int layout;
    /**
     * Both flags are fixed at construction and apply to every row bound by this adapter.
     */
    private boolean isStarred, isOffline;//星號規格是否打開,離線:是否點亮離線圖示
    /**
     * Overwritten on every onBindViewHolder call, so it holds only the entry of the row bound most
     * recently.
     */
    private IconContextMenuItem item;
    public ListMenuBottomSheetAdapter(Context paramContext, int layout,
                                      List<IconContextMenuItem> data, boolean isStarredL,boolean isOfflineL) {
        this.data = data;
        this.ctx = paramContext;
        this.layout = layout;
        this.isStarred = isStarredL;
        this.isOffline = isOfflineL;
    }
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (int)v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView listMenuBottomSheetTitle;
        public ImageView listMenuBottomSheetImg;
        public  Switch listMenuBottomSheetItemIsStarSwitch;
        public ViewHolder(View item) {
            super(item);
            listMenuBottomSheetTitle = (TextView) item.findViewById(R.id.listMenuBottomSheetItemTitle);
            listMenuBottomSheetImg = (ImageView) item.findViewById(R.id.listMenuBottomSheetImg);
            listMenuBottomSheetItemIsStarSwitch = (Switch) item.findViewById(R.id.listMenuBottomSheetItemIsStarSwitch);

        }
    }
    @Override
    public ListMenuBottomSheetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        ListMenuBottomSheetAdapter.ViewHolder viewHolder = new ListMenuBottomSheetAdapter.ViewHolder(view);
        // The same listener is set again in onBindViewHolder, so every bound row has it.
        view.setOnClickListener(this);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ListMenuBottomSheetAdapter.ViewHolder vHolder = holder;
        // Forces wrap-content height on each bind, overriding whatever height the inflated layout
        // gave the row.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        item = data.get(position);
        // For example, an entry whose imgResource is icon_menu_starred shows the switch checked
        // with the remove-star text when isStarred is true, and unchecked with the add-star text
        // otherwise.
        if(item.imgResource == R.drawable.icon_menu_starred){
            vHolder.listMenuBottomSheetTitle.setVisibility(View.GONE);
            vHolder.listMenuBottomSheetItemIsStarSwitch.setVisibility(View.VISIBLE);
            if(isStarred){
                vHolder.listMenuBottomSheetItemIsStarSwitch.setChecked(true);
                vHolder.listMenuBottomSheetItemIsStarSwitch.setText(R.string.long_click_remove_star);
            }else{
                vHolder.listMenuBottomSheetItemIsStarSwitch.setChecked(false);
                vHolder.listMenuBottomSheetItemIsStarSwitch.setText(R.string.long_click_add_star);
            }
        }else if(item.imgResource == R.drawable.icon_menu_filesoffline){
            vHolder.listMenuBottomSheetTitle.setVisibility(View.GONE);
            vHolder.listMenuBottomSheetItemIsStarSwitch.setVisibility(View.VISIBLE);
            vHolder.listMenuBottomSheetItemIsStarSwitch.setText(R.string.brireria_offline);
            if(isOffline){
                vHolder.listMenuBottomSheetItemIsStarSwitch.setChecked(true);
            }else{
                vHolder.listMenuBottomSheetItemIsStarSwitch.setChecked(false);
            }
        }else{
            // Both visibilities are set in every branch because a recycled holder may still show
            // the switch from an earlier starred or offline row.
            vHolder.listMenuBottomSheetItemIsStarSwitch.setVisibility(View.GONE);
            vHolder.listMenuBottomSheetTitle.setVisibility(View.VISIBLE);
        }
        // Icon visibility is changed only when the context is a BaseDrawerActivity. For any other
        // context the icon keeps what the layout or an earlier bind left.
        if(ctx instanceof BaseDrawerActivity){
            if(((BaseDrawerActivity)ctx).nowBrowseType == -525){
                vHolder.listMenuBottomSheetImg.setVisibility(View.GONE);
            }else{
                vHolder.listMenuBottomSheetImg.setVisibility(View.VISIBLE);
                vHolder.listMenuBottomSheetImg.setImageResource(item.imgResource);
            }
        }
        // The title text is set even when the title is hidden for a switch row.
        vHolder.listMenuBottomSheetTitle.setText(item.text);
        // onClick casts this tag back to int to report the tapped position.
        holder.itemView.setTag(position);//设置tag
        holder.itemView.setOnClickListener(this);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * onClick only ever calls onItemClick.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemSwitch(View view, int position);
    }
}
