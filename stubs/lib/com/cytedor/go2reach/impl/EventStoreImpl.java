// Stand-in for the Go2Reach push SDK internals (com.cytedor.go2reach.impl), not served anywhere: the store of SDK events (nothing kept).
package com.cytedor.go2reach.impl;

import android.content.Context;

public class EventStoreImpl implements EventStore {
	public EventStoreImpl(Context context) {
	}
}
