// Stand-in for the Intel MPM library, which is not served anywhere: the client's collection handler.
package com.intel.mpm;

import android.content.Context;

import com.intel.mpm.lib.collection.BaseCollectionHandler;

public class CollectionHandler extends BaseCollectionHandler {
	public CollectionHandler(Context context) {
		super(context);
	}
}
