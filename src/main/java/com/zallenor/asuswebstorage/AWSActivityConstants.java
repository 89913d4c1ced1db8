/*
 * Holds a single activity identifier constant, 1001.
 */
package com.zallenor.asuswebstorage;

public interface AWSActivityConstants {
	
		public static final int ACTIVITY_AWSBaseSherlockActivity = 1001;
}
