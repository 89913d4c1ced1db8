/*
 * Shows the EULA screen without a title bar. Each of the four public click handlers opens one
 * terms-of-use or privacy page, in whatever app handles a view intent for that URL.
 */
package com.zallenor.asuswebstorage.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zallenor.asuswebstorage.R;

public class EulaActivity extends Activity {

	private static final String TAG = "EulaActivity";

	/**
	 * Static reference to the most recent instance, set in onCreate.
	 */
	static Context ctx = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.eula);

		ctx = this;
	}
	
	public void asusTerm(View v)
	{
		goLink("https://www.vendor.example/Terms_of_Use_Notice_Privacy_Policy/Terms_of_Use_Notice");
	}
	
	public void asusPolicy(View v)
	{
		goLink("https://www.vendor.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy");
	}

	public void awsTerm(View v)
	{
		goLink("https://service.cloudstore.example/eula/");
	}
	
	public void awsPolicy(View v)
	{
		goLink("https://service.cloudstore.example/privacy/");
	}
	
	/**
	 * Parses the string into a Uri, wraps it in an ACTION_VIEW intent and starts it from this
	 * activity.
	 */
	private void goLink(String urlStr)
	{
		Uri uri = Uri.parse(urlStr);
		Intent it = new Intent(Intent.ACTION_VIEW,uri);		
		
		this.startActivity(it); 
	}

}
