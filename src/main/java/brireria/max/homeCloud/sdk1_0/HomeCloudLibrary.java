/*
 * Runs a blocking, step-by-step login that ends in a NAT tunnel, and tears tunnels down again.
 * startConnection takes the shared TunnelObject.isBusy guard, resets the step flags and calls
 * do_start_connection. do_start_connection switches on the static working_status, runs one
 * HomeCloudWorking step, writes the next state or fail_to_got_tunnel, and calls itself until it
 * reaches a terminal state. The two SDK steps run on worker threads while the caller waits on
 * lock; NatCb, the SDK callback, writes working_status and notifies lock. stopConnection and the
 * 60105 and 60108 events deinit the SDK on background threads, and all state is static and shared
 * by every caller.
 */
package brireria.max.homeCloud.sdk1_0;

import android.util.Log;

import com.teltario.natapi.NatCallback;

public class HomeCloudLibrary {
	
	/**
	 * Current state of the login chain. do_start_connection switches on it, and NatCb overwrites
	 * it from the SDK thread before notifying lock, so the waiting step then recurses into the
	 * state the callback chose.
	 */
	static int working_status = HomeCloudLibraryWorkingStatus.prepare;
	/**
	 * State of do_stop_connection. It starts at 0, which is not deinit_completed, so the first
	 * stop takes the default branch. deinit_completed then sets it to deinit_started, so later
	 * stops take the default branch too.
	 */
	static int stop_status = 0;
	/**
	 * Count of arrivals at wakeonwan_completed in one chain; it picks the sleep length and ends
	 * the retries once it passes 5.
	 */
	static int won_count = 0;
	static boolean isBusy = false;
	/**
	 * Set while a deinit started by stopConnection is running, so repeated stopConnection calls
	 * are ignored until deinit_completed or the no-xNatApi branch clears it.
	 */
	static boolean is_OnstopConnection = false;
	/**
	 * Result flag for startConnection, written only by the terminal cases: true after got_tunnel
	 * or a reported failure, false after take_break.
	 */
	static boolean do_start_connection_pass;
	/**
	 * Set by quitConnection; it makes a failing chain end in take_break instead of the failure
	 * report, and both take_break and startConnection clear it.
	 */
	static boolean is_quitConnection = false;
	static boolean account_init_pass = false;
	static boolean listattacheablearea_pass = false;
	static boolean getservicearea_pass = false;
	static boolean login_pass = false;
	static boolean listprofile_pass = false;
	static boolean wakeupdevice_pass = false;
	/**
	 * Limits do_wakeupdevice to one call per chain; the retries through wakeonwan_completed reuse
	 * the first wakeupdevice_pass.
	 */
	static boolean wakeupdevice_processing = false;
	static boolean sdk_setconfig_pass = false;
	static boolean sdk_init_pass = false;
	static boolean sdk_makecall_pass = false;
	static String sid;
	static String password;
	static String macaddress;
	static String user_id;
	static String client_macaddress;
	/**
	 * Monitor for the SDK hand-off: the chain thread waits on it during sdk init and makecall, and
	 * NatCb notifies it.
	 */
	static Object lock;
	static Object omnilock;
	static HomeCloudStatusHandler homeCloudStatusHandler;
	static Process process = null;
	/**
	 * Copies of the last SDK event's fields, made by NatCb and passed into the step logs.
	 */
	static String sdk_status_text = null;
	static String sdk_status_code_text = null;
	static int sdk_status_code = 0;
	static String sdk_event_text = null;
	static String sdk_session_id = null;
	static int sdk_event_code = 0;
	/**
	 * Callback for the current chain's SDK calls; the sdk_init_completed case reads its inst_id.
	 */
	static NatCb nat_callback = null;
	
