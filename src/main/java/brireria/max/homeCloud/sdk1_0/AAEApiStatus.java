/*
 * Holds the numeric status codes that the connection process reports and display texts for most of
 * them, grouped by the ranges in the class comment. getCurrentAPIStatusText reads the code stored
 * in HomeCloudService.apiStatus at call time and maps it to one of these texts through a switch on
 * number literals. Some codes have no text, and some texts have no case in that switch. Both of
 * those give an empty string rather than an error. getCurrentAPIStatus does not read the stored
 * code.
 */
package brireria.max.homeCloud.sdk1_0;

import android.util.Log;

/**
 * Status event codes of the AAE API and the NATNL SDK, with their display texts.
 * <p>5xxxx / 5xxxxx: web service API and connection process codes
 * <p>555xxx: internet / WIFI detection codes
 * <p>6xxxx: NATNL SDK (JNI API) codes
 * <p>66xxx: NATNL SDK tunnel building codes
 */
class AAEApiStatus {
	
	/*
	 * [Upper API Fail , Something Wrong in Remote Manipulate , Login ,Area]
	 * */
	static final int   ApiSTOP_LOGIN_FAIL = 5010631; //Wrong Login info(YDI / TWUUID)
	static final String ApiSTOP_LOGIN_FAIL_TEXT = "Cannot Login Device Manager";
	
	/**
	 * Unlike the login and profile failures around it, this code has no text constant and no case
	 * in getCurrentAPIStatusText, so reporting it shows an empty string.
	 */
	static final int   ApiSTOP_LISTATTACHABLEAREA_FAIL = 501061;
	static final String ApiSTOP_LISTPROFILE_FAIL_TEXT = "Cannot List Device Profiles";
	static final int   ApiSTOP_LISTPROFILE_FAIL = 5010641;
	/**
	 * A profile-list failure is split into the general code 5010641 and this no-host code 5010642.
	 * Each has its own text and its own case, so the shown message tells them apart.
	 */
	static final int   ApiSTOP_LISTPROFILE_FAIL_NO_HOST = 5010642; //Host device not found
	static final String ApiSTOP_LISTPROFILE_FAIL_NO_HOST_TEXT = "Api-ListProfile completed,Host Device Not Found";
	/**
	 * This code and the wake-on-WAN code below have no text constant and no case in the switch.
	 */
	static final int   ApiSTOP_GETSERVICEAREA_FAIL = 501062;
	static final int   ApiSTOP_WAKEONWAN_FAIL = 501070; //WOW not available host device
	/**
	 * A text exists for 501101, but getCurrentAPIStatusText has no case for it and returns an
	 * empty string for this code.
	 */
	static final int   ApiTIMEOUT_API_PROCESS = 501101;//Api time out , Retry
	static final String ApiTIMEOUT_API_PROCESS_TEXT = "API Process IS TimeOut Once ,Retry API Again";
	
	/*
	 * [AAE Core Logic (AAE API Fail)]
	 * */
	
	static final int   ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_ACCOUNT =502061;//authentication fail , account issue
	/**
	 * Codes 502061 to 502066 each have a matching text and case. Every text starts with
	 * AUTHENTICATION FAIL, so all six read as one group when shown.
	 */
	static final String ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_ACCOUNT_TEXT = "AUTHENTICATION FAIL,ACCOUNT ISSUE";
	static final int   ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_PGKEY = 502062;//authentication fail , no valid program key or sid
	static final String ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_PGKEY_TEXT = "AUTHENTICATION FAIL,NO VALID PROGRAM KEY OR SID";
	static final int   ApiSTOP_LISTATTACHABLEAREA_ILLEAGLEID = 502063;//illegal id
	static final String ApiSTOP_LISTATTACHABLEAREA_ILLEAGLEID_TEXT = "AUTHENTICATION FAIL,ID NOT LEAGLE";
	static final int   ApiSTOP_LISTATTACHABLEAREA_NO_AREAID = 502064;//can't find specify areaid[<attachableareaid>xxx</attachableareaid>] or default
	static final String ApiSTOP_LISTATTACHABLEAREA_NO_AREAID_TEXT = "AUTHENTICATION FAIL,AREA ID NOT FOUND";
	static final int   ApiSTOP_LISTATTACHABLEAREA_UNAUTHORIZED = 502065;//un-authorize user
	static final String ApiSTOP_LISTATTACHABLEAREA_UNAUTHORIZED_TEXT = "AUTHENTICATION FAIL,AUTHORIZED ACCOUNT NOT FOUND";
	static final int   ApiSTOP_LISTATTACHABLEAREA_GENERAL_ERR = 502066;//general error , other
	static final String ApiSTOP_LISTATTACHABLEAREA_GENERAL_ERR_TEXT = "AUTHENTICATION FAIL,GENERAL ERROR";
	
