/*
 * Holds static java.util.Timer instances and retry counters for several check loops, plus
 * date-string helpers. Each start method assigns a new Timer to its field and schedules one task.
 * The matching stop method cancels that Timer, sets the field to null and resets its counter to 0.
 * All state is static, so every caller shares the same timers and counts. The SDK-alive check
 * reschedules itself each time it fires, on one reused Timer.
 */
package brireria.max.homeCloud.sdk1_0;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerController {

	/**
	 * getUsedTime returns this value, and no method of this class assigns it after its initial 0.
	 */
	static int timeCount = 0;
	static int retryRebuildTunnelCount = 0;
	static int retryAAEApiRetryCount = 0;
	static int retryNATNLSDKRetryCount = 0;
	static Timer DetectInternetTimer;
	static int retryWakeOnWanCount = 0;
	static int wakeOnWanSceduleDelay;

	/** NAT NL SDK RETRY **/
	static void startNATNLSDKRetryCheckTimer() {
		// The count rises before each schedule, and the task stops the timer only once the count
		// exceeds 3. The first three starts leave it running. The fourth start's task fires after
		// 30 s, calls stop and resets the count to 0.
		retryNATNLSDKRetryCount++;
		if (Utils.showLogLevel == LogLevel.logLevel_debug) {
			Log.i("PASSTIME", "Strat NATNL SDK count 11 sec");
		}
		// The field is overwritten on each start, so stopNATNLSDKRetryTimer cancels only the Timer
		// from the latest call.
		NATNLSDKRetryTimer = new Timer();
		NATNLSDKRetryTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.i("AWS_HomeCloud","has SET HomeCloudService.isNATNLSDKPass = true , return NATNLSDKRetryTimer");				
				if (retryNATNLSDKRetryCount > 3) {
					Log.i("TIMER", "Stop NATNLSDKRetryTimer");
					stopNATNLSDKRetryTimer();

				}
			}
		}, 1000 * 30);// 30
	}

	static void stopNATNLSDKRetryTimer() {
		// The null check makes a repeated stop do nothing, and the counter reset happens only when
		// a timer existed.
		if (NATNLSDKRetryTimer != null) {
			if (Utils.showLogLevel == LogLevel.logLevel_debug) {
				Log.i("PASSTIME", "NATNL SDK Timer Stop");
			}
			retryNATNLSDKRetryCount = 0;
			NATNLSDKRetryTimer.cancel();
			NATNLSDKRetryTimer = null;
		}
	}

	static Timer NATNLSDKRetryTimer;

	/**
	 * AAE API RETRY
	 * */
	static void startAAEApiRetryCheckTimer() {
		// stopAAEApiRetryTimer sets this count back to 0.
		retryAAEApiRetryCount++;
		if (Utils.showLogLevel == LogLevel.logLevel_debug) {
			Log.i("PASSTIME", "Strat AAEApi count 11 sec");
		}

		AAEApiRetryTimer = new Timer();
		AAEApiRetryTimer.schedule(new TimerTask() {

			@Override
			public void run() {

			}
		}, 1000 * 11);
	}

	static void stopAAEApiRetryTimer() {
		if (AAEApiRetryTimer != null) {
			if (Utils.showLogLevel == LogLevel.logLevel_debug) {
				Log.i("PASSTIME", "AAEApi Timer Stop");
			}
			retryAAEApiRetryCount = 0;
			AAEApiRetryTimer.cancel();
			AAEApiRetryTimer = null;
		}

	}

	static Timer AAEApiRetryTimer;

	/**
	 * WAKE ON WON
	 * */

	static void startWakeOnWanCheckTimer() {
		retryWakeOnWanCount++;
		// The first call uses a 15000 ms delay and calls 2 through 6 use 5000 ms. From the seventh
		// call on, no branch assigns the delay, so it keeps its last value of 5000 ms.
		if (retryWakeOnWanCount == 1) {
			wakeOnWanSceduleDelay = 1000 * 15;

		} else if (retryWakeOnWanCount > 1 && retryWakeOnWanCount <= 6) {
			wakeOnWanSceduleDelay = 1000 * 5;
		}
		WakeOnWonTimer = new Timer();
		WakeOnWonTimer.schedule(new TimerTask() {

			@Override
			public void run() {

			}
		}, wakeOnWanSceduleDelay);
	}

	private static void stopWakeOnWanTimer() {

	}

	static Timer WakeOnWonTimer;

	/**
	 * Retry Build Tunnel
	 * */

	static void startRebuildTunnelCheckTimer() {
		RebuildTunnelTimer = new Timer();
		// With delay 0 and period 30000 ms, the task runs at once and then every 30 s, adding 1 to
		// retryRebuildTunnelCount each time until stopRebuildTunnelTimer cancels the Timer and
		// resets the count.
		RebuildTunnelTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				retryRebuildTunnelCount++;

			}
		}, 0, 1000 * 10 * 3);
	}

	private static void stopRebuildTunnelTimer() {
		if (RebuildTunnelTimer != null) {

			if (Utils.showLogLevel == LogLevel.logLevel_debug) {
				Log.i("PASSTIME", "Timer Stop");
			}
			retryRebuildTunnelCount = 0;
			RebuildTunnelTimer.cancel();
			RebuildTunnelTimer = null;
		}
	}

	static Timer RebuildTunnelTimer;

	/** DETECT INTERNET TIMER **/
	static void startDetectInternetTimer() {

		DetectInternetTimer = new Timer();
		DetectInternetTimer.schedule(new TimerTask() {

			@Override
			public void run() {

			}
		}, 1000 * 10);
	}

	private static void stopDetectInternetTimer() {
		DetectInternetTimer.cancel();
		DetectInternetTimer = null;
	}

	static int DetectSDKAliveTimerCounter=0;
	static Timer DetectSDKAliveTimer;

	static void startDetectSDKAliveTimer() throws InterruptedException {
		if(Utils.showLogLevel==LogLevel.logLevel_debug){
			Log.i("REST", "hasReceiveRegistDeviceResponse = false @ DetectSDKAliveTimer");
		}

		// The period falls between 77001 and 78000 ms, so repeated rounds do not fire on the same
		// fixed beat.
		int DetectSDKAliveTimerDelayTime = getDetectSDKAlivePeriod();
		if(Utils.showLogLevel==LogLevel.logLevel_debug){
			Log.i("REST", "Detect SDK Period is "
					+ DetectSDKAliveTimerDelayTime);	
		}		
		// Schedules the next round on DetectSDKAliveTimer after the period and returns at once.
		if (DetectSDKAliveTimer == null) {
			DetectSDKAliveTimer = new Timer();
		}
		// Each run calls startDetectSDKAliveTimer again, which schedules the next round on the
		// same Timer. The chain continues until the stop method cancels the Timer and clears the
		// field, and the next start then builds a new one.
		DetectSDKAliveTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					startDetectSDKAliveTimer();
				} catch (InterruptedException e) {
					// Restores the thread's interrupt flag instead of dropping the exception.
					Thread.currentThread().interrupt();
				}
			}
		}, DetectSDKAliveTimerDelayTime);
	}

	// 77 seconds plus a random 1..1000 ms
	private static int getDetectSDKAlivePeriod() {
		// A Math.random() value of 0.4567 gives floor(457.7) = 457, so the period is 77457 ms.
		int ranTime = (int) Math.floor(Math.random() * 1000 + 1);
		int period = (1000 * 77) + ranTime;
		return period;
	}

	private static void stopDetectSDKAliveTimer() {

		DetectSDKAliveTimer.cancel();
		DetectSDKAliveTimer = null;

	}

	static int getUsedTime() {
		AAEApiRetryTimer.cancel();
		return timeCount;
	}

	public static String getCurrentTime() {
		// The pattern ends in two spaces, which separate the timestamp from the text callers
		// append to it. A new SimpleDateFormat is built on each call because that class is not
		// thread-safe.
		SimpleDateFormat sdm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss  ");
		return sdm.format(new Date());
	}

	static String getCurrentLogTime() {
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sdm.format(new Date());
	}

	static String getCurrentDate() {
		SimpleDateFormat sdm = new SimpleDateFormat("yyyyMMdd");
		return sdm.format(new Date());
	}
}