	/**
	 * Runs the whole chain on the calling thread and returns only when it ends, so a call can
	 * block through the wake retries and both SDK waits. It returns
	 * HomeCloudWorking.handler_status after got_tunnel or a reported failure: got_tunnel sets it
	 * to 1, and the 60101 and 60105 events and an interrupted wake sleep set it to 3. After
	 * take_break it returns 0. When the guard is already taken or every tunnel slot is in use, it
	 * returns working_status, which this method has just set to prepare.
	 */
	public static int startConnection(String userid, String password, String sid , String clientMacAddress){
		
		int result;
		// Clears the failure code carried into the final log; NatCb sets it to 7 or 8 on an SDK
		// failure.
		OmniLogHandler.login_finish_return = 0;
		// Restarting at prepare makes the chain begin with account_init.
		HomeCloudLibrary.working_status = 0;
		
		Log.i("log20141216", "AWS_studio Has Called startConnection , userid = " + userid + " , sid = " + sid);
		//first check "TunnelObject.isBusy"
		Log.i("log201407","before isBusy "+ (TunnelObject.isBusy?"true":"false"));
		// This flag is the cross-call guard, checked and taken under one lock so that two callers
		// cannot both start. Every path that ends the chain (got_tunnel, fail_to_got_tunnel,
		// quitConnection, or the full-tunnel branch just below) must clear it, or later calls are
		// refused forever.
		boolean busy;
		synchronized (HomeCloudLibrary.class) {
			busy = TunnelObject.isBusy;
			if(busy==false)
				TunnelObject.isBusy = true;
		}
		if(busy==true)
		{
			result = working_status;
			
		}else{
			//Then check "Tunnel_counts" and "max_instance"
			if(TunnelObject.tunnel_counts >= TunnelObject.max_instance)
			{
				// No chain runs on this branch to clear the guard, so it is released right here.
				Log.i("log201407", "Tunnel is full");
				//not ok
				TunnelObject.isBusy = false;
				result = working_status;
				
			}else{
				
				Log.i("log201407", "Tunnel is not full");
				
				Log.i("log201407","after isBusy "+ (TunnelObject.isBusy?"true":"false"));
				//reset the state for startConnection()
				account_init_pass = false;
				listattacheablearea_pass = false;
				login_pass = false;
				listprofile_pass = false;
				wakeupdevice_pass = false;
				wakeupdevice_processing = false;
				sdk_setconfig_pass = false;
				sdk_init_pass = false;
				sdk_makecall_pass = false;
				is_quitConnection = false;
				// won_count restarts so the wake retry limit counts per chain.
				won_count = 0;
				// A new monitor per chain; NatCb notifies whichever object lock holds when the
				// event arrives.
				lock = new Object();
				omnilock = new Object();
				//then call do_start_connection
				do_start_connection(userid, password, sid , clientMacAddress , 0);
				
				//for return value
				if(do_start_connection_pass)
				{
					result = HomeCloudWorking.handler_status;
				}else{
					result = 0;
				}
				
			}
		}
		
		return result;
	}
	
