/*
 * Moves through the app's screens in a test as a user does, on a LaunchApp back stack. start opens
 * an activity class with the given intent. settle runs the app in 50 ms steps and follows started
 * and finished activities. await settles until the top activity has the wanted class. tap finds a
 * visible view by its text or content description and clicks it with the pressed state set, then
 * settles. dialogText reads the message of the dialog now showing.
 */
package com.zallenor.asuswebstorage.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zallenor.asuswebstorage.LaunchApp;
import com.zallenor.asuswebstorage.SignedIn;

/** Test support: opens the app's activities as they start each other (results handed back), as a user goes from screen to screen. */
public final class Flow {
	private final LaunchApp stack = new LaunchApp();
	/** Intents the app started for other apps (the browser, ...). */
	final List<Intent> outside = stack.outsideStarts;

	public Activity start(Class<? extends Activity> cls, Intent intent) throws Exception {
		// setClass changes the caller's intent itself, so that object afterwards points at cls.
		stack.start(intent.setClass(RuntimeEnvironment.getApplication(), cls), -1);
		settle(300);
		return top();
	}

	public Activity top() {
		return stack.top();
	}

	/** Waits (at most ms) until the top activity is of this class. */
	public Activity await(Class<? extends Activity> cls, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !cls.isInstance(top())) settle(100);
		return top();
	}

	/** Runs the main looper and background tasks for ms milliseconds, following started and finished activities. */
	public void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			SignedIn.settle(50);
			stack.follow();
		} while (System.currentTimeMillis() < end);
	}

	/** The message of the dialog on screen, or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		TextView m = d.findViewById(android.R.id.message);
		// Returns an empty string rather than null when a dialog shows without the standard
		// message view, so null only ever means no dialog on screen.
		return m != null ? m.getText().toString() : "";
	}

	/** Clicks the view showing this text (the dialog first, then the top activity). */
	public void tap(String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first, and the top activity only when the dialog holds no
		// match or none is showing.
		View v = d != null && d.isShowing() ? byText(d.getWindow().getDecorView(), text) : null;
		if (v == null) v = byText(top().getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no view showing " + text);
		v.setPressed(true);
		v.performClick();
		v.setPressed(false);
		settle(200);
	}

	private static View byText(View v, String text) {
		// A hidden view is skipped together with its whole subtree, so labels inside gone layouts
		// can never be tapped. Content descriptions are compared untrimmed, ignoring case.
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
		if (v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
}
