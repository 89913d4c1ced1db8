/*
 * A sign-on handler gets the callback URI to finish signing in.
 */
package net.obmevia.aws.view.capture.action;

import android.net.Uri;

/**
 * external sign on action listener
 */
public interface ExtSignOnActListener {
	public void act(Uri uri);
}
