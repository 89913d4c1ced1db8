// Stand-in for the Intel MPM library, which is not served anywhere: the collection service's interface version.
package com.intel.mpm.collectionService.impl;

public class ServiceConstants {
	public static final String VERSION_MAJOR = "1";
	public static final String VERSION_MINOR = "0";
}
