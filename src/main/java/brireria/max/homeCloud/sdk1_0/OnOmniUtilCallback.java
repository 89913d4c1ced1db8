/*
 * Listener with two notifications: one with no arguments, and one passing app, network, NAT,
 * login, ticket and port details.
 */
package brireria.max.homeCloud.sdk1_0;

public interface OnOmniUtilCallback {
	
	public void onNATSDKLogNotified();
	
	public void onOmniLogNotified(String appVersionNumber, String appType, String wanIP, int wanPort, int natType,
				String loginDeviceID, long loginAPITimestamp, String deviceTicket,
				String establishStatus, String localUsedPorts, String remoteUsedPorts);
}
