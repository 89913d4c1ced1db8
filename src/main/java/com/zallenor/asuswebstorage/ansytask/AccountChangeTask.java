/*
 * Switches the active storage service to the chosen account on a background thread and reports the
 * outcome on the UI thread through the integer status field. For a home cloud account whose cached
 * gateway is accepted, it only posts a SwitchEvent. Otherwise it runs the device manager chain
 * getservicearea, login and listprofile, logging each call, and then connects to the box, waking
 * it first when needed. For a public cloud account it restores the default web storage config.
 * onPostExecute maps status to an error dialog, account cleanup, or a menu refresh and sync.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.content.Context;

import com.brireria.homecloud.HomeCloudApi;
import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.homecloud.LoginData;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.homecloud.OmniLogHandler;
import com.brireria.homecloud.Profile;
import com.brireria.homecloud.Utils;
import com.brireria.webstorage.console.AccountItem;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.brireria.webstorage.event.LoadingEvent;
import com.brireria.webstorage.event.RefreshMenuEvent;
import com.brireria.webstorage.event.SwitchEvent;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.handler.HomeLoginHandler;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;

public class AccountChangeTask extends BaseAsyncTask {

	public static final String TAG = AccountChangeTask.class.getSimpleName();
	private String deviceId;
	private AccountItem accountItem;
	private LanHomeCloudCallback lanCallback;
	private NatHomecloudCallback natCallback;

	boolean isSuccess = true;

	public AccountChangeTask(Context context, ApiConfig config,
			AccountItem accountItem, LanHomeCloudCallback lanCallback,
			NatHomecloudCallback natCallback) {
		this.context = context;
		this.apiConfig = config;
		// -9999 is overwritten with -1 as soon as doInBackground starts, so onPostExecute takes
		// its default branch whenever no step stores another code.
		status = -9999;
		usedDialog = false;
		this.accountItem = accountItem;
		deviceId = accountItem.id;
		this.lanCallback = lanCallback;
		this.natCallback = natCallback;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Every early return and the exception handler leave the last stored code here; the
		// SwitchEvent return, an account not in OK status, no matching profile and a non-zero
		// listprofile status all keep -1.
		status = -1;
		try {
			LoadingEvent loading = new LoadingEvent(true);
			loading.title = String.format(
					context.getString(R.string.dialog_service_switching_title),
					accountItem.name);
			loading.message = context
					.getString(R.string.dialog_service_switching_message);

			if (accountItem.isHomeCloud) {
				final String deviceId = accountItem.id;

				if (accountItem.status == AccountItem.ServiceStatus.OK) {
					// When a cached address exists for this device and isGetwayConnection accepts
					// its gateway, the switch is handed to the SwitchEvent subscriber with the
					// cached port and the device manager calls below are skipped.
					HomeIP ip = ASUSWebstorage.homeUrlMap.get(deviceId);
					if (ip != null
							&& HomeCloudApi.isGetwayConnection(ip.getGateway())) {
						SwitchEvent switchEvent = new SwitchEvent();
						switchEvent.userId = apiConfig.userid;
						switchEvent.deviceId = this.deviceId;
						switchEvent.deviceName = accountItem.name;
						switchEvent.port = ip.port;
						EventBus.getDefault().post(switchEvent);
						return null;
					}

					// Each device manager call below takes a timestamp just before it and passes
					// it with the response status to homecloudLog.
					OmniLogHandler.reset();
					final String returnTime = Utils.createOmniUtilsTime();
					final String devicemanagerhost = accountItem.area
							.getDevicemanagerhost();
					final HomeCloudApi.GetserviceareaReturn returnForGetservicearea = HomeCloudApi
							.do_getservicearea(devicemanagerhost, apiConfig.userid,
									apiConfig.orgPwd);
					OmniLogHandler.homecloudLog(returnTime, "getservicearea",
							returnForGetservicearea.response_status,
							apiConfig.deviceId, apiConfig.userid);

					// Each failed step copies its handler_status into status and stops, so
					// onPostExecute acts on that code.
					if (!returnForGetservicearea.success) {
						status = returnForGetservicearea.handler_status;
						return null;
					}
					String serviceLoginTime = Utils.createOmniUtilsTime();

					final HomeCloudApi.LoginReturn result = HomeCloudApi
							.do_login(devicemanagerhost, apiConfig.userid,
									apiConfig.orgPwd, ApiCookies.sid,
									ApiCookies.macaddr);
					OmniLogHandler.homecloudLog(serviceLoginTime, "login",
							result.response_status, apiConfig.deviceId,
							apiConfig.userid);

					if (!result.success) {
						status = result.handler_status;
						return null;
					}

					// Only the first login entry is used; its relay, STUN and TURN lists and
					// device credentials go into static HomeCloudSDK fields, shared process-wide
					// and set before any homeBoxConnect call below.
					LoginData loginData = result.loginDataList.get(0);
					HomeCloudSDK.SIP_SERVERS = loginData.getRelayInfos();
					HomeCloudSDK.STUN_SERVERS = loginData.getStunInfos();
					HomeCloudSDK.TURN_SERVERS = loginData.getTurnInfos();
					HomeCloudSDK.DEVICE_ID = loginData.getDeviceid()
							+ "@aaerelay.asuscomm.com";
					HomeCloudSDK.DEVICE_PWD = loginData.getDeviceticket();

					String listprofileTime = Utils.createOmniUtilsTime();
					// listProfile方法
					// 此方法為顯示可用的設備
					final HomeCloudApi.ListprofileReturn listprofileResult = HomeCloudApi
							.do_listprofile(devicemanagerhost, loginData
									.getCusid(), loginData.getUserticket(),
									loginData.getDeviceticket(),
									accountItem.area.getAreaguid());
					OmniLogHandler.homecloudLog(listprofileTime, "listprofile",
							listprofileResult.response_status,
							apiConfig.deviceId, apiConfig.userid);

					if (!listprofileResult.success) {
						status = listprofileResult.handler_status;
						return null;
					}
					HashMap<String, Object> map = listprofileResult.listProfiles;
					// The map carries its status as a String under "status"; a non-numeric value
					// throws NumberFormatException, which the outer catch swallows with status
					// still -1.
					if (Integer.parseInt((String) map.get("status")) == 0) {
						List<Profile> profileList = (List<Profile>) map
								.get("profiles");
						for (Profile profile : profileList) {
							// Only the profile whose device id equals the account's area guid
							// counts: devicestatus "2" connects at once, "4" triggers a wakeup,
							// and any other value sets status 5, the host-offline dialog.
							if (profile.getDeviceId()
									.equals(accountItem.area.areaguid)) {
								if (profile.getDevicestatus().equals("2")) {
									status = new HomeLoginHandler(context
											.getApplicationContext(), deviceId,
											lanCallback, natCallback)
											.homeBoxConnect();
									return null;
								} else if (profile.getDevicestatus().equals("4")) {
									LoadingEvent event = new LoadingEvent(false);
									event.isChange = true;
									event.message = context
											.getString(R.string.dialog_service_switching_message_wakeup_now);
									String startTime = Utils
											.createOmniUtilsTime();

									HomeCloudApi.WakeupdeviceReturn wakeupdeviceResult = HomeCloudApi
											.do_wakeupdevice(
													devicemanagerhost,
													loginData.getCusid(),
													loginData.getDeviceticket(),
													loginData.getDeviceid(),
													accountItem.area
															.getAreaguid());
									OmniLogHandler
											.homecloudLog(startTime,
													"wakeupdevice",
													wakeupdeviceResult.response_status,
													apiConfig.deviceId,
													apiConfig.userid);

									if (!wakeupdeviceResult.success) {
										status = wakeupdeviceResult.handler_status;
										return null;
									}
									// Set before waiting so that, if no poll sees devicestatus
									// "2", onPostExecute shows the wakeup-failed dialog.
									status = 7;
									try {
										// Polling waits 30 s, then checks up to six more times at
										// 5 s intervals, so the box gets at most about 60 s to
										// come up; each sleep blocks this background thread.
										Thread.sleep(30000);
										if (reListprofile(
												devicemanagerhost,
												loginData, accountItem.area
														.getAreaguid())) {
											status = new HomeLoginHandler(
													context
															.getApplicationContext(),
													deviceId, lanCallback,
													natCallback)
													.homeBoxConnect();
											// This break leaves the profile loop instead of
											// returning, so control reaches the final return null
											// with the same effect.
											break;
										} else {
											for (int i = 0; i < 6; i++) {
												Thread.sleep(1000 * 5);
												if (reListprofile(
														devicemanagerhost,
														loginData,
														accountItem.area
																.getAreaguid())) {
													status = new HomeLoginHandler(
															context
																	.getApplicationContext(),
															deviceId,
															lanCallback,
															natCallback)
															.homeBoxConnect();
													break;
												}
											}
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									return null;
								} else {
									status = 5;
								}
								break;
							}
						}
					}
				} else {
					isSuccess = false;
				}
			} else { // Switch To Public Cloud
				// onPostExecute then takes its default branch, refreshing the menu and starting a
				// sync with the config stored under "0".
				ASUSWebstorage.setWebstorageDefaultConfig();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Repeats listprofile with the earlier login tickets and returns true only when the call
	 * succeeds, its map status parses to 0 and the profile for the account's area guid reports
	 * devicestatus "2". A non-numeric status throws to the caller, where the outer catch ends the
	 * task.
	 */
	public boolean reListprofile(String devicemanagerhost, LoginData loginData,
			String areaId) {
		final HomeCloudApi.ListprofileReturn listprofileResult = HomeCloudApi
				.do_listprofile(devicemanagerhost, loginData.getCusid(),
						loginData.getUserticket(), loginData.getDeviceticket(),
						areaId);

		if (listprofileResult.success) {
			HashMap<String, Object> map = listprofileResult.listProfiles;
			if (Integer.parseInt((String) map.get("status")) == 0) {
				List<Profile> profileList = (List<Profile>) map.get("profiles");
				for (Profile profile : profileList) {
					if (profile.getDeviceId()
							.equals(accountItem.area.areaguid)) {
						if (profile.getDevicestatus().equals("2"))
							return true;
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Codes 3, 4, 5 and 7 show an error dialog with a matching message; code 2 clears the
		// stored account and playlist before logging.
		switch (status) {
		case 3:
			showErrorDialog(context
					.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));
			break;
		case 4:
			showErrorDialog(context
					.getString(R.string.dialog_buildtunnel_fail_nohost_mesg));
			break;
		case 5:
			showErrorDialog(context
					.getString(R.string.dialog_buildtunnel_fail_hostoffline_mesg));
			break;
		case 2:
			ASUSWebstorage.setAccSetting(null);
			if (context != null) {
				((ASUSWebstorage) context.getApplicationContext()).playList = null;
				((ASUSWebstorage) context.getApplicationContext()).playIdx = -1;
				AwsAccountHelper.removeAccount(ASUSWebstorage.applicationContext);
			}
			// The logged device string has an empty IP slot, giving "[][<deviceId>]", the same
			// shape showErrorDialog builds.
			String deviceIP = "" + "[" + "" + "][" + deviceId + "]";
			OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(),
					OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish",
					OmniLogHandler.login_finish_return, apiConfig.userid,
					deviceIP);
			break;
		case 7:
			showErrorDialog(context
					.getString(R.string.dialog_service_switching_message_wakeup_failed));
			break;
		default:
			// Home cloud items end with no UI action here, including the SwitchEvent path.
			if (!accountItem.isHomeCloud) {
				EventBus.getDefault().post(new RefreshMenuEvent(accountItem));
				GoMySyncTask gomySyncTask = new GoMySyncTask(context,
						ASUSWebstorage.getApiCfg("0"), true, true, true);
				gomySyncTask.execute((Void[]) null);
			}
			break;
		}
	}

	/**
	 * Shows a cannot-connect dialog titled with the account name, then writes the LoginFinish log
	 * entry; any exception is swallowed, so a failed dialog also skips the log.
	 */
	public void showErrorDialog(String message) {
		try {
			String ip = "";
			String title = String.format(
					context.getString(R.string.dialog_service_switching_title_cannot_connect),
					accountItem.name);
			AlertDialogComponent.showMessage(context, title, message);
			String deviceIP = ip + "[" + "" + "][" + deviceId + "]";
			OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(),
					OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish",
					OmniLogHandler.login_finish_return, apiConfig.userid,
					deviceIP);
		} catch (Exception e) {
		}
	}

}
