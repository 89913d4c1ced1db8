// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.core), not served anywhere: lenient parsing of push data.
package com.cytedor.go2reach.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {
	public static int toInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** The JSON object in s, or null when s is null or not a JSON object. */
	public static JSONObject toJson(String s) {
		if (s == null) {
			return null;
		}
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}
}
