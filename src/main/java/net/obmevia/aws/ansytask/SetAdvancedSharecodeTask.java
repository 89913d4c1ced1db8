/*
 * Applies advanced share settings for one entry, built from an AdvancedShareVo, in the background
 * and then requests that entry's change sequence. doInBackground returns 1 for server status 0, -1
 * for no reply, -2 for another status, or the status of an APIException. onPostExecute passes
 * success to onSuccess or the listener, and failures to the listener.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderGetChangeSeqHelper;
import net.obmevia.aws.api.helper.SetAdvancedSharecodeHelper;
import net.obmevia.aws.vo.AdvancedShareVo;

public class SetAdvancedSharecodeTask extends AWSBaseAsynTask {

	private AdvancedShareVo avo;

	public static final String TAG = "SetAdvancedSharecodeTask";
	
	
	public SetAdvancedSharecodeTask(Context context, ApiConfig apicfg, AdvancedShareVo avo) {
		super(context, apicfg);
		this.avo = avo;
	}
	
	public SetAdvancedSharecodeTask(Context context, ApiConfig apicfg, AdvancedShareVo avo, AsynTaskListener listener) {
		super(context, apicfg);
		this.avo = avo;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int rtn = 0;
		publishProgress(0);
		SetAdvancedSharecodeHelper helper = new SetAdvancedSharecodeHelper(
				avo.isFolder(),
				avo.getEntryId(), 
				avo.isClearShare(), 
				avo.isClearPassword(), 
				avo.isClearValidityDuration(), 
				avo.getPassword(), 
				avo.getValidityDuration(),
				avo.isGroupWare(),
				avo.getShareForUserId(),
				avo.getFolderQuota()
			);

		try {
			// The constructor's config is replaced by the one fetched for "0" before both
			// requests.
			apicfg = ASUSWebstorage.getApiCfg("0");
			SetAdvancedShareCodeResponse response = (SetAdvancedShareCodeResponse) helper.process(apicfg);
			if (null == response) {
				error = context.getString(Res.string.dialog_na_server) + "\rresponse is null";
				rtn = -1;
			} else {
				// Only status 0 stores the reply for the listener; any other status is kept in
				// error.
				if (response.getStatus() == 0) {
					this.response = response;
					rtn = 1;
				} else {					
					error = context.getString(Res.string.dialog_na_server) + "\rstatus:" + response.getStatus();
					rtn = -2;
				}
			}
			// 修正change seq
			FolderGetChangeSeqHelper changeHelper = new FolderGetChangeSeqHelper(avo.getEntryId(), 1);
			// Runs whatever the share call's status was, unless that call threw; its reply is
			// ignored.
			changeHelper.process(apicfg);
		
		} catch (APIException e) {
			// An APIException from either request replaces rtn with its status, so a failure here
			// can also overwrite an earlier 1. Other throwables keep the current value.
			error = context.getString(Res.string.dialog_na_server) + "\rstatus:" + e.status;
			rtn = e.status;
		} catch (Throwable e) {
			// any other failure keeps the current result
		}

		return rtn;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			
			// Success uses onSuccess only when no listener is set; 218 and 219 go to
			// taskOtherProblem, and every other code to taskFail.
			if (result == 1) {	
				if (null == listener) {
					this.onSuccess();
				} else {
					listener.taskSuccess(TAG, response);
				}

			} else if (result == 218 || result == 219) {
				//另釋出
				listener.taskOtherProblem(TAG, null);
			} else {
				listener.taskFail(TAG);
			}

			// Sent after whichever callback ran.
			publishProgress(100);

		} catch (Exception e) {
		}
	}
	


}
