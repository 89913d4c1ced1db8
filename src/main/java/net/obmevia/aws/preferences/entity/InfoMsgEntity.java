/*
 * Plain holder of a version code and an HTML message string.
 */
package net.obmevia.aws.preferences.entity;

public class InfoMsgEntity {
	public int versionCode = 0;
	public String htmlmsg = null;
}
