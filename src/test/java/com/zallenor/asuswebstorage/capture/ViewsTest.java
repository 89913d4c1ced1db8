/*
 * Checks that a two-finger spread zooms the photo in the file preview. The test signs in and opens
 * My Sync Folder through Screens, taps Photos, opens a photo row's menu and chooses Open. It waits
 * up to ten seconds for the image to load. It then feeds hand-built MotionEvents to the
 * TouchImageView and compares the X scale of its image matrix before and after.
 */
package com.zallenor.asuswebstorage.capture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.SignedIn;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.present.FilePreviewActivity;

import net.obmevia.aws.api.ApiConfig;

/** The app's own widgets: pinch-zoom of a photo in the preview screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * Builds one finger pointer per x,y pair in xy, with ids in pair order so each finger keeps
	 * its id across events; four floats give n = 2 pointers at pressure and size 1.
	 */
	private static MotionEvent touch(long t, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
			c[i].pressure = 1;
			c[i].size = 1;
		}
		// Down time and event time are both t; the remaining arguments are meta state 0, button
		// state 0, precision 1 and 1, device 0, edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Only the horizontal scale is compared, since the pinch below moves the fingers along x only.
	 */
	private static float scale(TouchImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void pinchOutZoomsPhotoInPreview() throws Exception {
		standin.CloudStandIn server = standin.CloudStandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			ApiConfig cfg = SignedIn.demo(app);
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
			// My Sync Folder, then Photos, then "Open" in sunset.png's menu
			Screens screens = new Screens();
			Activity main = screens.start(new Intent(app, BaseDrawerActivity.class).putExtra("fi.id", cfg.MySyncFolderId)
					.putExtra("fi.display", "My Sync Folder").putExtra("fi.isbackup", "0").putExtra("now_browse_type", -511), -1);
			screens.settle(2500);
			screens.tap("Photos");
			screens.settle(2500);
			View row = Screens.byText(main.getWindow().getDecorView(), "sunset.png");
			while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
			row.findViewById(R.id.icon_menu).performClick();
			screens.settle(500);
			screens.tap("Open");
			screens.settle(1000);
			Activity preview = screens.top();
			assertTrue(String.valueOf(preview), preview instanceof FilePreviewActivity);
			TouchImageView v = (TouchImageView) preview.findViewById(R.id.imgPreview);
			// Up to 100 rounds of a 100 ms settle, stopping as soon as a drawable is set.
			for (int i = 0; i < 100 && v.getDrawable() == null; i++) screens.settle(100);
			assertTrue("no photo shown", v.getDrawable() != null);

			float fit = scale(v);
			float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			// two fingers 200 px apart spread to 500 px
			v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x - 100, y));
			// Putting 1 in the pointer index bits marks the second pointer, index 1, as the one
			// going down.
			v.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y));
			// Each move widens the gap by 2 × 30 = 60 px, so five moves take 200 px to 500 px.
			for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(touch(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, x - 100 - 30 * i, y, x + 100 + 30 * i, y));
			v.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 250, y, x + 250, y));
			// The finger distance grows 2.5-fold, and the check asks only that the scale grow by
			// more than 1.5-fold.
			assertTrue("scale " + fit + " -> " + scale(v), scale(v) > fit * 1.5f);
		} finally {
			server.stop();
		}
	}
}
