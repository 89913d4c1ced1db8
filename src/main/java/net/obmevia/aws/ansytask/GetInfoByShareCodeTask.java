/*
 * Resolves a share code into information about the shared entry and hands the response to a
 * listener. doInBackground always replaces the supplied ApiConfig with the one from getApiCfg("0")
 * before calling the helper. It then maps the outcome to 1 on status 0, -1 on a null response, -2
 * on other statuses, and 0 when the call throws, leaving a message in error. onPostExecute routes
 * 1 to taskSuccess or onSuccess, 0 to taskOtherProblem, and every other code to taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;

public class GetInfoByShareCodeTask extends AWSBaseAsynTask {
	public static final String TAG = "GetInfoByShareCodeTask";
	private String shareCode;
	
	/**
	 * Without a listener, only the success path has a fallback: onSuccess.
	 */
	public GetInfoByShareCodeTask(Context ctx, ApiConfig apicfg, String shareCode) {
		super(ctx, apicfg);
		this.shareCode = shareCode;
	}
	
	public GetInfoByShareCodeTask(Context ctx, ApiConfig apicfg, String shareCode, AsynTaskListener listener) {
		super(ctx, apicfg);
		this.shareCode = shareCode;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		Integer rtn = 0;
		publishProgress(0);
		GetInfoBySharecodeHelper helper = new GetInfoBySharecodeHelper(shareCode);
        try {
        	// Overwrites the config given to the constructor, so the lookup always runs with the
        	// "0" config whatever the caller passed.
        	apicfg = ASUSWebstorage.getApiCfg("0");
			GetInfoBySharecodeResponse response = (GetInfoBySharecodeResponse) helper.process(apicfg);
			if( response == null ){
				error = context.getString(R.string.dialog_na_server) + "\r"  + "response is null";
				rtn = -1;
				return rtn;
			}
			//如果status是0的話,代表成功了
			if( response.getStatus() == 0 ){
				this.response = response;
				rtn = 1;
			}else if(response.getStatus() == 245){
				error = context.getString(R.string.sharing_245status);
				rtn = -2;
			}else{
				error = context.getString(R.string.dialog_na_server) + "\rstatus:" + response.getStatus();
				rtn = -2;
			}
		} catch (APIException e) {
			// this.response is still null here, so the message takes the status from the
			// exception.
			error = context.getString(R.string.dialog_na_server) + "\rstatus:" + e.status;
			errorStatus = e.status;
		}finally{
			publishProgress(100);
			// returning here also swallows any other failure
			return rtn;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			if (result == 1) {
				if( listener == null )
					onSuccess();
				else
					listener.taskSuccess(TAG, response);
			}else if( result == 0 ){
				listener.taskOtherProblem(TAG, null);
			} else {
				listener.taskFail(TAG);
			}
		} catch (Exception ex) {}
	}
}
