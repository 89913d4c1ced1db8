/*
 * Integer states and step names for the login chain. do_start_connection switches on the numbers 0
 * to 11 and 15, while 12 and 13 drive do_stop_connection. getCurrentWorkingStatusText maps a state
 * to the name of the step it follows.
 */
package brireria.max.homeCloud.sdk1_0;

class HomeCloudLibraryWorkingStatus {

	static final int prepare = 0;
	static final int account_initial_completed = 1;
	static final int listattchablearea_completed = 2;
	static final int getservicearea_completed = 3;
	static final int login_completed = 4;
	static final int listprofile_completed = 5;
	static final int wakeonwan_completed = 6;
	static final int sdk_setconfig_completed = 7;
	static final int sdk_init_completed = 8;
	static final int sdk_makecall_completed = 9;
	static final int got_tunnel = 10;
	static final int fail_to_got_tunnel = 11;
	static final int deinit_started = 12;
	static final int deinit_completed = 13;
	static final int ip_changed = 14;
	static final int take_break = 15;
	
	/**
	 * Names of the remote steps; getCurrentWorkingStatusText returns them, though login_finish is
	 * never among its results.
	 */
	static final String listattchablearea = "listattchablearea";
	static final String getservicearea = "getservicearea";
	static final String login = "login";
	static final String login_finish = "Login Finish";
	static final String listprofile = "listprofile";
	static final String wakeonwan = "wakeupdevice";
	static final String sdk_init = "natinit";
	static final String sdk_makecall = "makecall";
	
	
	/**
	 * An instance method, so a caller needs an object even though all the data is static. It
	 * returns an empty string for states with no step name and for any value outside the switch,
	 * such as sdk_setconfig_completed (7) or take_break (15); for example, 6 gives "wakeupdevice".
	 */
	public String getCurrentWorkingStatusText(int homeCloudLibraryWorkingStatus)
	{
		String homeCloudLibraryWorkingStatusText = "";
		switch(homeCloudLibraryWorkingStatus)
		{
		case HomeCloudLibraryWorkingStatus.prepare:
			break;
		case HomeCloudLibraryWorkingStatus.account_initial_completed:
			break;
		case HomeCloudLibraryWorkingStatus.listattchablearea_completed:
			homeCloudLibraryWorkingStatusText = HomeCloudLibraryWorkingStatus.listattchablearea;
			break;
		case HomeCloudLibraryWorkingStatus.getservicearea_completed:
			homeCloudLibraryWorkingStatusText = HomeCloudLibraryWorkingStatus.getservicearea;
			break;
		case HomeCloudLibraryWorkingStatus.login_completed:
			homeCloudLibraryWorkingStatusText = HomeCloudLibraryWorkingStatus.login;
			break;
		case HomeCloudLibraryWorkingStatus.listprofile_completed:
			homeCloudLibraryWorkingStatusText = HomeCloudLibraryWorkingStatus.listprofile;
			break;
		case HomeCloudLibraryWorkingStatus.wakeonwan_completed:
			homeCloudLibraryWorkingStatusText = HomeCloudLibraryWorkingStatus.wakeonwan;
			break;
		case HomeCloudLibraryWorkingStatus.sdk_init_completed:
			homeCloudLibraryWorkingStatusText = HomeCloudLibraryWorkingStatus.sdk_init;
			break;
		case HomeCloudLibraryWorkingStatus.sdk_makecall_completed:
			homeCloudLibraryWorkingStatusText = HomeCloudLibraryWorkingStatus.sdk_makecall;
			break;
		case HomeCloudLibraryWorkingStatus.got_tunnel:
			break;
		case HomeCloudLibraryWorkingStatus.fail_to_got_tunnel:
			break;
		case HomeCloudLibraryWorkingStatus.deinit_started:
			break;
		case HomeCloudLibraryWorkingStatus.deinit_completed:
			break;
		}
		return homeCloudLibraryWorkingStatusText;
	}
}
