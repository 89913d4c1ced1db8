/*
 * Fetches in the background the ACL entries that other users have granted, using
 * ListAclFromOthersHelper with the given clientSet, and reports the outcome on the UI thread.
 * doInBackground replaces the passed config with the slot "0" config. It sets status to 1 and
 * keeps the response on success, -1 for a null response, or -2 for a nonzero server status; it
 * leaves 0 when the helper throws APIException. onPostExecute sends 1 to taskSuccess or onSuccess,
 * 0 to taskOtherProblem, and any other value to taskFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListAclFromOthersResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListAclFromOthersHelper;

public class ListAclFromOthersTask extends BaseAsyncTask{
	public static final String TAG = ListAclFromOthersTask.class.getSimpleName();
	
	private String clientSet;
	
	public ListAclFromOthersTask(Context context, ApiConfig cfg, String clientSet) {
		this.context = context;
		this.apiConfig = cfg;
		// -9999 until doInBackground sets its first value.
		this.status = -9999;
		this.usedDialog = true;
		this.clientSet = clientSet;
	}
	
	public ListAclFromOthersTask(Context context, ApiConfig cfg, AsyncTaskListener listener, String clientSet) {
		this.context = context;
		this.apiConfig = cfg;
		this.status = -9999;
		this.usedDialog = true;
		this.listener  = listener;
		this.clientSet = clientSet;
	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		ListAclFromOthersHelper m_Helper = new ListAclFromOthersHelper(clientSet);
		try {
			// The cfg passed to the constructor is replaced here, so the request always uses the
			// slot "0" config.
			apiConfig = ASUSWebstorage.getApiCfg("0");
			
			ListAclFromOthersResponse response = (ListAclFromOthersResponse) m_Helper.process(apiConfig);
			if(response == null) {
				errorMessage = context.getString(R.string.dialog_na_server)+"\rresponse is null";
				status = -1;
			} else if(response.getStatus() == 0) {
				this.response = response;
				status = 1;
			} else {
				errorMessage = context.getString(R.string.dialog_na_server)+"\rstatus:"+response.getStatus();
				status = -2;
			}
		} catch (APIException e) {
			e.printStackTrace();
			// status stays 0 on this path, so the listener gets taskOtherProblem instead of
			// taskFail.
			errorMessage = context.getString(R.string.dialog_na_server)+"\rstatus:"+e.status;
		}
		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if(status==1){
        	// Only the success branch has a fallback for a null listener; the other branches
        	// skip the call.
        	if(listener == null) {
        		onSuccess();
        	} else {
        		listener.taskSuccess(TAG,response);   
        	}
        }else if(status == 0) {
        	if(listener != null) listener.taskOtherProblem(TAG, null);
        } else {
			if(listener != null) listener.taskFail(TAG);
        }
	}
	
	/**
	 * An empty hook that subclasses can override; it runs only on success when no listener was
	 * given.
	 */
	public void onSuccess(){};
}
