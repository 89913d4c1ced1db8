package com.zallenor.asuswebstorage.handler;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ansytask.BindDownloadServiceTask;
import com.zallenor.asuswebstorage.ansytask.OpenIDAsyncTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.AsyncTaskListener;
import com.zallenor.asuswebstorage.view.capture.action.ExtSignOnActListener;
import com.zallenor.asuswebstorage.view.capture.action.OpenIDRequestToken;
import com.zallenor.asuswebstorage.utility.AWSUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.obmevia.aws.api.ApiConfig;

import org.xml.sax.SAXException;

public class OpenIDSignOnHandler implements ExtSignOnActListener,
		AsyncTaskListener{
	private Context context;
	/**
	 * Null until taskSuccess stores the task result, so saveSG must only run after that
	 * assignment.
	 */
	private ApiConfig apicfg;
	
	public OpenIDSignOnHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void act(Uri fromOtherLoginAct) {
		//Login From other act
		OpenIDRequestToken model = new OpenIDRequestToken();
		// Parse or decoding errors are only printed; the task below still runs with whatever the
		// model holds.
		try {
			String xmlparam = fromOtherLoginAct.toString().replace("aws:".concat("//openidauth/"), "");
			xmlparam = URLDecoder.decode(xmlparam, "UTF-8");
			Xml.parse(xmlparam, model);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A fresh ApiConfig is passed; the populated config comes back as the result in
		// taskSuccess.
		OpenIDAsyncTask task = new OpenIDAsyncTask(context, new ApiConfig(), model);
		task.setAsyncTaskInterface(this);
		task.execute(null, (Void[])null);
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
		// The result must be an ApiConfig, otherwise this cast throws ClassCastException.
		apicfg = (ApiConfig) result;
		saveSG();
		successLogin();
	}
	@Override
	public void taskFail(Object tag) {
		// Any failure shows the same generic server error dialog with a single confirm button.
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
