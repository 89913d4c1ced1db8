/*
 * Binds comment entries (author, time, text) to rows inflated from message_entry_item.
 * renewEntryInfo only swaps the list and leaves the caller to call notifyDataSetChanged.
 * updateMessageEntryInfo swaps the list and notifies in one step.
 */
package com.zallenor.asuswebstorage.view.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

public class MessageEntryInfoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageEntryInfoModel> models;

	public MessageEntryInfoAdapter(Context context,
			ArrayList<MessageEntryInfoModel> models) {
		this.context = context;
		this.models = models;
	}

	public void renewEntryInfo(ArrayList<MessageEntryInfoModel> models) {
		this.models = models;
	}

	public void updateMessageEntryInfo(ArrayList<MessageEntryInfoModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call; contentView is not reused.
		View tmpView = inflater.inflate(R.layout.message_entry_item, null);

		MessageEntryInfoModel model = models.get(position);
		TextView authorTxt = (TextView) tmpView
				.findViewById(R.id.msg_entry_item_author_id_txt);
		TextView timeTxt = (TextView) tmpView
				.findViewById(R.id.msg_entry_item_time_txt);
		TextView msgTxt = (TextView) tmpView
				.findViewById(R.id.msg_entry_item_msg_txt);

		authorTxt.setText(model.author);
		// The stored datetime must have at least twelve characters or substring throws. The first
		// twelve are regrouped as 4/2/2/2:2, so "123456789012" is shown as "1234/56/78/90:12".
		String datetime = model.datetime;
		String newDatetime = datetime.substring(0, 4) + "/"
				+ datetime.substring(4, 6) + "/" + datetime.substring(6, 8)
				+ "/" + datetime.substring(8, 10) + ":"
				+ datetime.substring(10, 12);
		timeTxt.setText(newDatetime);
		msgTxt.setText(model.msg);

		return tmpView;
	}

}
