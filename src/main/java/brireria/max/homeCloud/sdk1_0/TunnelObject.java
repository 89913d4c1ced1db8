/*
 * Keeps one tunnel session as static state shared across the package and drives the NAT SDK
 * through it. The steps must run in order: setConfigData copies the login results into the SDK
 * identity and server lists, loadNATApi creates the native wrapper, and setNatConfig builds natcfg
 * from those values and hands it to the SDK. After that, sdk_initial and sdk_makecall use natcfg
 * and current_init_inst_id to open a tunnel and publish its local URLs. The public getters return
 * tunnel data only while HomeCloudWorking.handler_status is 1, and return null otherwise.
 */
package brireria.max.homeCloud.sdk1_0;

import com.teltario.natapi.NatConfig;
import com.teltario.natapi.NatNativeAPI;
import com.teltario.natapi.SrvPort;

import java.util.List;

/**
 * TunnelObject holds the session and tunnel parameters and wraps the NAT SDK calls.
 * 
 * <p>
 * The major responsibility of this class includes:
 * <ul>
 * <li> API to build the tunnel</li>
 * <li> API to call SDK  after getting the parameters</li>
 * <li> Bridge between SDK, handler, and APP</li>
 * </ul>
 * </p>
 * <p>
 * The major responsibility of this class includes:
 * <ul>
 * <li> 搭建通道的API</li>
 * <li> 获得参数后调用SDK的API</li>
 * <li> SDK与Handler及APP之间的桥梁</li>
 * </ul>
 * </p>
 */
public class TunnelObject {
 
	/**
	 * setConfigData points these at relayInfos, stunInfos and turnInfos, and InitTestCfgData calls
	 * size() on them, so all three must be non-null before setNatConfig runs.
	 */
	static List <String> SIP_SERVERS;
	static List <String> STUN_SERVERS ;
	static List <String> TURN_SERVERS ;
	/**
	 * setConfigData assigns these list references to the server lists as they are, so both names
	 * refer to the same list objects.
	 */
	static List <String> relayInfos;
	static List <String> stunInfos;
	static List <String> turnInfos;
	/**
	 * clear resets login_deviceService to "" instead of "0001", while type and permission go back
	 * to "13" and "1".
	 */
	static String login_deviceService = "0001";
	static String login_deviceType = "13";
	static String login_devicePermission = "1";
	static String login_usersvclevel = "";
	static String areaguid = "";
	static String accesscode = "";
	static String rport = "";
	static String rport_ssl = "";
	static String lport = "";
	static String lport_ssl = "";
	static String tunnelURL = "";
	static String tunnelURL_ssl = "";
	static String omniDeviceID = "";
	static String login_user_id = "";
	static String login_user_password = "";
	static String login_user_sid = "";
	static String login_user_clientMacAddress = "";
	static String home_deviceid = "";
	static String home_devicedesc;
	static String login_homeServerName = "";
	static String serviceAreaStr = "";
	static String dm_hostName = "";
	static String login_deviceMD5Str = "";
	static String login_deviceMD5 = "";
	static String login_cusid = "";
	static String login_userticket = "";
	static String login_usernickname = "";
	static String login_userlastname = "";
	static String login_ssoflag = "";
	static String login_client_deviceid = "";
	static String login_client_deviceticket = "";
	static String login_client_deviceticket_expiretime = "";
	static String callerid = "";
	static String callerpwd = "";
	static String listProfileDeviceDeviceticketexpiretime;
	static String sdk_status_code;
	static String sdk_status_text;
	static String listProfileTime;
	static String calleeid;
	static String CalleeSDKVersion;
	static String CallerSDKVersion;
	static int tunnel_counts = 0;
	/**
	 * current_init_inst_id picks row current_init_inst_id-1 of LOCAL_PORTS in sdk_makecall, so it
	 * must be 1 or 2 when a call is made; 0, the cleared value, would index -1.
	 */
	static int kill_inst_id = 0;
	static int current_init_inst_id = 0;
	static boolean isBusy = false;
	/**
	 * A status of 1 matches WorkingStatus_BuildTunnelSuccess, so every value is hidden until a
	 * tunnel has been built.
	 */
	public static String getAreaguid(){
		return HomeCloudWorking.handler_status == 1?areaguid:null;
	}
	public static String getAccesscode(){
		return HomeCloudWorking.handler_status == 1?accesscode:null;
	}
	public static String getRport(){
		return HomeCloudWorking.handler_status == 1?rport:null;
	}
	public static String getRport_ssl(){
		return HomeCloudWorking.handler_status == 1?rport_ssl:null;
	}
	public static String getLport(){
		return HomeCloudWorking.handler_status == 1?lport:null;
	}
	public static String getLport_ssl(){
		return HomeCloudWorking.handler_status == 1?lport_ssl:null;
	}
	public static String getTunnelURL(){
		return HomeCloudWorking.handler_status == 1?tunnelURL:null;
	}
	public static String getTunnelURL_ssl(){
		return HomeCloudWorking.handler_status == 1?tunnelURL_ssl:null;
	}
	/**
	 * Without a built tunnel this returns WorkingStatus_Prepare, which is 0, the same value clear
	 * gives the id.
	 */
	public static int getInst_id(){
		return HomeCloudWorking.handler_status == 1?current_init_inst_id:WorkingStatus.WorkingStatus_Prepare;
	}
	public static int getKill_Inst_id(){
		return kill_inst_id;
	}
	public static boolean checkIfHomeCloudLibraryBusy(){
		return isBusy;
	}
	/**
	 * Most fields become null rather than "", so the getters can return null even when the status
	 * is 1 until they are filled again. areaguid, login_user_id, omniDeviceID,
	 * login_client_deviceid and the server lists are left unchanged.
	 */
	static void clear(){
		login_deviceService = "";
		login_deviceType = "13";
		login_devicePermission = "1";
		login_usersvclevel = "";
		accesscode = null;
		rport = null;
		rport_ssl = null;
		lport = null;
		lport_ssl = null;
		tunnelURL = null;
		tunnelURL_ssl = null;
		login_user_password = null;
		login_user_sid = null;
		login_user_clientMacAddress = null;
		home_deviceid = null;
		login_homeServerName = null;
		serviceAreaStr = null;
		dm_hostName = null;
		login_deviceMD5Str = null;
		login_deviceMD5 = null;
		login_cusid = null;
		login_userticket = null;
		login_usernickname = null;
		login_userlastname = null;
		login_ssoflag = null;
		login_client_deviceticket = null;
		login_client_deviceticket_expiretime = null;
		callerid = null;
		callerpwd = null;
		listProfileDeviceDeviceticketexpiretime = null;
		calleeid = null;
		home_devicedesc = null;
		kill_inst_id = 0;
		current_init_inst_id = 0;
		isBusy = false;
	}

