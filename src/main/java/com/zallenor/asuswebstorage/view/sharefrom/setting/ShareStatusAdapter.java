/*
 * Feeds a ListView with ShareStatusVo rows, using one item_share_setting view per row that shows
 * the command text and, for rows with a detail, an arrow. Row views are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.zallenor.asuswebstorage.view.sharefrom.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.vo.ShareStatusVo;

import java.util.ArrayList;

public class ShareStatusAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so changes to the caller's list show up at the next redraw.
	 */
	private ArrayList<ShareStatusVo> status;
	private LayoutInflater inflater;
	
	public ShareStatusAdapter(Context context, ArrayList<ShareStatusVo> status) {
		this.context = context;
		this.status = status;
		inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Swaps the list reference only; no data-set change is signalled from here.
	 */
	public void setStatus(ArrayList<ShareStatusVo> status) {
		this.status = status;
	}

	@Override
	public int getCount() {
		return status.size();
	}

	@Override
	public Object getItem(int position) {
		return status.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is not reused; a fresh row is inflated in its
		// place.
		if(convertView != null && convertView.getTag() != null)
			holder = (ViewHolder) convertView.getTag();
		else {
			holder = new ViewHolder();
			// Inflated with no parent, so layout parameters on the root of item_share_setting are
			// not applied to the row.
			convertView = inflater.inflate(R.layout.item_share_setting, null);
			holder.statusTv = (TextView) convertView.findViewById(R.id.share_setting_content_txt);
			holder.detailArrow = (ImageView) convertView.findViewById(R.id.share_setting_detail_arrow_img);
			convertView.setTag(holder);
		}
		
		holder.statusTv.setText(status.get(position).getCommand());
		// The arrow is hidden for rows without a detail and shown again otherwise, so a recycled
		// row that lost its arrow gets it back when reused for a detail row.
		if(!status.get(position).getHasDetail())
			holder.detailArrow.setVisibility(View.GONE);
		else
			holder.detailArrow.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
	/**
	 * Caches both child views, so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView statusTv;
		ImageView detailArrow;
	}
}
