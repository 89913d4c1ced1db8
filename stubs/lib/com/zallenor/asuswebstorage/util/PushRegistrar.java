// Stand-in for push-notification registration: this build has no push service (no messaging SDK,
// no push endpoint in the API), so registering a user only records who asked.
package com.zallenor.asuswebstorage.util;

import android.content.Context;

public class PushRegistrar {
	private static final PushRegistrar instance = new PushRegistrar();
	private String userId;

	public static PushRegistrar getInstance() {
		return instance;
	}

	public void register(Context context, String userId) {
		this.userId = userId;
	}
}