	/**
	 * Each case does one step, sets working_status and calls itself, and the nested call reads
	 * working_status again, so a failure at any step goes straight to the fail_to_got_tunnel case.
	 * The number argument is only logged and never picks the case. A clean run nests ten calls:
	 * prepare, account_initial_completed, listattchablearea_completed, getservicearea_completed,
	 * login_completed, listprofile_completed, sdk_setconfig_completed, sdk_init_completed,
	 * sdk_makecall_completed, got_tunnel. Each wake retry adds two more.
	 */
	private static void do_start_connection(String userid, String pwd, String sid , String mac , int number)
	{
		Log.i("log201407", "call do_start_connection " + number);
		switch(working_status)
		{
		case HomeCloudLibraryWorkingStatus.prepare:
			
			// Only account_init receives the caller's credentials; the later steps take no
			// arguments here.
			account_init_pass = HomeCloudWorking.account_init(userid , pwd, sid, mac);
			
			//check the result
			if(account_init_pass == true)
			{
				working_status = HomeCloudLibraryWorkingStatus.account_initial_completed;
			}else{
				working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
			}
			
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.account_initial_completed);

			break;
		case HomeCloudLibraryWorkingStatus.account_initial_completed:
			
        			// Each remote step is timed the same way: start and end stamps, their cost,
        			// and a log entry tagged with the step's completed constant even when the step
        			// failed.
        			String do_listattacheablearea_start = Utils.createOmniUtilsTime();
        			listattacheablearea_pass = HomeCloudWorking.do_listattacheablearea();
        			String do_listattacheablearea_end = Utils.createOmniUtilsTime();
        			long do_listattacheablearea_lastCommandResponseTime = Utils.getOmniUtilsTotalCostTime(do_listattacheablearea_start, do_listattacheablearea_end);
        			do_listattacheablearea_end = Utils.TimeUtil.getOmniLastCommandTime(do_listattacheablearea_end);
        			OmniLogHandler OmniLoggerHandler_do_listattcheablearea = new OmniLogHandler();
        			OmniLoggerHandler_do_listattcheablearea.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid,
        					HomeCloudLibraryWorkingStatus.listattchablearea_completed, OmniLogHandler.listattchablearea_omniutils_status, do_listattacheablearea_end,
        					do_listattacheablearea_lastCommandResponseTime, sdk_status_code_text,sdk_status_text , OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
			
			//check the result
			if(listattacheablearea_pass == true)
			{
				working_status = HomeCloudLibraryWorkingStatus.listattchablearea_completed;
			}else{
				working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
			}
			
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.listattchablearea_completed);
			
			break;
		case HomeCloudLibraryWorkingStatus.listattchablearea_completed:
			
        			String do_getservicearea_start = Utils.createOmniUtilsTime();
        			getservicearea_pass = HomeCloudWorking.do_getservicearea();
        			String do_getservicearea_end = Utils.createOmniUtilsTime();
        			long do_getservicearea_lastCommandResponseTime = Utils.getOmniUtilsTotalCostTime(do_getservicearea_start, do_getservicearea_end);
        			do_getservicearea_end = Utils.TimeUtil.getOmniLastCommandTime(do_getservicearea_end);
        			OmniLogHandler OmniLoggerHandler_do_getservicearea = new OmniLogHandler();
        			OmniLoggerHandler_do_getservicearea.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid,
        					HomeCloudLibraryWorkingStatus.getservicearea_completed, OmniLogHandler.getservicearea_omniutils_status, do_getservicearea_end,
        					do_getservicearea_lastCommandResponseTime, sdk_status_code_text,sdk_status_text, OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
			
