/*
 * Lists local files and folders from a List of ExternalStorageModel, one inflated
 * item_external_storage_browse row each. The int type given to the constructor steers two things.
 * In mode 1 taps on files are ignored and only folders report clicks. In mode 0 each file row
 * shows an unchecked check icon. onBindViewHolder wires the click handler and then hands drawing
 * to the inner ViewHolder.display, which loads image and video previews from the file path through
 * Glide and shows the formatted size for files. The caller replaces the list through
 * setStorageDetail.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.model.ExternalStorageModel;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;

import java.io.File;
import java.util.List;

public class ExternalStorageAdapter extends RecyclerView.Adapter<ExternalStorageAdapter.ViewHolder> {
    public ClickListener clickListener;
    private int type;
    private Context context;
    private List<ExternalStorageModel> storageDetail;
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    /**
     * Receives the holder's current adapter position, the clicked row view and the holder itself,
     * so the caller can reach ivCheck.
     */
    public interface ClickListener { void onItemClick(int position, View view, ViewHolder holder); }
    public ExternalStorageAdapter(Context context, List<ExternalStorageModel> storageDetail, int type) {
        this.context = context;
        this.storageDetail = storageDetail;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_external_storage_browse, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExternalStorageModel external = storageDetail.get(position);
        // The lambda calls clickListener directly, so setOnItemClickListener must run before any
        // row can be tapped.
        holder.itemView.setOnClickListener( v -> {
            // with type 1 only folders react to clicks
            if (type == 1 && !external.isFolder()){ }else {
                // getAdapterPosition is read at click time, so the reported index follows moves
                // made after the bind.
                clickListener.onItemClick(holder.getAdapterPosition(), v, holder);
            }
        });
        holder.display(position, external, type);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        if (storageDetail != null && storageDetail.size() != 0) {
            return storageDetail.size();
        } else {
            return 0;
        }
    }

    public List<ExternalStorageModel> getStorageDetail() {
        return storageDetail;
    }

    /**
     * Only swaps the reference; the RecyclerView is not notified here.
     */
    public void setStorageDetail(List<ExternalStorageModel> storageDetail) {
        this.storageDetail = storageDetail;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivIcon;
        private TextView tvDisplay;
        private TextView tvSubTitle;
        private TextView tvModifiedDate;
        public ImageView ivCheck;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvDisplay = itemView.findViewById(R.id.tv_display);
            tvSubTitle = itemView.findViewById(R.id.tv_subtitle);
            tvModifiedDate = itemView.findViewById(R.id.tv_modified_date);
            ivCheck = itemView.findViewById(R.id.btn_check);
        }

        public void display(int position, ExternalStorageModel external, int type){
            // Cancels any Glide request still bound to this recycled icon, so a late preview from
            // a previous row cannot overwrite the new one.
            Glide.with(context).clear(ivIcon);

            if (external.isFolder()){
                ivIcon.setImageResource(R.drawable.icon_folder);
                // Visibility is set in both branches because holders are reused between folder
                // rows and file rows.
                tvSubTitle.setVisibility(View.GONE);
            }else {
                // Previews come from the local file path. The type icon stands in while loading,
                // on error and when no model is given, and neither kind of preview is kept in the
                // memory cache.
                if (external.getItemType().equals("image")){
                    Glide.with(context)
                            .load(new File(external.getItemPath()))
                            .error(R.drawable.icon_file_image)
                            .fallback(R.drawable.icon_file_image)
                            .placeholder(R.drawable.icon_file_image)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .into(ivIcon);
                }else if (external.getItemType().equals("video")){
                    Glide.with(context)
                            .load(new File(external.getItemPath()))
                            .error(R.drawable.icon_file_video)
                            .fallback(R.drawable.icon_file_video)
                            .placeholder(R.drawable.icon_file_video)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .into(ivIcon);
                }else {
                    ivIcon.setImageResource(R.drawable.icon_file);
                }
                // The formatted size is trimmed before display.
                tvSubTitle.setText(UnitConversionUtil.getFileSizeFormatFunction(external.getItemSize()).trim());
                tvSubTitle.setVisibility(View.VISIBLE);
            }
            tvDisplay.setText(external.getItemName());
            // The date field is blanked on every bind.
            tvModifiedDate.setText("");
            // In mode 0 every file row is reset to the unchecked image. The tag records that
            // drawable id, so the current check state can be read from the view.
            if (type ==0 && !external.isFolder()){
                ivCheck.setVisibility(View.VISIBLE);
                ivCheck.setImageResource(R.drawable.btn_check_up);
                ivCheck.setTag(R.drawable.btn_check_up);
            }else {
                ivCheck.setVisibility(View.GONE);
            }
        }
    }
}
