/*
 * Wraps a native NAT-traversal library behind static state. connect loads the library, builds a
 * NatConfig from the static server lists, ports and flags, hands it to the library, and starts the
 * library with a callback. Later, sdk_makecall opens a tunnel for one instance: it picks that
 * instance's local port pair and records the resulting loopback URLs and ports in static fields.
 * sdk_hangup and sdk_deinit run their native calls on fresh threads. SIP_SERVERS, STUN_SERVERS and
 * TURN_SERVERS are dereferenced while the config is built, and DEVICE_ID and DEVICE_PWD are copied
 * in at that point, so all of them need values before connect.
 */
package com.brireria.homecloud;

import android.os.Environment;
import android.util.Log;

import com.teltario.natapi.NatConfig;
import com.teltario.natapi.NatNativeAPI;
import com.teltario.natapi.SrvPort;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.List;

public class HomeCloudSDK {
	/**
	 * Assigned by setNatConfig and read later by sdk_initial and getSDK_Detect_Nat_Type, so both
	 * of those depend on setNatConfig having run.
	 */
	public static NatConfig natcfg;
	/**
	 * Stays null until loadNATApi runs; only sdk_deinit and sdk_hangup check for null before using
	 * it.
	 */
	public static NatNativeAPI xNatApi;
	
	public static String DEVICE_ID = "";
	public static String DEVICE_PWD = "";

	static String[] LOCAL_DATA = { "4000", "81" };
	static String[] EXTERNAL_DATA = { "4000", "81" };

	static String[] LOCAL_CTL = { "4001", "82" };
	static String[] EXTERNAL_CTL = { "4001", "82" };

	// local port pairs per instance, indexed by inst_id - 1
	public static String[][] LOCAL_PORTS = {
			{"10443", "10080"}, {"20443", "20080"}, {"30443", "30080"}, {"40443", "40080"},
			{"60443", "60080"}, {"61443", "61080"}, {"62443", "62080"}, {"63443", "63080"},
			{"11443", "11080"}, {"21443", "21080"}, {"31443", "31080"}, {"41443", "41080"}
	};
	
	/**
	 * Read only by InitTestCfgData, where its entries fill the config's default service ports.
	 */
	static String[] LOCAL_PORT = { "10080","10443" };
	static String[] REMOTE_PORT = { "50443", "50080" };
	
	/**
	 * Overwritten by every sdk_makecall, so these four fields hold the most recent call's values
	 * rather than those of a particular instance.
	 */
	public static String tunnelURL;
	public static String tunnelURL_ssl;
	public static String tunnel_lport; 
	public static String tunnel_lport_ssl;

    static int UPNP_FLAG = 0;
    static int FORCE_TO_USE_ICE = 1;
    static int LOG_FILE_FLAG = 0;
    static int LOG_LOG_LEVEL = 4;
    static int MAX_CALLS = 4;
    public static List<String> SIP_SERVERS;
    static int USE_STUN = 1;    
    public static List<String> STUN_SERVERS;
    static int USE_TURN = 2; 
    public static List<String> TURN_SERVERS;
    static int USE_TLS = 0;
    static int VERIFY_SERVER = 0;   
    static int USER_PORT_CNT = 2;
    static String TURN_SRV = "203.0.113.11:80";
    static String TURN_SRV2 = "203.0.113.12:80";
    static String STUN_SRV = "203.0.113.10";
    static int SRV_PORT_CNT = 2; 
    static int max_instance = 12;

    /**
     * The null check follows a constructor call, so the method returns true whenever the version
     * lookup and the library load return normally.
     */
    public static boolean loadNATApi() {
        xNatApi = new NatNativeAPI();	
        String xNatApiVersion = Utils.BaseApi.getXNatApiVersion();
        xNatApi.LoaAndroidNatLib(xNatApiVersion);
        return xNatApi != null;
    }