	/*
	 * [AAE Core Logic (get Host Device Status in here)]
	 * */
	static final int   ApiSTOP_HOMECLOUD_STATUS_n1 = 505065;//-1 ;//Host_Device_Has_Not_Registered, No WOW
	/**
	 * Codes 505065 to 505071 run consecutively, one per host status value noted beside them.
	 * Status 0 takes two codes, 505066 and 505067, chosen by whether the host can be woken. All
	 * seven texts begin with the profile-list completion note.
	 */
	static final String ApiSTOP_HOMECLOUD_STATUS_n1_TEXT = "Api-ListProfile completed,Host Device Has Not Registered,Status = -1,No Wow";
	static final int   ApiSTOP_HOMECLOUD_STATUS_0_1 = 505066;//0 ;//Host_Device_Is_OFFLINE , No INTEL Wow
	static final String ApiSTOP_HOMECLOUD_STATUS_0_1_TEXT = "Api-ListProfile completed,Found Host Device Is OFFLINE,Status = 0,No INTEL Wow";
	static final int   ApiSTOP_HOMECLOUD_STATUS_0_2 = 505067;//0 ;//Host_IS_INTEL_BASED___COULD_BE_WOKEN_UP
	static final String ApiSTOP_HOMECLOUD_STATUS_0_2_TEXT = "Api-ListProfile completed,Found Host Device Is INTEL Based,Could Be Woken Up,Status = 0";
	static final int   ApiSTOP_HOMECLOUD_STATUS_1 = 505068;//1 ;//Host_Device_Is_IDLE, No WOW
	static final String ApiSTOP_HOMECLOUD_STATUS_1_TEXT = "Api-ListProfile completed,Found Host Device Is IDLE,Status = 1,No Wow";
	static final int   ApiSTOP_HOMECLOUD_STATUS_2 = 505069;//2 ;//Host_Device_Is_ONLINE,No WOW
	static final String ApiSTOP_HOMECLOUD_STATUS_2_TEXT = "Api-ListProfile completed,Found Host Device Is ONLINE,Status = 2,No Wow";
	static final int   ApiSTOP_HOMECLOUD_STATUS_3 = 505070;//3 ;//Host_Device_Is_IN_LOGIN_STAGE
	static final String ApiSTOP_HOMECLOUD_STATUS_3_TEXT = "Api-ListProfile completed,Found Host Device Is IN_LOGIN_STAGE,Status = 3,No Wow";
	static final int   ApiSTOP_HOMECLOUD_STATUS_4 = 505071;//4 ;//HOST_IS_INTEL_BASED___NIC_ALIVE 
	static final String ApiSTOP_HOMECLOUD_STATUS_4_TEXT = "Api-ListProfile completed,Found Host Device Is NIC_ALIVE,Could Be Woken Up,Status = 4";
	
	
	//API Config
	static final int Api_GET_API_VERSION = 50105;//Get API Version Only
	
	
	//API SUCESSS
	static final int ApiSUCESSS = 50103;
	/**
	 * Success is 50103 and connection failure is 50104. Both are among the few API codes below
	 * 50106 that the switch maps to a text.
	 */
	static final String ApiSUCESSS_TEXT = "Success To Connect,TUNNEL/LPORT/ACCESSCODE IS Available";
	
	//API Connection FAIL
	static final int ApiConnectionFAIL = 50104;
	static final String ApiConnectionFAIL_TEXT = "API Connection Fail";
	
	//NATNL_SDK
	static final int NATNLSDK_FAIL = 501051;
	
	
	
	/*
	 * [Connection Task Status]
	 * */
	static final int   APPStartConnectionService = 50106;
	/**
	 * The text contains a line break, so it shows as two lines: the event, then the caller that
	 * starts the service.
	 */
	static final String APPStartConnectionService_TEXT = 
			"APP(AWS_HomeCloud) Has Started Connection Service"
			+ "\nCall By AWS_HomeCloud @ net.obmevia.aws. handler. HomeLoginHandler. homeCloudUseNATNL()";
	
	static final int   ApiStartConnectionTask = 50107;
	static final String ApiStartConnectionTask_TEXT = "API Start ConnectionTask";
	
