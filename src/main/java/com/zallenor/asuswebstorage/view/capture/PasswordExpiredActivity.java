/*
 * Starts with no layout, reads the launch intent's data URI, and ignores it.
 */
package com.zallenor.asuswebstorage.view.capture;

import android.app.Activity;
import android.os.Bundle;

public class PasswordExpiredActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getData();
    }

}
