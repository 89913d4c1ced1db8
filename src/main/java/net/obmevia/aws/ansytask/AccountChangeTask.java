/*
 * Switches the app to another account and reports the result through EventBus events and dialogs.
 * A loading overlay titled with the account name is posted first. A non-home-cloud account only
 * gets the default webstorage config, and onPostExecute then refreshes the menu and starts a sync.
 * A home cloud account with status OK either reuses a cached gateway by posting a SwitchEvent, or
 * runs getservicearea, login and listprofile against the device manager host. It then connects to,
 * wakes or rejects the box according to its profile status. onPostExecute maps the result codes 2,
 * 3, 4, 5 and 7 to a login-finish cleanup or an error dialog. reListprofile repeats the profile
 * check while polling a box that is waking up.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;
import android.content.res.Resources;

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
import com.brireria.webstorage.db.AccountsHelper;
import com.brireria.webstorage.event.LoadingEvent;
import com.brireria.webstorage.event.RefreshMenuEvent;
import com.brireria.webstorage.event.SwitchEvent;
import com.brireria.webstorage.util.ADialog;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.handler.HomeLoginHandler;

public class AccountChangeTask extends AWSBaseAsynTask {
	boolean isSuccess = true;
	private Context ctx;
	private ApiConfig apicfg;
	private AccountItem accountItem;
	private String deviceId;
	private NatHomecloudCallback natCallback;
	private LanHomeCloudCallback lanCallback;
	public AccountChangeTask(Context context, ApiConfig apicfg, AccountItem accountItem, LanHomeCloudCallback lanCallback, NatHomecloudCallback natCallback) {
		super(context, apicfg);
		ctx = context;
		isDialog = false;
		this.apicfg = apicfg;
		this.accountItem = accountItem;
		// The account id serves as the device id in the SwitchEvent and in the log message
		// "[][id]".
		this.deviceId = accountItem.id;
		this.lanCallback = lanCallback;
		this.natCallback = natCallback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// -1 is both the result when nothing more is needed and the result after an exception,
		// whose catch clears the loading overlay. onPostExecute sends both to its default branch,
		// which does nothing for a home cloud account.
		int rtn = -1;

		try {
			publishProgress(0);
			LoadingEvent loadEvent = new LoadingEvent(true);
			loadEvent.title = String.format(
					context.getResources().getString(
							R.string.dialog_service_switching_title),
					accountItem.name);
			loadEvent.message = context
					.getResources()
					.getString(
							R.string.dialog_service_switching_message);
			EventBus.getDefault().post(loadEvent);
			if (accountItem.isHomeCloud) { // homecloud
				String homeid = accountItem.id;

				// Any other status clears the overlay and keeps rtn at -1.
				if (accountItem.status == AccountItem.ServiceStatus.OK) {

					// When a HomeIP is cached for this home and its gateway answers, no new login
					// is made. The cached port goes out in a SwitchEvent, and -1 leaves
					// onPostExecute with nothing to do.
					HomeIP homeip = ASUSWebstorage.homeUrlMap.get(homeid);

					//当已连接时
					if (homeip != null
							&& HomeCloudApi.isGetwayConnection(homeip.getGateway())) {

						SwitchEvent event = new SwitchEvent();
						event.userId = apicfg.userid;
						event.deviceId = deviceId;
						event.deviceName = accountItem.name;
						event.port = homeip.port;
						EventBus.getDefault().post(event);
						publishProgress(100);
															
						return -1;
					} else {
						
						// Each of the following calls logs its start time and response status
						// after the log handler has been reset.
						OmniLogHandler.reset();
						String getservicearea_startTime = Utils.createOmniUtilsTime();
						String devicemanagerhost = accountItem.area
								.getDevicemanagerhost();
						HomeCloudApi.GetserviceareaReturn areaReturn = HomeCloudApi
								.do_getservicearea(devicemanagerhost,
										apicfg.userid, apicfg.orgPwd);
						OmniLogHandler.homecloudLog(getservicearea_startTime, "getservicearea", areaReturn.response_status, apicfg.deviceId, apicfg.userid);
						
						// Each failed step returns its handler_status directly. onPostExecute uses
						// that value to choose the dialog.
						if (!areaReturn.success) {
							publishProgress(100);
							return areaReturn.handler_status;
						}
						
						String login_startTime = Utils.createOmniUtilsTime();
						HomeCloudApi.LoginReturn loginReturn = HomeCloudApi.do_login(
								devicemanagerhost, apicfg.userid,
								apicfg.orgPwd, ApiCookies.sid,
								ApiCookies.macaddr);
						OmniLogHandler.homecloudLog(login_startTime, "login", loginReturn.response_status, apicfg.deviceId, apicfg.userid);
						
						if (!loginReturn.success) {
							publishProgress(100);
							return loginReturn.handler_status;
						}

						// Only the first login record is used, so a successful login must return
						// at least one record.
						LoginData loginData = loginReturn.loginDataList.get(0);
						// These relay, STUN and TURN lists and the device credentials are written
						// into static HomeCloudSDK fields, so they apply to any code that reads
						// those fields afterwards.
						HomeCloudSDK.SIP_SERVERS = loginData.getRelayInfos();
						HomeCloudSDK.STUN_SERVERS = loginData.getStunInfos();
						HomeCloudSDK.TURN_SERVERS = loginData.getTurnInfos();
						HomeCloudSDK.DEVICE_ID = loginData.getDeviceid()
								+ "@sip-relay.example";
						HomeCloudSDK.DEVICE_PWD = loginData.getDeviceticket();

						String listprofile_startTime = Utils.createOmniUtilsTime();
						HomeCloudApi.ListprofileReturn listprofileReturn = HomeCloudApi
								.do_listprofile(devicemanagerhost,
										loginData.getCusid(),
										loginData.getUserticket(),
										loginData.getDeviceticket(),
										accountItem.area.getAreaguid());
						OmniLogHandler.homecloudLog(listprofile_startTime, "listprofile", listprofileReturn.response_status, apicfg.deviceId, apicfg.userid);
						if(!listprofileReturn.success){
							publishProgress(100);
							return listprofileReturn.handler_status;
						}
						HashMap t_listprofiles = listprofileReturn.listProfiles;
						// The status arrives as a String. A non-numeric value throws, and the
						// outer catch clears the overlay.
						int do_listprofile_status = Integer
								.parseInt((String) t_listprofiles
										.get("status"));

						if (do_listprofile_status == 0) {
							List<Profile> profiles = (List<Profile>) t_listprofiles
									.get("profiles");
							
							// The first profile whose device id equals the area guid decides the
							// outcome. With no match, rtn stays -1.
							for (Profile p : profiles) {
								if (p.getDeviceId().equals(accountItem.area.areaguid)) {
									if (p.getDevicestatus().equals("2")) { 
										//框online，直接连接
										rtn = new HomeLoginHandler(context.getApplicationContext(), 
												homeid, lanCallback, natCallback).homeBoxConnect();
										break;
									} else if (p.getDevicestatus().equals("4")) { 
										//框offline，叫醒之后，再尝试连接
										LoadingEvent changeMessageEvent = new LoadingEvent(false);
										changeMessageEvent.isChange = true;
										changeMessageEvent.message = context.getResources().getString(
												R.string.dialog_service_switching_message_wakeup_now);
										EventBus.getDefault().post(changeMessageEvent);
										
										String wakeup_startTime = Utils.createOmniUtilsTime();
										HomeCloudApi.WakeupdeviceReturn wakeupReturn = HomeCloudApi
												.do_wakeupdevice(devicemanagerhost,
														loginData.getCusid(),
														loginData.getDeviceticket(),
														loginData.getDeviceid(),
														accountItem.area.getAreaguid());
										OmniLogHandler.homecloudLog(wakeup_startTime, "wakeupdevice", wakeupReturn.response_status, apicfg.deviceId, apicfg.userid);
										if (!wakeupReturn.success) {
											return wakeupReturn.handler_status;
										}
										// The result is preset to 7 (wake-up failed) and is
										// replaced only if a poll sees the box online and a
										// connection is attempted.
										rtn = 7;
										// wait for the device to wake up, then poll its status a few more times
										try {
											// Polling timeline: the first check comes after 30 s,
											// then up to six more checks at 5 s intervals. That is
											// at most 30 + 6 × 5 = 60 s of sleeping before the
											// result stays at 7.
											Thread.sleep(30000L);
											if (reListprofile(devicemanagerhost, loginData, accountItem.area.getAreaguid())) {
												rtn = new HomeLoginHandler(context.getApplicationContext(), 
														homeid, lanCallback, natCallback).homeBoxConnect();
											} else {
												for (int i=0; i<6; i++) {
													Thread.sleep(5000L);
													if (reListprofile(devicemanagerhost, loginData, accountItem.area.getAreaguid())) {
														rtn = new HomeLoginHandler(context.getApplicationContext(), 
																homeid, lanCallback, natCallback).homeBoxConnect();
														break;
													}
												}
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										
										break;
									} else { //unactive
										// Any status other than "2" or "4" gives 5, which shows
										// the host-offline message.
										rtn = 5;
										break;
									}
								}
							} //for
						} // if
					} // if

				} else {
					isSuccess = false;
					EventBus.getDefault().post(new LoadingEvent(false));
				}

			} else { 
				// A non-home-cloud account needs no network work here; the refresh happens in
				// onPostExecute.
				ASUSWebstorage.setWebstorageDefaultConfig();
			}

			publishProgress(100);
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuccess = false;
			EventBus.getDefault().post(new LoadingEvent(false));
		}
		return rtn;
	}
	
	/**
	 * Re-runs listprofile and returns true only when the request succeeds, the status is 0 and the
	 * profile matching the account's area guid has status "2". A failed request returns false. A
	 * non-numeric status throws to the caller.
	 */
	public boolean reListprofile(String devicemanagerhost, LoginData loginData, String homeid) {
		HomeCloudApi.ListprofileReturn listprofileReturn = HomeCloudApi
				.do_listprofile(devicemanagerhost,
						loginData.getCusid(),
						loginData.getUserticket(),
						loginData.getDeviceticket(),
						homeid);
		if(!listprofileReturn.success){
			return false;
		}

		HashMap t_listprofiles = listprofileReturn.listProfiles;
		int do_listprofile_status = Integer
				.parseInt((String) t_listprofiles
						.get("status"));

		if (do_listprofile_status == 0) {
			List<Profile> profiles = (List<Profile>) t_listprofiles
					.get("profiles");

			for (Profile p : profiles) {
				if (p.getDeviceId().equals(accountItem.area.areaguid)) {
					if (p.getDevicestatus().equals("2")) { 
						return true;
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
		// Runs on the UI thread with the code from doInBackground. Codes 3, 4, 5 and 7 each show
		// their own cannot-connect message.
		switch (result) {
		// Code 2 clears the overlay, the cached account settings and the play list (index reset to
		// -1), then removes the account and logs the login finish.
		case 2: // login_finish
			
				
				EventBus.getDefault()
						.post(new LoadingEvent(false));
				ASUSWebstorage.accSetting = null;
				// Without a context the application object cannot be reached, so only the cached
				// settings are cleared.
				if(ctx!=null) {
					((ASUSWebstorage) ctx.getApplicationContext()).playList = null;
					((ASUSWebstorage) ctx.getApplicationContext()).playIdx = -1;
					AccountsHelper.removeAccount();
				}
				// For a device id "abc" the logged message is "[][abc]".
				String message = "[][" + deviceId+ "]";
				OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, apicfg.userid, message);
			break;
		case 3:

			showErrorDialog(ctx.getString(R.string.dialog_buildtunnel_fail_disconnection_mesg));
			break;
		case 4:

			showErrorDialog(ctx.getString(R.string.dialog_buildtunnel_fail_nohost_mesg));
			break;
		case 5:

			showErrorDialog(ctx.getString(R.string.dialog_buildtunnel_fail_hostoffline_mesg));
			break;	
		case 7:

			showErrorDialog(ctx.getString(R.string.dialog_service_switching_message_wakeup_failed));
			break;		
		default:

			// Only a non-home-cloud switch continues here: it clears the overlay, refreshes the
			// menu for the new account and starts a sync with the api config for "0".
			if (!accountItem.isHomeCloud) {
				EventBus.getDefault()
						.post(new LoadingEvent(false));

				EventBus.getDefault().post(
						new RefreshMenuEvent(accountItem));
				new GoMySyncTask(ctx, ASUSWebstorage.getApiCfg("0"),
						true, true, true).execute((Void[]) null);
			}
			break;
		}

	}

	
	/**
	 * Clears the loading overlay, then shows a dialog titled with the account name and the given
	 * message, and logs the same LoginFinish record as code 2.
	 */
	public void showErrorDialog(String message) {
		EventBus.getDefault().post(new LoadingEvent(false));
		try {

			String title= String.format(context.getResources().getString(
					R.string.dialog_service_switching_title_cannot_connect), accountItem.name);
			ADialog.showMessage(ctx,
					title,
					message);
			
			String m = "[][" + deviceId+ "]";
			OmniLogHandler.homecloudLog(Utils.createOmniUtilsTime(), OmniLogHandler.LastLoginFinishResponseTime, "LoginFinish", OmniLogHandler.login_finish_return, apicfg.userid, m);
		} catch (Exception e) {
		}

	}
}