	//AAE API CALL
	static final int   Api_LISTATTACHABLEAREA_OK = 50108;
	/**
	 * Codes 50108 to 50111 each mark one completed AAE call (area list, login, profile list,
	 * wake-on-WAN), and each has a case in the switch.
	 */
	static final String Api_LISTATTACHABLEAREA_OK_TEXT = "Api-ListAttachableArea Completed";
	static final int   Api_LOGIN_OK = 50109;
	static final String Api_LOGIN_OK_TEXT = "Api-Login Completed";
	static final int   Api_LISTPROFILE_OK = 50110;
	static final String Api_LISTPROFILE_OK_TEXT = "Api-ListProfile Completed";
	static final int   Api_WOW_OK = 50111;
	static final String Api_WOW_OK_TEXT = "Api-WakeOnWan Completed Once";
	
	
	/*
	 * [NATNL SDK JNI Status] Group 60xxx
	 * */
	static final int   NATNLSDK_Init_OK = 60100;
	/**
	 * Codes 60100 to 60105 pair an OK and a Fail code for init, de-init and make call. OK codes
	 * are even and Fail codes odd, e.g. init is 60100 and 60101.
	 */
	static final String NATNLSDK_Init_OK_TEXT = "NATNLSDK INIT Completed";
	static final int   NATNLSDK_Init_Fail = 60101;
	static final String NATNLSDK_Init_Fail_TEXT = "NATNLSDK INIT Fail";
	
	static final int   NATNLSDK_DeInit_OK = 60102;
	static final String NATNLSDK_DE_INIT_OK_TEXT = "NATNLSDK De-Init Completed";
	static final int   NATNLSDK_DeInit_Fail = 60103;
	/**
	 * The de-init failure text still reports the tunnel as killed.
	 */
	static final String NATNLSDK_DE_INIT_Fail_TEXT = "NATNLSDK De-Init Fail,But Tunnel Was Killed";
	
	static final int   NATNLSDK_MakeCall_OK = 60104;
	static final String NATNLSDK_MAKE_CALL_OK_TEXT = "NATNLSDK Make Call Completed,Tunnel & Connection Data Is Available";
	static final int   NATNLSDK_MakeCall_Fail = 60105;
	static final String NATNLSDK_MAKE_CALL_Fail_TEXT = "NATNLSDK Make Call Fail";
	
	/**
	 * 60108 has a text but no case in getCurrentAPIStatusText, so it displays as an empty string.
	 */
	static final int   NATNLSDK_IP_CHange = 60108;
	static final String NATNLSDK_IP_CHange_TEXT = "NATNLSDK Notice IP_CHange";
	
	//NATNL_SDK , Need To Shutdown Tunnel & Cannot Use This Status
	static final int   NATNLSDK_KA_TIMEOUT = 60002;
	/**
	 * 60002 sits outside the 601xx block. Its two-line text says the tunnel is about to be
	 * de-initialised after the keep-alive timeout.
	 */
	static final String NATNLSDK_KA_TIMEOUT_TEXT = 
			"NATNLSDK Notice KA_TIMEOUT , Could Be Poor Connection or Remote Device Disconnected"
			+ "\nPrepare To Kill Broken Tunnel(De-Init).";
	
	
	/*
	 * [NATNL SDK Build Tunnel Status]
	 * */ 
	static final int   NATNLSDK_Start_Build_Tunnel = 66000;
	/**
	 * Tunnel build stages use 66000, 66010, 66020 and 66030 for a stage start, and 66001 for build
	 * failure.
	 */
	static final String NATNLSDK_Start_Build_Tunnel_TEXT = "NATNLSDK Start Build Tunnel";
	static final int   NATNLSDK_Build_Tunnel_Fail = 66001;
	static final String NATNLSDK_Build_Tunnel_Fail_TEXT = "NATNLSDK Build Tunnel Fail";
		   
	/**
	 * 66010 has a text but no case in the switch, so the start of init shows an empty string while
	 * the other stage starts show their texts.
	 */
	static final int   NATNLSDK_Start_INIT = 66010;
	static final String NATNLSDK_Start_INIT_TEXT = "NATNLSDK Start INIT";
	
	static final int   NATNLSDK_Start_MAKE_CALL = 66020;
	static final String NATNLSDK_Start_MAKE_CALL_TEXT = "NATNLSDK Start Make Call";
	
