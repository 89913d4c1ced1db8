/*
 * Handles a second SSO sign-on form, in which the URI string itself is parsed as XML into an
 * SSORequestToken. act() branches on the parsed status. Status 7 and statuses 411/412 show
 * messages. Status 516 opens LoginActivity for device binding. Any other status, or an XML parse
 * failure, starts SSOAsyncTask with this handler as listener. On success the ApiConfig result gets
 * a service gateway and the success flag is saved in preferences. The app then binds its services,
 * moves to the next page and finishes the current activity.
 */
package com.zallenor.asuswebstorage.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.SSOAsyncTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.capture.action.ExtSignOnActListener;
import com.zallenor.asuswebstorage.view.capture.action.SSORequestToken;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;

import org.xml.sax.SAXException;

public class SSOSignOnHandler2 implements ExtSignOnActListener,AsyncTaskListener{
	public static final String TAG = SSOSignOnHandler2.class.getSimpleName();

	private Context context;
	/**
	 * Null until taskSuccess stores the task result.
	 */
	private ApiConfig apicfg;

	public SSOSignOnHandler2(Context context){
		this.context = context;
	}

	@Override
	public void act(Uri uri) {
		
		SSORequestToken model = new SSORequestToken();
		try {
			// The entire URI string, not a decoded part of it, is handed to the XML parser.
			Xml.parse(uri.toString(), model);
			int status = model.getResponse().getStatus();
			if (status == 7) {
				AlertDialogComponent.showMessage(
						context, 
						null, 
						context.getString(R.string.login_new_status_7));
			} else if (status == 516) {
				//Go to BindDevice
				RequestTokenResponse response = (RequestTokenResponse) model.getResponse();
				goDeviceDeviceBinding(response.getUserId(), 
						response.getMidwayToken(), 
						response.getTicketDeliveryMethod());
			} else if (status == 411 || status == 412){
				AlertDialogComponent.showMessage(
						context, 
						null, 
						context.getString(R.string.login_new_status_411));
			} else {
				SSOAsyncTask task = new SSOAsyncTask(context, new ApiConfig(), model);
				task.setAsyncTaskInterface(this);
				task.execute(null, (Void[])null);
			}
		} catch (SAXException e) {
			e.printStackTrace();
			// A parse failure still starts the async task, using whatever the model holds.
			SSOAsyncTask task = new SSOAsyncTask(context, new ApiConfig(), model);
			task.setAsyncTaskInterface(this);
			task.execute(null, (Void[])null);
		}
	}

	/**
	 * Passes the user id, midway token, delivery method and stored SSO URL to LoginActivity inside
	 * one Bundle stored under the "SSOLogin" extra.
	 */
	private void goDeviceDeviceBinding(String name, String midToken, String deliveryMethod) {
		String serviceGateway = SharedPreferencesUtility.getSSOUrl(context);
		Intent intent = new Intent(context, LoginActivity.class);
		Bundle bundle = new Bundle(); 
		bundle.putString("name", name); 
		bundle.putString("midToken", midToken); 
		bundle.putString("deliveryMethod", deliveryMethod); 
		bundle.putString("SSOUrl", serviceGateway); 
		intent.putExtra("SSOLogin", bundle); 
		context.startActivity(intent);
	}


	/**
	 * The configured gateway takes priority; the stored SSO URL is the fallback, so the gateway is
	 * set whichever is present.
	 */
	private void saveSG() {
		if (ConfigUtility.getConfigServiceGateway(context) != null) {
			apicfg.ServiceGateway = ConfigUtility.getConfigServiceGateway(context);
		} else {
			apicfg.ServiceGateway = SharedPreferencesUtility.getSSOUrl(context);
		}
		// Records the successful SSO sign-on as a boolean in the "aws" preferences.
		SharedPreferencesUtility sp = new SharedPreferencesUtility(context, "aws");
		sp.setBooleanValue("sso_login_seccess", true);
	}

	/**
	 * The context must be an Activity, or the cast on the last line throws ClassCastException. The
	 * next page is requested before this activity is finished.
	 */
	private void successLogin() {
		ASUSWebstorage.setPhotoAutoUploadReceiver();

		ASUSWebstorage.setBindOfflineServiceTask();
		BindDownloadServiceTask task = new BindDownloadServiceTask(context, false);
		task.execute(null, (Void[])null);

		AWSUtility.goNextPage(context);
		((Activity) context).finish();
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		apicfg = (ApiConfig) result;
		//then login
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
	public void taskOtherProblem(Object tag, Object result) {}
}
