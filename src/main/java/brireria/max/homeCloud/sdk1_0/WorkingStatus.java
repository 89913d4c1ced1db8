/*
 * Pairs each tunnel working-state integer code with a readable text constant. TunnelObject treats
 * code 1, BuildTunnelSuccess, as the only state that exposes tunnel data, and uses Prepare, 0, as
 * the instance id reported before that.
 */
package brireria.max.homeCloud.sdk1_0;

public class WorkingStatus {
	
	public static final String WorkingStatus_Prepare_StatusText 				=		"WorkingStatus_Prepare";
	public static final String WorkingStatus_BuildTunnelSuccess_StatusText 		=		"WorkingStatus_BuildTunnelSuccess";
	public static final String WorkingStatus_Busy_StatusText 					=		"WorkingStatus_Busy(APP Has Started Service)";
	public static final String WorkingStatus_Fail_Authentication_StatusText 	=		"WorkingStatus_Fail_Authentication";
	public static final String WorkingStatus_Fail_Disconnection_StatusText 		=		"WorkingStatus_Fail_Disconnection";
	public static final String WorkingStatus_Fail_NO_HOST_StatusText 			=		"WorkingStatus_Fail_NO_HOST";
	
	public static final int WorkingStatus_Prepare 				=		0;
	public static final int WorkingStatus_BuildTunnelSuccess 	=		1;
	/**
	 * Busy is the only negative code, so it cannot be mistaken for a failure code, which all run
	 * from 2 to 4.
	 */
	public static final int WorkingStatus_Busy 					=		-1;
	public static final int WorkingStatus_Fail_Authentication 	=		2;
	public static final int WorkingStatus_Fail_Disconnection 	=		3;
	public static final int WorkingStatus_Fail_NO_HOST		 	=		4;
	
	
	public static int getCurrentWorkingStatus(){
		return -1;
	}
	public static String getCurrentWorkingStatusText(){
		return "";
	}
}
