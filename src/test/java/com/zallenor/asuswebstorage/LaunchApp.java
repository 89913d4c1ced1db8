package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would (Application.onCreate, then the manifest's launcher activity) under
 * Robolectric, prints the screen, then reads user actions, one a line, from the file named by the
 * system property launch.actions ("-" = standard input) and prints the screen after each:
 * <pre>
 *   tap ID|TEXT        click a view by its id name or its visible text (list rows too)
 *   longtap ID|TEXT    long-click it
 *   type ID TEXT       put TEXT into the field with that id
 *   submit ID          press the keyboard's search/done key in that field
 *   menu ID            choose the options-menu item with that id name
 *   back               press back (closes a dialog first)
 *   pick FILE...       answer the file picker of another app that the screen opened with these files
 *   wait [MS]          let background work finish (default 3000 ms)
 *   relaunch           close every screen and start the app's launcher again, as after a restart
 *   # ...              a comment
 * </pre>
 * The cloud stand-in (stubs/server) runs for the app meanwhile, with the seeded user demo@example.com / demo1234.
 * With launch.png=DIR it also saves a PNG of the screen after each step where native graphics works.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (args.length > 0) System.setProperty("launch.actions", args[0]);
		org.junit.runner.Result result = JUnitCore.runClasses(LaunchApp.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private String lastToast;
	private ShadowActivity.IntentForResult outside;
	private Activity outsideFor;
	private int step;

	@Test
	public void launch() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.wireServices(app);
		Device.grantPermissions(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent, -1);
		settle(1500);
		show("start");
		String actions = System.getProperty("launch.actions");
		if (actions == null || actions.isEmpty()) return;
		BufferedReader in = actions.equals("-") ? new BufferedReader(new InputStreamReader(System.in))
				: new BufferedReader(new FileReader(actions));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			try {
				act(line);
			} catch (RuntimeException e) {
				System.out.println("  !! " + e);
			}
			show(line);
		}
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void start(Intent intent, int requestCode) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
	}

	private void act(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		String verb = w[0];
		if (verb.equals("wait")) {
			settle(w.length > 1 ? Long.parseLong(w[1]) : 3000);
			return;
		}
		if (verb.equals("relaunch")) {
			for (ActivityController<? extends Activity> c : stack) if (!c.get().isDestroyed()) c.pause().stop().destroy();
			stack.clear();
			requestCodes.clear();
			Application app = RuntimeEnvironment.getApplication();
			start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		} else if (verb.equals("back")) {
			Dialog d = dialog();
			if (d != null) d.cancel();
			else top().onBackPressed();
		} else if (verb.equals("submit")) {
			((TextView) find(w[1])).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		} else if (verb.equals("pick")) {
			pick(line.substring(verb.length()).trim().split("\\s+"));
		} else if (verb.equals("menu")) {
			Shadows.shadowOf(top()).clickMenuItem(id(w[1]));
		} else if (verb.equals("type")) {
			View v = find(w[1]);
			((EditText) v).setText(w.length > 2 ? w[2] : "");
		} else if (verb.equals("tap") || verb.equals("longtap")) {
			View v = find(line.substring(verb.length()).trim());
			if (v == null) throw new IllegalArgumentException("no such view");
			if (verb.equals("tap")) click(v);
			else v.performLongClick();
		} else {
			throw new IllegalArgumentException("unknown action " + verb);
		}
		settle(500);
	}

	/** The other app's picker hands back the files, as content the app may read. */
	private void pick(String[] paths) throws Exception {
		if (outside == null) throw new IllegalStateException("no picker is open");
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "picked");
		dir.mkdirs();
		Intent data = new Intent();
		android.content.ClipData clip = null;
		for (String path : paths) {
			File copy = new File(dir, new File(path).getName());
			java.nio.file.Files.copy(new File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", copy);
			if (data.getData() == null) data.setData(uri);
			if (clip == null) clip = android.content.ClipData.newRawUri(copy.getName(), uri);
			else clip.addItem(new android.content.ClipData.Item(uri));
		}
		if (paths.length > 1) data.setClipData(clip);
		data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Shadows.shadowOf(outsideFor).receiveResult(outside.intent, Activity.RESULT_OK, data);
		outside = null;
	}

	/** Clicks a view; a row of a list is clicked as the list's item. */
	private void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			ViewParent p = c.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (c.hasOnClickListeners() || c.isClickable()) {
				c.setPressed(true);
				c.performClick();
				c.setPressed(false);
				return;
			}
		}
		v.performClick();
	}

	/** Runs the main looper, its clock keeping pace, and lets background threads post back, for ms milliseconds. */
	private void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			if (top() != null) scrolls(top().getWindow().getDecorView());
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			follow();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
		follow();
	}

	/** Lets sliding views (a drawer opening) move on: without drawing, nothing calls computeScroll. */
	private static void scrolls(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrolls(((ViewGroup) v).getChildAt(i));
	}

	/** Opens activities the current one started, and closes finished ones, handing back results. */
	private void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boolean changed = true;
		while (changed) {
			changed = false;
			Activity a = top();
			ShadowActivity.IntentForResult forResult = a == null ? null : Shadows.shadowOf(a).getNextStartedActivityForResult();
			// a start for a result is recorded in both lists: take it from both
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (forResult != null) next = forResult.intent;
			if (next != null && next.getComponent() != null && isOurs(next)) {
				if (next.getFlags() != 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
					for (ActivityController<? extends Activity> c : stack) c.pause().stop().destroy();
					stack.clear();
					requestCodes.clear();
				}
				start(next, forResult != null ? forResult.requestCode : -1);
				changed = true;
			} else if (next != null) {
				System.out.println("  (starts outside activity: " + next + ")");
				if (forResult != null) {
					outside = forResult;
					outsideFor = a;
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity f = stack.get(i).get();
				if (!f.isFinishing()) continue;
				ActivityController<? extends Activity> c = stack.remove(i);
				int rc = requestCodes.remove(i);
				c.pause().stop().destroy();
				if (rc >= 0 && i > 0) {
					ShadowActivity sf = Shadows.shadowOf(f);
					Shadows.shadowOf(stack.get(i - 1).get()).callOnActivityResult(rc, sf.getResultCode(), sf.getResultIntent());
				}
				if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
				changed = true;
			}
		}
	}

	private boolean isOurs(Intent i) {
		return RuntimeEnvironment.getApplication().getPackageName().equals(i.getComponent().getPackageName());
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
		return id;
	}

	private View find(String key) {
		Dialog d = dialog();
		List<View> roots = new ArrayList<>();
		if (d != null) roots.add(d.getWindow().getDecorView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		int id = id(key);
		for (View r : roots) {
			View v = id != 0 ? r.findViewById(id) : null;
			if (v != null && v.isShown()) return v;
			v = byText(r, key);
			if (v != null) return v;
		}
		return null;
	}

	private View byText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
		if (v instanceof EditText && ((EditText) v).getHint() != null && text.equalsIgnoreCase(((EditText) v).getHint().toString())) return v;
		if (v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private void show(String what) {
		Activity a = top();
		System.out.println("== " + (a == null ? "(no activity)" : a.getClass().getName() + " \"" + a.getTitle() + "\""));
		if (a != null) dump(a.getWindow().getDecorView(), "  ");
		Dialog d = dialog();
		if (d != null) {
			System.out.println("  -- dialog");
			dump(d.getWindow().getDecorView(), "    ");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) System.out.println("  -- toast: " + toast);
		lastToast = toast;
		png(d != null ? d.getWindow().getDecorView() : a == null ? null : a.getWindow().getDecorView());
	}

	private void png(View v) {
		String dir = System.getProperty("launch.png");
		if (dir == null || v == null || v.getWidth() == 0) return;
		try {
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			new File(dir).mkdirs();
			try (OutputStream o = new FileOutputStream(new File(dir, String.format("step%02d.png", step++)))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		} catch (Throwable t) {
			System.out.println("  (no PNG: " + t + ")");
		}
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = "#" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = "#" + v.getId();
			}
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) s.append(" \"").append(t.getText()).append('"');
			else if (t.getHint() != null && v instanceof EditText) s.append(" hint \"").append(t.getHint()).append('"');
		}
		if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
		if (!v.isEnabled()) s.append(" [disabled]");
		if (s.length() > 0 || (!id.isEmpty() && !(v instanceof ViewGroup) && !id.startsWith("#action_bar")
				&& !id.startsWith("#content") && !id.startsWith("#decor"))) {
			System.out.println(indent + v.getClass().getSimpleName() + id + s);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
