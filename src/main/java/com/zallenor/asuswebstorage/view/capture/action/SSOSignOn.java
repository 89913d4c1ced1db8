/*
 * Completes an SSO sign-on by pulling tagged values out of the callback Uri text and sending them,
 * in tag order, to FetchTokenTask, configured to use the resource service gateway. The task
 * reports back through the AsyncTaskListener methods. On success, the returned ApiConfig has its
 * gateway reapplied, the post-login services start and the next page opens. On failure, an error
 * dialog is shown, and other problems are only logged.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.FetchTokenTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;

public class SSOSignOn implements ExtSignOnActListener,AsyncTaskListener{

	private ApiConfig apicfg;
	private final Context context;

	

	public SSOSignOn(Context context) {
		super();
		this.context = context;
	}




	@Override
	public void act(Uri uri) {

		String data = uri.toString().trim();
		
		// Each tag's value runs from just after the tag to just before the next tag
		String[] tags = context.getResources().getStringArray(R.array.sso_tags);
		ArrayList<String> datas = new ArrayList<String>();
		if(data != null && tags != null && tags.length > 0){
			for(int i = 0 ; i < tags.length ; i++){
				int start = data.indexOf(tags[i]);
				// For a middle tag, end sits one character before the next tag, which skips the
				// separator; a missing next tag gives an end of -2, which aborts. Example with
				// tags a and b in x?a=1&b=2: a is found at 2 and yields substring(4,5) = 1, and b
				// is found at 6 and yields substring(8,9) = 2.
				int end = (i == tags.length-1) ? data.length() : data.indexOf(tags[i+1])-1;
				// A missing tag, or an end that falls before the value start, drops the whole Uri
				// without any callback; an empty value is still accepted.
				if(start < 0 || start+tags[i].length()+1 > end){
					return;
				}
				if(i == tags.length-1){					
					datas.add(data.substring(start+tags[i].length()+1, data.length()));
				}else{
					datas.add(data.substring(start+tags[i].length()+1, end));
				}
				
			}
		}
		
		if(!datas.isEmpty()){
			ApiConfig apiCfg = new ApiConfig();
			apiCfg.ServiceGateway = Res.getResServiceGateway(context);
			
			FetchTokenTask atask =new FetchTokenTask(context, apiCfg, datas, null);
			atask.setAsyncTaskInterface(this);        	      
			atask.execute(null, (Void[])null);
		}
		
		
	}

	private void saveSG(){
    	if(Res.getResServiceGateway(context)!=null){
			
			if(Res.isHomeBox(context)){
				apicfg.ServiceGateway = Res.getResServiceGateway(context)+":"+HomeCloudSDK.tunnel_lport_ssl+"/sg";
			}else{
				apicfg.ServiceGateway = Res.getResServiceGateway(context);
			}
		}
	}
	
	protected void successLogin(){
		
		ASUSWebstorage.setPhotoAutoUploadReceiver();
		ASUSWebstorage.setBindOfflineServiceTask();
		new BindDownloadServiceTask(context,false).execute(null, (Void[])null);
		AWSUtil.goNextPage(context);

	}
	
	@Override
	public void taskSuccess(Object userData, Object object) {
		Log.e("xxx", "Success");
		// apicfg must be assigned before saveSG, which writes into it.
		apicfg = (ApiConfig)object;
		saveSG();
		successLogin();
	}

	@Override
	public void taskFail(Object userData) {

		AlertDialogComponent.showMessage(context, context.getString(R.string.dialog_error),  
				context.getString(R.string.dialog_na_server)										
				, context.getString(R.string.Btn_confirm), null);
	} 

	@Override
	public void taskOtherProblem(Object userData, Object object) {
		// Expects the object to be a RequestTokenResponse; its status is only logged.
		Log.e("xxx", "Fail: "+((RequestTokenResponse)object).getStatus());
	}
	
	
}
