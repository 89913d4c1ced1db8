/*
 * Holds integer event codes: invite-session states 0 to 6, SIP, tunnel, init and make-call events
 * in the 60000 range, and device-manager login results at 90101 and 90102. NatSample switches on
 * the literal 90101. The fields are static but not final, so they can be reassigned.
 */
package brireria.max.homeCloud.sdk1_0;

class Natnl_Event {
    public Natnl_Event() {
    
    }
    static public int NATNL_INV_EVENT_NULL = 0;
    static public int NATNL_INV_EVENT_CALLING = 1;
    static public int NATNL_INV_EVENT_INCOMING = 2;
    static public int NATNL_INV_EVENT_EARLY = 3;
    static public int NATNL_INV_EVENT_CONNECTING = 4;
    static public int NATNL_INV_EVENT_CONFIRMED = 5;
    static public int NATNL_INV_EVENT_DISCONNECTED = 6;

	static public int NATNL_SIP_EVENT_REG = 60000;     
	static public int NATNL_SIP_EVENT_UNREG = 60001;   
	static public int NATNL_TNL_EVENT_KA_TIMEOUT = 60002;
	static public int NATNL_TNL_EVENT_START = 60003;   
	static public int NATNL_TNL_EVENT_STOP = 60004;    
	static public int NATNL_TNL_EVENT_NAT_TYPE_DETECTED = 60005;
	static public int NATNL_INIT_SUCCESS = 60100;
	static public int NATNL_MAKECALL_SUCCESS = 60104;
       
	static public int DEVICEMANAGER_LOGIN_SUCCESS = 90101   ;
	static public int DEVICEMANAGER_LOGIN_FAIL = 90102;
}
