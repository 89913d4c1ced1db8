/*
 * Turns the outcome of a home login into connection settings. On success it copies the login
 * model's ports, area GUID, access code and server name into ASUSWebstorage's static fields and
 * picks a service gateway by connection type. It then saves the API config under key "0" after
 * HomeCloudUtil adjusts it for the trimmed LAN address. Success and failure both end by notifying
 * ConnectionChangeReceiver.homeConnLock, so a thread waiting on it is released either way.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.Context;

import com.brireria.webstorage.util.HomeCloudUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;

import com.zallenor.asuswebstorage.ansytask.HomeCloudConnectTask;
import com.zallenor.asuswebstorage.ansytask.tasklistener.HomeLoginCallbackListener;
import net.obmevia.aws.api.ApiConfig;
import com.zallenor.asuswebstorage.vo.HomeBoxLoginModel;
import com.zallenor.utility.receiver.ConnectionChangeReceiver;

public class HomeCloudConnChangeHandler implements HomeLoginCallbackListener {
	private final Context context;
	private ApiConfig apicfg;

	public HomeCloudConnChangeHandler(final Context context, final ApiConfig apicfg) {
		this.context = context;
		this.apicfg = apicfg;
	}

	public void homeLoginSuccess(Object result, int type) {
		
		// result is cast on every line, so anything but a HomeBoxLoginModel throws
		// ClassCastException before any field is set.
		ASUSWebstorage.homeBoxPorts = ((HomeBoxLoginModel) result).getPorts();
		ASUSWebstorage.areaGUID = ((HomeBoxLoginModel) result).getAreaGuid();
		ASUSWebstorage.homeAccessCode = ((HomeBoxLoginModel) result).getAccessCode();
		ASUSWebstorage.homeServerName = ((HomeBoxLoginModel) result).getHomeServerName();
		ASUSWebstorage.homeConnectType = type;
		
		// Tunnel uses the static gateway host with the port mapped under "50443". UDP uses the
		// trimmed homeCloudIP with port 50443 directly. Any other type leaves ServiceGateway as it
		// was.
		if(type == HomeLoginCallbackListener.TYPE_TUNNLE){
			apicfg.ServiceGateway = context.getResources().getString(R.string.staticServiceGateway) + ":" + ASUSWebstorage.homeBoxPorts.get("50443") + "/sg";
		}else if(type == HomeLoginCallbackListener.TYPE_UDP){
			apicfg.ServiceGateway = ASUSWebstorage.homeCloudIP.trim() + ":" + "50443" + "/sg";
		}

		ASUSWebstorage.saveApiCfg("0", HomeCloudUtil.changeHomeBoxRelayByLan(context, ASUSWebstorage.getApiCfg("0"), ASUSWebstorage.homeCloudIP.trim()));
		
		try {
			synchronized (ConnectionChangeReceiver.homeConnLock) {
				ConnectionChangeReceiver.homeConnLock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void homeLoginError(int errorCode) {
		try {
			synchronized (ConnectionChangeReceiver.homeConnLock) {
				ConnectionChangeReceiver.homeConnLock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void reDetectConnection(){
		HomeCloudConnectTask homeTask = new HomeCloudConnectTask(context, null, apicfg.userid, apicfg.orgPwd, 0);
		homeTask.setHomeLoginListener(this);
		homeTask.execute(null, null);
	}

}
