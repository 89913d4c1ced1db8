/*
 * Array adapter over FsInfo entries that takes its count and items from the public list field, not
 * from the list given to the constructor, so callers must assign list before use. add and remove
 * change only that list and leave notifyDataSetChanged to the caller. It also builds thumbnail
 * addresses and declares a callback interface for browse events.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.utils.codec.Base64;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class FsInfoArrayAdapter extends ArrayAdapter<FsInfo> {
    public List<FsInfo> list;
    protected final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public Context ctx;
    public BrowseEventHandler browseEventHandler;


    public FsInfoArrayAdapter(Context context, int textViewResourceId, List<FsInfo> list) {
        super(context, textViewResourceId, list);

        this.ctx = context;
    }

    @Override
    public void add(FsInfo fs) {
        list.add(fs);
    }

    @Override
    public void remove(FsInfo fs) {
        list.remove(fs);
    }

    /**
     * Ids are positions, so an item's id changes when entries before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FsInfo getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns an empty string when apicfg is null. Otherwise "pfd=<fid>,st=<storage>,preview=1" is
     * Base64-encoded, URL-decoded and placed between the token and ".jpg" on the web relay host,
     * with ApiCookies.sid as dis. Example: fid 12 and storage 0 encode "pfd=12,st=0,preview=1".
     */
    public String getThumbnailUrl(ApiConfig apicfg,long fid,int storage) {

        String thumbnailUrl = "";
        if (apicfg==null) {
            return thumbnailUrl;
        }

        String base64Code = Base64.encodeToBase64String("pfd=" + fid + ",st="
                + storage + ",preview=1");

        thumbnailUrl = "https://" + apicfg.getWebRelay() + "/webrelay/getresizedphoto/"
                + apicfg.getToken() + "/" + URLDecoder.decode(base64Code) + ".jpg?dis="
                + ApiCookies.sid + "&ecd=1";

        return thumbnailUrl;
    }

    public void setEvenHandler(BrowseEventHandler browseEventHandler) {
        this.browseEventHandler = browseEventHandler;
    }


    public interface BrowseEventHandler {
        public boolean onBrowseMoreEvent();
        public void onClickQuickMenu(View v);
    }


}
