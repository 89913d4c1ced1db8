/*
 * Supplies rows for a list of share ACL entries, one row per user id, showing the id and either an
 * owner label or a view/edit permission label. The constructor and setAclList both change the list
 * in place. Entries without a privilege get ASUSWebstorage.defaultPrivilege, and the entry whose
 * shareForUserid matches the userid of API config "0", compared case-insensitively, is moved to
 * index 0. getView depends on this because getStatus reads the privilege string directly. onClick
 * removes an entry when a ShareDeleteButton is pressed and refreshes the list.
 */
package com.zallenor.asuswebstorage.view.sharefrom.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

public class PublicShareAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Keeps the row's child views in the row's tag so that a recycled row doesn't look them up
	 * again.
	 */
	protected class ViewHolder {
		TextView listTxt;
		TextView userTypeTxt;
		ImageView detailImg;
	}

	private LayoutInflater mInflater;
	private ArrayList<Acl> aclList;
	private boolean isDelete;
	private String ownerId;
	private int clickPos;

	private Context context;

	public PublicShareAdapter(Context context, ArrayList<Acl> aclList,int showSubviewId,String ownerIdIn) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.aclList = aclList;
		isDelete = true;
		this.ownerId = ownerIdIn;
		// This has to run before any row is drawn, because getStatus calls toUpperCase on the
		// privilege and a null left here would fail in getView.
		for (int i = 0; i < aclList.size(); i++) {
			if (aclList.get(i).privilege == null)
				aclList.get(i).privilege = ASUSWebstorage.defaultPrivilege;
		}

		// Move the current user's entry to the top of the list
		for (int i = 0; i < aclList.size(); i++) {
			// Only the first match is moved, and break stops the scan, so any later duplicate
			// stays where it is. For example, [a, B, c] with userid "b" becomes [B, a, c].
			if (this.aclList.get(i).shareForUserid.toLowerCase().equals(ASUSWebstorage.getApiCfg("0").userid.toLowerCase())) {
				if (i != 0) {
					Acl acl = this.aclList.remove(i);
					this.aclList.add(0, acl);
				}
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return this.aclList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.aclList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		// A recycled view is reused only if it carries a holder tag. Otherwise a new row is
		// inflated without a parent root.
		if (v != null && v.getTag() != null) {
			// 取 Tag 使用
			holder = (ViewHolder) v.getTag();
		} else {
			v = mInflater.inflate(R.layout.item_share_id, null);
			holder = new ViewHolder();
			// 以下屬性若存在才做
			if (v.findViewById(R.id.shareid_item_txt) != null)
				holder.listTxt = (TextView) v.findViewById(R.id.shareid_item_txt);
			if (v.findViewById(R.id.s_shareid_item_user_type_txt) != null)
				holder.userTypeTxt = (TextView) v.findViewById(R.id.s_shareid_item_user_type_txt);
			if (v.findViewById(R.id.s_shareid_item_detail_img) != null)
				holder.detailImg = (ImageView) v.findViewById(R.id.s_shareid_item_detail_img);
			
			v.setTag(holder);
		}

		holder.listTxt.setText(aclList.get(position).shareForUserid);
		// The current user's row hides the detail image and shows the owner label in place of a
		// permission.
		if(aclList.get(position).shareForUserid.toLowerCase().equals(ASUSWebstorage.getApiCfg("0").userid.toLowerCase())){
			holder.detailImg.setVisibility(View.GONE);
			holder.userTypeTxt.setText(context.getString(R.string.sharing_list_display_owner));
		}else{
				holder.detailImg.setVisibility(View.VISIBLE);
				holder.userTypeTxt.setText(getStatus( aclList.get(position).privilege));
		}

		return v;
	}

	public ArrayList<Acl> getAclList() {
		return aclList;
	}

	/**
	 * The null-privilege default and the reordering are both reapplied to a list passed here.
	 */
	public void setAclList(ArrayList<Acl> aclList) {
		// The passed list itself is kept and mutated, so the caller's list sees the same defaults
		// and reordering.
		this.aclList = aclList;
		for (int i = 0; i < this.aclList.size(); i++) {
			if (this.aclList.get(i).privilege == null)
				this.aclList.get(i).privilege = ASUSWebstorage.defaultPrivilege;
		}

		for (int i = 0; i < this.aclList.size(); i++) {
			if (this.aclList.get(i).shareForUserid.toLowerCase().equals(ASUSWebstorage.getApiCfg("0").userid.toLowerCase())) {
				if (i != 0) {
					Acl acl = this.aclList.remove(i);
					this.aclList.add(0, acl);
				}
				break;
			}
		}
	}

	public void setShareIdListEmpty() {
		// Clears the shared list object in place, which also empties a list the caller got from
		// getAclList. notifyDataSetChanged is not called here.
		this.aclList.clear();
	}

	/**
	 * Maps a privilege code case-insensitively. "44" or "40" gives the view label, and "FF", "F4"
	 * or "F0" gives the edit label. Any other code falls back to the view label, so "f4" yields
	 * edit and "80" yields view.
	 */
	private String getStatus(String privilege) {
		String str = context.getString(R.string.sharing_permission_view);
		if (privilege.toUpperCase().equals("44")
				|| privilege.toUpperCase().equals("40"))
			str = context.getString(R.string.sharing_permission_view);
		else if (privilege.toUpperCase().equals("FF")
				|| privilege.toUpperCase().equals("F4")
				|| privilege.toUpperCase().equals("F0"))
			str = context.getString(R.string.sharing_permission_edit);
		return str;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must be a ShareDeleteButton. Its getPosition value indexes aclList, and
		// the removal shifts later entries down by one before the list is redrawn.
		aclList.remove(((ShareDeleteButton) v).getPosition());
		notifyDataSetChanged();
	}

}
