/*
 * Callback contract for reporting tunnel setup: implementers receive one of the HomeCloudStatus
 * codes, from prepare (0) and success (1) to the failures 2–5.
 */
package brireria.max.homeCloud.sdk1_0;

public interface HomeCloudStatusHandler {
	public static class HomeCloudStatus{
	public final static int buildTunnel_prepare = 0;
	public final static int buildTunnel_success = 1;
	public final static int buildTunnel_fail_authentication = 2;
	public final static int buildTunnel_fail_disconnection = 3;
	public final static int buildTunnel_fail_no_host = 4;
	public final static int buildTunnel_fail_host_offline = 5;
	}
	public void OnHomeCloudStatusCallback( int homeCloudStatus);
}
