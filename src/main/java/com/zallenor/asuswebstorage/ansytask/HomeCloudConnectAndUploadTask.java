/*
 * Signs in to a home cloud device through its device manager host and connects to it, waking the
 * device first if it is asleep. The steps run in order: get the service area, log in, load the
 * SDK's static server lists and device credentials from the first login entry, and list profiles
 * to find the one matching deviceId. Device status "2" leads straight to
 * HomeLoginHandler.homeBoxConnect. Status "4" triggers a wakeup and then polling until the device
 * reports "2". The status field holds the outcome, and onPostExecute uses it to log the login
 * finish or to start HomeCloudAutoUploadTask.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;
import android.util.Log;

import com.brireria.homecloud.HomeCloudApi;
import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.homecloud.LoginData;
import com.brireria.homecloud.OmniLogHandler;
import com.brireria.homecloud.Profile;
import com.brireria.homecloud.Utils;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.HomeLoginHandler;

import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

/**
 * Logs in to the home cloud device, wakes it up if it sleeps, and connects to it.
 */
public class HomeCloudConnectAndUploadTask extends BaseAsyncTask{
	public static final String TAG=HomeCloudConnectAndUploadTask.class.getSimpleName();
	
	private String devicemanagerhost;
	private String deviceId;
	private String accessCode;
	private com.brireria.webstorage.console.LanHomeCloudCallback lanCallback;
	private com.brireria.homecloud.NatHomecloudCallback natCallback;

