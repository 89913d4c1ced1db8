/*
 * Mutable holder for a version code and an HTML message, starting at 0 and null.
 */
package com.zallenor.asuswebstorage.preferences.entity;

public class InfoMsgEntity {
	public int versionCode = 0;
	public String htmlmsg = null;
	
	public InfoMsgEntity() {
		
	}
}
