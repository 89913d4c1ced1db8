/*
 * Row model for the console list: the account and its config, an expiry string, a capacity that
 * stays -1 until set, and panelType, where 0 marks rows whose taps ConsoleActivity forwards to its
 * adapter.
 */
package com.brireria.webstorage.console;

import com.zallenor.asuswebstorage.sqlite.entity.AwsAccount;

import net.obmevia.aws.api.ApiConfig;

public class ConsoleItem {
    public AwsAccount account;
    public ApiConfig apicfg;
    public boolean isAdmin = false;
    
	public String expireTime;
	public long licensedcapacity = -1;
    
    
    
    public int panelType = 0;
}
