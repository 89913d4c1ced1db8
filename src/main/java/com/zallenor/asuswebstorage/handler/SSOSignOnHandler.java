/*
 * Handles an SSO sign-on URI by slicing out the values of the tags listed in R.array.sso_tags. It
 * sends those values to FetchTokenTask with this handler as listener. On success the resulting
 * ApiConfig is stored, its service gateway is replaced by the configured one if present, and the
 * app binds its services and goes to the next page. Any other problem is only logged with the
 * response status.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.Context;
import android.net.Uri;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.FetchTokenTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.capture.action.ExtSignOnActListener;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;

public class SSOSignOnHandler implements ExtSignOnActListener, AsyncTaskListener{
	public static final String TAG = SSOSignOnHandler.class.getSimpleName();
			
	/**
	 * Assigned only in taskSuccess; act uses a separate local config.
	 */
	private ApiConfig apicfg;
	private Context context;
	
	public SSOSignOnHandler(Context context) {
		this.context = context;
	}
	@Override
	public void act(Uri uri) {
		
		String str = uri.toString().trim();
		String key[] = context.getResources().getStringArray(R.array.sso_tags);
		ArrayList<String> value = new ArrayList<String>();
		// Tags must appear in the URI in array order, each followed by one separator character.
		// Each value then runs up to the character before the next tag. For "x?a=1&b=2" with tags
		// {a,b}: indexOf("a")=2, so the start is 4; indexOf("b")=6, so the end is 5, giving "1".
		// The last tag starts at 8 and runs to the end, giving "2".
		if (key.length > 0) {
			for (int i = 0; i < key.length; i++) {
				if (i == key.length-1) {
					value.add(str.substring(str.indexOf(key[i]) + key[i].length() + 1));
				} else {
					value.add(str.substring(str.indexOf(key[i]) + key[i].length() + 1, str.indexOf(key[i+1]) -1));
				}
			}
		}
		
		// The token request is started only when the tag array is non-empty. Otherwise act does
		// nothing.
		if (!value.isEmpty()) {
			// This local shadows the field; it only seeds the task with the configured service
			// gateway.
			ApiConfig apicfg = new ApiConfig();
			apicfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(context);
			
			FetchTokenTask task = new FetchTokenTask(context, apicfg, value, null);
			task.setAsyncTaskInterface(this);
			task.execute(null, (Void[])null);
		}
	}
	private void saveSG() {
		if (ConfigUtility.getConfigServiceGateway(context) != null) {
			apicfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(context);
		}
	}
	
	private void successLogin() {
		ASUSWebstorage.setPhotoAutoUploadReceiver();
		
		ASUSWebstorage.setBindOfflineServiceTask();
		BindDownloadServiceTask task = 
				new BindDownloadServiceTask(context, false);
		task.execute(null, (Void[])null);
		
		AWSUtility.goNextPage(context);
	}
	
	@Override
	public void taskSuccess(Object tag, Object result) {
		AccessLogUtility.showErrorMessage(false, TAG, "Success", null);
		// The result must be an ApiConfig; saveSG then depends on this assignment having happened.
		apicfg = (ApiConfig) result;
		saveSG();
		successLogin();
	}
	
	@Override
	public void taskFail(Object tag) {
		AlertDialogComponent.showMessage(
				context, 
				context.getString(R.string.dialog_error), 
				context.getString(R.string.dialog_na_server), 
				context.getString(R.string.Btn_confirm),
				null);
	}
	@Override
	public void taskOtherProblem(Object tag, Object result) {
		// The result is expected to be a RequestTokenResponse; only its status is logged and no
		// dialog is shown.
		RequestTokenResponse res = (RequestTokenResponse) result;
		AccessLogUtility.showErrorMessage(false, TAG, "Fail:".concat(String.valueOf(res.getStatus())), null);
		
	}
	
}
