/*
 * Shows the version history of one file. Each HistoryFileInfo becomes an item_file_history row
 * with a version label, the file name passed to the constructor, the contributor, the origin time
 * with the size, and an optional privacy warning. The ApiConfig keyed "0" is fetched once in the
 * constructor, and its enablePrivacyRiskAlarm flag gates the warning. Two optional listeners reach
 * the caller: the menu icon reports the row's position, and a tap on the row passes the
 * HistoryFileInfo itself. Position 0 is always labelled as the current version.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.UnitConversionUtil;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.HistoryFileInfo;

public class FileHistoryViewAdapter  extends RecyclerView.Adapter<FileHistoryViewAdapter.ViewHolder> {

    public static final String TAG = "FileHistoryViewAdapter";
    private OnItemClickListener onItemClickListener = null;
    private OnViewClickListener onViewClickListener;
    private List<HistoryFileInfo> fileHistoryList;
    private Context context;
    private ApiConfig apiConfig;
    private String fileName;

    public FileHistoryViewAdapter(Context context, String fileName, List<HistoryFileInfo> fileHistories) {
        this.context = context;
        // Reads the configuration keyed "0"; the privacy check in onBindViewHolder dereferences
        // it, so it must be non-null.
        this.apiConfig = ASUSWebstorage.getApiCfg("0");
        this.fileName = fileName;
        this.fileHistoryList = fileHistories;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    @NonNull
    @Override
    public FileHistoryViewAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file_history,
                viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final FileHistoryViewAdapter.ViewHolder viewHolder, int position) {
        HistoryFileInfo currentFileHistory = fileHistoryList.get(position);

        // The first row gets the current-version label instead of its number. Later rows show v
        // followed by getVersion, so version 3 shows as v3.
        if(position == 0){
            viewHolder.tvFileVersion.setText(context.getString(R.string.curent_version));
        } else {

            viewHolder.tvFileVersion.setText(String.format("v%s",currentFileHistory.getVersion()));
        }
        viewHolder.tvFileName.setText(fileName);
        // The nickname is preferred, and the raw contributor is used only when the nickname is
        // null; an empty nickname is still shown.
        viewHolder.tvFileContributor.setText(String.format(context.getString(R.string.file_detail_contributor),
                currentFileHistory.getContributorNickname() != null ? currentFileHistory.getContributorNickname() : currentFileHistory.getContributor()));
        // The origin time and the trimmed size are joined by two spaces.
        viewHolder.tvFileDateAndSize.setText(String.format("%s  %s", currentFileHistory.getOrigintime(),
                UnitConversionUtil.getFileSizeFormatFunction(currentFileHistory.getSize()).trim()));

        // The warning shows only when the alarm flag equals 1 and the entry is flagged as either
        // risk or suspect; risk wins when both are set. The GONE branch is needed because holders
        // are recycled.
        if((currentFileHistory.isPrivacyRisk() || currentFileHistory.isPrivacySuspect()) && apiConfig.enablePrivacyRiskAlarm == 1){
            viewHolder.llPrivacyArea.setVisibility(View.VISIBLE);
            if(currentFileHistory.isPrivacyRisk()){
                viewHolder.tvFilePrivacyMessage.setText(context.getString(R.string.msg_file_contain_sensitive));
            } else {
                viewHolder.tvFilePrivacyMessage.setText(context.getString(R.string.omniprotect_a_doubtsdata));
            }
        }else{
            viewHolder.llPrivacyArea.setVisibility(View.GONE);
        }

        // The tag keeps the bind-time position, while the click reports getAdapterPosition at
        // click time; the two differ once rows move without a rebind.
        viewHolder.ivFileMenu.setTag(position);
        viewHolder.ivFileMenu.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, viewHolder.getAdapterPosition());
            }
        });

        // The entry is captured at bind time, so the listener receives the object that was in the
        // list when the row was drawn.
        viewHolder.itemView.setOnClickListener(view -> {
            if (onViewClickListener != null) {
                onViewClickListener.onClick(currentFileHistory);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads size directly, so the list must be set to a non-null value before the RecyclerView
        // asks for a count.
        return fileHistoryList.size();
    }

    public List<HistoryFileInfo> getFileHistoryList() {
        return fileHistoryList;
    }

    /**
     * Only swaps the reference; callers must notify the adapter themselves.
     */
    public void setFileHistoryList(List<HistoryFileInfo> fileHistoryList) {
        this.fileHistoryList = fileHistoryList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFileVersion;
        TextView tvFileName;

        LinearLayout llPrivacyArea;
        TextView tvFilePrivacyMessage;
        TextView tvFileContributor;
        TextView tvFileDateAndSize;
        ImageView ivFileMenu;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvFileVersion = itemView.findViewById(R.id.tv_file_version);
            tvFileName = itemView.findViewById(R.id.tv_file_name);

            llPrivacyArea = itemView.findViewById(R.id.ll_privacy_area);
            tvFilePrivacyMessage = itemView.findViewById(R.id.tv_file_privacy_message);
            tvFileContributor = itemView.findViewById(R.id.tv_file_contributor);
            tvFileDateAndSize = itemView.findViewById(R.id.tv_file_date_and_size);
            ivFileMenu = itemView.findViewById(R.id.iv_file_menu);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnViewClickListener {
        void onClick(HistoryFileInfo currentFileHistory);
    }
}
