/*
 * Fetches in the background the items that other users share, using ListSharingFromOthersHelper
 * with the given clientSet, and reports the outcome on the UI thread. doInBackground switches to
 * the slot "0" config. It sets status to 1 and keeps the response, -1 for a null response, or -2
 * for a nonzero server status; an APIException leaves status at 0. onPostExecute sends 1 to
 * taskSuccess or onSuccess, 0 to taskOtherProblem, and any other value to taskFail, all inside one
 * try that prints any exception.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ListSharingFromOthersResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.ListSharingFromOthersHelper;

public class ListSharingFromOthersTask extends BaseAsyncTask{
	public static final String TAG = ListSharingFromOthersTask.class.getSimpleName();
	
	private String clientSet;
	
	public ListSharingFromOthersTask(Context context, ApiConfig cfg, String clientSet) {
		this.context = context;
		this.apiConfig = cfg;
		this.status = -9999;
		this.usedDialog = true;
		this.clientSet = clientSet;
	}
	
	public ListSharingFromOthersTask(Context context, ApiConfig cfg, AsyncTaskListener listener, String clientSet) {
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
		ListSharingFromOthersHelper m_Helper = new ListSharingFromOthersHelper(clientSet);
		try {
			// This overrides the constructor's cfg with the slot "0" config.
			apiConfig = ASUSWebstorage.getApiCfg("0");
			
			ListSharingFromOthersResponse response = (ListSharingFromOthersResponse) m_Helper.process(apiConfig);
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
			// status stays 0 here, which onPostExecute sends to taskOtherProblem.
			errorMessage = context.getString(R.string.dialog_na_server)+"\rstatus:"+e.status;
		}
		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // The catch also absorbs any exception thrown from the listener calls, so the UI thread
        // carries on.
        try {
			if(status==1){
				if(listener == null) {
					onSuccess();
				} else {
					listener.taskSuccess(TAG,response);   
				}
			}else if(status == 0) {
				listener.taskOtherProblem(TAG, null);
			} else {
				listener.taskFail(TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty hook for subclasses; it is called only on success when the listener is null.
	 */
	public void onSuccess(){};
}
