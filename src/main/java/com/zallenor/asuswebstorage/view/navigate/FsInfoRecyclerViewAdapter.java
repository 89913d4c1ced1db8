/*
 * Feeds a RecyclerView from a list of FsInfo entries in list or grid layout, adding one footer row
 * after the last entry and showing separator entries with a title-only holder. Ordinary entries go
 * to FsInfoRecyclerViewHolder.display, which also receives this adapter, the ApiConfig and the
 * select-mode flag. Selection lives in a SparseArray keyed by list position; setItemSelect or
 * selectAllItem build it, and it is dropped when select mode is turned off. Clicks go to a
 * ClickListener, and setList uses the RecyclerView captured in onAttachedToRecyclerView to decide
 * whether to restart the layout animation.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;

@SuppressWarnings("unused")
public class FsInfoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    // Define for recycler view mode
    public final static int RECYCLER_VIEW_MODE_LIST = 1;
    public final static int RECYCLER_VIEW_MODE_GRID = 2;

    // Define the view holder for Footer progress bar
    public final static int FOOTER_VIEW = -1;
    /**
     * These view types are negative, so they never collide with the non-negative position values
     * getItemViewType returns for ordinary entries.
     */
    public final static int SEPARATE_VIEW = -2;

    public ClickListener clickListener;
    public DisplayEventHandler displayEventHandler;
    /**
     * Always this instance; it is passed into each holder's display call.
     */
    public FsInfoRecyclerViewAdapter adapter;
    public Context ctx;

    private List<FsInfo> list;

    private int recyclerViewMode = RECYCLER_VIEW_MODE_LIST;
    private int resourceId = -1;

    private LayoutAnimationController animation;

    private boolean isSelectMode = false;
    private boolean isAllSelect = false;
    private boolean isLoadMore = false;
    /**
     * Null until something is selected. Keys are list positions and values are the selected
     * entries.
     */
    private SparseArray<FsInfo> selectItems;
    public ApiConfig apicfg;

    private OnActionListener actionListener;

    public FsInfoRecyclerViewAdapter(Context context,
                                     List<FsInfo> objects, ApiConfig apicfg, int recyclerViewMode) {
        super();
        this.list = objects;
        this.ctx = context;
        this.apicfg = apicfg;
        this.adapter = this;
        selectItems = null;
        setAnimation(R.anim.layout_fall_down);
        setRecyclerViewModeMode(recyclerViewMode);
        // Stable ids come from getItemId, which parses each entry's id as a decimal number.
        setHasStableIds(true);
    }

    // Used to know which item is clicked.
    public interface ClickListener {

        void onItemClick(int position, View v);

        boolean onItemLongClick(int position, View v);

        void onButtonClick(int position);

        void onUploadStopClick(int position);

        void onUploadCancelClick(int position);

        void onUploadRestartClick(int position);

        void onUploadReloadClick(int position);

        void onOfflineDownloadCancelClick(String did);

        void onOfflineDownloadRefreshClick(String did);
    }


    public interface DisplayEventHandler {
        boolean onLoadMoreEvent();
    }

    public void setOnItemClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDisplayEventHandler(final DisplayEventHandler displayEventHandler) {
        this.displayEventHandler = displayEventHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The footer uses a fixed layout whatever the mode.
        if (viewType == FOOTER_VIEW) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_footer, parent, false);
            final FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            return footerViewHolder;
        }

        if (viewType == SEPARATE_VIEW) {
        	final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_separate, parent, false);
            final SeparateViewHolder separateViewHolder = new SeparateViewHolder(view);
        	return separateViewHolder;
        }

        // Any other view type is an entry position, so every ordinary entry shares the layout
        // chosen by setRecyclerViewModeMode; with no valid mode set, resourceId stays -1.
        final View view = inflater.inflate(resourceId, parent, false);
        final FsInfoRecyclerViewHolder fsInfoViewHolder = new FsInfoRecyclerViewHolder(view, ctx, recyclerViewMode, isSelectMode);

        return fsInfoViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer has nothing to bind.
        if (holder instanceof FooterViewHolder) {
            return;
        }
        if (holder instanceof SeparateViewHolder) {
        	final FsInfo fsInfo = list.get(position);
        	final SeparateViewHolder separateViewHolder = (SeparateViewHolder)holder;
        	separateViewHolder.display(fsInfo);
        	return;
        }

        final FsInfo fsInfo = list.get(position);
        // The listeners are reattached on every bind, so each captures the entry now at this
        // position.
        holder.itemView.setOnClickListener((v) -> {
                // A negative adapter position means the holder is no longer bound to an item, so
                // the click is dropped.
                if (holder.getAdapterPosition() < 0)
                    return;

                // Upload-queue entries ignore item clicks.
                if (fsInfo.isUploadQItem)
                    return;

                if (clickListener != null)
                    clickListener.onItemClick(holder.getAdapterPosition(), v);
        });
        // The long click is reported as consumed unless the listener returns false.
        holder.itemView.setOnLongClickListener((v) -> {
                if (holder.getAdapterPosition() < 0)
                    return true;

                if (fsInfo.isUploadQItem)
                    return true;
                
                if (clickListener != null)
                    return clickListener.onItemLongClick(holder.getAdapterPosition(), v);

                return true;
        });

        final FsInfoRecyclerViewHolder fsInfoHolder = (FsInfoRecyclerViewHolder) holder;
        fsInfoHolder.display(adapter,
                fsInfoHolder,
                position,
                fsInfo,
                apicfg,
                recyclerViewMode,
                isSelectMode);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView is saved so setList can check its layout animation later.
        recyclerView.setLayoutAnimation(animation);

        // Understand which recyclerView are we dealing with here.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops any running animation and removes the layout animation.
        recyclerView.clearAnimation();
        recyclerView.setLayoutAnimation(null);
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even the footer. Otherwise the count is entries
        // plus one: for example, 5 entries give 6, with the footer at position 5.
        if (null == list) {
            return 0;
        }
        if (list.size() == 0) {
            return 0;
        }
        return (list.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the footer slot.
        if (position == list.size()) {
            return FOOTER_VIEW;
        }
    	FsInfo fsInfo = list.get(position);
    	if (fsInfo == null)
    		return position;
    	if (fsInfo.isEntryTypeSeparate())
    		return SEPARATE_VIEW;
        // Returning the position gives each ordinary entry its own view type; onCreateViewHolder
        // treats all such values alike.
        return position;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        // The footer gets id -1; a null entry or an empty id string gives 0.
        if (position == list.size()) {
            return -1;
        }
        final FsInfo fsInfo = list.get(position);
        if (fsInfo == null)
            return id;
        // Long.parseLong throws NumberFormatException if the id is not a decimal number.
        if (!fsInfo.id.equals(""))
            id = Long.parseLong(fsInfo.id, 10);
        
        return id;
    }

    public boolean getIsSelectMode() {
        return isSelectMode;
    }

    public void setIsSelectMode(boolean mode) {
        this.isSelectMode = mode;
        // Leaving select mode discards the current selection.
        if (mode == false)
            selectItems = null;
    }

    public int getRecyclerViewModeMode() {
        return recyclerViewMode;
    }


    public List<FsInfo> getList() {
        return list;
    }

    private RecyclerView recyclerView;

    /**
     * Needs onAttachedToRecyclerView to have run first, because recyclerView is dereferenced. It
     * does not notify observers of the new list.
     */
    public void setList(List<FsInfo> fsInfosList) {
        this.list = fsInfosList;
        // Only start animation for the first time and finished.
        if ((isSelectMode == false)
                && (recyclerView.getLayoutAnimation() == null
                || (recyclerView.getLayoutAnimation() != null
                && recyclerView.getLayoutAnimation().isDone()
                && recyclerView.isAnimating() == false))) {
            // The animation is reinstalled only outside select mode, and only when none is set or
            // the last one is done and nothing is animating, so an animation in progress is not
            // restarted.
            recyclerView.setLayoutAnimation(animation);
        }
    }

    public void setLoadMore(boolean isLoadmore) {
        this.isLoadMore = isLoadmore;
    }

    public void addList(List<FsInfo> updateList) {
        // Appends to the current list object in place, so whoever passed that list sees the
        // additions; no change is notified.
        this.list.addAll(updateList);
    }

    public SparseArray<FsInfo> getSelectItems() {
        return selectItems;
    }


    public void setSelectItems(SparseArray<FsInfo> items) {
        this.selectItems = items;
    }

    public void removeItem(int position) {
        this.list.remove(position);
    }

    /**
     * Each call toggles between selecting every eligible entry and selecting none.
     */
    public void selectAllItem() {
        if (selectItems != null) {
            selectItems.clear();
        }
        // On the second call, the cleared array stays, now empty, rather than being set to null.
        if (isAllSelect) {
            /* Remove all selected items */
            isAllSelect = false;
        } else {
            int i = 0;
            selectItems = new SparseArray<FsInfo>();
            // Keys follow list indices and skip upload-queue entries and separators. For
            // [separator, file, upload item, folder] the keys are 1 and 3.
            for (FsInfo f : list) {
                if (!f.isUploadQItem && !f.isEntryTypeSeparate())
                    selectItems.put(i, f);
                i++;
            }
            isAllSelect = true;
        }
        notifyDataSetChanged();
    }

    public void setRecyclerViewModeMode(int recyclerViewMode) {
        this.recyclerViewMode = recyclerViewMode;
        switch (recyclerViewMode) {
            // Any other mode value leaves resourceId unchanged.
            case RECYCLER_VIEW_MODE_GRID:
                this.resourceId = R.layout.item_browse_grid;
                break;
            case RECYCLER_VIEW_MODE_LIST:
                this.resourceId = R.layout.item_main_browse;
                break;
        }
    }

    public void setItemSelect(int position) {
        // -1 means no position and is ignored.
        if (position == -1)
            return;

        final FsInfo fsInfo = list.get(position);
        // Only files, folders and share collections can be selected; for any other type the row is
        // just redrawn.
        if ((fsInfo.entryType == FsInfo.EntryType.File) ||
                (fsInfo.entryType == FsInfo.EntryType.Folder) ||
                (fsInfo.entryType == FsInfo.EntryType.ShareCollection)) {
            if (selectItems == null) {
                selectItems = new SparseArray<FsInfo>();
            }

            // Selecting a position that is already selected removes it, so each call toggles.
            if (selectItems.get(position) == null) {
                selectItems.put(position, fsInfo);
            } else {
                selectItems.remove(position);
            }
        }
        notifyItemChanged(position);
    }


    /**
     * Loads the layout animation for the list; -1 clears it.
     *
     * @param animationId layout animation resource id
     */
    public void setAnimation(final int animationId) {
        if (animationId == -1) {
            this.animation = null;
            return;
        }

        this.animation =
                AnimationUtils.loadLayoutAnimation(ctx,
                        animationId);
    }

    public void setPublicShare(int position) {
        // Marks the entry public and clears its group-aware flag, redraws that row, then tells the
        // action listener if one is set.
        getList().get(position).ispublic = "1";
        getList().get(position).isgroupaware = 0;
        notifyItemChanged(position);
        if (actionListener != null)
            actionListener.onPublicShare();
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public int getItemSelectCount()
    {
    	// Zero when nothing has been selected yet or select mode was left.
    	return selectItems != null ? selectItems.size() : 0;
    }
    
    public void setActionListener(OnActionListener l)
    {
    	actionListener = l;
    }

    public interface OnActionListener {
        void onPublicShare();
    }
    
    /**
     * Row for separator entries, showing only the entry's display text.
     */
    public static class SeparateViewHolder extends RecyclerView.ViewHolder
    {
    	TextView title;

    	public SeparateViewHolder(View itemView)
    	{
            super(itemView);
            title = itemView.findViewById(R.id.item_separate_title);
    	}

        public void display(final FsInfo fsInfo) {
            title.setText(fsInfo.display);
        }
    }
}
