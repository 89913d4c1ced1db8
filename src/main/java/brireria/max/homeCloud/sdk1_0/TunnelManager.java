/*
 * Tests whether a local HTTPS endpoint answers a GET with status 200. getBrowseURLByInstID maps
 * instance 1 or 2 to a loopback URL. IfTunnelExistWillResponse runs the request on a worker thread
 * while the caller polls static flags once per second, then returns timestamped status and body
 * text, or null. checkIfTunnelExistByInstID makes the request on the calling thread and returns
 * only whether the status was 200. The flags are static and reset at the start of each call.
 */
package brireria.max.homeCloud.sdk1_0;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TunnelManager {	

	private static boolean isTunnelExist = false;
	static final int FLAG_CHECK_TUNNEL_EXIST = 1234;
	static private String responseString;

	public static String IfTunnelExistWillResponse(final String browseURLString) {
		// Clears the flags so the wait loop ends only on an outcome from this call.
		isBrowseURLResponsing = false;
		isGoThroughProcess = false;
		responseNullButPass = false;
		String responsString = null;

		// A null or empty URL returns null without starting a thread.
		if (browseURLString == null || browseURLString.equals("")) {
			responsString = null;
		} else {
			// A one-element array lets the anonymous Runnable hand back its result, because
			// captured locals must be effectively final.
			final String[] result = new String[1];
			Runnable checkTunnelExistRunnable = new Runnable() {
				@Override
				public void run() {
					Log.i("Report", "Start Browse");
					try {
						Log.i("Report", "browseURLStr:" + browseURLString);
						MyHttpClient httpClient = new MyHttpClient();
						HttpGet httpGet = new HttpGet(browseURLString);
						HttpParams httpParameters = new BasicHttpParams();

						// Waiting for a pooled connection is capped at 10 s, while connect and
						// read are each allowed 50 s.
						ConnManagerParams.setTimeout(httpParameters, 10000);
						int timeoutConnection = 50000;
						HttpConnectionParams.setConnectionTimeout(httpParameters,
								timeoutConnection);
						// when you got imformation,you wait for no more than 50
						// second
						int timeoutSocket = 50000;
						HttpConnectionParams.setSoTimeout(httpParameters,
								timeoutSocket);
						httpClient.setParams(httpParameters);
						Log.i("20140516", ">httpResponse");
						// This call can block longer than the caller's wait of about 11 s. If it
						// does, the caller has already returned null, and a later result from this
						// thread is not read.
						BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpGet);
						Log.i("20140516", "httpResponse>");
						if (httpResponse != null) {
							int code = httpResponse.getStatusLine()
									.getStatusCode();
							// Any non-200 status sets neither exit flag. For example, a 404 keeps
							// the caller sleeping until timeCount reaches 11000 and then returns
							// null.
							if (code == 200) {
								isBrowseURLResponsing = true;
								Log.i("20140516", "code is " + code);

								String responseStatus = TimerController
										.getCurrentTime()
										+ httpResponse.getStatusLine()
												.toString();
								// EntityUtils.toString reads the whole body into one string.
								HttpEntity resEntity = httpResponse.getEntity();
								String response_str = TimerController
										.getCurrentTime()
										+ EntityUtils.toString(resEntity);
								// The result is kept per call, so overlapping calls do not
								// read each other's result.
								result[0] = TimerController
										.getCurrentTime()
										+ "\n"
										+ "Browse URL:" + browseURLString
										+ "\n" + responseStatus + "\n"
										+ response_str;
								isGoThroughProcess = true;
								Log.i("20140516", "isGoThroughProcess");
							}
						} else {
							// A null response also ends the wait, with a null result.
							responseNullButPass = true;
							Log.i("20140516", "responseNullButPass");
						}
					} catch (MalformedURLException e) {
						// An exception also sets no exit flag, so the caller waits out the full
						// timeout.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};

			
			Thread checkTunnelExistThread = new Thread(
					checkTunnelExistRunnable);
			checkTunnelExistThread.start();

			int timeCount = 0;

			Log.i("20140516", "isGoThroughProcessis "
					+ (isGoThroughProcess ? "true" : "false")
					+ ",responseNullButPass "
					+ (responseNullButPass ? "true" : "false"));
			// wait up to about 10 seconds for the browse thread
			while (!isGoThroughProcess && !responseNullButPass) {
				try {
					// An interrupted sleep adds no time, so the loop goes on. The counts 1000
					// through 10000 pass the check, and 11000 breaks the loop after 11 sleeps.
					Thread.sleep(1000);
					timeCount += 1000;
					if (timeCount > 10000) {
						isBrowseURLResponsing = false;
						responseString = null;
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// result[0] is written before the volatile isGoThroughProcess is set to true, so once
			// the loop sees that flag it reads the finished text. A null response exits through
			// responseNullButPass with result[0] still null.
			responsString = timeCount > 10000 ? null : result[0];
		}
		return responsString;
	}

	/**
	 * volatile makes the worker thread's write visible to the polling loop in the calling thread.
	 */
	private static volatile boolean isGoThroughProcess = false;
	private static boolean isBrowseURLResponsing = false;
	private static boolean responseNullButPass = false;

	public static boolean checkIfTunnelExistByInstID(int checked_inst_id) {

		isTunnelExist = false;

		try {
			// An id other than 1 or 2 gives an empty URL.
			String browseURLStr = getBrowseURLByInstID(checked_inst_id);
			Log.i("Report", "browseURLStr:" + browseURLStr);
			MyHttpClient httpClient = new MyHttpClient();
			HttpGet httpGet = new HttpGet(browseURLStr);
			HttpParams httpParameters = new BasicHttpParams();

			ConnManagerParams.setTimeout(httpParameters, 10000);
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// when you got imformation,you wait for no more than 50 second
			int timeoutSocket = 50000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient.setParams(httpParameters);
			Log.i("20140516", ">httpResponse");
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpGet);
			Log.i("20140516", "httpResponse>");
			if (httpResponse != null) {
				int code = httpResponse.getStatusLine().getStatusCode();
				// Only status 200 counts as the tunnel existing, and every other code returns
				// false.
				if (code == 200) {
					isTunnelExist = true;
				} else {
					isTunnelExist = false;
				}

			} else {
				isTunnelExist = false;
				// This sets the same shared flag that the wait loop in IfTunnelExistWillResponse
				// checks.
				responseNullButPass = true;
				Log.i("20140516", "responseNullButPass");
			}
		} catch (MalformedURLException e) {
			isTunnelExist = false;
			e.printStackTrace();
		} catch (IOException e) {
			isTunnelExist = false;
			e.printStackTrace();
		}

		return isTunnelExist;
	}

	public static String getBrowseURLByInstID(int inst_id) {
		String browseURL = "";
		// Instance 1 uses port 10443 and instance 2 uses port 20443, both with the /sg/ path on
		// 127.0.0.1.
		switch (inst_id) {
		case 1:
			browseURL = "https://127.0.0.1:10443/sg/";
			break;
		case 2:
			browseURL = "https://127.0.0.1:20443/sg/";
			break;
		default:
			browseURL = "";
			break;
		}
		return browseURL;
	}

}
