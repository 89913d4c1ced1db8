/*
 * Account helpers built on Android AccountManager and the "aws" SharedPreferences. The login flag
 * is stored in prefs as the string asus_login_flag, where "1" means set and a missing entry reads
 * as "0". Per-user values, such as the one under PwdConst.SETTING_PWD_KEY, are user data on an
 * Account built from the user ID and R.string.account_type. Lookups by ASUS_ACCOUNT_TYPE report
 * whether that authenticator is installed and which accounts it holds, and deleteCache clears the
 * two cache roots of ExternalStorageHandler.
 */
package com.brireria.webstorage.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.Res;
import com.zallenor.asuswebstorage.handler.ExternalStorageHandler;
import com.zallenor.asuswebstorage.view.entity.PwdConst;

import java.io.File;
import java.util.Arrays;

import net.obmevia.aws.api.ApiConfig;

/**
 *<pre>
 * ASUS Account 相關帳號工具
 *</pre>
 *
 */
public class AsusUtil {
	/**
	 * The account type looked up by getAsusAccount, getAsusAccountCnt and isASUSPackageExist. It
	 * is separate from R.string.account_type, which holds this app's own account data.
	 */
	public static final String ASUS_ACCOUNT_TYPE = "com.teltario.account.asusservice";
	// 裝置要排除不使用 關聯帳號
	static public String[] NoUseAsusAccountManaer_DEVICE = new String[]{"K00R","ME371MG", "me172v", "ASUS-A86", "K01F", "K012_2", "K012", "K01N_1", "K013", "K00U", "ME173X", "K01U_1", "K019_3", "K013C", "ASUS-A80", "K01A", "K019_2", "K017", "K01N_2", "K00Y", "A68", "K019_1", "K00E", "K00Z", "K019_4", "K01U_2", " K01Q", "K013_1", "K00G", "ME302C", "ASUS_T00N", "ME302KL"};
    


	/**
	 * <pre>
	 * 此裝置是否有登入過ASUS Account
	 * </pre>
	 */
	public static boolean isAsusLogin(Context context) {
		SharedPreferences prefs = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE);
		String aasLoginFlag = prefs.getString("asus_login_flag", null);
		boolean checkFlag=false;
		if (aasLoginFlag != null && aasLoginFlag.equals("1"))
			checkFlag=true;
		
