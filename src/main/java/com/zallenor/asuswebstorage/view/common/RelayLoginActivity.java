/*
 * Entry screen that sends the user to single sign-on login or to the ordinary login page; both
 * methods are layout click handlers and take a View. Back goes to the intro page.
 */
package com.zallenor.asuswebstorage.view.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.utility.GoPageUtil;

public class RelayLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay_login);
    }

    public void goMemberLoginPage(View view) {
        GoPageUtil.goSSOLoginPage(RelayLoginActivity.this);
    }

    public void goNonMemberLoginPage(View view) {
        GoPageUtil.goLoginPage(RelayLoginActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here before the superclass sees it, so GoPageUtil decides the next
        // screen instead of the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoPageUtil.goIntroPage(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
