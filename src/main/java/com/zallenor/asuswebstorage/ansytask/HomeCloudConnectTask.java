/*
 * Opens or closes the home-cloud tunnel through HomeCloudSDK and then acts on the result code that
 * the login handler returns. With actType TYPE_DISCONNECT the SDK is deinitialised and -1 is
 * returned. With TYPE_CONNECT, the sdkConnect flag chooses between two paths: resetting any
 * existing tunnel and connecting again, or first probing the service gateway over HTTPS and
 * connecting only when that probe does not succeed. onPostExecute maps the codes on the UI thread:
 * 1 rewrites the stored config "0" to use the tunnel's local SSL port, 2 clears the whole login
 * state, and 3 to 5 show failure dialogs.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.webstorage.util.ADialog;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import com.zallenor.asuswebstorage.ansytask.tasklistener.HomeLoginCallbackListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.AreaApiConfig;
import com.zallenor.asuswebstorage.handler.HomeLoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AccInfoHelper;
import net.obmevia.utility.MyHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HomeCloudConnectTask extends AWSBaseAsynTask {

	ProgressDialog  _mdialog;
	private String  account;
	private String  pwd;
	public  Context ctx;
	private int actType;
	private HomeLoginCallbackListener homeListener;
	
	
	/**
	 * The caller sets this before execute(). When true, the gateway probe is skipped and any
	 * existing tunnel is torn down and rebuilt.
	 */
	public boolean sdkConnect=false; 
	
	/**
	 * actType takes one of these two values; any other value leaves returnValue at -1.
	 */
	public static final int TYPE_CONNECT = 0;
	public static final int TYPE_DISCONNECT = 1;

	public HomeCloudConnectTask(Context context, ApiConfig apicfg,String account,String pwd,int actType) {
		super(context, apicfg);
		ctx=context;
		isDialog=false;
		this.account = account;
		this.pwd = pwd;
		this.actType = actType;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		// -1 is the result for a disconnect and for a skipped connect. No case in onPostExecute
		// handles -1, so nothing happens on the UI thread.
		int returnValue=-1;
		
		if(actType==TYPE_DISCONNECT){
			int reason=0;
			HomeCloudSDK.sdk_deinit(reason);
		} else if(actType==TYPE_CONNECT){
			if(this.sdkConnect){
				// A non-null tunnel_lport_ssl means a tunnel is already up, so it is deinitialised
				// before the connection is made again.
				if(HomeCloudSDK.tunnel_lport_ssl!=null){
					//重設主機
					HomeCloudSDK.sdk_deinit(0); 
				} 
				// The port is checked again after the deinit. If it is still set, 1 is returned
				// and the existing tunnel port is reused without calling homeBoxConnect.
				if(HomeCloudSDK.tunnel_lport_ssl==null){
					returnValue = new HomeLoginHandler(this.context.getApplicationContext(),ASUSWebstorage.areaGUID,null,null).homeBoxConnect();
				} else {
					returnValue=1;
				}
			} else {
				//非getway才可以連線
				if (!isGetwayConnection()){
					HomeLoginHandler loginHomeHandler = new HomeLoginHandler(this.context.getApplicationContext(),ASUSWebstorage.areaGUID,null,null);
					returnValue=loginHomeHandler.homeBoxConnect();
				}
			}
		}
		publishProgress(100);
		return returnValue;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(_mdialog!=null){
			try {
				_mdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Integer result) {

		switch (result) {
		case 1:
			// The config stored under "0" is read, its relay is rewritten to the SDK's local SSL
			// port, and it is saved back under the same key.
			ASUSWebstorage.saveApiCfg("0", HomeCloudUtil.changeHomeBoxRelayBySDK(ASUSWebstorage.getApiCfg("0"), HomeCloudSDK.tunnel_lport_ssl));
			break;
		case 2:
			{
				// Code 2 clears the logged-in state: the flag, the cached config, the account
				// settings and, when a context is present, the play list, the stored account
				// record and the saved config preferences.
				ASUSWebstorage.logoutflg = true;
				AreaApiConfig.apicfgmap.remove("0"); 
				ASUSWebstorage.accSetting = null;
				// Without a context the application object and the database cannot be reached, so
				// only the static state above is cleared.
				if(ctx!=null){
					((ASUSWebstorage)ctx.getApplicationContext()).playList=null;
					((ASUSWebstorage)ctx.getApplicationContext()).playIdx=-1;
					//清空資料庫和記錄
					AccInfoHelper.removeAccInfo(ctx);
					ASUSWebstorage.clearApiCfgPreferences();
				}
			}
			break;
		case 3:	//無效連線
			// Each dialog is wrapped in a try block because showing it can throw, for example when
			// the context is no longer valid, and that failure is ignored.
			try {
				ADialog.showMessage(
						this.ctx,
						this.ctx.getString(R.string.dialog_buildtunnel_fail_login_title),
						this.ctx.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));	
			} catch (Exception e) {
			}
			break;
		case 4:	//無主機
			try {
				ADialog.showMessage(
						this.ctx,
						this.ctx.getString(R.string.dialog_buildtunnel_fail_login_title),
						this.ctx.getString(R.string.dialog_buildtunnel_fail_nohost_mesg));
				
			} catch (Exception e) {
			}
			break;
		case 5:	//主機離線
			try {
				ADialog.showMessage(
						this.ctx,
						this.ctx.getString(R.string.dialog_buildtunnel_fail_login_title),
						this.ctx.getString(R.string.dialog_buildtunnel_fail_hostoffline_mesg));

			} catch (Exception e) {
			}
			break;

		}
	}
	
	public void setHomeLoginListener(HomeLoginCallbackListener listener) {
		this.homeListener = listener;
	}
	

	
	//確認是否為中繼連線
	@SuppressWarnings("deprecation")
	private boolean isGetwayConnection(){
		boolean flg=false;
		// With no gateway configured the probe is skipped and false is returned, so the caller
		// goes on to connect directly.
		if(this.apicfg !=null && this.apicfg.ServiceGateway!=null && this.apicfg.ServiceGateway.length()>0){
			MyHttpClient client = new MyHttpClient();
			try {
				Log.e("HomeCloudConnectTask","GetWayCheck");
				HttpParams httpParameters = new BasicHttpParams();
	            // Both the connect timeout and the read timeout are 3000 ms, so an unreachable
	            // gateway delays the connect by only a few seconds.
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);  
	            HttpConnectionParams.setSoTimeout(httpParameters, 3000);  
	            client.setParams(httpParameters);
	            HttpPost httpPost = new HttpPost("https://"+this.apicfg.ServiceGateway);
	            
	            HttpResponse httpresponse = client.execute(httpPost);
				
	            HttpEntity temp = httpresponse.getEntity();
	            // status stays -1 when the response has no entity. So a 200 reply with no body
	            // still counts as not reachable, and the connect goes ahead.
	            int status = -1;
	            if(temp!=null){
	            	status = httpresponse.getStatusLine().getStatusCode();
	            }
	            
	            // The connection manager is shut down on both the success path and the exception
	            // path, so each probe releases its client.
	            client.getConnectionManager().shutdown();
	            
	            if(status==HttpStatus.SC_OK)
	            	flg=true;
			} catch (Exception e) {
				e.printStackTrace();
				client.getConnectionManager().shutdown();
			}
		}
		return flg;
	}
}
