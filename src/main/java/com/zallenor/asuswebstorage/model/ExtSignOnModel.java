/*
 * Turns a sign-on type tag into a new handler that implements ExtSignOnActListener, built with the
 * given context.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;

import com.zallenor.asuswebstorage.handler.OpenIDSignOnHandler;
import com.zallenor.asuswebstorage.handler.SSOSignOnHandler;
import com.zallenor.asuswebstorage.view.capture.action.ExtSignOnActListener;

public class ExtSignOnModel {

    public static final String OPENID_TYPE_TAG = "OpenID";
    public static final String SSO_TYPE_TAG = "SSO";

    /**
     * Matching is exact and case-sensitive, and each call makes a fresh handler. Any other tag
     * returns null, and a null type throws NullPointerException at type.equals.
     */
    public static ExtSignOnActListener getActControl(Context context, String type) {

        // OpenID user sign on
        if (type.equals(OPENID_TYPE_TAG)) {
            return new OpenIDSignOnHandler(context);
        }

        // SSO sign on
        if (type.equals(SSO_TYPE_TAG)) {
            return new SSOSignOnHandler(context);
        }

        return null;
    }

}
