/*
 * Checks the folder home-screen widget from placement to use. Placing the widget starts its
 * configure activity, which opens the folder picker; confirming there labels the widget with the
 * folder name. Tapping the widget goes through WidgetActivity, which starts BaseDrawerActivity
 * with the chosen folder id. The test then opens that folder screen and checks back navigation
 * from a subfolder. A local server and a demo sign-in are set up before the test and stopped after
 * it.
 */
package com.zallenor.asuswebstorage.capture;

import com.zallenor.asuswebstorage.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.appwidget.MainWidgetProvider;
import com.zallenor.asuswebstorage.view.appwidget.WidgetActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.navigate.TargetFolderSelectActivity;

import net.obmevia.aws.api.ApiConfig;

/** The folder widget is given a folder when placed and opens that folder when tapped. */
@RunWith(RobolectricTestRunner.class)
public class FolderWidgetTest {
	private standin.CloudStandIn server;
	private Application app;
	private ApiConfig cfg;

	@Before
	public void signIn() throws Exception {
		server = standin.CloudStandIn.start();
		app = RuntimeEnvironment.getApplication();
		cfg = SignedIn.demo(app);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void placedWidgetOpensItsFolder() throws Exception {
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget binds a new widget id to the provider and inflates the layout, so
		// getViewFor returns the views the provider filled in.
		int widget = wm.createWidget(MainWidgetProvider.class, R.layout.widget_main_layout);
		// the launcher starts the configure activity for the new widget
		Screens screens = new Screens();
		screens.start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget), -1);
		// WidgetActivity opens the folder picker itself; the settle lets it start and load the
		// folder list.
		screens.settle(2000);
		Activity select = screens.top();
		assertTrue(String.valueOf(select), select instanceof TargetFolderSelectActivity);
		// Confirms without tapping any folder, so the picker's starting folder is chosen; the
		// label check below expects MySyncFolder.
		select.findViewById(R.id.btn_select_confirm).performClick();
		screens.settle(500);
		assertEquals("MySyncFolder", ((TextView) wm.getViewFor(widget).findViewById(R.id.widget_text)).getText().toString());

		wm.getViewFor(widget).findViewById(R.id.widget).performClick();
		// The widget's click intent targets WidgetActivity, not the folder screen, and is built
		// and run here by hand.
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetActivity.class.getName(), click.getComponent().getClassName());
		Activity trampoline = org.robolectric.Robolectric.buildActivity(WidgetActivity.class, click).setup().get();
		// WidgetActivity only passes the user on: its started intent carries the folder id as
		// target_folder_id.
		Intent open = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(BaseDrawerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(cfg.MySyncFolderId, open.getStringExtra("target_folder_id"));

		// back from a subfolder returns to the widget's folder; back there closes the screen
		Activity main = screens.start(open, -1);
		screens.settle(2500);
		// Photos is a subfolder of the demo sync folder; opening it puts its name in the action
		// bar title.
		screens.tap("Photos");
		screens.settle(2500);
		assertEquals("Photos", ((androidx.appcompat.app.AppCompatActivity) main).getSupportActionBar().getTitle());
		main.onBackPressed();
		screens.settle(2500);
		// Welcome.txt being listed shows the widget's folder is back on screen; the next back
		// finishes the activity instead of going further up.
		assertTrue(Screens.byText(main.getWindow().getDecorView(), "Welcome.txt") != null);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
