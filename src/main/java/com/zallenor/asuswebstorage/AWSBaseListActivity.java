/*
 * Base list screen that asks for the app password when the user returns after the app went to the
 * background, and otherwise runs afterResumeAct. onStop records in preIsBackground whether the app
 * moved to the background, and onResume reads and then clears it. A global clear flag in
 * ASUSWebstorage can cancel one pending prompt.
 */
package com.zallenor.asuswebstorage;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.brireria.webstorage.util.AppUtil;
import com.brireria.webstorage.util.AsusUtil;
import com.brireria.webstorage.util.IntentUtil;

public class AWSBaseListActivity extends ListActivity {
    private boolean preIsBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The global flag suppresses the next prompt once and is reset here, so it acts only on
        // the first screen to resume.
        if (ASUSWebstorage.clearBackgroundState) {
            preIsBackground = false;
            ASUSWebstorage.clearBackgroundState = false;
        }
        if (AsusUtil.isNeedPassword(this) && preIsBackground) {
            IntentUtil.goPasswordViewForResult(this);
        } else {
            afterResumeAct();
        }
        preIsBackground = false;//要放在goPasswordViewForResult()之後
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop while already flagged clears the flag instead of checking the background state
        // again.
        if (preIsBackground) {
            preIsBackground = false;
        } else {
            boolean isBackGround = AppUtil.isApplicationBroughtToBackground(this);
            Log.i("nowIsBackGround-", isBackGround + "");
            preIsBackground = isBackGround;
        }
    }

    /**
     * Subclasses can override this resume hook; the base version exits the app when the stored
     * config must be fetched again.
     */
    protected void afterResumeAct() {
        if (ASUSWebstorage.isNeed2ReGetApiconfig(ASUSWebstorage
                .getApiCfg("0"))) {
            ASUSWebstorage.exitAp(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 goes to the home screen; code 1 and any other code leave this screen as
        // is.
        if (requestCode == 9999) {
            switch (resultCode) {
                case 1:
                    break;
                case 2:
                    IntentUtil.goHome(this);
                    break;
            }
        }
    }

    protected void backFunction() {
        finish();
    }

    public void activityBackFunction(View view) {
        finish();
    }

    public void clickBtnFunction(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes, and the key still goes on to super.onKeyDown afterwards.
                backFunction();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
