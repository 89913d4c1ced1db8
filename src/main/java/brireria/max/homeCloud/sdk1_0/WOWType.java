/*
 * Three type codes, 0, 1 and 2, each derived from the previous one.
 */
package brireria.max.homeCloud.sdk1_0;

class WOWType {
	static int NO_WOW=0;
	static int REALTEK_WOW=1;
	static int INTEL_WOW=REALTEK_WOW+1;
}
