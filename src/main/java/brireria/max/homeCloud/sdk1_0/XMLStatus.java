/*
 * Package-private integer tags that mark which request stage or failure condition produced an XML
 * status result; the values run from 0 to 11 without gaps, so each is distinct.
 */
package brireria.max.homeCloud.sdk1_0;

class XMLStatus {
	static final int xmlStatusIsFromListattachableArea = 0;
	static final int xmlStatusIsFromGetServiceArea = 1;
	static final int xmlStatusIsFromLogin = 2;
	static final int xmlStatusIsFromListprofile = 3;
	static final int xmlStatusIsFromWakeOnWan = 4;
	/**
	 * From 5 onward the tags mark timeout, retry-stop and failure conditions rather than the
	 * request a result came from.
	 */
	static final int xmlStatusIsOverTimeOut = 5;
	static final int xmlStatusStopAPIRetry = 6;
	static final int xmlStatusRebuildTunnelFail = 7;
	static final int xmlStatusDetectInternetUnvailable = 8;
	static final int xmlStatusRUN_NATNLSDK_IsOverTimeOut = 9;
	static final int xmlStatusRUN_NATNLSDK_StopRetry = 10;
	static final int xmlStatusAAERetryError = 11;
}
