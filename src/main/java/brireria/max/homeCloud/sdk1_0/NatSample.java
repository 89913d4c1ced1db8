/*
 * Sets up and drives a native NAT tunnelling library once the device manager reports a login. A
 * login-success event runs callNATSDK, which loads the native library. toSetConfig then fills a
 * fresh NatCfg from CfgDataInit values and hands it to the native layer. Only after that does it
 * initialise the library with a NatCb callback built around the static _this listener. The static
 * helpers for calling, hanging up and deinitialising forward straight to static NatNativeAPI
 * calls.
 */
package brireria.max.homeCloud.sdk1_0;

import android.util.Log;

import com.teltario.natapi.NatCallback;
import com.teltario.natapi.NatConfig;
import com.teltario.natapi.NatNativeAPI;
import com.teltario.natapi.SrvPort;

public class NatSample implements OnEventListener {

	public static int mCallId=0;
	NatCfg natcfg;
	String selectedURL = null;
	String selectedPort = null;
	static NatNativeAPI xNatApi;
	
	public static String CalleeSDKVersion;
	public static String CallerSDKVersion;
	public static int NatEventCode;
	public static int NatStatus;
		
	public static String USER_ID="XXXX";//account id
	public static String CALLEE="ed29b7af881cb63ab533d37da4fb8b2e";
	OnEventListener eventListener;	
	/**
	 * Static listener that toInit wraps in the NatCb callback, so the static method can reach an
	 * instance.
	 */
	static NatSample _this;

	String[] urls={
			"http://127.0.0.1",
			"http://10.0.2.2",
			"http://localhost",
			"http://www.google.com"
	};
	
	String[] ports={
			"lport1",
			"lport2",
			"lport3",
			"lport4"
	};
	
	/**
	 * Copies CfgDataInit values into natcfg field by field; the usr_port and natnl_srv_ports
	 * arrays must already hold objects, at least as many as the configured counts, or the loops
	 * below throw.
	 */
	private void InitTestCfgData(NatCfg natcfg) {
		
    	
		natcfg.device_id = CfgDataInit.DEVICE_ID;
		
		natcfg.device_pwd = CfgDataInit.DEVICE_PWD;
		
		natcfg.mUpnpCfg.flag = CfgDataInit.UPNP_FLAG;

		natcfg.force_to_use_ice = CfgDataInit.FORCE_TO_USE_ICE;
		
		natcfg.mLogCfg.log_file_flags = CfgDataInit.LOG_FILE_FLAG;
	
	    natcfg.mLogCfg.log_filename = CfgDataInit.LOG_FILE_PATH;
	    
	    natcfg.mLogCfg.log_level = CfgDataInit.LOG_LOG_LEVEL;
		
		natcfg.max_calls = CfgDataInit.MAX_CALLS;
		
		// Array length and count both come from the same list size, so the loop copies every
		// entry; an empty list yields an empty array and a count of zero, and the STUN and TURN
		// lists follow the same pattern.
		natcfg.sip_srv = new String[CfgDataInit.SIP_SERVERS.size()];
		natcfg.sip_srv_cnt = CfgDataInit.SIP_SERVERS.size();		
		
		int i;
		
		for(i=0; i< natcfg.sip_srv.length; i++)
			natcfg.sip_srv[i] = CfgDataInit.SIP_SERVERS.get(i);

		natcfg.stun_srv_cnt = CfgDataInit.STUN_SERVERS.size();
		natcfg.stun_srv = new String[natcfg.stun_srv_cnt];
		
		for(i=0; i< natcfg.stun_srv.length; i++)
			natcfg.stun_srv[i] = CfgDataInit.STUN_SERVERS.get(i);

		natcfg.turn_srv_cnt = CfgDataInit.TURN_SERVERS.size();
		natcfg.turn_srv = new String[natcfg.turn_srv_cnt];
		for(i=0; i< natcfg.turn_srv.length; i++)
			natcfg.turn_srv[i] = CfgDataInit.TURN_SERVERS.get(i);
		
		// whether to use stun
		natcfg.use_stun = CfgDataInit.USE_STUN;
		
		natcfg.use_tls = CfgDataInit.USE_TLS;
		
		// whether to verify server or not		
		natcfg.verify_server = CfgDataInit.VERIFY_SERVER;
		
		natcfg.use_turn = CfgDataInit.USE_TURN;
		
		natcfg.mUpnpCfg.user_port_count = CfgDataInit.USER_PORT_CNT;
		
		natcfg.tnl_timeout_sec = 100;
		
		natcfg.disable_sdp_compress = 0;
		
		natcfg.bandwidth_KBs_limit = 0;
		
		natcfg.srv_port_count = 2;
		
		for(i=0; i<natcfg.mUpnpCfg.user_port_count; ++i)
		{
			natcfg.mUpnpCfg.usr_port[i].local_data = CfgDataInit.LOCAL_DATA[i];
			natcfg.mUpnpCfg.usr_port[i].external_data = CfgDataInit.EXTERNAL_DATA[i];
			natcfg.mUpnpCfg.usr_port[i].local_ctl = CfgDataInit.LOCAL_CTL[i];
			natcfg.mUpnpCfg.usr_port[i].external_ctl = CfgDataInit.EXTERNAL_CTL[i];
		}
		// The first SRV_PORT_CNT local/remote pairs are copied, so LOCAL_PORT and REMOTE_PORT need
		// at least that many entries.
		natcfg.srv_port_count = CfgDataInit.SRV_PORT_CNT;
		for(i=0; i<natcfg.srv_port_count;++i)
		{
			natcfg.natnl_srv_ports[i].lport=CfgDataInit.LOCAL_PORT[i];
			natcfg.natnl_srv_ports[i].rport=CfgDataInit.REMOTE_PORT[i];
		}

	}

