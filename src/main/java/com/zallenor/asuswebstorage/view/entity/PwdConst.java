/*
 * Keys and integer codes for a password screen: preference and extra names, screen status values,
 * result codes, and which screen started the check.
 */
package com.zallenor.asuswebstorage.view.entity;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public interface PwdConst {
    public static final String SP_NAME = "pwdkey";
    public static final String KEY_INPUT_KEY = "input";
    public static final String KEY_CONFIRM_KEY = "confirm";
    public static final String KEY_IMCOMING_ACT = "incoming_act";
    public static final String KEY_INDEX = "index";
    public static final String KEY_STATUS = "status";  //判斷是否此次已有pass過pwd
    /**
     * Screen statuses are negative (-1 to -4) and PWD_NON uses -666, so none collide with the
     * positive result or incoming codes.
     */
    public static final int PWD_NON = -666;
    public static final int PWD_SETTING_STATUS = -1; // 設定密碼
    public static final int PWD_ENTER_STATUS = -2; // 輸入密碼
    public static final int PWD_REENTER_STATUS = -3; //再次輸入密碼
    public static final int PWD_CANCEL_STATUS = -4; //要取消密碼
    public static final int PWD_RESULT_CODE = 9999;
    public static final int PWD_SETTING_END = 4;
    public static final int PWD_CANCEL_END = 5;
    
    public static final int PWD_CORRECT = 1;
    public static final int PWD_FAIL = 2;
    public static final int PWD_GIVE_UP = 3;
    /**
     * Computed when the interface is first initialised, from the application context's package
     * name; if ASUSWebstorage.applicationContext is still null at that moment, initialisation
     * throws.
     */
    public static final String SETTING_PWD_KEY = "aws_setting_pwd_key" + ASUSWebstorage.applicationContext.getPackageName();
    public static final int PWD_INCOMING_SPLASH = 100;
    public static final int PWD_INCOMING_SURLCOLL = 101;
    public static final int PWD_INCOMING_SURL = 102;
}
