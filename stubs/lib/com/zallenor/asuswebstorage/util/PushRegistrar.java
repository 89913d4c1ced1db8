// Stand-in for push-notification registration: this build has no push service (no messaging SDK,
// no push endpoint in the API), so registering a user only logs who asked (tag PushRegistrar).
package com.zallenor.asuswebstorage.util;

import android.content.Context;
import android.util.Log;

public class PushRegistrar {
	private static final PushRegistrar instance = new PushRegistrar();

	public static PushRegistrar getInstance() {
		return instance;
	}

	public void register(Context context, String userId) {
		Log.i("PushRegistrar", "registered " + userId);
	}
}
