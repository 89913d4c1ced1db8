/*
 * Holds, as one process-wide object, which account and API config the app works with, along with
 * the state of the account-switcher menu. Callers read and write the public fields directly, and
 * reset puts everything back to the web storage account stored on the device.
 */
package com.zallenor.asuswebstorage;

import com.brireria.webstorage.console.AccountItem;
import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;
import com.zallenor.asuswebstorage.sqlite.helper.AwsAccountHelper;

import java.util.List;

import net.obmevia.aws.api.ApiConfig;

/**
 * The account in use (web storage or a home-cloud device) and the account-switcher menu state.
 */
public class ServiceInstance {

	private static ServiceInstance instance;

	public AwsAccount nowUseAccount;
	public ApiConfig nowApicfg;
	public String nowUserid;
	/**
	 * Kept as an empty string, not null, when there is no account, and reset keeps that rule.
	 */
	public String nowDeviceid = "";
	public boolean isHomeCloud = false;

	public List<AccountItem> accountMenulists;
	public List<AccountItem> showAccountMenulists;
	public AccountItem nowMenuAccount;
	public AccountItem clickAccountItem;
	public boolean hasGetHomecloudList = false;

	/**
	 * Built on first use; the method is synchronized so that two threads calling at once get the
	 * same object.
	 */
	public static synchronized ServiceInstance getInstance() {
		if (instance == null) {
			instance = new ServiceInstance();
		}
		return instance;
	}

	/**
	 * Back to the web storage account stored on the device (none after a logout); its config is
	 * loaded again by ASUSWebstorage.getApiCfg.
	 */
	public void reset() {
		nowUseAccount = AwsAccountHelper.getWebstorageAccount(ASUSWebstorage.applicationContext);
		nowUserid = nowUseAccount != null ? nowUseAccount.userId : null;
		nowDeviceid = nowUseAccount != null ? nowUseAccount.deviceId : "";
		nowApicfg = null;
		isHomeCloud = false;
		accountMenulists = null;
		showAccountMenulists = null;
		nowMenuAccount = null;
		clickAccountItem = null;
		hasGetHomecloudList = false;
	}
}