	protected int SetCfg(NatConfig natcfg) {
		return NatNativeAPI.NatSetCfg(natcfg);
	}
	
	protected static int Init(NatCallback natcb) {
		return NatNativeAPI.NatLibInit(natcb);
	}
	
	protected static int HangUp(int Callid) {
		return NatNativeAPI.NatHangupcall(Callid);
	}
	
	protected static int Deinit() {
		return NatNativeAPI.NatDeinit();
	}
	
	protected static int MakeCall(String user_id, String callee,	int timeout, int srv_port_cnt, SrvPort[] srv_ports){
		return NatNativeAPI.NatMakeCall(user_id, callee, timeout, srv_port_cnt, srv_ports);
	}	

	/**
	 * The native library is loaded first because configuration and initialisation follow
	 * immediately.
	 */
	public void callNATSDK() {
		  			
			xNatApi = new NatNativeAPI();  
			NatNativeAPI.LoaAndroidNatLib();
			        	       
			toSetConfig();	
		}
	    
	     public void toSetConfig() {
	     	
			    Log.e("JAVA", "setcofig makecall !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				  
			    natcfg = new NatCfg();
				// A new config object is filled and applied before toInit runs, so each call
				// starts from CfgDataInit values again.
				InitTestCfgData(natcfg);
				checkCFG();
				SetCfg(natcfg);		            
				                        
				toInit();
									
	     }
	    
	public void checkCFG() {
		for (int i=0;i<CfgDataInit.LOCAL_PORT.length;i++) { 
		   } 
		   
		   for (int i=0;i<CfgDataInit.REMOTE_PORT.length;i++) { 
		   } 
	}
	
	public static void toInit(){
		NatCb natcb = new NatCb(_this);			
		Init(natcb);							
	}
	
	/**
	 * Builds three port pairs from the first three LOCAL_PORT and REMOTE_PORT entries, so both
	 * arrays need at least three; the timeout passed is 100 and the count is SRV_PORT_CNT.
	 */
	public static void toMakeCall() {
		
		int SrvPortCnt = 3;
		SrvPort[] srvport = new SrvPort[SrvPortCnt];
		for(int i = 0; i<SrvPortCnt;i++) {
			srvport[i] = new SrvPort();
			srvport[i].lport = CfgDataInit.LOCAL_PORT[i];
			srvport[i].rport = CfgDataInit.REMOTE_PORT[i];                             
		}
		
		MakeCall(USER_ID, CALLEE, 100, CfgDataInit.SRV_PORT_CNT, srvport);
	}
	
	public static void toHangUp(int call_id) {
		HangUp(call_id);
	}
	
	public static void toDeinit() {
		Deinit();
	}
	
	/**
	 * Any other code is ignored, and each repeated login success reloads, reconfigures and
	 * reinitialises the library.
	 */
	@Override
	public void OnEventListened(int event_code) {
		switch(event_code){
		 case 90101: // DEVICEMANAGER_LOGIN_SUCCESS
			 callNATSDK();  
			 break;   
		}
		
	}	

	@Override
	public void OnNATNLResponse(int natnl_event_code, String natnl_event_text,
			int nantl_status_code, String natnl_status_text) {
		
	}
	@Override
	public void OnXMLStatusListened(int xmlStatus) {
		
	}

}
