/*
 * Stores and looks up AwsAccount rows in the Accounts table through ActiveAndroid queries.
 * saveAccount finds or creates a row by userId, keeping the given hash and an AESEncryptor form of
 * the plain password. The getters filter on type, deviceId or userId. removeAccount deletes the
 * row of the user named in the area "0" ApiConfig and then every config row.
 */
package com.brireria.webstorage.db;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.brireria.webstorage.util.StringUtil;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class AccountsHelper {
	public static void saveAccount(Context ctx, String uid, String hashedPwd, String orgPwd) {
		saveAccount(ctx, uid, hashedPwd, orgPwd, "1");
	}
	
	/**
	 * Reuses the row found by getAccount, so one userId keeps one row; deviceId is reset to an
	 * empty string on every save.
	 */
	public static void saveAccount(Context ctx, String uid, String hashedPwd, String orgPwd, String type) {
		AwsAccount account = getAccount(uid);
		if ( account == null )
			account = new AwsAccount();
		
		account.userId = uid;
		account.hashPwd = hashedPwd;
		account.type = type;
		account.deviceId = "";
		
        AESEncryptor aes = new AESEncryptor(ctx);
        String aesPwd =aes.encryption(orgPwd);
        account.encryptPwd = aesPwd;
        
        account.save();
	}
	
	public static AwsAccount getWebstorageAccount() {
		return new Select().from(AwsAccount.class).where("type = ?", "1").executeSingle();
	}
	
	public static List<AwsAccount> getHomeCloudAccounts() {
		return new Select().from(AwsAccount.class).where("type = ?", "2").orderBy("userId ASC").execute();
	}
	
	public static AwsAccount getAccountFromDeviceId(String deviceId) {
		return new Select().from(AwsAccount.class).where("deviceId = ?", deviceId).executeSingle();
	}
	
	public static AwsAccount getAccount(String uid) {
		AwsAccount accounts = new Select().from(AwsAccount.class).where("userId = ?", uid).executeSingle();
		return accounts;
	}
	
	/**
	 * Returns without deleting anything when there is no area "0" config or its user id is empty.
	 */
	public static void removeAccount() {
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		if ( apicfg == null || StringUtil.isEmpty(apicfg.userid)) 
			return;
		
		new Delete().from(AwsAccount.class).where("userId = ?", apicfg.userid).execute();
		ConfigHelper.removeConfig();
	}
}
