/*
 * String keys for intent extras: the upload folder and a groupware flag.
 */
package com.zallenor.asuswebstorage;

public abstract interface IntentConst
{
	final String KEY_UPLOAD_FOLDER = "uploadFolder";
	final String KEY_ISGROUPWARE = "isGroupWare";
}
