/*
 * Builds client health-report JSON records and posts each one to a fixed HTTPS endpoint on a
 * background AsyncTask. The homecloudLog overloads work out or accept an elapsed time, build the
 * JSON through composeOmniJSONString, log it locally, then hand it to do_omniUtilsLog off the
 * calling thread. Shared static state is either read into every record (SKUNUmber, X_Ver) or
 * accumulated across calls (LastLoginFinishResponseTime), and reset() returns it to its starting
 * values. Only the overload that measures time itself adds to the accumulated response time.
 */
package com.brireria.homecloud;

import android.os.AsyncTask;
import android.util.Log;

import com.brireria.webstorage.util.StringUtil;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OmniLogHandler{
	/**
	 * Restores the static fields shared across calls; the identity fields emptied here go out as
	 * "n" and "tu" in later records.
	 */
	public static void reset(){
		SKUNUmber = "";
		X_Ver = "";
		login_finish_return = 0;
		LastLoginFinishResponseTime = 0;
		logStartTime = "";
	}
	
    /**
     * Delegates with a null ret, so the message field falls back to the bracketed form built from
     * m.
     */
    public static void homecloudLog(String instance,String a,int e,String m,String u) {
    	homecloudLog(instance,a,e,m,u,null);
    }
    
	
    /**
     * instance is treated as the start timestamp, and the elapsed time is measured from it to a
     * fresh timestamp taken from Utils.
     */
    public static void homecloudLog(String instance,String a,int e,String m,String u,String ret) {
    	final String a1 = a;
    	long et = 0;
    	String t_start = instance;
    	String t_end = Utils.createOmniUtilsTime();

		et = Utils.getOmniUtilsTotalCostTime(t_start,t_end);
    	final String t = Utils.TimeUtil.getOmniLastCommandTime(t_end);

    	// An empty ret is replaced by m wrapped in brackets; for example, m "timeout" gives
    	// "[][timeout]".
    	if(StringUtil.isEmpty(ret)) ret = "["+"]["+m+"]";
    	
    	// Grows on every call of this overload until reset() sets it back to 0; the other overload
    	// never adds to it.
    	LastLoginFinishResponseTime += et;

    	
    	final String omniUtilsLog_post = composeOmniJSONString(e, ret, u, a1, t, et);
    	Log.i("omniUtilsLog",omniUtilsLog_post);

		// The post runs on a background thread because do_omniUtilsLog blocks on network I/O; the
		// response text it returns is dropped.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
            	do_omniUtilsLog(omniUtilsLog_post,a1);
                return null;
            }
        };
		task.execute();
    }    
    
    /**
     * For callers that already know the elapsed time: ret is sent as given and
     * LastLoginFinishResponseTime is not changed.
     */
    public static void homecloudLog(String instance,long et,String a,int e,String u,String ret) {
    	final String a1 = a;
    	String t_end = Utils.createOmniUtilsTime();
    	final String omniUtilsLog_post = composeOmniJSONString(e, ret, u, a1, Utils.TimeUtil.getOmniLastCommandTime(t_end), et);
    	Log.i("omniUtilsLog",omniUtilsLog_post);

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
            	do_omniUtilsLog(omniUtilsLog_post,a1);
                return null;
            }
        };
		task.execute();

    }
    
    /**
     * Reads product, version, client type and OS from Utils.BaseApi and pairs them with the
     * caller's values under short keys. putOpt skips null values, so a null field is left out
     * instead of being sent as null. A JSONException is only logged, so the returned string can
     * lack every key after the one that failed.
     */
    public static String composeOmniJSONString(int errorCode,String ret,String u,String a,String t,long et){

    	String p = Utils.BaseApi.getOmniUtilsProductName();
    	String v = Utils.BaseApi.getOmniUtilsClientVersion();
    	String c = Utils.BaseApi.getOmniUtilsClientType();
    	String osv = Utils.BaseApi.getOmniUtilsOS();

    	JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.putOpt("p", p);
	    	jsonObj.putOpt("v", v);
	    	jsonObj.putOpt("c", c);
	    	jsonObj.putOpt("a", a);
	    	jsonObj.putOpt("u", u);
	    	jsonObj.putOpt("e", errorCode);
	    	jsonObj.putOpt("m", ret);
	    	jsonObj.putOpt("osv", osv);
	    	jsonObj.putOpt("t", t);
	    	jsonObj.putOpt("et", et);
	    	jsonObj.putOpt("n", SKUNUmber);
	    	jsonObj.putOpt("tu", X_Ver);
	    	
		} catch (JSONException e1) {
			Log.i("log201409","JSONException :"+e1.toString()+" @ "+a);
			e1.printStackTrace();
		}	
		
		String jsonStr = jsonObj.toString();	
		Log.i("log201409","JSON-String :"+jsonStr+" @ "+a);
		return jsonStr;
	}
	/**
	 * Posts postString as a UTF-8 JSON body to omniUtilsUrl with authorization and sid headers. It
	 * returns the response message followed by each header's first value as "key:value" pairs; on
	 * any exception it returns whatever res held at that point, usually "".
	 */
	public static String do_omniUtilsLog(String postString,String a1){
		URL url;
        HttpsURLConnection urlConnection = null;
        String res = "";
		try {
			url = new URL(omniUtilsUrl);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");		
			
			urlConnection.setReadTimeout(TIMEOUT);
			urlConnection.setConnectTimeout(TIMEOUT);

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			urlConnection.setRequestProperty("Authorization", Utils.BaseApi.composeAuthorizationHeader());
			urlConnection.setRequestProperty("sid", Utils.BaseApi.getOmniUtilsAuthSID());
			urlConnection.setRequestProperty("Content-Type", "application/json;  charset=utf-8");
			
			 
			urlConnection.connect();		

			// the request body has to be written before the response is read
	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
	        writer.write(postString);
	        writer.flush();
	        writer.close();

			res = urlConnection.getResponseMessage();
	        
	        StringBuilder sb = new StringBuilder();
	        sb.append(res);
			for (Map.Entry<String, List<String>> entries : urlConnection
					.getHeaderFields().entrySet()) {
				String key = entries.getKey();
				String value = entries.getValue().get(0);
				sb.append(key);
				sb.append(":");
				sb.append(value);
				sb.append(", ");
			}
			// Removes the ", " left after the last header pair.
			sb.delete(sb.length() - 2, sb.length());
			res = sb.toString();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return res;
	}

	/**
	 * Static, so the values persist across calls and every instance sees them until reset() runs.
	 */
	public static int login_finish_return = 0;
	public static long LastLoginFinishResponseTime = 0;	
	
	/**
	 * Sent in every record, as "tu" and "n" respectively.
	 */
	public static String X_Ver = "";
	public static String SKUNUmber = "";
	
	public static String logStartTime = "";

	
	boolean isNeedDetectNatType;
	boolean isOmniLock;
	String servicegateway = "";
	String requestToken = "";
	String webRelay = "";
	
	static final String servicegatewayApiHost = "portal.asuswebstorage.com";

	public static final String omniUtilsUrl = "https://omniutils.asuswebstorage.com/omniutils/gatherClientHealthState";
	/**
	 * In milliseconds and applied separately to connect and to read, so one post can wait about 60
	 * seconds in total.
	 */
	private static final int TIMEOUT = 30000;

	final String end = "\r\n";
	final String twoHyphens = "--";
	final String boundary = "*****";
	DataOutputStream ds;
	StringBuilder logbd;
	
	String HomeCloudAndroidLogID ="";
	String login_user_lowercase_password = "";
	String login_client_deviceid = "";
	String login_client_userid = "";
	
	static final String servicePortalApiDomain = "portal.asuswebstorage.com";
	
	
}
