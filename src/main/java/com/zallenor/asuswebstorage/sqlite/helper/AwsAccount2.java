/*
 * Account record of string fields, filled either from the current row of a database cursor, by
 * column position, or from explicit values, with plain getters and setters. Three helpers read
 * meaning out of the strings: type "2" marks a home cloud account, and the two guide fields count
 * as set only when they equal "Y" ignoring case.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.database.Cursor;

public class AwsAccount2 {
	public String userId = "";
	public String hashPwd = "";
	public String encryptPwd = "";
	public String type = "";
	public String deviceId = "";
	public String deviceName = "";
	public String accessCode = "";
	public String hasShowGuide = "";
	public String hasShowCameraUploadGuide = "";
	
	public AwsAccount2() { }
	
	/**
	 * Columns are read by index 0 to 8 in field order, so the query must select exactly userId,
	 * hashPwd, encryptPwd, type, deviceId, deviceName, accessCode, hasShowGuide,
	 * hasShowCameraUploadGuide in that order; any other order silently puts values in the wrong
	 * fields. The cursor must already be on a row.
	 */
	public AwsAccount2(Cursor cr) {
		int i = 0;
		userId = cr.getString(i++);
		hashPwd = cr.getString(i++);
		encryptPwd = cr.getString(i++);
		type = cr.getString(i++);
		deviceId = cr.getString(i++);
		deviceName = cr.getString(i++);
		accessCode = cr.getString(i++);
		hasShowGuide = cr.getString(i++);
		hasShowCameraUploadGuide = cr.getString(i++);
	}
	
	/**
	 * Arguments follow the same order as the cursor columns.
	 */
	public AwsAccount2(String userId, String hashPwd, String encryptPwd,
			String type, String deviceId, String deviceName, String accessCode,
			String hasShowGuide,
			String hasShowCameraUploadaGuide) {
		this.userId = userId;
		this.hashPwd = hashPwd;
		this.encryptPwd = encryptPwd;
		this.type = type;
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.accessCode = accessCode;
		this.hasShowGuide = hasShowGuide;
		
		this.hasShowCameraUploadGuide = hasShowCameraUploadaGuide;
		
	}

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

	public void setHasShowCameraUploadGuide(String hasShowCameraUploadaGuide) {
		this.hasShowCameraUploadGuide = hasShowCameraUploadaGuide;
	}

	
	/**
	 * A null type, which a NULL column read through the cursor constructor can produce, makes this
	 * throw.
	 */
	public boolean isHomeCloud() {
		return (type.equals("2"))? true : false;
	}
	
	public boolean isShowGuide() {
		// "Y" and "y" give true; "N", "" or any other text gives false, and null throws.
		if(hasShowGuide.equalsIgnoreCase("Y")) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * Same rule as isShowGuide: only "Y" in either case counts as true.
	 */
	public boolean isShowCameraUploadGuide() {
		if(hasShowCameraUploadGuide.equalsIgnoreCase("Y")) {
			return true;
		} else {
			return false;
		}
	}	
	
}
