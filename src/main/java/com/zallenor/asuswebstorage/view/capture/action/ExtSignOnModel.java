/*
 * Factory that maps a sign-on type tag, compared exactly and case-sensitively, to its handler:
 * OpenID or SSO, and null for any other tag, so callers must check the result; action must not be
 * null.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.content.Context;

public class ExtSignOnModel {

	public static final String OPENID_TYPE_TAG="OpenID";
	public static final String SSO_TYPE_TAG="SSO";

	public static ExtSignOnActListener getActControl(Context context,String action){
		
		if(action.equals(OPENID_TYPE_TAG)){
			return new OpenIDSignOn(context);
		}else if(action.equals(SSO_TYPE_TAG)){
			return new SSOSignOn(context);
		}else{
			return null;
		}				
		
	}
	
}
