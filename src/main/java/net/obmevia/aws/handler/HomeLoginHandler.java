/*
 * Starts a connection to a home box. It tries a LAN path over UDP when the stored account for the
 * device has a device id, and uses a NAT connection otherwise or when UDP fails. Results reach the
 * caller through lanCallback or natCallback, not through the return value.
 */
package net.obmevia.aws.handler;

import android.content.Context;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.brireria.webstorage.db.AccountsHelper;
import com.brireria.webstorage.db.AwsAccount;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.handler.udphandler.HomeBoxUDPHandler;
import net.obmevia.aws.view.entity.HomeCloudConst;
import net.obmevia.aws.vo.HomeBoxLoginModel;

public class HomeLoginHandler implements HomeCloudConst {
	
	private ApiConfig apicfg;
	private Context context;
	LanHomeCloudCallback lanCallback;
	NatHomecloudCallback natCallback;
	private String deviceId;
	
	public HomeLoginHandler(Context context, String deviceId, LanHomeCloudCallback lanCallback,
			NatHomecloudCallback natCallback) {
		this.context = context;
		this.deviceId = deviceId;
		this.lanCallback = lanCallback;
		this.natCallback = natCallback;
		
		apicfg = ASUSWebstorage.getApiCfg("0");

	}
	
	/**
	 * Returns 3 when there is no internet; every other path returns -1, including a UDP success,
	 * so the outcome must be read from the callbacks.
	 */
	public int homeBoxConnect() {
		int result;
		if (ASUSWebstorage.haveInternet()) {
				AwsAccount account = AccountsHelper.getAccountFromDeviceId(deviceId);
				if (account != null && !StringUtil.isEmpty(account.deviceId)) {
					//如果在繼續之前，使用 UDP 和 homebox 溝通。
					result = homeCloudUseUDP(account.deviceId);
				} else {
					result = homeCloudUseNATNL();
				}
		} else {
			// 沒有網路連線
			result = 3;
		}
		return result;
	}

	private int homeCloudUseNATNL() {
		Log.i("HomeCloud", "nat connect");
		ASUSWebstorage.getApiCfg("0");
		HomeCloudSDK.connect(natCallback);
		return -1;
	}
	private int homeCloudUseUDP(String areaGuid) {
		Log.i("HomeCloud", "UDP use areaguid: "+areaGuid);
		HomeBoxUDPHandler udpHandler = new HomeBoxUDPHandler(areaGuid);
		try {
			udpHandler.udpExecute();
			int result = udpEnd(udpHandler.getResult());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from the UDP exchange, or from parsing its reply in udpEnd, both land
			// here and switch to NAT.
			return homeCloudUseNATNL();
		}
	}
	
	private int udpEnd(String udpResult) {
		int result = -1;
		if(udpResult !=null) {
			Log.i("HomeCloud", "UDP infomation: "+udpResult);
			if (udpResult.split("@@")[1].contains("Success")) {
				String homeCloudIP = udpResult.split("@@")[0];
				HashMap<String, String> portMap = new HashMap<String, String>();
				// The port map sends port 50443 to the same port number.
				portMap.put("50443", "50443");
				HomeBoxLoginModel model = new HomeBoxLoginModel();
				model.setLanIP(homeCloudIP);
				model.setPorts(portMap);
				model.setAreaGuid(deviceId);
				lanCallback.lanLoginSuccess(model);
			} else {
				result = homeCloudUseNATNL();
			}
		} else {
			Log.i("HomeCloud", "UDP infomation: "+"UDP Fail");
			result = homeCloudUseNATNL();
		}
		return result;
	}

	
}
