/*
 * Completes an SSO sign-on whose callback Uri is the whole token in URL-safe Base64. The token is
 * converted to standard Base64, decoded as UTF-8 XML into an SSORequestToken, and passed to
 * SSOAsyncTask with this object as listener. On success, the returned ApiConfig gets a service
 * gateway from resources or, failing that, from saved preferences. Then the post-login services
 * start, the next page opens and the hosting Activity is finished.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Xml;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.SSOAsyncTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.io.UnsupportedEncodingException;

import net.obmevia.aws.api.ApiConfig;

import org.xml.sax.SAXException;

public class SSOSignOn2 implements ExtSignOnActListener,AsyncTaskListener{

	ApiConfig apicfg;
	private final Context context;

	

	public SSOSignOn2(Context context) {
		super();
		this.context = context;
	}




	@Override
	public void act(Uri uri) {

		SSORequestToken token  = new SSORequestToken();
		try {			
			// URL-safe Base64 back to standard Base64, with the padding restored
			String data = uri.toString().replaceAll(Character.toString('_'), Character.toString('/')).replaceAll(Character.toString('-'), Character.toString('+'));;
			// Padding is chosen from the length mod 4: length 10 leaves 2 and gets ==, making 12,
			// and a remainder of 0 needs none.
			int mod4 = data.length() % 4;
			if (mod4 == 3)
			{
				data += "=";
			}

			if (mod4 == 2)
			{
				data += "==";
			}
			byte[] bs = Base64.decode(data, Base64.DEFAULT);
			// Encoding and parse errors are only printed; the task still runs with whatever the
			// token holds.
			Xml.parse(new String(bs,"UTF-8"), token);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (SAXException e) {			
			e.printStackTrace();
		}
		SSOAsyncTask atask =new SSOAsyncTask(context, new ApiConfig(), token);
		atask.setAsyncTaskInterface(this);        	      
		atask.execute(null, (Void[])null);
		
	}

	private void saveSG(){
    	if(Res.getResServiceGateway(context)!=null){
			
			if(Res.isHomeBox(context)){
				apicfg.ServiceGateway = Res.getResServiceGateway(context)+":"+HomeCloudSDK.tunnel_lport_ssl+"/sg";
			}else{
				apicfg.ServiceGateway = Res.getResServiceGateway(context);
			}
		}else{
			// Without a resource gateway, the value stored under sso_sg_url in login_input is
			// used, or null if it was never saved.
			SharedPreferences myPrefs = context.getSharedPreferences("login_input", Context.MODE_PRIVATE);
			apicfg.ServiceGateway = myPrefs.getString("sso_sg_url", null);
		}
	}
	
	protected void successLogin(){
		
		ASUSWebstorage.setPhotoAutoUploadReceiver();
		ASUSWebstorage.setBindOfflineServiceTask();
		new BindDownloadServiceTask(context,false).execute(null, (Void[])null);
		// After the next page opens, the context is cast to Activity and finished, so this class
		// needs an Activity context.
		AWSUtil.goNextPage(context);
		((Activity)context).finish();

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
