/*
 * Binds a list of DPMUser entries to rows built from item_dpm_share_members, with each row showing
 * one user's userId in a single TextView.
 */
package com.zallenor.asuswebstorage.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallenor.asuswebstorage.R;

import java.util.List;

import net.obmevia.aws.api.entity.DPMUser;

public class DPMShareMemberAdapter extends RecyclerView.Adapter<DPMShareMemberAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never asked for a
     * row.
     */
    private List<DPMUser> users;

    public DPMShareMemberAdapter(List<DPMUser> users) {
        this.users = users;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dpm_share_members, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // i is the adapter position, and it is also the index into users.
        DPMUser user = users.get(i);
        viewHolder.tvMemberName.setText(user.userId);
    }

    @Override
    public int getItemCount() {
        if (users == null) {
            return 0 ;
        } else {
            if (users.size() == 0) {
                return 0;
            } else {
                return users.size();
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tv_dpm_share_member_name);
        }
    }

    public List<DPMUser> getUsers() {
        return users;
    }

    /**
     * Only replaces the reference and does not notify the adapter, so the RecyclerView keeps
     * showing the old rows until the caller calls a notify method.
     */
    public void setUsers(List<DPMUser> users) {
        this.users = users;
    }
}
