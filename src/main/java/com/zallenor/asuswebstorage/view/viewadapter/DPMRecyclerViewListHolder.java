/*
 * Binds one row of a list of DPMApplication entries. The holder looks up its title, icon, detail
 * and state views once, and display fills them each time the row is bound. A row whose type is
 * LoadMore is not drawn at all; it only tells the adapter's displayEventHandler to fetch more
 * entries. Image and video files get a remote thumbnail through Glide, using a URL that
 * getThumbnailUrl builds from the ApiConfig relay host, the token and the shared session id in
 * ApiCookies. Other files get a static type icon. The detail line joins a type label with the
 * creation time, and the state badge is either styled for its state or hidden.
 */
package com.zallenor.asuswebstorage.view.viewadapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.utility.ItemFormatUtility;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.DPMApplication;

public class DPMRecyclerViewListHolder extends RecyclerView.ViewHolder{
    DPMRecyclerViewListHolder dpmRecyclerViewListHolder;

    private Context context;
    private ApiConfig apiConfig;
    private LinearLayout background;
    private ImageView itemIV;
    private TextView titleTV;
    private TextView stateTV;
    private TextView shareStatusTV;
    /**
     * Resolves the child views once per holder so display only sets their content; context is kept
     * for Glide loads and resource lookups.
     */
    public DPMRecyclerViewListHolder(@NonNull View itemView, Context context, ApiConfig apiConfig) {
        super(itemView);
        this.context = context;
        this.apiConfig = apiConfig;
        background = itemView.findViewById(R.id.s_dpm_item_block);
        itemIV = itemView.findViewById(R.id.iv_dpm_item_icon);
        titleTV = itemView.findViewById(R.id.tv_dpm_title);
        stateTV = itemView.findViewById(R.id.btn_dpm_state);
        shareStatusTV = itemView.findViewById(R.id.tv_dpm_detail);
    }

    public void display(DPMRecyclerViewAdapter DPMRecyclerViewListAdapter, DPMApplication dpmApplication, ApiConfig apiConfig) {
        // The LoadMore sentinel returns before any view is set, so the row keeps whatever it last
        // showed. The handler is optional and is skipped when null. type must be non-null here,
        // since equals is called on it.
        if (dpmApplication.type.equals("LoadMore")) {
            if (DPMRecyclerViewListAdapter.displayEventHandler != null) {
                DPMRecyclerViewListAdapter.displayEventHandler.onLoadMoreEvent();
            }
            return;
        }
        // filename arrives Base64-encoded. The decoded bytes become a String in the platform
        // default charset, and that text drives both the title and the choice of icon.
        String filename = new String(Base64.decode(dpmApplication.filename));
        titleTV.setText(filename);

        // The icon is picked from the decoded name, treated as a plain file. Only the image and
        // video icons lead to a network thumbnail; every other result is shown directly.
        int resource = ItemFormatUtility.getFileTypeIcon(filename, FsInfo.EntryType.File);
        if (resource == R.drawable.icon_file_image) {
            // srcFileId must be a decimal number, or Long.parseLong throws NumberFormatException
            // and the bind fails. The type icon serves as the placeholder, error and fallback
            // image. skipMemoryCache keeps these thumbnails out of Glide's memory cache, while the
            // disk cache still applies.
            String thumbnailUrl = getThumbnailUrl(apiConfig, Long.parseLong(dpmApplication.srcFileId),0);
            Glide.with(context)
                    .load(thumbnailUrl)
                    .error(R.drawable.icon_file_image)
                    .fallback(R.drawable.icon_file_image)
                    .placeholder(R.drawable.icon_file_image)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .into(itemIV);
        } else if (resource == R.drawable.icon_file_video) {
            // Same load as the image branch, but with the snapshot URL variant and the video icon.
            String thumbnailUrl = getThumbnailUrl(apiConfig, Long.parseLong(dpmApplication.srcFileId),1);
            Glide.with(context)
                    .load(thumbnailUrl)
                    .error(R.drawable.icon_file_video)
                    .fallback(R.drawable.icon_file_video)
                    .placeholder(R.drawable.icon_file_video)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .into(itemIV);
        } else {
            itemIV.setImageResource(resource);
        }
        String shareStatus = "";
        // A new formatter is made on each bind and renders createdDttmMillis in the device's
        // default time zone as year-month-day hour:minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd "+"HH:mm");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dpmApplication.createdDttmMillis);
        String createdTime = sdf.format(c.getTime());
        // Known application types put a localized label in front of the time, separated by two
        // spaces; any other type shows the time alone.
        switch (dpmApplication.type) {
            case "PRI_DL":
                shareStatus = context.getString(R.string.file_download_application_private) + "  " + createdTime;
                break;
            case "PUB_DL":
                shareStatus = context.getString(R.string.file_download_application_public) + "  " + createdTime;
                break;
            case "PVC_PASS":
                shareStatus = context.getString(R.string.file_application_release) + "  " + createdTime;
                break;
            default:
                shareStatus = createdTime;
                break;
        }
        shareStatusTV.setText(shareStatus);
        // stateTV is shown for every bind and hidden again only by the default branch.
        stateTV.setVisibility(View.VISIBLE);
        // Each listed state sets both the text and the background, because a recycled holder may
        // still carry the badge of another state.
        switch (dpmApplication.state) {
            case "APPLY_FAILED":
                stateTV.setText(R.string.file_application_fail_status);
                stateTV.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_apply_failed));
                break;
            case "REJECTED":
                stateTV.setText(R.string.file_application_reject_status);
                stateTV.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_rejected));
                break;
            case "CANCELED":
                stateTV.setText(R.string.file__application_cancel_status);
                stateTV.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_canceled));
                break;
            case "WAIT_SIGN_OFF":
                stateTV.setText(R.string.file_application_user_review_message);
                stateTV.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_wait_sign_off));
                break;
            case "APPROVED":
                stateTV.setText(R.string.file_application_approves_status);
                stateTV.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_approved));
                break;
            default:
                stateTV.setVisibility(View.GONE);
                break;
        }
    }

    // type 0 builds a resized photo URL, type 1 a video snapshot URL
    private String getThumbnailUrl(ApiConfig apicfg, long sourceFileId, int type) {
        StringBuilder thumbnail = new StringBuilder();

        if (apicfg != null) {
            try {
                thumbnail.append("https://");
                thumbnail.append(apicfg.getWebRelay());

                if (type == 0){
                    thumbnail.append("/webrelay/getresizedphoto/");
                }else if (type == 1) {
                    thumbnail.append("/webrelay/getvideosnapshot/");
                }
                thumbnail.append(apicfg.getToken());
                thumbnail.append("/");
                if (type == 0){
                    // The parameter string embeds the file id. It is Base64-encoded and then
                    // passed through URLDecoder.decode before it becomes the path segment. A type
                    // other than 0 or 1 appends neither an endpoint nor parameters.
                    String decode = URLDecoder.decode(Base64.encodeToBase64String("pfd="+sourceFileId+",st=1,pv=1"), "UTF-8");
                    thumbnail.append(decode);
                }else if (type == 1){
                    String decode = URLDecoder.decode(Base64.encodeToBase64String("fi="+sourceFileId+",pv=1"), "UTF-8");
                    thumbnail.append(decode);
                }

                thumbnail.append(".jpg?dis=");
                // sid is read from the static ApiCookies at call time, so the URL carries whatever
                // session id is current when the row binds.
                thumbnail.append(ApiCookies.sid);
                thumbnail.append("&ecd=1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return thumbnail.toString();
    }
}