    /**
     * Dereferences xNatApi, so loadNATApi has to run first. The config is filled in completely
     * before NatSetCfg hands it to the library.
     */
    public static void setNatConfig() {
        natcfg = new NatConfig();
		natcfg.device_id = DEVICE_ID;
		natcfg.device_pwd = DEVICE_PWD;

        InitTestCfgData(natcfg);
        xNatApi.NatSetCfg(natcfg);
		xNatApi.NatSetMaxInstances(max_instance);
    }
    
    /**
     * Copies the static settings into the given config. Each server list becomes an array sized to
     * the list, with its count field set to match; for example, two STUN entries give stun_srv_cnt
     * 2 and a two-element stun_srv.
     */
    public static void InitTestCfgData(NatConfig _natcfg_out) {
		_natcfg_out.mUpnpCfg.flag = UPNP_FLAG;
		_natcfg_out.force_to_use_ice = FORCE_TO_USE_ICE;
		_natcfg_out.mLogCfg.log_file_flags = LOG_FILE_FLAG;
		_natcfg_out.mLogCfg.log_filename = Environment.getExternalStorageDirectory().getPath() + "/pjlog.txt";
		_natcfg_out.mLogCfg.log_level = LOG_LOG_LEVEL;
		_natcfg_out.max_calls = MAX_CALLS;
		_natcfg_out.sip_srv_cnt = SIP_SERVERS.size();
		_natcfg_out.sip_srv = new String[_natcfg_out.sip_srv_cnt];
        for (int i = 0; i < _natcfg_out.sip_srv.length; i++) {
        	_natcfg_out.sip_srv[i] = SIP_SERVERS.get(i);
        }
        _natcfg_out.stun_srv_cnt = STUN_SERVERS.size();
        _natcfg_out.stun_srv = new String[_natcfg_out.stun_srv_cnt];
        for (int i = 0; i < _natcfg_out.stun_srv.length; i++) {
        	_natcfg_out.stun_srv[i] = STUN_SERVERS.get(i);
        }
        _natcfg_out.turn_srv_cnt = TURN_SERVERS.size();
        _natcfg_out.turn_srv = new String[_natcfg_out.turn_srv_cnt];
        for (int i = 0; i < _natcfg_out.turn_srv.length; i++) {
        	_natcfg_out.turn_srv[i] = TURN_SERVERS.get(i);
        }
        
		_natcfg_out.use_stun = USE_STUN;
		_natcfg_out.use_tls = USE_TLS;
		_natcfg_out.verify_server = VERIFY_SERVER;
		_natcfg_out.use_turn = USE_TURN;
		_natcfg_out.mUpnpCfg.user_port_count = USER_PORT_CNT;
		_natcfg_out.tnl_timeout_sec = 100;
		_natcfg_out.disable_sdp_compress = 0;
		_natcfg_out.bandwidth_KBs_limit = 0;
		// Replaced by SRV_PORT_CNT below before anything reads it.
		_natcfg_out.srv_port_count = 2;
		
		// The loop bound user_port_count also indexes the two-element LOCAL_DATA, EXTERNAL_DATA,
		// LOCAL_CTL and EXTERNAL_CTL arrays, so USER_PORT_CNT above 2 would run past them.
		for (int i = 0; i < _natcfg_out.mUpnpCfg.user_port_count; i++) {
			_natcfg_out.mUpnpCfg.usr_port[i].local_data = LOCAL_DATA[i];
			_natcfg_out.mUpnpCfg.usr_port[i].external_data = EXTERNAL_DATA[i];
			_natcfg_out.mUpnpCfg.usr_port[i].local_ctl = LOCAL_CTL[i];
			_natcfg_out.mUpnpCfg.usr_port[i].external_ctl = EXTERNAL_CTL[i];
		}
		_natcfg_out.srv_port_count = SRV_PORT_CNT;
		// Likewise bounded by the two-element LOCAL_PORT and REMOTE_PORT arrays, so SRV_PORT_CNT
		// has to stay at 2 or below.
		for (int i = 0; i < _natcfg_out.srv_port_count; i++) {
			_natcfg_out.natnl_srv_ports[i].lport = LOCAL_PORT[i];
			_natcfg_out.natnl_srv_ports[i].rport = REMOTE_PORT[i];
		}
		_natcfg_out.fast_init = 1;
	}

