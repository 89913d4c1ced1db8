/*
 * Shows member search results as rows with an avatar, display name, email and checkbox, and tracks
 * the checked rows in a map keyed by adapter position. onBindViewHolder fills each row and rewires
 * its checkbox so that checking and unchecking update the map; tapping anywhere on the row toggles
 * the same checkbox. Callers read the selection through getSelectedItem, and setPhotoSticker loads
 * each avatar from a relay URL built from the shared API config.
 */
package com.zallenor.asuswebstorage.view.shared.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.SearchMember;

public class SearchMemberResultAdapter extends RecyclerView.Adapter<SearchMemberResultAdapter.ViewHolder> {

    private List<SearchMember> memberList;
    private Context context;
    /**
     * Checked members keyed by list position; onBindViewHolder reads it to restore checkbox state
     * and the checkbox listener writes to it.
     */
    private HashMap<Integer, SearchMember> memberHashMap = new HashMap<Integer, SearchMember>();
    public SearchMemberResultAdapter(Context context, List<SearchMember> memberList) {
        this.context = context;
        this.memberList = memberList;
    }

    @NonNull
    @Override
    public SearchMemberResultAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_member_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final SearchMember member = memberList.get(position);
        // Uses the user ID when the nickname is null, empty or only whitespace, so a nickname of "
        // " shows the user ID.
        String name = member.getNickname() != null && !member.getNickname().trim().equals("") ? member.getNickname() : member.getUserId();
        holder.tvSearchMemberNickname.setText(name);
        setPhotoSticker(holder.ivSearchMember, member.getAccountId());
        // The email must be non-null here; the literal "n/a" is shown as an empty label.
        if (member.getEmail().equals("n/a"))
            holder.tvSearchMemberMail.setText("");
        else
            holder.tvSearchMemberMail.setText(member.getEmail());

        // Clearing the old listener first stops setChecked from firing the listener left on this
        // recycled holder by its previous row, which would add or remove the wrong position in the
        // map.
        holder.cbSearchMember.setOnCheckedChangeListener(null);
        holder.cbSearchMember.setChecked(memberHashMap.containsKey(position));
        holder.cbSearchMember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    memberHashMap.put(position, member);
                else
                    memberHashMap.remove(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the checkbox's change listener, so a row tap updates the map the
                // same way a tap on the box does.
                holder.cbSearchMember.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
       if (memberList != null && memberList.size() > 0)
            return memberList.size();
        return 0;
    }

    /**
     * Returns the adapter's own map, not a copy, so later checks and unchecks show up in it.
     */
    public HashMap<Integer, SearchMember> getSelectedItem() {
        return memberHashMap;
    }

    private void setPhotoSticker(ImageView view, String avatarID) {
        // Combines the relay host and token from the config stored under "0" with the UTF-8 Base64
        // of "ac=<avatarID>,st=0,pv=1" and the session ID. For avatarID "abc", the encoded part is
        // the Base64 of "ac=abc,st=0,pv=1".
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
            // If encoding fails, imageURL stays null and Glide shows the fallback user icon.
            e.printStackTrace();
        }

        // Disk and memory caching are both off, so every bind fetches the avatar again. The user
        // icon shows while loading or on error.
        Glide.with(context)
                .load(imageURL)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbSearchMember;
        public ImageView ivSearchMember;
        public TextView tvSearchMemberNickname;
        public TextView tvSearchMemberMail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cbSearchMember = itemView.findViewById(R.id.cb_search_member_result);
            ivSearchMember = itemView.findViewById(R.id.iv_search_member_image);
            tvSearchMemberNickname = itemView.findViewById(R.id.tv_search_member_nickname);
            tvSearchMemberMail = itemView.findViewById(R.id.tv_search_member_mail);
        }
    }
}
