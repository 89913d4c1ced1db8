/*
 * Binds each entry of a list held in a static field of the application class to a row showing the
 * file name, an icon, and either a progress bar with a percent or a status message. The
 * constructor installs the given list as that shared list, and add, remove, getCount and getItem
 * all go straight to the static list, so any code holding the static reference sees the same
 * entries. Rows for image files load a thumbnail through Glide from a URL built by
 * getThumbnailUrl, unless mBusy is set.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.sqlite.entity.DownloadItem;
import com.zallenor.utils.codec.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class DownloadQueueAdapter extends ArrayAdapter<DownloadItem>{
	private  LayoutInflater mInflater;
	private int textViewResourceId;
	private Context context;

	/**
	 * Caches a row's child views so a recycled row skips findViewById; it is stored as the row's
	 * tag.
	 */
	public static class ViewHolder{
		ImageView icon;
		TextView  text;
		TextView  percent;
		ProgressBar progressBar;
		DownloadItem di;
		
		public ImageView getIcon()
		{
			return icon;
		}
		
		public TextView getText()
		{
			return text;
		}
		
		public TextView getPercent()
		{
			return percent;
		}
		
		public ProgressBar getProgressBar()
		{
			return progressBar;
		}
		
		public DownloadItem getDi()
		{
			return di;
		}
	}
	
	public DownloadQueueAdapter(Context context, int textViewResourceId, List<DownloadItem> list)
	{
		super(context, textViewResourceId, list);
		mInflater = LayoutInflater.from(context); 
		// The passed list becomes the shared static list, replacing whatever list was there
		// before.
		ASUSWebstorage.downloadList = list;
		this.textViewResourceId = textViewResourceId;
		this.context = context;
	}

	@Override
	public void add(DownloadItem object) {
		// Changes only the shared list and sends no change notification from here.
		ASUSWebstorage.downloadList.add(object);
	}
	
	@Override
	public void remove(DownloadItem object){
		ASUSWebstorage.downloadList.remove(object);
	}

	@Override
	public int getCount() {
		return ASUSWebstorage.downloadList.size();
	}
	
	@Override
	public DownloadItem getItem(int position) {
		return ASUSWebstorage.downloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * While true, getView shows the generic file icon for every row and starts no thumbnail loads.
	 */
	public boolean mBusy = false;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadQueueAdapter.ViewHolder holder;
		
		// Positions past the end of the shared list skip all binding and return the given
		// convertView unchanged.
		if (position < ASUSWebstorage.downloadList.size()) {
			ApiConfig apcfg;
			
			DownloadItem di = ASUSWebstorage.downloadList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(textViewResourceId, null);
	
				holder = new DownloadQueueAdapter.ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.toptext);
				holder.percent = (TextView) convertView.findViewById(R.id.percent);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
				holder.di = di;
	
				convertView.setTag(holder);
			} else {
				holder = (DownloadQueueAdapter.ViewHolder) convertView.getTag();
			}
			
			holder.text.setText(di.filename);
			String filename = di.filename.toLowerCase();
			
			// Only names ending in .jpg, .jpeg, .bmp, .png or .gif get a thumbnail, matched
			// case-insensitively through the lowercased copy; all others get the generic icon.
			if (mBusy || !(filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".bmp") || filename.endsWith(".png") || filename.endsWith(".gif"))) {
				holder.icon.setImageResource(R.drawable.icon_file);
			} else {
				// The API config is looked up by the item's area id as text; with no config or no
				// token, the icon is not set here.
				apcfg = ASUSWebstorage.getApiCfg(String.valueOf(di.areaid));
				if (apcfg != null) {
					if(apcfg.getToken()!=null){
						String thumbnailUrl = getThumbnailUrl(apcfg, di.fileid);
						String tag="icon"+di.fileid;
						
						holder.icon.setTag(tag);
						Glide.with(context).load(thumbnailUrl).into(holder.icon);
					}					
				}
			}
			
			int per = ASUSWebstorage.downloadList.get(position).percent;
			// A progress bar shows only for status -1 with a percent from 1 to 99. For example, 42
			// gives "42%" and a bar at 42, while 0 or 100 fall through to the status text.
			if (per > 0 && per != 100 && di.status == -1) {
				holder.percent.setText(String.valueOf(per) + "%");
				holder.progressBar.setProgress(per);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			else {
				String msg = ASUSWebstorage.getProcessStatus(context, di.status, "Downloader");
				// The generic upload-failure title is swapped for the download-failed string so
				// the row's wording fits a download.
				if (msg.equals(context.getString(R.string.dialog_upload_fail_title))) {
					msg = context.getString(R.string.dialog_download_failed);
				}
				holder.percent.setText(msg);
				holder.progressBar.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Builds the URL from the config's web relay host and token plus the session id in ApiCookies.
	 * For fileId 123 the payload "pfd=123,st=2,preview=1" is Base64-encoded and then URL-decoded
	 * before going into the path. Returns an empty string when the config is null or decoding
	 * throws.
	 */
	private String getThumbnailUrl(final ApiConfig apicfg, final long fileId) {
		String url = "";
		
		if (apicfg != null) {
			try {
				String uri = "pfd=" + fileId + ",st=2,preview=1";
				url = "https://" + apicfg.getWebRelay() + "/webrelay/getresizedphoto/" + apicfg.getToken() + "/" + URLDecoder.decode(Base64.encodeToBase64String(uri), "UTF-8") + ".jpg?dis=" + ApiCookies.sid + "&ecd=1";

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return url;
	}
}