	static NatNativeAPI xNatApi;

	static boolean setConfigData()
	{
		// String concatenation turns a null callerid into the text "null" followed by the fixed
		// suffix. CALLEE below takes home_deviceid, which sdk_makecall dials.
		DEVICE_ID = callerid+"@relay.example";
		DEVICE_PWD = callerpwd;
		
		SIP_SERVERS = relayInfos;
		STUN_SERVERS = stunInfos;
		TURN_SERVERS = turnInfos;	
		
		CALLEE = home_deviceid;
		return true;
	}	

	static boolean loadNATApi()
	{		
		// Every call replaces the shared wrapper, and the native library version string comes from
		// Utils.BaseApi.
		xNatApi = new NatNativeAPI();
		String s = Utils.BaseApi.getXNatApiVersion();
		xNatApi.LoaAndroidNatLib(s);	
		if(xNatApi != null)
			return true;
		else 
			return false;
	}

	/**
	 * Needs loadNATApi and setConfigData to have run first. It replaces natcfg with a new object,
	 * pushes it into the SDK, and limits the SDK to max_instance tunnels.
	 */
	static boolean setNatConfig()
	{
		boolean b = false;
		//---------------------

		natcfg = new NatCfg();

		// read config from local variable
		InitTestCfgData(natcfg);
		
		//---------------------

		// set into SDK
		xNatApi.NatSetCfg(natcfg);	
		
		// set tunnel count
		xNatApi.NatSetMaxInstances( max_instance );

		//---------------------
		b = true;		

		return b;
	}

	/**
	 * getSDK_Detect_Nat_Type and sdk_initial both read this shared object, so both depend on
	 * setNatConfig having run.
	 */
	static NatCfg natcfg;

	static class NatCfg extends NatConfig
	{
		public void PrintCfg()
		{
		}
		
	}


