/*
 * Binds one browse row by handing the work to an FsInfoRecyclerViewListHolder. That list holder is
 * created in the constructor and wired to the row's views there, then reused for every later bind.
 * display first fires the adapter's load-more callback for a browse-more or search-more entry,
 * then lets the list holder fill the views.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import net.obmevia.aws.api.ApiConfig;

/**
 * Row holder of FsInfoRecyclerViewAdapter; the row's views are found and filled by
 * FsInfoRecyclerViewListHolder (list and grid rows share the same view ids).
 */
public class FsInfoRecyclerViewHolder extends RecyclerView.ViewHolder {
    private FsInfoRecyclerViewListHolder listHolder;

    public FsInfoRecyclerViewHolder(View itemView, Context ctx, int recyclerViewMode, boolean isSelectMode) {
        super(itemView);
        listHolder = new FsInfoRecyclerViewListHolder(this);
        listHolder.initView(itemView, isSelectMode);
    }

    public void display(FsInfoRecyclerViewAdapter adapter, FsInfoRecyclerViewHolder holder, int position, FsInfo fi,
                        ApiConfig apicfg, int recyclerViewMode, boolean isSelectMode) {
        // the "more" row at the end of a page asks the fragment for the next page once it is shown
        if ((fi.isEntryTypeBrowseMore() || fi.isEntryTypeSearchMore()) && adapter.displayEventHandler != null) {
            adapter.displayEventHandler.onLoadMoreEvent();
        }
        // The load-more check runs before rendering, so a "more" row both asks for the next page
        // and is still drawn like any other row.
        listHolder.display(adapter, position, fi, apicfg);
    }
}
