/*
 * Signs a user in to a home cloud service and prepares a NAT tunnel to that user's home device,
 * reporting progress through one shared broadcast intent. A call to statrtService starts a chain
 * of HTTP POSTs with XML bodies: list attachable area, then get service area, then login, then
 * list profile. Each stage parses its reply with a SAX handler, stores values in fields, and
 * raises the next stage through OnXMLStatusListened, which starts that stage on a new thread. Most
 * state is static, so all instances share it. The status of the home device decides whether a
 * tunnel is built or a wake-on-WAN loop starts. Tunnel events from NatSample come back through
 * OnNATNLResponse and are broadcast too.
 */
package brireria.max.homeCloud.sdk1_0;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HTTP;

/**
 * Service constructed with account, password and context. It runs the cloud API chain
 * (list attachable area, get service area, login, list profile) and reports the results
 * through the "NATNL_RESPONSE" broadcast.
 */

public class HomeCloudService implements OnEventListener{
		
		Thread t;

		/**
		 * Static, so the last constructor call sets the context for every instance and for the
		 * static broadcast intent.
		 */
		static public Context context ;
		
		/**
		 * The account credentials are static and kept in plain form; each request stage reads
		 * them, escaped or hashed as that stage needs.
		 */
		static String login_userid  = null;
		static String login_userpwd = null;
		static String login_deviceMD5 = null;
		/**
		 * These fixed device service, type and permission codes go unescaped into the login body.
		 */
		static String login_deviceService = "0001";
		static String login_deviceType  ="01";
		static String login_devicePermission  ="1";
		/**
		 * Starts empty and is only replaced by a non-empty access code from the attach area, so an
		 * earlier code survives a reply that has none.
		 */
		static String accessCode = "";
		
		static int passTimeOut = 2000;	
		/**
		 * Set once list profile finishes; nothing in this class clears it.
		 */
		static boolean isPass = false;
		static boolean device_status_ignored = false;
		
		/**
		 * The user and device tickets come from login and are sent back in the list profile and
		 * wake-up requests.
		 */
		static String userticket;
		static String deviceticket;
		static String areaguid;
		String deviceticketexpiretime;
		static String deviceid;
		static String callerpwd,callerid,calleeid;
		
		
		String serviceAreaStr;
		String serviceAreaTime;
		
		String attchArea;
		String attchAreaApiHost;
		String serviceAreaApiHost;		
		
		String usersvclevel;
		static String cusid;
		String usernickname;
		String userlastname;
		String ssoflag;
		String loginTime;
		String listProfileTime;		
		/**
		 * The relay, STUN and TURN server lists are taken as a whole from the login reply and
		 * passed to CfgDataInit when the tunnel is configured.
		 */
		static List< String > relayInfos;
		static List< String > stunInfos;
		static List< String > turnInfos;
		
		String deviceWonStatus;
		String deviceWonTime;	
		int client_device_status;
		String clientDeviceStatus ;
		NatSample natSample ;
		boolean isNICAlive = false;
		
		String loginApiHost;
		String listProfileApiHost;
		
		/**
		 * One intent object is reused for every broadcast, so extras build up across broadcasts
		 * and a key keeps its last value until it is written again.
		 */
		static Intent natnl_response_intent;
		
		String listProfileDeviceDeviceticketexpiretime;
		
		Button SP,SWG,DM_Wow,GetServiceAreas,GetServiceAreas2,startService,Login;
		
		EditText account,pwd;

		String [] ports;

		/**
		 * a list to store device_profile gathered by ListProfile method.
		 */
		List<Profile> profiles;
		
		String login_deviceName = null;
		String dm_hostName = null;
		
		/**
		 * Each stage sets this to its own failure code before it does any work, so if a stage
		 * throws, the value names the stage that failed.
		 */
		static int apiStatus ;
		
		int homebox_device_status;
		HashMap listProfiles;
		
		List<AttachArea> attachAreas = null;
		List<ServiceArea> serviceAreas = null; 
		List<LoginData> loginDatas = null;
		List<WonStatus> wonStatusList;
		
		
		/**
		 * Counts the list profile retries after a wake-up. It is static, so the count carries over
		 * between instances and service restarts.
		 */
		static int  wakeOnWanCount = 0,rebuiltCount =0;
		
