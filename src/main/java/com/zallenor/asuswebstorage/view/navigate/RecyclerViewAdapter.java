/*
 * Lets a classic android.widget.Adapter drive a RecyclerView, taking item count, ids, items and
 * row views from the wrapped adapter. RecyclerView hands onCreateViewHolder a view type but no
 * position, so getItemViewType records the position and type it last answered. onCreateViewHolder
 * checks those two fields, clears them and asks the wrapped adapter for a fresh view at that
 * position. onBindViewHolder lets the wrapped adapter refill the itemView and attaches click and
 * long-click listeners that report the bound position.
 */
package com.zallenor.asuswebstorage.view.navigate;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;

    private Adapter adapter;

    private OnItemLongClickListener onItemLongClickListener;
    private OnItemClickListener onItemClickListener;

    private View mHeaderView;
    private View mFooterView;

    /**
     * Marker for no pending getItemViewType answer; it cannot equal any type constant or list
     * position.
     */
    private static final int INVALID_VALUE = -9999;
    private int recentRequestType = INVALID_VALUE;
    private int positionOfRequestType = INVALID_VALUE;

    /**
     * @param adapter adapter that supplies the item views
     */
    public RecyclerViewAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Both fields come from getItemViewType, so a type mismatch or unknown position means the
        // create was not preceded by getItemViewType for the same item, and it throws instead of
        // building the wrong row.
        if (recentRequestType != type)
            throw new IllegalStateException("View type don't matchsave:" + recentRequestType + ", wanted: " + type);
        if (positionOfRequestType == INVALID_VALUE)
            throw new IllegalStateException("Position is unknown");
        RecyclerView.ViewHolder viewHolder = onCreateViewHolder(positionOfRequestType, viewGroup);
        // Reset so a later create without a fresh getItemViewType fails rather than reusing this
        // position.
        recentRequestType = INVALID_VALUE;
        positionOfRequestType = INVALID_VALUE;
        return viewHolder;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(int position, ViewGroup viewGroup) {
        View view = getView(position, viewGroup);
        Object tag = view.getTag();
        // A RecyclerView.ViewHolder stored as the view's tag is reused; otherwise a plain
        // ViewHolder wraps a newly obtained view for the position.
        if (tag instanceof RecyclerView.ViewHolder) {
            return (RecyclerView.ViewHolder) tag;
        }
        return new ViewHolder(getView(position, viewGroup));
    }

    protected View getView(int position, ViewGroup viewGroup) {
        return adapter.getView(position, null, viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        View view = adapter.getView(position, holder.itemView, null);
        // The listeners capture the position at bind time; a long click always returns true, so it
        // is consumed whatever the listener returns.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClickListener.onItemLongClick(v, position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        positionOfRequestType = position;
        // With no header and no footer every row is TYPE_NORMAL; otherwise position 0 is
        // TYPE_HEADER and the last is TYPE_FOOTER, e.g. footer set and 5 items gives 0 for
        // position 0, 2 for 1 to 3 and 1 for 4.
        if (mHeaderView == null && mFooterView == null) {
            return recentRequestType = TYPE_NORMAL;
        }

        if (position == 0) {
            return recentRequestType = TYPE_HEADER;
        }

        if (position == getItemCount() - 1) {
            return recentRequestType = TYPE_FOOTER;
        }
        return recentRequestType = TYPE_NORMAL;
    }

    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    public interface OnItemLongClickListener {
        /**
         * @return true if the callback consumed the long click, false otherwise.
         */
        boolean onItemLongClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

}
