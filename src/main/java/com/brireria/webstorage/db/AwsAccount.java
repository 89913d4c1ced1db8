/*
 * ActiveAndroid model for the Accounts table. Each field maps to the column named in its
 * annotation, so stored data follows the column name, not the field name; every column is a
 * string, and the methods below read some of them as flags.
 */
package com.brireria.webstorage.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Accounts")
public class AwsAccount extends Model {
	@Column(name="userId")
	public String userId = "";
	@Column(name="hashPwd")
	public String hashPwd = "";
	@Column(name="encryptPwd")
	public String encryptPwd = "";
	@Column(name="type")
	public String type = "";
	@Column(name="deviceId")
	public String deviceId = "";
	@Column(name="deviceName")
	public String deviceName = "";
	@Column(name="accessCode")
	public String accessCode = "";
	
	@Column(name="hasShowGuide")
	public String hasShowGuide = "";
	@Column(name="hasShowCameraUploadGuide")
	public String hasShowCameraUploadaGuide = "";
	
	
	/**
	 * Only the exact string "2" counts; getWebstorageAccount instead selects type "1".
	 */
	public boolean isHomeCloud() {
		return type.equals("2");
	}
	
	public boolean isShowGuide() {
		return hasShowGuide.equalsIgnoreCase("Y");
	}
	
	public boolean isShowCameraUploadGuide() {
		return hasShowCameraUploadaGuide.equalsIgnoreCase("Y");
	}
}
