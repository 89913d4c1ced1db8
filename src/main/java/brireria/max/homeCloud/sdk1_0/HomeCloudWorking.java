/*
 * Signs a user in to a cloud relay service step by step and then drives the tunnel SDK to reach a
 * home device. account_init stores the credentials in TunnelObject's static fields.
 * do_listattacheablearea picks the host that all later requests use. do_getservicearea, do_login,
 * do_listprofile and do_wakeupdevice each post an XML body, parse the reply with a SAX handler and
 * copy the results back into TunnelObject for the next step. Each step returns true on success; on
 * failure it sets handler_status and OmniLogHandler.login_finish_return, so the steps must run in
 * order and callers read those statics after a false return.
 */
package brireria.max.homeCloud.sdk1_0;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.xml.sax.SAXException;

/**
 * All state is static, so there is a single shared sign-in at a time, and each step reads whatever
 * the previous step left in TunnelObject and in these fields.
 */
class HomeCloudWorking {
	public static String getServiceAreaXML_result;
	public static String getServiceAreaXML_post;
	/**
	 * Failure category left by the last failing step: 2 for rejected input and several credential
	 * statuses, 3 for every caught exception and some server statuses, 4 and 5 for area, profile
	 * and device outcomes. No method here sets it back to 0, so a later success leaves an earlier
	 * value in place.
	 */
	public static int handler_status = 0;

	/**
	 * Supplies the fixed host for the first request; every later request uses
	 * TunnelObject.serviceAreaStr, which is taken from that first reply.
	 */
	public class WorkingConstant {
		final static String servicegatewayApiHost = "portal.asuswebstorage.com";
		final static String listAttachebleAreaApiHost = "portal.asuswebstorage.com";
	}

	/**
	 * Last status code parsed from each server reply. do_listattacheablearea also writes -3 here
	 * itself when the server reports success but lists no areas.
	 */
	public static int do_listattacheablearea_status = 0;
	public static int do_getservicearea_status = 0;
	public static int do_login_status = 0;
	public static int do_listprofile_status = 0;
	public static int do_wakeupdevice_status = 0;
	/**
	 * Starting values for the SDK init and makecall statuses; no method in this class changes
	 * them.
	 */
	public static int do_sdk_init_status = 60101;
	public static int do_sdk_makecall_status = 60105;
	public static int sdk_error = 0;

	/**
	 * Each *_post field holds the last XML request body and each *_result field holds the raw
	 * reply text, so an exchange can still be inspected after its step has returned.
	 */
	public static String listAttachableAreaXML_post = null;
	public static String listAttachableAreaXML_result;
	public static String loginXML_post;
	public static String loginXML_result;
	public static String listprofileXML_post;
	public static String listprofileXML_result;
	public static String wakeupdeviceXML_post;
	public static String wakeupdeviceXML_result;

	/**
	 * Only do_listprofile writes this flag: true for device status 4, and false for the other
	 * failing device statuses and for non-matching profiles.
	 */
	public static boolean need_wow = false;
	/**
	 * Reset to false at the start of every account_init.
	 */
	static boolean need_send_sdk_log;

	/**
	 * Per-step log buffers; clearLog empties all nine together.
	 */
	static String do_account_init_log = "";
	static String do_listattacheablearea_log = "";
	static String do_login_log = "";
	static String do_listprofile_log = "";
	static String do_wakeupdevice_log = "";
	static String do_sdk_setconfig_log = "";
	static String do_sdk_init_log = "";
	static String do_sdk_makecall_log = "";
	static String do_sdk_deinit_log = "";

	static void clearLog() {
		do_account_init_log = "";
		do_listattacheablearea_log = "";
		do_login_log = "";
		do_listprofile_log = "";
		do_wakeupdevice_log = "";
		do_sdk_setconfig_log = "";
		do_sdk_init_log = "";
		do_sdk_makecall_log = "";
		do_sdk_deinit_log = "";
	}

