/*
 * Fills notification-center rows from a list of message models, each row showing an avatar, an
 * HTML-formatted message line and an optional date. Unread messages get bold text and a tinted
 * background. For types 1 and 2, the message is a string resource filled with the bold sender name
 * and the decoded file or folder name. For types 3 and 4, it is either a string resource looked up
 * by key name or a localized text chosen by the device locale. Avatars load through Glide from a
 * URL built from the API configuration, and a row tap reports the row's current position to one
 * optional listener.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class NotificationCenterViewAdapter extends RecyclerView.Adapter<NotificationCenterViewAdapter.ViewHolder> {
    public static final String TAG = "NotificationCenterViewAdapter";
    private OnItemClickListener onItemClickListener = null;
    private Context context;
    /**
     * getModels returns this same list, and setModels replaces it without notifying the adapter,
     * so the caller must trigger a refresh.
     */
    private ArrayList<MessageInfoModel> models;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView notificationText;
        ImageView ivNotificationUser;
        TextView tvNotificationDate;

        public ViewHolder(View item) {
            super(item);
            notificationText = (TextView) item.findViewById(R.id.msg_main_item_txt);
            ivNotificationUser = (ImageView) item.findViewById(R.id.iv_notification_user);
            tvNotificationDate = (TextView) item.findViewById(R.id.tv_notification_date);
        }
    }

    public NotificationCenterViewAdapter(Context context, ArrayList<MessageInfoModel> models) {
        this.context = context;
        this.models = models;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public NotificationCenterViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_notification_center, viewGroup, false);
        return new NotificationCenterViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // These start empty, so any field that is missing or unmatched leaves empty text instead
        // of null.
        String fname = "";
        String nickname = "";
        String msg_txt = "";
        MessageInfoModel model;

        model = models.get(i);

        // Both branches set the typeface and the background because recycled holders would
        // otherwise keep the read or unread styling of an earlier row.
        if (!model.isRead()) {
            viewHolder.notificationText.setTypeface(Typeface.DEFAULT_BOLD);

            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ecf3ff"));

        } else {
            viewHolder.notificationText.setTypeface(Typeface.DEFAULT);
            
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // With no avatar id any pending load is cleared and the default icon is shown.
        if(model.avatarid != null && !model.avatarid.equals("")){
            setPhotoSticker(viewHolder.ivNotificationUser, model.avatarid);
        } else {
            Glide.with(context).clear(viewHolder.ivNotificationUser);
            viewHolder.ivNotificationUser.setImageResource(R.drawable.icon_user);
        }


        // The file name arrives URL-encoded; for example, "a%20b" decodes to "a b". If decoding
        // throws, the raw value is kept. Either way the name is HTML-escaped next, because the
        // finished line goes through Html.fromHtml.
        if (model.getFname() != null) {
            try {
                fname = URLDecoder.decode(model.getFname(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                fname = model.getFname();
            }
        }
        fname = TextUtils.htmlEncode(fname);

        // When the nickname is null or empty, the owner value is used instead. It is escaped
        // before the bold tags are added, so only the tags added here count as markup.
        if ((model.getNickname() != null) && !model.getNickname().equals("")) {
            nickname = "<b>" + TextUtils.htmlEncode(model.getNickname()) + "</b>";
        } else {
            nickname = "<b>" + TextUtils.htmlEncode(String.valueOf(model.getOwner())) + "</b>";
        }

        // Types other than 1 to 4 leave msg_txt empty, which renders as a blank line.
        if ((model.getType() == 1)) {
            //file/folder has comment.
            msg_txt = (model.isFolder()) ?
                    String.format(context.getString(R.string.message_center_folder_has_conment), nickname, fname) :
                    String.format(context.getString(R.string.message_center_file_has_conment), nickname, fname);
        } else if (model.getType() == 2) {
            //added as member of a folder/file
            msg_txt = (model.isFolder()) ?
                    String.format(context.getString(R.string.notification_bar_contect_add_to_member), nickname, fname) :
                    String.format(context.getString(R.string.notification_bar_contect_add_to_member_file), nickname, fname);
        } else if (model.getType() == 3 || model.getType() == 4) {
            // A message key takes precedence over the localization map.
            if(model.msg_key != null){
                int resId = context.getResources().getIdentifier(model.msg_key, "string", context.getPackageName());
                // getIdentifier returns 0 when no string resource has that name, so only a
                // positive id is a match; otherwise a fixed fallback text is shown.
                if(resId > 0){
                    msg_txt = context.getString(resId);
                }else{
                    msg_txt = "Key對不到的預設文案～缺多語";
                }
            }else if(model.msg_localization != null){
                //pick the text whose key matches the device locale
                String localFlag = languageMap();
                Map<String, String> msg_localization = model.msg_localization;
                Iterator<String> keys = msg_localization.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.contains(localFlag)) {
                        msg_txt = msg_localization.get(key);
                        break;
                    }
                    
                }
            }
        }

        // Html.fromHtml turns the bold tags around the sender name into bold text.
        viewHolder.notificationText.setText(Html.fromHtml(msg_txt));

        // The timestamp is taken as milliseconds since the epoch and formatted in the device's
        // default time zone. A zero timestamp hides the date view.
        if (model.timestamp != 0) {
            //timeStamp
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = new Date((long) model.timestamp);
            String dateStr = sdFormat.format(date);
            viewHolder.tvNotificationDate.setText(dateStr);
            viewHolder.tvNotificationDate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvNotificationDate.setVisibility(View.GONE);
        }

        // The position is read when the tap happens, not taken from the bound index, so a row that
        // has moved since binding reports where it is now.
        viewHolder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public MessageInfoModel getItem(int position) {
        return models.get(position);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<MessageInfoModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<MessageInfoModel> models) {
        this.models = models;
    }

    /**
     * 頭像
     */
    private void setPhotoSticker(ImageView imageview, String stickerId) {
        // The avatar id, a fixed zero and a version flag are joined into one string,
        // Base64-encoded as UTF-8, and placed in the URL path. The token and the session id from
        // ApiCookies are added as well.
        ApiConfig api = ASUSWebstorage.getApiCfg("0");
        String url = null;
        try {
            url = "https://" + api.getWebRelay() + "/webrelay/getuseravatar/" + api.getToken()
                    + "/" + Base64.encodeToBase64String("ac=" + stickerId + ",st=" + 0 + ",pv=1", "UTF-8") + ".jpg?dis=" + ApiCookies.sid + "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Disk and memory caching are both off, so each bind downloads the avatar again. icon_user
        // shows while loading, on error, and as the fallback when url is still null because the
        // encoding threw. CircleCrop makes the image round.
        Glide
                .with(context)
                .load(url)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageview);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

/**
 * Locale.equals compares language, country and variant, so only exact matches hit. For example,
 * zh-TW gives "zh_TW" and a plain "zh" gives "zh_CN", but de-AT matches neither GERMAN nor GERMANY
 * and falls through to "en".
 */
private String languageMap(){
        
        Locale locale = Locale.getDefault();
        
        if (locale.equals(Locale.TRADITIONAL_CHINESE)){
            return "zh_TW";
        }        
        if (locale.equals(Locale.TAIWAN)) {
            return "zh_TW";
        }        
        if (locale.equals(Locale.CHINA)) {
            return "zh_CN";
        }        
        if (locale.equals(Locale.CHINESE)) {
            return "zh_CN";
        }        
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return "zh_CN";
        }        
        if (locale.equals(Locale.PRC)) {
            return "zh_CN";
        }        
        if (locale.equals(Locale.GERMAN)) {
            return "de_DE";
        }        
        if (locale.equals(Locale.GERMANY)) {
            return "de_DE";
        }        
        if (locale.equals(Locale.FRANCE)) {
            return "fr_FR";
        }        
        if (locale.equals(Locale.FRENCH)) {
            return "fr_FR";
        }        
        if (locale.equals(Locale.ITALIAN)) {
            return "it_IT";
        }        
        if (locale.equals(Locale.ITALY)) {
            return "it_IT";
        }        
        if (locale.equals(Locale.JAPAN)) {
            return "ja_JP";
        }        
        if (locale.equals(Locale.JAPANESE)) {
            return "ja_JP";
        }        
        if (locale.equals(Locale.KOREA)) {
            return "ko_KR";
        }        
        if (locale.equals(Locale.KOREAN)) {
            return "ko_KR";
        }        
        return "en";
    }
}