		/**
		 * Both flags must be true inside one listProfile pass before the list profile stage is
		 * reported; they are cleared again after it fires.
		 */
		boolean homebox_ready = false;
		boolean client_ready = false;
		
		
    public HomeCloudService (){
    	}
	
	/**
	 * Stores the credentials and context in static fields, so a later constructor call overwrites
	 * them for every instance.
	 */
	public HomeCloudService (String acc, String pwd, Context UserContext)
		{
		login_userid = acc ;
		login_userpwd = pwd ;	
		context = UserContext ;
		natSample = new NatSample(); 
		
		// setPackage limits the broadcast to the caller's own app package. With a null context the
		// intent has no package.
		natnl_response_intent = new Intent ("NATNL_RESPONSE");
		if (context != null)
			natnl_response_intent.setPackage(context.getPackageName());
		
		// The status stays at the general failure value until a stage runs.
		apiStatus  = AAEApiStatus.ApiFAIL;
		}
	
	

	
	
	public String[] getPorts(){

		return ports ;
			}
	
	/**
	 * When set, the tunnel is built whatever status the home device reports.
	 */
	public static void ignore_device_status(boolean ignored)
	{
	device_status_ignored = ignored ;
	
	}
	
	/**
	 * These three static helpers only delegate to HandleSharedPreference; the values come from
	 * what connectToServicePortal stored with putDefaultAccessInfo.
	 */
	public static HashMap getDefaultAccessInfo(Context context)
	{
		return HandleSharedPreference.getDefaultAccessInfo(context);
		
	}
	
	public static String getDefaultAccesscode(Context context)
	{
		return HandleSharedPreference.getDefaultAccesscode(context);
		
	}
	
	
	public static String getDefaultAreaguid(Context context)
	{
		return HandleSharedPreference.getDefaultAreaguid(context);
		
	}
	
