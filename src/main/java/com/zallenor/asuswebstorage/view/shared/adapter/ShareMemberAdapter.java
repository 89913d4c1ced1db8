/*
 * Shows the members an item is shared with, one row per ACL entry, each with an avatar, display
 * name, permission icon and manager label. onBindViewHolder stores the entry's privilege code in a
 * field and then tests it against a fixed series of codes through checkNowUserPermission, so that
 * field must be set before those checks run. Row taps and delete taps go to OnMemberClickListener
 * with the row's current position. removeMember takes an entry out of the caller's list and tells
 * the RecyclerView.
 */
package com.zallenor.asuswebstorage.view.shared.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.ApiCookies;

public class ShareMemberAdapter extends RecyclerView.Adapter<ShareMemberAdapter.ViewHolder> {

    /**
     * The list passed in is kept as is, so removeMember changes the caller's list.
     */
    private ArrayList<Acl> acls;
    private OnMemberClickListener listener;
    private Activity activity;
    private String entityContributor;
    private String entityTeamMember;
    /**
     * Privilege code of the row being bound, read by checkNowUserPermission.
     */
    private String privilege;
    public ShareMemberAdapter(Activity activity, ArrayList<Acl> acls, OnMemberClickListener listener) {
        this.activity = activity;
        this.acls = acls;
        this.listener= listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_members, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Acl acl = acls.get(i);
        privilege = acl.privilege;
        entityContributor = acl.entityModeContributor;
        entityTeamMember = acl.entityModeTeamMember;
        setPhotoSticker(viewHolder.ivMemberPhoto, acl.shareForAvatarID);
        // Uses the user ID when the nickname is null, empty or only whitespace.
        String name = acl.shareForNickName != null && !acl.shareForNickName.trim().equals("") ? acl.shareForNickName : acl.shareForUserid;
        viewHolder.tvMemberName.setText(name);
        /**
         *  檢查是否有編輯權限
         *
         */
        if (checkNowUserPermission("ff", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getCanEditNotSharePermission(activity))) { //編輯
            viewHolder.ivMemberAuth.setImageResource(R.drawable.icon_user_editable_clicked);
            viewHolder.tvMemberManager.setVisibility(View.INVISIBLE);
        } else if (checkNowUserPermission("ff", ConfigUtility.getCanEditPermission(activity), ConfigUtility.getCanEditPermission(activity))) {
            viewHolder.ivMemberAuth.setImageResource(R.drawable.icon_user_editable_clicked);
            // This is the only branch that makes the manager label visible.
            viewHolder.tvMemberManager.setVisibility(View.VISIBLE);
        } else if (checkNowUserPermission("44", ConfigUtility.getCanDownloadPermission(activity), ConfigUtility.getCanDownloadPermission(activity))) { //只讀
            viewHolder.ivMemberAuth.setImageResource(R.drawable.icon_user_read_only_clicked);
            viewHolder.tvMemberManager.setVisibility(View.INVISIBLE);
        } else if (checkNowUserPermission("f2", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getUploadOnlyPermission(activity))) {  //上傳
            viewHolder.ivMemberAuth.setImageResource(R.drawable.icon_share_upload_only_clicked);
            viewHolder.tvMemberManager.setVisibility(View.INVISIBLE);
        } else if (checkNowUserPermission("f4", ConfigUtility.getCanEditNotSharePermission(activity), ConfigUtility.getReadOnlyPermission(activity))) {    //私有
            viewHolder.ivMemberAuth.setImageResource(R.drawable.icon_share_private_edit_clicked);
            viewHolder.tvMemberManager.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (acls == null)
            return 0;
        else if (acls.size() == 0)
            return 0;
        return acls.size();
    }

    /**
     * Not static, so its click handlers can reach the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMemberPhoto;
        TextView tvMemberName;
        TextView tvMemberManager;
        ImageView ivMemberAuth;
        ImageView ivMemberDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ivMemberPhoto = itemView.findViewById(R.id.iv_share_members);
            tvMemberName = itemView.findViewById(R.id.tv_share_member_name);
            tvMemberManager = itemView.findViewById(R.id.tv_share_member_manager);
            ivMemberAuth = itemView.findViewById(R.id.iv_share_member_auth);
            ivMemberDelete = itemView.findViewById(R.id.iv_share_member_delete);

            // getAdapterPosition is read at click time, so the position reflects any removals made
            // since the row was bound. RecyclerView returns NO_POSITION (-1) when the holder is
            // not bound to an item.
            itemView.setOnClickListener(view -> listener.onItemClicked(getAdapterPosition()));
            ivMemberDelete.setOnClickListener(view -> listener.onDeleteClicked(getAdapterPosition()));
        }
    }

    /**
     * Returns true only when the stored privilege equals checkPrivilege exactly, including case.
     * The bound entry's privilege must be non-null.
     */
    private boolean checkNowUserPermission(String checkPrivilege, String fullUpdate, String contributor) {
        if (this.privilege.equals(checkPrivilege))
            return true;
        return false;
    }

    /**
     * Rows after the removed one move up one position. For example, removing position 1 of 3 makes
     * the old position 2 the new position 1.
     */
    public void removeMember(int position) {
        acls.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnMemberClickListener {
        void onItemClicked(int position);
        void onDeleteClicked(int position);
    }

    /**
     * Builds the same relay avatar URL as the search result adapter and loads it with caching off
     * and a circle crop. If encoding fails, the URL stays null and the fallback user icon is
     * shown.
     */
    private void setPhotoSticker(ImageView view, String avatarID) {
        ApiConfig cfg = ASUSWebstorage.getApiCfg("0");
        String imageURL = null;
        try {
            imageURL = "https://" +
                    cfg.getWebRelay() +
                    "/webrelay/getuseravatar/" +
                    cfg.getToken() +
                    "/" +
                    Base64.encodeToBase64String("ac=" + avatarID + ",st=0,pv=1", "UTF-8") +
                    ".jpg?dis=" +
                    ApiCookies.sid +
                    "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Glide.with(activity)
                .load(imageURL)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(view);
    }
}