	public HomeCloudConnectAndUploadTask(Context context,ApiConfig apiConfig,String devicemanagerhost,String deviceId,String accessCode
			,com.brireria.webstorage.console.LanHomeCloudCallback lanCallback,com.brireria.homecloud.NatHomecloudCallback natCallback){
		this.context=context;
		this.apiConfig=apiConfig;
		// -9999 marks the status as unset; doInBackground sets it to -1 at once.
		super.status=-9999;//not set
		super.usedDialog=false;
		this.devicemanagerhost=devicemanagerhost;
		this.deviceId=deviceId;
		this.accessCode=accessCode;
		
		this.lanCallback=lanCallback;
		this.natCallback=natCallback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		status=-1;
		try{
			String startTime;
			// A known gateway that answers sets status 111, but any later step that assigns status
			// replaces it. 111 survives only when profile listing returns a non-zero status, when
			// no profile matches, or when an exception occurs after the first three checks.
			HomeIP homeIP=ASUSWebstorage.homeUrlMap.get(deviceId);
			if(homeIP!=null){
				if(HomeCloudApi.isGetwayConnection(homeIP.getGateway()))
					status=111;
			}
			
			// The log is reset for this attempt, and each API call is timed from its own
			// startTime.
			OmniLogHandler.reset();
			startTime=Utils.createOmniUtilsTime();
			
			//1.do_getservicearea
			HomeCloudApi.GetserviceareaReturn gr=HomeCloudApi.do_getservicearea(devicemanagerhost,apiConfig.userid,apiConfig.orgPwd);
			OmniLogHandler.homecloudLog(startTime, "getservicearea", gr.response_status, apiConfig.deviceId, apiConfig.userid);
			// Every step that fails returns at once with that step's handler_status as the task
			// status.
			if(!gr.success){
				status=gr.handler_status;
				return null;
			}
			//2.do_login
			startTime=Utils.createOmniUtilsTime();
			HomeCloudApi.LoginReturn lr=HomeCloudApi.do_login(devicemanagerhost,apiConfig.userid,apiConfig.orgPwd,ApiCookies.sid,ApiCookies.macaddr);
			OmniLogHandler.homecloudLog(startTime, "login", lr.response_status, apiConfig.deviceId, apiConfig.userid);
			if(!lr.success){
				status=lr.handler_status;
				return null;	
			}
			//3.set SDK servers and device credentials, then do_listprofile
			List<LoginData> loginDataList=lr.loginDataList;
			// Only the first login entry is used; an empty list throws, and the outer catch keeps
			// the status set so far.
			LoginData loginData=loginDataList.get(0);
			
			// These SDK settings are static, so they affect every later home cloud connection in
			// the process, not just this task.
			HomeCloudSDK.SIP_SERVERS=loginData.getRelayInfos();
			HomeCloudSDK.STUN_SERVERS=loginData.getStunInfos();
			HomeCloudSDK.TURN_SERVERS=loginData.getTurnInfos();
			HomeCloudSDK.DEVICE_ID=loginData.getDeviceid()+"@aaerelay.asuscomm.com";
			HomeCloudSDK.DEVICE_PWD=loginData.getDeviceticket();
			startTime=Utils.createOmniUtilsTime();
			HomeCloudApi.ListprofileReturn listResult=HomeCloudApi.do_listprofile(devicemanagerhost, loginData.getCusid(), loginData.getUserticket(), loginData.getDeviceticket(), deviceId);
			OmniLogHandler.homecloudLog(startTime, "listprofile", listResult.response_status, apiConfig.deviceId, apiConfig.userid);
			if(!listResult.success){
				status=listResult.handler_status;
				return null;
			}
			HashMap<String,Object> listProfiles=listResult.listProfiles;
			//check the devicestatus of the matching profile
			if(Integer.parseInt((String)listProfiles.get("status"))==0){//success
				
				List<Profile> profiles=(List<Profile>)listProfiles.get("profiles");
				for(Profile profile:profiles){
					// Only the profile whose id matches deviceId is looked at; the task returns
					// inside this branch, so no other profile is looked at after it.
					if(profile.getDeviceId().equals(deviceId)){
						Log.i("device status", ""+profile.getDevicestatus());
						if(profile.getDevicestatus().equals("2")){//already Connect
							HomeLoginHandler homeLoginHandler=new HomeLoginHandler(context.getApplicationContext(), deviceId,lanCallback,natCallback);
							// homeBoxConnect's result becomes the status that onPostExecute
							// checks.
							status=homeLoginHandler.homeBoxConnect();
							return null;
						}else{
							if(profile.getDevicestatus().equals("4")){//Sleep,wakup
								startTime=Utils.createOmniUtilsTime();
								HomeCloudApi.WakeupdeviceReturn wr=HomeCloudApi.do_wakeupdevice(devicemanagerhost, loginData.getCusid(), loginData.getDeviceticket(),loginData.getDeviceid(), deviceId);
								OmniLogHandler.homecloudLog(startTime, "wakeupdevice", wr.response_status, apiConfig.deviceId, apiConfig.userid);
								if(wr.success){
									// 7 remains the result if polling never sees the device reach
									// status "2".
									status=7;
									//Wakup sleep Homecloud,sleep 30seconds, and try to login
									try {
										// The wait is 30 s followed by up to six checks 5 s apart,
										// so the task waits at most about 60 s plus call time
										// before giving up.
										Thread.sleep(30000);
										if(reListprofile(devicemanagerhost, loginData, deviceId)){
											HomeLoginHandler homeLoginHandler=new HomeLoginHandler(context.getApplicationContext(), deviceId,lanCallback,natCallback);
											status=homeLoginHandler.homeBoxConnect();
											return null;
										}
										for(int i=0;i<6;i++){
											Thread.sleep(5000);
											if(reListprofile(devicemanagerhost, loginData, deviceId)){
												HomeLoginHandler homeLoginHandler=new HomeLoginHandler(context.getApplicationContext(), deviceId,lanCallback,natCallback);
												status=homeLoginHandler.homeBoxConnect();
												return null;
											}
										}
										return null;
									} catch (InterruptedException e) {
										e.printStackTrace();
										return null;
									}
								}else{
									status=wr.handler_status;
									return null;
								}
							}
						}
						// 5 is reached only when the matching device is in neither state "2" nor
						// state "4".
						status=5;
						return null;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The login-finish log is written only for these statuses; the name is built as "[]" + "["
		// + deviceId + "]" + "[PhotoUpload]".
		if(status==2||status==3||status==4||status==5||status==7){
			String time=Utils.createOmniUtilsTime();
			String name="[]"+"["+deviceId+"]"+"[PhotoUpload]";
			OmniLogHandler.homecloudLog(time, OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, apiConfig.userid, name);
		}
		// 111 means the gateway answered and no later step changed status, so photo auto-upload
		// starts directly.
		if(status==111){
			(new HomeCloudAutoUploadTask(context,apiConfig)).execute();
		}
	}
	/**
	 * Returns true only when the listing succeeds with status "0" and the profile matching
	 * deviceId reports "2"; any other result gives false, and an unparsable status throws to the
	 * caller.
	 */
	private boolean reListprofile(String devicemanagerhost, LoginData loginData,String deviceId) {
		HomeCloudApi.ListprofileReturn listResult=HomeCloudApi.do_listprofile(devicemanagerhost, loginData.getCusid(), loginData.getUserticket(), loginData.getDeviceticket(), deviceId);
		boolean turen=false;
		if(listResult.success){
			HashMap<String,Object> listProfiles=listResult.listProfiles;
			if(Integer.parseInt((String)listProfiles.get("status"))==0){
				List<Profile> profiles=(List<Profile>)listProfiles.get("profiles");
				for(Profile profile:profiles){
					if(profile.getDeviceId().equals(deviceId))
						if(profile.getDevicestatus().equals("2")){//already Connect!
							turen=true;
							break;
						}		
				}
			}
		}
		return turen;
	}
}
