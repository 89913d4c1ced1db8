/*
 * Connects to a home device in the background and decides whether photo upload can start.
 * doInBackground first tries a gateway cached for the device. If that gateway is reachable it
 * returns 111, and onPostExecute then starts HomeCloudAutoUploadTask. Otherwise it looks up the
 * service area, logs in and lists profiles against devicemanagerhost, then connects, wakes the
 * device or gives up according to the status the device reports. The integer result is the only
 * thing passed to onPostExecute.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.util.Log;

import com.brireria.homecloud.HomeCloudApi;
import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.homecloud.LoginData;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.homecloud.OmniLogHandler;
import com.brireria.homecloud.Profile;
import com.brireria.homecloud.Utils;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.HomeLoginHandler;

public class HomeCloudConnectAndUploadTask extends AWSBaseAsynTask {
	boolean isSuccess = true;
	private ApiConfig apicfg;
	private LanHomeCloudCallback lanCallback;
	private NatHomecloudCallback natCallback;
	private String deviceId;
	private String accessCode;
	private Context ctx;
	private String devicemanagerhost;

	public HomeCloudConnectAndUploadTask(Context context, ApiConfig apicfg, String devicemanagerhost, String deviceId, String accessCode, LanHomeCloudCallback lanCallback, NatHomecloudCallback natCallback){
		super(context, apicfg);
		this.ctx = context;
		this.isDialog = false;
		this.devicemanagerhost = devicemanagerhost;
		this.apicfg = apicfg;
		this.deviceId = deviceId;
		this.accessCode = accessCode;
		this.lanCallback = lanCallback;
		this.natCallback = natCallback;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		publishProgress(0);
		// -1 stays the result when no profile matches deviceId, when the list status is non-zero,
		// or when any exception reaches the empty catch; onPostExecute takes no action for -1.
		int result = -1;
		try {
			// A reachable cached gateway skips the whole login sequence. This early return also
			// skips the final publishProgress(100).
			HomeIP homeip =  ASUSWebstorage.homeUrlMap.get(deviceId);
			if(homeip!=null) {
				boolean isConnection = HomeCloudApi.isGetwayConnection(homeip.getGateway());
				if (isConnection) {
					return 111;
				}
			}

			OmniLogHandler.reset();
			String getservicearea_startTime = Utils.createOmniUtilsTime();
			HomeCloudApi.GetserviceareaReturn areaReturn = HomeCloudApi.do_getservicearea(devicemanagerhost, apicfg.userid, apicfg.orgPwd);
			OmniLogHandler.homecloudLog(getservicearea_startTime, "getservicearea", areaReturn.response_status, apicfg.deviceId, apicfg.userid);
			// Each of the three server steps stops at its first failure and returns that step's
			// handler_status as the task result.
			if(!areaReturn.success) {
				publishProgress(100);
				return areaReturn.handler_status;
			}

			String login_startTime = Utils.createOmniUtilsTime();
			HomeCloudApi.LoginReturn loginReturn = HomeCloudApi.do_login(devicemanagerhost, apicfg.userid, apicfg.orgPwd, ApiCookies.sid, ApiCookies.macaddr);
			OmniLogHandler.homecloudLog(login_startTime, "login", loginReturn.response_status, apicfg.deviceId, apicfg.userid);
			if(!loginReturn.success) {
				publishProgress(100);
				return loginReturn.handler_status;
			}

			// Only the first login entry is used. Its relay, STUN and TURN lists and its device id
			// and ticket are written into static HomeCloudSDK fields before any homeBoxConnect
			// call below.
			LoginData loginData = loginReturn.loginDataList.get(0);
			HomeCloudSDK.SIP_SERVERS = loginData.getRelayInfos();
			HomeCloudSDK.STUN_SERVERS = loginData.getStunInfos();
			HomeCloudSDK.TURN_SERVERS = loginData.getTurnInfos();
			HomeCloudSDK.DEVICE_ID = loginData.getDeviceid()+"@sip.example";;//device id
			HomeCloudSDK.DEVICE_PWD = loginData.getDeviceticket();//device pwd

			String listprofile_startTime = Utils.createOmniUtilsTime();
			HomeCloudApi.ListprofileReturn listprofileReturn = HomeCloudApi.do_listprofile(devicemanagerhost, loginData.getCusid(), loginData.getUserticket(), loginData.getDeviceticket(), deviceId);
			OmniLogHandler.homecloudLog(listprofile_startTime, "listprofile", listprofileReturn.response_status, apicfg.deviceId, apicfg.userid);
			if(!listprofileReturn.success) {
				publishProgress(100);
				return listprofileReturn.handler_status;
			}

			HashMap listProfiles =listprofileReturn.listProfiles;
			// The status is a string held in an untyped map. A non-numeric value makes parseInt
			// throw, which leaves the result at -1.
			int do_listprofile_status = Integer.parseInt((String) listProfiles.get("status"));
			if (do_listprofile_status == 0) {
				List<Profile> profiles = (List) listProfiles.get("profiles");
				for (Profile p : profiles) {
					if(p.getDeviceId().equals(deviceId)) {
						Log.i("device status",""+p.getDevicestatus());
						// Status "2" connects at once and returns homeBoxConnect's code. Status
						// "4" starts a wake-up, and any other status gives 5.
						if (p.getDevicestatus().equals("2")) {
							HomeLoginHandler handler = new HomeLoginHandler(context.getApplicationContext(), deviceId, lanCallback, natCallback);
							result = handler.homeBoxConnect();
						} else if (p.getDevicestatus().equals("4")) {
							String wakeup_startTime = Utils.createOmniUtilsTime();
							HomeCloudApi.WakeupdeviceReturn wakeupReturn = HomeCloudApi.do_wakeupdevice(devicemanagerhost, loginData.getCusid(), loginData.getDeviceticket(), loginData.getDeviceid(), deviceId);
							OmniLogHandler.homecloudLog(wakeup_startTime, "wakeupdevice", wakeupReturn.response_status, apicfg.deviceId, apicfg.userid);
							if(!wakeupReturn.success) {
								return wakeupReturn.handler_status;
							}
							result = 7;
							try {
								// After the wake-up it waits 30 seconds and checks once. It then
								// checks up to six more times, 5 seconds apart, so the longest
								// wait is 30 + 6 × 5 = 60 seconds. If the device never reaches
								// status "2" in that time, or the sleep is interrupted, the result
								// stays 7.
								Thread.sleep(30000);
								if (reListprofile(devicemanagerhost,loginData,deviceId)) {
									HomeLoginHandler handler = new HomeLoginHandler(context.getApplicationContext(), deviceId, lanCallback, natCallback);
									result = handler.homeBoxConnect();
								} else {
									for (int i = 0; i < 6; i++) {
										Thread.sleep(5000);
										if (reListprofile(devicemanagerhost,loginData,deviceId)) {
											HomeLoginHandler handler = new HomeLoginHandler(context.getApplicationContext(), deviceId, lanCallback, natCallback);
											result = handler.homeBoxConnect();
											break;
										}
									}
								}
							}catch(InterruptedException e){
								e.printStackTrace();
							}
						} else {
							result = 5;
						}
						break;
					}
				}
			}

			publishProgress(100);
		}catch (Exception ce) {

		}
		return result;
	}

	/**
	 * Returns true only when the listing call succeeds, its status is 0 and the profile equal to
	 * the deviceId field reports status "2".
	 */
	public boolean reListprofile(String devicemanagerhost,LoginData loginData,String homeid) {
		HomeCloudApi.ListprofileReturn listprofileReturn = HomeCloudApi.do_listprofile(devicemanagerhost, loginData.getCusid(), loginData.getUserticket(), loginData.getDeviceticket() , homeid);
		if(listprofileReturn.success){
			HashMap listProfiles =listprofileReturn.listProfiles;
			int do_listprofile_status = Integer.parseInt((String) listProfiles.get("status"));
			if (do_listprofile_status == 0) {
				List<Profile> profiles = (List) listProfiles.get("profiles");
				for (Profile p : profiles) {
					if(p.getDeviceId().equals(deviceId)) {
						if (p.getDevicestatus().equals("2")) {
							return true;
						}
					}
				}

			}
		}
		return false;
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
		// Codes 2, 3, 4, 5 and 7 record a LoginFinish entry tagged with the device id. 111 chains
		// into the auto-upload task, and any other code does nothing.
		switch(result) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				String m = "[]["+deviceId+"][PhotoUpload]";
				OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(),	OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish",	OmniLogHandler.login_finish_return, apicfg.userid, m);
				break;
			case 111:
				HomeCloudAutoUploadTask task = new HomeCloudAutoUploadTask(context,apicfg);
				task.execute();
				break;
		}
	}

}