    /**
     * Restarts the log clock so that entries written from the callback's events are timed from
     * this init. Uses the natcfg built by setNatConfig.
     */
    public static void sdk_initial(NatHomecloudCallback callback) {
		OmniLogHandler.logStartTime = Utils.createOmniUtilsTime();
	    xNatApi.NatLibInit(callback, natcfg);
    }

    /**
     * Builds SRV_PORT_CNT port pairs, taking the local ports from this instance's row and the
     * remote ports from REMOTE_PORT. For inst_id 2, 20443 pairs with 50443 and 20080 with 50080,
     * so tunnelURL_ssl gets local port 20443 and tunnelURL gets 20080.
     */
    public static void sdk_makecall(String userId, String deviceId, int inst_id) {
		OmniLogHandler.logStartTime = Utils.createOmniUtilsTime();
		SrvPort[] ports = new SrvPort[SRV_PORT_CNT];
	    for (int i = 0; i < ports.length; i++) { 
	    	ports[i] = new SrvPort();
	    	ports[i].lport = LOCAL_PORTS[inst_id-1][i];
	    	ports[i].rport = REMOTE_PORT[i];
	    } 
	    // Index 0 is treated as the ssl pair and index 1 as the plain pair, matching the column
	    // order of LOCAL_PORTS and REMOTE_PORT.
	    String rport_ssl = ports[0].rport;
	    String rport = ports[1].rport;
	    String lport_ssl = ports[0].lport;
	    String lport = ports[1].lport;
	    tunnelURL_ssl = "https://127.0.0.1:" + lport_ssl + "/sg/";
	    tunnelURL = "http://127.0.0.1:" + lport + "/sg/";
	    tunnel_lport_ssl = lport_ssl;
	    tunnel_lport = lport;
	    xNatApi.NatMakeCall(userId, deviceId, 60, ports.length, ports, inst_id);
    }

    /**
     * Returns at once if the library was never loaded. An inst_id of 0 tears down every instance
     * and clears ASUSWebstorage.homeUrlMap; any other value deinitialises only that instance. The
     * work runs on a new thread, so the method returns before the deinit finishes.
     */
    public static void sdk_deinit(final int inst_id_deinit) {
        if (xNatApi == null) {
            return;
        }
        Log.i("HomeCloudSDK", "sdk_deinit:"+inst_id_deinit);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (inst_id_deinit == 0) {
                    xNatApi.NatDeinitAll();
                    ASUSWebstorage.homeUrlMap.clear();
                } else {
                    xNatApi.NatDeinit(inst_id_deinit);
                }
            }
        }).start();
    }

    /**
     * Uses the same null guard and background thread as sdk_deinit, and passes call_id and inst_id
     * straight to the library.
     */
    public static void sdk_hangup(final int call_id, final int inst_id) {
        if (xNatApi == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                xNatApi.NatHangupcall(call_id, inst_id);
            }
        }).start();
    }

    /**
     * Runs the three steps in their required order: load, then configure, then init. If loading
     * reports false, nothing else runs.
     */
    public static boolean connect(NatHomecloudCallback callback) {
        boolean isLoad = loadNATApi();
        if (isLoad) {
        	setNatConfig();
        	sdk_initial(callback);        
        }
        return isLoad;
    }

    /**
     * Reads the first configured STUN server outside the try block. setNatConfig must therefore
     * have run with at least one STUN entry, or the exception escapes. Exceptions thrown by
     * detection itself are printed, and 0 is returned.
     */
    public static int getSDK_Detect_Nat_Type() {
        int nat_type = 0;
        String stun_srv = natcfg.stun_srv[0];
        try {
            nat_type = xNatApi.NatDetectNatType(stun_srv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nat_type;
    }
}
