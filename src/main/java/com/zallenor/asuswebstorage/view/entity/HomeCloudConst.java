/*
 * Shared keys and codes for the home-cloud login flow: key strings for stored or passed values,
 * the two remote ports as strings, and integer status codes for login, API and RPC results.
 */
package com.zallenor.asuswebstorage.view.entity;

public interface HomeCloudConst {
	public static final String NAME_HOME_LOGIN_SUCCESS_TYPE = "success_type";
	
	/**
	 * Ports are kept as strings, ready to join into an address without conversion.
	 */
	String HTTP_R_PORT = "50080";
	String HTTPS_R_PORT = "50443";
	
	// --- 帳號登入 網路邏輯 ---
	// 內網 --> myasus --> 外網 依序登入, 登入成功設為0
	public static final int HOME_LOGIN_SUCCESS = 0;
	// 全部失敗, 設為-1
	public static final int HOME_LOGIN_ERR = -1;
	
	public static final String NAME_HOME_AREAGUID = "areaguid";
	public static final String NAME_LOGIN_STATUS = "home_login_status";
	public static final String NAME_API_STATUS = "api_status";
	public static final String NAME_HOME_USE_PORT = "port";
	public static final String NAME_HOME_ACCESS_CODE = "access_code";
	public static final String NAME_DIALOG_STATUS = "dialog_status";
	
	// msg for api status 
	public static final int API_STATUS_SUCCESS = 50104;
	public static final int API_STATUS_FAIL = 50105;
	
	// msg for rpc status
	public static final int INIT_SUCCESS = 60100;
	/**
	 * RPC codes come in success/fail pairs one apart, 60100/60101 and 60104/60105.
	 */
	public static final int INIT_FAIL = 60101;
	public static final int MAKE_CALL_SUCCESS = 60104;
	public static final int MAKE_CALL_FAIL = 60105;
	

}
