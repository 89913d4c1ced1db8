/*
 * Verbosity levels; HomeCloudLog prints extra logcat lines only when Utils.showLogLevel equals
 * logLevel_debug.
 */
package brireria.max.homeCloud.sdk1_0;

class LogLevel {
	static int logLevel_release = 0;
	static int logLevel_debug = 1;
	static int logLevel_debug_super = 2;
}
