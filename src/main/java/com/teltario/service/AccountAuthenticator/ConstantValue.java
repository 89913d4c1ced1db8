/*
 * Shared keys, messages and request codes; classes that implement the interface use them
 * unqualified, and every field is implicitly public static final.
 */
package com.teltario.service.AccountAuthenticator;

public interface ConstantValue {
	String AWS_APICONFIG_EXPIREDATE = "expiredare";
	String AWS_APICONFIG_CAPACITY = "capacity";
	String AWS_APICONFIG_WEBRELAY = "webrelay";
	String AWS_APICONFIG_INFORELAY = "inforelay";
	String AWS_APICONFIG_SEARCHSERVER = "searchserver";
	String AWS_APICONFIG_PACKAGEDISPLAY = "packagedisplay";
	String AWS_APICONFIG_TOKEN = "token";

	String FAILED_TO_GET_TOKEN = "failed to get token";

	String FAILED_TO_REQUEST_SERVICE_GATEWAY = "failed to request service gateway";

	/**
	 * Two distinct int codes, 0 and 1, so a single int can tell the two requests apart.
	 */
	int ADD_ACCOUNT = 0;
	int GET_TOKEN = 1;
	/**
	 * static final here repeats what interface fields already are, so these intent keys behave the
	 * same as the unmarked fields above.
	 */
	static final String KEY_WEBVIEW_URL = "intent.key.asus.webview.url";
	static final String KEY_ASUS_LOGIN_USER_ID = "key.asus.login.user.id";
	static final String KEY_ASUS_LOGIN_USER_PASSWORD = "key.asus.login.user.password";
	static final String FEEDBACK_DLNA_LOGIN_ASUS_ACCOUNT_SUCCESS = "feedback.dlna.login.asus.account.success";
	static final String KEY_POST_DATA = "intent.key.asus.post.data";

}
