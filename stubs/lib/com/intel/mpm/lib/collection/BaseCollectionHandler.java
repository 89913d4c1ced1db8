// Stand-in for the Intel MPM library, which is not served anywhere: the handler of collection requests the init service registers.
package com.intel.mpm.lib.collection;

import android.content.Context;

public class BaseCollectionHandler {
	protected final Context context;

	public BaseCollectionHandler(Context context) {
		this.context = context;
	}
}
