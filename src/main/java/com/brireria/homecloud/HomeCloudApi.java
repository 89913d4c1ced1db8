/*
 * Wraps a series of HTTPS calls that exchange XML. Two calls go to a gateway: browsing attachable
 * areas and getting the service area. Three go to an area's own domain: login, profile listing and
 * device wake-up. Each call builds an escaped XML body, POSTs it with cookie headers and 15-second
 * timeouts, reads the whole reply into a string, parses it with a SAX handler and maps the reply's
 * status code onto a result object. Every failed call writes its own code into the shared static
 * OmniLogHandler.login_finish_return (2 browse, 3 service area, 4 login, 5 profiles, 6 wake-up),
 * and nothing here clears it. isGetwayConnection is a separate short reachability probe.
 */
package com.brireria.homecloud;

import android.util.Log;
import android.util.Xml;

import com.brireria.webstorage.util.StringUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.SAXException;

public class HomeCloudApi {
	/**
	 * Log tag used for the raw reply bodies written by the browse and profile-list calls.
	 */
	private static final String tag = "HomeCloudApi";
	/**
	 * Both constants hold the same host name; do_browseattacheablearea builds its URL from
	 * servicePortalApiDomain.
	 */
	public static final String servicegatewayApiHost = "gateway.service.example";
	public static final String servicePortalApiDomain = "gateway.service.example";

