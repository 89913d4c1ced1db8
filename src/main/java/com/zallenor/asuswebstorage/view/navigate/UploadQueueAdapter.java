/*
 * Shows the upload queue as list rows, backed by the static ASUSWebstorage.uploadList rather than
 * the list handed to the constructor. The overridden add, remove, getCount and getItem all read or
 * write that shared list. getView binds each row with the decoded file name, a thumbnail or a
 * generic icon, and either a progress bar or a status text; for items not actively uploading, the
 * status is refreshed from the upload queue database. notifyDataSetChanged re-sorts the shared
 * list before the view refreshes.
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
import com.zallenor.asuswebstorage.sqlite.entity.UploadItem;
import com.zallenor.asuswebstorage.sqlite.helper.UploadQueueHelper;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.utils.codec.Base64;

import java.io.File;
import java.util.List;

public class UploadQueueAdapter extends ArrayAdapter<UploadItem> {
	public static final String TAG = "UploadQueueAdapter";

	private LayoutInflater mInflater;
	private Context context;
	private int textViewResourceId;
	/**
	 * When true, getView skips thumbnail loading and shows the generic file icon; the field is
	 * public so callers can set it, for example while the list is being scrolled.
	 */
	public boolean mBusy = false;

	public UploadQueueAdapter(Context context, int textViewResourceId, List<UploadItem> objects) {
		super(context, textViewResourceId, objects);

		mInflater = LayoutInflater.from(context);
		this.textViewResourceId = textViewResourceId;

		this.context = context;

	}

	@Override
	public void add(UploadItem object) {
		// Writes only to the shared static list and does not call notifyDataSetChanged, so the
		// caller must refresh the view.
		ASUSWebstorage.uploadList.add(object);
	}

	@Override
	public void remove(UploadItem object) {
		ASUSWebstorage.uploadList.remove(object);

	}

	public static class ViewHolder {
		public TextView text;
		public TextView percent;
		public ProgressBar progressBar;
		public UploadItem ui;
		ImageView icon;
	}

	@Override
	public int getCount() {
		return ASUSWebstorage.uploadList.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever notifyDataSetChanged re-sorts the list.
		return position;
	}

	@Override
	public UploadItem getItem(int position) {
		return ASUSWebstorage.uploadList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// If the list has shrunk below this position, convertView is returned unbound, and it may
		// be null.
		if (position < ASUSWebstorage.uploadList.size()) {

			UploadItem item = ASUSWebstorage.uploadList.get(position);
			if (convertView == null) {

				convertView = mInflater.inflate(textViewResourceId, null);

				holder = new ViewHolder();

				holder.text = (TextView) convertView.findViewById(R.id.toptext);
				holder.percent = (TextView) convertView.findViewById(R.id.percent);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
				// Set only when a row is first inflated, so a recycled row's holder keeps the item
				// it was first created for.
				holder.ui = item;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// File names are stored Base64-encoded; fall back to the raw value if decoding fails
			String orgname = null;
			try {
				orgname = new String(Base64.decode(item.uploadFileName));
			} catch (Exception ignored) {
				orgname = item.uploadFileName;
			}
			holder.text.setText(orgname);

			// Thumbnails are used only for an existing local file with an image extension, matched
			// case-insensitively: "IMG.JPG" lower-cases to "img.jpg" and matches.
			File ui = new File(item.path);
			String name = ui.getName().toLowerCase();

			if (!mBusy && ui.exists() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp") || name.endsWith(".png") || name.endsWith(".gif"))) {
				// Tags the icon with the path it is showing.
				holder.icon.setTag(ui.getAbsolutePath());

				Glide.with(context).load("file:///" + ui.getAbsolutePath()).into(holder.icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_file);
			}

			// The progress bar shows only when percent is 1..99 and status is -1; for example,
			// percent 45 gives "45%" and a bar at 45. Because 100 is excluded, the inner else
			// branch runs only for values above 100.
			if (item.percent > 0 && item.percent != 100 && item.status == -1) {
				if (item.percent < 100) {
					holder.percent.setText(item.percent + "%");
					holder.progressBar.setProgress(item.percent);
					holder.progressBar.setVisibility(View.VISIBLE);

				} else {
					holder.percent.setText(ASUSWebstorage.getProcessStatus(context, item.status, "Uploader"));
					holder.progressBar.setVisibility(View.GONE);
				}
			} else {
				// Idle or finished items take their status from the database row keyed by idx and
				// store it back on the in-memory item; with no row, the text and bar keep whatever
				// the recycled view last showed.
				UploadItem db_item = UploadQueueHelper.getUploadQueueItem(context, item.idx);
				if (db_item != null) {
					item.status = db_item.status;
					holder.text.setText(orgname);

					// For uptype 6, a nonzero status with the Wi-Fi-only preference on shows the
					// wait-for-Wi-Fi message instead of the generic status.
					if (item.uptype == 6) {
						if (item.status == 0) {
							holder.percent.setText(ASUSWebstorage.getProcessStatus(context, item.status, "Uploader"));
						} else {
							if (SharedPreferencesUtility.isUseWifiLimit(context) == true) {
								holder.percent.setText(R.string.upload_status_pospone_wait_wifi);
							} else {
								holder.percent.setText(ASUSWebstorage.getProcessStatus(context, item.status, "Uploader"));
							}
						}
					} else {
						holder.percent.setText(ASUSWebstorage.getProcessStatus(context, item.status, "Uploader"));
					}
					holder.progressBar.setVisibility(View.GONE);

				}

			}

		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting before super means the refreshed view reads the list in its new order.
		UploadQueueHelper.reSortUploadList(ASUSWebstorage.uploadList);
		super.notifyDataSetChanged();
	}
}
