/*
 * Feeds a ListView one row per AccountItem. It inflates item_account_list only when no recycled
 * view is offered, then fills in the icon, the name and an online/offline indicator.
 * setAccountList swaps the backing list but does not itself notify the ListView of the change.
 */
package com.brireria.webstorage.console;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.R;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private Context context;
	private List<AccountItem> listAccounts;

	public AccountAdapter(Context context, List<AccountItem> listAccounts) {
		this.context = context;
		this.listAccounts = listAccounts;
	}

	public List<AccountItem> getAccountList() {
		return listAccounts;
	}
	
	public void setAccountList(List<AccountItem> list) {
		this.listAccounts = list;
	}

	public int getCount() {
		return listAccounts.size();
	}

	public Object getItem(int position) {
		return listAccounts.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the row's place in the list, not the
	 * account.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binding runs on every call, even for a recycled view, so a reused row never keeps the
	 * previous account's icon, name or status.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_account_list, null);
		}
		ImageView iconImage = (ImageView) convertView.findViewById(R.id.icon);
		TextView nameText = (TextView) convertView.findViewById(R.id.name);
		ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);

		AccountItem accitem = listAccounts.get(position);
		iconImage.setImageResource(accitem.icon);
		nameText.setText(accitem.name);
		
		// Any status other than OK, including null, shows the offline icon.
		if(accitem.status == AccountItem.ServiceStatus.OK) {
			ivStatus.setImageResource(R.drawable.online);
		} else {
			ivStatus.setImageResource(R.drawable.offline);
		}
		
		return convertView;
	}
}
