/*
 * Package-private holder of mutable static defaults for device credentials, logging, TLS, call
 * limits, NAT traversal servers and flags, and local and external port lists.
 */
package brireria.max.homeCloud.sdk1_0;

import java.util.List;

class CfgDataInit {
	public static String DEVICE_ID="";
    public static String DEVICE_PWD="";
    public static String LOG_FILE_PATH="/sdcard/pjlog.txt";
    public static int LOG_FILE_FLAG=0;
    public static int LOG_LOG_LEVEL=4;
    public static int USE_TLS=0;
    public static int VERIFY_SERVER=0;
    public static int MAX_CALLS=4;
    public static int FORCE_TO_USE_ICE=1;
    public static String STUN_SRV="203.0.113.10";
    /**
     * These three lists have no initializer, so they stay null until something assigns them.
     */
    public static List<String> SIP_SERVERS;
    public static List<String> STUN_SERVERS;
    public static List<String> TURN_SERVERS;
    public static int USE_STUN=1;
    public static int USE_TURN=2;
    public static String TURN_SRV="203.0.113.11:80";
    public static String TURN_SRV2="203.0.113.12:80";
    public static int UPNP_FLAG=1;		//1:enable UPNP, 0:disable UPNP
    /**
     * USER_PORT_CNT matches the two entries in each of the four arrays below.
     */
    public static int  USER_PORT_CNT=2;
    public static String []LOCAL_DATA={"4000","81"};
    public static String []EXTERNAL_DATA={"4000","81"};
    public static String []LOCAL_CTL={"4001","82"};
    public static String []EXTERNAL_CTL={"4001","82"};
	/**
	 * SRV_PORT_CNT matches the three entries in LOCAL_PORT and REMOTE_PORT, so the count and the
	 * arrays must change together.
	 */
	public static int  SRV_PORT_CNT=3;
	public static String []LOCAL_PORT={"4444","7777","5555"};
	public static String []REMOTE_PORT={"80","443","8080"};
}
