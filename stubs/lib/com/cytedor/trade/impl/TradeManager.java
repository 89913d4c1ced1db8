// Stand-in for the offer-wall SDK internals (com.cytedor.trade.impl), not served anywhere. The offer-wall backend is not
// reachable: actions open the offer wall page given in the start options, events are only logged.
package com.cytedor.trade.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cytedor.trade.ICallback;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;
import com.tradebase.util.Logger;

import org.json.JSONObject;

public class TradeManager {
	private static TradeManager instance;

	public String channel;
	private Context context;
	private Activity activity;
	private Bundle options;
	private final EventStore eventStore = new EventStore();

	public TradeManager() {
		instance = this;
	}

	public static TradeManager getInstance() {
		return instance;
	}

	public void start(Application application, Bundle options) {
		this.context = application;
		this.options = options;
		this.channel = options.getString(TradeService.PARAM_CHANNEL);
	}

	public boolean isRunning() {
		return context != null;
	}

	public Context getContext() {
		return context;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Opens the offer wall; the callback gets 0 once the page is started. */
	public void execute(String action, ICallback callback, Bundle actionOptions) {
		Logger.debug("execute " + action);
		Intent intent = new Intent(context, TradeActivity.class);
		intent.putExtra(TradeActivity.EXTRA_URL, options.getString(TradeService.PARAM_TRENDMICRO_OFFERWALL_BASE_URL));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (callback != null) {
			callback.call(0);
		}
	}

	public void reportAppEvent(String appPackage, String offerId, int event) {
		Logger.debug("app event " + event + " : " + appPackage);
	}

	public EventStore getEventStore() {
		return eventStore;
	}

	public void copyToClipboard(String text, String successMessage) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		if (successMessage != null) {
			Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/** Nothing to reload: the offer data lives on the unreachable backend. */
	public void refresh(boolean force, ICallback callback, Bundle refreshOptions) {
	}

	/** The SDK's record of events: kept in memory only. */
	public static class EventStore {
		private int count;

		public int recordEvent(String id, JSONObject event) {
			return ++count;
		}
	}
}
