/*
 * Fills each cell from the IconContextMenuItem at its position and sends every cell's click
 * through the adapter itself. onBindViewHolder stores the position in the cell's tag, and onClick
 * reads it back and passes it, with the view, to the listener given to setOnItemClickListener.
 * With no listener set, a click does nothing.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.IconContextMenuItem;

import java.util.List;

/**
 * Grid of the "add" bottom sheet (new folder, upload, camera, ...): one cell per item, icon over
 * title; a click reports the cell's position, which the caller uses as the action id.
 */
public class AddBottomSheetAdapter extends RecyclerView.Adapter<AddBottomSheetAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener = null;
    private List<IconContextMenuItem> data;
    private Context ctx;
    private int layout;

    public AddBottomSheetAdapter(Context context, int layout, List<IconContextMenuItem> data) {
        this.ctx = context;
        this.layout = layout;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView title;

        public ViewHolder(View item) {
            super(item);
            img = (ImageView) item.findViewById(R.id.addBottomSheetItemImg);
            title = (TextView) item.findViewById(R.id.addBottomSheetItemTitle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layout is the cell layout given to the constructor; it must contain both ids the
        // ViewHolder looks up, or img and title are null and binding fails.
        View view = LayoutInflater.from(ctx).inflate(layout, parent, false);
        // One listener object, the adapter, serves all cells; the tag set at bind time tells the
        // cells apart.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IconContextMenuItem item = data.get(position);
        // The tag is set again on every bind because a recycled cell may still carry an older
        // position; onClick casts it back to int.
        holder.itemView.setTag(position);
        holder.title.setText(item.text);
        holder.img.setImageDrawable(item.image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
