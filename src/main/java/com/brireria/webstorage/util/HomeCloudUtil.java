/*
 * Points an ApiConfig's service endpoints at a home box and switches the shared session state to
 * it. The endpoints go either to a LAN address on port 50443 or to a loopback tunnel port. The
 * shared state is the ServiceInstance singleton, the static homeUrlMap of device id to HomeIP, and
 * HomeCloudSDK.tunnel_lport_ssl. callSuccess saves a loopback config, requests a token and, on OK,
 * stores the account and loopback HomeIP. switchService reads that account and config back by
 * device id. The reconnect and auto-upload paths hand LAN and NAT callbacks to a
 * HomeConnectChangeTask.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireria.homecloud.HomeCloudApi;
import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.HomeIP;
import com.brireria.homecloud.NatCallbackFunc;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.AccountItem;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.brireria.webstorage.event.SwitchEvent;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.ServiceInstance;
import com.zallenor.asuswebstorage.ansytask.GoMyCollectionTask;
import com.zallenor.asuswebstorage.ansytask.HomeCloudAutoUploadTask;
import com.zallenor.asuswebstorage.ansytask.HomeConnectChangeTask;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.handler.LoginHandler.AAAStatus;
import com.zallenor.asuswebstorage.offlineaction.OfflineInterfaceStartTask;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AwsConfigHelper;

import net.obmevia.aws.api.ApiConfig;

public class HomeCloudUtil
{
	/**
	 * Mutates and returns the same apiCfg; for ipAddress "X" the gateway becomes "X:50443/sg",
	 * info relay "X:50443/ir" and every other endpoint "X:50443".
	 */
	public static ApiConfig changeHomeBoxRelayByLan(Context context, ApiConfig apiCfg, String ipAddress)
	{
		apiCfg.ServiceGateway = ipAddress + ":50443/sg";
		apiCfg.setInfoRelay(ipAddress + ":50443/ir");
		apiCfg.chameleonDB = ipAddress + ":50443";
		apiCfg.setWebRelay(ipAddress + ":50443");
		apiCfg.navigat = ipAddress + ":50443";
		apiCfg.searchServer = ipAddress + ":50443";
		apiCfg.mediaRelay = ipAddress + ":50443";
		apiCfg.jobRelay = ipAddress + ":50443";
		return apiCfg;
	}

	public static ApiConfig changeHomeBoxRelayBySDK(ApiConfig apiCfg, String port)
	{
		apiCfg.ServiceGateway = "127.0.0.1:" + port + "/sg";
		apiCfg.setInfoRelay("127.0.0.1:" + port + "/ir");
		apiCfg.chameleonDB = "127.0.0.1:" + port;
		apiCfg.setWebRelay("127.0.0.1:" + port);
		apiCfg.navigat = "127.0.0.1:" + port;
		apiCfg.searchServer = "127.0.0.1:" + port;
		apiCfg.mediaRelay = "127.0.0.1:" + port;
		apiCfg.jobRelay = "127.0.0.1:" + port;
		return apiCfg;
	}

	public static void switchService(Context context, String nowDeviceid)
	{
		ServiceInstance.getInstance().nowDeviceid = nowDeviceid;
		// An account must already be saved for this device id, because its userId is dereferenced
		// on the next line.
		ServiceInstance.getInstance().nowUseAccount = AwsAccountHelper.getAccountFromDeviceId(context, nowDeviceid);
		ServiceInstance.getInstance().nowApicfg = AwsConfigHelper.getConfig(ServiceInstance.getInstance().nowUseAccount.userId, "0", ServiceInstance.getInstance().nowDeviceid);
		ServiceInstance.getInstance().isHomeCloud = true;
		HomeIP home=ASUSWebstorage.homeUrlMap.get(nowDeviceid);
		if(null!=home){
			// Only a loopback (tunnelled) entry updates the SDK's local SSL port; a LAN entry or
			// no entry leaves it unchanged.
			if(home.ip.equals("127.0.0.1")){
				HomeCloudSDK.tunnel_lport_ssl=home.port;
			}
		}
		new GoMyCollectionTask(context, ASUSWebstorage.getApiCfg("0"), true, true, true).execute(null, (Void[]) null);
		
		SharedPreferences pref = context.getSharedPreferences("aws", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is persisted before the offline task starts.
		pref.edit().putBoolean("is_first_offline", true).commit();
		new OfflineInterfaceStartTask(context, ASUSWebstorage.getApiCfg("0")).start();
	}

	public static AAAStatus callSuccess(Context context, SwitchEvent event)
	{
		String userId = event.userId;
		String deviceId = event.deviceId;
		String deviceName = event.deviceName;
		String accessCode = event.accessCode;
		String port = event.port;

		ApiConfig apiCfg = ASUSWebstorage.getApiCfg("0");
		// Fresh config that carries only the current userid, so no other endpoint or credential
		// leaks over from the "0" config.
		ApiConfig tempCfg = new ApiConfig();
		tempCfg.userid = apiCfg.userid;

		ApiConfig switchCfg = changeHomeBoxRelayBySDK(tempCfg, port);
		switchCfg.deviceId = deviceId;
		switchCfg.accessCode = accessCode;
		// Saved before login, so the loopback config is persisted even if requestToken fails.
		AwsConfigHelper.saveConfig(context, switchCfg);// 先紀錄apicfg
		switchCfg.isPrivate = true;
		switchCfg.ServiceGateway = "127.0.0.1:" + port + "/sg";
		// 進行進行登入
		AAAStatus aaaStatus = LoginHandler.requestToken(switchCfg);

		// Any non-OK status is returned without touching accounts, the map or the session.
		if (aaaStatus == AAAStatus.OK)
		{
			AwsAccount newAcc = AwsAccountHelper.getAccountFromDeviceId(context, deviceId);
			// First switch to this device: a type "2" account is created, copying both password
			// fields from the webstorage account.
			if (null == newAcc)
			{
				AwsAccount useAcc = AwsAccountHelper.getWebstorageAccount(context);
				newAcc = new AwsAccount();
				newAcc.userId = userId;
				newAcc.hashPwd = useAcc.hashPwd;
				newAcc.encryptPwd = useAcc.encryptPwd;
				newAcc.type = "2";
				newAcc.deviceId = deviceId;
				newAcc.deviceName = deviceName;

			}
			// The access code is overwritten on existing accounts too, so the stored account
			// always holds the latest one.
			newAcc.accessCode = accessCode;
			AwsAccountHelper.saveAccount(context, newAcc);
			HomeIP ip = new HomeIP("127.0.0.1", port);
			// Replaces any earlier address for this device with the loopback tunnel entry.
			ASUSWebstorage.homeUrlMap.put(deviceId, ip);
			Log.i("HomeCloud", "new ip-127.0.0.1:"+port);
			// On a home box device the session switches to the new device at once and the SDK port
			// follows the tunnel port.
			if (Res.isHomeBox(context))
			{
				ServiceInstance.getInstance().nowDeviceid = deviceId;
				ServiceInstance.getInstance().nowUseAccount = AwsAccountHelper.getAccountFromDeviceId(context, deviceId);
				ServiceInstance.getInstance().nowApicfg = AwsConfigHelper.getConfig(ServiceInstance.getInstance().nowUseAccount.userId, "0", ServiceInstance.getInstance().nowDeviceid);
				HomeCloudSDK.tunnel_lport_ssl=ip.port;
			}
		}
		return aaaStatus;
	}

	public static void homeCloudReconenct(Context context)
	{
		AccountItem acc=ServiceInstance.getInstance().nowMenuAccount;
		// Does nothing unless the current menu account exists and is a home cloud account.
		if(acc==null||!acc.isHomeCloud)return;

		Log.i("homeCloud", "call homeCloudReconenct func");
		// Drops the cached address for this area before reconnecting.
		ASUSWebstorage.homeUrlMap.remove(acc.area.areaguid);
		ApiConfig apicfg = AwsConfigHelper.getConfig(ASUSWebstorage.getApiCfg("0").userid, acc.area.areaguid);
		// The menu account's access code is applied only when a stored config with a userid was
		// found.
		if (!StringUtil.isEmpty(apicfg.userid))
			apicfg.accessCode = acc.area.accesscode;
		
		NatCallbackFunc ncf=new NatCallbackFunc(context);
		LanHomeCloudCallback lhcc=new LanHomeCloudCallback(context, apicfg, acc.id);
		lhcc.isSwitch=false;
		NatHomecloudCallback natcc=new NatHomecloudCallback(ncf, 
				acc.area.accesscode, 
				apicfg.userid,
				acc.area.areaguid, acc.area.attachableareaname);
		HomeConnectChangeTask hcct = new HomeConnectChangeTask(context,apicfg,acc.area.areaguid,lhcc,natcc);
		hcct.execute(null, (Void[])null);
	}
	
	/**
	 * If an address is cached, this only checks its gateway and starts auto-upload when reachable;
	 * otherwise it connects with both callbacks flagged for auto-upload.
	 */
	public static void homeCloudConenctAndAutoUpload(Context context,String userid,String deviceid,String accessCode){
		ApiConfig apicfg = AwsConfigHelper.getConfig(userid, deviceid);
		HomeIP hi = ASUSWebstorage.homeUrlMap.get(deviceid);
		
		if(null!=hi){
			if(HomeCloudApi.isGetwayConnection(hi.getGateway())){
				HomeCloudAutoUploadTask hcaut=new HomeCloudAutoUploadTask(context, apicfg);
				hcaut.execute();
			}
		}else{
			ASUSWebstorage.homeUrlMap.remove(deviceid);
			if (!StringUtil.isEmpty(apicfg.userid))
				apicfg.accessCode = accessCode;
			NatCallbackFunc ncf=new NatCallbackFunc(context);
			ncf.isAutoUpload = true;
			LanHomeCloudCallback lhcc=new LanHomeCloudCallback(context, apicfg, deviceid);
			lhcc.isSwitch=false;
			lhcc.isAutoUpload = true;
			NatHomecloudCallback natcc=new NatHomecloudCallback(ncf, accessCode, apicfg.userid,
							deviceid, "");
			HomeConnectChangeTask hcct = new HomeConnectChangeTask(context,apicfg,deviceid,lhcc,natcc);
			hcct.execute(null, (Void[])null);
		}
	}
}
