/*
 * Wraps the account table of the SQLite database: it builds ContentValues for inserts and updates,
 * and where clauses for reads and deletes, using the column names declared below. It works through
 * the db handle inherited from BaseDBAdapter, so the caller opens the adapter before any call and
 * closes it afterwards, as AwsAccountHelper does. Each query returns a Cursor over the TableScheme
 * columns, and the caller must close it. Values are stored as given, so any encryption of userId
 * happens before they reach this class.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;

public class AwsAccountAdapter extends BaseDBAdapter {
	private static final String TAG = AwsAccountAdapter.class.getSimpleName();

	
	public static final String DATABASE_TABLE = "account";
	
	private static final String KEY_USERID = "userId";
	private static final String KEY_HASHPWD = "hashPwd";
	private static final String KEY_ENCRYPTPWD = "encryptPwd";
	
	private static final String KEY_TYPE="type";

	private static final String KEY_DEVICEID = "deviceId";
	private static final String KEY_DEVICENAME="deviceName";

	private static final String KEY_ACCESSCODE = "accessCode";
	private static final String KEY_HASSHOWGUIDE="hasShowGuide";
	private static final String KEY_HASSHOWCAMERAUPLOADGUIDE="hasShowCameraUploadGuide";
	
	
	/**
	 * Every query here uses this projection, so a Cursor from this adapter carries these columns
	 * in this order; a new column must also be added here to be read back.
	 */
	public static final String[] TableScheme = new String[] {
		KEY_USERID, KEY_HASHPWD, KEY_ENCRYPTPWD, KEY_TYPE,
		KEY_DEVICEID, KEY_DEVICENAME, KEY_ACCESSCODE,KEY_HASSHOWGUIDE,KEY_HASSHOWCAMERAUPLOADGUIDE
	};
	
	/**
	 * Package-private, so only classes in this package create adapters.
	 */
	AwsAccountAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Writes a new row from the nine values without checking for an existing row, so the caller
	 * chooses between insert and update. The row id from insert is not returned.
	 */
	void insertAccount(String userid, String hashPwd, String encryptPwd, String type, String deviceId, String deviceName, String accessCode, String hasShowGuide,String hasShowCameraUploadGuide) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, userid);
		initialValues.put(KEY_HASHPWD, hashPwd);
		initialValues.put(KEY_ENCRYPTPWD, encryptPwd);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_DEVICEID, deviceId);
		initialValues.put(KEY_DEVICENAME, deviceName);
		initialValues.put(KEY_ACCESSCODE, accessCode);
		initialValues.put(KEY_HASSHOWGUIDE, hasShowGuide);
		initialValues.put(KEY_HASSHOWCAMERAUPLOADGUIDE, hasShowCameraUploadGuide);
		
		AccessLogUtility.showInfoMessage(true, TAG, "insert Account", null);
		this.db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Matches the row by the userId and deviceId already held in the entity and also rewrites them
	 * to those same values, so this call cannot rename an account.
	 */
	void updateAccount(AwsAccount account) {

		// The two placeholders are bound in the order userId, deviceId, which the argument array
		// below follows.
		StringBuilder sb = new StringBuilder();
		sb.append(KEY_USERID).append("=?");
		sb.append(" AND ").append(KEY_DEVICEID).append("=?");
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USERID, account.userId);
		initialValues.put(KEY_HASHPWD, account.hashPwd);
		initialValues.put(KEY_ENCRYPTPWD, account.encryptPwd);
		initialValues.put(KEY_TYPE, account.type);
		initialValues.put(KEY_DEVICEID, account.deviceId);
		initialValues.put(KEY_DEVICENAME, account.deviceName);
		initialValues.put(KEY_ACCESSCODE, account.accessCode);
		initialValues.put(KEY_HASSHOWGUIDE, account.hasShowGuide);
		initialValues.put(KEY_HASSHOWCAMERAUPLOADGUIDE, account.hasShowCameraUploadGuide);
		
		AccessLogUtility.showInfoMessage(true, TAG, "update Account", null);
		// String.valueOf turns a null userId or deviceId into the text "null", which then matches no
		// real row instead of matching rows whose value is NULL.
		this.db.update(DATABASE_TABLE, initialValues, sb.toString(), new String[] { String.valueOf(account.userId), String.valueOf(account.deviceId) });
	}
	
	public Cursor getAccount() {
		// Returns every row, whatever its userId, type or deviceId.
		Cursor mCursor = this.db.query(DATABASE_TABLE, TableScheme, null, null, null, null, null);
		return mCursor;
	}

	Cursor getAccount(String userid) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(KEY_USERID).append("=?");
		
		// Matches the stored userId exactly, so for a security app the caller passes the encrypted
		// form, since that is what is stored.
		Cursor mCursor = this.db.query(DATABASE_TABLE, TableScheme, sb.toString(), new String[] { String.valueOf(userid) }, null, null, null);
		return mCursor;
	}

	Cursor getWebstorageAccount(String webstorage) {
		
		StringBuilder sb = new StringBuilder();
		// The type is written into the SQL text as a quoted literal rather than bound; for example
		// "1" yields type='1'.
		sb.append(KEY_TYPE).append("='").append(webstorage).append("'");
		
		Cursor mCursor = this.db.query(DATABASE_TABLE, TableScheme, sb.toString(), null, null, null, null);
		return mCursor;
	}
	
	Cursor getAccountFromDeviceId(String deviceId) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(KEY_DEVICEID).append("=?");
		
		// Filters only by deviceId, so every account sharing that device id comes back, for
		// example each row saved with deviceId "".
		Cursor mCursor = this.db.query(DATABASE_TABLE, TableScheme, sb.toString(), new String[] { String.valueOf(deviceId) }, null, null, null);
		return mCursor;
	}
	
	boolean deleteAccount(String userid) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(KEY_USERID).append("=?");
		
		// Removes every row with this userId, whatever its deviceId, and gives true only when at
		// least one row was deleted.
		int result = this.db.delete(DATABASE_TABLE, sb.toString(), new String[] { String.valueOf(userid) });
		return result > 0;
	}
}
