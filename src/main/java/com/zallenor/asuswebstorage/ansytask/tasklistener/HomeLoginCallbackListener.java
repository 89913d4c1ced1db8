/*
 * Callback contract for a home login attempt: success delivers a result and a connection type
 * constant, failure delivers an error code.
 */
package com.zallenor.asuswebstorage.ansytask.tasklistener;

public interface HomeLoginCallbackListener {
	/**
	 * Connection types passed to homeLoginSuccess
	 */
	public final static int TYPE_TUNNLE = 0;
	public final static int TYPE_UDP = 1;
	/**
	 * 
	 * @param result
	 * @param type
	 */
	public void homeLoginSuccess(Object result, int type);
	
	/**
	 * 
	 * @param errorCode
	 */
	public void homeLoginError(int errorCode);
}
