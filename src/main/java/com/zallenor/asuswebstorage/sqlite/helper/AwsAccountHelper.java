/*
 * Reads and writes the signed-in account through AwsAccountAdapter, and each call opens its own
 * adapter and closes it before returning. When ConfigUtility reports a security app, userId is
 * AES-encrypted with the cloud key from SharedPreferencesUtility before each write or keyed
 * lookup, and decrypted after each read. Entities handed to callers therefore carry the plain
 * userId while the table holds the encrypted one. getAccount keeps the last account read in a
 * static cache. removeAccount clears that cache after deleting the row, then removes the stored
 * config through AwsConfigHelper.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.utility.AccessLogUtility;
import com.zallenor.asuswebstorage.utility.ConfigUtility;
import com.zallenor.asuswebstorage.utility.EncryptUtility;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.utility.StringUtility;

import net.obmevia.aws.api.ApiConfig;

public class AwsAccountHelper {
	public static String TAG = AwsAccountHelper.class.getSimpleName();
	
	/**
	 * Cached result of getAccount; once it is set, every later getAccount returns it whatever
	 * userid is asked for, and removeAccount clears it.
	 */
	private static AwsAccount awsAccount;
	
	public static void saveAccount(Context context, String userid, String hashPwd, String orgPwd) {
		// Saves a password login as type "1"; orgPwd is the plain password, which the private
		// overload encrypts.
		AwsAccountHelper.saveAccount(context, userid, hashPwd, orgPwd, "1");
	}
	/**
	 * Stores the account with its password AES-encrypted.
	 * 
	 * @param type account type, "1" for webstorage
	 */
	private static void saveAccount(Context context, String userid, String hashPwd, String orgPwd, String type) {
		// This may return the cached awsAccount itself, so the fields set below change the cache
		// in place as well as the row.
		AwsAccount entity = AwsAccountHelper.getAccount(context, userid);
		if( null == entity ) {
			entity = new AwsAccount();
			
		}
		entity.userId = userid;
		entity.hashPwd = hashPwd;
		entity.type = type;
		// Any deviceName, accessCode or guide flags on a found entity are kept and written back
		// unchanged.
		entity.deviceId = "";
		AESEncryptor aesEncryptor = new AESEncryptor(context);
		// encryptPwd comes from AESEncryptor, separate from the cloud-key encryption applied to
		// userId in the public saveAccount.
		entity.encryptPwd = aesEncryptor.encryption(orgPwd);
		
		AwsAccountHelper.saveAccount(context, entity);
	}
	
	public static void saveAccount(Context context, AwsAccount entity) {
		
		// A null entity, or a null or empty userId, returns before any database work.
		if( null == entity || null == entity.userId || entity.userId.length() <= 0 ) {
			return;
		}
		
		AwsAccountAdapter dbAdapter = new AwsAccountAdapter(context);
		dbAdapter.open();
		String plainUserId = entity.userId;
		if( ConfigUtility.isSecurityApp(context) ) {
			EncryptUtility encryptUtility = new EncryptUtility();
			String key = SharedPreferencesUtility.getCloudKey(context);
			// This overwrites userId on the caller's entity while writing; the plain value is
			// put back afterwards, since the cached awsAccount may be this same object.
			entity.userId = encryptUtility.encryptByAES(key, entity.userId);
		}
		Cursor mCursor = null;
		try {
			//	a stored row of this account (its device: "" for webstorage) means update, otherwise insert
			mCursor = dbAdapter.getAccountFromDeviceId(entity.deviceId);
			// The update is keyed by userId and deviceId, so a home-cloud device's row (same userId)
			// leaves the webstorage row alone.
			if( null != mCursor && mCursor.getCount() > 0 ) {
				// update entity
				dbAdapter.updateAccount(entity);
				AccessLogUtility.showInfoMessage(true, TAG, "updateAccount\r\n\t"+entity.toString(), null);
			} else {
				dbAdapter.insertAccount(entity.userId, entity.hashPwd, entity.encryptPwd, entity.type, entity.deviceId, entity.deviceName, entity.accessCode, entity.hasShowGuide,entity.hasShowCameraUploadGuide);
				AccessLogUtility.showInfoMessage(true, TAG, "saveAccount\r\n\t"+entity.toString(), null);
			}

		} finally {
			// Because this runs in finally, the plain userId is restored even when the update or
			// insert throws.
			entity.userId = plainUserId;
			if( null != mCursor ) {
				mCursor.close();
			}
			
			dbAdapter.close();
		}
	}
	
	public static AwsAccount getWebstorageAccount(Context context) {
		AccessLogUtility.showInfoMessage(true, TAG, "getWebstorageAccount", null);
		AwsAccount entity = null;
		AwsAccountAdapter dbAdapter = new AwsAccountAdapter(context);
		dbAdapter.open();
		Cursor mCursor = null;
		try {
			// Takes the first row whose type is "1", or returns null when there is none; this read
			// neither checks nor fills the getAccount cache.
			mCursor = dbAdapter.getWebstorageAccount("1");
			if( null != mCursor && mCursor.moveToFirst() ) {
				entity = new AwsAccount(mCursor);
				
				if( ConfigUtility.isSecurityApp(context) ) {
					String key = SharedPreferencesUtility.getCloudKey(context);
					EncryptUtility encryptUtility = new EncryptUtility();
					entity.userId = encryptUtility.decryptByAES(key, entity.userId);
				}
			}
		} finally {
			if( null != mCursor ) {
				mCursor.close();
			}
			
			dbAdapter.close();
		}
		return entity;
	}
	
	public static AwsAccount getAccountFromDeviceId(Context context, String deviceId) {
		AccessLogUtility.showInfoMessage(true, TAG, "getAccountFromDeviceId", null);
		AwsAccount entity = null;
		AwsAccountAdapter dbAdapter = new AwsAccountAdapter(context);
		dbAdapter.open();
		Cursor mCursor = null;
		try {
			mCursor = dbAdapter.getAccountFromDeviceId(deviceId);
			// With several accounts on one device, only the first cursor row is used; the cache is
			// not touched.
			if( null != mCursor && mCursor.moveToFirst() ) {
				entity = new AwsAccount(mCursor);
				
				if( ConfigUtility.isSecurityApp(context) ) {
					String key = SharedPreferencesUtility.getCloudKey(context);
					EncryptUtility encryptUtility = new EncryptUtility();
					entity.userId = encryptUtility.decryptByAES(key, entity.userId);
				}
			}
		} finally {
			if( null != mCursor ) {
				mCursor.close();
			}
			
			dbAdapter.close();
		}
		return entity;
	}
	
	public static AwsAccount getAccount(Context context, String userid) {
		AccessLogUtility.showInfoMessage(true, TAG, "getAccount", null);
		// the account read last is kept; another user's (after signing out) is read from the database
		if( null != AwsAccountHelper.awsAccount && AwsAccountHelper.awsAccount.userId.equals(userid) ) {
			return AwsAccountHelper.awsAccount;
		}
		// Cleared before the read, so a userid with no row leaves the cache empty and the method
		// returns null.
		AwsAccountHelper.awsAccount = null;
		
		AwsAccountAdapter dbAdapter = new AwsAccountAdapter(context);
		dbAdapter.open();
		Cursor mCursor = null;
		try {
			EncryptUtility encryptUtility = new EncryptUtility();
			if( ConfigUtility.isSecurityApp(context) ) {
				String key = SharedPreferencesUtility.getCloudKey(context);
				// Stored userIds are encrypted text, so the lookup key is encrypted with the same
				// cloud key before the query.
				userid = encryptUtility.encryptByAES(key, userid);
			}
			
			mCursor = dbAdapter.getAccount(userid);
			if( null != mCursor && mCursor.moveToFirst() ) {
				AwsAccountHelper.awsAccount = new AwsAccount(mCursor);
				
				if( ConfigUtility.isSecurityApp(context) ) {
					String key = SharedPreferencesUtility.getCloudKey(context);
					AwsAccountHelper.awsAccount.userId = encryptUtility.decryptByAES(key, AwsAccountHelper.awsAccount.userId);

				}
			}
		} finally {
			if( null != mCursor ) {
				mCursor.close();
			}
			
			dbAdapter.close();
		}
		return AwsAccountHelper.awsAccount;
	}
	
	public static boolean removeAccount(Context context) {
		AwsAccountAdapter dbAdapter;
		boolean deleteResult = false;
		ApiConfig config = ASUSWebstorage.getApiCfg("0");
		// With no config for "0" or an empty userid, nothing is deleted, the cache and config
		// stay, and false is returned.
		if( null != config && !StringUtility.isEmpty(config.userid) ) {
			AccessLogUtility.showInfoMessage(true, TAG, "removeAccount", null);
			dbAdapter = new AwsAccountAdapter(context);
			dbAdapter.open();
			String userid = config.userid;
			if( ConfigUtility.isSecurityApp(context) ) {
				EncryptUtility encryptUtility = new EncryptUtility();
				String key = SharedPreferencesUtility.getCloudKey(context);
				userid = encryptUtility.encryptByAES(key, userid);
			}
			// Deletes every row for that userid, including rows under other device ids; the cache
			// is cleared whether or not a row matched.
			deleteResult = dbAdapter.deleteAccount(userid);
			AwsAccountHelper.awsAccount = null;
			dbAdapter.close();
			
			// The config is removed even when deleteAccount matched no row.
			AwsConfigHelper.removeConfig(context);
		}
		
		return deleteResult;
	}
}
