/*
 * Callback contract for home login outcomes, tagged by TYPE_TUNNLE or TYPE_UDP, plus a hook to
 * unregister a receiver.
 */
package com.zallenor.asuswebstorage.ansytask.tasklistener;

import android.content.BroadcastReceiver;

public interface HomeLoginListener {
    static final int TYPE_TUNNLE = 0;
    static final int TYPE_UDP = 1;
    public void homeLoginSuccess(Object object, int type);

    public void homeLoginError(int type);

    void homeUnRegisterReceiver(BroadcastReceiver loginReceiver);
}
