package com.zallenor.asuswebstorage.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.AWSToast;
import android.view.MotionEvent;
import android.view.TouchImageView;
import android.view.segmented.SegmentedRadioGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zallenor.asuswebstorage.R;

/** Issue 14: the app's own widgets: pinch-zoom of a photo, the segmented radio choice, the toast. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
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
		return MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(TouchImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void pinchOutZoomsPhoto() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TouchImageView v = new TouchImageView(a);
		v.layout(0, 0, 600, 600);
		v.setImageDrawable(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		float fit = scale(v);
		long t = SystemClock.uptimeMillis();
		// two fingers 200 px apart spread to 500 px
		v.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 200, 300));
		v.onTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 400, 300));
		for (int i = 1; i <= 5; i++) v.onTouchEvent(touch(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 200 - 30 * i, 300, 400 + 30 * i, 300));
		v.onTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 300, 550, 300));
		assertEquals(2f, fit, 0.01f);
		assertTrue("scale " + scale(v), scale(v) > fit * 1.5f);
	}

	@Test
	public void segmentedGroupChecksOneChoice() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SegmentedRadioGroup group = new SegmentedRadioGroup(a);
		RadioButton name = new RadioButton(a), content = new RadioButton(a);
		name.setId(1);
		content.setId(2);
		group.addView(name);
		group.addView(content);
		group.changeButtonsImages();
		a.setContentView(group);
		name.performClick();
		content.performClick();
		assertEquals(2, group.getCheckedRadioButtonId());
		assertTrue(!name.isChecked());
	}

	@Test
	public void toastShowsText() {
		AWSToast.makeText(Robolectric.buildActivity(Activity.class).setup().get(), R.string.msg_create_file_add_to_uploadq, Toast.LENGTH_LONG).show();
		assertTrue(ShadowToast.showedToast(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.msg_create_file_add_to_uploadq)));
	}
}
