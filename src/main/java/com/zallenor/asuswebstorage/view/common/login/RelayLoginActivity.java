/*
 * A start page with two choices: members go to SSO login through GoPageUtil, and others go to the
 * credential login page. Back exits the app instead of just closing this page.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.view.util.GoPageUtil;

public class RelayLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay_login);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back exits the whole app instead of returning to a previous page; all other keys
                // keep their default handling.
                ASUSWebstorage.exitAp(this);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void goMemberLoginPage(View v) {
        GoPageUtil.goSSOLoginPage(this);
    }
    public void goNonMemberLoginPage(View v) {
        GoPageUtil.goLoginPage(this);
    }

}
