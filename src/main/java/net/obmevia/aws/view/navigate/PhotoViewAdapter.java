/*
 * Android list adapter that turns each FsInfo entry into a photo row. getView inflates a row or
 * reuses a tagged one, then picks icon, star and progress visibility by entry type. Rows whose
 * icon is the photo drawable get a thumbnail URL from getThumbnailUrl, which the shared
 * ImageLoader loads into the icon view. If the ApiConfig field or its token is null at that point,
 * it is replaced from a global lookup and kept for later rows.
 */
package net.obmevia.aws.view.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.utils.codec.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.entity.FsInfo;
import net.obmevia.aws.handler.entity.FsInfo.EntryType;
import net.obmevia.aws.handler.entity.Search;

public class PhotoViewAdapter extends FsInfoArrayAdapter {
	/**
	 * Caches a row's child views and the entry identity so recycled rows skip findViewById; a view
	 * field stays null when the layout lacks that id.
	 */
	protected class ViewHolder {
		ProgressBar progressBar;
		ImageView icon;
		ImageView star;
		String kind;
		int position;
		String fid;
		boolean isStarred;
	}
	private ApiConfig apicfg;
	private LayoutInflater mInflater;
	private PhotoViewAdapter adapter;
	
	public PhotoViewAdapter(Context context, int textViewResourceId, List<FsInfo> _lists, ApiConfig api) {
		super(context, textViewResourceId, _lists);
		mInflater = LayoutInflater.from(context);
		this.list = _lists;
		this.apicfg = api;
		adapter = this;		
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		FsInfo fi = list.get(position);
		// A recycled view with no tag is inflated afresh, so only rows that carry this adapter's
		// holder are reused.
		if ((convertView == null) || (convertView.getTag() == null)) {
			convertView = mInflater.inflate(Res.layout.s_photo_item, null);
			holder = new PhotoViewAdapter.ViewHolder();

			if(convertView.findViewById(android.R.id.progress) != null)
				holder.progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
			
			if(convertView.findViewById(Res.id.iconid) != null) {
				holder.icon = (ImageView) convertView.findViewById(Res.id.iconid);
			}
			
			if(convertView.findViewById(Res.id.iconstar) != null) {
				holder.star = (ImageView) convertView.findViewById(Res.id.iconstar);
			}
			
			convertView.setTag(holder);
		} else{
			holder = (PhotoViewAdapter.ViewHolder) convertView.getTag();
		}
		long dateLong;

		// Takes the first non-blank of last write, creation and last access time, read as seconds;
		// for example "1000" becomes Date(1000000 ms). Any parse or format exception is swallowed
		// here.
		try {
			String lastModifyDateDisp = " ";
			dateLong = 0;
			if(fi.attribute != null && fi.attribute.getLastwritetime() != null &&
					fi.attribute.getLastwritetime().trim().length() > 0) {
				dateLong = Long.valueOf(fi.attribute.getLastwritetime()).longValue();
			} else if(fi.attribute != null && fi.attribute.getCreationtime() != null &&
					fi.attribute.getCreationtime().trim().length() > 0) {
				dateLong = Long.valueOf(fi.attribute.getCreationtime()).longValue();
			} else if(fi.attribute != null && fi.attribute.getLastaccesstime() != null &&
					fi.attribute.getLastaccesstime().trim().length() > 0) {
				dateLong = Long.valueOf(fi.attribute.getLastaccesstime()).longValue();
			}
			if(dateLong > 0) {
				Date mDate = new Date(dateLong * 1000);
				lastModifyDateDisp += dateFormat.format(mDate);
			}
		} catch (Exception e) {
			
		}

		holder.kind = fi.entryType.getString();
		holder.fid = fi.id;
		holder.position = position;
		// The progress bar is hidden first, so a recycled row that showed a Process entry does not
		// keep spinning.
		if(holder.progressBar != null)
			holder.progressBar.setVisibility(View.GONE);

		if (fi.entryType == EntryType.SavedSearch) {
			new Search(fi.display);
		} else if (fi.entryType == EntryType.File) {
			// The default icon is written back into the FsInfo, so later calls for this entry see
			// a non-zero icon.
			if(fi.icon == 0)
				fi.icon = Res.drawable.icon_list_other;
			holder.icon.setVisibility(View.VISIBLE);
			holder.star.setVisibility(View.GONE);
		} else if(fi.entryType == EntryType.Folder) {
			if(fi.icon == 0)
				fi.icon = Res.drawable.icon_list_folder;
			holder.icon.setVisibility(View.VISIBLE);
		} else if (fi.entryType == EntryType.SearchMore || fi.entryType == EntryType.BrowseMore) {
			if(fi.icon == 0)
				fi.icon = Res.drawable.searchall;
			holder.icon.setVisibility(View.VISIBLE);
		} else if(fi.entryType == EntryType.SavedSearch) {
		} else if(fi.entryType == EntryType.NUll) {
			// INVISIBLE rather than GONE keeps the row's layout space for a blank entry.
			holder.icon.setVisibility(View.INVISIBLE);
			holder.star.setVisibility(View.INVISIBLE);
		} else if(fi.entryType == EntryType.Process) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.INVISIBLE);
			holder.star.setVisibility(View.INVISIBLE);
		} else if(fi.entryType == EntryType.Separate) {
		}

		// Neither SavedSearch nor Separate entries bind an icon or a star, so their views keep
		// whatever a recycled row last showed.
		if(fi.entryType != EntryType.SavedSearch && fi.entryType != EntryType.Separate) {
			holder.icon.setImageResource(fi.icon);
			if(fi.icon == Res.drawable.icon_list_photo) {
				// The config is refreshed only when it is needed for a thumbnail, and the result
				// replaces the field for later rows.
				if(apicfg == null || apicfg.getToken() == null) {
					apicfg = ASUSWebstorage.getApiCfg("0");
				}
				// The fid is parsed as a long here, outside the try block, so a non-numeric id
				// throws out of getView.
				String url = getThumbnailUrl(apicfg, Long.valueOf(holder.fid));

				// The tag lets the image loader match the thumbnail to this view
				holder.icon.setTag("150icon" + holder.fid);
				ImageLoader.getInstance().displayImage(url, holder.icon);
			}
				
			// Only File and Folder rows show a star; an in-progress mark takes precedence over the
			// starred state.
			if((fi.entryType == FsInfo.EntryType.File || fi.entryType == FsInfo.EntryType.Folder)) {
				holder.star.setVisibility(View.VISIBLE);
				if(fi.isMarkProcessing) {
					holder.star.setImageResource(Res.drawable.icon_star_process);
				} else if(fi.isStarred) {
					holder.star.setImageResource(Res.drawable.icon_star_on);
					holder.isStarred = true;
				} else {
					holder.star.setImageResource(Res.drawable.icon_star_off);
					holder.isStarred = false;
				}
			}
		}

		return convertView;
	}
	 
	/**
	 * Base64-encodes the text "pfd=<fid>,st=4,preview=1" (e.g. "pfd=42,st=4,preview=1" for fid
	 * 42), URL-decodes it, and places it in the relay path after the token with the session id as
	 * a query value; returns "" when apicfg is null.
	 */
	public String getThumbnailUrl(ApiConfig apicfg, long fid) {
		String url = "";
		if(apicfg != null) {
			String info = "pfd=" + fid +",st=4,preview=1";
			String encodeStr = Base64.encodeToBase64String(info);
			String hashcode = java.net.URLDecoder.decode(encodeStr);
			
			url = "https://"+apicfg.getWebRelay()+"/webrelay/"+"getresizedphoto/"+apicfg.getToken()+"/"+hashcode+".jpg?dis="+ ApiCookies.sid+"&ecd=1";
		}
		
		return url;
	}
 }
