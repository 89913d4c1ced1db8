/*
 * Adapts MessageEntryInfoModel items into rows showing author, formatted time and message text.
 */
package net.obmevia.aws.view.message;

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
	
	public MessageEntryInfoAdapter(Context context, ArrayList<MessageEntryInfoModel> models){
		this.context = context;
		this.models = models;
	}
	
	/**
	 * Replaces the list without notifying, unlike updateMessageEntryInfo, which also calls
	 * notifyDataSetChanged so the list redraws at once.
	 */
	public void renewEntryInfo(ArrayList<MessageEntryInfoModel> models){
		this.models = models;
	}
	
	public void updateMessageEntryInfo(ArrayList<MessageEntryInfoModel> models){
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position; convertView is not reused.
		View content = inflater.inflate(R.layout.message_entry_item, null);
		MessageEntryInfoModel model = models.get(position);
		
		TextView authorTxt = (TextView)content.findViewById(R.id.msg_entry_item_author_id_txt);
		TextView dateTxt = (TextView)content.findViewById(R.id.msg_entry_item_time_txt);
		TextView msgTxt = (TextView)content.findViewById(R.id.msg_entry_item_msg_txt);
		
		authorTxt.setText(model.author);
		// datetime must be non-null, or the substring calls throw NullPointerException.
		String date = model.datetime;
		// Splits the first twelve characters into groups of 4, 2, 2, 2, 2 joined by '/', '/', '/',
		// ':'; for example "123456789012" becomes "1234/56/78/90:12", and a string shorter than
		// twelve throws StringIndexOutOfBoundsException.
		dateTxt.setText(date.substring(0,4)+"/"+date.substring(4,6)+"/"+date.substring(6,8)+"/"+date.substring(8,10)+":"+date.substring(10,12));
		msgTxt.setText(model.msg);
		return content;
	}

}
