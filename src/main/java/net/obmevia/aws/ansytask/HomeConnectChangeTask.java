/*
 * Reconnects to a home device in the background and reports failures to the user. doInBackground
 * waits one second and then hands the connection to HomeLoginHandler. onPostExecute turns the
 * returned code into an error dialog.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.brireria.webstorage.util.ADialog;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.HomeLoginHandler;

public class HomeConnectChangeTask extends AWSBaseAsynTask {
	boolean isSuccess = true;
	private ApiConfig apicfg;
	private LanHomeCloudCallback lanCallback;
	private NatHomecloudCallback natCallback;
	private String deviceId;
	private Context ctx;
	
	public HomeConnectChangeTask(Context context, ApiConfig apicfg, String deviceId, LanHomeCloudCallback lanCallback, NatHomecloudCallback natCallback){
		super(context, apicfg);
		this.ctx = context;
		this.isDialog = false;		
		this.apicfg = apicfg;
		this.deviceId = deviceId;
		this.lanCallback = lanCallback;	
		this.natCallback = natCallback;
	}	
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		int result = -1;
        try
        {
            // The one-second pause comes before the connection attempt. An interrupt only prints
            // the stack trace, and the connection attempt still runs.
            Thread.sleep(1000L);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
		// Any exception from the handler leaves the result at -1, which shows no dialog.
		try {
			HomeLoginHandler handler = new HomeLoginHandler(context.getApplicationContext(), deviceId, lanCallback,natCallback);
			result =  handler.homeBoxConnect();
			publishProgress(100);
		}catch (Exception ce) {

		}
		return result;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();	
	}
	
	@Override 
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Codes 2 to 5 each show a login-failure title with their own message: authentication,
		// disconnection, no host, or host offline. Each call is wrapped so that a dialog error
		// cannot escape onPostExecute, and any other code, such as success, shows nothing.
		switch (result) {
		case 2:
			try{
				ADialog.showMessage(ctx, ctx.getString(R.string.dialog_buildtunnel_fail_login_title), ctx.getString(R.string.dialog_buildtunnel_fail_auth_mesg));
			}catch (Exception e) {

			}
			break;
		case 3:
			try{
				ADialog.showMessage(ctx, ctx.getString(R.string.dialog_buildtunnel_fail_login_title), ctx.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));
			}catch (Exception e) {

			}
			break;
		case 4:
			try{
				ADialog.showMessage(ctx, ctx.getString(R.string.dialog_buildtunnel_fail_login_title), ctx.getString(R.string.dialog_buildtunnel_fail_nohost_mesg));
			}catch (Exception e) {

			}
			break;
		case 5:
			try{
				ADialog.showMessage(ctx, ctx.getString(R.string.dialog_buildtunnel_fail_login_title), ctx.getString(R.string.dialog_buildtunnel_fail_hostoffline_mesg));
			}catch (Exception e) {

			}
			break;

		}
	}
	
}