	/**
	 * Returns true only when all four arguments are non-null and non-empty, and only then copies
	 * them into TunnelObject and computes the omni device id. A failed check leaves any earlier
	 * credentials untouched and sets handler_status to 2.
	 */
	static boolean account_init(String user_id, String pwd, String sid,
			String clientMacAddress) {
		boolean isAccount_basic_check_ok = false;
		need_send_sdk_log = false;
		boolean isUserid_ng = false;
		boolean isPwd_ng = false;
		boolean isSid_ng = false;
		boolean isMacAddress_ng = false;

		if (user_id == null || user_id.equals("")) {
			isUserid_ng = true;
		}
		if (pwd == null || pwd.equals("")) {
			isPwd_ng = true;
		}
		if (sid == null || sid.equals("")) {
			isSid_ng = true;
		}
		if (clientMacAddress == null || clientMacAddress.equals("")) {
			isMacAddress_ng = true;
		}

		if (!isUserid_ng && !isPwd_ng && !isSid_ng && !isMacAddress_ng) {
			isAccount_basic_check_ok = true;
			brireria.max.homeCloud.sdk1_0.TunnelObject.login_user_id = user_id;
			brireria.max.homeCloud.sdk1_0.TunnelObject.login_user_password = pwd;
			brireria.max.homeCloud.sdk1_0.TunnelObject.login_user_sid = null == sid ? "YOUR_SERVICE_ID"
					: sid;
			brireria.max.homeCloud.sdk1_0.TunnelObject.login_user_clientMacAddress = clientMacAddress;
			brireria.max.homeCloud.sdk1_0.TunnelObject.omniDeviceID = brireria.max.homeCloud.sdk1_0.TunnelObject
					.getOmniDeviceID();
		} else {
			brireria.max.homeCloud.sdk1_0.HomeCloudWorking.handler_status = 2;
		}
		return isAccount_basic_check_ok;
	}

