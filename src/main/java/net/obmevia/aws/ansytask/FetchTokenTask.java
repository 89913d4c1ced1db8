/*
 * Exchanges a ticket list and a user id for a login token in the background, then saves the
 * resulting session. doInBackground runs a FetchTokenHelper against the config and copies the
 * returned user id and the resource-defined service gateway into that config. It then lets
 * LoginHandler build a new config from the response, and saves the account, the config and the
 * account settings, in that order. The outcome becomes an integer that onPostExecute turns into a
 * listener callback on the UI thread, handing the new config to taskSuccess.
 */
package net.obmevia.aws.ansytask;

import android.content.Context;

import com.brireria.webstorage.db.AccountsHelper;
import com.brireria.webstorage.db.ConfigHelper;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.Res;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FetchTokenResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FetchTokenHelper;
import net.obmevia.aws.handler.LoginHandler;
import net.obmevia.aws.sqlite.helper.AccSettingHelper;

public class FetchTokenTask extends AWSBaseAsynTask {

	/**
	 * Passed to every listener callback so that a listener shared by several tasks can tell which
	 * one reported.
	 */
	public static final String TAG = "FetchTokenTask";

	private ArrayList<String> ticket;
	private String userId;
	private FetchTokenResponse response;
	/**
	 * Shadows the config given to the base constructor; doInBackground replaces this reference
	 * with the one genApiConfig returns, and that replacement is what the listener receives on
	 * success.
	 */
	private ApiConfig apicfg;

	 private final String testXml = "<?xml version='1.0' encoding='utf-8'?>"
	 +"<aaa><status>0</status><userid>user01@mail.example</userid><token>TOKEN_PLACEHOLDER</token><webrelay>w01.storage.example</webrelay><searchserver>ss01.storage.example</searchserver><starton>starton.cloud.example</starton><omnisearch>ss01.storage.example</omnisearch><chameleondb>cap01.storage.example</chameleondb><rssrelay>203.0.113.16</rssrelay><navigate>www.storage.example</navigate><coralfacade>coralfacade01.storage.example</coralfacade><managerstudio>ms01.storage.example</managerstudio><inforelay>ir01.storage.example</inforelay><contentrelay>s01.vibe.example</contentrelay><jobrelay>jr01.storage.example</jobrelay><tsdbase>tsdbase01.storage.example</tsdbase><SPS>203.0.113.109:8080</SPS><filerelay>203.0.113.8</filerelay><package><id>51</id><display>example_employee</display><capacity>512000</capacity><uploadbandwidth>0</uploadbandwidth><downloadbandwidth>0</downloadbandwidth><upload>5000</upload><download>5000</download><concurrentsession>0</concurrentsession><maxfilesize>2048</maxfilesize><sharegroup>100</sharegroup><hasencryption>1</hasencryption><expire>2018-09-25 00:00:00</expire><maxbackuppc>2</maxbackuppc><featurelist><feature name=\"Bandwidth Control\" enable=\"1\"><property name=\"Bandwidth_usage\" value=\"0\"/><property name=\"Storage_limit\" value=\"0\"/></feature><feature name=\"MEar\" enable=\"1\"><property name=\"BlockFreeAccAfterFGate\" value=\"0\"/><property name=\"BlockFreeAccFirstGate\" value=\"0\"/></feature><feature name=\"Share Download\" enable=\"1\"><property name=\"share_download\" value=\"20480\"/><property name=\"share_download_notice\" value=\"0\"/></feature><feature name=\"SpeedLimitByUploadSize\" enable=\"1\"><property name=\"Bandwidth_Control\" value=\"256\"/><property name=\"RootFolderIDList\" value=\"-3,\"/><property name=\"Uploaded_size\" value=\"100\"/></feature><feature name=\"Download_and_Open\" enable=\"1\"><property name=\"Download_and_Open\" value=\"1\"/></feature><feature name=\"SPS\" enable=\"0\"><property name=\"SPSproperty\" value=\"R\"/></feature><feature name=\"Create_Public_Share\" enable=\"1\"><property name=\"Create_Public_Share\" value=\"1\"/></feature><feature name=\"Omniapp\" enable=\"1\"><property name=\"Omniapp\" value=\"1\"/></feature><feature name=\"Circle\" enable=\"1\"><property name=\"member\" value=\"10\"/></feature><feature name=\"Search\" enable=\"1\"><property name=\"file_name\" value=\"1\"/><property name=\"full_text\" value=\"1\"/></feature><feature name=\"PersonalPrivacyFilter\" enable=\"0\"><property name=\"BlockRiskDownload\" value=\"0\"/><property name=\"EnableRiskAlarm\" value=\"1\"/><property name=\"Threshold\" value=\"30\"/></feature><feature name=\"offlinepreview\" enable=\"1\"><property name=\"collaboration_offline\" value=\"1\"/><property name=\"filesizelimit\" value=\"20\"/></feature></featurelist><packageattrs>00T00</packageattrs></package><time>1396416619167</time><teaminfo><commercialid>1029</commercialid><isadministrator>1</isadministrator></teaminfo></aaa>";

	private final String testServiceGateWay = "sg01.storage.example";

	public FetchTokenTask(Context context, ApiConfig apicfg, ArrayList<String> ticket, String userId) {
		super(context, apicfg);
		this.isDialog = true;
		this.ticket = ticket;
		this.userId = userId;
		response = null;
		this.apicfg = apicfg;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		BaseHelper helper = new FetchTokenHelper(this.userId, this.ticket);
		Integer integer = 0;
		try {

			// process signals failure by throwing; any exception jumps to the catches and skips
			// every step after the one that threw.
			response = (FetchTokenResponse) helper.process(apicfg);

			// Both values are set on the config before it is passed to genApiConfig, so the call
			// sees the fetched user id and the gateway.
			apicfg.userid = response.getUserId();
			apicfg.ServiceGateway = Res.getResServiceGateway(context);

			// From here on the returned object is used: the saves below and the success callback
			// all read it, not the config the task was built with.
			apicfg = LoginHandler.genApiConfig(response, apicfg);

			// 登入後儲存帳號/hashedPwd/orgPwd
			AccountsHelper.saveAccount(ASUSWebstorage.applicationContext, apicfg.userid, apicfg.hashedPwd, apicfg.orgPwd);

			// 登入後儲存ApiConfig
			ConfigHelper.saveConfig(apicfg);

			// 登入後 儲存私人帳號設定
			AccSettingHelper.saveSetting(this.context, ASUSWebstorage.accSetting);

			// Reached only when the fetch and all three saves finished without throwing.
			integer = 1;
		} catch (APIException e) {
			e.printStackTrace();
			integer = -1;
		} catch (Exception e) {
			e.printStackTrace();
			integer = -1;
		}
		return integer;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			// doInBackground produces 1 or -1; each branch does nothing when no listener is set,
			// and an exception thrown by a listener is swallowed.
			if (result == 1) {
				if (listener != null)
					listener.taskSuccess(TAG, apicfg);
			} else if (result == -1) {
				if (listener != null)
					listener.taskFail(TAG);
			} else if (result == -2) {
				if (listener != null)
					listener.taskOtherProblem(TAG, response);
			}
		} catch (Exception e) {
		}
	}
}
