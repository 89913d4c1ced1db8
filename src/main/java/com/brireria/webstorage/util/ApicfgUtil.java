/*
 * Tells whether an API config is null or has a null, empty or whitespace-only userid.
 */
package com.brireria.webstorage.util;

import net.obmevia.aws.api.ApiConfig;

public class ApicfgUtil {
	
	/**
	 *<pre>
	 * 驗證ApiCfg的userid是否為空，或是apiCfg本身為空
	 *</pre>
	 */
	public static boolean isUseridEmpty(ApiConfig apiCfg){
		if (apiCfg == null){
			return true;
		} else if (apiCfg.userid == null || apiCfg.userid.trim().length() == 0){
			return true;
		} else {
			return false;
		}
	}

}
