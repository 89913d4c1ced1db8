/*
 * Drives the whole app as a user and the system would, without a device. It sets up the phone
 * through Device and SharedStorage, starts the launcher activity, then replays scripted actions
 * and prints the visible view tree after each. It keeps its own back stack of ActivityControllers,
 * with a parallel list of the request codes each screen owes. follow advances that stack: it
 * starts the activities the app asked for, destroys finished ones and delivers their results,
 * while services runs the services the app started. settle repeatedly idles the main looper, calls
 * follow and services, and sleeps so background threads can post back; every action except wait
 * ends in settle. Views are found by id name or by text, searching a showing dialog before the top
 * screen.
 */
package com.zallenor.asuswebstorage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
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
 *   tapin IN ID|TEXT   click a view inside another: IN is the id of a view or the text of a list row
 *                      (tapin notes.txt icon_menu: the row's menu button); longtapin: long-click it
 *   scroll ID [N]      scroll the list with that id to its end, or to its row N (the first is 1)
 *   swipe ID           pull the refresh layout with that id down
 *   opendrawer         slide the screen's drawer open
 *   broadcast ACTION [KEY=VALUE...]  another part of the system sends this broadcast
 *   share ACTIVITY FILE...  another app shares these files with the app's screen of that class name
 *   type ID TEXT       put TEXT into the field with that id
 *   submit ID          press the keyboard's search/done key in that field
 *   menu ID            choose the options-menu item with that id name
 *   back               press the back key, as the phone does: the dialog in front gets it first, else the screen
 *   pick FILE...       answer the file picker of another app that the screen opened with these files
 *   picktree DIR       answer the system's folder picker with this folder of the phone's shared storage
 *   ls DIR             list the files in this folder of the phone's shared storage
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
	/**
	 * Runs the test without an outside JUnit runner. The first argument, if any, becomes
	 * launch.actions, and failure traces are printed. The exit status is 0 only when the test
	 * passed.
	 */
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (args.length > 0) System.setProperty("launch.actions", args[0]);
		org.junit.runner.Result result = JUnitCore.runClasses(LaunchApp.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Holds the app's screens, oldest first; the last one is the screen shown. requestCodes holds,
	 * at the same index, the code its starter waits on, or -1 when no result is owed, so the two
	 * lists must always change together.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/**
	 * Holds controllers already paused and stopped because another screen covered them. close uses
	 * it to avoid stopping one twice, and follow uses it to restart the screen that comes back on
	 * top.
	 */
	private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
	/**
	 * Holds the last toast text printed, so show prints each toast once rather than after every
	 * later step.
	 */
	private String lastToast;
	/**
	 * Holds a pending start-for-result aimed at another app, with outsideFor as the activity that
	 * made it. pick, picktree and camera answer it and then clear it.
	 */
	private ShadowActivity.IntentForResult outside;
	/** Activities of other apps that the app started (the camera, the browser, ...), oldest first. */
	public final List<Intent> outsideStarts = new ArrayList<>();
	private Activity outsideFor;
	/**
	 * Counts PNG files for their names; it advances only when a file is written.
	 */
	private int step;
	/**
	 * Holds the services this run created, by class name, alive across starts until the app stops
	 * them.
	 */
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
	/**
	 * Is the start id handed to each onStartCommand; it only grows, so ids are unique within the
	 * run.
	 */
	private int serviceStarts;
	/**
	 * Is the id of the widget placeWidget created; 0 means none, which tapwidget and show check.
	 */
	private int widgetId;
	/**
	 * Holds the most recently started activity, even after it is destroyed, because follow reads
	 * the shared list of starts through its shadow.
	 */
	private Activity last;
	/**
	 * Records whether the device media store is installed, so photo installs it only once.
	 */
	private boolean mediaStore;

	@Test
	public void launch() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			run();
		} finally {
			// The server is stopped in finally, so a run that throws still ends it.
			server.stop();
		}
	}

	private void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Services, permissions, the camera and shared storage are set up before the first screen
		// starts, because its onCreate may bind or check them.
		Device.wireServices(app);
		Device.grantPermissions(app);
		Device.installCamera(app);
		SharedStorage.install();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent, -1);
		// 1500 ms lets the first screen's startup work, and any screens it starts, happen before
		// the first print.
		settle(1500);
		show("start");
		String actions = System.getProperty("launch.actions");
		if (actions == null || actions.isEmpty()) return;
		// "-" reads actions from standard input; any other value names a file. Lines are read
		// until the end of the stream.
		BufferedReader in = actions.equals("-") ? new BufferedReader(new InputStreamReader(System.in))
				: new BufferedReader(new FileReader(actions));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			// A failing action is printed and the screen is still shown, so one bad step does not
			// end the script.
			try {
				act(line);
			} catch (RuntimeException e) {
				System.out.println("  !! " + e);
			}
			show(line);
		}
	}

	public Activity top() {
		// Returns null once the stack is empty.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Starts an activity over the current one, which pauses first and stops once the new one shows. */
	public void start(Intent intent, int requestCode) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must be explicit.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// A finishing or already stopped screen is not paused or stopped again.
		if (prev != null && (prev.get().isFinishing() || stopped.contains(prev))) prev = null;
		if (prev != null) prev.pause();
		// setup takes the new screen through create, start, post-create, resume and visible before
		// the previous one is stopped.
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		last = top();
		// A code of -1 means no result is owed. follow delivers a result to the screen below only
		// for a code of 0 or more.
		requestCodes.add(requestCode);
		if (prev != null) {
			prev.stop();
			stopped.add(prev);
			// a screen kept out of the history ends once another covers it
			if ((prev.get().getPackageManager().resolveActivity(prev.get().getIntent(), 0).activityInfo.flags
					& android.content.pm.ActivityInfo.FLAG_NO_HISTORY) != 0) prev.get().finish();
		}
	}

	private void close(ActivityController<? extends Activity> c) {
		// A destroyed screen is left alone, so closing one twice does nothing more. A screen still
		// in stopped is removed from the set and destroyed without a second pause and stop.
		if (c.get().isDestroyed()) return;
		if (!stopped.remove(c)) c.pause().stop();
		c.destroy();
	}

	private void act(String line) throws Exception {
		// Splits the line into at most three words: the verb, the first argument and the rest, so
		// typed text keeps its spaces. For example, "type search my file" gives {type, search, my
		// file}.
		String[] w = line.split("\\s+", 3);
		String verb = w[0];
		// For example, in tapin "Big notes.txt" icon_menu, open and end are the two quotes, so w
		// becomes {tapin, Big notes.txt, icon_menu}.
		if (w.length > 1 && w[1].startsWith("\"")) { // a first argument with spaces, in quotes
			int open = line.indexOf('"'), end = line.indexOf('"', open + 1);
			w = new String[] {verb, line.substring(open + 1, end), line.substring(end + 1).trim()};
		}
		// Only a last argument that both starts and ends with a quote loses its quotes: type note
		// "a b" types a b.
		if (w.length > 2 && w[2].matches("\".*\"")) w[2] = w[2].substring(1, w[2].length() - 1); // a quoted last argument
		if (verb.equals("wait")) {
			// wait returns before the settle(500) at the end, so it settles only for the time
			// asked, 3000 ms without a number.
			settle(w.length > 1 ? Long.parseLong(w[1]) : 3000);
			return;
		}
		if (verb.equals("relaunch")) {
			// Every screen is destroyed and both lists are emptied. The launcher intent then
			// starts with no result owed; services and the widget are kept.
			for (ActivityController<? extends Activity> c : stack) close(c);
			stack.clear();
			requestCodes.clear();
			Application app = RuntimeEnvironment.getApplication();
			start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		} else if (verb.equals("back")) {
			// A showing dialog takes the key ahead of the screen. Both the down and the up events
			// are sent.
			android.view.Window.Callback front = dialog() != null ? dialog() : top();
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (verb.equals("submit")) {
			((TextView) find(w[1])).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		} else if (verb.equals("pick")) {
			// The raw rest of the line is used, so any number of paths can follow.
			pick(line.substring(verb.length()).trim().split("\\s+"));
		} else if (verb.equals("picktree")) {
			if (outside == null) throw new IllegalStateException("no picker is open");
			// The result carries read, write and persistable grants on the tree Uri from
			// SharedStorage.tree.
			Intent data = new Intent().setData(SharedStorage.tree(w[1])).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			// receiveResult delivers the answer to the activity that asked, matched by the intent
			// it started.
			Shadows.shadowOf(outsideFor).receiveResult(outside.intent, Activity.RESULT_OK, data);
			outside = null;
		} else if (verb.equals("ls")) {
			// With no argument, the root of external storage is listed. list gives null for a
			// missing folder, which prints as (none).
			File dir = new File(android.os.Environment.getExternalStorageDirectory(), w.length > 1 ? w[1] : "");
			String[] names = dir.list();
			System.out.println("  " + dir + ": " + (names == null ? "(none)" : String.join(", ", names)));
		} else if (verb.equals("menu")) {
			// The item id is resolved by name through id, which tries the app's ids before the
			// platform's.
			Shadows.shadowOf(top()).clickMenuItem(id(w[1]));
		} else if (verb.equals("type")) {
			// With field set, find prefers an EditText matched by its hint or text over a label
			// with the same text.
			View v = find(w[1], true);
			((EditText) v).setText(w.length > 2 ? w[2] : "");
		} else if (verb.equals("notification")) {
			android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// With no argument, every posted notification is listed as title / text. Otherwise,
			// the content intent of the first one whose text contains the argument and that has a
			// content intent is sent, as a tap would.
			String want = line.substring(verb.length()).trim();
			for (android.app.Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
				String text = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
				if (want.isEmpty()) System.out.println("  notification: " + text);
				else if (text.contains(want) && n.contentIntent != null) {
					n.contentIntent.send();
					break;
				}
			}
		} else if (verb.equals("tap") || verb.equals("longtap") || verb.equals("tapin") || verb.equals("longtapin")) {
			View v;
			// For tapin and longtapin, w[1] names the container and w[2] names the target inside
			// it.
			if (verb.endsWith("in")) {
				View in = find(w[1]);
				// A container found by text rather than by id is widened to its list row, so a
				// row's text leads to sibling views such as its menu button.
				if (in != null && id(w[1]) == 0) in = row(in);
				// The target is looked up by id inside the container when w[2] is an id name, and
				// by text otherwise.
				v = in == null || w.length < 3 ? null : id(w[2]) != 0 ? in.findViewById(id(w[2])) : byText(in, w[2]);
			} else {
				// tap takes the whole rest of the line, so text with spaces needs no quotes; any
				// surrounding quotes are dropped.
				v = find(line.substring(verb.length()).trim().replaceAll("^\"(.*)\"$", "$1"));
			}
			if (v == null) throw new IllegalArgumentException("no such view");
			if (verb.startsWith("tap")) click(v);
			else longClick(v);
		} else if (verb.equals("scroll")) {
			View v = find(w[1]);
			if (v instanceof androidx.recyclerview.widget.RecyclerView) {
				androidx.recyclerview.widget.RecyclerView r = (androidx.recyclerview.widget.RecyclerView) v;
				// The script counts rows from 1 and the list counts from 0, so "scroll files 3"
				// goes to position 2. Without a number, the list goes to its last item.
				r.scrollToPosition(w.length > 2 ? Integer.parseInt(w[2]) - 1 : r.getAdapter().getItemCount() - 1);
				// The one-pixel scroll afterwards makes the RecyclerView call its scroll
				// listeners.
				r.scrollBy(0, 1);
			} else {
				android.widget.AbsListView l = (android.widget.AbsListView) v;
				// Any other list must be an AbsListView, and the same 1-based rule applies.
				l.setSelection(w.length > 2 ? Integer.parseInt(w[2]) - 1 : l.getCount() - 1);
			}
		} else if (verb.equals("swipe")) {
			androidx.swiperefreshlayout.widget.SwipeRefreshLayout r = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) find(w[1]);
			// The refresh listener is read through reflection from SwipeRefreshLayout's private
			// mListener. setRefreshing(true) runs first, so the spinner shows as it would after a
			// real pull.
			java.lang.reflect.Field f = r.getClass().getDeclaredField("mListener");
			f.setAccessible(true);
			r.setRefreshing(true);
			((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(r)).onRefresh();
		} else if (verb.equals("opendrawer")) {
			// The first DrawerLayout found depth-first in the top screen is opened from the start
			// edge. settle's scrolls then lets the slide finish.
			androidx.drawerlayout.widget.DrawerLayout d = drawer(top().getWindow().getDecorView());
			d.openDrawer(androidx.core.view.GravityCompat.START);
		} else if (verb.equals("broadcast")) {
			Intent i = new Intent(w[1]);
			// Every word containing "=" after its first character becomes a string extra, split at
			// the first "=". For example, "broadcast X a=b=c" puts a with value b=c; values cannot
			// contain spaces.
			for (String kv : line.split("\\s+")) {
				int eq = kv.indexOf('=');
				if (eq > 0) i.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
			}
			RuntimeEnvironment.getApplication().sendBroadcast(i);
		} else if (verb.equals("share")) {
			// The activity is given by its simple class name, followed by one or more paths.
			share(w[1], w[2].split("\\s+"));
		} else if (verb.equals("widget")) {
			placeWidget(w[1]);
		} else if (verb.equals("tapwidget")) {
			// The target is found by id name within the widget's current view; text is not
			// searched.
			View v = widgetId == 0 ? null : Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
					.getViewFor(widgetId).findViewById(id(w[1]));
			if (v == null) throw new IllegalArgumentException("no such view in the widget");
			v.performClick();
		} else if (verb.equals("photo")) {
			Application app = RuntimeEnvironment.getApplication();
			// The device media store is set up on the first photo only.
			if (!mediaStore) com.zallenor.asuswebstorage.capture.DeviceMediaStore.install(app);
			mediaStore = true;
			// The photo is added under the file's own name, with its bytes read in full.
			com.zallenor.asuswebstorage.capture.DeviceMediaStore.addPhoto(app, new File(w[1]).getName(), java.nio.file.Files.readAllBytes(new File(w[1]).toPath()));
		} else if (verb.equals("network")) {
			Application app = RuntimeEnvironment.getApplication();
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			// "wifi" selects a wifi network, "none" removes the active network, and any other word
			// gives a mobile connection. A connectivity broadcast then tells the app.
			int type = w[1].equals("wifi") ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE;
			Shadows.shadowOf(cm).setActiveNetworkInfo(w[1].equals("none") ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (verb.equals("camera")) {
			if (outside == null) throw new IllegalStateException("no camera is open");
			// If the camera request named an output Uri, the given file's bytes are written there
			// through the content resolver. The result intent is empty either way.
			android.net.Uri out = outside.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			if (out != null) {
				try (OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
					java.nio.file.Files.copy(new File(w[1]).toPath(), o);
				}
			}
			Shadows.shadowOf(outsideFor).receiveResult(outside.intent, Activity.RESULT_OK, new Intent());
			outside = null;
		} else if (verb.equals("link")) {
			Application app = RuntimeEnvironment.getApplication();
			// With no argument, the first clipboard item's text is taken as the link.
			String url = w.length > 1 ? w[1] : ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
					.getPrimaryClip().getItemAt(0).getText().toString(); // the link the user copied
			System.out.println("  link: " + url);
			Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
			// Only a browsable VIEW handler in this app's own package is kept; with several, the
			// last one wins.
			for (android.content.pm.ResolveInfo r : app.getPackageManager().queryIntentActivities(i, 0)) {
				if (r.activityInfo.packageName.equals(app.getPackageName())) i.setClassName(app, r.activityInfo.name);
			}
			if (i.getComponent() == null) throw new IllegalArgumentException("no screen of the app opens " + url);
			start(i, -1);
		} else if (verb.equals("addaccount")) {
			addAccount();
		} else if (verb.equals("alarm")) {
			android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
			android.app.PendingIntent due = null;
			for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(am).getScheduledAlarms()) {
				Intent i = a.operation == null ? null : Shadows.shadowOf(a.operation).getSavedIntent();
				// An alarm matches when no name is given, or when its saved intent's component
				// class ends with ".NAME", or when its action equals NAME. Alarms without a
				// PendingIntent are passed over.
				if (i == null || (w.length > 1 && !(i.getComponent() != null && i.getComponent().getClassName().endsWith("." + w[1])) && !w[1].equals(i.getAction()))) continue;
				due = a.operation;
				// A one-shot alarm is cancelled as it fires; a repeating one stays set.
				if (a.interval == 0) am.cancel(due);
				break;
			}
			if (due == null) throw new IllegalStateException("no such alarm is set");
			// Whatever the PendingIntent starts is carried out by the closing settle, through
			// follow and services.
			due.send();
		} else {
			throw new IllegalArgumentException("unknown action " + verb);
		}
		// Every action except wait ends with half a second of settling, so starts, results and
		// posted work appear in the next print.
		settle(500);
	}

	/** The other app's picker hands back the files, as content the app may read. */
	private void pick(String[] paths) throws Exception {
		if (outside == null) throw new IllegalStateException("no picker is open");
		Application app = RuntimeEnvironment.getApplication();
		// Files are copied into the cache folder picked, replacing same-named ones, and handed
		// over as content Uris from the app's FileProvider.
		File dir = new File(app.getCacheDir(), "picked");
		dir.mkdirs();
		Intent data = new Intent();
		android.content.ClipData clip = null;
		for (String path : paths) {
			File copy = new File(dir, new File(path).getName());
			java.nio.file.Files.copy(new File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			// The authority is the package name plus ".fileProvider", which must match a provider
			// the app declares.
			android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", copy);
			// The first file's Uri becomes the data. ClipData is attached only when two or more
			// files are given.
			if (data.getData() == null) data.setData(uri);
			if (clip == null) clip = android.content.ClipData.newRawUri(copy.getName(), uri);
			else clip.addItem(new android.content.ClipData.Item(uri));
		}
		if (paths.length > 1) data.setClipData(clip);
		data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Shadows.shadowOf(outsideFor).receiveResult(outside.intent, Activity.RESULT_OK, data);
		outside = null;
	}

	/** Another app shares files with one of the app's screens, as content it may read. */
	private void share(String activity, String[] paths) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<android.net.Uri> uris = new ArrayList<>();
		for (String path : paths) uris.add(content(path));
		// The type comes only from the first path's extension, with application/octet-stream when
		// it is unknown, so every file is sent under that one type.
		String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(paths[0]);
		String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		// A single file goes as ACTION_SEND with one EXTRA_STREAM; several go as
		// ACTION_SEND_MULTIPLE with a list.
		Intent i = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		i.setType(type == null ? "application/octet-stream" : type);
		if (uris.size() > 1) i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		else i.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		for (android.content.pm.ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
			// The activity is matched by class-name suffix; when several match, the last one wins.
			if (a.name.endsWith("." + activity)) i.setClassName(app, a.name);
		}
		if (i.getComponent() == null) throw new IllegalArgumentException("no activity " + activity);
		start(i, -1);
	}

	/** A local file that another app hands over as content: a copy in the phone's shared storage (Documents). */
	private android.net.Uri content(String path) throws Exception {
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Documents");
		dir.mkdirs();
		File copy = new File(dir, new File(path).getName());
		java.nio.file.Files.copy(new File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The app receives the Uri that SharedStorage.document gives for the copy under Documents.
		return SharedStorage.document(copy);
	}

	private static androidx.drawerlayout.widget.DrawerLayout drawer(View v) {
		// Searches depth-first and returns the first DrawerLayout found, or null.
		if (v instanceof androidx.drawerlayout.widget.DrawerLayout) return (androidx.drawerlayout.widget.DrawerLayout) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				androidx.drawerlayout.widget.DrawerLayout d = drawer(((ViewGroup) v).getChildAt(i));
				if (d != null) return d;
			}
		}
		return null;
	}

	/** The row of a list that holds the view, or the view itself outside lists. */
	private static View row(View v) {
		// Climbs until it reaches a view whose parent is an AdapterView or RecyclerView, and
		// returns that child, the row. If the top is reached without one, the view itself is
		// returned.
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView || c.getParent() instanceof androidx.recyclerview.widget.RecyclerView) return c;
		}
		return v;
	}

	/** Long-clicks a view; a row of a list is long-clicked as the list's item. */
	private void longClick(View v) {
		// Walks up from the view. The first level that is a row of a list with an item long-click
		// listener, or that is long-clickable itself, takes the long click. If none does, the view
		// itself is long-clicked.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			ViewParent p = c.getParent();
			if (p instanceof AdapterView && ((AdapterView<?>) p).getOnItemLongClickListener() != null) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(c);
				list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (c.isLongClickable()) {
				c.performLongClick();
				return;
			}
		}
		v.performLongClick();
	}

	/** Clicks a view; a row of a list is clicked as the list's item. */
	private void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			ViewParent p = c.getParent();
			// Unlike longClick, any AdapterView parent takes the click through performItemClick,
			// even without a listener. A tap on a non-clickable label inside a row therefore
			// becomes an item click.
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (c.hasOnClickListeners() || c.isClickable()) {
				// The view is marked pressed around the click, as during a real touch.
				c.setPressed(true);
				c.performClick();
				c.setPressed(false);
				return;
			}
		}
		// With no clickable level found, the view's own performClick still runs.
		v.performClick();
	}

	/** Runs the main looper, its clock keeping pace, and lets background threads post back, for ms milliseconds. */
	private void settle(long ms) throws Exception {
		// Works in 50 ms slices of wall time, each advancing the looper clock by the same 50 ms,
		// so delayed posts run on time while other threads get real time. For example, settle(500)
		// makes about ten passes.
		long end = System.currentTimeMillis() + ms;
		do {
			// computeScroll is called by hand on each pass so sliding views keep moving.
			if (top() != null) scrolls(top().getWindow().getDecorView());
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			follow();
			services();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		// A final idle and follow pick up whatever threads posted during the last sleep.
		ShadowLooper.idleMainLooper();
		follow();
	}

	/** Places the app's widget of that provider on the home screen, as the launcher does: its configure screen opens first. */
	private void placeWidget(String provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This namespace is used to read the provider XML's android: attributes.
		String ns = "http://schemas.android.com/apk/res/android";
		for (android.content.pm.ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_RECEIVERS | android.content.pm.PackageManager.GET_META_DATA).receivers) {
			if (!r.name.endsWith("." + provider) || r.metaData == null) continue;
			// The provider XML comes from the receiver's appwidget-provider meta-data. Parsing
			// skips to the first start tag, the root element that carries configure and
			// initialLayout.
			android.content.res.XmlResourceParser x = app.getResources().getXml(r.metaData.getInt(android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			while (x.next() != org.xmlpull.v1.XmlPullParser.START_TAG) continue;
			String configure = x.getAttributeValue(ns, "configure");
			// The widget is created from the initial layout, or 0 when none is given. Its id
			// replaces any earlier widget's id for show and tapwidget.
			widgetId = Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).createWidget(
					Class.forName(r.name).asSubclass(android.appwidget.AppWidgetProvider.class), x.getAttributeResourceValue(ns, "initialLayout", 0));
			// A provider that names a configure activity gets it started with the widget id.
			if (configure != null) start(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
					.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId), -1);
			return;
		}
		throw new IllegalArgumentException("no widget " + provider);
	}

	/** The phone's account settings add the app's account: they bind its authenticator and open the screen it hands back. */
	private void addAccount() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// an installed app is signed, and the system's account manager holds this permission
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new android.content.pm.Signature[] {new android.content.pm.Signature("0a0b0c")};
		Shadows.shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
		Intent bind = new Intent(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
		// The first service of the app that answers the authenticator intent is built and bound
		// directly. Its binder is wrapped as an IAccountAuthenticator.
		String name = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
		bind.setClassName(app, name);
		android.accounts.IAccountAuthenticator authenticator = android.accounts.IAccountAuthenticator.Stub.asInterface(
				Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), bind).create().get().onBind(bind));
		// The single-slot array lets the anonymous response hand the screen intent back out.
		Intent[] screen = new Intent[1];
		// The account type comes from the app's account_type string. The screen opens only if
		// onResult has run with a KEY_INTENT by the time addAccount returns; a result without one
		// prints the added account's name.
		authenticator.addAccount(new android.accounts.IAccountAuthenticatorResponse.Stub() {
			public void onResult(android.os.Bundle value) {
				screen[0] = value.getParcelable(android.accounts.AccountManager.KEY_INTENT);
				if (screen[0] == null) System.out.println("  account settings: added " + value.getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
				System.out.println("  account settings: error " + code + " " + message);
			}
		}, app.getString(app.getResources().getIdentifier("account_type", "string", app.getPackageName())), null, null, new android.os.Bundle());
		if (screen[0] != null) start(screen[0], -1);
	}

	/** Runs the services the app started and ends those it stopped, as the system does. */
	private void services() throws Exception {
		org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent i;
		// Stops are handled before starts. A service both stopped and started since the last pass
		// is therefore destroyed and then created anew.
		while ((i = app.getNextStoppedService()) != null) {
			org.robolectric.android.controller.ServiceController<?> c = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
			if (c != null) c.destroy();
		}
		while ((i = app.getNextStartedService()) != null) {
			// Starts that are implicit or that resolve to no declared service are dropped.
			if (i.getComponent() == null || RuntimeEnvironment.getApplication().getPackageManager().resolveService(i, 0) == null) continue; // not on this phone
			String name = i.getComponent().getClassName();
			org.robolectric.android.controller.ServiceController<?> c = services.get(name);
			try {
				// A service is created once and kept in services. Later starts only call
				// onStartCommand with the next start id.
				if (c == null) services.put(name, c = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create());
				c.withIntent(i).startCommand(0, ++serviceStarts);
			} catch (RuntimeException e) {
				System.out.println("  !! service " + name + ": " + e);
			}
		}
	}

	/** Lets sliding views (a drawer opening) move on: without drawing, nothing calls computeScroll. */
	private static void scrolls(View v) {
		v.computeScroll();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrolls(((ViewGroup) v).getChildAt(i));
	}

	/** Opens activities the current one started, and closes finished ones, handing back results (the tests' screens go through it too). */
	public void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Repeats until a pass changes nothing, since starting or finishing one screen can make
		// another start or finish.
		boolean changed = true;
		while (changed) {
			changed = false;
			Activity a = top();
			// the list is the instrumentation's: read it through the last activity even when none is left
			ShadowActivity.IntentForResult forResult = last == null ? null : Shadows.shadowOf(last).getNextStartedActivityForResult();
			// a start for a result is recorded in both lists: take it from both
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			// A start for a result is taken from the for-result list so that its request code is
			// known. Otherwise the plain start is used.
			if (forResult != null) next = forResult.intent;
			// Only explicit starts of this app's activities are run. Anything else is recorded as
			// another app's start.
			if (next != null && next.getComponent() != null && isOurs(next)) {
				// CLEAR_TASK closes and drops every screen before the new one starts.
				if (next.getFlags() != 0 && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
					for (ActivityController<? extends Activity> c : stack) close(c);
					stack.clear();
					requestCodes.clear();
				}
				int rc = forResult != null ? forResult.requestCode : -1;
				// a forwarded start takes over the result its starter owes, which then owes none
				if ((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && !stack.isEmpty()) rc = requestCodes.set(requestCodes.size() - 1, -1);
				start(next, rc);
				changed = true;
			} else if (next != null) {
				System.out.println("  (starts outside activity: " + next + ")");
				outsideStarts.add(next);
				if (forResult != null) {
					// Only a start for a result is kept as pending, with the screen that made it;
					// a newer one replaces an older one.
					outside = forResult;
					outsideFor = a;
				}
			}
			// Scans from the top down, so each removal leaves the lower indexes valid.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity f = stack.get(i).get();
				if (!f.isFinishing()) continue;
				ActivityController<? extends Activity> c = stack.remove(i);
				int rc = requestCodes.remove(i);
				close(c);
				// The result goes to the screen just below the finished one, and only when a code
				// was owed and such a screen exists.
				if (rc >= 0 && i > 0) {
					ShadowActivity sf = Shadows.shadowOf(f);
					Shadows.shadowOf(stack.get(i - 1).get()).callOnActivityResult(rc, sf.getResultCode(), sf.getResultIntent());
				}
				// If the removed screen was on top and the one now shown had been stopped, that
				// screen is restarted and resumed.
				if (i == stack.size() && i > 0 && stopped.remove(stack.get(i - 1))) stack.get(i - 1).restart().resume();
				changed = true;
			}
		}
	}

	private boolean isOurs(Intent i) {
		// Callers have already checked that the component is not null.
		return RuntimeEnvironment.getApplication().getPackageName().equals(i.getComponent().getPackageName());
	}

	private Dialog dialog() {
		// Only the latest dialog counts, and only while it is showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		// The name is tried as an app id, then as a platform id. A result of 0 means it is not an
		// id, and callers then search by text.
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
		return id;
	}

	private View find(String key) {
		return find(key, false);
	}

	/** The view with that id or text; a field wants an input field (by its hint or text) over a label. */
	private View find(String key, boolean field) {
		// Roots are searched in order: a showing dialog, then the top screen. An id match must
		// also be shown, otherwise text is tried within that same root.
		Dialog d = dialog();
		List<View> roots = new ArrayList<>();
		if (d != null) roots.add(d.getWindow().getDecorView());
		if (top() != null) roots.add(top().getWindow().getDecorView());
		int id = id(key);
		for (View r : roots) {
			View v = id != 0 ? r.findViewById(id) : null;
			if (v != null && v.isShown()) return v;
			v = byText(r, key, field);
			if (v != null) return v;
		}
		// A field search that finds nothing falls back to an ordinary search, so a label can still
		// match.
		return field ? find(key, false) : null;
	}

	private View byText(View v, String text) {
		return byText(v, text, false);
	}

	/** Visible text first; a content description only when no text matches. */
	private View byText(View v, String text, boolean field) {
		View f = byText(v, text, field, false);
		// Two full passes are made, so matching text anywhere beats a content description that
		// appears earlier in the tree.
		return f != null ? f : byText(v, text, field, true);
	}

	private View byText(View v, String text, boolean field, boolean description) {
		// Hidden views, and everything under them, are skipped.
		if (!v.isShown()) return null;
		// An EditText's hint matches ahead of its text. Comparisons ignore case; shown text is
		// trimmed, but hints and descriptions are not.
		if (!description && v instanceof EditText && ((EditText) v).getHint() != null && text.equalsIgnoreCase(((EditText) v).getHint().toString())) return v;
		if (!field || v instanceof EditText) { // a field is not looked for among labels
			if (!description && v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
			if (description && v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString())) return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text, field, description);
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
		if (widgetId != 0) {
			System.out.println("  -- widget");
			dump(Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId), "    ");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// The latest toast is printed only when its text differs from the last one seen, so the
		// same text twice in a row prints once.
		if (toast != null && !toast.equals(lastToast)) System.out.println("  -- toast: " + toast);
		lastToast = toast;
		// The PNG shows a showing dialog in preference to the screen.
		png(d != null ? d.getWindow().getDecorView() : a == null ? null : a.getWindow().getDecorView());
	}

	private void png(View v) {
		String dir = System.getProperty("launch.png");
		// Nothing is saved without launch.png, or before the view has a width from layout.
		if (dir == null || v == null || v.getWidth() == 0) return;
		try {
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			new File(dir).mkdirs();
			// Files are named step00.png, step01.png and so on, in the order they are written.
			try (OutputStream o = new FileOutputStream(new File(dir, String.format("step%02d.png", step++)))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		} catch (Throwable t) {
			System.out.println("  (no PNG: " + t + ")");
		}
	}

	private static void dump(View v, String indent) {
		// A view that is not VISIBLE is left out together with its children.
		if (v.getVisibility() != View.VISIBLE) return;
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				// An id with no resource entry name prints as its number.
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
		boolean list = v instanceof AdapterView || v instanceof androidx.recyclerview.widget.RecyclerView
				|| v instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
		// A view is printed when it shows text, a hint, a check state or is disabled. It is also
		// printed when it has an id and is a leaf or a list, except for the decor, content and
		// action-bar containers. Children are visited at the same indent, so the output is flat.
		if (s.length() > 0 || (!id.isEmpty() && (list || !(v instanceof ViewGroup)) && !id.startsWith("#action_bar")
				&& !id.startsWith("#content") && !id.startsWith("#decor"))) {
			System.out.println(indent + v.getClass().getSimpleName() + id + s);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