	private static void InitTestCfgData(NatCfg natcfg)
	{
		natcfg.device_id = DEVICE_ID;
		natcfg.device_pwd = DEVICE_PWD;
		
		natcfg.mUpnpCfg.flag = UPNP_FLAG;

		natcfg.force_to_use_ice = FORCE_TO_USE_ICE;		

		natcfg.mLogCfg.log_file_flags = LOG_FILE_FLAG;
		natcfg.mLogCfg.log_filename = "/sdcard/pjlog.txt";
		natcfg.mLogCfg.log_level = LOG_LOG_LEVEL;
		natcfg.max_calls = MAX_CALLS;

		// Each array gets the size of its list, so an empty list gives a zero-length array and a
		// count of 0.
		natcfg.sip_srv_cnt = SIP_SERVERS.size();
		natcfg.sip_srv = new String[natcfg.sip_srv_cnt];
		for (int i=0; i<natcfg.sip_srv.length; i++)
			natcfg.sip_srv[i] = SIP_SERVERS.get(i);

		natcfg.stun_srv_cnt = STUN_SERVERS.size();
		natcfg.stun_srv = new String[natcfg.stun_srv_cnt];
		for (int i=0; i<natcfg.stun_srv.length; i++)
			natcfg.stun_srv[i] = STUN_SERVERS.get(i);

		natcfg.turn_srv_cnt = TURN_SERVERS.size();
		natcfg.turn_srv = new String[natcfg.turn_srv_cnt];
		for (int i=0; i<natcfg.turn_srv.length; i++)
			natcfg.turn_srv[i] = TURN_SERVERS.get(i);

		natcfg.use_stun = USE_STUN;
		natcfg.use_tls = USE_TLS;
		natcfg.verify_server = VERIFY_SERVER;
		natcfg.use_turn = USE_TURN;
		natcfg.mUpnpCfg.user_port_count = USER_PORT_CNT;

		natcfg.tnl_timeout_sec = 100;
		natcfg.disable_sdp_compress = 0;
		natcfg.bandwidth_KBs_limit = 0;
		natcfg.srv_port_count = 2;

		// usr_port and natnl_srv_ports are indexed directly, so the config must already hold at
		// least that many entries. With index 0, local data 4000 maps to external 4000 and control
		// 4001 maps to 4001.
		for (int i = 0; i < natcfg.mUpnpCfg.user_port_count; i++) {
			natcfg.mUpnpCfg.usr_port[i].local_data = LOCAL_DATA[i];
			natcfg.mUpnpCfg.usr_port[i].external_data = EXTERNAL_DATA[i];
			natcfg.mUpnpCfg.usr_port[i].local_ctl = LOCAL_CTL[i];
			natcfg.mUpnpCfg.usr_port[i].external_ctl = EXTERNAL_CTL[i];
		}

		natcfg.srv_port_count = SRV_PORT_CNT;
		// LOCAL_PORT lists the plain port first, so index 0 pairs lport 10080 with rport 50443,
		// and index 1 pairs 10443 with 50080.
		for (int i=0; i<natcfg.srv_port_count; i++) {
			natcfg.natnl_srv_ports[i].lport = LOCAL_PORT[i];
			natcfg.natnl_srv_ports[i].rport = REMOTE_PORT[i];
		}	    
		
		natcfg.fast_init = 1;
	}
	
	static int mCallId;
	
