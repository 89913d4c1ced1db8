/*
 * Builds a full-screen web view and fetches the editor link for the given entry in the background.
 * It then loads the link, or shows the error and closes.
 */
package com.zallenor.asuswebstorage.view.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.ansytask.GetOxOfficeLinkTask;

/**
 * Online office editor. The extras "id" (entry id) and "type" ("edit") ask the server for the
 * document link, which is then opened in a web view. Without a link the screen closes.
 */
public class OxOfficeActivity extends AppCompatActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// Script and DOM storage are switched on for the editor page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// With a WebViewClient set, links the page follows open inside this view instead of
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		new GetOxOfficeLinkTask(this, getIntent().getStringExtra("id"), getIntent().getStringExtra("type")) {
			@Override
			protected void onSuccess(String clientURL) {
				webView.loadUrl(clientURL);
			}

			@Override
			protected void onFailed(String errorMessage) {
				Toast.makeText(OxOfficeActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				finish();
			}
		}.execute(null, (Void[]) null);
	}
}
