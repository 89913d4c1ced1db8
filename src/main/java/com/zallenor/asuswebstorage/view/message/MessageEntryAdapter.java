/*
 * Renders message-center entries as a list, filling each row's single text view from one
 * MessageInfoModel. The adapter holds the caller's list itself rather than a copy. A caller that
 * swaps the list through renewAllMessageInfoModels must refresh the list view itself, because that
 * method does not notify observers.
 */
package com.zallenor.asuswebstorage.view.message;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

public class MessageEntryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageInfoModel> models;

	public MessageEntryAdapter(Context context, ArrayList<MessageInfoModel> models) {
		this.context = context;
		this.models = models;
	}

	public ArrayList<MessageInfoModel> getAllMessageInfoModels() {
		return models;
	}

	public void renewAllMessageInfoModels(ArrayList<MessageInfoModel> models) {
		this.models = models;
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
		// Every row reports id 0, so callers must identify rows by position or by getItem, never
		// by id.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup root) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every call and contentView is never reused, so each row starts
		// from the layout's default typeface and text.
		View tmpView = inflater.inflate(R.layout.message_main_item, null);
		TextView msgTxt = (TextView) tmpView.findViewById(R.id.msg_main_item_txt);
		MessageInfoModel model = models.get(position);
		// Unread messages get a bold face; read ones keep the layout default, since the view is
		// always fresh.
		if (!model.isRead())
			msgTxt.setTypeface(Typeface.DEFAULT_BOLD);
		// Type 1 is a comment on a file or folder and type 2 is a member addition; any other type
		// leaves the text as the layout sets it.
		if(model.getType() == 1) {
			if (model.isFolder())
				msgTxt.setText(String.format(
						context.getString(R.string.message_center_folder_has_conment), model.getOwner(), model.getFname()));
			else
				msgTxt.setText(String.format(context.getString(R.string.message_center_file_has_conment),
						model.getOwner(), model.getFname()));	
		}else if(model.getType() == 2) {
			msgTxt.setText(String.format(
					context.getString(R.string.notification_bar_contect_add_to_member), 
					model.getOwner(), model.getFname()));
		}			

		return tmpView;
	}

}
