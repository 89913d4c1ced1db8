/*
 * Fetches the version history of one file and reports it through an AsynTaskListener.
 * doInBackground turns the outcome into a code. It returns 1 with the response kept in the base
 * class's response field, -1 for a null response, -2 for a non-zero status, and 0 when the call
 * throws; every failure leaves text in error. onPostExecute sends 1 to taskSuccess, or to
 * onSuccess when there is no listener. It sends 0 to taskOtherProblem and any other code to
 * taskFail.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import java.util.List;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetFileHistoryHelper;

public class GetFileHistoryListTask extends AWSBaseAsynTask {
	public static final String TAG = "GetFileHistoryListTask";
	private String fileId;
    private List<HistoryFileInfo> filehistory;

    public GetFileHistoryListTask(Context ctx, ApiConfig apicfg,String fileId, AsynTaskListener listener) {
		super(ctx, apicfg);
		this.fileId=fileId;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Starts at 0 so that an APIException, which sets no code, is reported through
		// taskOtherProblem.
		Integer rtn = 0;
		publishProgress(0);
		GetFileHistoryHelper helper = new GetFileHistoryHelper(this.fileId);
        try {
			GetFileHistoryResponse response = (GetFileHistoryResponse) helper.process(apicfg);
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
			// this.response is still unset when the call throws, so the status is taken from the exception.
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
