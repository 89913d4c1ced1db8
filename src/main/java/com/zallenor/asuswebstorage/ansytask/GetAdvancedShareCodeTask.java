/*
 * Fetches the advanced share code for a file or folder in the background, creating one first when
 * the fetch fails with one of three specific codes. doInBackground fills response and status, and
 * onPostExecute reports them to the listener when one was given, or to onSuccess otherwise. The
 * create path builds its settings in doSetShareAction from the current config, fetches again
 * through doGetShareAction, then calls the change-sequence helper for the entry. Each server call
 * uses the config for "0", replacing the one passed in.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.widget.Toast;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.vo.AdvancedShareVo;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.SetAdvancedShareCodeResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FolderGetChangeSeqHelper;
import net.obmevia.aws.api.helper.GetAdvancedSharecodeHelper;
import net.obmevia.aws.api.helper.SetAdvancedSharecodeHelper;

public class GetAdvancedShareCodeTask extends BaseAsyncTask {
	public static final String TAG = GetAdvancedShareCodeTask.class
			.getSimpleName();
	private String entryId = null;
	private boolean isFolder = false;

	public GetAdvancedShareCodeTask(Context context, ApiConfig apicfg,
			boolean isFolder, String entryId) {
		this.context = context;
		this.apiConfig = apicfg;
		this.status = -9999;
		this.usedDialog = true;
		this.isFolder = isFolder;
		this.entryId = entryId;
	}

	/**
	 * Same as the other constructor, plus a listener that takes over success and failure
	 * reporting.
	 */
	public GetAdvancedShareCodeTask(Context context, ApiConfig apicfg,
			boolean isFolder, String entryId, AsyncTaskListener listener) {
		this.context = context;
		this.apiConfig = apicfg;
		this.status = -9999;
		this.usedDialog = true;
		this.isFolder = isFolder;
		this.entryId = entryId;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Status stays 0 only when an APIException with a code other than the three below is
		// caught; onPostExecute sends that case to taskOtherProblem.
		status = 0;
		GetAdvancedSharecodeHelper gashelper = new GetAdvancedSharecodeHelper(isFolder, entryId);
		try {
			apiConfig = ASUSWebstorage.getApiCfg("0");
			GetAdvancedSharecodeResponse gasResponse = (GetAdvancedSharecodeResponse) gashelper.process(apiConfig);
			if (gasResponse == null) {
				errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
				status = -1;
			} else {
				if (gasResponse.getStatus() == 0) {
					this.response = gasResponse;
					status = 1;
				} else {
					errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + gasResponse.getStatus();
					status = -2;
				}
			}
		} catch (APIException e) {
			// This message stays set unless the retry below replaces it with a newer error.
			errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + e.status;
			try {
				// share code missing: create it, then fetch it again
				if (e.status == 219 || e.status == 218 || e.status == 225) {
					SetAdvancedShareCodeResponse ss_response = (SetAdvancedShareCodeResponse) doSetShareAction();
					if (ss_response != null && ss_response.getStatus() == 0) {
						GetAdvancedSharecodeResponse gasResponse = (GetAdvancedSharecodeResponse) doGetShareAction();
						if (gasResponse == null) {
							errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "response is null";
							status = -1;
						} else {
							if (gasResponse.getStatus() == 0) {
								this.response = gasResponse;
								status = 1;
							} else {
								errorMessage = context.getString(R.string.dialog_na_server) + "\r" + "status:" + gasResponse.getStatus();
								status = -2;
							}
						}
						// Runs after the second fetch whatever that fetch returned; an exception
						// from it sets status -1 even when the fetch succeeded.
						FolderGetChangeSeqHelper fgch = new FolderGetChangeSeqHelper(entryId, 1);
						fgch.process(apiConfig);
					} else {
						status = -1;
					}
				}
			} catch (Exception e2) {
				status = -1;
			}
		}
		return null;
	}

	private ApiResponse doGetShareAction() throws APIException {
		ApiResponse response = null;
		GetAdvancedSharecodeHelper gashelper = new GetAdvancedSharecodeHelper(
				isFolder, entryId);
		apiConfig = ASUSWebstorage.getApiCfg("0");
		GetAdvancedSharecodeResponse gasResponse = (GetAdvancedSharecodeResponse) gashelper
				.process(apiConfig);
		response = gasResponse;
		return response;
	}

	private ApiResponse doSetShareAction() throws APIException {
		ApiResponse rsp = null;
		apiConfig = ASUSWebstorage.getApiCfg("0");
		AdvancedShareVo asv = null;
		// With public shares disabled, the share is limited to the current user id, with the
		// groupware flag set and a fixed quota. Otherwise no user list is given, the validity
		// duration is "168" and the quota is -999.
		if(apiConfig.enableCreatePublicShare == 0){
			ArrayList<String> al = new ArrayList<String>();
			al.add(apiConfig.userid);
			asv = new AdvancedShareVo(isFolder, entryId, false, false, false, null, null, true, al,524288000L);
		}else{
			asv = new AdvancedShareVo(isFolder, entryId, false, false, false, null, Integer.toString(168), false, null,-999L);
		}
		SetAdvancedShareCodeResponse ss_response = (SetAdvancedShareCodeResponse) new SetAdvancedSharecodeHelper(
				asv.isFolder(), asv.getEntryId(), asv.isClearShare(),
				asv.isClearPassword(), asv.isClearValidityDuration(),
				asv.getPassword(), asv.getValidityDuration(),
				asv.isGroupWare(), asv.getShareForUserId(),asv.getFolderQuota()).process(apiConfig);
		rsp = ss_response;
		return rsp;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// Status 1 goes to the listener when set, else to onSuccess; any status other than 0
			// and 1 shows a toast and, with a listener, calls taskFail. Exceptions here are caught
			// and ignored.
			if (status == 1) {
				if (listener == null) {
					onSuccess();
				} else {
					listener.taskSuccess(TAG, response);
				}
			} else if(status == 0){
				listener.taskOtherProblem(TAG, null);
			}else {
				Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG).show();
				if (listener != null) {
					listener.taskFail(TAG);
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Empty here; a subclass can override it to handle success when no listener was given, reading
	 * the stored response.
	 */
	public void onSuccess(){
		
	}

}
