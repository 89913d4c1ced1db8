/*
 * Wraps two utility endpoints: a network address lookup sent as XML and an access-log record sent
 * as a URL-encoded form. Both use inherited BaseApi request methods that take a path, a body and a
 * parser object, and cast the result to that parser's response type. The log record mixes caller
 * arguments with client details from static ApiCookies fields and the device's SDK level.
 */
package net.obmevia.aws.api;

import android.os.Build;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.GetnetaddrinfoRequest;
import net.obmevia.aws.api.entity.GetnetaddrinfoResponse;
import net.obmevia.aws.api.entity.SetAccessLogResponse;
import net.obmevia.aws.api.sax.Getnetaddrinfo;
import net.obmevia.aws.api.sax.SetAccessLog;

import org.xml.sax.SAXException;

public class OmniUtilsApi extends BaseApi {	
	public OmniUtilsApi(String rest_server_url, boolean forceOnline) {
		super(rest_server_url, forceOnline);
	}
	
	public OmniUtilsApi(String rest_server_url, String path_prefix, boolean forceOnline) {
		super(rest_server_url, path_prefix, forceOnline);
	}	
	
	public GetnetaddrinfoResponse getNetAddrInfo(GetnetaddrinfoRequest req) throws IOException, SAXException {
		GetnetaddrinfoResponse result = (GetnetaddrinfoResponse) super.getResponse("/omniutils/getnetaddrinfo/", req.toXml(), new Getnetaddrinfo());
		return result;
	}

	/**
	 * Builds a form body of twelve key=value pairs; a name of "a b", for example, is sent as
	 * u=a+b, because URLEncoder turns spaces into plus signs.
	 */
	public ApiResponse setAccessLog(String name, String cmd, String status, String p_msg, String xVersion) throws IOException {
		// HashMap has no fixed iteration order, so the pairs reach the body in an order unrelated
		// to the puts below.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "Android");
		map.put("u", name);
		map.put("cmd", cmd);
		map.put("s", status);
		map.put("p_msg", p_msg);
		map.put("ctp", ApiCookies.c_ClientType);
		map.put("cv", ApiCookies.v_ClientVersion);
		map.put("sid", ApiCookies.sid);
		map.put("mft", ApiCookies.EEE_MANU_Maunfactory);
		map.put("pn", ApiCookies.EEE_PROD_ProductModal);
		map.put("os", Build.VERSION.SDK);
		map.put("xver", xVersion);
		
	    Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
	    StringBuilder post_data = new StringBuilder();
	    while (it.hasNext()) {
	        Map.Entry<String, String> pairs = it.next();
	        post_data.append(pairs.getKey());
	        post_data.append("=");
	        // A null argument or null ApiCookies field makes URLEncoder.encode throw
	        // NullPointerException before anything is sent.
	        post_data.append(URLEncoder.encode(pairs.getValue(), "UTF-8"));
	        // Adds & only when another pair follows, so twelve pairs give eleven separators and no
	        // trailing one.
	        if (it.hasNext())
	        	post_data.append("&");
	    }
		
		// The SetAccessLogResponse cast is returned through its ApiResponse supertype; both flags
		// go to getJsonResponse unchanged.
		return (SetAccessLogResponse) super.getJsonResponse("/omniutils/accesslog/", post_data.toString(), new SetAccessLog(),true, false);
	}	
}
