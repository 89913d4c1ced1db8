/*
 * Completes an OpenID sign-on from a redirect Uri. The token XML embedded in the Uri is parsed
 * into an OpenIDRequestToken and handed to OpenIDAsyncTask, with this object as its listener. On
 * success, the returned ApiConfig gets its service gateway overridden from resources; then the
 * auto-upload, offline and download services are bound and the next page opens. On failure, an
 * error dialog is shown.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.OpenIDAsyncTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.net.URLDecoder;

import net.obmevia.aws.api.ApiConfig;

import org.xml.sax.SAXException;

public class OpenIDSignOn implements ExtSignOnActListener,AsyncTaskListener{

	ApiConfig apicfg;
	private final Context context;
	

	public OpenIDSignOn(Context context) {
		super();
		this.context = context;
	}




	@Override
	public void act(Uri uri) {

		OpenIDRequestToken token  = new OpenIDRequestToken();
		try {
			// The prefix is removed and the rest is URL-decoded to plain XML. A parse error is
			// only printed, and the task still runs with whatever was parsed.
			Xml.parse(URLDecoder.decode(uri.toString().replace("aws://openidauth/", "")), token);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		OpenIDAsyncTask atask =new OpenIDAsyncTask(context, new ApiConfig(), token);
		atask.setAsyncTaskInterface(this);        	      
		atask.execute(null, (Void[])null);
		
	}

	private void saveSG(){
    	if(Res.getResServiceGateway(context)!=null){
			
			if(Res.isHomeBox(context)){
				// Home boxes reach the gateway through the HomeCloudSDK tunnel port, so gateway G
				// becomes G:<port>/sg. A null resource gateway keeps the value the task returned.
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
		
	}
	
}
