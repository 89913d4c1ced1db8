/*
 * Reports the result of each login-related step to a remote health-state service, and on request
 * zips a native log file and uploads it. onOmniLogNotified turns a numeric step code into a step
 * name, builds a record through composeOmniUtilsMessage and composeOmniJSONString, and posts it
 * from a new thread through do_omniUtilsLog. Most state is static and shared by those threads: the
 * current step name, the per-step response times and their running total, and the
 * isNeedDetectNatType and isOmniLock flags. Those flags make the login-finish post wait on
 * HomeCloudLibrary.omnilock until the makecall post has gone out. The upload path runs
 * do_getservicegateway, then do_requesttoken, then builds the upload URL from the webRelay and
 * requestToken fields they set, and streams a multipart body.
 */
package brireria.max.homeCloud.sdk1_0;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class OmniLogHandler implements OnOmniUtilCallback {

	/**
	 * Endpoint for every record posted by do_omniUtilsLog.
	 */
	final static String omniUtilsUrl = "https://omniutils.asuswebstorage.com/omniutils/gatherClientHealthState";
	/**
	 * Name of the step being reported. Each case rewrites it before starting its thread, and each
	 * worker reads it again when it runs, so the worker sees the most recent assignment.
	 */
	static String command = "";
	static int jsnStatus = 0;
	static String Message = "";
	static String OS = "Android";
	/**
	 * Last response time recorded for each step; every case of onOmniLogNotified stores its own
	 * before posting.
	 */
	static long LastCommandTime_listattachablearea = 0;
	static long LastCommandTime_getservicearea = 0;
	static long LastCommandTime_login = 0;
	static long LastCommandTime_listprofile = 0;
	static long LastCommandTime_wakeonwan = 0;
	static long LastCommandTime_sdk_init = 0;
	static long LastCommandTime_sdk_makecall = 0;
	/**
	 * Running sum of the step times added by cases 2 to 9; the login-finish thread resets it to 0
	 * after posting. Example: a listattachablearea time of 120 followed by a login time of 300
	 * leaves 420.
	 */
	static long LastLoginFinishResponseTime = 0;
	static String lastCommandTime = "";
	/**
	 * Text copy of the multipart body. do_directUpload creates a new one per upload and logs it at
	 * the end; addMultiPartString needs it to be non-null.
	 */
	static StringBuilder logbd;
	/**
	 * When NAT detection was requested, the makecall thread overwrites this with the detected NAT
	 * type. The login-finish post sends this static value rather than its own argument, so it
	 * carries that type too.
	 */
	static String SKUNUmber = "0";
	static String omniDeviceID = "";
	final static String UserID = "";
	static String X_Ver = "0";

	/**
	 * Status line plus headers of the last post. do_omniUtilsLog returns it, and it keeps its
	 * earlier value when a request throws.
	 */
	static String omniUtilsLog_result_headerStr = "";
	static String response = "";

	public static int listattchablearea_omniutils_status = 0;
	public static int getservicearea_omniutils_status = 0;
	public static int login_omniutils_status = 0;
	public static int listprofile_omniutils_status = 0;
	public static int wakeonwan_omniutils_status = 0;
	public static int login_finish_return = 0;

	/**
	 * Output stream of the current upload connection; do_directUpload opens it and
	 * addMultiPartString writes parts into it.
	 */
	DataOutputStream ds;
	/**
	 * Used as both the connect and the read timeout of the upload connection, in milliseconds.
	 */
	int TIMEOUT = 30000; // 30seconds

	/**
	 * Host stored by do_getservicegateway when its status is 0. do_requesttoken builds its URL
	 * from it, and the upload looks up the target folder with it.
	 */
	static String servicegateway = "";
	/**
	 * requestToken and webRelay are stored only by a do_requesttoken call whose status is 0, and
	 * getSDKLogUploadURL reads both.
	 */
	static String requestToken = "";
	static String webRelay = "";
	/**
	 * do_getservicegateway sends the MD5 digest of this value as the password.
	 */
	static String login_user_lowercase_password = "";
	/**
	 * login_client_deviceid and login_client_userid feed getSDKZipFileName; the user id leads the
	 * zip name.
	 */
	static String login_client_deviceid = "";
	static String login_client_userid = "";
	/**
	 * Multipart delimiters. Each part opens with two hyphens, the boundary and CRLF, and the body
	 * closes with the boundary wrapped in two hyphens on both sides.
	 */
	final String end = "\r\n";
	final String twoHyphens = "--";
	final String boundary = "*****";
	/**
	 * isNeedDetectNatType asks the next makecall post to fetch the NAT type first. isOmniLock is
	 * true while a login-finish post must wait for that makecall post.
	 */
	static boolean isNeedDetectNatType = false;
	static boolean isOmniLock = false;

	/**
	 * Target folder id of the upload, looked up from servicegateway on every upload.
	 */
	String HomeCloudAndroidLogID = "";

	/**
	 * Maps step codes to names: 2 listattachablearea, 3 getservicearea, 4 login, 5 listprofile, 6
	 * wakeupdevice, 8 natinit, 9 makecall, and 10 and 11 Login Finish; any other code is only
	 * logged. Each post runs on its own thread, so the caller never blocks on the network.
	 */
	@Override
	public void onOmniLogNotified(String omniDeviceID, String areaguiID,
			String clientDeviceID, int currentCommand, int responseStatus,
			String lastCommandTime, long lastCommandResponseTime,
			String status_code, String status_text, String SKUNUmber,
			String X_Ver) {

		// Shared status field; the cases below use responseStatus directly.
		jsnStatus = responseStatus;

		// Built only for the log line below and never posted. It carries the step name left by the
		// previous notification, because command is assigned only inside the switch.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.putOpt("a", command);
			jsonObj.putOpt("u", omniDeviceID);
			jsonObj.putOpt("m1", areaguiID);
			jsonObj.putOpt("m2", clientDeviceID);
			jsonObj.putOpt("et", lastCommandResponseTime);
			jsonObj.putOpt("n", SKUNUmber);
			jsonObj.putOpt("tu", X_Ver);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		Log.i("log201419", "Omni-String :" + jsonObj.toString() + " @ "
				+ command);

		// Cases 2 through 8 follow one pattern: record the step time, add it to the running total,
		// compose the message and the JSON on the caller's thread, then post from a new thread.
		switch (currentCommand) {
		case 2:
			int listattchablearea_jsnStatus = responseStatus;
			command = "listattachablearea";
			LastCommandTime_listattachablearea = lastCommandResponseTime;
			LastLoginFinishResponseTime = LastLoginFinishResponseTime
					+ LastCommandTime_listattachablearea;
			String listattachablearea_Message = composeOmniUtilsMessage(
					currentCommand, areaguiID, clientDeviceID, status_code,
					status_text);
			// Composed before the thread starts, so the posted body holds this notification's
			// values even if the fields change before the thread runs.
			final String listattchablearea_omniUtilsLog_post = composeOmniJSONString(
					listattchablearea_jsnStatus, listattachablearea_Message,
					omniDeviceID, command, lastCommandTime,
					LastCommandTime_listattachablearea, SKUNUmber, X_Ver);
			// Posting off the caller's thread keeps the HTTP round trip away from the code that
			// reported the step.
			Thread example_thread_listattchablearea = new Thread(new Runnable() {

				@Override
				public void run() {
					do_omniUtilsLog(listattchablearea_omniUtilsLog_post,
							command);

				}
			});
			example_thread_listattchablearea.start();
			break;
		case 3:
			int getservicearea_jsnStatus = responseStatus;
			command = "getservicearea";
			LastCommandTime_getservicearea = lastCommandResponseTime;
			LastLoginFinishResponseTime = LastLoginFinishResponseTime
					+ LastCommandTime_getservicearea;
			String getservicearea_Message = composeOmniUtilsMessage(
					currentCommand, areaguiID, clientDeviceID, status_code,
					status_text);
			final String getservicearea_omniUtilsLog_post = composeOmniJSONString(
					getservicearea_jsnStatus, getservicearea_Message,
					omniDeviceID, command, lastCommandTime,
					LastCommandTime_getservicearea, SKUNUmber, X_Ver);
			
			Thread example_thread_getservicearea = new Thread(new Runnable() {

				@Override
				public void run() {
					do_omniUtilsLog(getservicearea_omniUtilsLog_post, command);

				}
			});
			example_thread_getservicearea.start();
			break;
		case 4:
			int login_jsnStatus = responseStatus;
			command = "login";
			LastCommandTime_login = lastCommandResponseTime;
			LastLoginFinishResponseTime = LastLoginFinishResponseTime
					+ LastCommandTime_login;
			String login_Message = composeOmniUtilsMessage(currentCommand,
					areaguiID, clientDeviceID, status_code, status_text);
			final String login_omniUtilsLog_post = composeOmniJSONString(
					login_jsnStatus, login_Message, omniDeviceID, command,
					lastCommandTime,LastCommandTime_login, SKUNUmber, X_Ver);
			
			Thread example_thread_login = new Thread(new Runnable() {

				@Override
				public void run() {
					do_omniUtilsLog(login_omniUtilsLog_post, command);

				}
			});
			example_thread_login.start();
			break;
		case 5:
			int listprofile_jsnStatus = responseStatus;
			command = "listprofile";
			LastCommandTime_listprofile = lastCommandResponseTime;
			LastLoginFinishResponseTime = LastLoginFinishResponseTime
					+ LastCommandTime_listprofile;
			String listprofile_Message = composeOmniUtilsMessage(
					currentCommand, areaguiID, clientDeviceID, status_code,
					status_text);
			final String listprofile_omniUtilsLog_post = composeOmniJSONString(
					listprofile_jsnStatus, listprofile_Message, omniDeviceID,
					command, lastCommandTime,LastCommandTime_listprofile,
					SKUNUmber, X_Ver);
			
			Thread example_thread_listprofile = new Thread(new Runnable() {

				@Override
				public void run() {
					do_omniUtilsLog(listprofile_omniUtilsLog_post, command);

				}
			});
			example_thread_listprofile.start();
			break;
		case 6:
			int wakeonwan_jsnStatus = responseStatus;
			command = "wakeupdevice";
			LastCommandTime_wakeonwan = lastCommandResponseTime;
			LastLoginFinishResponseTime = LastLoginFinishResponseTime
					+ LastCommandTime_wakeonwan;
			String wakeonwan_Message = composeOmniUtilsMessage(currentCommand,
					areaguiID, clientDeviceID, status_code, status_text);
			final String wakeonwan_omniUtilsLog_post = composeOmniJSONString(
					wakeonwan_jsnStatus, wakeonwan_Message, omniDeviceID,
					command, lastCommandTime,LastCommandTime_wakeonwan, SKUNUmber,
					X_Ver);
			
			Thread example_thread_wakeonwan = new Thread(new Runnable() {

				@Override
				public void run() {
					do_omniUtilsLog(wakeonwan_omniUtilsLog_post, command);

				}
			});
			example_thread_wakeonwan.start();
			break;
		case 8:
			int sdk_init_jsnStatus = responseStatus;
			command = "natinit";
			LastCommandTime_sdk_init = lastCommandResponseTime;
			LastLoginFinishResponseTime = LastLoginFinishResponseTime
					+ LastCommandTime_sdk_init;
			String sdk_init_Message = composeOmniUtilsMessage(currentCommand,
					areaguiID, clientDeviceID, status_code, status_text);
			final String sdk_init_omniUtilsLog_post = composeOmniJSONString(
					sdk_init_jsnStatus, sdk_init_Message, omniDeviceID,
					command, lastCommandTime, LastCommandTime_sdk_init,
					SKUNUmber, X_Ver);
			
			// The natinit post also logs its completion after the request returns or fails.
			Thread example_thread_sdk_init_post = new Thread(new Runnable() {

				@Override
				public void run() {
					
					do_omniUtilsLog(sdk_init_omniUtilsLog_post, command);
					Log.i("log201410", "sdk_init_completed :");

				}
			});
			example_thread_sdk_init_post.start();

			break;
		case 9:
			// The makecall message is built here, but its JSON is built inside the thread, because
			// the NAT type may first have to be fetched there.
			final int sdk_makecall_jsnStatus = responseStatus;
			LastCommandTime_sdk_makecall = lastCommandResponseTime;
			LastLoginFinishResponseTime = LastLoginFinishResponseTime+ LastCommandTime_sdk_makecall;
			
			final String sdk_makecall_Message = composeOmniUtilsMessage(currentCommand,
					areaguiID, clientDeviceID, status_code, status_text);
			// the login-finish log waits for this one while the NAT type is detected
			if(isNeedDetectNatType)
				isOmniLock = true;
			
			Thread example_thread_sdk_makecall_post = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// When detection was requested, the NAT type replaces SKUNUmber before
					// composing, so both this post and the later login-finish post carry it.
					if(isNeedDetectNatType)
						OmniLogHandler.SKUNUmber = TunnelObject.getSDK_Detect_Nat_Type()+"";
					
					// Cleared so that only the first makecall after a request performs detection.
					isNeedDetectNatType = false;
					command = "makecall";
					final String sdk_makecall_omniUtilsLog_post = composeOmniJSONString(
							sdk_makecall_jsnStatus, sdk_makecall_Message, omniDeviceID,
							command, lastCommandTime, LastCommandTime_sdk_makecall,
							OmniLogHandler.SKUNUmber, X_Ver);
					do_omniUtilsLog(sdk_makecall_omniUtilsLog_post, command);
					
					// isOmniLock is cleared inside the monitor before notify. The waiting loop
					// then finds its condition false when it re-checks and goes on.
					if (isOmniLock) {

						synchronized (HomeCloudLibrary.omnilock) {
							isOmniLock = false;
							HomeCloudLibrary.omnilock.notify();
						}
					}
				}
			});
			example_thread_sdk_makecall_post.start();

			break;
		case 10:
		case 11:
			// Codes 10 and 11 share one path. They record no step time and send their own
			// lastCommandResponseTime argument, not the running total.
			final int login_finish_jsnStatus = responseStatus;
			final String login_finish_Message = composeOmniUtilsMessage(currentCommand,
					areaguiID, clientDeviceID, status_code, status_text);
			
			Thread example_thread_login_finish_post = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// The while loop re-checks isOmniLock after every wake-up, so a spurious
					// wake-up does not release it early. If the thread is interrupted, it stops
					// waiting and posts anyway.
					if (isOmniLock) {
						synchronized (HomeCloudLibrary.omnilock) {
							try {
								while (isOmniLock)
									HomeCloudLibrary.omnilock.wait();
								isOmniLock = false;
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
					command = "Login Finish";
					final String login_finish_omniUtilsLog_post = composeOmniJSONString(
							login_finish_jsnStatus, login_finish_Message, omniDeviceID,
							command, lastCommandTime, lastCommandResponseTime,
							OmniLogHandler.SKUNUmber, X_Ver);
					do_omniUtilsLog(login_finish_omniUtilsLog_post, command);
					// Reset after the final post so the next login sequence sums from zero.
					LastLoginFinishResponseTime = 0;
				}
			});
			example_thread_login_finish_post.start();

			break;

		}

	}

	/**
	 * Produces the posted record with short keys: p product, v client version, c client type, a
	 * step name, u device id, e status, m message, osv OS version, t last command time, et
	 * response time, n SKUNUmber and tu X_Ver. The parameters shadow the static fields of the same
	 * names, so every value comes from the arguments. putOpt skips null values, so a null message
	 * leaves out the m key.
	 */
	public String composeOmniJSONString(int jsnStatus, String message,
			String omniDeviceID, String command, String lastCommandTime,long lastCommandResponseTime,
			String SKUNUmber, String X_Ver) {

		String productName = Utils.BaseApi.getOmniUtilsProductName();
		String clientVersion = Utils.BaseApi.getOmniUtilsClientVersion();
		String clientType = Utils.BaseApi.getOmniUtilsClientType();
		String osVersion = Utils.BaseApi.getOmniUtilsOS();
		// command must not be null. Only this raw path is renamed to errorCommand; every other
		// name passes through unchanged.
		if (command.equals("/member/listattachablearea/")) {
			command = "errorCommand";
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.putOpt("p", productName);
			jsonObj.putOpt("v", clientVersion);
			jsonObj.putOpt("c", clientType);
			jsonObj.putOpt("a", command);
			jsonObj.putOpt("u", omniDeviceID);
			jsonObj.putOpt("e", jsnStatus);
			jsonObj.putOpt("m", message);
			jsonObj.putOpt("osv", osVersion);
			jsonObj.putOpt("t", lastCommandTime);
			jsonObj.putOpt("et", lastCommandResponseTime);
			jsonObj.putOpt("n", SKUNUmber);
			jsonObj.putOpt("tu", X_Ver);
		} catch (JSONException e) {
			// On a JSONException the object keeps the entries added before the failure, and that
			// partial record is still returned.
			Log.i("log201409", "JSONException :" + e.toString()+" @ "+ command);
			e.printStackTrace();
		}
		String jsonString = jsonObj.toString();
		Log.i("log201409", "JSON-String :" + jsonString +" @ "+ command);

		return jsonString;

	}

	// Asus omniUtils Server
	private String do_omniUtilsLog(String omnilogpost, String commandStep) {
		// The body is the JSON record sent as UTF-8. If composing the Authorization header throws,
		// neither header is set; if only the sid lookup throws, Authorization is already set and
		// sid is not. The result looks like the status line, a space, then name:value pairs joined
		// by commas, e.g. "HTTP/1.1 200 OK Content-Type:application/json, Content-Length:10".
		try {

			HttpPost httppost = new HttpPost(omniUtilsUrl);
			StringEntity se = new StringEntity(omnilogpost,
					"UTF-8");
			se.setContentType("application/json");

			try {
				String authHeader = Utils.BaseApi
						.composeAuthorizationHeader();

				httppost.setHeader("Authorization", authHeader);
				httppost.setHeader("sid",
						Utils.BaseApi.getOmniUtilsAuthSID());
			} catch (Exception e) {

				e.printStackTrace();
			}
			httppost.setEntity(se);
			DefaultHttpClient httpClient = new DefaultHttpClient();

			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(httppost);

			omniUtilsLog_result_headerStr = httpResponse.getStatusLine()
					.toString();
			Header[] headers = httpResponse.getAllHeaders();
			StringBuilder sb = new StringBuilder();
			sb.append(omniUtilsLog_result_headerStr);
			sb.append(" ");
			// The separator goes after every header except the last, so the joined list has no
			// trailing comma.
			for (int i = 0; i < headers.length; i++) {
				String headName = headers[i].getName();
				String headValue = headers[i].getValue();
				sb.append(headName);
				sb.append(":");
				sb.append(headValue);
				if (i < (headers.length - 1)) {
					sb.append(", ");
				}
			}

			omniUtilsLog_result_headerStr = sb.toString();

		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return omniUtilsLog_result_headerStr;

	}

	/**
	 * Builds a bracketed summary. Device ids appear for every code, status code and text only for
	 * codes 9 to 11, and the session id only for code 9; null or empty values are skipped.
	 * Example: code 9 with ids S1 and C1, status 200, text OK and session x gives
	 * [S1][C1][200][OK][x], while code 4 with the same inputs gives [S1][C1].
	 */
	public String composeOmniUtilsMessage(int currentCommand,
			String serverDeviceID, String clientDeviceID, String staus_code,
			String status_text) {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		if (serverDeviceID != null && !serverDeviceID.equals("")) {
			sb.append("[");
			sb.append(serverDeviceID);
			sb.append("]");
		}

		if (clientDeviceID != null && !clientDeviceID.equals("")) {
			sb.append("[");
			sb.append(clientDeviceID);
			sb.append("]");
		}
		switch (currentCommand) {
		case 9:
		case 10:
		case 11: {
			if (staus_code != null && !staus_code.equals("")) {

				sb.append("[");
				sb.append(staus_code);
				sb.append("]");

			}
			if (status_text != null && !status_text.equals("")) {

				sb.append("[");
				sb.append(status_text);
				sb.append("]");

			}
		}

		}

		// Code 9 also appends the current session id when the library holds one.
		if (currentCommand == 9
				&& HomeCloudLibrary.sdk_session_id != null) {

			sb.append("[");
			sb.append(HomeCloudLibrary.sdk_session_id);
			sb.append("]");

		}
		return sb.toString();

	}

	/**
	 * Runs the zip-and-upload work on a new thread so the notifier returns at once.
	 */
	@Override
	public void onNATSDKLogNotified() {
		Log.i("log201407", "onNATSDKLogNotified()");
		Runnable sdklog_run = new Runnable() {

			@Override
			public void run() {
				zipAndUpload();

			}
		};
		Thread sdklog_upload = new Thread(sdklog_run);
		sdklog_upload.start();

	}

	private void zipAndUpload() {
		// The process is destroyed before the log is read, so the file is no longer being written
		// while it is zipped.
		HomeCloudLibrary.process.destroy();
		String sdklog_path = "/sdcard/pjlog.txt";
		boolean isSDKLOGExist = Utils.isFileExist(sdklog_path);
		long sdklog_size = getSDKLog_size(sdklog_path);
		// Nothing is uploaded when the log is missing or empty; File.length returns 0 for a
		// missing file, so both cases end here.
		if (!(isSDKLOGExist && sdklog_size != 0))
			return;
		String sdkzip_path = "/sdcard/sdklog.zip";
		String[] sourcePaths = { sdklog_path };

		// Zips to a fixed path; do_directUpload reads that same path and deletes it afterwards.
		ZipUtil.zip(sourcePaths, sdkzip_path);
		do_directUpload(sdkzip_path);

	}

	/**
	 * Returns the length in bytes, or 0 when the file does not exist.
	 */
	private long getSDKLog_size(String filepath) {
		File file = new File(filepath);
		return file.length();
	}

	/**
	 * Writes one part to ds and the same text to logbd. A part named file gets only a filename
	 * disposition and a blank line, and the caller then writes the raw bytes. Any other part is
	 * sent as text/plain with its value. writeBytes keeps only the low eight bits of each char, so
	 * those values must be single-byte text, while the file name is written as UTF-8.
	 */
	private void addMultiPartString(DataOutputStream ds, String name,
			String value) throws IOException {
		if (name.equals("file")) {
			ds.writeBytes("--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file\";"+
			"filename=\""); ds.write((value).getBytes("utf-8"));
			ds.writeBytes("\""+end); ds.writeBytes(end);
			logbd.append("--" + boundary + end);
			logbd.append("Content-Disposition: form-data; name=\"file\";" +
			"filename=\""); logbd.append(value).append("\""+end);
			logbd.append(end);
		} else {
			ds.writeBytes("--" + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"" + name + "\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=UTF-8" + end);
			ds.writeBytes("Content-Transfer-Encoding: 8bit" + end); ds.writeBytes(end);
			ds.writeBytes(value); ds.writeBytes(end);
			logbd.append("--" + boundary + end);
			logbd.append("Content-Disposition: form-data; name=\"" + name + "\""+
			end); logbd.append("Content-Type: text/plain; charset=UTF-8" + end);
			logbd.append("Content-Transfer-Encoding: 8bit" + end);
			logbd.append(end); logbd.append(value).append(end);
		}
	}

	/**
	 * Calling this advances the serial counter file. Example: user u1, sid 7, upload time T and
	 * serial 2 give u1_PR7_T_2.ZIP.
	 */
	private String getSDKZipFileName(){
		String uploadtime = Utils.TimeUtil.getSDKLog_upload_format();
		String login_client_deviceid = OmniLogHandler.login_client_deviceid;
		String upload_user = OmniLogHandler.login_client_userid;
		String sid = Utils.BaseApi.getOmniUtilsAuthSID();
		String file_extention = ".ZIP";
		String serial_num = getSDKZIP_uploadNum(uploadtime);
		
		StringBuilder fileNameBuilder = new StringBuilder();
		fileNameBuilder.append(upload_user).append("_")
		.append("PR").append(sid).append("_")
		.append(uploadtime).append("_").append(serial_num)
		.append(file_extention);
		
		return fileNameBuilder.toString();
	}

	
	// serial number of today's upload, kept in /sdcard/sdktemp.txt as "num@time"
	private String getSDKZIP_uploadNum(String uploadtime) {
		// Counter rule: an empty or new file gives 1. If the stored line is 3 followed by @ and a
		// time on today's date, the result is 4; a time on an earlier date resets it to 1. The
		// line is then rewritten with the new number and the current time. If reading or writing
		// throws before the number is computed, it returns 1.
		int num = 1;
		String uploadnum  = num+"";
		try {
			File file = new File("/sdcard/sdktemp.txt");
			if(!file.exists()){
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
	
			StringBuilder sb = new StringBuilder();
			String readHead ="";
			while((readHead = reader.readLine()) != null)
			{
				sb.append(readHead);
			}
			String bufferStr = "";
			String lastUploadTime = "";
			bufferStr = sb.toString();
			if(bufferStr == null || bufferStr.equals("")){
				num = 1;
				lastUploadTime = createAnewDate();
			}else{
				// The stored text must contain the @ separator, because index 1 of the split is
				// read without a check.
				String [] tmpArray = bufferStr.split("@");
				lastUploadTime = tmpArray[1];
				boolean isAnewDate = checkIfAnewDate(lastUploadTime);
				if(!isAnewDate){
					num = Integer.parseInt(tmpArray[0])+1;
				}
				else{
					num = 1;
				}
				lastUploadTime = createAnewDate();//write the latest uploadtime
			}
			uploadnum = num+"";
			Log.i("log201410","bufferStr = "+ bufferStr);

			// Saving the current time makes the next call compare against this upload's date.
			String save_back = uploadnum+"@"+lastUploadTime;
			FileOutputStream fos = new FileOutputStream(file);
			byte[] writeByte = save_back.getBytes();
			fos.write(writeByte);
			fis.close();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return uploadnum;
	}
	
	/**
	 * Current time in the 14-digit yyyyMMddHHmmss form; checkIfAnewDate slices the day from that
	 * form.
	 */
	private String createAnewDate(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String now =sdf.format(new Date()); 
		return now;
	}
	
	/**
	 * Compares only the first eight characters, the yyyyMMdd day. Equal-length digit strings order
	 * like numbers, so a later day returns true, and the same day or an earlier one, such as after
	 * a clock change, returns false. Both strings must have at least eight characters.
	 */
	private boolean checkIfAnewDate(String lastUploadtime){
		boolean isNewDate = false;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		String now =sdf.format(new Date()); 
		String now_day = now.substring(0,8);
		String last_upload_day = lastUploadtime.substring(0,8);
		if(now_day.compareTo(last_upload_day)>0)
			isNewDate = true;
		return isNewDate;
	}

	private boolean do_directUpload(String sdkzip_path) {
		logbd = new StringBuilder();
		boolean do_directUpload_pass = false;
		// The gateway lookup and the token request pass results only through static fields, and
		// the URL below is built from webRelay and requestToken as they stand after these calls.
		do_getservicegateway();
		Log.i("log201410", "servicegateway:" + servicegateway);
		do_requesttoken();
		String urlupload = getSDKLogUploadURL(webRelay, requestToken);
		try {
			URL url = new URL(urlupload);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			// The upload authenticates with the program key and the portal cookie rather than the
			// Authorization header used by the other posts.
			String progKey = Utils.BaseApi.getAuthPGKEY();
			String cookieStr = Utils.BaseApi.composeServicePortalCookieHeader();

			conn.setRequestProperty("Authorization", progKey);
			conn.setRequestProperty("Cookie", cookieStr);

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The boundary here must match the one addMultiPartString writes, or the server cannot
			// split the parts.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);

			conn.connect();
			ds = new DataOutputStream(conn.getOutputStream());
			HomeCloudAndroidLogID = ServicegatewayObject.getHomeCloudFolderID(servicegateway);
			// Parts go out in this order: pa (folder id), d, p, pr (current time in ms), then the
			// file part header. The zip bytes must follow the file header directly.
			addMultiPartString(ds, "pa", HomeCloudAndroidLogID);
			addMultiPartString(ds, "d", "");
			addMultiPartString(ds, "p", "0");
			addMultiPartString(ds, "pr", String.valueOf(System.currentTimeMillis()));
			String zip_fineName = getSDKZipFileName();
			Log.i("log201410", "zip_fineName = " +zip_fineName);

			addMultiPartString(ds, "file", zip_fineName);

			// Streams the zip in 1 KB chunks, flushing after each chunk.
			byte[] buffer = new byte[1024];

			InputStream is = new FileInputStream("/sdcard/sdklog.zip");
			int length = -1;
			int totoal = 0;
			while ((length = is.read(buffer)) != -1) {
				ds.write(buffer, 0, length);

				ds.flush();
				totoal += length;
			}
			InputStream logInputStream = new FileInputStream("/sdcard/sdklog.zip");
            BufferedReader logReader = new BufferedReader(new InputStreamReader(logInputStream));

            String line = "";
            String total = "";
            line = logReader.readLine();
            while (line != null) {
            	total += line;
                line = logReader.readLine();
            }
            logbd.append(total);
			ds.writeBytes(end);
			// Closing delimiter of the multipart body; nothing may be written to ds after it.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			logbd.append(end);
			logbd.append(twoHyphens + boundary + end);

			// Asking for the response code sends the request and waits for the reply, so it comes
			// before ds is closed.
			int check_server_response = conn.getResponseCode();
			String check_server_msg = conn.getResponseMessage();
			ds.flush();
			ds.close();

			conn.disconnect();
            Log.i("logbd", logbd.toString());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The zip and the source log are deleted whether the upload succeeded or threw. A later
		// notification then finds no log, or an empty one, until the native side writes again.
		File delete =  new File("/sdcard/sdklog.zip");
		if(delete.exists()){
			delete.delete();
		}
		delete =  new File("/sdcard/pjlog.txt");
		if(delete.exists()){
			delete.delete();
		}
		return do_directUpload_pass;

	}

	/**
	 * Sends an XML login built from TunnelObject.login_user_id and the MD5 digest of
	 * login_user_lowercase_password. It parses the reply with GetServicegatewaySAXXHandler. Status
	 * 0 stores the host in servicegateway and returns true; 999, 2, any other status or an
	 * exception returns false and leaves servicegateway unchanged.
	 */
	private boolean do_getservicegateway() {
		boolean do_getservicegateway_pass = false;

		String getservicegatewayUrlString = "https://portal.asuswebstorage.com/member/requestservicegateway/";
		HttpPost httppost = new HttpPost(getservicegatewayUrlString);

		String login_userpwd_lc = login_user_lowercase_password;

		Utils.SecreteManager seceteManager = new Utils.SecreteManager();
		String servicePortalKey = seceteManager
				.convertToMD5(login_userpwd_lc);

		StringBuilder userTokenXMLBuilder = new StringBuilder();

		userTokenXMLBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
						   .append("<requestservicegateway>")
						   .append("<userid>")
						   .append(TunnelObject.login_user_id)
						   .append("</userid>")
						   .append("<passwd>")
						   .append(servicePortalKey)
						   .append("</passwd>")
						   .append("<domain>")
						   .append("asuswebstorage.com")
						   .append("</domain>")
						   .append("<ignoredomain>")
						   .append("0")
						   .append("</ignoredomain>")
						   .append("<service>")
						   .append("1")
						   .append("</service>")
						   .append("<client>")
						   .append("</client>")
						   .append("<os>")
						   .append("</os>")
						   .append("<time>")
						   .append("</time>")
						   .append("</requestservicegateway>");
						   

		String getservicegatewayXML_post = userTokenXMLBuilder.toString();

		try {
			StringEntity se = new StringEntity(getservicegatewayXML_post,
					"UTF-8");
			se.setContentType("text/xml");

			String authHeader = null;
			String cookieHeader = null;
			// If composing either header throws, the headers below are set with whatever values
			// were reached, possibly null.
			try {
				authHeader = Utils.BaseApi.composeAuthorizationHeader();
				cookieHeader = Utils.BaseApi.composeServicePortalCookieHeader();
			} catch (Exception e) {
				e.printStackTrace();
			}

			httppost.setHeader("Authorization", authHeader);
			httppost.setHeader("Cookie", cookieHeader);

			httppost.setEntity(se);

			DefaultHttpClient httpClient = new DefaultHttpClient();

			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(httppost);

			httpResponse.getStatusLine().toString();

			InputStream inputStrame = httpResponse.getEntity().getContent();
			String getservicegatewayXML_result = Utils.streamToString(inputStrame);

			Log.i("log201410", "getservicegatewayXML_result:" + getservicegatewayXML_result);

			GetServicegatewaySAXXHandler parserHandler = new GetServicegatewaySAXXHandler();

			// The handler collects the status and the gateway while parsing, and the switch below
			// reads them afterwards.
			Xml.parse(getservicegatewayXML_result, parserHandler);

			switch (parserHandler.getServicegatewayStatus()) {
			case 0:
				do_getservicegateway_pass = true;
				servicegateway = parserHandler.getServicegateway();
				break;
			case 999:
				do_getservicegateway_pass = false;
				break;
			case 2:
				do_getservicegateway_pass = false;
				break;

			}

		} catch (UnsupportedEncodingException e) {
			do_getservicegateway_pass = false;
			Log.i("exception",
					"UnsupportedEncodingException e @ do_getservicegateway()= "
							+ e.toString());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			do_getservicegateway_pass = false;
			Log.i("exception",
					"ClientProtocolException e @ do_getservicegateway()= "
							+ e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			do_getservicegateway_pass = false;
			Log.i("exception", "IOException e @ do_getservicegateway()= "
					+ e.toString());
			e.printStackTrace();
		} catch (SAXException e) {
			do_getservicegateway_pass = false;
			Log.i("exception", "SAXException e @ do_getservicegateway()= "
					+ e.toString());
			e.printStackTrace();
		}

		return do_getservicegateway_pass;
	}

	/**
	 * Must run after do_getservicegateway, since both its URL host and the credentials fetched
	 * from ServicegatewayObject are keyed by servicegateway. Status 0 stores requestToken and
	 * webRelay and returns true. Any other status or an exception returns false and leaves both
	 * fields unchanged.
	 */
	private boolean do_requesttoken() {
		boolean do_requesttoken_pass = false;

		String requesttokenUrlString = "https://"
				                     + servicegateway
				                     + "/member/requesttoken/";
		HttpPost httppost = new HttpPost(requesttokenUrlString);

		String login_userpwd_lc = login_user_lowercase_password;

		Utils.SecreteManager seceteManager = new Utils.SecreteManager();
		String servicePortalKey = seceteManager
				.convertToMD5(login_userpwd_lc);

		String getrequesttokenXML_post = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<aaa><requesttoken><userid>"
				+ ServicegatewayObject.getRequestTokenID(servicegateway)
				+ "</userid><password>"
				+ ServicegatewayObject.getRequestTokenPWD(servicegateway)
				+ "</password><time>1412056009632</time><progkey>"
				+ ServicegatewayObject.getTokenPGKey()
				+ "</progkey><isswitchassigned>1</isswitchassigned><isverbos>1</isverbos></requesttoken></aaa>";

		try {
			StringEntity se = new StringEntity(getrequesttokenXML_post,
					"UTF-8");
			se.setContentType("text/xml");

			String authHeader = null;
			String cookieHeader = null;
			try {
				authHeader = Utils.BaseApi.composeAuthorizationHeader();
				cookieHeader = Utils.BaseApi.composeServicePortalCookieHeader();
			} catch (Exception e) {
				e.printStackTrace();
			}

			httppost.setHeader("Authorization", authHeader);
			httppost.setHeader("Cookie", cookieHeader);
			httppost.setEntity(se);

			DefaultHttpClient httpClient = new DefaultHttpClient();

			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(httppost);

			httpResponse.getStatusLine().toString();

			InputStream inputStrame = httpResponse.getEntity().getContent();
			String getrequesttokenXML_result = Utils.streamToString(inputStrame);

			// Only the arrival of the reply is logged, not its content.
			Log.i("log201410", "getrequesttokenXML_result received");

			GetRequestTokenSAXXHandler parserHandler = new GetRequestTokenSAXXHandler();

			Xml.parse(getrequesttokenXML_result, parserHandler);

			// Statuses 5, 999 and 2 are listed separately but all give false, the same as any
			// unlisted status.
			switch (parserHandler.getRequestTokenStatus()) {
			case 0:
				do_requesttoken_pass = true;
				requestToken = parserHandler.getrequesttoken();
				webRelay = parserHandler.getwebrelay();
				break;
			case 5:
				do_requesttoken_pass = false;
				break;
			case 999:
				do_requesttoken_pass = false;
				break;
			case 2:
				do_requesttoken_pass = false;
				break;

			}

		} catch (UnsupportedEncodingException e) {
			do_requesttoken_pass = false;
			Log.i("exception",
					"UnsupportedEncodingException e @ do_requesttoken()= "
							+ e.toString());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			do_requesttoken_pass = false;
			Log.i("exception",
					"ClientProtocolException e @ do_requesttoken()= "
							+ e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			do_requesttoken_pass = false;
			Log.i("exception", "IOException e @ do_requesttoken()= "
					+ e.toString());
			e.printStackTrace();
		} catch (SAXException e) {
			do_requesttoken_pass = false;
			Log.i("exception", "SAXException e @ do_requesttoken()= "
					+ e.toString());
			e.printStackTrace();
		}

		return do_requesttoken_pass;
	}

	/**
	 * Builds an https URL whose authority is webRelay. The path is the segments webrelay,
	 * directupload and the token, followed by the query parameters dis (the auth sid) and igw set
	 * to 0. appendPath encodes each segment, so the token cannot add path levels.
	 */
	private String getSDKLogUploadURL(String webRelay, String requesttoken) {

		Uri.Builder builderdomain = new Uri.Builder();
		Uri.Builder builderparameter = new Uri.Builder();
		// The same sid that names the zip file is sent here as dis.
		String dis = Utils.BaseApi.getOmniUtilsAuthSID();
		String igw = "0";
		builderdomain.scheme("https").authority(webRelay).appendPath("webrelay")
				.appendPath("directupload").appendPath(requesttoken)
				.appendQueryParameter("dis", dis)
				.appendQueryParameter("igw", igw);
		builderparameter.appendQueryParameter("dis", dis).appendQueryParameter(
				"igw", igw);

		// Only the domain builder is turned into the returned string.
		String fullString = builderdomain.toString();
		return fullString;

	}

}
