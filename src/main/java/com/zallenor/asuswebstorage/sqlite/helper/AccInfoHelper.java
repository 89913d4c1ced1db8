/*
 * Static wrappers around AccInfoAdapter that open it, run one insert, update, delete or query on
 * the stored account record, and close it again. Inserting encrypts the original password before
 * storing it, updating the key password also writes it to shared preferences, and reading the
 * record takes its key password from those preferences.
 */
package com.zallenor.asuswebstorage.sqlite.helper;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import com.zallenor.asuswebstorage.sqlite.entity.AccInfo;
import com.zallenor.asuswebstorage.utility.SharedPreferencesUtility;
import com.zallenor.asuswebstorage.view.entity.PwdConst;

public class AccInfoHelper {
	
	public static String TAG = "AccInfoHelper";
		
	public static void insertAccInfo(Context ctx, AccInfo ai)
	{
		if (ASUSWebstorage.DEBUG) Log.d(TAG, "insertAccInfo\r\n\t"+ai.toString());
		
		AccInfoAdapter wia= new AccInfoAdapter(ctx);
		wia.open();
		
		AESEncryptor aes = new AESEncryptor(ctx);
		// Only orgPwd is encrypted; pwd is stored as given, alongside the encrypted copy.
		String aesPwd = aes.encryption(ai.orgPwd);
		wia.insertAccInfo(ai.uid, ai.pwd, ai.sgw, aesPwd);
		wia.close();
		
	}
	
	public static void updateAccEncryptPwd(Context ctx, String uid, String encryptPwd) {
		if (ASUSWebstorage.DEBUG) Log.d(TAG, "updateAccEncryptPwd\r\n\t"+uid);
		AccInfoAdapter wia= new AccInfoAdapter(ctx);
		wia.open();
		wia.updateAccEncryptPwd(uid, encryptPwd);
		wia.close();
	}
	
	public static void updateAccKeyPwd(Context context, String uid, String keyPwd){
		AccInfoAdapter wia= new AccInfoAdapter(context);
		wia.open();
		wia.updateAccKeyPwd(uid, keyPwd);
		wia.close();
		
		// Also written to preferences because getAccInfo reads the key password from there, not
		// from the table.
		new SharedPreferencesUtility(context, PwdConst.SP_NAME).setStringValue(PwdConst.SETTING_PWD_KEY, keyPwd);
	}
	
	public static void updateServiceGateway(Context ctx, String uid, String serviceGateway) {
		AccInfoAdapter wia= new AccInfoAdapter(ctx);
		wia.open();
		wia.updateServiceGateway(uid, serviceGateway);
		wia.close();
	}
	
	public static void removeAccInfo(Context ctx)
	{
		if (ASUSWebstorage.DEBUG) Log.d(TAG, "removeAccInfo\r\n\t");
		
		AccInfoAdapter wia= new AccInfoAdapter(ctx);
		wia.open();
		wia.deleteAccInfo();
        wia.close();
	}
	
	public static AccInfo getAccInfo(Context ctx)
	{
		AccInfo ai = null;
		
        AccInfoAdapter rta = new AccInfoAdapter(ctx);
        rta.open();
        Cursor cr = rta.getAccInfo();
        
        // Only the first row is used; with no row, ai stays null.
        if(cr!=null)
        	if(cr.moveToFirst())
        		ai = new AccInfo(cr);
        
        if(cr!=null)
        	cr.close();
        rta.close();
        
        // the key password kept in the app's own key password preferences takes precedence
        if(SharedPreferencesUtility.getSettingPassword(ctx) != null){
        	// When preferences hold a key password but no row exists, a blank AccInfo carrying
        	// only that key password is returned.
        	if(ai == null){
        		ai = new AccInfo();
        	}
        	ai.keyPwd = SharedPreferencesUtility.getSettingPassword(ctx);
        }else if(ai!=null && SharedPreferencesUtility.getSettingPassword(ctx) ==null){
        	ai.keyPwd = null;
        }
        
        return ai;	
	}
}
