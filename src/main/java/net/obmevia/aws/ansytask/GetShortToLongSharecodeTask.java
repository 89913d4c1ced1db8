/*
 * Converts a short share code to its normal form on the server and, when shortToLongChange is set,
 * also fetches the shared entry's info for that code. doInBackground calls ToNormalFormHelper and
 * then, in that mode, GetInfoBySharecodeHelper with the returned code. It codes the outcome as 1
 * for success, -1 for a null response, -2 for a non-zero status, and the exception's status for an
 * APIException. onPostExecute maps 1 to onSuccess or the listener's taskSuccess, 2 to
 * taskOtherProblem, and any other value to taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;
import net.obmevia.aws.api.entity.ToNormalFormResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetInfoBySharecodeHelper;
import net.obmevia.aws.api.helper.ToNormalFormHelper;

public class GetShortToLongSharecodeTask extends AWSBaseAsynTask {

	private String shortSharecode;
	public static final String TAG = "GetShortToLongSharecodeTask";
	/**
	 * Filled only when shortToLongChange is true, with the normal-form response at index 0 and the
	 * info response at index 1; it is allocated only in that mode.
	 */
	private ArrayList<ApiResponse> apiResult;
	private boolean shortToLongChange;
	public GetShortToLongSharecodeTask(
			Context context, ApiConfig apicfg, String shortSharecode, boolean shortToLongChange) {
		super(context, apicfg);
		this.shortSharecode = shortSharecode;
		this.shortToLongChange = shortToLongChange;
		if(shortToLongChange)
		{
			apiResult = new ArrayList<ApiResponse>();
		}
	}
	
	public GetShortToLongSharecodeTask(Context context, ApiConfig apicfg, String shortSharecode, AsynTaskListener listener, boolean shortToLongChange)
	{
		super(context, apicfg);
		this.shortSharecode = shortSharecode;
		this.listener = listener;
		this.shortToLongChange = shortToLongChange;
		if(shortToLongChange)
		{
			apiResult = new ArrayList<ApiResponse>();
		}
		
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int rtn = 0;
		publishProgress(0);
		ToNormalFormHelper helper = new ToNormalFormHelper (shortSharecode);
		
		try {
			 // Always uses the configuration under key "0", not the one passed to the constructor.
			 apicfg = ASUSWebstorage.getApiCfg("0");
			 ToNormalFormResponse response = (ToNormalFormResponse) helper.process(apicfg);
			 if (response == null) {
	                error = context.getString(R.string.dialog_na_server) + "\r"
	                        + "response is null";
	                rtn = -1;
			 } else {
			     if (response.getStatus() == 0) {
			             if (shortToLongChange) {
			                 // The info lookup uses the normalized code, so it runs only after the
			                 // first call reports status 0.
			                 GetInfoBySharecodeHelper getHelper = new GetInfoBySharecodeHelper(response.getSharecode());
			                 GetInfoBySharecodeResponse getResponse = (GetInfoBySharecodeResponse) getHelper.process(apicfg);
			                 if (getResponse == null) {
			                     error = context.getString(R.string.dialog_na_server) + "\r"
			                             + "response is null";
			                     rtn = -1;
			                 } else {
			                     if (getResponse.getStatus() == 0) {
			                         apiResult.add(response);
			                         apiResult.add(getResponse);
			                         rtn = 1;
			                     } else {
			                         error = context.getString(R.string.dialog_na_server) + "\r"
			                                 + "status:" + getResponse.getStatus();
			                         rtn = -2;
			                     }
			                 }
			             } else {
			                // Without shortToLongChange, only the normal-form response is kept, in
			                // the inherited response field, for the listener.
			                this.response = response;
			                rtn = 1;
			            }
			     } else {
			         error = context.getString(R.string.dialog_na_server) + "\r"
			                 + "status:" + response.getStatus();
			         rtn = -2;
			     }
			 }
        } catch (APIException e) {
            errorStatus = e.status;
            // An APIException's status becomes the result code as is; any other Throwable leaves
            // rtn at 0, which reaches taskFail.
            rtn = errorStatus;
        } catch (Throwable e) {
        } finally {
            publishProgress(100);
        }
		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try
		{
		    if (result == 1) {
		        // Without a listener, success goes to onSuccess whatever the mode.
		        if (this.listener == null) {
		            this.onSuccess();
		        } else if(shortToLongChange){
		            listener.taskSuccess(TAG, apiResult);
		        } else{
		            listener.taskSuccess(TAG, response);
		        }
		    } else if (result == 2) {
		        listener.taskOtherProblem(TAG,  shortSharecode);
		    } else {
		        listener.taskFail(TAG);
		    }
		} catch(Exception e) {
		}
	}
}
