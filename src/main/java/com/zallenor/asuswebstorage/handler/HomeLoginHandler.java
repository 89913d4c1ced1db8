/*
 * Starts a connection to a home cloud box for one device id. When the app is online and a stored
 * account carries a device id, it first probes by UDP. A LAN hit is reported to lanCallback, and
 * any failure falls back to a NAT connection whose outcome arrives through natCallback. The int
 * result is 3 when offline and -1 otherwise, because the real outcome is delivered through a
 * callback.
 */
package com.zallenor.asuswebstorage.handler;

import android.content.Context;
import android.util.Log;

import com.brireria.homecloud.HomeCloudSDK;
import com.brireria.homecloud.NatHomecloudCallback;
import com.brireria.webstorage.console.LanHomeCloudCallback;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.handler.udphandler.HomeBoxUDPHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;
import com.zallenor.asuswebstorage.view.entity.HomeCloudConst;
import com.zallenor.asuswebstorage.vo.HomeBoxLoginModel;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;

public class HomeLoginHandler implements HomeCloudConst {

	private Context context;

	private ApiConfig apicfg;

	private String deviceId;

	NatHomecloudCallback natCallback;

	LanHomeCloudCallback lanCallback;

	public HomeLoginHandler(Context context, String deviceId, LanHomeCloudCallback lanCallback, NatHomecloudCallback natCallback) {
		this.context = context;
		this.deviceId = deviceId;
		this.lanCallback = lanCallback;
		this.natCallback = natCallback;
		apicfg = ASUSWebstorage.getApiCfg("0");

	}

	public int homeBoxConnect() {
		if (ASUSWebstorage.haveInternet()) {
			// The account is looked up by the constructor's deviceId, but the UDP probe uses the
			// account's own deviceId as the area guid.
			AwsAccount account = AwsAccountHelper.getAccountFromDeviceId(ASUSWebstorage.applicationContext, deviceId);

			if (account != null && !StringUtil.isEmpty(account.deviceId)) {
				return homeCloudUseUDP(account.deviceId);
			} else {
				return homeCloudUseNATNL();
			}
		} else {
			return 3;
		}
	}

	/**
	 * 使用NATNL連線
	 */
	private int homeCloudUseNATNL() {
		Log.i("HomeCloud", "nat connect");
		ASUSWebstorage.getApiCfg("0");
		// The result comes back asynchronously through natCallback; -1 only means the attempt was
		// started.
		HomeCloudSDK.connect(natCallback);
		return -1;
	}

	/**
	 * 使用UDP連線
	 */
	private int homeCloudUseUDP(String areaGuid) {
		Log.i("HomeCloud", "UDP use areaguid: " + areaGuid);
		HomeBoxUDPHandler udpHandler = new HomeBoxUDPHandler(areaGuid);
		try {
			udpHandler.udpExecute();
			return udpEnd(udpHandler.getResult());
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the UDP probe falls back to NAT instead of propagating.
			return homeCloudUseNATNL();
		}

	}

	/**
	 * UDP查詢結果
	 */
	private int udpEnd(String result) {
		if (result == null) {
			Log.i("HomeCloud", "UDP infomation: UDP Fail");
			return homeCloudUseNATNL();
		} else {
			Log.i("HomeCloud", "UDP infomation: " + result);
			// The result is read as address@@status. For example, host@@Success gives lanIp host
			// and a LAN login whose port map holds 50443 mapped to itself.
			if (result.split("@@")[1].contains("Success")) {
				String lanIp = result.split("@@")[0];
				HashMap<String, String> ports = new HashMap<String, String>();
				ports.put("50443", "50443");
				HomeBoxLoginModel lanModel = new HomeBoxLoginModel();
				lanModel.setLanIP(lanIp);
				lanModel.setPorts(ports);
				lanModel.setAreaGuid(deviceId);
				lanCallback.lanLoginSuccess(lanModel);
				return -1;
			} else {
				return homeCloudUseNATNL();
			}
		}

	}
}
