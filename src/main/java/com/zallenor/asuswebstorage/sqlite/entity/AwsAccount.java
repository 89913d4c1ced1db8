/*
 * Mirrors one row of the account table as public String fields with getters and setters, and adds
 * three checks that read the type and the guide flags. Values arrive by one of three routes: the
 * empty constructor keeps the "" defaults, the nine-argument constructor copies its arguments, and
 * the Cursor constructor copies columns 0 to 8. Nothing here validates or converts a value; the
 * guide flags stay text and are read as yes or no only by the checks.
 */
package com.zallenor.asuswebstorage.sqlite.entity;

import android.database.Cursor;

/**
 * One account row. Every String field starts as "", so the methods that call equals on a field are
 * safe on a new object until a setter or the Cursor constructor stores null.
 */
public class AwsAccount {
// ------------------------------ FIELDS ------------------------------

    public String userId = "";
    /**
     * Holds a hash and an encrypted form of the password side by side; both are plain strings
     * here.
     */
    public String hashPwd = "";
    /**
     * encryptPwd is column 2 and the third constructor argument, just after hashPwd.
     */
    public String encryptPwd = "";
    /**
     * Account kind as text at column 3; isHomeCloud is its only reader in this class.
     */
    public String type = "";
    /**
     * deviceId and deviceName are columns 4 and 5, stored as given with no check.
     */
    public String deviceId = "";
    public String deviceName = "";
    public String accessCode = "";
    /**
     * The guide flags are kept as text at columns 7 and 8 rather than as booleans, so a setter can
     * store any string; only the checks below turn them into true or false.
     */
    public String hasShowGuide = "";
    public String hasShowCameraUploadGuide = "";

// --------------------------- CONSTRUCTORS ---------------------------

    public AwsAccount() {
    }

    /**
     * Copies each argument as given. Passing null replaces the "" default, and isHomeCloud,
     * isShowGuide and isShowCameraUploadGuide would then throw.
     */
    public AwsAccount(String userId,
                       String hashPwd,
                       String encryptPwd,
                       String type,
                       String deviceId,
                       String deviceName,
                       String accessCode,
                       String hasShowGuide,
                       String hasShowCameraUploadGuide) {
        // All nine parameters are Strings, so two swapped arguments compile silently; keep call
        // sites in the declared order, which matches the Cursor column order 0 to 8.
        this.userId = userId;
        this.hashPwd = hashPwd;
        this.encryptPwd = encryptPwd;
        this.type = type;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.accessCode = accessCode;
        this.hasShowGuide = hasShowGuide;
        this.hasShowCameraUploadGuide = hasShowCameraUploadGuide;
    }

    /**
     * Reads columns by fixed position 0 to 8, so the query must select columns in exactly this
     * order. Cursor.getString can return null for an SQL NULL column.
     */
    public AwsAccount(Cursor cursor) {
        // Reads the cursor's current row only, so the caller must first move the cursor onto a
        // row, for example with moveToFirst.
        this.userId = cursor.getString(0);
        this.hashPwd = cursor.getString(1);
        this.encryptPwd = cursor.getString(2);
        this.type = cursor.getString(3);
        this.deviceId = cursor.getString(4);
        this.deviceName = cursor.getString(5);
        this.accessCode = cursor.getString(6);
        this.hasShowGuide = cursor.getString(7);
        this.hasShowCameraUploadGuide = cursor.getString(8);
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHashPwd() {
        return hashPwd;
    }

    public void setHashPwd(String hashPwd) {
        this.hashPwd = hashPwd;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getHasShowGuide() {
        return hasShowGuide;
    }

    public void setHasShowGuide(String hasShowGuide) {
        this.hasShowGuide = hasShowGuide;
    }

    public String getHasShowCameraUploadGuide() {
        return hasShowCameraUploadGuide;
    }

    public void setHasShowCameraUploadGuide(String hasShowCameraUploadGuide) {
        this.hasShowCameraUploadGuide = hasShowCameraUploadGuide;
    }

    /**
     * Only the exact string "2" counts. For example "2 " or "02" returns false.
     */
    public boolean isHomeCloud() {
        return type.equals("2");
    }

    /**
     * Case-insensitive, so both "Y" and "y" give true. Any other value, including "", gives false.
     */
    public boolean isShowGuide() {
        // For example "N", "yes" or "" gives false; only a one-letter Y passes.
        if (hasShowGuide.equalsIgnoreCase("Y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as isShowGuide: "Y" in either case means true.
     */
    public boolean isShowCameraUploadGuide() {
        if (hasShowCameraUploadGuide.equalsIgnoreCase("Y")) {
            return true;
        } else {
            return false;
        }
    }
}
