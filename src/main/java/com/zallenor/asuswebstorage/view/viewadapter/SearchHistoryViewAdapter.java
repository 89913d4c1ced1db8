/*
 * Lists saved search texts, each row with a remove icon. A row tap passes the row's text to the
 * listener; a remove tap passes the text and the position. Both handlers look up the entry at the
 * holder's current adapter position when the tap happens, and they ignore taps while the holder
 * has no position. removeItem deletes from the same list the adapter reads and then redraws every
 * row.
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
import com.zallenor.asuswebstorage.model.SearchHistoryModel;

import java.util.List;

public class SearchHistoryViewAdapter extends RecyclerView.Adapter<SearchHistoryViewAdapter.ViewHolder> {

    private OnHistoryItemClickListener onHistoryItemClickListener = null;
    private Context context;
    /**
     * setList replaces this list without notifying the adapter, so the caller must trigger a
     * refresh.
     */
    private List<SearchHistoryModel> list;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textHistory;
        ImageView iconHistoryRemove;

        public ViewHolder(View item) {
            super(item);
            textHistory = (TextView) item.findViewById(R.id.text_history);
            iconHistoryRemove = (ImageView) item.findViewById(R.id.icon_history_remove);
        }
    }

    public SearchHistoryViewAdapter(Context context, List<SearchHistoryModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener onHistoryItemClickListener) {
        this.onHistoryItemClickListener = onHistoryItemClickListener;
    }

    @Override
    public SearchHistoryViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_history, viewGroup, false);

        return new SearchHistoryViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        SearchHistoryModel searchHistoryModel = list.get(i);

        viewHolder.textHistory.setText(searchHistoryModel.getSearchText());
        viewHolder.itemView.setTag(searchHistoryModel.getSearchText());
        // The text is read from the list at tap time rather than captured at bind time, so it
        // matches the row's current position after other rows are removed.
        viewHolder.itemView.setOnClickListener(v -> {
            // The position is NO_POSITION while the holder is detached from the data, for example
            // right after a data-set change and before the next layout pass.
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onHistoryItemClickListener.onItemClick(list.get(viewHolder.getAdapterPosition()).getSearchText());
            }
        });

        viewHolder.iconHistoryRemove.setOnClickListener(v -> {
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onHistoryItemClickListener.onRemoveHistoryClick(list.get(viewHolder.getAdapterPosition()).getSearchText(), viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * position must lie in 0..size-1, or List.remove throws. notifyDataSetChanged rebinds all rows
     * instead of animating the single removal.
     */
    public void removeItem(int position) {
        list.remove(position);
        this.notifyDataSetChanged();
    }

    public void setList(List<SearchHistoryModel> list) {
        this.list = list;
    }

    /**
     * onRemoveHistoryClick receives the position, so the listener can pass it back to removeItem.
     */
    public interface OnHistoryItemClickListener {
        void onItemClick(String text);

        void onRemoveHistoryClick(String text, int position);
    }
}