		if (Res.isUseASUSAccountManager(context)){
			
			if (isASUSPackageExist(context)){
				if (checkFlag==false){   // 第一次登入後會跑到這裡
					if (StringUtil.isEmpty(Build.DEVICE)==false){    // 要事別不能用 account manager的裝置
				        Arrays.asList(NoUseAsusAccountManaer_DEVICE).contains(Build.DEVICE);                    
				    
					}

				}
			}
			
		    
		}
		return false;
	}
	
	/**
	 * <pre>
	 * 此裝置是否有登入過ASUS Account
	 * </pre>
	 */
	public static boolean isAsusAccountExist(Context ctx) {


		boolean checkFlag=false;
		SharedPreferences prefs = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE);
		String aasLoginFlag = prefs.getString("asus_login_flag", null);
		if (aasLoginFlag != null && aasLoginFlag.equals("1"))
			checkFlag=true;
		if (Res.isUseASUSAccountManager(ctx)){

			if (isASUSPackageExist(ctx)){
				if (checkFlag==false){   // 第一次登入後會跑到這裡
					if (StringUtil.isEmpty(Build.DEVICE)==false){    // 要事別不能用 account manager的裝置
						Arrays.asList(NoUseAsusAccountManaer_DEVICE).contains(Build.DEVICE);

					}
				}


					AccountManager accountManager;
					accountManager = AccountManager.get(ctx);
					Account[] ab = accountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(R.string.account_type));


			}


		}
		return false;
	}

	/**
	 * Returns "0" when the flag was never saved, so callers always get a non-null string.
	 */
	public static String getAsusLogingFlag(){
		SharedPreferences prefs = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE);
		String strVal =  prefs.getString("asus_login_flag",null);
		if (strVal == null)
			strVal="0";
		return strVal;
	}

	public static void saveAsusLoginFlag(String flagVal){
		SharedPreferences prefs = ASUSWebstorage.applicationContext.getSharedPreferences("aws", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before this method returns.
		prefs.edit().putString("asus_login_flag", flagVal).commit();

	}
	
	
	
	
	
	/**
	 * <pre>
	 * 目前的account是否有監管密碼
	 * </pre>
	 */
	public static boolean isNeedPassword(Context context) {
	    ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		// True only when the config has a userid and that user's account data holds a non-empty
		// value under PwdConst.SETTING_PWD_KEY.
		if (ApicfgUtil.isUseridEmpty(apicfg)) return false;
		else if(StringUtil.isEmpty(AsusUtil.getAccountData(context, apicfg.userid, PwdConst.SETTING_PWD_KEY)) == false) return true;
		return false;
	}
	

	/**
	 * <pre>
	 * 回傳裝置登入ASUS帳號
	 * </pre>
	 */
	public static Account getAsusAccount(Context ctx) {
		Account account=null;
		Account[] accountArray;
		AccountManager accountManager;
		accountManager = AccountManager.get(ctx);
		accountArray = accountManager.getAccountsByType(ASUS_ACCOUNT_TYPE);
		// Only the first account of the type is returned, or null when there is none.
		if (accountArray != null && accountArray.length > 0)
			account = accountArray[0];
		return account;
	}
	
	public static Account getWebStorageAccount() {
		Account account=null;
		Account[] accountArray;
		AccountManager accountManager;
		accountManager = AccountManager.get(ASUSWebstorage.applicationContext);
		// Same as getAsusAccount, but for this app's account type from R.string.account_type.
		accountArray = accountManager.getAccountsByType(ASUSWebstorage.applicationContext.getString(R.string.account_type));
		if (accountArray != null && accountArray.length > 0)
			account = accountArray[0];
		return account;
	}
	
	/**
	 * <pre>
	 * 回傳裝置登入ASUS帳號的數量
	 * </pre>
	 */
	public static int getAsusAccountCnt(Context context) {
		int cnt=0;
		if (Res.isUseASUSAccountManager(context)){			
			// Returns 0 without asking AccountManager when Res.isUseASUSAccountManager is false.
			cnt= AccountManager.get(context).getAccountsByType(ASUS_ACCOUNT_TYPE).length;
		}
		return cnt;
	}

	/**
	 * <pre>
	 * 是否有安裝ASUS Account
	 * </pre>
	 */
	public static boolean isASUSPackageExist(Context context){
		boolean exist = false;
		AuthenticatorDescription[] ads = AccountManager.get(context).getAuthenticatorTypes();
		// Scans every installed authenticator type, and a single match is enough for true.
		for (int i = 0; i < ads.length; i++) {
			if(ads[i].type.equals(ASUS_ACCOUNT_TYPE)){
				exist = true;
			}
		}
		return exist;
	}
	
	/**
	 * <pre>
	 * 刪除cache
	 * </pre>
	 */
	public static void deleteCache(Context context){
		// delete the opencache path
		FileUtil.deleteDir(new File(ExternalStorageHandler.getOpenCacheRoot()));
		// Both the open-cache root and the browse-cache root are removed.
		FileUtil.deleteDir(new File(ExternalStorageHandler.getBrowseCacheRoot()));
	}
	
	
	/**
	 * <pre>
	 * 將資料存到登入的帳號裡,例如密碼
	 * </pre>
	 */
	public static void savaAccountData(Context context, String account, String key, String value) {
		AccountManager am = AccountManager.get(context);
		String account_type = ASUSWebstorage.applicationContext.getString(R.string.account_type);
		// The Account is built from the given name and this app's account type, the same pair
		// getAccountData reads from.
		Account acc = new Account(account, account_type);
		am.setUserData(acc, key, value);
	}
	
	/**
	 * <pre>
	 *  get登入的帳號的資料,例如密碼 
	 * </pre>
	 */
	public static String getAccountData(Context context, String account, String key){
		String value = null;
		AccountManager am = AccountManager.get(context);
		String account_type = ASUSWebstorage.applicationContext.getString(R.string.account_type);
		Account acc = new Account(account, account_type);
		// AccountManager.getUserData returns null when nothing was stored under key.
		value = am.getUserData(acc, key);
		return value;
	}




	
}
