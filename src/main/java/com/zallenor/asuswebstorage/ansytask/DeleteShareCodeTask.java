/*
 * Removes the share code of one cloud entry in the background and, on success, updates the browse
 * list row it came from. The entry comes either as an adapter position, whose FsInfo supplies id
 * and type, or directly as a type and id, in which case no row is touched. doInBackground sets
 * status to 1 only when the server answers status 0. onPostExecute then calls isSuccess; on any
 * other status it shows a failure toast.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.dto.BrowseToObject;
import com.zallenor.asuswebstorage.handler.entity.FsInfo;
import com.zallenor.asuswebstorage.view.navigate.BrowseActivity;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DeleteShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.DeleteShareCodeHelper;

public class DeleteShareCodeTask extends BaseAsyncTask {
	
	public static final String TAG = DeleteShareCodeTask.class.getSimpleName();
	
	private BrowseAdapter ba = null;
	private String error = null;
	private int position = -1;
	
	private String entrytype;
	private String entryid;
	
	public DeleteShareCodeTask(Context context, ApiConfig apicfg, BrowseAdapter ba, int position){
		this.context = context;
		this.apiConfig = apicfg;
		this.ba = ba;
		this.position = position;
		// The entry is read at construction, so position must be valid in the adapter list at that
		// moment.
		FsInfo fsInfo = ba.list.get(position);
		this.entryid = fsInfo.id;
		this.entrytype = fsInfo.entryType.getString();
	}
	
	public DeleteShareCodeTask(Context context, ApiConfig apicfg, String entryType, String entryId) {
		this.context = context;
		this.apiConfig = apicfg;
		this.entryid = entryId;
		this.entrytype = entryType;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		// Entry type "1" is sent as "0"; every other type, including null, is sent as "1".
		String type = "1".equals(entrytype) ?"0":"1";
		DeleteShareCodeHelper dsch = new DeleteShareCodeHelper(type ,entryid);
		try{
			// The config passed to the constructor is replaced with the one for "0" before the
			// call.
			apiConfig = ASUSWebstorage.getApiCfg("0");
			DeleteShareCodeResponse dscr = (DeleteShareCodeResponse)dsch.process(apiConfig);
			if(dscr == null){
				error = context.getString(R.string.dialog_na_server)
				+ "\r" + "response is null";
			}else {
				if(dscr.getStatus() == 0 ){
					status = 1;
				} else{
					error = context.getString(R.string.dialog_na_server)
					+ "\r" + "status:" + dscr.getStatus();
				}
			}
		}catch (APIException e){
			error = context.getString(R.string.dialog_na_server)
			+ "\r" + e.getMessage();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(status == 1)
			isSuccess();
		else
			Toast.makeText(context, R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
				
	}
	
	
	/**
	 * Marks the row as not public; in the All Shares view it also removes the row and refreshes
	 * the adapter.
	 */
	protected void isSuccess(){
		if(ba != null && position >=0){
			ba.list.get(position).ispublic = "0";
			if(context instanceof BrowseActivity){
				if(((BrowseActivity)context).bv !=null && ((BrowseActivity) context).bv.getBrowseType() == BrowseToObject.BrowseType.AllShares){
					ba.list.remove(position);
					ba.notifyDataSetChanged();
				}
			}
		}
	}

	
}
