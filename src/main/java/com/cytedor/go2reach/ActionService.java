/*
 * Started, unbindable service whose only work on each start intent is to call keepActive on the
 * push service while it is enabled. ActionMonitor starts it on every broadcast it receives, and
 * the lifecycle overrides only log.
 */
package com.cytedor.go2reach;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cytedor.go2reach.impl.PushServiceImpl;
import com.sdkbase.log.Logger;

public class ActionService extends Service {
	
	public static final String ACTION_APP_ADDED = "ACTION_APP_ADDED";
	public static final String ACTION_KEEP_ACTIVE = "ACTION_KEEP_ACTIVE";
	
    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	// A restarted service can be handed a null intent, which is skipped.
    	if (intent != null)
    		try {
    			PushServiceImpl pushService = (PushServiceImpl)Services.get(IPushService.class, this);
    			Logger.debug("Action Service : "+intent.getAction()+"("+pushService.isEnabled()+")");
    			if (pushService.isEnabled())
    				pushService.keepActive();
    		} catch (Exception e) {
    			// Any failure, such as a missing push service, is logged and the start is
    			// otherwise ignored.
    			Logger.error(e);
    		}
    }

    @Override
    public void onCreate() {
        Logger.debug("ActionService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug("ActionService onDestroy");
        super.onDestroy();
    }

	@Override
	public void onLowMemory() {
		Logger.debug("ActionService onLowMemory");
		super.onLowMemory();
	}
    
}
