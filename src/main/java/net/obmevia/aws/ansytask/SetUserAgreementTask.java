/*
 * Reports the user's agreement choice to the service gateway from a background thread.
 * doInBackground builds a device identifier, joins it with the product name and serial into one
 * string, sends that with the user id and flag as a SetUserAgreementRequest, and only logs the
 * returned status. A failed gateway call is caught inside, so the task returns 1 unless building
 * the request itself throws.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.SetUserAgreementRequest;
import net.obmevia.aws.api.entity.SetUserAgreementResponse;

public class SetUserAgreementTask extends AWSBaseBaseAsynTask {

	ApiConfig apicfg;
	Context context;
	boolean isagreed=false;
	public SetUserAgreementTask(Context context,ApiConfig apicfg, boolean isagreed) {
		super();
		this.context=context;
		this.apicfg = apicfg;
		this.isagreed=isagreed;
	}
	@Override
	protected Integer doInBackground(Void... args0) {
		int rtn = 0;
		try{
			String deviceid="";
			// From API 23 the serial is used; below that the telephony device id is read, with
			// getMacAddress as the fallback when it is empty.
			if(Build.VERSION.SDK_INT>=23){
				deviceid=Build.SERIAL;
			}else{
				TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceid=tm.getDeviceId();
				if( StringUtil.isEmpty(deviceid)){
					deviceid=ASUSWebstorage.getMacAddress(context);
				}
			}
			// Example: product p, serial s and device id d give p|s|d; from API 23 the serial
			// appears twice, as p|s|s.
			String eigenvalue = Build.PRODUCT + "|" +  Build.SERIAL + "|" + deviceid;
			SetUserAgreementRequest request = new SetUserAgreementRequest(apicfg.userid, eigenvalue,
					"Intel" + "  " + "MPM", "1.0", isagreed);
			ServiceGatewayApi sgw = new ServiceGatewayApi(
					apicfg.ServiceGateway, "https://gateway.cloudstore.example/api/",
					apicfg.isPrivate);
			// Nested so a failed gateway call is only printed and rtn still becomes 1 below.
			try {
				SetUserAgreementResponse response = sgw.SetUserAgreement(request);
				Log.i("SetUserAgreementResponse",response.getStatus()+"");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			rtn=1;
		}catch(Exception e){
			rtn = 0;
		}

		return rtn;
	}
}
