/*
 * Binds each FsInfo of items to one row: the display name, and an icon chosen from the entry type.
 * For folders the icon also depends on folderType and on the entry's collaboration or
 * project-space flag. setItems and setFolderType change state without notifying the RecyclerView,
 * so rows show the change only after a redraw. A click reports the row's current adapter position
 * to the listener.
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
import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * Rows of the target-folder picker: an icon and the entry name. The folder type (1 my sync
 * folder, 2 my collection, 3 collaboration, 6 project space) picks the icon of the root folders.
 */
public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final Context context;
    private List<FsInfo> items;
    /**
     * -1 matches none of the special types, so until setFolderType is called every folder gets the
     * plain folder icon.
     */
    private int folderType = -1;
    private OnItemClickListener onItemClickListener;

    public FolderListAdapter(Context context, List<FsInfo> items, ApiConfig apiConfig) {
        this.context = context;
        this.items = items;
    }

    public List<FsInfo> getItems() {
        return items;
    }

    public void setItems(List<FsInfo> items) {
        this.items = items;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_browse, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FsInfo fi = items.get(position);
        holder.name.setText(fi.display);
        if (fi.entryType == FsInfo.EntryType.Folder) {
            // Example: with folderType 3, a folder flagged as a collaboration folder gets the
            // collaboration icon; the same folder under folderType 6 gets the plain icon.
            if (folderType == 3 && fi.isCollaborationFolder) {
                holder.icon.setImageResource(R.drawable.icon_folder_collaboration);
            } else if (folderType == 6 && fi.isProjectSpaceFolder) {
                holder.icon.setImageResource(R.drawable.icon_folder_projectspace);
            } else {
                holder.icon.setImageResource(R.drawable.icon_folder);
            }
            holder.icon.setVisibility(View.VISIBLE);
        } else if (fi.entryType == FsInfo.EntryType.File) {
            // A file keeps its own icon resource when it has one; 0 means none and gives the
            // generic file icon.
            holder.icon.setImageResource(fi.icon != 0 ? fi.icon : R.drawable.icon_file);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the name sits where it does in
            // the other rows.
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // correct after rows move; it is NO_POSITION (-1) while the row is being
                    // removed.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_icon);
            name = itemView.findViewById(R.id.toptext);
        }
    }
}