			//check the result
			if(getservicearea_pass == true)
			{
				working_status = HomeCloudLibraryWorkingStatus.getservicearea_completed;
			}else{
				working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
			}
			
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.getservicearea_completed);
			
			break;
		case HomeCloudLibraryWorkingStatus.getservicearea_completed:
			
        			String do_login_start = Utils.createOmniUtilsTime();
        			login_pass = HomeCloudWorking.do_login();
        			String do_login_end = Utils.createOmniUtilsTime();
        			long do_login_lastCommandResponseTime = Utils.getOmniUtilsTotalCostTime(do_login_start, do_login_end);
        			do_login_end = Utils.TimeUtil.getOmniLastCommandTime(do_login_end);
        			OmniLogHandler OmniLoggerHandler_do_login = new OmniLogHandler();
        			OmniLoggerHandler_do_login.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid, HomeCloudLibraryWorkingStatus.login_completed,
        					OmniLogHandler.login_omniutils_status, do_login_end, do_login_lastCommandResponseTime, sdk_status_code_text, sdk_status_text,
        					OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
        		
			
			//check the result
			if(login_pass == true)
			{
				working_status = HomeCloudLibraryWorkingStatus.login_completed;
			}else{
				working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
			}
			
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.login_completed);
			
			break;
		case HomeCloudLibraryWorkingStatus.login_completed:
			
        			String do_listprofile_start = Utils.createOmniUtilsTime();
        			listprofile_pass = HomeCloudWorking.do_listprofile();
        			String do_listprofile_end = Utils.createOmniUtilsTime();
        			long do_listprofile_lastCommandResponseTime = Utils.getOmniUtilsTotalCostTime(do_listprofile_start, do_listprofile_end);
        			do_listprofile_end = Utils.TimeUtil.getOmniLastCommandTime(do_listprofile_end);
        			OmniLogHandler OmniLoggerHandler_do_listprofile = new OmniLogHandler();
        			OmniLoggerHandler_do_listprofile.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid, HomeCloudLibraryWorkingStatus.listprofile_completed,
        					OmniLogHandler.listprofile_omniutils_status, do_listprofile_end, do_listprofile_lastCommandResponseTime, sdk_status_code_text, sdk_status_text,
        					OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
		        
			//check the result
			if(listprofile_pass == true)
			{
				working_status = HomeCloudLibraryWorkingStatus.listprofile_completed;
			}else{
				// A failed listprofile can still go on when need_wow is set: the device is woken
				// once, and the chain waits in wakeonwan_completed before retrying listprofile.
				// Without need_wow the chain fails.
				if(HomeCloudWorking.need_wow)
				{
					if(wakeupdevice_processing ==false)
					{
	        					String do_wakeupdevice_start = Utils.createOmniUtilsTime();
	        					wakeupdevice_pass = HomeCloudWorking.do_wakeupdevice();
	        					String do_wakeupdevice_end = Utils.createOmniUtilsTime();
	        					long do_wakeupdevice_lastCommandResponseTime = Utils.getOmniUtilsTotalCostTime(do_wakeupdevice_start, do_wakeupdevice_end);
	        					do_wakeupdevice_end = Utils.TimeUtil.getOmniLastCommandTime(do_wakeupdevice_end);
	        					OmniLogHandler OmniLoggerHandler_do_wakeupdevice = new OmniLogHandler();
	        					OmniLoggerHandler_do_wakeupdevice.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid, HomeCloudLibraryWorkingStatus.wakeonwan_completed,
	        							OmniLogHandler.wakeonwan_omniutils_status, do_wakeupdevice_end, do_wakeupdevice_lastCommandResponseTime, sdk_status_code_text, sdk_status_text,
	        							OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
						wakeupdevice_processing = true;
					}
					
					// After the first pass, wakeupdevice_pass keeps the result of the single wake
					// call, so each retry whose listprofile fails returns to wakeonwan_completed.
					if(wakeupdevice_pass == true)
					{
						working_status = HomeCloudLibraryWorkingStatus.wakeonwan_completed;
					}else{
						working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
					}
					
				}else{
					
					working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
					
				}
			}
			
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.listprofile_completed);
			
			break;
		case HomeCloudLibraryWorkingStatus.listprofile_completed:
			
			sdk_setconfig_pass = HomeCloudWorking.do_sdk_setconfig();
			
			//check the result
			if(sdk_setconfig_pass == true)
			{
				working_status = HomeCloudLibraryWorkingStatus.sdk_setconfig_completed;
			}else{
				working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
			}
			
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.wakeonwan_completed);
			
			break;
		// Waits for the woken device, then sends the chain back to login_completed to retry
		// listprofile. When won_count is 1 it sleeps 15 s, and for 2 to 5 it sleeps 5 s. The sixth
		// arrival resets the wake flags and fails, so there are at most five retries and 35 s of
		// sleep.
		case HomeCloudLibraryWorkingStatus.wakeonwan_completed:
			
        			try {
					
        				won_count++;
        				
        				if(won_count == 1)
        				{
        					Thread.sleep(15000);
						working_status = HomeCloudLibraryWorkingStatus.login_completed;
					}else if(won_count > 1 && won_count <= 5)
					{
						Thread.sleep(5000);
						working_status = HomeCloudLibraryWorkingStatus.login_completed;
					}else if(won_count > 5)
					{
						won_count = 0;
						wakeupdevice_pass = false;
						wakeupdevice_processing = false;
						working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
					}
					
        			} catch (InterruptedException e) {
					Log.i("exception","InterruptedException e @ do_login_completed() : "+e.toString());
					// An interrupted sleep is reported as handler_status 3, the same value the SDK
					// failure events set.
					HomeCloudWorking.handler_status = 3;
					working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
					e.printStackTrace();
        			} 
				
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.sdk_setconfig_completed);
			
			break;
		case HomeCloudLibraryWorkingStatus.sdk_setconfig_completed:
			
        			// do_sdk_init runs on its own thread and this thread blocks on lock. NatCb
        			// must notify lock on event 60100 or 60101, or this wait never returns. lock is
        			// held from before the thread starts until wait() releases it, so the notify
        			// cannot come first and be lost.
        			String do_sdk_init_start = Utils.createOmniUtilsTime();
        			nat_callback = new NatCb();
        	    synchronized (lock) {
        	    new Thread(new Runnable() {
				    public void run() {
				    		HomeCloudWorking.do_sdk_init(nat_callback);
				    }
        	    }).start();
				
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	    }
        	    sdk_status_code_text = null;
        			// working_status now holds what NatCb wrote before notifying:
        			// sdk_init_completed on 60100, fail_to_got_tunnel on 60101. The nested call
        			// below follows it, since this case sets no state itself.
        			String do_sdk_init_end = Utils.createOmniUtilsTime();
        			long do_sdk_init_lastCommandResponseTime = Utils.getOmniUtilsTotalCostTime(do_sdk_init_start, do_sdk_init_end);
        			do_sdk_init_end = Utils.TimeUtil.getOmniLastCommandTime(do_sdk_init_end);
        			OmniLogHandler OmniLoggerHandler_do_sdk_init = new OmniLogHandler();
        			OmniLoggerHandler_do_sdk_init.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid, HomeCloudLibraryWorkingStatus.sdk_init_completed,
        					HomeCloudWorking.do_sdk_init_status, do_sdk_init_end, do_sdk_init_lastCommandResponseTime, sdk_status_code_text, sdk_status_text,
        					OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
        			
				//go to next
				do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.sdk_init_completed);
				
				break;
		case HomeCloudLibraryWorkingStatus.sdk_init_completed:
			
        	    
        	    		String do_sdk_makecall_start = Utils.createOmniUtilsTime();
        			Log.i("20141017","do_sdk_makecall_start = " + do_sdk_makecall_start);
        			
        			//record the init inst_id
        			if(TunnelObject.current_init_inst_id!=0)
        			{
        				// When an instance is already recorded, the older id moves to kill_inst_id
        				// and the new one becomes current. For example, current 5 and a callback
        				// id of 7 give kill 5, current 7; with none recorded, both become 7.
        				TunnelObject.kill_inst_id = TunnelObject.current_init_inst_id;
        				TunnelObject.current_init_inst_id = nat_callback.inst_id;
        			}else{
        				TunnelObject.kill_inst_id = TunnelObject.current_init_inst_id = nat_callback.inst_id;
        			}
        			
        			Log.i("20141017_T", "makecall_thread_start_time:" + Utils.createOmniUtilsTime());
        			
				// lock is held until wait() releases it, so the callback's notify is not lost.
				synchronized (lock) {
				new Thread(new Runnable(){
					public void run()
					{
						HomeCloudWorking.do_sdk_makecall();
					}
				}).start();
        			
        			Log.i("20141017_T", "makecall_thread_end_time:" + Utils.createOmniUtilsTime());
        			
				//wait for the makecall callback
					try {
			        		Log.i("20141017_T", "start_wait_time:" + Utils.createOmniUtilsTime());
						lock.wait();
			        		Log.i("20141017_T", "end_wait_time:" + Utils.createOmniUtilsTime());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
        			// By now NatCb has set working_status to sdk_makecall_completed on 60104 or to
        			// fail_to_got_tunnel on 60105.
        			String do_sdk_makecall_end = Utils.createOmniUtilsTime();
        			Log.i("20141017","do_sdk_makecall_end = " + do_sdk_makecall_end);
        			
        			long do_sdk_makecall_lastCommandResponseTime = Utils.getOmniUtilsTotalCostTime(do_sdk_makecall_start, do_sdk_makecall_end);
				do_sdk_makecall_end = Utils.TimeUtil.getOmniLastCommandTime(do_sdk_makecall_end);

        			Log.i("20141017","do_sdk_makecall_lastCommandResponseTimed = " + do_sdk_makecall_lastCommandResponseTime);
        			
	        			OmniLogHandler OmniLoggerHandler_do_sdk_makecall = new OmniLogHandler();
	        			OmniLoggerHandler_do_sdk_makecall.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid, HomeCloudLibraryWorkingStatus.sdk_makecall_completed,
	        					HomeCloudWorking.do_sdk_makecall_status, do_sdk_makecall_end, do_sdk_makecall_lastCommandResponseTime, sdk_status_code_text, sdk_status_text,
	        					OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
        			
			//go to next
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.sdk_makecall_completed);
			break;
		// Only NatCb's 60104 case sets this state, so got_tunnel is reached only after a
		// successful makecall event.
		case HomeCloudLibraryWorkingStatus.sdk_makecall_completed:
			//go to next
			working_status = HomeCloudLibraryWorkingStatus.got_tunnel;
			do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.got_tunnel);
			break;
		case HomeCloudLibraryWorkingStatus.fail_to_got_tunnel:
			
			// A failure after quitConnection is not reported; take_break ends the chain quietly
			// and startConnection returns 0.
			if(is_quitConnection == true)
			{
				working_status = HomeCloudLibraryWorkingStatus.take_break;
				do_start_connection(userid, pwd, sid , mac , HomeCloudLibraryWorkingStatus.fail_to_got_tunnel);
			}else{
				
				//lock release
				TunnelObject.isBusy = false;
				
				// Final failure log. Its response time is
				// OmniLogHandler.LastLoginFinishResponseTime rather than a cost measured here, and
				// login_finish_return carries 7 or 8 after an SDK failure.
				String login_finish_end_fail = Utils.createOmniUtilsTime();
        			long login_finish_lastCommandResponseTime_fail = OmniLogHandler.LastLoginFinishResponseTime;
        			login_finish_end_fail = Utils.TimeUtil.getOmniLastCommandTime(login_finish_end_fail);
        			OmniLogHandler OmniLoggerHandler_do_loginfinish_fail = new OmniLogHandler();
        			OmniLoggerHandler_do_loginfinish_fail.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid, HomeCloudLibraryWorkingStatus.fail_to_got_tunnel,
        					OmniLogHandler.login_finish_return, login_finish_end_fail, login_finish_lastCommandResponseTime_fail,
        					sdk_status_code_text, sdk_status_text,
					OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
				
				// NatCb sets need_send_sdk_log on the makecall events 60104 and 60105.
				if(HomeCloudWorking.need_send_sdk_log){
					OmniLogHandler OmniLoggerHandler_do_loginfinish_fail_sdk = new OmniLogHandler();
					OmniLoggerHandler_do_loginfinish_fail_sdk.onNATSDKLogNotified();
				}
				do_start_connection_pass = true;
			}
			
			break;
		case HomeCloudLibraryWorkingStatus.got_tunnel:
			
			//release
			TunnelObject.isBusy = false;
			
			//one more tunnel in use
			TunnelObject.tunnel_counts++;
			// startConnection returns 1 on success. The tunnel_counts it compares with
			// max_instance goes back to 0 in do_stop_connection and after a 60105 deinit.
			HomeCloudWorking.handler_status = 1;
			String login_finish_end_ok = Utils.createOmniUtilsTime();
			long login_finish_lastCommandResponseTime_ok = OmniLogHandler.LastLoginFinishResponseTime;
			login_finish_end_ok = Utils.TimeUtil.getOmniLastCommandTime(login_finish_end_ok);
			OmniLogHandler OmniLoggerHandler_do_loginfinish_ok = new OmniLogHandler();
			OmniLoggerHandler_do_loginfinish_ok.onOmniLogNotified(TunnelObject.login_user_id, TunnelObject.areaguid, TunnelObject.login_client_deviceid, HomeCloudLibraryWorkingStatus.got_tunnel,
					OmniLogHandler.login_finish_return, login_finish_end_ok, login_finish_lastCommandResponseTime_ok,
					sdk_status_code_text, sdk_status_text,
					OmniLogHandler.SKUNUmber, OmniLogHandler.X_Ver);
			if(HomeCloudWorking.need_send_sdk_log){
				OmniLogHandler OmniLoggerHandler_do_loginfinish_ok_sdk = new OmniLogHandler();
				OmniLoggerHandler_do_loginfinish_ok_sdk.onNATSDKLogNotified();
			}
			do_start_connection_pass = true;
			break;
		// Clears is_quitConnection so the next chain reports failures normally, and sets
		// do_start_connection_pass to false so startConnection returns 0.
		case HomeCloudLibraryWorkingStatus.take_break:
				Log.i("log201407", "take_break");
				is_quitConnection = false;
				do_start_connection_pass = false;
				break;
		}
	}
	
	/**
	 * Ignored while a deinit is running. With no SDK instance recorded there is nothing to deinit,
	 * so it only flags the running chain to quit and frees the guard. Otherwise it clears
	 * TunnelObject and deinits on a background thread, returning before the deinit ends; when
	 * xNatApi is null, both flags are dropped at once instead.
	 */
	public static void stopConnection(int inst_id)
	{
		Log.i("log201407", "AWS Has Called stopConnection with inst_id = " + inst_id);
		
		//check the input 
		if(is_OnstopConnection)
		{
			//do nothing
			
		}else{
			
			if(TunnelObject.current_init_inst_id == 0){
				
				quitConnection();
				
			}else{
				
				is_OnstopConnection = true;
				
				//clear occupied
				TunnelObject.clear();
				
				if(TunnelObject.xNatApi!=null)
				{
					do_stop_connection(inst_id);
				}else{
					is_OnstopConnection = false;
					TunnelObject.isBusy = false;
				}
			}
		}
		
	}
	
	/**
	 * The default branch deinits on a new thread. That thread then sets deinit_completed and calls
	 * back in, on that same thread, to log, zero tunnel_counts, clear is_OnstopConnection and set
	 * stop_status to deinit_started, so the next stop starts again in the default branch. An
	 * inst_id of 0 is logged as all tunnels.
	 */
	private static void do_stop_connection(int inst_id)
	{
		switch(stop_status)
		{
		default:
			new Thread(new Runnable(){
				public void run()
				{
					HomeCloudWorking.do_sdk_deinit(inst_id);
					stop_status = HomeCloudLibraryWorkingStatus.deinit_completed;
					do_stop_connection(inst_id);
				}
			}).start();
			break;
		case HomeCloudLibraryWorkingStatus.deinit_completed:
			Log.i("log201407", "HomeCloudLibraryWorkingStatus.deinit_completed , " + (inst_id==0?"all":("inst_id = " + inst_id)) + " tunnel killed");
			Log.i("log201407","current_inst_id = " + TunnelObject.getInst_id());
			Log.i("log201407","kill_inst_id = " + TunnelObject.getKill_Inst_id());
			TunnelObject.tunnel_counts = 0;
			is_OnstopConnection = false;
			stop_status = HomeCloudLibraryWorkingStatus.deinit_started;
			break;
		}
	}
	
	/**
	 * Used when no SDK instance exists yet; if the running chain later fails, it ends in
	 * take_break rather than reporting the failure.
	 */
	private static void quitConnection()
	{
		is_quitConnection = true;
		TunnelObject.isBusy = false;
		TunnelObject.clear();
	}
	
	/**
	 * Deinits every instance (argument 0) on a new thread and zeroes tunnel_counts once that
	 * returns. The log and TunnelObject.clear below run at once, without waiting for the deinit.
	 */
	private static void do_60105_deinit() {
		new Thread(new Runnable() {
			public void run() {
				HomeCloudWorking.do_60105_sdk_deinit(0);
				TunnelObject.tunnel_counts = 0;
			}
		}).start();
		Log.i("log201407","60105_deinit_ok");
		TunnelObject.clear();
		Log.i("log201407","c_ins_id="+TunnelObject.getInst_id());
		Log.i("log201407","k_ins_id="+TunnelObject.getKill_Inst_id());
	}
	
	/**
	 * Copies the inherited event fields into the static sdk_* fields and, depending on the event
	 * code, moves working_status and wakes the chain thread waiting on lock. Each case that ends a
	 * wait writes working_status before notify inside synchronized(lock), so the woken thread sees
	 * the new state when it takes the lock back.
	 */
	static class NatCb extends NatCallback {

		public NatCb() {
			super();
		}

		public void on_natnl_tnl_event() {
			sdk_event_code = event_code;
			sdk_status_code = status_code;
			sdk_event_text = event_text;
			sdk_status_text = status_text;
			sdk_status_code_text = "" + sdk_status_code;
			int inst_id = this.inst_id;
			// nat_type and tnl_type go into the log fields as strings on every event.
			OmniLogHandler.SKUNUmber = "" + nat_type;
			OmniLogHandler.X_Ver = "" + tnl_type;

			switch (sdk_event_code) {
			case 60100:
				int inst_id1 = nat_callback.inst_id;
				HomeCloudWorking.do_sdk_init_status = 60100;
				working_status = HomeCloudLibraryWorkingStatus.sdk_init_completed;
				
				synchronized (lock) {
					lock.notify();
				}
				break;
			// Init failure: 3 is returned from startConnection and 7 goes into the final log.
			case 60101:
				HomeCloudWorking.do_sdk_init_status = 60101;
				HomeCloudWorking.handler_status = 3;
				OmniLogHandler.login_finish_return = 7;
				working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
				synchronized (lock) {
					lock.notify();
				}
				break;
			// These events deinit all instances but notify nobody, so they never end a wait.
			case 60002:
			case 60108:
				Log.i("log201407","got 60108");
				do_60105_deinit();
				break;
			// Makecall success; need_send_sdk_log makes the final log send the SDK log too.
			case 60104:
				OmniLogHandler.isNeedDetectNatType = true;
				sdk_session_id = session_id;
				HomeCloudWorking.do_sdk_makecall_status = 60104;
				working_status = HomeCloudLibraryWorkingStatus.sdk_makecall_completed;
				HomeCloudWorking.need_send_sdk_log = true;
				
				synchronized (lock) {
					Log.i("20141017_T", "start_notify_time:" + Utils.createOmniUtilsTime());
					lock.notify();
					Log.i("20141017_T", "end_notify_time:" + Utils.createOmniUtilsTime());
				}
				
				break;
			// Makecall failure: the deinit is started before the notify, and failure code 8 goes
			// into the final log.
			case 60105:
				HomeCloudWorking.do_sdk_makecall_status = 60105;
				sdk_session_id = session_id;
				HomeCloudWorking.handler_status = 3;
				HomeCloudWorking.need_send_sdk_log = true;
				OmniLogHandler.login_finish_return = 8;
				working_status = HomeCloudLibraryWorkingStatus.fail_to_got_tunnel;
				do_60105_deinit();

				synchronized (lock) {
					lock.notify();
				}
				break;
			// Other event codes only update the sdk_* fields set above.
			default:
				break;
			}
		}
	        
	}

}
