/*
 * Finishes a single sign-on from a callback URI. The value after each tag listed in the sso_tags
 * resource is cut out of the URI text, and the values are sent with the resource service gateway
 * to FetchTokenTask, with this object as its listener. On success, the returned ApiConfig gets its
 * gateway set, binding to the download service starts and the next page opens. On failure, a
 * dialog offers to log out and log in again. Other problems are only logged.
 */
package net.obmevia.aws.view.capture.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.AWSUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.ansytask.BindDownloadServiceTask;
import net.obmevia.aws.ansytask.FetchTokenTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.sqlite.helper.LocalSettingHelper;

public class SSOSignOn implements ExtSignOnActListener,AsynTaskListener {
	private final Context context;
	private ApiConfig apicfg;

	public SSOSignOn(Context context) {
		this.context = context;
	}

	// Each tag from sso_tags is followed by one separator char and its value,
	// which runs up to the char before the next tag (or to the end for the last one).
	public void act(Uri uri) {
		String data = uri.toString().trim();
		String[] tags = context.getResources().getStringArray(R.array.sso_tags);
		ArrayList<String> valueList = new ArrayList<String>();
		if(data!=null && tags!=null && tags.length>0){
			for(int i=0; i<tags.length;i++){
				// indexOf finds the first match anywhere in the URI text, so a tag that also
				// appears earlier, such as inside the scheme or host, is matched at that earlier
				// spot.
				int start = data.indexOf(tags[i]);
				// Worked example with tags a and b and data "x?a=1&b=2". For a: start is 2 and end
				// is 6-1=5, so the value is substring(4,5), which is "1". For b, the last tag:
				// start is 6 and end is 9, so the value is substring(8,9), which is "2".
				int end = (i==tags.length-1) ? data.length() : data.indexOf(tags[i+1])-1;
				// A missing tag, or a later tag that appears before an earlier one, clears every
				// value and stops parsing, so no request is sent. An empty value, where
				// start+length+1 equals end, still passes and is added as "".
				if(start<0 || end<0 || start+tags[i].length()+1>end){
					valueList.clear();
					break;
				}
				if(i==tags.length-1){
					valueList.add(data.substring(data.indexOf(tags[i])+tags[i].length()+1, data.length()) );
				}else{
					valueList.add(data.substring(data.indexOf(tags[i])+tags[i].length()+1, data.indexOf(tags[i+1])-1));
				}
			}
		}
		
		// When parsing fails nothing happens, and no error is shown.
		if (!valueList.isEmpty()) {
			ApiConfig apicfg = new ApiConfig();
			apicfg.ServiceGateway = Res.getResServiceGateway(context);			
			FetchTokenTask task = new FetchTokenTask(context, apicfg, valueList, null);
			task.setAsynTaskInterface(this);
			task.execute(null, (Void[]) null);
		}
	}
	
	/**
	 * A home box gets the resource gateway plus ":", the SSL tunnel port and "/sg"; other devices
	 * get the resource gateway as it is. Nothing changes when the resource gateway is null.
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

	protected void successLogin() {
		BindDownloadServiceTask bindTask = new BindDownloadServiceTask(context, false);
		bindTask.execute(null, (Void[])null);
		
		AWSUtil.goNextPage(context);
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		Log.e("xxx", "Success");
		// The result must be an ApiConfig, and it is stored before saveSG writes the gateway into
		// it.
		apicfg = (ApiConfig) result;
		saveSG();
		successLogin();
	}

	@Override
	public void taskFail(Object tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Res.string.dialog_error);
		builder.setMessage(Res.string.dialog_na_server);
		builder.setPositiveButton(Res.string.Btn_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming the error sends the user through logout and a fresh login instead of
				// leaving them on the current screen.
				ASUSWebstorage.logoutAndThenLogin(context);	
			}
		});
		AlertDialog alert = builder.create();
		alert.show();						
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
		// The result must be a RequestTokenResponse. Only its status is logged, and no dialog is
		// shown.
		RequestTokenResponse resp = (RequestTokenResponse)result;
		Log.e("xxx", "Fail: " + resp.getStatus());
	}
}
