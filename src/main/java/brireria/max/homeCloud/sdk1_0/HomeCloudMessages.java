/*
 * Result and error messages for the API and tunnel layers, each packing a numeric code and the
 * constant's own name into one string, separated by a single comma.
 */
package brireria.max.homeCloud.sdk1_0;

public class HomeCloudMessages {
	public static final String   ApiSUCESSS="50104,ApiSUCESSS";	/* 50104,ApiSUCESSS */
	public static final String   ApiFAIL="50105,ApiFAIL";/* 50105,ApiFAIL */
	/**
	 * Codes in this group do not follow declaration order: n1 is 501065, 0 is 501066, 1 is 501067,
	 * 3 is 501068 and 4 is 501069.
	 */
	public static final String  ApiSTOP_HOMECLOUD_STATUS_1="501067,ApiSTOP_HOMECLOUD_STATUS_1";
	public static final String  ApiSTOP_HOMECLOUD_STATUS_3="501068,ApiSTOP_HOMECLOUD_STATUS_3";
	public static final String  ApiSTOP_HOMECLOUD_STATUS_4="501069,ApiSTOP_HOMECLOUD_STATUS_4";
	public static final String  ApiSTOP_HOMECLOUD_STATUS_n1="501065,ApiSTOP_HOMECLOUD_STATUS_n1";
	public static final String  ApiSTOP_HOMECLOUD_STATUS_0="501066,ApiSTOP_HOMECLOUD_STATUS_0";
	public static final String  ApiSTOP_GETSERVICEAREA_FAIL="501062,ApiSTOP_GETSERVICEAREA_FAIL";
	public static final String  ApiSTOP_LOGIN_FAIL="501063,ApiSTOP_LOGIN_FAIL";
	public static final String  ApiSTOP_LISTATTACHABLEAREA_FAIL="501061,ApiSTOP_LISTATTACHABLEAREA_FAIL";

	
	/**
	 * These seven-digit codes, 5010612 through 5010617, extend the 501061 code of the
	 * attachable-area failure above with one extra digit per specific cause.
	 */
	public static final String  ApiSTOP_LISTATTACHABLEAREA_UNAUTHORIZED="5010616,ApiSTOP_LISTATTACHABLEAREA_UNAUTHORIZED";
	public static final String  ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_ACCOUNT="5010612,ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_ACCOUNT";
	public static final String  ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_PGKEY="5010613,ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_PGKEY";
	public static final String  ApiSTOP_LISTATTACHABLEAREA_ILLEAGLEID="5010614,ApiSTOP_LISTATTACHABLEAREA_ILLEAGLEID";
	public static final String  ApiSTOP_LISTATTACHABLEAREA_NO_AREAID="5010615,ApiSTOP_LISTATTACHABLEAREA_NO_AREAID";
	public static final String  ApiSTOP_LISTATTACHABLEAREA_GENERAL_ERR="5010617,ApiSTOP_LISTATTACHABLEAREA_GENERAL_ERR";

	
	

	public static final String  ApiSTOP_LISTPROFILE_FAIL="501064,ApiSTOP_LISTPROFILE_FAIL";
	public static final String  ApiSTOP_WAKEONWAN_FAIL="501070,ApiSTOP_WAKEONWAN_FAIL";
	public static final String  ApiInternet_NO_WIFI="501071,ApiInternet_NO_WIFI";
	public static final String  ApiInternet_HOMECLOUD_ASLEEP="501072,ApiInternet_HOMECLOUD_ASLEEP";
	//Nantl sdk
	public static final String NATNLSDK_FAIL="501051,NATNLSDK_FAIL";
	/**
	 * Although it sits among the failure codes, this entry signals that the tunnel is available.
	 */
	public static final String Tunnel_Available="501099,Tunnel_Available";
	
	public static final String NATNLSDK_RebuildTunnel_Fail="501074,NATNLSDK_RebuildTunnel_Fail";
	/**
	 * From here on the codes are five digits starting with 60, unlike the six-digit 5010xx codes
	 * used by the other tunnel entries.
	 */
	public static final String NATNLSDK_Init_Fail="60101,NATNLSDK_Init_Fail";
	public static final String Tunnel_IP_CHange="60108,Tunnel_IP_CHange";
	
	public static final String  NATNLSDK_MakeCall_Fail="60105,NATNLSDK_MakeCall_Fail";

}
