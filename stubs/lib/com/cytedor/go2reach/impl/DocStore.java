// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.impl), not served anywhere: the push documents (JSON by id) kept in the app's preferences.
package com.cytedor.go2reach.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class DocStore {
	private final SharedPreferences prefs;

	DocStore(Context context) {
		prefs = context.getSharedPreferences("Go2Reach_docs", Context.MODE_PRIVATE);
	}

	public JSONObject load(String id) throws JSONException {
		String json = prefs.getString(id, null);
		return json == null ? null : new JSONObject(json);
	}

	/** A null doc removes the stored one. */
	public void save(String id, JSONObject doc) {
		if (doc == null) {
			prefs.edit().remove(id).commit();
		} else {
			prefs.edit().putString(id, doc.toString()).commit();
		}
	}
}
