/*
 * Registers the device for push messages whenever a subclass sets its content view. This happens
 * only when push is enabled and the stored config has a non-empty user id, and each further call
 * registers again.
 */
package com.zallenor.asuswebstorage.view.base;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.util.PushRegistrar;

import net.obmevia.aws.api.ApiConfig;

public class BaseActivity extends AppCompatActivity {


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);


        if (ConfigUtility.isPushEnabled(this)) {
            ApiConfig apiConfig = ASUSWebstorage.getApiCfg("0");
            if (apiConfig != null) {
                if (apiConfig.userid != null && !apiConfig.userid.isEmpty())
                    PushRegistrar.getInstance().register(this, apiConfig.userid);
            }
        }
    }
}
