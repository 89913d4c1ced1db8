/*
 * String key names for status, event, address, tunnel and logging values; each constant holds
 * exactly its own identifier text, so a field and its spelled-out name can be used interchangeably
 * wherever a key string is expected.
 */
package brireria.max.homeCloud.sdk1_0;

public class HomeCloudKeys {
	    public static final String nantl_status_code   ="nantl_status_code";
	    public static final String natnl_status_text ="natnl_status_text";
	    public static final String natnl_event_code ="natnl_event_code";
	    public static final String natnl_event_text ="natnl_event_text";
	    public final static String PORTs ="PORTs";
	    public static final String HOMESERVER ="HOMESERVER";
	    public static final String AccessCode ="AccessCode";
	    public static final String AREAGUID ="AREAGUID";
	    public static final String Public_IP ="Public_IP";
	    public static final String LOCAL_IP ="LOCAL_IP";
	    /**
	     * The value keeps the trailing lowercase e of the field name, so a key spelled without it
	     * will not match.
	     */
	    public static final String TUNNEL_DISCONNECT_TYPEe ="TUNNEL_DISCONNECT_TYPEe";
	    public static final String TNL_TYPE ="TNL_TYPE";
	    public static final String APISTATUS ="APISTATUS";
	    public static final String NATNL_LOGS ="NATNL_LOGS";
	    public static final String NATNL_LOG ="NATNL_LOG";
	    
	    public static final String NATNL_SDK_isALive ="NATNL_SDK_isALive";
	  

}
