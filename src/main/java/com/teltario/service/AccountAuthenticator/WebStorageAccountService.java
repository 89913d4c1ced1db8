/*
 * Creates a WebStorageAuthenticator in onCreate and returns its binder to every client that binds,
 * so onBind relies on onCreate having run first.
 */
package com.teltario.service.AccountAuthenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WebStorageAccountService extends Service {

    private WebStorageAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new WebStorageAuthenticator(this);
    }

}
