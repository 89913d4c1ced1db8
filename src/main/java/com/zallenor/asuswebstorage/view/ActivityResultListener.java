/*
 * Callback contract for passing an activity result to a registered listener.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResultCallBack(int requestCode, int resultCode, Intent data);
}
