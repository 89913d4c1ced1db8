package com.cytedor.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cytedor.trade.impl.JsBridge;
import com.cytedor.trade.impl.TradeManager;
import com.tradebase.util.AppUtils;
import com.tradebase.util.Logger;

import java.net.URLDecoder;

import org.json.JSONObject;

public class TradeActivity extends Activity {	
	
	public static final String EXTRA_URL = "Url";
	public static final String EXTRA_LOADING_TITLE = "LoadingTitle";
	public static final String EXTRA_LOADING_MESSAGE = "LoadingMessage";
	/**
	 * URL prefixes matched with startsWith in shouldOverrideUrlLoading.
	 */
	public static final String ACTION_MARKET = "market://";
	public static final String ACTION_SETCOMMAND = "setcommand://";
	public static final String ACTION_SETRESULT = "setresult://";
	public static final String RESULT_PREFIX = "result://";
	public static final String RESULT_CLOSE = RESULT_PREFIX+"close";
	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_ERROR = "error";
	private WebView webView = null;
	ProgressDialog loadingDialog = null;
	private JsBridge jsBridge = null;

	private boolean finishing = false;
	
	public void closeActivity() {
		finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final TradeManager tradeManager = TradeManager.getInstance();
		final TradeActivity activity = this;
		tradeManager.setActivity(this);
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The result looks like "<default UA> (CHANNEL/x; PACKAGEID/com.example.app; APPVER/1.0)",
		// so every page request carries these three values.
		String ua = webSettings.getUserAgentString();
		String fua = ua;
		fua += " (CHANNEL/"+tradeManager.channel+"";
		fua += "; PACKAGEID/"+tradeManager.getContext().getPackageName()+"";
		fua += "; APPVER/"+AppUtils.getAppVersion(tradeManager.getContext())+")";
		Logger.debug("webview ua : "+fua);
		webSettings.setUserAgentString(fua);
		// The bridge receives both the WebView and this activity, so scripts can act on either.
		jsBridge = new JsBridge(webView, activity);
        // Page scripts reach the bridge's exposed methods through the global name
        // _JsToAndPluginApi.
        webView.addJavascriptInterface(jsBridge, "_JsToAndPluginApi");
        // Software rendering applies only above API 11; at 11 and below the branch is skipped.
        if (Build.VERSION.SDK_INT > 11)
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		String url = getIntent().getStringExtra(EXTRA_URL);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(RESULT_CLOSE)) {
					closeActivity();
				} else if (url.startsWith(ACTION_MARKET)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith(ACTION_SETCOMMAND)) {
					try {
						String json = url.substring(ACTION_SETCOMMAND.length());
						Logger.debug("set command: "+json);
						JSONObject options = JsBridge.parseJson(json);
						if (options.has("command")){
							if (options.getString("command").equals("copytoclip")) {
								String paramCopy = options.getString("message");
								String paramSuccess = null;
								if (options.has("successmsg")) {
									// Only the success message is URL-decoded as UTF-8; the copied
									// message is passed as it came.
									paramSuccess = URLDecoder.decode(options.getString("successmsg"), "UTF-8");
								}
								TradeManager.getInstance().copyToClipboard(paramCopy, paramSuccess);
							}
						}
					} catch (Exception e) {
						// A malformed command is only logged; the URL still counts as handled and
						// is not loaded.
						Logger.error(e);
					}
				} else {
					// Other URLs fall back to the default, which lets this WebView load them
					// itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
				// True tells the WebView the URL was handled here and must not be loaded.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The isShowing check makes repeated page-finished calls, from redirects or
				// frames, harmless; after a user cancel the field is already null.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel(); // Do not load pages with invalid SSL certificates
			}
			
		});
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(layout);
		// Shown after setContentView; the fourth and fifth arguments make it indeterminate and
		// cancelable with back.
		loadingDialog = ProgressDialog.show(this, getIntent().getStringExtra(EXTRA_LOADING_TITLE), getIntent().getStringExtra(EXTRA_LOADING_MESSAGE), true, true, 
				new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Clearing the reference makes onPageFinished skip the dismiss.
						loadingDialog = null;
					}
				}
		);
	}
	
	@Override
	protected void onStop() {
		Logger.debug("TradeActivity onStop");
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The bridge handles the press first; if it returns true nothing else happens, otherwise
		// web history is walked back before the activity closes.
		if (jsBridge != null && jsBridge.handleBackPressed()) {
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else
			super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		Logger.debug("Go2CenterActivity onResume");
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
	    if( "content".equalsIgnoreCase(uri.getScheme()) ){
	        String[] projection = { "_data" };
	        Cursor cursor = null;
	        try {
	            // Query failures and a missing _data column throw, are swallowed, and fall through
	            // to the final return of null.
	            cursor = this.getContentResolver().query(uri, projection, null, null, null);
	            int column_index = cursor.getColumnIndexOrThrow("_data");
	            if (cursor.moveToFirst()) {
	                return cursor.getString(column_index);
	            }
	        } catch (Exception e) { }
	    } else if ("file".equalsIgnoreCase(uri.getScheme())){
	        return uri.getPath();
	    }
	    return null;
	}

	@Override
	public void onDestroy() {
		Logger.debug("TradeActivity onDestroy");
		// Clears the activity registered in onCreate before the delayed refresh runs.
		TradeManager.getInstance().setActivity((Activity)null);
		(new Handler()).postDelayed(
		    new Runnable() {
		      @Override
		      public void run() {
		        // Runs on the main thread one second after destroy, when this activity is no
		        // longer registered with TradeManager.
		        TradeManager.getInstance().refresh(false, null, null);
		      }
		    },
		    1000 // millisecond
		  );
		super.onDestroy();
	}
	
}