	/**
	 * Makes a value safe to place inside an XML element by replacing the five characters XML
	 * reserves with their entity forms, so "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			// A null argument stays null, and Java string concatenation then writes it into the
			// request body as the text null.
			return null;
		}
		// Sized to the input length, which fits exactly when nothing needs escaping and grows by
		// itself otherwise.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	//******************************************************************************
	//
	// Service Gateway
	//
	//******************************************************************************

	// 3. Browsing Attachable Areas
	public static class BrowseattacheableareaReturn{
		/**
		 * Stays false unless the gateway reports status 0; every other outcome leaves it false.
		 */
		public boolean success = false;
		/**
		 * Raw reply body, kept for logging and for callers that want the unparsed XML.
		 */
		public String browseAttachableAreaXML_result = "";
		/**
		 * Stays 0 when the reply status is not one of the mapped codes; set to 3 on any caught
		 * I/O, encoding or parse exception.
		 */
		public int handler_status = 0;
		/**
		 * Status parsed from the reply; stays 0 if the call fails before parsing.
		 */
		public int response_status = 0;
		/**
		 * Starts as an empty list so callers can iterate it even when the request fails.
		 */
		public List<AttachArea> attachAreaList = new ArrayList<AttachArea>();
	}// browseattacheablearea_rtn {}
	
	//Parameters : user account, user password
	//Return : BrowseattacheableareaReturn 
	public static BrowseattacheableareaReturn do_browseattacheablearea(String uid, String pwd){
		// A result object is filled in step by step and returned on every path, including
		// exceptions.
		BrowseattacheableareaReturn browseattacheablearea_rtn = new BrowseattacheableareaReturn();
		String service_cookie_string = null;
		
		// An empty password returns at once with success false and handler_status 0, and skips the
		// final block, so login_finish_return is left untouched.
		if (StringUtil.isEmpty(pwd)) {
			browseattacheablearea_rtn.success = false;
			return browseattacheablearea_rtn;
		}
		
		//lower passwd
		String pwd_lower = pwd.toLowerCase();		
		//MD5
		String pwd_md5 = new Utils.SecreteManager().convertToMD5(pwd_lower);
		
		// The request goes to the fixed portal host, not to a caller-supplied domain.
		String url = "https://" + servicePortalApiDomain +  "/member/browseattachablearea/";

		// The password is sent as the MD5 of its lower-cased form, so "Secret" and "secret"
		// produce the same value; only the user id goes through escapeXml.
		String post_string = 
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<browseattachablearea>" +	
					"<userid>" + escapeXml(uid) + "</userid>" +
					"<passwd>" + pwd_md5 + "</passwd>" +
				"</browseattachablearea>";

		HttpsURLConnection conn = null;
	    try {
	    
	    	//1. composeAuthorizationHeader
	    	String sa_cookie = null;
	    	// Failures while composing the two headers are only printed, so the request still goes
	    	// out with whichever header values were set before the failure.
	    	try {
                sa_cookie = Utils.BaseApi.composeAuthorizationHeader();
                service_cookie_string = Utils.BaseApi.composeServicePortalCookieHeader();
	    	} catch (Exception e) {
                e.printStackTrace();
	    	}
	    	    		
	    	URL _url = new URL(url);
	        // The cast relies on the URL scheme being https.
	        conn = (HttpsURLConnection) _url.openConnection();	        
	        conn.setRequestMethod("POST");
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setDoInput(true);
	        conn.setDoOutput(true);             
	        //set request property
	        conn.setRequestProperty("Authorization", sa_cookie);
	        conn.setRequestProperty("Cookie", service_cookie_string);
	        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	        conn.connect();
	        
	        // The body is written as UTF-8 to match the charset declared in the Content-Type and
	        // in the XML prolog, and closing the writer completes the request before the reply is
	        // read.
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
	        bw.write(post_string);
	        bw.flush();
	        bw.close();
	        
	        // getInputStream throws IOException for an HTTP error status, so server errors end in
	        // the IOException handler with handler_status 3.
	        InputStream in = conn.getInputStream();            
	        browseattacheablearea_rtn.browseAttachableAreaXML_result = Utils.streamToString(in);
	        Log.i(tag, browseattacheablearea_rtn.browseAttachableAreaXML_result);
	        in.close();
	        
	        //4. parse data
	    	AttachAreaSAXXHandler attachAreahandler = new AttachAreaSAXXHandler();	    	
	    	// Parses the string already read, so the connection is no longer needed for parsing.
	    	Xml.parse(browseattacheablearea_rtn.browseAttachableAreaXML_result, attachAreahandler);
	    	
	    	//5. return value 
	    	int status = attachAreahandler.getAttachableAreaStatus();
	    	// response_status keeps the raw code even when the switch below has no case for it.
	    	browseattacheablearea_rtn.response_status = status;
	    	switch (status) {
	    		case 0:		
	    			// Status 0 counts as success even when the area list is empty.
	    			browseattacheablearea_rtn.success = true;
			    	List<AttachArea> aaList = attachAreahandler.getAttachAreas();
			    	browseattacheablearea_rtn.attachAreaList = aaList;
			    	
			    	if(aaList == null || aaList.size() == 0){
			    		// With an empty list the call still succeeds, but the same code 2 is
			    		// recorded as for a failed call.
			    		OmniLogHandler.login_finish_return = 2;// 2: Service Gateway Return none List
			    	}
			    	
	    			break;
	    		
	    		// Codes 2 and 5 both map to handler_status 2, and 999 maps to 3, the same value
	    		// used for exceptions; for example, status 5 gives success false, handler_status 2
	    		// and login_finish_return 2.
	    		case 2: 	
	    			browseattacheablearea_rtn.handler_status = 2;
	    			break;
	    		case 5:		
	    			browseattacheablearea_rtn.handler_status = 2;
	    			break;
	    			    			
	    		case 999:
	    			browseattacheablearea_rtn.handler_status = 3;
	    			break;
	    	}//end switch
	    	
	    	
	    } catch (UnsupportedEncodingException e) {
	    	Log.i("exception", "UnsupportedEncodingException e @ do_browseattacheablearea()= " + e.toString());
	    	browseattacheablearea_rtn.handler_status = 3;
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	Log.i("exception", "IOException e @ do_browseattacheablearea()= " + e.toString());
	    	browseattacheablearea_rtn.handler_status = 3;
	        e.printStackTrace();
	    } catch (SAXException e) {
	    	Log.i("exception", "SAXException e @ do_browseattacheablearea()= " + e.toString());
	    	browseattacheablearea_rtn.handler_status = 3;
	        e.printStackTrace();
	    } finally { 
	    	if (conn != null) { 
	    		// Runs after success and after every caught exception, releasing the connection
	    		// either way.
	    		conn.disconnect();
	    	}           
	    }
	    
	    if(!browseattacheablearea_rtn.success){
	    	// Runs after the try block, so both unmapped status codes and caught exceptions record
	    	// step code 2.
	    	OmniLogHandler.login_finish_return = 2;
	    }
	    
	    return browseattacheablearea_rtn;
	    
	}// do_browseattacheablearea
	
	// 4. Getting the Service Area
	public static class GetserviceareaReturn {
		public boolean success = false;
		/**
		 * Raw reply body of the service-area request.
		 */
		public String getServiceAreaXML_post = "";
		public int handler_status = 0;
		public int response_status = 0;
		/**
		 * Filled with the parsed list only when the first area's status is 0.
		 */
		public List<ServiceArea> serviceAreaList = new ArrayList<ServiceArea>();
	}// getservicearea_rtn {}
	
	// Parameters : api domain, user account, user password
	public static GetserviceareaReturn do_getservicearea(String api_domain, String uid, String pwd){

		GetserviceareaReturn getservicearea_rtn = new GetserviceareaReturn();

		// The host comes from the caller, unlike the browse call, which uses the fixed portal
		// host.
		String url = "https://" + api_domain +  "/aae/getservicearea";
		
		//lower passwd
		String pwd_lower = pwd.toLowerCase();		
		//MD5 (the hash is not used; the password is posted as given)
		Utils.SecreteManager.convertToMD5(pwd_lower);

		// Both values are escaped before they go into the body.
		String post_string = 
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<getservicearea>" +	
					"<userid>" + escapeXml(uid) + "</userid>" +
					"<passwd>" + escapeXml(pwd) + "</passwd>" +
				"</getservicearea>";

		HttpsURLConnection conn = null;

	    try {	    	
	        
	    	//1. compose cookie header
	    	String aae_cookie_string = Utils.BaseApi.composeAAECookieHeader();
	        
	    	//3. url connection
	    	URL _url = new URL(url);
	        conn = (HttpsURLConnection) _url.openConnection();	        
	        conn.setRequestMethod("POST");
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        
	        //set request property
	        conn.setRequestProperty("Cookie", aae_cookie_string);
	        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	        conn.connect();
	        
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
	        bw.write(post_string);
	        bw.flush();
	        bw.close();
	        
	        InputStream in = conn.getInputStream();            
	        getservicearea_rtn.getServiceAreaXML_post = Utils.streamToString(in);
	        in.close();
	        
	        //4.1. parse data
	        GetServiceAreaSAXHandler serviceAreahHandler = new GetServiceAreaSAXHandler();	        	        	    	
	    	Xml.parse(getservicearea_rtn.getServiceAreaXML_post, serviceAreahHandler);
	        
	    	// The labelled block lets an empty area list skip the status switch with a plain break
	    	// instead of an exception.
	    	delet_avatar:{
	    		List<ServiceArea> serviceAreaList = serviceAreahHandler.getServiceAreas();

		    	if(serviceAreaList == null || serviceAreaList.size() == 0){
		    		// No areas leaves response_status 0, success false and handler_status 2.
		    		getservicearea_rtn.handler_status = 2;
		    		break delet_avatar;
		    	}
		    	
		    	//4.2.get ServiceArea
		    	int status = serviceAreaList.get(0).getStatus();
		    	
		    	getservicearea_rtn.response_status = status;
		    	//5. return value
		    	switch (status) {
		    		case 0:		
		    			getservicearea_rtn.success = true;
		    			// The full parsed list is kept, though only the first entry was checked.
		    			getservicearea_rtn.serviceAreaList = serviceAreaList;
		    			ServiceArea serviceArea = serviceAreaList.get(0);
		    			String service_area = serviceArea.getServiceArea();
		    			String time = serviceArea.getTime();
		    			break;
		    		case 1:	
		    			getservicearea_rtn.handler_status = 2;
		    			break;
		    		case 2:	
		    			getservicearea_rtn.handler_status = 2;
		    			break;
		    		case 6:	
		    			getservicearea_rtn.handler_status = 4;
		    			break;
		    		case 7:	
		    			getservicearea_rtn.handler_status = 4;
		    			break;
		    		case 10:
		    			getservicearea_rtn.handler_status = 2;
		    			break;
		    	}//end switch
	    	}
	    	
	    } catch (UnsupportedEncodingException e) {
	    	Log.i("exception", "UnsupportedEncodingException e @ do_getservicearea()= " + e.toString());
	    	getservicearea_rtn.handler_status = 3;
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	Log.i("exception", "IOException e @ do_getservicearea()= " + e.toString());
	    	getservicearea_rtn.handler_status = 3;
	        e.printStackTrace();
	    } catch (SAXException e) {
	    	Log.i("exception", "SAXException e @ do_getservicearea()= " + e.toString());
	    	getservicearea_rtn.handler_status = 3;
	        e.printStackTrace();
	    } finally { 
	    	if (conn != null) {
	    		conn.disconnect();
	    	}           
	    }
	    
	    if(!getservicearea_rtn.success){
	    	// Step code 3 marks a failure of the service-area step.
	    	OmniLogHandler.login_finish_return = 3;
	    }
	    
	    return getservicearea_rtn;
	    
	}// do_getservicearea
	
	
	
	
	//******************************************************************************
	//
	// AAE HomeCloud 
	//
	//******************************************************************************
	
	// 5. login
	public static class LoginReturn {
		public boolean success = false;
		public String loginXML_result = "";
		public int handler_status = 0;
		public int response_status = 0;
		/**
		 * Replaced by the handler's list after parsing; until then an empty list.
		 */
		public List<LoginData> loginDataList = new ArrayList<LoginData>();
	}// login_rtn

	public static LoginReturn do_login(String aae_domain, String cus_id, String device_ticket, String macId, String publicKey){

		LoginReturn login_rtn = new LoginReturn();

		// The request goes to the per-area domain passed in, with the same cookie header as the
		// other area calls.
		String url = "https://" + aae_domain +  "/aae/login";
		// Composed outside the try, so anything it throws reaches the caller rather than the
		// handlers below.
		String aae_cookie_string = 	Utils.BaseApi.composeAAECookieHeader();

		// The device ticket is posted in the passwd element, and the device name is the domain
		// string.
		String post_string = 
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<login>" +	
					"<userid>" + escapeXml(cus_id) + "</userid>" +
					"<passwd>" + escapeXml(device_ticket) + "</passwd>" +
					"<devicemd5mac>" + new Utils.SecreteManager().convertToMD5(cus_id+macId+publicKey) + "</devicemd5mac>" +
					"<devicename>" + escapeXml(aae_domain) + "</devicename>" +
					"<deviceservice>0001</deviceservice>" +
					"<devicetype>" + "13"  + "</devicetype>" +
					"<permission>1</permission>" +
				"</login>";
		
		HttpsURLConnection conn = null;
		
	    try {
	    	
	    	URL _url = new URL(url);
	        conn = (HttpsURLConnection) _url.openConnection();	        
	        conn.setRequestMethod("POST");
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        
	        //set request property
	        conn.setRequestProperty("Cookie", aae_cookie_string);
	        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	        conn.connect();
	        
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
	        bw.write(post_string);
	        bw.flush();
	        bw.close();
	        
	        InputStream in = conn.getInputStream();            
	        login_rtn.loginXML_result = Utils.streamToString(in);
	        in.close();
	        
	        //4. parse data
	        LoginSAXHandler loginHandler = new LoginSAXHandler();
	        Xml.parse(login_rtn.loginXML_result, loginHandler);
	        
	        //5. return value
	        login_rtn.loginDataList = loginHandler.getLoginDatas();
	        // Only the first parsed entry supplies the login status.
	        LoginData loginData = login_rtn.loginDataList.get(0);
	        int loginStatus = loginData.getLoginStatus();
	        login_rtn.response_status = loginStatus;
	        // Codes 1, 2 and 4 map to handler_status 2, codes 3, 5 and 10 map to 4, and codes 6, 7
	        // and 9 map to 3; codes not listed leave it at 0.
	        switch (loginStatus) {
	        	case 0:		
	        		login_rtn.success = true;
	        		break;
	        	case 1:	
	        		login_rtn.handler_status = 2;
	        		break;
	        	case 2:	
	        		login_rtn.handler_status = 2;
	        		break;
	        	case 3:	
	        		login_rtn.handler_status = 4;
	        		break;
	        	case 4:	
	        		login_rtn.handler_status = 2;
	        		break;
	        	case 5:	
	        		login_rtn.handler_status = 4;
	        		break;
	        	case 6:	
	        		login_rtn.handler_status = 3;
	        		break;
	        	case 7:	
	        		login_rtn.handler_status = 3;
	        		break;
	        	case 9:	
	        		login_rtn.handler_status = 3;
	        		break;
	        	case 10:
	        		login_rtn.handler_status = 4;
	        		break;
	        }//end switch
	    	    
	    } catch (UnsupportedEncodingException e) {
	    	Log.i("exception", "UnsupportedEncodingException e @ do_login()= " + e.toString());
	    	login_rtn.handler_status = 3;
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	Log.i("exception", "IOException e @ do_login()= " + e.toString());
	    	login_rtn.handler_status = 3;
	        e.printStackTrace();
	    } catch (SAXException e) {
	    	Log.i("exception", "SAXException e @ do_login()= " + e.toString());
	    	login_rtn.handler_status = 3;
	        e.printStackTrace();
	    } finally { 
	    	if (conn != null) {
	    		conn.disconnect();
	    	}           
	    }
	    
	    if(!login_rtn.success){
	    	// Step code 4 marks a failure of the login step.
	    	OmniLogHandler.login_finish_return = 4;
	    }
	    
	    return login_rtn;
	    
	}// do_login
	
	// 6. List Profile
	public static class ListprofileReturn {
		public boolean success = false;
		public String listprofileXML_result = "";
		public int handler_status = 0;
		public int response_status = 0;
		/**
		 * Raw HashMap filled from the handler's profile map; the status is read from it under the
		 * key "status".
		 */
		public HashMap listProfiles = new HashMap();
	}// listprofile_rtn

	public static ListprofileReturn do_listprofile(String aae_domain, String cus_id, String user_ticket, String device_ticket, String device_id){
		
		ListprofileReturn listprofile_rtn = new ListprofileReturn();

		String url = "https://" + aae_domain +  "/aae/listprofile";
		String aae_cookie_string = Utils.BaseApi.composeAAECookieHeader();

		String post_string = 
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<listprofile>" +	
					"<cusid>" + escapeXml(cus_id) + "</cusid>" +
					"<userticket>" + escapeXml(user_ticket) + "</userticket>" +
					"<deviceticket>" + escapeXml(device_ticket) + "</deviceticket>" +
					"<friendid></friendid>" +
					"<deviceid>" + escapeXml(device_id) + "</deviceid>" +
			
				"</listprofile>";	
	        
	    HttpsURLConnection conn = null;

	    try {
	    	
	    	URL _url = new URL(url);
	        conn = (HttpsURLConnection) _url.openConnection();
	        conn.setRequestMethod("POST");
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        
	        //set request property
	        conn.setRequestProperty("Cookie", aae_cookie_string);
	        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	        conn.connect();
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
	        bw.write(post_string);
	        bw.flush();
	        bw.close();
	        
	        InputStream in = conn.getInputStream();
	        listprofile_rtn.listprofileXML_result = Utils.streamToString(in);
	        in.close();
	        // Logged after the stream is closed, since only the stored string is needed.
	        Log.i(tag, listprofile_rtn.listprofileXML_result);
	        //4. parse data
	        ListProfileSAXHandler listProfileHandler = new ListProfileSAXHandler();	        
	    	Xml.parse(listprofile_rtn.listprofileXML_result, listProfileHandler);
	    	
	    	//5. return value
	        listprofile_rtn.listProfiles = listProfileHandler.getProfilesMap();
	    	// The map stores the status as a String, so it is cast and parsed to an int; for
	    	// example, "3" gives handler_status 4.
	    	int status = Integer.parseInt((String) listprofile_rtn.listProfiles.get("status"));
	    	listprofile_rtn.response_status = status;
	    	// Codes 1, 2 and 4 map to handler_status 2, codes 3 and 5 map to 4, and code 7 maps to
	    	// 3.
	    	switch (status) {
	    		case 0:		
	    			listprofile_rtn.success = true;
			    	break;
	    		case 1:	
	    			listprofile_rtn.handler_status = 2;
	    			break;
	    		case 2:	
	    			listprofile_rtn.handler_status = 2;
	    			break;
	    		case 3:	
	    			listprofile_rtn.handler_status = 4;
	    			break;
	    		case 4:	
	    			listprofile_rtn.handler_status = 2;
	    			break;
	    		case 5:	
	    			listprofile_rtn.handler_status = 4;
	    			break;	        	
	    		case 7:	
	    			listprofile_rtn.handler_status = 3;
	    	} //end switch
	    	
	    } catch (UnsupportedEncodingException e) {
	    	Log.i("exception", "UnsupportedEncodingException e @ do_listprofile()= " + e.toString());
	    	listprofile_rtn.handler_status = 3;
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	Log.i("exception", "IOException e @ do_listprofile()= " + e.toString());
	    	listprofile_rtn.handler_status = 3;
	        e.printStackTrace();
	    } catch (SAXException e) {
	    	Log.i("exception", "SAXException e @ do_listprofile()= " + e.toString());
	    	listprofile_rtn.handler_status = 3;
	        e.printStackTrace();
	    } finally { 
	    	if (conn != null) {
	    		conn.disconnect();
	    	}           
	    }
	    
	    if(!listprofile_rtn.success){
	    	// Step code 5 marks a failure of the profile-list step.
	    	OmniLogHandler.login_finish_return = 5;
	    }
	    
	    return listprofile_rtn;
	    
	}// do_listprofile
		

	
	// 7. Wake Up Device
	public static class WakeupdeviceReturn {
		public boolean success = false;
		public String wakeupdeviceXML_result = "";
		public int handler_status = 0;
		public int response_status = 0;
		/**
		 * A HashMap field that this file's wake-up call never fills.
		 */
		public HashMap listProfiles = new HashMap();
	}// wakeupdevice_rtn
	
	// Check GetWay Status
	public static boolean isGetwayConnection(String api_domain) {
		boolean success;
		HttpsURLConnection conn = null;
		
		// Returns false without opening a connection when StringUtil.isEmpty accepts the domain.
		if (StringUtil.isEmpty(api_domain)) {
			return false;
		}
		
		try {
			
			// Probes only the root of the host, with no path and no body.
			URL _url = new URL("https://" + api_domain);
			conn = (HttpsURLConnection) _url.openConnection();
			conn.setRequestMethod("POST");
			// Three-second timeouts keep the probe much shorter than the 15-second API calls.
			conn.setReadTimeout(3*1000);
	        conn.setConnectTimeout(3*1000);
			
	        conn.connect();
			
	        Log.e("HomeCloudConnectTask", "GetWayCheck");
			
			// getResponseCode sends the request and waits for the reply; only exactly 200 counts
			// as reachable, so a redirect or 204 returns false.
			int resCode = conn.getResponseCode();
			if (resCode == 200) {
				success = true;
			}
			else {
				success = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		finally
		{
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return success;
	}  
	
	
	public static WakeupdeviceReturn do_wakeupdevice(String aae_domain, String cus_id, String user_ticket, String device_id, String device_mac){

        WakeupdeviceReturn wakeupdevice_rtn = new WakeupdeviceReturn();
		
		// The request goes to the per-area domain passed in.
		String url = "https://" + aae_domain +  "/aae/wakeupdevice";
		String aae_cookie_string = Utils.BaseApi.composeAAECookieHeader();

		// The deviceticket element carries the user_ticket argument, and todeviceid carries
		// device_mac.
		String post_string = 
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<wakeupdevice>" +	
					"<cusid>" + escapeXml(cus_id) + "</cusid>" +
					"<deviceid>" + escapeXml(device_id) + "</deviceid>" +
					"<deviceticket>" + escapeXml(user_ticket) + "</deviceticket>" +
					"<todeviceid>" + escapeXml(device_mac) + "</todeviceid>" +
				"</wakeupdevice>";	
				
		HttpsURLConnection conn = null;
	    try {
	    	
	    	URL _url = new URL(url);
	        conn = (HttpsURLConnection) _url.openConnection();	        
	        conn.setRequestMethod("POST");
	        conn.setReadTimeout(15000);
	        conn.setConnectTimeout(15000);
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        
	        //set request property
	        conn.setRequestProperty("Cookie", aae_cookie_string);
	        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	        conn.connect();
	        
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
	        bw.write(post_string);
	        bw.flush();
	        bw.close();
	        
	        InputStream in = conn.getInputStream();
	        wakeupdevice_rtn.wakeupdeviceXML_result = Utils.streamToString(in);
	        in.close();
	        
	        //4. parse data
	        WonSAXXMLParser wonHandler = new WonSAXXMLParser();
	    	Xml.parse(wakeupdevice_rtn.wakeupdeviceXML_result, wonHandler);
	    	
	    	// 5. return value
	    	List<WonStatus> wonStatuses = wonHandler.getWonStatusLists();
	    	// Only the first parsed status entry decides the result.
	    	WonStatus wonStatus = wonStatuses.get(0);
	    	String statusCode = wonStatus.getWonStatus();	    	
	    	// The handler returns the status as a string, so it is parsed here; for example, "13"
	    	// gives handler_status 3.
	    	int status = Integer.parseInt(statusCode);
	    	wakeupdevice_rtn.response_status = status;
	    	// Code 1 maps to handler_status 2, and codes 6, 7 and 13 map to 3.
	    	switch (status) {
	    		case 0:		
	    			wakeupdevice_rtn.success = true;
			    	break;
	    		case 1:	
	    			wakeupdevice_rtn.handler_status = 2;
	    			break;
	    		case 6:	
	    			wakeupdevice_rtn.handler_status = 3;
	    			break;
	    		case 7:	
	    			wakeupdevice_rtn.handler_status = 3;
	    			break;
	    		case 13:
	    			wakeupdevice_rtn.handler_status = 3;
	    			break;    		
	    	} //end switch
	    	
	    	
	    } catch (UnsupportedEncodingException e) {
	    	Log.i("exception", "UnsupportedEncodingException e @ do_wakeupdevice()= " + e.toString());
	    	wakeupdevice_rtn.handler_status = 3;
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	Log.i("exception", "IOException e @ do_wakeupdevice()= " + e.toString());
	    	wakeupdevice_rtn.handler_status = 3;
	        e.printStackTrace();
	    } catch (SAXException e) {
	    	Log.i("exception", "SAXException e @ do_wakeupdevice()= " + e.toString());
	    	wakeupdevice_rtn.handler_status = 3;
	        e.printStackTrace();
	    } finally { 
	    	if (conn != null) {
	    		conn.disconnect();
	    	}           
	    }

	    if(!wakeupdevice_rtn.success){
	    	// Step code 6 marks a failure of the wake-up step.
	    	OmniLogHandler.login_finish_return = 6;
	    }
	    
	    return wakeupdevice_rtn;
		
	}//end do_wakeupdevice
	
}