	/**
	 * Posts the user id and a digest of the password to the portal, then stores the first
	 * attachable area's host, id and name in TunnelObject. Requires a successful account_init
	 * first, because it reads login_user_password without a null check.
	 */
	static boolean do_listattacheablearea() {
		boolean do_listattacheablearea_pass = false;
		org.apache.http.client.methods.HttpPost httppost = null;
		// Built from the fixed portal host, unlike the later steps, which use the host chosen from
		// this step's reply.
		String attchAreaUrlString = "https://"
				+ WorkingConstant.listAttachebleAreaApiHost
				+ "/member/listattachablearea/";
		httppost = new org.apache.http.client.methods.HttpPost(
				attchAreaUrlString);
		// The password is lowercased before hashing, so "Secret" and "SECRET" produce the same
		// digest. The lowercase copy is also kept in OmniLogHandler.
		String login_userpwd_lc = TunnelObject.login_user_password
				.toLowerCase();
		OmniLogHandler.login_user_lowercase_password = login_userpwd_lc;
		String servicePortalKey = new Utils.SecreteManager()
				.convertToMD5(login_userpwd_lc);
		listAttachableAreaXML_post = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listattachablearea>"
				+ "<userid>"
				+ TunnelObject.login_user_id
				+ "</userid>"
				+ "<passwd>"
				+ servicePortalKey + "</passwd>" + "</listattachablearea>";

		try {
			StringEntity se = new StringEntity(listAttachableAreaXML_post,
					"UTF-8");
			se.setContentType("text/xml");

			// set Header
			String authorizationHeader = null;
			String servicePortalCookie = null;
			// If composing either header throws, the exception is only printed, and the request is
			// still sent with whatever header values were set.
			try {
				authorizationHeader = Utils.BaseApi
						.composeAuthorizationHeader();
				servicePortalCookie = Utils.BaseApi
						.composeServicePortalCookieHeader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			httppost.setHeader("Authorization", authorizationHeader);
			httppost.setHeader("Cookie", servicePortalCookie);

			httppost.setEntity(se);

			// Any transport failure here surfaces as ClientProtocolException or IOException, which
			// are caught below and set handler_status to 3.
			BasicHttpResponse HttpResponse = (BasicHttpResponse) new DefaultHttpClient().execute(httppost);
			// The HTTP status line is not used; success is judged only by the status element
			// inside the XML reply.
			HttpResponse.getStatusLine().toString();

			// Get hold of the response entity
			HttpEntity entity = HttpResponse.getEntity();

			InputStream is = entity.getContent();
			// The whole body is read into a string first, so the raw reply is kept in
			// listAttachableAreaXML_result even if parsing then fails.
			listAttachableAreaXML_result = Utils.streamToString(is);

			AttachAreaSAXXHandler parserHandler = new AttachAreaSAXXHandler();
			Xml.parse(listAttachableAreaXML_result, parserHandler);
			// The status is mirrored into OmniLogHandler before the switch, so the server's
			// original code is recorded even when the empty-area case below rewrites the local
			// status to -3.
			do_listattacheablearea_status = parserHandler
					.getAttachableAreaStatus();
			OmniLogHandler.listattchablearea_omniutils_status = do_listattacheablearea_status;
			// Statuses 2 and 5 map to handler_status 2, and 999 maps to 3. Any other non-zero
			// status leaves the step failed with handler_status unchanged, and login_finish_return
			// still becomes 2 at the end.
			switch (do_listattacheablearea_status) {
			case 0:
				do_listattacheablearea_pass = true;
				List<AttachArea> attachAreas = parserHandler.getAttachAreas();
				// A reply with status 0 but no areas is treated as a failure: status becomes -3
				// and handler_status becomes 4.
				if (attachAreas == null || attachAreas.size() == 0) {
					OmniLogHandler.login_finish_return = 2;
					do_listattacheablearea_pass = false;
					do_listattacheablearea_status = -3;
					handler_status = 4;
					break;
				}

				// Only the first area is used. Its devicemanagerhost becomes both dm_hostName
				// (sent as devicename at login) and serviceAreaStr (the host of every later URL).
				// Its areaguid becomes home_deviceid, the device that do_listprofile matches and
				// do_wakeupdevice targets.
				AttachArea area = attachAreas.get(0);
				TunnelObject.dm_hostName = area.devicemanagerhost;
				TunnelObject.serviceAreaStr = area.devicemanagerhost;
				TunnelObject.areaguid = area.areaguid;
				TunnelObject.home_deviceid = area.areaguid;
				TunnelObject.login_homeServerName = area.attachableareaname;
				// An empty or missing access code keeps whatever value TunnelObject.accesscode
				// already held.
				if (area.accesscode != null && !area.accesscode.equals("")){
					TunnelObject.accesscode = area.accesscode;
				}
				break;
			case 2:
				do_listattacheablearea_pass = false;
				handler_status = 2;
				break;
			case 5:
				do_listattacheablearea_pass = false;
				handler_status = 2;
				break;
			case 999:
				do_listattacheablearea_pass = false;
				handler_status = 3;
				break;
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("exception",
					"UnsupportedEncodingException e @ do_listattacheablearea()= "
							+ e.toString());
			do_listattacheablearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.i("exception",
					"ClientProtocolException e @ do_listattacheablearea()= "
							+ e.toString());
			do_listattacheablearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("exception",
					"IOException e @ do_listattacheablearea()= " + e.toString());
			do_listattacheablearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (SAXException e) {
			Log.i("exception",
					"SAXException e @ do_listattacheablearea()= " + e.toString());
			do_listattacheablearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		}
		// Sets login_finish_return to 2 to mark this step as the point of failure. The later steps
		// use 3, 4, 5 and 6 in call order, so the value shows how far sign-in got.
		if (!do_listattacheablearea_pass) {
			OmniLogHandler.login_finish_return = 2;
		}
		return do_listattacheablearea_pass;
	}

	/**
	 * Asks the host chosen by do_listattacheablearea for the service area, and passes only when
	 * the first returned entry has status 0.
	 */
	static boolean do_getservicearea() {
		boolean do_getservicearea_pass = false;
		String getServiceAreaUrlString = "https://"
				+ TunnelObject.serviceAreaStr + "/aae/getservicearea";
		HttpPost httppost = new HttpPost(getServiceAreaUrlString);
		String login_userpwd_lc = TunnelObject.login_user_password
				.toLowerCase();
		Utils.SecreteManager.convertToMD5(login_userpwd_lc);
		getServiceAreaXML_post = "<?xml version=\"1.0\" encoding=\"utf-8\"?><getservicearea><userid>"
				+ TunnelObject.login_user_id
				+ "</userid><passwd>"
				+ TunnelObject.login_user_password + "</passwd></getservicearea>";

		try {
			StringEntity se = new StringEntity(getServiceAreaXML_post, "UTF-8");
			se.setContentType("text/xml");

			//set Header
			
			httppost.setHeader("Cookie", Utils.BaseApi.composeAAECookieHeader());
			
			httppost.setEntity(se);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			BasicHttpResponse HttpResponse = (BasicHttpResponse) httpClient.execute(httppost);
			HttpResponse.getStatusLine().toString();

			// Get hold of the response entity
			HttpEntity entity = HttpResponse.getEntity();
			InputStream is = entity.getContent();
			getServiceAreaXML_result = Utils.streamToString(is);

			GetServiceAreaSAXHandler parserHandler = new GetServiceAreaSAXHandler();
			Xml.parse(getServiceAreaXML_result, parserHandler);
			List<ServiceArea> serviceAreas = parserHandler.getServiceAreas();

			// If no entries were parsed, handler_status is set to 2 and the method returns at
			// once. This early return skips the login_finish_return update at the end.
			if (serviceAreas == null || serviceAreas.size() == 0) {
				do_getservicearea_pass = false;
				handler_status = 2;
				return do_getservicearea_pass;
			}
			// Only the first entry's status decides the outcome.
			do_getservicearea_status = parserHandler.getServiceAreas()
					.get(0).getStatus();
			OmniLogHandler.getservicearea_omniutils_status = do_getservicearea_status;
			// Statuses 1, 2 and 10 map to handler_status 2, and 6 and 7 map to 4. Other non-zero
			// statuses fail with handler_status unchanged.
			switch (do_getservicearea_status) {
			case 0:
				do_getservicearea_pass = true;
				ServiceArea servicearea = serviceAreas.get(0);
				servicearea.getServiceArea();
				servicearea.getTime();

				break;
			case 1:
				do_getservicearea_pass = false;
				handler_status = 2;
				break;
			case 2:
				do_getservicearea_pass = false;
				handler_status = 2;
				break;
			case 6:
				do_getservicearea_pass = false;
				handler_status = 4;
				break;
			case 7:
				do_getservicearea_pass = false;
				handler_status = 4;
				break;
			case 10:
				do_getservicearea_pass = false;
				handler_status = 2;
				break;
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("exception",
					"UnsupportedEncodingException e @ do_getservicearea()= "
							+ e.toString());
			do_getservicearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.i("exception",
					"ClientProtocolException e @ do_getservicearea()= "
							+ e.toString());
			do_getservicearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("exception",
					"IOException e @ do_getservicearea()= " + e.toString());
			do_getservicearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (SAXException e) {
			Log.i("exception",
					"SAXException e @ do_getservicearea()= " + e.toString());
			do_getservicearea_pass = false;
			handler_status = 3;
			e.printStackTrace();
		}
		if (!do_getservicearea_pass) {
			OmniLogHandler.login_finish_return = 3;
		}
		return do_getservicearea_pass;
	}

	/**
	 * Logs in on the chosen host and, on success, fills the user and device tickets in
	 * TunnelObject that do_listprofile and do_wakeupdevice send. It also fills the relay, STUN and
	 * TURN server lists.
	 */
	static boolean do_login() {
		boolean do_login_pass = false;
		MyHttpClient httpClient = new MyHttpClient();

		String login_post_urlstr = "https://" + TunnelObject.serviceAreaStr
				+ "/aae/login";
		HttpPost httppost = new HttpPost(login_post_urlstr);
		// set Header
		
		String cookieHeaderStr = Utils.BaseApi.composeAAECookieHeader();
		httppost.setHeader("Cookie", cookieHeaderStr);

		
		final String login_deviceMD5 = TunnelObject.getLogin_deviceMD5();
		
		// The body is built into a local variable that shadows the static loginXML_post, so this
		// method leaves the static field unchanged.
		String loginXML_post = "<?xml version=\"1.0\" encoding=\"utf-8\"?><login><userid>"
				+ TunnelObject.login_user_id
				+ "</userid>"
				+ "<passwd>"
				+ TunnelObject.login_user_password
				+ "</passwd>"
				+ "<devicemd5mac>"
				+ login_deviceMD5
				+ "</devicemd5mac>"
				+ "<devicename>"
				+ TunnelObject.dm_hostName
				+ "</devicename>"
				+ "<deviceservice>"
				+ TunnelObject.login_deviceService
				+ "</deviceservice>"
				+ "<devicetype>"
				+ TunnelObject.login_deviceType
				+ "</devicetype>"
				+ "<permission>"
				+ TunnelObject.login_devicePermission
				+ "</permission>" + "</login>";

		try {
			StringEntity se = new StringEntity(loginXML_post, "UTF-8");
			httppost.setEntity(se);

			HttpResponse HttpResponse = httpClient.execute(httppost);
			HttpResponse.getStatusLine().toString();

			// Get hold of the response entity
			HttpEntity entity = HttpResponse.getEntity();
			InputStream is = entity.getContent();
			loginXML_result = Utils.streamToString(is);

			LoginSAXHandler parserHandler = new LoginSAXHandler();
			Xml.parse(loginXML_result, parserHandler);

			List<LoginData> loginDatas = parserHandler.getLoginDatas();
			// An unparseable or empty login reply sets login_finish_return to 4 directly, because
			// returning here skips the block at the end.
			if (loginDatas == null || loginDatas.size() == 0) {
				handler_status = 3;
				OmniLogHandler.login_finish_return = 4;
				return false;
			}
			LoginData loginData = loginDatas.get(0);
			do_login_status = loginData.getLoginStatus();
			OmniLogHandler.login_omniutils_status = do_login_status;
			// Statuses 1, 2 and 4 map to handler_status 2; 3, 5 and 10 map to 4; 6, 7 and 9 map to
			// 3. Any other status fails with handler_status unchanged.
			switch (do_login_status) {
			case 0:
				do_login_pass = true;
				TunnelObject.login_usersvclevel = loginData.getUsersvclevel();
				TunnelObject.login_cusid = loginData.getCusid();
				TunnelObject.login_userticket = loginData.getUserticket();
				TunnelObject.login_usernickname = loginData
						.getUsernickname();
				TunnelObject.login_userlastname = loginData
						.getUserlastname();
				TunnelObject.login_ssoflag = loginData.getSsoflag();
				// The returned device id also becomes callerid, and the device ticket below
				// becomes callerpwd. Both are sent again in do_wakeupdevice.
				TunnelObject.login_client_deviceid = loginData.getDeviceid();
				TunnelObject.callerid = TunnelObject.login_client_deviceid;
				OmniLogHandler.login_client_deviceid = TunnelObject.login_client_deviceid;
				OmniLogHandler.login_client_userid = TunnelObject.login_user_id;
				TunnelObject.login_client_deviceticket = loginData
						.getDeviceticket();
				TunnelObject.callerpwd = TunnelObject.login_client_deviceticket;
				TunnelObject.login_client_deviceticket_expiretime = loginData
						.getDeviceticketexpiretime();
				// The relay, STUN and TURN lists are stored as the parser returned them, with no
				// check for empty lists.
				TunnelObject.relayInfos = loginData.getRelayInfos();
				TunnelObject.stunInfos = loginData.getStunInfos();
				TunnelObject.turnInfos = loginData.getTurnInfos();

				break;
			case 1:
				do_login_pass = false;
				handler_status = 2;
				break;

			case 2:
				do_login_pass = false;
				handler_status = 2;
				break;

			case 3:
				do_login_pass = false;
				handler_status = 4;
				break;

			case 4:
				do_login_pass = false;
				handler_status = 2;
				break;

			case 5:
				do_login_pass = false;
				handler_status = 4;
				break;

			case 6:
				do_login_pass = false;
				handler_status = 3;
				break;

			case 7:
				do_login_pass = false;
				handler_status = 3;
				break;

			case 9:
				do_login_pass = false;
				handler_status = 3;
				break;

			case 10:
				do_login_pass = false;
				handler_status = 4;

				break;
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("exception", "UnsupportedEncodingException e @ do_login()= "
					+ e.toString());
			do_login_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.i("exception", "ClientProtocolException e @ do_login()= "
					+ e.toString());
			do_login_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("exception", "IOException e @ do_login()= " + e.toString());
			do_login_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (SAXException e) {
			Log.i("exception", "SAXException e @ do_login()= " + e.toString());
			do_login_pass = false;
			handler_status = 3;
			e.printStackTrace();
		}
		if (!do_login_pass) {
			OmniLogHandler.login_finish_return = 4;
		}
		return do_login_pass;
	}

	/**
	 * Lists the account's device profiles and checks the one whose id equals home_deviceid. It
	 * needs cusid and both tickets from do_login, and home_deviceid from do_listattacheablearea;
	 * friendid is always sent empty.
	 */
	static boolean do_listprofile() {
		boolean do_listprofile_pass = false;
		String listprofile_post_urlstr = "https://"
				+ TunnelObject.serviceAreaStr + "/aae/listprofile";
		HttpPost httppost = new HttpPost(listprofile_post_urlstr);

		// set Header
		String cookieHeaderStr = Utils.BaseApi.composeAAECookieHeader();
		httppost.setHeader("Cookie", cookieHeaderStr);

		listprofileXML_post = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><listprofile>"
				+ "<cusid>"
				+ TunnelObject.login_cusid
				+ "</cusid>"
				+ "<userticket>"
				+ TunnelObject.login_userticket
				+ "</userticket>"
				+ "<deviceticket>"
				+ TunnelObject.login_client_deviceticket
				+ "</deviceticket>"
				+ "<friendid></friendid>"
				+ "<deviceid>"
				+ TunnelObject.home_deviceid
				+ "</deviceid>" + "</listprofile>";
		try {
			StringEntity se = new StringEntity(listprofileXML_post, "UTF-8");
			httppost.setEntity(se);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse HttpResponse = httpClient.execute(httppost);
			HttpResponse.getStatusLine().toString();

			// Get hold of the response entity
			HttpEntity entity = HttpResponse.getEntity();
			InputStream is = entity.getContent();
			listprofileXML_result = Utils.streamToString(is);

			ListProfileSAXHandler parserHandler = new ListProfileSAXHandler();
			Xml.parse(listprofileXML_result, parserHandler);

			// The handler returns an untyped map holding "status" and "profiles", so both reads
			// are unchecked casts. A missing status sets login_finish_return to 5 directly before
			// returning.
			HashMap listProfiles = parserHandler.getProfilesMap();
			String listProfileStatus = (String) listProfiles.get("status");
			if (listProfileStatus == null) {
				handler_status = 3;
				OmniLogHandler.login_finish_return = 5;
				return false;
			}
			// A non-numeric status makes parseInt throw NumberFormatException, which none of the
			// catch clauses below handle.
			do_listprofile_status = Integer.parseInt(listProfileStatus);

			switch (do_listprofile_status) {
			case 0:
				do_listprofile_pass = true;
				List<Profile> profiles = (List) listProfiles.get("profiles");
				// Walks the profiles until one matches home_deviceid. Every non-matching profile
				// before it sets the step to failed with handler_status 4, so if none match, the
				// result is false with handler_status 4. For example, with profiles [A, H] and
				// home id H, A sets handler_status 4 and then H's device status decides the
				// result.
				for (int i = 0; i < profiles.size(); i++) {
					Profile profile = profiles.get(i);

					if (profile.getDeviceId().equals(
							TunnelObject.home_deviceid)) {
						TunnelObject.calleeid = profile.getDeviceId();

						TunnelObject.home_devicedesc = profile.getDevicedesc();
						// Device status 2 is the only passing value. Statuses -1, 0, 1 and 3 give
						// handler_status 5. Status 4 fails the step but sets need_wow, leaving
						// handler_status untouched.
						int deviceStatus = Integer.parseInt(profile
								.getDevicestatus());
						OmniLogHandler.listprofile_omniutils_status = deviceStatus;
						switch (deviceStatus) {
						case -1:
							do_listprofile_pass = false;
							need_wow = false;
							handler_status = 5;
							break;

						case 0:
							do_listprofile_pass = false;
							need_wow = false;
							handler_status = 5;
							break;

						case 1:
							do_listprofile_pass = false;
							need_wow = false;
							handler_status = 5;
							break;

						case 2:
							do_listprofile_pass = true;
							break;

						case 3:
							do_listprofile_pass = false;
							need_wow = false;
							handler_status = 5;
							break;

						case 4:
							// device can be reached after a wake-on-WAN
							do_listprofile_pass = false;
							need_wow = true;
							break;

						}
						// This break leaves the for loop; the breaks inside the inner switch only
						// leave that switch.
						break;
					} else {
						do_listprofile_pass = false;
						need_wow = false;
						handler_status = 4;
					}
				}

				break;

			case 1:
				do_listprofile_pass = false;
				handler_status = 2;
				// Service-level failures are logged negated (status 3 is stored as -3), while
				// device statuses from a matching profile are stored as they are.
				OmniLogHandler.listprofile_omniutils_status = -do_listprofile_status;
				break;

			case 2:
				do_listprofile_pass = false;
				handler_status = 2;
				OmniLogHandler.listprofile_omniutils_status = -do_listprofile_status;
				break;

			case 3:
				do_listprofile_pass = false;
				handler_status = 4;
				OmniLogHandler.listprofile_omniutils_status = -do_listprofile_status;
				break;

			case 4:
				do_listprofile_pass = false;
				handler_status = 2;
				OmniLogHandler.listprofile_omniutils_status = -do_listprofile_status;
				break;

			case 5:
				do_listprofile_pass = false;
				handler_status = 4;
				OmniLogHandler.listprofile_omniutils_status = -do_listprofile_status;
				break;

			case 7:
				do_listprofile_pass = false;
				handler_status = 3;
				OmniLogHandler.listprofile_omniutils_status = -do_listprofile_status;
				break;
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("exception", "UnsupportedEncodingException e @ do_listprofile()= "
					+ e.toString());
			do_listprofile_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.i("exception", "ClientProtocolException e @ do_listprofile()= "
					+ e.toString());
			do_listprofile_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("exception", "IOException e @ do_listprofile()= " + e.toString());
			do_listprofile_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (SAXException e) {
			Log.i("exception", "SAXException e @ do_listprofile()= " + e.toString());
			do_listprofile_pass = false;
			handler_status = 3;
			e.printStackTrace();
		}
		if (!do_listprofile_pass) {
			OmniLogHandler.login_finish_return = 5;
		}
		return do_listprofile_pass;
	}

	/**
	 * Asks the server to wake home_deviceid on behalf of the logged-in device, so it needs cusid,
	 * the device id and the device ticket from do_login.
	 */
	static boolean do_wakeupdevice() {
		boolean do_wakeupdevice_pass = false;
		String wakeupdevice_post_urlstr = "https://"
				+ TunnelObject.serviceAreaStr + "/aae/wakeupdevice";
		HttpPost httppost = new HttpPost(wakeupdevice_post_urlstr);

		// set Header
		String cookieHeaderStr = Utils.BaseApi.composeAAECookieHeader();
		httppost.setHeader("Cookie", cookieHeaderStr);

		wakeupdeviceXML_post = "<?xml version=\"1.0\" encoding=\"utf-8\"?><wakeupdevice>"
				+ "<cusid>"
				+ TunnelObject.login_cusid
				+ "</cusid>"
				+ "<deviceid>"
				+ TunnelObject.login_client_deviceid
				+ "</deviceid>"
				+ "<deviceticket>"
				+ TunnelObject.login_client_deviceticket
				+ "</deviceticket>"
				+ "<todeviceid>"
				+ TunnelObject.home_deviceid
				+ "</todeviceid></wakeupdevice>";

		try {
			StringEntity se = new StringEntity(wakeupdeviceXML_post, "UTF-8");
			httppost.setEntity(se);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse HttpResponse = httpClient.execute(httppost);
			HttpResponse.getStatusLine().toString();

			// Get hold of the response entity
			HttpEntity entity = HttpResponse.getEntity();
			InputStream is = entity.getContent();
			wakeupdeviceXML_result = Utils.streamToString(is);

			WonSAXXMLParser parserHandler = new WonSAXXMLParser();
			Xml.parse(wakeupdeviceXML_result, parserHandler);

			List<WonStatus> wonStatusList = parserHandler.getWonStatusLists();
			// A missing or blank status sets handler_status 3 and login_finish_return 6 directly,
			// because this return skips the final block.
			if (wonStatusList == null || wonStatusList.size() == 0
					|| wonStatusList.get(0).getWonStatus() == null
					|| wonStatusList.get(0).getWonStatus().equals("")) {
				handler_status = 3;
				OmniLogHandler.login_finish_return = 6;
				return false;
			}
			do_wakeupdevice_status = Integer.parseInt(wonStatusList.get(0)
					.getWonStatus());

			OmniLogHandler.wakeonwan_omniutils_status = do_wakeupdevice_status;

			// Status 1 maps to handler_status 2; 6, 7 and 13 map to 3. Other non-zero statuses
			// fail with handler_status unchanged.
			switch (do_wakeupdevice_status) {
			case 0:
				do_wakeupdevice_pass = true;
				break;
			case 1:
				do_wakeupdevice_pass = false;
				handler_status = 2;
				break;
			case 6:
				do_wakeupdevice_pass = false;
				handler_status = 3;
				break;
			case 7:
				do_wakeupdevice_pass = false;
				handler_status = 3;
				break;
			case 13:
				do_wakeupdevice_pass = false;
				handler_status = 3;
				break;
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("exception", "UnsupportedEncodingException e @ do_wakeupdevice()= "
					+ e.toString());
			do_wakeupdevice_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.i("exception", "ClientProtocolException e @ do_wakeupdevice()= "
					+ e.toString());
			do_wakeupdevice_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("exception", "IOException e @ do_wakeupdevice()= " + e.toString());
			do_wakeupdevice_pass = false;
			handler_status = 3;
			e.printStackTrace();
		} catch (SAXException e) {
			Log.i("exception", "SAXException e @ do_wakeupdevice()= " + e.toString());
			do_wakeupdevice_pass = false;
			handler_status = 3;
			e.printStackTrace();
		}
		if (!do_wakeupdevice_pass) {
			OmniLogHandler.login_finish_return = 6;
		}
		return do_wakeupdevice_pass;
	}

	/**
	 * Starts a logcat process that writes the NAT_DUMP tag to a file and keeps it in
	 * HomeCloudLibrary.process. Failure to start it is only printed and does not affect the
	 * result.
	 */
	static boolean do_sdk_setconfig() {
		try {
			HomeCloudLibrary.process =
					Runtime.getRuntime().exec("logcat -f /sdcard/pj_logcat.log -s NAT_DUMP" );
		} catch (IOException e){
			e.printStackTrace();        
		}

		boolean do_sdk_setconfigdata_pass = false;
		boolean do_sdk_loadnatapi_pass = false;
		boolean do_sdk_setnatconfig_pass = false;
		boolean do_sdk_setconfig_pass = false;

		// The three calls are separate statements, so all of them run even when an earlier one
		// fails. For example, if setConfigData returns false, loadNATApi and setNatConfig still
		// run, and the result is false.
		do_sdk_setconfigdata_pass = TunnelObject.setConfigData();
		do_sdk_loadnatapi_pass = TunnelObject.loadNATApi();
		do_sdk_setnatconfig_pass = TunnelObject.setNatConfig();

		if (do_sdk_setconfigdata_pass && do_sdk_loadnatapi_pass
				&& do_sdk_setnatconfig_pass)
			do_sdk_setconfig_pass = true;
		else
			do_sdk_setconfig_pass = false;

		if (!do_sdk_setconfig_pass) {
			handler_status = 3;
		}

		return do_sdk_setconfig_pass;
	}

	/**
	 * Thin delegates to TunnelObject. Unlike the steps above, these do not touch handler_status or
	 * login_finish_return.
	 */
	static boolean do_sdk_init(final HomeCloudLibrary.NatCb nat_callback) {
		return TunnelObject.sdk_initial(nat_callback);
	}

	static boolean do_sdk_makecall() {
		return TunnelObject.sdk_makecall();
	}

	/**
	 * Passes the caller's instance id straight through to TunnelObject.sdk_deinit.
	 */
	static boolean do_sdk_deinit(int inst_id_deinit) {
		return TunnelObject.sdk_deinit(inst_id_deinit);
	}
	
	/**
	 * Same shape as do_sdk_deinit, but routed to TunnelObject.sdk_60105_deinit.
	 */
	static boolean do_60105_sdk_deinit(int inst_id_deinit) {
		return TunnelObject.sdk_60105_deinit(inst_id_deinit);
	}

}
