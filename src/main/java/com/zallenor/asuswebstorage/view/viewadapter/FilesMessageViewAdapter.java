/*
 * Renders a list of file messages, one item_message_info_list row per MessageEntryInfoModel, with
 * the author name, the time, the URL-decoded text and a round avatar. The avatar is fetched
 * through Glide from a relay URL built from the ApiConfig keyed "0" and the shared ApiCookies
 * session id. The ApiConfig given to the constructor decides which rows belong to the signed-in
 * user. Only those rows show a delete button, and a tap on it is sent to the OnClickListener with
 * the row position. The list can be replaced through setList.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.zallenor.asuswebstorage.view.message.MessageEntryInfoModel;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class FilesMessageViewAdapter extends RecyclerView.Adapter<FilesMessageViewAdapter.ViewHolder> {
    public static final String TAG = "FilesMessageViewAdapter";
    private Context context = null;
    public OnClickListener clickListener;
    private ApiConfig apiConfig;

    private ArrayList<MessageEntryInfoModel> list;

    public void setOnItemLongClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public FilesMessageViewAdapter(Context context, ApiConfig config,
                                   ArrayList<MessageEntryInfoModel> infoModels) {
        this.context = context;
        this.apiConfig = config;
        this.list = infoModels;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        TextView messageDate;
        TextView messageContent;
        ImageButton messageDeleteButton;
        ImageView messagePhotoSticker;
        public ViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.message_user_name);
            messageDate = view.findViewById(R.id.message_date);
            messageContent = view.findViewById(R.id.message_content);
            messageDeleteButton = view.findViewById(R.id.message_delete_button);
            messagePhotoSticker = view.findViewById(R.id.message_user_image);
        }
    }
                                            
    @NonNull
    @Override
    public FilesMessageViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_message_info_list, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        MessageEntryInfoModel entryInfo = list.get(position);

        // A null or empty nickname falls back to the author field.
        viewHolder.userName.setText(entryInfo.authorNickname != null && !entryInfo.authorNickname.equals("") ? entryInfo.authorNickname : entryInfo.author);

        // A non-zero timestamp is treated as epoch milliseconds and formatted in the default time
        // zone; zero falls back to the datetime string.
        if (entryInfo.timestamp != 0) {
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date d = new Date((long)entryInfo.timestamp);
            viewHolder.messageDate.setText(format.format(d));
        } else {
            // datetime is a yyyyMMddHHmm string
            String string = entryInfo.datetime;
            // datetime must hold at least twelve characters, or substring throws
            // StringIndexOutOfBoundsException.
            viewHolder.messageDate.setText(string.substring(0, 4)+"/"+string.substring(4,6)+"/"+string.substring(6,8)+" "+string.substring(8,10)+":"+string.substring(10,12));
        }

        try {
            // Message text is stored URL-encoded: decoding turns + into spaces and %XY escapes
            // into UTF-8 characters. A malformed escape makes decode throw
            // IllegalArgumentException, which this catch does not handle.
            viewHolder.messageContent.setText(URLDecoder.decode(entryInfo.msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            viewHolder.messageContent.setText(entryInfo.msg);
        }

        setPhotoSticker(viewHolder.messagePhotoSticker, entryInfo.getAvatarid());

        // getAuthor must be non-null, since equals is called on it, and the comparison is
        // case-sensitive.
        if (entryInfo.getAuthor().equals(apiConfig.userid)) {
            viewHolder.messageDeleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.messageDeleteButton.setVisibility(View.GONE);
        }

        // The position captured at bind time is reported, not the current adapter position, and
        // clickListener must be set before the button is tapped.
        viewHolder.messageDeleteButton.setOnClickListener((View v) -> {
            clickListener.onDeleteMessage(position, v);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.list != null && this.list.size() > 0) {
            return this.list.size();
        } else {
            return 0;
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Object getItem(int position) {
        return this.list.get(position);
    }

    public void setList(ArrayList<MessageEntryInfoModel> entryInfoModels){
        // Swaps the reference without notifying the RecyclerView.
        this.list = entryInfoModels;
    }

    public interface OnClickListener {
        void onDeleteMessage(int position, View view);
    }

    private void setPhotoSticker(ImageView stickerImageView, String avatarID){
        // url stays null if encoding fails, and Glide then shows the fallback user icon.
        String url = null;
        // The relay host and token come from the configuration keyed "0", not from the adapter's
        // apiConfig field.
        ApiConfig config = ASUSWebstorage.getApiCfg("0");
        try {
            // The path segment is the Base64 form of a parameter string carrying the avatar id,
            // followed by .jpg and the session id query.
            url = "https://" + config.getWebRelay() + "/webrelay/getuseravatar/" + config.getToken() + "/"
                    + Base64.encodeToBase64String("ac=" + avatarID + ",st=0,pv=1", "UTF-8")
                    + ".jpg?dis=" + ApiCookies.sid + "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With both disk and memory caching off, the avatar is fetched again on every bind;
        // CircleCrop shapes it into a circle.
        Glide.with(context)
                .load(url)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(stickerImageView);
    }
}