	static int getSDK_Detect_Nat_Type()
	{
		// detect the NAT type through the first STUN server
		int e_detect_nat_type = 0;
		// This line is outside the try, so a null natcfg or an empty STUN list throws to the
		// caller. A failure during detection itself is caught and returns 0.
		String stun_server = natcfg.stun_srv[0];
		try
		{
			e_detect_nat_type = xNatApi.NatDetectNatType(stun_server);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return e_detect_nat_type;
	}

	static boolean sdk_initial( HomeCloudLibrary.NatCb nat_callback )
	{
		boolean sdk_initial_ok = false;
		// The SDK result goes into the shared sdk_error, and only 0 counts as success.
		HomeCloudWorking.sdk_error = xNatApi.NatLibInit(nat_callback, natcfg);			
		if(HomeCloudWorking.sdk_error == 0)
			sdk_initial_ok = true;
		return sdk_initial_ok;
	}	

	static boolean sdk_makecall()
	{
		boolean sdk_makecall_ok = false;
		int SrvPortCnt = SRV_PORT_CNT;
		SrvPort[] srvports = new SrvPort[SrvPortCnt];
		for (int i=0; i<SrvPortCnt; i++)
		{
			srvports[i] = new SrvPort();
			srvports[i].lport = LOCAL_PORTS[current_init_inst_id-1][i];
			srvports[i].rport = REMOTE_PORT[i];
		}
		
		rport_ssl = srvports[0].rport;
		rport = srvports[1].rport;
		lport_ssl = srvports[0].lport;
		lport = srvports[1].lport;
		tunnelURL_ssl = "https" + "://" +  "127.0.0.1" + ":" + lport_ssl + "/" + "sg/";
		tunnelURL = "http" + "://" +  "127.0.0.1" + ":" + lport + "/" + "sg/";
		
		MAKECALL_TIMEOUT = 30;
		// Passing current_init_inst_id ties this tunnel to the instance later handed to
		// sdk_deinit.
		HomeCloudWorking.sdk_error = xNatApi.NatMakeCall(USER_ID, CALLEE, MAKECALL_TIMEOUT, SrvPortCnt, srvports, current_init_inst_id);
		if(HomeCloudWorking.sdk_error == 0)
			sdk_makecall_ok = true;
		return sdk_makecall_ok;
	}	

	static int MAKECALL_TIMEOUT;

	static boolean sdk_deinit(int inst_id_deinit)
	{
		// An id of 0 tears down every instance, and any other id tears down only that one.
		if(inst_id_deinit == 0)
			HomeCloudWorking.sdk_error = xNatApi.NatDeinitAll();   
		else
			HomeCloudWorking.sdk_error = xNatApi.NatDeinit(inst_id_deinit);
		
		boolean sdk_deinit_ok = false;
		if(HomeCloudWorking.sdk_error == 0)
			sdk_deinit_ok = true;
		else 
			sdk_deinit_ok = false;
		
		return sdk_deinit_ok;
	}	
	
	/**
	 * Same teardown as sdk_deinit, but the result stays local, so HomeCloudWorking.sdk_error keeps
	 * its previous value.
	 */
	static boolean sdk_60105_deinit(int inst_id_deinit)
	{
		int error;
		if(inst_id_deinit == 0)
			error = xNatApi.NatDeinitAll();   
		else
			error = xNatApi.NatDeinit(inst_id_deinit);
		
		boolean sdk_deinit_ok = false;
		if(error == 0)
			sdk_deinit_ok = true;
		else 
			sdk_deinit_ok = false;
		
		return sdk_deinit_ok;
	}	
	
	
	/**
	 * Joins user id, sid and MAC in that order without hashing, and a null part appears as the
	 * text "null".
	 */
	static String getLogin_deviceMD5Str()
	{
		String md5Str = "";
		md5Str = md5Str + TunnelObject.login_user_id;
		md5Str = md5Str + TunnelObject.login_user_sid;
		md5Str = md5Str + TunnelObject.login_user_clientMacAddress;
		return md5Str;
	}
	static String getLogin_deviceMD5()
	{
		// Uses sid, user id, MAC order before hashing, which differs from getLogin_deviceMD5Str.
		String md5Str = "";
		md5Str = md5Str + TunnelObject.login_user_sid;
		md5Str = md5Str + TunnelObject.login_user_id;
		md5Str = md5Str + TunnelObject.login_user_clientMacAddress;
		
		//convertToMD5()
		String login_deviceMD5 = Utils.SecreteManager.convertToMD5(md5Str);
		return login_deviceMD5;
	}
	
	/**
	 * Builds the omni device id as the MD5 of sid, user id and MAC address.
	 * @return	the omni device id
	 */
	static String getOmniDeviceID()
	{
		// Takes the same inputs in the same order as getLogin_deviceMD5, so both return the same
		// string for the same state.
		String md5Str = "";
		md5Str = md5Str + TunnelObject.login_user_sid;
		md5Str = md5Str + TunnelObject.login_user_id;
		md5Str = md5Str + TunnelObject.login_user_clientMacAddress;
		
		//convertToMD5()
		String login_deviceMD5 = Utils.SecreteManager.convertToMD5(md5Str);
		return login_deviceMD5;
	}
	
	/**
	 * Two instances match the two rows of LOCAL_PORTS.
	 */
	static int max_instance = 2;	// max instance count	
	static String USER_ID = "XXXX";  
	static String DEVICE_ID = "";
	static String DEVICE_PWD = "";
	static String CALLEE = "";
	
	static int LOG_FILE_FLAG = 0;
	static int LOG_LOG_LEVEL = 4;
	
	static int USE_TLS = 0;
	static int VERIFY_SERVER = 0;
	static int MAX_CALLS = 4;
	static int FORCE_TO_USE_ICE = 1;
	static String STUN_SRV ="203.0.113.10";
	static int USE_STUN = 1;
	static int USE_TURN = 2;
	static String TURN_SRV = "203.0.113.20:80";
	static String TURN_SRV2 = "203.0.113.30:80";
	
	static int UPNP_FLAG = 0;
	static int USER_PORT_CNT = 2;
	static String[] LOCAL_DATA = {"4000", "81"};
	static String[] EXTERNAL_DATA = {"4000", "81"};
	static String[] LOCAL_CTL = {"4001", "82"};
	static String[] EXTERNAL_CTL = {"4001", "82"};
	
	static int SRV_PORT_CNT = 2;
	/**
	 * Each row is indexed by instance id minus one. Column 0 becomes the SSL local port and column
	 * 1 the plain one, the reverse of LOCAL_PORT's order.
	 */
	static String[][] LOCAL_PORTS = {{"10443", "10080"}, {"20443", "20080"}};
	static String[] LOCAL_PORT = {"10080", "10443"};
	static String[] LOCAL_PORT2 = {"20080", "20443"};
	static String[] REMOTE_PORT = {"50443", "50080"};
}
