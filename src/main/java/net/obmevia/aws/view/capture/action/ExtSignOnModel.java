/*
 * Maps a type tag to its sign-on handler: "OpenID" gives OpenIDSignOn, "SSO" gives SSOSignOn and
 * anything else gives null.
 */
package net.obmevia.aws.view.capture.action;

import android.content.Context;

public class ExtSignOnModel {
	public static final String SSO_TYPE_TAG = "SSO";
	public static final String OPENID_TYPE_TAG = "OpenID";
	
	public static ExtSignOnActListener getActControl(Context context, String type) {
		// type must be non-null, and matching is case-sensitive.
		if (type.equals(OPENID_TYPE_TAG)) {
			return new OpenIDSignOn(context);
		} else if (type.equals(SSO_TYPE_TAG)) {
			return new SSOSignOn(context);
		}
		return null;
	}
}
