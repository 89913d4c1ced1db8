/*
 * Turns a token response, given as XML, into the active API configuration and saves it as the
 * single stored account, all off the UI thread. doInBackground parses the XML and builds the
 * config from it. It then replaces the stored account record, saves the config and the account
 * settings, and, if account management is enabled, registers the account with the Android
 * AccountManager. The result code, 1 for success or -1 for any exception, decides in onPostExecute
 * whether the listener gets taskSuccess with the new config or taskFail.
 */
package com.zallenor.asuswebstorage.ansytask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Xml;

import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.WebStorageAuthenticator.AWSAuthenticator;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseAsynTask;
import com.zallenor.asuswebstorage.R;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.sax.RequestToken;
import com.zallenor.asuswebstorage.handler.LoginHandler;
import com.zallenor.asuswebstorage.sqlite.entity.AccInfo;
import com.zallenor.asuswebstorage.sqlite.helper.AccInfoHelper;
import com.zallenor.asuswebstorage.sqlite.helper.AccSettingHelper;

import org.xml.sax.SAXException;

public class ASUSLoginAsyncTask extends AWSBaseAsynTask {
	private String xml;
	public ASUSLoginAsyncTask(Context context, ApiConfig apicfg,String xml){
		super(context,apicfg);
		// The XML is only kept here and is parsed later in doInBackground, so the constructor does
		// no work that could fail.
		this.xml = xml;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		Integer returnValue;
		try {
			// A parse failure gives null here, not an exception, and that null is passed on to
			// genApiConfig.
			RequestTokenResponse response = getRequestTokenResponse(this.xml);
			this.apicfg = LoginHandler.genApiConfig(response,this.apicfg);
			// The old account record is removed before the new one is inserted, so the stored
			// record matches this login.
			AccInfoHelper.removeAccInfo(this.context);
			final AccInfo acc = new AccInfo(this.apicfg.userid,this.apicfg.hashedPwd,this.apicfg.ServiceGateway,this.apicfg.orgPwd);
			AccInfoHelper.insertAccInfo(this.context, acc);
			// The config is saved under key "0", the same key that other tasks read back with
			// getApiCfg("0").
			ASUSWebstorage.saveApiCfg("0", apicfg);
			AccSettingHelper.saveSetting(context, ASUSWebstorage.accSetting);
			if(ASUSWebstorage.enableAccountMgr){
				AccountManager mAccountManager = AccountManager.get(context);
				AESEncryptor mEncryptor = new AESEncryptor(context);
				String tokenString = AWSAuthenticator.genTokenStr(apicfg,xml);
				String typeString = ASUSWebstorage.applicationContext.getString(R.string.account_type);
				String accountName = this.apicfg.userid;
				Account newAccount = null;
				if(typeString!=null&&accountName!=null)
					newAccount = new Account(accountName,typeString );
				// Register the account; if it already exists, update its password and token
				if(this.apicfg.orgPwd != null){
					String orgPwd = this.apicfg.orgPwd;
					// addAccountExplicitly returns false when the account cannot be added, for
					// example when it already exists. In that case the password and auth token are
					// written onto the existing entry instead.
					boolean b = mAccountManager.addAccountExplicitly(newAccount,mEncryptor.encryption(orgPwd), null);
					if(!b){
						mAccountManager.setPassword(newAccount, mEncryptor.encryption(orgPwd));
						mAccountManager.setAuthToken(newAccount, "com.teltario.asusservice.aws", tokenString);
					}
				}
			}
			returnValue = 1;
		} catch (Exception e) {
			// Any failure in the steps above, including the AccountManager calls, is reported only
			// as -1, and no cause is kept.
			returnValue = -1;
		}
		return returnValue;
	}
	
	public RequestTokenResponse getRequestTokenResponse(String xml){
		// RequestToken is the SAX handler that collects the response while Xml.parse walks the
		// document.
		RequestToken h = new RequestToken();
		RequestTokenResponse ret = null;
    	try {
			Xml.parse(xml, h);
			ret = (RequestTokenResponse)h.getResponse();
		} catch (SAXException e) {
			e.printStackTrace();
		}
    	return ret;
    }
	
	@Override
	protected void onPostExecute(Integer result) {
		// Only code 1 counts as success, and the success callback receives the config that
		// doInBackground updated.
		if(result.intValue()==1)
			this.listener.taskSuccess("com.teltario.account.asusservice", this.apicfg);
		else
			this.listener.taskFail("com.teltario.account.asusservice");
	}
}