	static final int   NATNLSDK_Start_DE_INIT = 66030;
	/**
	 * This is a two-line text: the de-init start, then the caller named on the second line.
	 */
	static final String NATNLSDK_Start_DE_INIT_TEXT = 
			"NATNLSDK Start De-Init"
			+ "\nCall By AWS_HomeCloud @ net.obmevia.aws. ansytask. HomeCloudConnect "
			+ "Task. doInBackground(void)";
	
	/**
	 * This code has no text constant and no case in the switch.
	 */
	static final int   Tunnel_Available = 501099;
	
	/*
	 * [WIFI Status]
	 * */
	static final int   ApiInternet_HAS_WIFI = 555000;
	/**
	 * 555000 and 555001 have texts but no case in getCurrentAPIStatusText. Only the internet codes
	 * 555002 and 555003 are mapped.
	 */
	static final String ApiInternet_HAS_WIFI_TEXT = "Found WIFI OK";
	
	static final int   ApiInternet_NO_WIFI = 555001;
	static final String ApiInternet_NO_WIFI_TEXT = "Found NO WIFI";
	
	static final int   ApiInternet_HAS_INTERNET = 555002; 
	static final String ApiInternet_HAS_INTERNET_TEXT = "Detect Internet Is OK";
	
	static final int   ApiInternet_NO_INTERNET = 555003;
	static final String ApiInternet_NO_INTERNET_TEXT = "Detect Internet Is Unstable or OFF";

	//Getting login meta data
	static final int   ApiSTOP_GET_LOGIN_METADATA = 5010630;
	static final String ApiSTOP_GET_LOGIN_METADATA_TEXT = ""; 
	
	public static int getCurrentAPIStatus(){
		int status = -1;
		
		return status;
	}
	
