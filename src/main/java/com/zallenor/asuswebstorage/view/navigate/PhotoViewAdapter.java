/*
 * Renders each FsInfo row as a photo list cell, reusing inflated item_photo_view layouts through a
 * ViewHolder stored as the view's tag. getView picks a default icon and visibility for the row's
 * entry type, then sets the star image for files and folders. For rows whose icon is the
 * image-file drawable, getView builds a thumbnail URL with getThumbnailUrl and passes it to the
 * shared ImageLoader. The apicfg field is shared by every row and can be replaced during binding.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.handler.entity.FsInfo.EntryType;
import com.zallenor.asuswebstorage.handler.entity.Search;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class PhotoViewAdapter extends FsInfoArrayAdapter {
	private LayoutInflater mInflater;
	private PhotoViewAdapter self;
	/**
	 * Comes from the constructor; getView swaps in the global "0" config when it is null or has no
	 * token, and the swap persists for later rows.
	 */
	private ApiConfig apicfg;

	public PhotoViewAdapter(Context context, int textViewResourceId, List<FsInfo> objects, ApiConfig apicfg) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		this.list = objects;
		this.apicfg  = apicfg;
		self = this;
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FsInfo item = list.get(position);

		ViewHolder holder = null;

		// A recycled view without a tag is inflated fresh, because the holder can only be
		// recovered from the tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_photo_view, null);
			holder = new ViewHolder();
			// Each lookup is guarded, so a holder field stays null if the layout lacks that view.
			if (convertView.findViewById(android.R.id.progress) != null)
				holder.progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
			if (convertView.findViewById(R.id.iconid) != null)
				holder.icon = (ImageView) convertView.findViewById(R.id.iconid);
			if (convertView.findViewById(R.id.icon_menu) != null)
				holder.star = (ImageView) convertView.findViewById(R.id.icon_menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Time source order is last write, then creation, then last access; values are read as
		// seconds, so "1400000000" becomes 1400000000000 ms, and a parse failure leaves 0.
		long longDateTime = 0;
		try {
			if (item.attribute != null && item.attribute.getLastwritetime() != null && item.attribute.getLastwritetime().trim().length() > 0) {
				longDateTime = Long.valueOf(item.attribute.getLastwritetime());
			} else if (item.attribute != null && item.attribute.getCreationtime() != null && item.attribute.getCreationtime().trim().length() > 0) {
				longDateTime = Long.valueOf(item.attribute.getCreationtime());
			} else if (item.attribute != null && item.attribute.getLastaccesstime() != null && item.attribute.getLastaccesstime().trim().length() > 0) {
				longDateTime = Long.valueOf(item.attribute.getLastaccesstime());
			}
			if (longDateTime > 0) {

				Date d = new Date(longDateTime * 1000l);
				String date = dateFormat.format(d);
			}
		} catch (Exception e) {
		}

		// Refreshed on every bind, since a recycled holder still carries the previous row's
		// values.
		holder.kind = item.entryType.getString();
		holder.fid = item.id;
		holder.position = position;

		// Hidden by default; only Process rows turn it back on below.
		if (!(holder.progressBar == null)) {
			holder.progressBar.setVisibility(View.GONE);
		}

		EntryType entryType = item.entryType;
		Search search = null;
		if (entryType == EntryType.SavedSearch) {
			search = new Search(item.display);
		} else if (entryType == EntryType.File) {

			// The default is written into the FsInfo itself, so an icon set elsewhere is kept and
			// later binds skip this.
			if (item.icon == 0) {
				item.icon = R.drawable.icon_file;
			}
			holder.icon.setVisibility(View.VISIBLE);
			holder.star.setVisibility(View.GONE);
		} else if (entryType == EntryType.Folder) {

			if (item.icon == 0) {
				item.icon = R.drawable.icon_folder;
			}
			holder.icon.setVisibility(View.VISIBLE);
		} else if (entryType == EntryType.SearchMore || entryType == EntryType.BrowseMore) {
			if (item.icon == 0) {
				item.icon = R.drawable.icon_search_new;
			}
			holder.icon.setVisibility(View.VISIBLE);
		} else if (entryType == EntryType.SavedSearch) {

		} else if (entryType == EntryType.Separate) {

		} else if (entryType == EntryType.NUll) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.star.setVisibility(View.INVISIBLE);

		} else if (entryType == EntryType.Process) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.INVISIBLE);
			holder.star.setVisibility(View.INVISIBLE);
		}

		// SavedSearch and Separate rows keep whatever image the recycled view had.
		if (!(entryType == EntryType.SavedSearch) && !(entryType == EntryType.Separate)) {
			holder.icon.setImageResource(item.icon);
			// The plain drawable set above shows until the loader delivers the thumbnail.
			if (item.icon == R.drawable.icon_file_image) {
				if(apicfg == null || apicfg.getToken() == null){
					apicfg = ASUSWebstorage.getApiCfg("0");
				}
				String url = getThumbnailUrl(apicfg, Long.valueOf(holder.fid));
				holder.icon.setTag("150icon" + holder.fid);
				ImageLoader.getInstance().displayImage(url, holder.icon);
			}
			if (item.entryType == EntryType.File || item.entryType == EntryType.Folder) {
				holder.star.setVisibility(View.VISIBLE);
				// While a star change is pending the substatus image is shown; otherwise
				// holder.isStarred mirrors item.isStarred.
				if (item.isMarkProcessing) {
					holder.star.setImageResource(R.drawable.icon_substatus_starred);

				} else {
					holder.star.setImageResource(R.drawable.icon_menu_starred);
					if (item.isStarred)
						holder.isStarred = true;
					else
						holder.isStarred = false;
				}
			}
		}
		return convertView;

	}

	protected class ViewHolder {
		public int position;
		public ProgressBar progressBar;
		public ImageView icon;
		public ImageView star;
		public String kind;
		public boolean isStarred;
		public String fid;
	}

	/**
	 * Encodes "pfd=<fid>,st=4,preview=1" (fid 42 gives "pfd=42,st=4,preview=1") with Base64,
	 * URL-decodes it, and places it in an https URL on the config's web relay host with the token
	 * and cookie sid; returns an empty string when apicfg is null.
	 */
	public String getThumbnailUrl(ApiConfig apicfg, long fid) {
		String url = "";
		if (apicfg != null) {
			String fids = "pfd=" + fid + ",st=4,preview=1";
			String base64fileids = Base64.encodeToBase64String(fids);
			url = "https://" + apicfg.getWebRelay() + "/webrelay/getresizedphoto/" + apicfg.getToken() + "/" + URLDecoder.decode(base64fileids) + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";
		}
		return url;
	}
}
