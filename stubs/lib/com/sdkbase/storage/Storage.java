// Stand-in for the Go2Reach SDK base library (com.sdkbase), not served anywhere: the SDK's own preferences, by name.
package com.sdkbase.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
	final SharedPreferences prefs;

	public Storage(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
