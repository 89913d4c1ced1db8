/*
 * Converts density-independent pixels to physical pixels by multiplying by the display density;
 * for example, 16 dip at density 2.0 gives 32.0 pixels.
 */
package com.brireria.webstorage.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AndroidUtil {

	/** dip in pixels on this screen (the system's metrics without a context). */
	public static float computeDIPtoPixel(Context context, float dip) {
		Resources resource = (context == null) ? Resources.getSystem() : context.getResources();
		DisplayMetrics dm = resource.getDisplayMetrics();
		return dip * dm.density;
	}
}
