/*
 * Drives the app's activities in a Robolectric test through a LaunchApp back stack. start opens an
 * intent and follows whatever activities it starts or finishes. settle keeps advancing the app in
 * 50 ms steps while following the stack. tap finds a view by its text in the showing dialog or the
 * top activity, clicks it and then settles. Intents aimed outside the app collect in outside, and
 * result hands an outside activity's answer back to the activity on top.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.LaunchApp;
import com.zallenor.asuswebstorage.SignedIn;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.robolectric.Shadows;

/** Test support: a back stack that opens the app's activities as they start each other and hands back results. */
public final class Screens {
	/**
	 * outside reads outsideStarts from this stack, so stack must be declared first; Java runs
	 * field initialisers in declaration order.
	 */
	private final LaunchApp stack = new LaunchApp();
	/** Intents started for activities outside the app (camera, ...). */
	public final List<Intent> outside = stack.outsideStarts;

	public Activity start(Intent intent, int requestCode) throws Exception {
		stack.start(intent, requestCode);
		stack.follow();
		return top();
	}

	public Activity top() {
		return stack.top();
	}

	/** Runs the app for ms milliseconds, following started and finished activities. */
	public void settle(long ms) throws Exception {
		// The loop body runs at least once, so settle(0) still advances the app by one 50 ms step
		// and follows the stack.
		long end = System.currentTimeMillis() + ms;
		do {
			SignedIn.settle(50);
			stack.follow();
		} while (System.currentTimeMillis() < end);
	}

	/** Hands a result from an outside activity (e.g. the camera) to the activity on top. */
	void result(int requestCode, int resultCode, Intent data) throws Exception {
		Shadows.shadowOf(top()).callOnActivityResult(requestCode, resultCode, data);
		stack.follow();
	}

	/** Clicks the view showing this text (or the row holding it) in the dialog on screen (or the top activity). */
	public void tap(String text) throws Exception {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// getLatestDialog can return a dialog that was dismissed since, so isShowing decides
		// whether the dialog's window or the top activity's window is searched.
		android.view.View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		android.view.View v = byText(root, text);
		if (v == null) throw new AssertionError("no view showing " + text);
		// a list row's label is clicked through its row
		while (!v.isClickable() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
		v.performClick();
		// The 300 ms settle lets the click's effects, such as new activities or dialogs, show up
		// before the caller's next step.
		settle(300);
	}

	/**
	 * Depth-first search in child order: the first TextView whose trimmed text equals text,
	 * ignoring case, wins, and null comes back when none matches. Hidden views are searched too.
	 */
	public static android.view.View byText(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equalsIgnoreCase(((android.widget.TextView) v).getText().toString().trim())) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = byText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
}
