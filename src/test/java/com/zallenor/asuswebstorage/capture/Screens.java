package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test support: a back stack that opens the app's activities as they start each other and hands back results. */
public final class Screens {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> codes = new ArrayList<>();
	/** Intents started for activities outside the app (camera, ...), with their request codes. */
	public final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();

	public Activity start(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		codes.add(requestCode);
		follow();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for ms milliseconds, following started and finished activities. */
	public void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			SignedIn.settle(50);
			follow();
		} while (System.currentTimeMillis() < end);
	}

	/** Hands a result from an outside activity (e.g. the camera) to the activity on top. */
	void result(int requestCode, int resultCode, Intent data) throws Exception {
		Shadows.shadowOf(top()).callOnActivityResult(requestCode, resultCode, data);
		follow();
	}

	/** Clicks the view showing this text (or the row holding it) in the dialog on screen (or the top activity). */
	public void tap(String text) throws Exception {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.view.View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		android.view.View v = byText(root, text);
		if (v == null) throw new AssertionError("no view showing " + text);
		// a list row's label is clicked through its row
		while (!v.isClickable() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
		v.performClick();
		settle(300);
	}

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

	private void follow() throws Exception {
		boolean changed = true;
		while (changed && !stack.isEmpty()) {
			changed = false;
			ShadowActivity sa = Shadows.shadowOf(top());
			ShadowActivity.IntentForResult fr = sa.getNextStartedActivityForResult();
			// an activity started for a result is recorded by the application too: take it once
			Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Intent next = fr != null ? fr.intent : started;
			if (next != null && next.getComponent() != null
					&& RuntimeEnvironment.getApplication().getPackageName().equals(next.getComponent().getPackageName())) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				stack.add(Robolectric.buildActivity(cls, next).setup());
				codes.add(fr != null ? fr.requestCode : -1);
				changed = true;
			} else if (fr != null) {
				outside.add(fr);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity f = stack.get(i).get();
				if (!f.isFinishing()) continue;
				ActivityController<? extends Activity> c = stack.remove(i);
				int rc = codes.remove(i);
				c.pause().stop().destroy();
				if (rc >= 0 && i > 0) {
					ShadowActivity sf = Shadows.shadowOf(f);
					Shadows.shadowOf(stack.get(i - 1).get()).callOnActivityResult(rc, sf.getResultCode(), sf.getResultIntent());
				}
				changed = true;
			}
		}
	}
}
