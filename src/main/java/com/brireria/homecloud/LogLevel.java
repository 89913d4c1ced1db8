/*
 * Three integer constants naming log verbosity levels, running from release at 0 to debug_super at
 * 2.
 */
package com.brireria.homecloud;

class LogLevel {
	static int logLevel_release = 0;
	
	static int logLevel_debug = 1;
	
	static int logLevel_debug_super = 2;
	
	
}
