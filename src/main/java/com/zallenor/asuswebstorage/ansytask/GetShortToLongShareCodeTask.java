/*
 * Converts a short share code to its normal form on a background thread and, when
 * shortToLongChange is true, also fetches the share's info using that normal code. doInBackground
 * returns 1 on success, -1 when a response is null, -2 when a status is nonzero, or the
 * APIException status; onPostExecute routes that code to onSuccess or the listener. The listener
 * gets either the single normal-form response, held in the inherited response field, or a
 * two-element list.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;
import net.obmevia.aws.api.helper.ToNormalFormHelper;

public class GetShortToLongShareCodeTask extends AWSBaseAsynTask{
	public static final String TAG = "GetShortToLongSharecodeTask";
	private boolean shortToLongChange;
	private String shortSharecode; 
	/**
	 * Holds, in order, the normal-form response and then the info response; it stays null when
	 * shortToLongChange is false.
	 */
	private ArrayList<ApiResponse> apiResult;
	
	public GetShortToLongShareCodeTask(
			Context context, ApiConfig apicfg, String shortSharecode, boolean shortToLongChange) {
		super(context, apicfg);
		this.shortSharecode = shortSharecode;
		this.shortToLongChange = shortToLongChange;
		if(shortToLongChange == true){
			apiResult = new ArrayList<ApiResponse>();
		}
	}
	
	public GetShortToLongShareCodeTask(
			Context context, ApiConfig apicfg, String shortSharecode,AsyncTaskListener listener, boolean shortToLongChange) {
		super(context, apicfg);
		this.shortSharecode = shortSharecode;
		this.listener = listener;
		this.shortToLongChange = shortToLongChange;
		// apiResult exists only when a constructor gets shortToLongChange true.
		if(shortToLongChange == true){
			apiResult = new ArrayList<ApiResponse>();
		}
	}
	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		ToNormalFormHelper helper = new ToNormalFormHelper(shortSharecode);
		try{
			ToNormalFormResponse res = null;
			// The config passed to a constructor is replaced here by the one the application
			// returns for "0", and that config serves both API calls.
			apicfg = ASUSWebstorage.getApiCfg("0");
			res = (ToNormalFormResponse) helper.process(apicfg);
			if (res == null) {
				rtn = -1;
				error = context.getString(R.string.dialog_na_server) + "\rresponse is null";
			}else{
				if(res.getStatus() == 0){
					if(shortToLongChange){
						GetInfoBySharecodeHelper infohelper = 
							        new GetInfoBySharecodeHelper(res.getSharecode());
						GetInfoBySharecodeResponse infoResponse = (GetInfoBySharecodeResponse) infohelper.process(
								apicfg);
						if (infoResponse == null) {
							rtn = -1;
							error = context.getString(R.string.dialog_na_server) + "\rresponse is null";
						} else if (infoResponse.getStatus() == 0) {
							// Order matters: listeners read index 0 as the normal-form response
							// and index 1 as the info response.
							apiResult.add(res);
							apiResult.add(infoResponse);
							rtn = 1;
						}else{
							rtn = -2;
							error = context.getString(R.string.dialog_na_server)+ "\rstatus:" + infoResponse.getStatus();
						}
					}else{
						response = res;
						rtn = 1;
					}
				}else{
					rtn = -2;
					error = context.getString(R.string.dialog_na_server)+ "\rstatus:" + res.getStatus();
				}
			}
		}catch(APIException e){
			// The server's error status is kept in errorStatus and also becomes the result code,
			// so any status other than 1 ends in taskFail.
			errorStatus = e.status;
			rtn = e.status;
		}finally{
			publishProgress(100);
			// Returning from finally discards any unchecked exception thrown in the try, and the
			// current rtn is returned instead, which is 0 if nothing set it.
			return rtn;
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any exception raised while notifying is caught and dropped here.
		try{
			// A result of 1 with no listener calls onSuccess. Every other code except 2, including
			// 0, -1, -2 and server statuses, goes to taskFail.
			if(result == 1){
				if(listener==null){
					onSuccess();
				}else{
					if(shortToLongChange){
						listener.taskSuccess("GetShortToLongSharecodeTask", apiResult);
					}else
						listener.taskSuccess("GetShortToLongSharecodeTask", response);
				}
			}else if(result == 2){
				listener.taskOtherProblem("GetShortToLongSharecodeTask", shortSharecode);
			}else{
				listener.taskFail("GetShortToLongSharecodeTask");
			}
		}catch(Exception e){}
	}
}
