/*
 * Adapts a list of MessageInfoModel items into text rows for the message list, choosing the row
 * text by the item's type and bolding unread items.
 */
package net.obmevia.aws.view.message;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

public class MessageEntryAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<MessageInfoModel> models;

	
	public MessageEntryAdapter(Context context, ArrayList<MessageInfoModel> models){
		this.context = context;
		this.models = models;
	}
	
	public ArrayList<MessageInfoModel> getAllMessageInfoModels(){
		return this.models;
	}
	
	/**
	 * Swaps the list reference only; the caller must call notifyDataSetChanged for the view to
	 * redraw.
	 */
	public void renewAllMessageInfoModels(ArrayList<MessageInfoModel> models){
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated each call, so the bold face set for
		// an unread item never carries into another row.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.message_main_item, null);
		TextView msg = (TextView)content.findViewById(R.id.msg_main_item_txt);
		MessageInfoModel model = models.get(position);
		
		if(!model.isRead())
			msg.setTypeface(Typeface.DEFAULT_BOLD);
		
		// type 1: comment, type 2: member added
		if(model.getType() == 1.0){
			if(model.isFolder()){
				msg.setText( String.format(context.getString(R.string.message_center_folder_has_conment), model.getFname()) );
			}else{
				msg.setText( String.format(context.getString(R.string.message_center_file_has_conment), model.getFname()) );
			}
		}else if(model.getType() == 2.0){
			msg.setText( String.format(context.getString(R.string.notification_bar_contect_add_to_member), model.getOwner() ,model.getFname()) );
		}
		
		
		return content;
	}

}
