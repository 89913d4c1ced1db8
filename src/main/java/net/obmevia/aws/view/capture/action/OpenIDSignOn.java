package net.obmevia.aws.view.capture.action;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import java.net.URLDecoder;

import net.obmevia.aws.ansytask.BindDownloadServiceTask;
import net.obmevia.aws.ansytask.OpenIDAsyncTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;

import org.xml.sax.SAXException;

public class OpenIDSignOn implements ExtSignOnActListener,AsynTaskListener {
	
	private final Context context;
	ApiConfig apicfg;

	public OpenIDSignOn(Context context) {
		this.context = context;
	}
	
	public void act(Uri uri) {
		OpenIDRequestToken handler = new OpenIDRequestToken ();
		try {
			String xml = uri.toString().replace("aws://openidauth/", "");
			xml = URLDecoder.decode(xml);
			Xml.parse(xml, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		OpenIDAsyncTask task = new OpenIDAsyncTask(context, new ApiConfig(), handler);
		task.setAsynTaskInterface(this);
		task.execute(null, (Void[])null);			
		
	}

	/**
	 * With a resource gateway present, a home box uses that gateway plus ":", the SSL tunnel port
	 * and "/sg"; any other device uses the gateway as it is. When the resource gateway is null,
	 * apicfg is left unchanged. apicfg must already be set.
	 */
	private void saveSG() {
		boolean mustNeedSaveSetting = false;
		String userDefineServiceGateway = null;
		if (Res.getResServiceGateway(context)!=null) {
    		if (Res.isHomeBox(context)) {
    			apicfg.ServiceGateway = Res.getResServiceGateway(context)+":"+HomeCloudSDK.tunnel_lport_ssl+"/sg";
    		} else {
    			apicfg.ServiceGateway = Res.getResServiceGateway(context);	
    		}
		}
		
		if (mustNeedSaveSetting && 	userDefineServiceGateway.trim().length() > 0 ) {
			ASUSWebstorage.localSetting = ASUSWebstorage.getLocalSetting();
			ASUSWebstorage.localSetting.userDefineServiceGateway = userDefineServiceGateway;
			LocalSettingHelper.saveSetting(context,
					ASUSWebstorage.localSetting);
		}
	}
	
	/**
	 * Binding runs in the background and is not awaited before moving to the next page.
	 */
	protected void successLogin() {
		BindDownloadServiceTask bindTask = new BindDownloadServiceTask(context, false);
		bindTask.execute(null, (Void[])null);
		
		AWSUtil.goNextPage(context);
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		// The result must be an ApiConfig, and it has to be stored before saveSG, which writes
		// into it.
		apicfg = (ApiConfig)result;
		saveSG();
		successLogin();
	}

	@Override
	public void taskFail(Object tag) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Res.string.dialog_error);
		builder.setMessage(Res.string.dialog_na_server);
		builder.setPositiveButton(Res.string.Btn_confirm, null);
		AlertDialog alert = builder.create();
		alert.show();	
		
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		
		
	}


}
