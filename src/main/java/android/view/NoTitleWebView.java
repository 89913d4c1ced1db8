package android.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Full-screen web player without a title bar: shows the page of the intent's data URI (the
 * gallery opens a previewed web player's URL here on a double tap).
 */
public class NoTitleWebView extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		if (getIntent().getData() != null)
			webView.loadUrl(getIntent().getData().toString());
	}

	@Override
	protected void onDestroy() {
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}
}
