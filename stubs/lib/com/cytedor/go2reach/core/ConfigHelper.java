// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.core), not served anywhere: reads a push config value.
package com.cytedor.go2reach.core;

import org.json.JSONObject;

public class ConfigHelper {
	/** The string under key, or null when the config lacks it. */
	public static String getString(JSONObject config, String key) {
		return config.isNull(key) ? null : config.optString(key);
	}
}
