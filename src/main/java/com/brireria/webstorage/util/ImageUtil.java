/*
 * Walks the view tree depth first: each background drawable drops its callback, children are
 * visited before their group is emptied, and null views are ignored.
 */
package com.brireria.webstorage.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Frees the images of a screen that is going away: the view tree's backgrounds are unhooked and
 * its children removed, so the bitmaps are not kept alive by the destroyed activity.
 */
public class ImageUtil {

	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Without the callback the drawable no longer holds a reference back to its view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
