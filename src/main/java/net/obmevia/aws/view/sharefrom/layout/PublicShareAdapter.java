/*
 * A list adapter that shows one row per ACL entry, with the entry's user id and a role label. Both
 * the constructor and setAclList move the entry whose id matches getApiCfg("0").userid to the
 * front. That row is labelled as owner and its detail image is hidden. Every other row shows a
 * view or edit label derived from its privilege code by getStatus. The adapter keeps the caller's
 * list by reference and edits it in place, so reordering, clearing and click removals are visible
 * through getAclList and to whoever passed the list in.
 */
package net.obmevia.aws.view.sharefrom.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

public class PublicShareAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<Acl> aclList;
    private boolean isDelete;
    private int clickPos;
    private String ownerId;

    
    /**
     * Mutates the passed list in place. Any null privilege is replaced with
     * ASUSWebstorage.defaultPrivilege, and the matching user's entry is moved to index 0. The
     * layout argument is not read. Every shareForUserid must be non-null because it is
     * lower-cased.
     */
    public PublicShareAdapter(Context context, ArrayList<Acl> aclList, int layout, String owner){
    	this.context = context;
    	mInflater = LayoutInflater.from(context);
    	this.aclList = aclList;
    	this.isDelete = true;
    	ownerId = owner;
    	for(int i=0; i<aclList.size(); i++){
    		if (aclList.get(i).privilege == null){
    			aclList.get(i).privilege = ASUSWebstorage.defaultPrivilege;
    		}
    	}
    	// Case-insensitive match against the configured userid; only the first match is moved
    	// because of the break. Example: [a, b, Me] with userid "me" gives remove(2) then add(0),
    	// producing [Me, a, b].
    	for(int i=0; i<aclList.size(); i++){
    		if(this.aclList.get(i).shareForUserid.toLowerCase().equals(ASUSWebstorage.getApiCfg("0").userid.toLowerCase())){
    			if(i != 0){
    				Acl temAcl = this.aclList.remove(i);
    				this.aclList.add(0, temAcl);
    			}
    			break;
    		}
    	}
    }
	  /**
	   * The number of items in the list is the number of ACL entries.
	   *
	   * @see android.widget.ListAdapter#getCount()
	   */
	public int getCount() {
		return aclList.size();
	}

	/**
	 * Since the data comes from a list, just returning the entry at the index
	 * is sufficent to get at the data.
	 *
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return aclList.get(position);
	}

	/**
	 * Use the array index as a unique id.
	 *
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when there is no recycled view carrying a ViewHolder tag. Otherwise it
	 * reuses the cached widget references. Both branches then rebind every field, so a recycled
	 * row never keeps another entry's label or image visibility.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder name;
		if (convertView == null ||  convertView.getTag() == null) {
			convertView = mInflater.inflate(Res.layout.s_shareid_item, null);
			name = new ViewHolder();
			if(convertView.findViewById(Res.id.shareid_item_txt) != null){
				name.listTxt = (TextView)convertView.findViewById(Res.id.shareid_item_txt);
			}
			if(convertView.findViewById(Res.id.s_shareid_item_user_type_txt) != null){
				name.userTypeTxt = (TextView)convertView.findViewById(Res.id.s_shareid_item_user_type_txt);
			}
			if(convertView.findViewById(Res.id.s_shareid_item_detail_img) != null){
				name.detailImg = (ImageView)convertView.findViewById(Res.id.s_shareid_item_detail_img);
			}
			
			convertView.setTag(name);
		} else {
			name = (ViewHolder)convertView.getTag();
		}
		
		
		name.listTxt.setText(aclList.get(position).shareForUserid);
		// Same case-insensitive comparison used for ordering, so the owner row is also the first
		// row.
		if(aclList.get(position).shareForUserid.toLowerCase().equals(ASUSWebstorage.getApiCfg("0").userid.toLowerCase())){
			name.detailImg.setVisibility(View.GONE);
			name.userTypeTxt.setText(context.getText(Res.string.sharing_list_display_owner));
		}
		else{
			name.detailImg.setVisibility(View.VISIBLE);
			// getStatus falls back to the default privilege on null, so entries set through
			// setAclList, which does not fill nulls, still get a label.
			name.userTypeTxt.setText(getStatus(aclList.get(position).privilege));
		}
		

		return convertView;
	}
	
	public ArrayList<Acl> getAclList(){
		return aclList;
	}
	
	/**
	 * Replaces the list reference and repeats only the move-to-front step from the constructor.
	 */
	public void setAclList(ArrayList<Acl> aclList){
		this.aclList = aclList;
    	for(int i=0; i<this.aclList.size(); i++){
    		if(this.aclList.get(i).shareForUserid.toLowerCase().equals(ASUSWebstorage.getApiCfg("0").userid.toLowerCase())){
    			if(i != 0){
    				Acl temAcl = this.aclList.remove(i);
    				this.aclList.add(0, temAcl);
    			}
    			break;
    		}
    	}
	}
	
	/**
	 * Clears the shared list itself, so a list previously obtained from getAclList becomes empty
	 * as well.
	 */
	public void setShareIdListEmpty(){
		this.aclList.clear();
	}

    protected class ViewHolder {
    	TextView listTxt;
    	TextView userTypeTxt;
        ImageView detailImg;
    }

	
    
	/**
	 * Compares case-insensitively: "44" and "40" give the view text, and "FF", "F4" and "F0" give
	 * the edit text. Any other code keeps the view text assigned first. For example, "f4"
	 * upper-cases to "F4" and yields edit.
	 */
	private String getStatus(String pri){
		String status = context.getString(Res.string.sharing_permission_view);;
		if(pri == null)
			pri = ASUSWebstorage.defaultPrivilege;
		if(pri.toUpperCase().equals("44") || pri.toUpperCase().equals("40"))
			status = context.getString(Res.string.sharing_permission_view);
		else if(pri.toUpperCase().equals("FF") || pri.toUpperCase().equals("F4") || pri.toUpperCase().equals("F0")){
			status = context.getString(Res.string.sharing_permission_edit);
		}
		return status;
	}

	/**
	 * Removes the entry at the position the clicked ShareDeleteButton reports, then notifies the
	 * list so the rows are rebuilt from the shortened list.
	 */
	public void onClick(View v) {
		aclList.remove(((ShareDeleteButton)v).getPosition());
		this.notifyDataSetChanged();
	}
    
}
