// Stand-in for the offer-wall SDK internals (com.cytedor.trade.impl), not served anywhere: the page's JavaScript bridge.
package com.cytedor.trade.impl;

import android.webkit.WebView;

import com.cytedor.trade.TradeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
	private final WebView webView;
	private final TradeActivity activity;

	public JsBridge(WebView webView, TradeActivity activity) {
		this.webView = webView;
		this.activity = activity;
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	/** The page takes no back presses itself, so the activity handles them. */
	public boolean handleBackPressed() {
		return false;
	}
}
