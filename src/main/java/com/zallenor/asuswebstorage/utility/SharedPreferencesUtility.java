/*
 * Reads and writes Android SharedPreferences. Each static getter opens a fixed preferences file by
 * name ("aws", "login_input", "language", "pwdkey" or "PREF_SESSION") and reads one key, returning
 * a default when the key is absent. The instance setters write to the file named by spName, which
 * is set in the constructor or by setSpName. Two getters decode stored JSON with Gson into
 * KeycloakInfo and SessionToken. A value written here is only seen by a getter if the setter used
 * the same file name and key.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.zallenor.asuswebstorage.model.KeycloakInfo;
import com.zallenor.asuswebstorage.model.SessionToken;
import com.zallenor.asuswebstorage.view.entity.PwdConst;

public class SharedPreferencesUtility {

    public static final String TAG = "SharedPreferencesUtility";

    /**
     * Used only by the instance setters; the static getters take their own context.
     */
    private Context context;
    private String spName;

    public SharedPreferencesUtility(Context context, String spName) {
        this.context = context;
        this.spName = spName;
    }

    public String getSpName() {
        return spName;
    }

    /**
     * Changes the file that later setter calls write to; the static getters keep reading their
     * fixed files.
     */
    public void setSpName(String spName) {
        this.spName = spName;
    }

    public static String getSSOUrl(Context context) {
        // Returns null when the key was never saved, so callers can tell that apart from a saved
        // value.
        return context.getSharedPreferences("login_input", Context.MODE_PRIVATE).getString("sso_sg_url", null);
    }
    public static String getMemorySSOURL(Context context) {
        return context.getSharedPreferences("login_input", Context.MODE_PRIVATE).getString("uservice_url_sso", null);
    }
    public static String getSystemLanguage(Context context){
        // Reads key "language" from the "language" file; getSavedLanguage reads the same key name
        // from "login_input", which is a separate value.
        return context.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", null);
    }
    public static String getIsASUSLoginFlag(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("asus_login_flag", null);
    }
    public static String getServiceGatewayVersion(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("sg_version", null);
    }
    public static String getInfoRelayVersion(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("ir_version", null);
    }
    public static String getWebRelayVersion(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("wr_version", null);
    }

    public static String getTempUserId(Context context){
        // uid and upw default to an empty string, while the gateway and URL entries in the same
        // file default to null.
        return context.getSharedPreferences("login_input", Context.MODE_PRIVATE).getString("uid", "");
    }
    public static String getTempPassword(Context context) {
        return context.getSharedPreferences("login_input", Context.MODE_PRIVATE).getString("upw", "");
    }
    public static String getTempServiceGateway(Context context) {
        return context.getSharedPreferences("login_input", Context.MODE_PRIVATE).getString("uservice_url", null);
    }
    public static String getForgetPasswordURL(Context context){
        return context.getSharedPreferences("login_input", Context.MODE_PRIVATE).getString("forget_pwd_url", null);
    }
    public static String getSettingPassword(Context context) {
        // The key comes from PwdConst and the file is "pwdkey", so a writer must use both to be
        // seen here.
        return context.getSharedPreferences("pwdkey", Context.MODE_PRIVATE).getString(PwdConst.SETTING_PWD_KEY, null);
    }
    public static int getRecyclerViewMode(Context context) {
        // Defaults to 1 when no mode was stored.
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getInt("RecyclerViewMode", 1);
    }
    public static int getBadgeNumber(Context context) {
        // Read from the "PREF_SESSION" file, not "aws"; 0 when no badge count was stored.
        return context.getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE).getInt("badge_num", 0);
    }
    public static boolean isPrivacyAgreement(Context context) {
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("is_privacy_agreement", false);
    }
    public static boolean isServiceAgreement(Context context) {
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("is_service_agreement", false);
    }
    public static boolean isOpenCameraUploadOOBE(Context context) {
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("update_camera_upload_page", false);
    }
    public static boolean isLimitWifiUpload(Context context) {
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("wifi_limit", false);
    }

    public static boolean isUseWifiLimit(Context context) {
        // True only when the Wi-Fi limit flag is on and Wi-Fi is not connected right now; with the
        // flag off it is false whatever the network.
        return isLimitWifiUpload(context) && !AWSUtility.isWifiConnect(context);
    }
    public static boolean isSSOSuccessLogin(Context context){
        // The flag is read under this exact key, so a writer must use the same spelling for it to
        // be seen here.
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("sso_login_seccess", false);
    }
    public static boolean isFilePickerNoticeShowed(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("file_picker_notice", false);
    }
    public static String getCloudKey(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("BrireRia_is_Good", "");
    }
    public static boolean isFirstStart(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("first_star", false);
    }
    public static boolean isRemoveDB(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("db_is_remove", false);
    }
    public static String getDeviceId(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("device_id", "");
    }
    public static String getOrderId(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("order_id", "");
    }
    public static String getPaymentId(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("payment_id", "");
    }
    /**
     * Set by the open id (Keycloak) login; the logout then also ends the Keycloak session.
     */
    public static boolean isOidcLogin(Context context){
        return context.getSharedPreferences("aws", Context.MODE_PRIVATE).getBoolean("isLoginByOIDC", false);
    }
    /**
     * The Keycloak relays and their client id and secret, saved as JSON when the relay list was
     * read; null when none was saved.
     */
    public static KeycloakInfo getKeycloakInfo(Context context){
        String json = context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("keycloak_info", null);
        // Gson maps the stored JSON onto KeycloakInfo; malformed JSON makes fromJson throw rather
        // than return null.
        return json == null ? null : new Gson().fromJson(json, KeycloakInfo.class);
    }
    /**
     * The Keycloak session token saved when an open id login code was exchanged; null when none
     * was saved.
     */
    public static SessionToken getSessionToken(Context context){
        String json = context.getSharedPreferences("aws", Context.MODE_PRIVATE).getString("session_token", null);
        // Same pattern as getKeycloakInfo, decoding into SessionToken.
        return json == null ? null : new Gson().fromJson(json, SessionToken.class);
    }
    /**
     * The language the language-change receiver saw last ("login_input" file), null before the
     * first change.
     */
    public static String getSavedLanguage(Context context){
        return context.getSharedPreferences("login_input", Context.MODE_PRIVATE).getString("language", null);
    }

    public void setBooleanValue(String key, boolean val){
        // Writes to the file named by spName; commit stores the change synchronously on the
        // calling thread before returning.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, val).commit();
    }
    public void setStringValue(String key, String val){
        // Per the SharedPreferences editor, a null value removes the key, so the getters then fall
        // back to their defaults.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, val).commit();
    }
    public void setIntegerValue(String key, int val){
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, val).commit();
    }
    public void setLongValue(String key, long val){
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putLong(key, val).commit();
    }
}
