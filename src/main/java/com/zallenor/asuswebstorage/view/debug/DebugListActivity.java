/*
 * Starts method tracing under the name "aws" when the list activity is created, and stops it in
 * onDestroy through the onDestory helper before the superclass teardown.
 */
package com.zallenor.asuswebstorage.view.debug;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Debug;

/*
 * Records method traces to help debugging.
 * */

public class DebugListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.startMethodTracing("aws");
	}

	protected void onDestory() {
		Debug.stopMethodTracing();
	}

	@Override
	protected void onDestroy() {
		onDestory();
		super.onDestroy();
	}
}
