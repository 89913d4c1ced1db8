/*
 * Feeds a list of share targets to an Android list view, one row per ShareAppListModel, each row
 * with an icon and a label. The adapter keeps the list passed to the constructor by reference and
 * reads it on every getCount and getView call. The PackageManager is used only to load icons and
 * labels for entries that carry a ResolveInfo.
 */
package com.zallenor.asuswebstorage.handler.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.Res;

import java.util.List;

import com.zallenor.asuswebstorage.model.ShareAppListModel;

public class ShareAppListAdapter extends BaseAdapter {
	private List<ShareAppListModel> infos;
	private Context context;
	private PackageManager pm;
	
	public ShareAppListAdapter(Context context,PackageManager pm,List<ShareAppListModel> infos){
		this.context = context;
		this.pm = pm;
		this.infos = infos;
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 LayoutInflater inflate = LayoutInflater.from(context);
         View content = inflate.inflate(Res.layout.s_share_app_list_item, null);
         ImageView icon = (ImageView)content.findViewById(Res.id.share_app_list_item_icon);
         TextView label = (TextView)content.findViewById(Res.id.share_app_list_item_label);
         ShareAppListModel model = infos.get(position);
         // Entries without a ResolveInfo take their icon and label from the resource ids stored in
         // the model. The others ask the PackageManager for the app's own icon and label.
         if(model.resolveInfo == null){
        	 icon.setImageResource(model.iconRes);
        	 label.setText(model.labelRes);
         }else{
        	 icon.setImageDrawable(model.resolveInfo.loadIcon(pm));
        	 label.setText(model.resolveInfo.loadLabel(pm));
         }
         return content;
	}

}