	/**
	 * Returns the text for the code currently held in HomeCloudService.apiStatus, or an empty
	 * string when that code has no case.
	 */
	public static String getCurrentAPIStatusText()
	{
		// The status the connection process last set.
		int status = HomeCloudService.apiStatus ;
		// The switch has no default branch, so this stays empty for any unmatched code; for
		// example, a stored 66010 returns an empty string.
		String showStatusText_api = "";
		// Case labels are number literals, not the constants above. If a constant's value changes,
		// its label here must change as well, or that code falls through to the empty text.
		switch (status){
		
		//API CALL Status
		case 50103://AAEApiStatus.ApiSUCESSS:
			showStatusText_api = AAEApiStatus.ApiSUCESSS_TEXT ;
			break;
		case 50104://AAEApiStatus.ApiConnectionFAIL:
			showStatusText_api = AAEApiStatus.ApiConnectionFAIL_TEXT ;
			break;
		case 50106://APPStartConnectionService:
			showStatusText_api = AAEApiStatus.APPStartConnectionService_TEXT ;
			break;
		case 50107://ApiStartConnectionTask:
			showStatusText_api = AAEApiStatus.ApiStartConnectionTask_TEXT ;
			break;
		case 50108://Api_LISTATTACHABLEAREA_OK:
			showStatusText_api = AAEApiStatus.Api_LISTATTACHABLEAREA_OK_TEXT ;
			break;
		case 50109://Api_LOGIN_OK:
			showStatusText_api = AAEApiStatus.Api_LOGIN_OK_TEXT ;
			break;
		case 50110://Api_LISTPROFILE_OK:
			showStatusText_api = AAEApiStatus.Api_LISTPROFILE_OK_TEXT ;
			break;
		case 50111://Api_WOW_OK:
			showStatusText_api = AAEApiStatus.Api_WOW_OK_TEXT ;
			break;
			
		//NATNL SDK Running STATUS
		case 60002://NATNLSDK_KA_TIMEOUT:
			showStatusText_api = AAEApiStatus.NATNLSDK_KA_TIMEOUT_TEXT ;
			break;
		case 60100://NATNLSDK_Init_OK:
			showStatusText_api = AAEApiStatus.NATNLSDK_Init_OK_TEXT ;
			break;
		case 60101://NATNLSDK_Init_Fail:
			showStatusText_api = AAEApiStatus.NATNLSDK_Init_Fail_TEXT ;
			break;
		case 60102://NATNLSDK_DeInit_OK:
			showStatusText_api = AAEApiStatus.NATNLSDK_DE_INIT_OK_TEXT ;
			break;
		case 60103://NATNLSDK_DeInit_Fail:
			showStatusText_api = AAEApiStatus.NATNLSDK_DE_INIT_Fail_TEXT ;
			break;
		case 60104://NATNLSDK_MakeCall_OK:
			showStatusText_api = AAEApiStatus.NATNLSDK_MAKE_CALL_OK_TEXT ;
			break;
		case 60105://NATNLSDK_MakeCall_Fail:
			showStatusText_api = AAEApiStatus.NATNLSDK_MAKE_CALL_Fail_TEXT ;
			break;
		case 66000://NATNLSDK_Start_Build_Tunnel:
			showStatusText_api = AAEApiStatus.NATNLSDK_Start_Build_Tunnel_TEXT ;
			break;
		case 66001://NATNLSDK_Build_Tunnel_Fail:
			showStatusText_api = AAEApiStatus.NATNLSDK_Build_Tunnel_Fail_TEXT ;
			break;
		case 66020://NATNLSDK_Start_MAKE_CALL:
			showStatusText_api = AAEApiStatus.NATNLSDK_Start_MAKE_CALL_TEXT ;
			break;
		case 66030://NATNLSDK_Start_DE_INIT:
			showStatusText_api = AAEApiStatus.NATNLSDK_Start_DE_INIT_TEXT ;
			break;
			
		//AAE Connection Status
		case 502061://ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_ACCOUNT             :
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_ACCOUNT_TEXT ;
			break; 
		case 502062://ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_PGKEY              :
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTATTACHABLEAREA_AUTHENTICATIONFAIL_PGKEY_TEXT ;
			break; 
		case 502063://ApiSTOP_LISTATTACHABLEAREA_ILLEAGLEID                            :
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTATTACHABLEAREA_ILLEAGLEID_TEXT ;
			break; 
		case 502064://ApiSTOP_LISTATTACHABLEAREA_NO_AREAID                             :
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTATTACHABLEAREA_NO_AREAID_TEXT ;
			break; 
		case 502065://ApiSTOP_LISTATTACHABLEAREA_UNAUTHORIZED                          :
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTATTACHABLEAREA_UNAUTHORIZED_TEXT ;
			break; 
		case 502066://ApiSTOP_LISTATTACHABLEAREA_GENERAL_ERR                           :
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTATTACHABLEAREA_GENERAL_ERR_TEXT ;
			break; 
		case 505065://ApiSTOP_HOMECLOUD_STATUS_n1                                      :
			showStatusText_api = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_n1_TEXT ;
			break; 
		case 505066://ApiSTOP_HOMECLOUD_STATUS_0_1                                     :
			showStatusText_api = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_0_1_TEXT ;
			break; 
		case 505067:// ApiSTOP_HOMECLOUD_STATUS_0_2                                    :
			showStatusText_api = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_0_2_TEXT ;
			break; 
		case 505068://ApiSTOP_HOMECLOUD_STATUS_1                                       :
			showStatusText_api = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_1_TEXT ;
			break; 
		case 505069://ApiSTOP_HOMECLOUD_STATUS_2                                       :
			showStatusText_api = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_2_TEXT ;
			break; 
		case 505070://ApiSTOP_HOMECLOUD_STATUS_3                                       :
			showStatusText_api = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_3_TEXT ;
			break; 
		case 505071://ApiSTOP_HOMECLOUD_STATUS_4                                       :
			showStatusText_api = AAEApiStatus.ApiSTOP_HOMECLOUD_STATUS_4_TEXT ;
			break; 
			
		//Internet Status
		case 555002://ApiInternet_HAS_INTERNET:
			showStatusText_api = AAEApiStatus.ApiInternet_HAS_INTERNET_TEXT ;
			break;
		case 555003://ApiInternet_NO_INTERNET:
			showStatusText_api = AAEApiStatus.ApiInternet_NO_INTERNET_TEXT ;
			break;
		
		//Getting LOGIN META DATA
		case 5010630://AAEApiStatus.ApiSTOP_GET_LOGIN_METADATA:
			// This case only logs under the tag REST and leaves the text empty.
			Log.i("REST", "loginMetaData@API:");
			break; 
		case 5010631://ApiSTOP_LOGIN_FAIL:
			showStatusText_api = AAEApiStatus.ApiSTOP_LOGIN_FAIL_TEXT ;
			break;
		case 5010641://ApiSTOP_LISTPROFILE_FAIL:
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTPROFILE_FAIL_TEXT ;
			break;  
		case 5010642:// AAEApiStatus.ApiSTOP_LISTPROFILE_FAIL_NO_HOST:
			showStatusText_api = AAEApiStatus.ApiSTOP_LISTPROFILE_FAIL_NO_HOST_TEXT ;
			break;
		}
		
		return showStatusText_api ;
	}

}
