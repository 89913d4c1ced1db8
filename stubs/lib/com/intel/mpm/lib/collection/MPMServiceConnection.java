// Stand-in for the Intel MPM library, which is not served anywhere: the connection of the sessions to the collection service (MPMService); it tells SessionService
// when the service comes and goes.
package com.intel.mpm.lib.collection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.intel.mpm.collectionService.binder.MPMServiceStub;

public class MPMServiceConnection implements ServiceConnection {
	public MPMServiceStub service;
	private final Context context;

	public MPMServiceConnection(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = (MPMServiceStub) binder;
		context.startService(new Intent(context, SessionService.class).setAction("intel.intent.action.mpm.MPMSERVICE_CONNECTED"));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
		context.startService(new Intent(context, SessionService.class).setAction("intel.intent.action.mpm.MPMSERVICE_DISCONNECTED"));
	}
}
