/*
 * Sends an advanced share setting for one entry through SetAdvancedSharecodeHelper, with the
 * share, password, validity, group user and quota values taken from AdvancedShareVo. It then calls
 * FolderGetChangeSeqHelper for the same entry id. Status becomes 1 on success, -1 for a null
 * response, -2 for a nonzero server status, or the status carried by an APIException.
 * onPostExecute sends 1 to taskSuccess or onSuccess, 218 and 219 to taskOtherProblem and every
 * other value to taskFail, and catches any exception those calls raise.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.vo.AdvancedShareVo;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderGetChangeSeqHelper;
import net.obmevia.aws.api.helper.SetAdvancedSharecodeHelper;

public class SetAdvancedShareCodeTask extends BaseAsyncTask{
	public static final String TAG = SetAdvancedShareCodeTask.class.getSimpleName();
	
	private AdvancedShareVo avo;
	
	public SetAdvancedShareCodeTask(Context context, ApiConfig cfg, AdvancedShareVo avo) {
		this.context = context;
		this.apiConfig = cfg;
		// -9999 until doInBackground runs.
		this.status = -9999;
		this.usedDialog = true;
		this.avo = avo;
	}
	
	public SetAdvancedShareCodeTask(Context context, ApiConfig cfg, AdvancedShareVo avo, AsyncTaskListener listener) {
		this.context = context;
		this.apiConfig = cfg;
		this.status = -9999;
		this.usedDialog = true;
		this.avo = avo;
		this.listener  = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		status = 0;
		// Built outside the try, so exceptions from the avo getters or this constructor are not
		// caught by the APIException handler.
		SetAdvancedSharecodeHelper m_Helper = new SetAdvancedSharecodeHelper(avo.isFolder(), avo.getEntryId(), avo.isClearShare(), avo.isClearPassword(), avo.isClearValidityDuration(),
				avo.getPassword(), avo.getValidityDuration(), avo.isGroupWare(), avo.getShareForUserId(), avo.getFolderQuota());
		try {
			apiConfig = ASUSWebstorage.getApiCfg("0");
			
			SetAdvancedShareCodeResponse response = (SetAdvancedShareCodeResponse) m_Helper.process(apiConfig);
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
			
			// Runs after every response branch, including null and error. An APIException thrown
			// here replaces a status of 1 that was already set.
			new FolderGetChangeSeqHelper(avo.getEntryId(), 1).process(apiConfig);		
			
		} catch (APIException e) {
			errorMessage = context.getString(R.string.dialog_na_server)+"\rstatus:"+e.status;
			// Unlike the list tasks, status takes the exception's own code, which is the only way
			// 218 or 219 reaches onPostExecute.
			status = e.status;
		}
		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        try {
        	if(status==1){
        		if(listener == null) {
            		onSuccess();
            	} else {
            		listener.taskSuccess(TAG,response);   
            	}
        	}else if(status==218 || status==219) {
        		listener.taskOtherProblem(TAG, null);
        	} else {
    			listener.taskFail(TAG);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty hook for subclasses; it is called only on success when no listener was given.
	 */
	public void onSuccess(){};
}
