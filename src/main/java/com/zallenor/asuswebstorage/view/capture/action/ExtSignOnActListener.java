/*
 * Contract for a handler that completes an external sign-on from a callback Uri.
 */
package com.zallenor.asuswebstorage.view.capture.action;

import android.net.Uri;

public interface ExtSignOnActListener {
	public void act(Uri uri);
}
