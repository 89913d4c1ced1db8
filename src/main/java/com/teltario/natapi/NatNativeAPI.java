/*
 * Loads the native natnl library and declares the JNI entry points for NAT tunnel setup,
 * registration, calls, port tunnelling, UPnP mapping and teardown. One of the load methods must
 * succeed before any native method is called. Load failures are only logged, so a missing library
 * shows up later as UnsatisfiedLinkError on the first native call. Configuration and callbacks are
 * passed in as NatConfig, NatCallback and CallInfo objects, and results come back as int codes.
 */
package com.teltario.natapi;

import android.util.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class NatNativeAPI {
	protected String last_lib_version = "1.7.11.20";
	protected String DefaultLibName = "natnl";
	/**
	 * Built as the default name, a hyphen and the version, so on Android System.loadLibrary looks
	 * for libnatnl-<version>.so.
	 */
	protected String CurrentLib = DefaultLibName + "-" + last_lib_version; 

	/**
	 * System.loadLibrary signals a missing library with UnsatisfiedLinkError, an Error that this
	 * catch also stops.
	 */
	public void LoaAndroidNatLib() {
		Log.e("JAVA", "Load last library");
		try {
			System.loadLibrary(CurrentLib);
		} 		
		catch (Exception | UnsatisfiedLinkError e)
		{
			Log.e("JAVA", "No " + CurrentLib + " found");
		}		
	}
	
	public void LoaAndroidNatLib(String libName) {
		Log.e("JAVA", "load library natnl version " + libName);
		// A name without a hyphen is treated as carrying no version and replaced by CurrentLib;
		// for example natnl loads CurrentLib, while natnl-2 is passed through unchanged.
		if (libName.indexOf("-") == -1)
		{
			Log.e("JAVA", "No found library. Load last library");
			try {
				System.loadLibrary(CurrentLib);
			} 		
			catch (Exception | UnsatisfiedLinkError e)
			{
				Log.e("JAVA", "No " + CurrentLib + " found");
			}
		} else {
			Log.e("JAVA", "LoadLibrary: " + libName);
			try {
				System.loadLibrary(libName);
			} 		
			catch (Exception | UnsatisfiedLinkError e)
			{
				Log.e("JAVA", "No lib" + libName + " found");
			}
		
		}
	}


	public void LoadAppletLib(final String sLibPath) {

		try {
				// System.load needs an absolute file path rather than a library name, and running
				// it inside doPrivileged lets the load use this class's own permissions under a
				// security manager.
				AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					try {
						System.load(sLibPath);
					} catch (Exception | UnsatisfiedLinkError e) {
						System.out.println("Unable to load " + sLibPath);
					}
					return null;
				}
			});
		} catch (Exception e) {
			System.out.println("Unable to load " + sLibPath);
		}
	}
	

	/**
	 * Each native method returns an int code set by the native library, and the overloads differ
	 * by extra instance, version or option arguments.
	 */
	public native int NatLibInit(NatCallback cb, NatConfig cfg);
	public native int NatLibInit(NatCallback cb, NatConfig cfg, String lib_ver);
	public native int NatSetCfg (NatConfig cfg);
	public native int NatUpdateCfg(NatConfig cfg);
	public native int NatUpdateCfg(NatConfig cfg, int instance_id);
	public native String NatLibVersion();
	public native int NatDetectNatType(String turn_server);						
	public native int NatRegDevice();
	public native int NatRegDevice(int instance_id); 
	public native int NatUnRegDevice();
	public native int NatUnRegDevice(int instance_id); 
	public native int NatMakeCall(String target_id, String sip_uri, int instance_id, int tnl_type, SrvPort sp[]) ;
	public native int NatMakeCall(String user_id, String sip_uri, int wait_for_connected, int tnl_type, SrvPort sp[], int sip_proxy_id) ;
	public native int NatMakeCall(CallInfo mCallInfo);
	public native int NatHangupcall(int call_id);
	public native int NatHangupcall(int call_id, int clear_reg);
	public native int NatDeinit();
	public native int NatDeinit(int wait_all);
	public native int NatDeinitAll();
	public native int NatTunnelPort(int tnl_type, int call_id, int cmd, NatConfig cfg);
	public native int NatTunnelPort(int tnl_type, int call_id, int cmd, NatConfig cfg,int idle_timeout_sec);
	public native int NatReadTnlTransferSpeed(int tnl_type, NatTransferSpeed transSpeed);
	public native int NatReadTnlTransferSpeed(int tnl_type, NatTransferSpeed transSpeed, int rst);
	public native int NatSetMaxInstances(int max_instances);
	public native int NatAddUpnpMapping(String rport, String lport, String Action, String logStr);
	public native int NatDelUpnpMapping(String lport, String ip);
	public native int NatPoolDump (int flag, int instance_id);

	public native int NatPoolDump (int flag);

}
