/*
 * Reacts to tunnel events from the native library, delivered through NatHomecloudCallback. Every
 * event first records its NAT and tunnel types in OmniLogHandler fields, then the event code
 * decides what follows. 60100 logs and immediately opens a tunnel for the same instance. 60104
 * passes the tunnel's details to HomeCloudUtil.callSuccess in a background task and may start an
 * auto-upload. 60101 and 60105 log a LoginFinish result of 7 or 8, and 60105 also deinitialises
 * its instance; other codes are ignored.
 */
package com.brireria.homecloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brireria.webstorage.event.SwitchEvent;
import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ansytask.HomeCloudAutoUploadTask;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;

import net.obmevia.aws.api.ApiConfig;

public class NatCallbackFunc implements NatListener {
	public Context context;
	/**
	 * Read only after a 60104 event succeeds, so it needs to be set before that event arrives.
	 */
	public boolean isAutoUpload;


	public NatCallbackFunc(Context context) {
		this.context = context;
	}
	
	@Override
	public void callback(NatHomecloudCallback callback) {	
		int event_code = callback.event_code;
		int status_code = callback.status_code;
		String event_text = callback.event_text;
		String deviceId = callback.deviceId;
		Log.i("event_code", "inst_id:"+callback.inst_id+" ,event_code:"+event_code);
		
		//nat_type
		OmniLogHandler.SKUNUmber = callback.nat_type+"";
		//tnl_type
		OmniLogHandler.X_Ver = callback.tnl_type+"";
		// Prefix attached to each log entry: an empty pair of brackets, then the device id, status
		// code and status text, each in brackets.
		String omniLog = "[]" + "[" + deviceId + "]" + "[" + callback.status_code + "]" + "[" + callback.status_text + "]";
		switch (event_code)
		{
			case 60100:
				OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "natinit", 60100, callback.deviceId, callback.userId, omniLog);
				// The makecall is chained to this event, so the caller only needs connect; the
				// resulting 60104 or 60105 comes back through this same method.
				HomeCloudSDK.sdk_makecall(callback.userId, callback.deviceId, callback.inst_id);
				
				break;
			case 60101:
				// Stored in the shared static field so that the LoginFinish entry logged next
				// carries 7.
				OmniLogHandler.login_finish_return = 7;
				OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "natinit", 60101, callback.deviceId, callback.userId, omniLog);
				OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, callback.userId, omniLog);
				break;
			case 60104:
	        	OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "makecall", 60104, callback.deviceId, callback.userId, omniLog);
				final String session_id = callback.session_id;
	            final SwitchEvent se = new SwitchEvent();
	            se.userId = callback.userId;
	            se.deviceId = callback.deviceId;
	            se.deviceName = callback.deviceName;
	            se.accessCode = callback.accessCode;
	            // The ssl port sdk_makecall chose for this callback's own instance.
	            se.port = HomeCloudSDK.LOCAL_PORTS[callback.inst_id - 1][0];
	            se.isNew = true;

				Log.i("NatCallbackFunc", "nat success");
				// callSuccess runs on a background thread, and onPostExecute then runs on the main
				// thread, where the upload task is started.
				new AsyncTask<Void, Void, LoginHandler.AAAStatus>() {

				 @Override
				 protected LoginHandler.AAAStatus doInBackground(Void... params) {
					return HomeCloudUtil.callSuccess(context, se);
				 }

				 @Override
				 protected void onPostExecute(LoginHandler.AAAStatus aaaStatus) {
					 Log.i("NatCallbackFunc", "AAAStatus" + aaaStatus.getInt());
					 // The upload starts only when the status is OK and isAutoUpload is set, using
					 // the config stored for this user and device.
					 if (aaaStatus == LoginHandler.AAAStatus.OK && isAutoUpload)
					 {
						ApiConfig config =  AwsConfigHelper.getConfig(se.userId,se.deviceId);
						new HomeCloudAutoUploadTask(context, config).execute();
					 }
					 // Logged in every outcome with whatever login_finish_return currently holds,
					 // because this branch never sets that field.
					 OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, se.userId, "");

				 }
	    	  }.execute();

			break;
			case 60105:
				OmniLogHandler.login_finish_return = 8;
				OmniLogHandler.homecloudLog(OmniLogHandler.logStartTime, "makecall", 60105, callback.deviceId, callback.userId, omniLog);
				OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, callback.userId, omniLog);

				Log.i("nat","call deinit- inst_id:"+callback.inst_id);
				final String session_id2 = callback.session_id;
				// A nonzero inst_id removes only this instance, on a thread of its own; an inst_id
				// of 0 would tear down every instance.
				HomeCloudSDK.sdk_deinit(callback.inst_id);

				break;
		    default:
			break;
		}
	}
}