	// Escapes characters that would break the XML request bodies.
	private static String escapeXml(String value)
	{
		// A null input gives null back, and string concatenation then puts the text "null" into
		// the XML.
		if (value == null)
			return null;
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped a second time; for example "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Runs the first stage on a background thread and returns at once; the rest of the chain runs
	 * through OnXMLStatusListened.
	 */
	public void statrtService(){

		new Thread(new Runnable() {
			
		    @Override
		    public void run() {
		    	
		    	
		    	connectToServicePortal();
		    }
		}).start();
		
		
		// The time counter starts here, and the list profile stage stops it; the OverTimeOut
		// branch of OnXMLStatusListened restarts the service.
		Utils.startTimeCounter() ; 
		Log.i("Homecloud", "Start Service");
	}
	
		
		/**
		 * First stage. It posts the user id and the MD5 of the password, takes the first attach
		 * area in the reply, and saves that area's guid and access code. Any exception, an empty
		 * area list included, ends the chain quietly with the list attachable area failure status.
		 */
		public void connectToServicePortal()
		{
			try {
				
				apiStatus = AAEApiStatus.ApiSTOP_LISTATTACHABLEAREA_FAIL ; 
				
				MyHttpClient httpClient = new MyHttpClient();
			    
				attchAreaApiHost = "portal.service.example";	
				
				HttpPost httppost = new HttpPost("https://"+attchAreaApiHost+"/member/listattachablearea/");
			    
			    SecreteManager myManager = new SecreteManager();
				// This stage sends the MD5 of the password, while getServiceArea and login send
				// the escaped password itself.
				String servicePortalKey = myManager.convertToMD5(login_userpwd);
				
			    String recID = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
			    		       "<listattachablearea>"+
			    		       (new StringBuilder()).append("<userid>"+login_userid+"</userid>").toString()+
			    		       (new StringBuilder()).append("<passwd>"+servicePortalKey+"</passwd>").toString()+	
			    		       "</listattachablearea>";
			    
			    // Only the user id is escaped; the MD5 value is assumed to need no escaping.
			    String xmlString ="<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
	    		       "<listattachablearea>"+"<userid>"+escapeXml(login_userid)+"</userid>"+
	    		       "<passwd>"+servicePortalKey+"</passwd>"+			    		       
	    		       "</listattachablearea>";	
			   
			    StringEntity se = new StringEntity(xmlString,HTTP.UTF_8);
			    
			    se.setContentType("text/xml");			    
			    
			    
			    httppost.setHeader("Authorization", 
			    		"nonce=\"NONCE_PLACEHOLDER\","+
			    		"signature_method=\"HMAC-SHA1\","+
			    		"timestamp=\"1384329232853\","+
			    		"signature=\"SIGNATURE_PLACEHOLDER\""); 
			    
			    httppost.setHeader("Cookie", 
			    		"Cookie=OMNISTORE_VER=1_0;sid=SERVICE_ID_PLACEHOLDER;a=url;" +
			    		"t=2;d=1;l=0;c=0;v=2.0.14.413;EEE_MANU=Acme Corp.;"+
			    		"EEE_PROD=1000H;OS_VER=6 2;"+
			    		"x-v=qedxv");

			    httppost.setEntity(se);
			    
			    // The cast means the client must return a BasicHttpResponse; any other type throws
			    // ClassCastException, which the catch below takes.
			    BasicHttpResponse httpResponse =
			    	(BasicHttpResponse) httpClient.execute(httppost);
			   
			     httpResponse.getStatusLine().toString();
				 HttpEntity entity = httpResponse.getEntity();
				 InputStream is = null;
				 is = entity.getContent();
				 
				 AttachAreaSAXXHandler parserHandler = new AttachAreaSAXXHandler ();
				 
				 // Xml.parse reads the body stream to its end, so the reader loop further down
				 // gets what is left, if anything.
				 Xml.parse(is, Xml.Encoding.UTF_8, parserHandler);
			     attachAreas = parserHandler.getAttachAreas();   
			    
		        // On an empty list, get(0) throws and no later stage starts.
		        AttachArea area = attachAreas.get(0);	
		        if( area.getAreaguid()!=null)
			    {	
			     areaguid = area.areaguid ; 			    
			     login_deviceName = area.attachableareaname ;
			     dm_hostName = area.devicemanagerhost ;
			     
			     // This call throws NullPointerException when the handler left accesscode null;
			     // the catch then ends the stage.
			     if(!area.accesscode.equals(""))
			     accessCode = area.accesscode;
			     
			     // The guid and access code are stored before the next stage starts, so the static
			     // getDefault helpers can return them even if a later stage fails.
			     HandleSharedPreference.putDefaultAccessInfo(context, areaguid, accessCode); 
			        
			    // This call starts the next stage on a new thread and returns; the rest of this
			    // method then runs alongside getServiceArea.
			    OnXMLStatusListened(XMLStatus.xmlStatusIsFromListattachableArea);	  
			     
			    }	

			    
			        InputStreamReader inReader = new InputStreamReader(is);
			        BufferedReader buffReader = new BufferedReader(inReader);
			        StringBuilder sbuilder= new StringBuilder();
			        String line;
			        for (;;) {
			                 line = buffReader.readLine();
			                 if (line != null) {
			                         sbuilder.append(line);
			                 } else {
			                         break;
			                 }
			        } 	       

			} catch (Exception e) {

			}
		}	
	
/**
 * Second stage. It sends the escaped credentials and scans every returned area. Each area with
 * status "0" overwrites serviceAreaStr and raises the login stage, so two areas with status "0"
 * start login twice.
 */
public void getServiceArea()
{
	try {

		apiStatus = AAEApiStatus.ApiSTOP_GETSERVICEAREA_FAIL ; 
		
		MyHttpClient httpClient = new MyHttpClient();
	    
		serviceAreaApiHost = "area.service.example";
		
		HttpPost httppost = new HttpPost("https://"+serviceAreaApiHost+"/aae/getservicearea");
	    
	    // Unlike the first stage, the password goes here in plain form, with only XML escaping.
	    String xmlString =  "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+"<getservicearea>"+
	    		            "<userid>"+escapeXml(login_userid)+"</userid>"+
	    				    "<passwd>"+escapeXml(login_userpwd)+"</passwd>"+			    		       
	    				    "</getservicearea>";	
	   
	    StringEntity se = new StringEntity(xmlString,HTTP.UTF_8);
	    
	    se.setContentType("text/xml");			    
	    
	    
	    httppost.setHeader("Authorization", 
	    		"nonce=\"NONCE_PLACEHOLDER\","+
	    		"signature_method=\"HMAC-SHA1\","+
	    		"timestamp=\"1384329232853\","+
	    		"signature=\"SIGNATURE_PLACEHOLDER\""); 
	    
	    httppost.setHeader("Cookie", 
	    		"Cookie=OMNISTORE_VER=1_0;sid=SERVICE_ID_PLACEHOLDER;a=url;" +
	    		"t=2;d=1;l=0;c=0;v=2.0.14.413;EEE_MANU=Acme Corp.;"+
	    		"EEE_PROD=1000H;OS_VER=6 2;"+
	    		"x-v=qedxv");

	    httppost.setEntity(se);
	    
	    BasicHttpResponse httpResponse =
	    	(BasicHttpResponse) httpClient.execute(httppost);
	   
	     httpResponse.getStatusLine().toString();
		 HttpEntity entity = httpResponse.getEntity();
		 InputStream is = null;
		 is = entity.getContent();
		 
		 ServiceAreaSAXHandler parserHandler = new ServiceAreaSAXHandler ();
		 
		 Xml.parse(is, Xml.Encoding.UTF_8, parserHandler);
	     serviceAreas = parserHandler.getServiceAreas();
	     
	   
	     for(int i=0; i<serviceAreas.size();i++)
	     { 
		     ServiceArea serviceArea = serviceAreas.get(i);
		     
	     // An area whose status is null throws here and stops the loop, so later areas are never
	     // checked.
	     if (serviceArea.getStatus().equals("0"))
	     {
	    	 serviceAreaStr = serviceArea.serviceArea ; 	    	 
	    	 serviceAreaTime = serviceArea.getTime();
	    	 
	    	 OnXMLStatusListened(XMLStatus.xmlStatusIsFromGetServiceArea);
	     }
	      
	     }

	} catch (Exception e) {

	}

}	
/**
 * Third stage. It registers this device under dm_hostName, the device manager host saved by the
 * first stage. Each login record with a device id overwrites the ticket, id and server list fields
 * and raises the list profile stage.
 */
public void login()
{
	
	try {
		
		apiStatus = AAEApiStatus.ApiSTOP_LOGIN_FAIL ; 
		
		MyHttpClient httpClient = new MyHttpClient();
		
		loginApiHost = dm_hostName ;
		
					    
	    String postStr = "https://"+loginApiHost+"/aae/login";
	    
	    HttpPost httppost = new HttpPost(postStr);
		
	    SecreteManager myManager = new SecreteManager();
		
	    // The device is identified by the MD5 of its MAC address, so the same device gives the
	    // same value on every login.
	    login_deviceMD5 = myManager.convertToMD5(Utils.getMACAddress(null));
	    
	    String login_xmlStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+ "<login>"+ 
	    		              "<userid>"+escapeXml(login_userid) +"</userid>" +
	    		              "<passwd>"+escapeXml(login_userpwd)+"</passwd>" +
	    		              "<devicemd5mac>"+ login_deviceMD5 +"</devicemd5mac>" +
	    		              "<devicename>"+escapeXml(login_deviceName)  +"</devicename>"+
	    		              "<deviceservice>"+ login_deviceService  +"</deviceservice>"+
	    		              "<devicetype>"+ login_deviceType  +"</devicetype>" +
	    		              "<permission>"+ login_devicePermission  +"</permission>" +
	    		              "</login>";
	    
	    
	    StringEntity se = new StringEntity(login_xmlStr,HTTP.UTF_8);
				
	    
	    httppost.setEntity(se);

			
	    // The request has no content type and no extra headers, unlike the first two stages.
	    HttpResponse httpResponse = httpClient.execute(httppost);
	    
		httpResponse.getStatusLine().toString();
		
	    HttpEntity entity = httpResponse.getEntity();
		InputStream is = null;
		is = entity.getContent();
		
		 LoginSAXHandler parserHandler = new LoginSAXHandler ();
		
		 Xml.parse(is, Xml.Encoding.UTF_8, parserHandler);
		 
		 loginDatas = parserHandler.getLoginDatas();
		
		 for(int i =0 ; i< loginDatas.size() ; i++)
		 {
		 LoginData loginData =  loginDatas.get(i);
		 // Records without a device id are skipped; the last matching record wins.
		 if(loginData.getDeviceid()!=null){
		 usersvclevel = loginData.getUsersvclevel() ; 
		 cusid = loginData.getCusid();
		 userticket  = loginData.getUserticket();
		 usernickname = loginData.getUsernickname();
		 userlastname = loginData.getUserlastname();
		 ssoflag = loginData.getSsoflag();
		 deviceid = loginData.getDeviceid();
		 deviceticket = loginData.getDeviceticket(); 
		 deviceticketexpiretime = loginData.getDeviceticketexpiretime();
		 deviceticketexpiretime = loginData.getDeviceticketexpiretime();		 
		 loginTime = loginData.getTime();
		
		 relayInfos = loginData.getRelayInfos();
		 stunInfos = loginData.getStunInfos();
		 turnInfos = loginData.getTurnInfos();
		
		 OnXMLStatusListened(XMLStatus.xmlStatusIsFromLogin);
		 }
		  
		 } 		 
	

	} catch (Exception e) {

	}		
}

/**
 * Fourth stage, also run again by wakeOnWanRecycle. It matches profiles to two devices: this
 * device, by the device id from login, and the home box, by the MD5 of the area guid. Once both
 * have been seen it reports the list profile stage with the home box status.
 */
public void listProfile()
{
	try {
		apiStatus = AAEApiStatus.ApiSTOP_LISTPROFILE_FAIL ; 
		
		MyHttpClient httpClient = new MyHttpClient();
		
		listProfileApiHost = dm_hostName ;

	    String postStr = "https://"+listProfileApiHost+"/aae/listprofile";
	    
	    HttpPost httppost = new HttpPost(postStr);
		
	   
	    // The ticket values are not escaped; they go into the body exactly as login returned them.
	    String listprofileXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
	    "<listprofile>"+
	      "<cusid>"+cusid+"</cusid>"+
	      "<userticket>"+userticket+"</userticket>"+
	      "<deviceticket>"+deviceticket+"</deviceticket>"+
	      "<friendid></friendid>"+
	      "<deviceid></deviceid>"+
	    "</listprofile>";

	    StringEntity se = new StringEntity(listprofileXML,HTTP.UTF_8);
				
	    
	    httppost.setEntity(se);

			
	    HttpResponse httpResponse = httpClient.execute(httppost);
	    
		httpResponse.getStatusLine().toString();
		
	    HttpEntity entity = httpResponse.getEntity();
		InputStream is = null;
		is = entity.getContent();

		 ListProfileSAXHandler parserHandler = new ListProfileSAXHandler ();
			
		 Xml.parse(is, Xml.Encoding.UTF_8, parserHandler);
		 
		 listProfiles = parserHandler.getProfilesMap();

          
		 // The handler returns a raw map, so these keys and casts must match what
		 // ListProfileSAXHandler puts in; a wrong type throws ClassCastException.
		 listProfileDeviceDeviceticketexpiretime = (String) listProfiles.get("deviceticketexpiretime");
		 listProfileTime = (String) listProfiles.get("listProfileTime");
		 profiles =(List<Profile>) listProfiles.get("profiles");
		 
		 for(int i =0 ; i<profiles.size();i++)
		 {
		 Profile profile = profiles.get(i);

		 // This is parsed before the profile is matched, so one profile with a non-numeric status
		 // ends the whole loop, even if it belongs to neither device.
		 int deviceStatus = Integer.parseInt(profile.getDevicestatus());
		 
		 // This device's own profile supplies the caller id; its device ticket from login serves
		 // as the caller password for the tunnel.
		 if(profile.getDeviceId().equals(deviceid))
		 {  
			 
			 
		 callerid = profile.getDeviceId();
		 callerpwd = deviceticket;
		 
		 // Every status from 0 to 4 marks this device ready; any other value leaves client_ready
		 // as it was.
		 switch (deviceStatus ) { 
		 case 0: 
			 client_ready = true;
			 
			 break;

		 case 1:
			 client_ready = true;
			
			 break;

		 case 2:
			 client_ready = true;
			 
			 break;

		 case 3:
			 client_ready = true;
			 
			 break;

		 case 4:
			 client_ready = true;
			 break;

		 default:
		}
		 
		  }

		 // The home box is identified by the MD5 of the area guid.
		 if(profile.getDeviceId().equals(new SecreteManager().convertToMD5(areaguid)))
		 {

		 calleeid = profile.getDeviceId();
		 homebox_device_status = deviceStatus ;
		 
		 homebox_ready = true;
		 
		 }
		 
		 
		 // The check runs on every profile, so the event fires at the first profile where both
		 // devices have been seen, in either order. For example, with the home box at index 0 and
		 // this device at index 2, it fires on index 2.
		 if(client_ready && homebox_ready)
		 {
			 
			 OnXMLStatusListened(XMLStatus.xmlStatusIsFromListprofile);
			 
			 // The flags are cleared so that a later listProfile call, such as a wake-on-WAN
			 // retry, needs both devices found again.
			 client_ready = false;
			
			 homebox_ready = false;
			
		 }

		 }

	} catch (Exception e) {

	}
		
	
}

/**
 * Asks the service to wake the home box named by calleeid, using the ids and ticket from login.
 * The wake-on-WAN stage is raised only when every status parses as an integer.
 */
public void wakeUpDevice()
{

	try {
		
		apiStatus = AAEApiStatus.ApiSTOP_WAKEONWAN_FAIL ; 
		
		MyHttpClient httpClient = new MyHttpClient();
		
		String wonApiHost = "wake.service.example";

	    String postStr = "https://"+wonApiHost+"/aae/wakeupdevice";
	    
	    HttpPost httppost = new HttpPost(postStr);
		
	   
	    // The StringBuilder values are turned back into text by string concatenation, so the body
	    // is the same as plain concatenation.
	    String WonXMLString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
	    		           "<wakeupdevice>"+         
	    		           (new StringBuilder()).append("<cusid>"+cusid+"</cusid>")+
	    		           (new StringBuilder()).append("<deviceid>"+deviceid+"</deviceid>")+
	    		           (new StringBuilder()).append("<deviceticket>"+deviceticket+"</deviceticket>")+	
	    		           (new StringBuilder()).append("<todeviceid>"+calleeid+"</todeviceid>")+
	    		           "</wakeupdevice>";

	    StringEntity se = new StringEntity(WonXMLString,HTTP.UTF_8);
				
		    httppost.setEntity(se);
		
			    HttpResponse httpResponse = httpClient.execute(httppost);
			    
				httpResponse.getStatusLine().toString();
				
			    HttpEntity entity = httpResponse.getEntity();
				InputStream is = null;
				is = entity.getContent();
				
				 WonSAXXMLParser parserHandler = new WonSAXXMLParser ();
					
				 Xml.parse(is, Xml.Encoding.UTF_8, parserHandler);
				 
				 wonStatusList = parserHandler.getWonStatusLists();
				 
				for( int i = 0 ; i <wonStatusList.size() ; i++ )
			    {
					WonStatus wonStatus = wonStatusList.get(i);
					
					// The status is parsed but no value is acted on.
					switch(Integer.parseInt(wonStatus.getWonStatus()))
					{
					default:
						
						break;

					}

			    }  
				
				// This runs in the same thread, so wakeOnWanRecycle and its sleeps then block this
				// wake-up thread.
				OnXMLStatusListened(XMLStatus.xmlStatusIsFromWakeOnWan);

			} catch (Exception e) {

			}
			
 
	} 
	  

/**
 * setConfigData must run first so that NatSample reads the caller, callee and server lists from
 * this session.
 */
public void startBuildTunnel()
{
	setConfigData();
	NatSample test = new NatSample();
	test.callNATSDK();
}

public void setConfigData()
{
	// The caller id gets a fixed relay domain suffix; callerid and calleeid are set only once
	// listProfile has matched both devices.
	CfgDataInit.DEVICE_ID =  callerid+"@relay.service.example";
	CfgDataInit.DEVICE_PWD = callerpwd;
	CfgDataInit.SIP_SERVERS = relayInfos ;
	CfgDataInit.STUN_SERVERS = stunInfos;
	CfgDataInit.TURN_SERVERS = turnInfos;
	NatSample.CALLEE = calleeid;

}

public void clientToMakeCall()
{
	NatSample.toMakeCall();
}


/**
 * Rebuilding only deinitializes; OnNATNLResponse then builds the tunnel again when the deinit
 * event arrives.
 */
public void callNATNLTunnelRebuild()
{
	NatSample.toDeinit();
}
public void callNATNLDeinit()
{
	NatSample.toDeinit();
}

public void OnEventListened(int event_code){
		
    switch(event_code) {  
    
    case IntentEvent.EV_HTTP_SUCESS_STR_5:

		break;
		
    case IntentEvent.EV_HTTP_SSL_FAIL_STR_7:	
		break;
		
    }			
		
}	

/**
 * Central dispatcher for the chain. Each stage event starts the next stage on a new thread. The
 * list profile event turns the home box status into an API status and a broadcast. The wake-on-WAN
 * event starts a retry, and the timeout event restarts the whole service.
 */
public void OnXMLStatusListened(int xmlStatus)
{
       
	
	if(xmlStatus == XMLStatus.xmlStatusIsFromListattachableArea)
	{

		Log.i("Homecloud", "ListattachableArea Completed");
		
		
		
		// A new thread is started for each stage, so no stage runs on the thread that parsed the
		// previous reply.
		new Thread(new Runnable() {
			
		    @Override
		    public void run() {
		    	getServiceArea();
		    	}
		}).start();
			
	}
	else if(xmlStatus == XMLStatus.xmlStatusIsFromGetServiceArea)
	{
		Log.i("Homecloud", "GetServiceArea Completed");
		
		new Thread(new Runnable() {
			
		    @Override
		    public void run() {
		    	
		    	login();
		    }
		}).start();	
	}
	else if(xmlStatus == XMLStatus.xmlStatusIsFromLogin)
	{
		Log.i("Homecloud", "Login Completed");
			
		new Thread(new Runnable() {
			
		    @Override
		    public void run() {
		    	listProfile();
		    }
		}).start();			
	}
	else if(xmlStatus == XMLStatus.xmlStatusIsFromListprofile)
	{
	
		// Reached once client and home box are both matched, which also stops the service time
		// counter.
		isPass = true;
		
		Utils.stopTimeCount();
		
		
		// Status 2 always builds the tunnel. Statuses -1, 0, 1 and 3 build it only when
		// ignore_device_status(true) was set. Status 4 starts a wake-up. Other values only
		// broadcast.
		switch(homebox_device_status)
		{
		
		case -1:
			Log.i("Homecloud", "Listprofile Completed , homebox_device_status =-1 , NO Won");
			
			apiStatus = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_n1;
			
			natnl_response_intent.putExtra("APISTATUS", apiStatus);
			
			  if (device_status_ignored)
			  {
				  startBuildTunnel();
			  }
			
			break;
		case 0:
			Log.i("Homecloud", "Listprofile Completed , homebox_device_status =0 , NO Won");
			apiStatus = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_0;
			
			natnl_response_intent.putExtra("APISTATUS", apiStatus);

			  if (device_status_ignored)
			  {
				  startBuildTunnel();
			  }
						
			break;
			
		case 1:
			Log.i("Homecloud", "Listprofile Completed , homebox_device_status =1 , NO Won");
			apiStatus = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_1;
			
			natnl_response_intent.putExtra("APISTATUS", apiStatus);
			
			  if (device_status_ignored)
			  {
				  startBuildTunnel();
			  }
			
			break;
		case 2:
			Log.i("Homecloud", "Listprofile Completed , homebox_device_status =2 , NO Won");
			
			apiStatus = AAEApiStatus.ApiSUCESSS;
			
			natnl_response_intent.putExtra("APISTATUS", apiStatus);
			
			startBuildTunnel();
			
			break;
		case 3:
			Log.i("Homecloud", "Listprofile Completed , homebox_device_status =3 , NO Won");
			apiStatus = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_3;
			
			natnl_response_intent.putExtra("APISTATUS", apiStatus);
			
			  if (device_status_ignored)
			  {
				  startBuildTunnel();
			  }
			
			break;	
		case 4:
			
			// The wake-up runs on its own thread, so the broadcast below goes out first, with
			// status 4.
			new Thread(new Runnable() {
				
			    @Override
			    public void run() {
			    	wakeUpDevice();
			    }
			}).start();	
			
			Log.i("Homecloud", "Listprofile Completed , homebox_device_status =4  , NICAlive, Statrt Won");
			
			apiStatus = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_4;
			
			natnl_response_intent.putExtra("APISTATUS", apiStatus);

			break;
			
		default:
			
		}
		
		// Sent after the switch for every status. For a value outside the cases, the intent keeps
		// its earlier APISTATUS extra.
		context.sendBroadcast(natnl_response_intent);
	}
	else if(xmlStatus == XMLStatus.xmlStatusIsFromWakeOnWan)
	{
		Log.i("Homecloud", "Won Finish");
		 // wakeOnWanRecycle runs listProfile again; if the home box still reports 4, another
		 // wake-up starts, so the loop goes on until the counter runs out.
		 wakeOnWanRecycle();
	}
	else if(xmlStatus == XMLStatus.xmlStatusIsOverTimeOut)
	{  
		

		Log.i("Homecloud", "OverTimeOut");
		
		statrtService();
	}
	else if(xmlStatus == XMLStatus.xmlStatusStopAPIRetry)
	{  
		
		Log.i("Homecloud", "StopAPIRetry");
	}

	
	
}


/**
 * Waits, then runs list profile again. Because of the post-increment, the first call sleeps 60
 * seconds, calls 2 to 24 sleep 10 seconds each, and every later call stops retrying.
 */
public void wakeOnWanRecycle()
{
	// The test compares the value before the increment: on the first call 0 < 1 holds and the
	// count becomes 1; on the second call 1 < 1 fails and the count becomes 2.
	if(wakeOnWanCount++ <1)
	{
		try {
			Thread.sleep(60000);	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Log.i("Homecloud", "Won Finish , sleep 60 sec , re-listprofile");
		listProfile();
	}
	else if(wakeOnWanCount <=24)
	{
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
		
		Log.i("Homecloud", "Won Finish , sleep 10 sec , re-listprofile");
		listProfile();
	}
	else
	{
		Log.i("Homecloud", "Won Finish ,re-listprofile 24 times");
		
		// Here the status is only put on the intent; it goes out with the next broadcast.
		natnl_response_intent.putExtra("APISTATUS", apiStatus);
		
	}
}


/**
 * Receives tunnel events. It copies the event and status codes and texts onto the shared intent,
 * acts on a few codes, and always broadcasts afterwards. On the make-call event the broadcast also
 * carries the port pairs, the access code and the area guid.
 */
public void OnNATNLResponse(int natnl_event_code , String natnl_event_text , int nantl_status_code , String natnl_status_text)
{
	
	 
	 
	 natnl_response_intent.putExtra("natnl_event_code", natnl_event_code);
	 natnl_response_intent.putExtra("nantl_status_code", nantl_status_code);
	 natnl_response_intent.putExtra("natnl_event_text", natnl_event_text);
	 natnl_response_intent.putExtra("natnl_status_text", natnl_status_text);
	 
	 
	 
	 
	 switch(natnl_event_code)
	 {
	 case NATNLStatus.EV_NATS_KA_TIMEOUT_VALUE_60002:
		  callNATNLTunnelRebuild();
		  Log.i("Homecloud", "KA_TIMEOUT1,ready to TunnelRebuild");
		  // the deinit event that follows rebuilds the tunnel
		  break;
	 case NATNLStatus.EV_NATS_DEINIT_VALUE_60102:
		 	startBuildTunnel();
		    Log.i("Homecloud", "DEINIT OK , ready to Reinit");
		 break;
	 case NATNLStatus.EV_NATS_DEINIT_VALUE_60103:
			startBuildTunnel();
			Log.i("Homecloud", "DEINIT OK , ready to Reinit");
	
			break;
	 case NATNLStatus.EV_NATS_MAKE_CALL_VALUE_60104:
		 
		 // The list is rebuilt from CfgDataInit on each make-call event, so it matches the ports
		 // NatSample set up for this call.
		 ArrayList<String> portList = new ArrayList<String> ();
		 
		 for(int w = 0 ;w < CfgDataInit.LOCAL_PORT.length ;w++)
    	   	{
    		   // Each entry pairs a local port with the remote port at the same index, for example
    		   // local 8080 and remote 80 give "8080@80". REMOTE_PORT must be at least as long as
    		   // LOCAL_PORT.
    		   String portStr = CfgDataInit.LOCAL_PORT[w]+"@"+CfgDataInit.REMOTE_PORT[w];
    		   portList.add(portStr);
     	   	}
		 
		 natnl_response_intent.putStringArrayListExtra("PORTs", portList);
		 natnl_response_intent.putExtra("AccessCode", accessCode);
		 natnl_response_intent.putExtra("AREAGUID", areaguid);
		 
		 Log.i("Homecloud", "MakeCall OK , You Got PORTs & AccessCode");
		 
		 break;
	 case NATNLStatus.EV_NATS_IP_CHANGED_VALUE_60108:
		 Log.i("Homecloud", "IP_CHANGED");
		 callNATNLTunnelRebuild(); 
		 break;
	 default:
		 
	 }
	 
	 
		 
		 
	 // This needs a non-null context; events that arrive before the constructor has set it throw
	 // here.
	 context.sendBroadcast(natnl_response_intent);
}

}
