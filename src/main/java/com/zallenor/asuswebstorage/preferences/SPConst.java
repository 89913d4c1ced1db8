/*
 * String constants used as preference store names (NAME_ prefix) and as keys inside them (KEY_
 * prefix). Each holds the exact string a lookup would use, so editing a value points callers at a
 * different stored entry, while renaming a constant changes nothing that is stored.
 */
package com.zallenor.asuswebstorage.preferences;

public class SPConst {
	public static final String NAME_AWS = "aws";

	/**
	 * NAME_LANGUAGE and KEY_LANGUAGE share the value "language" but are separate constants, one
	 * naming a store and one naming a key.
	 */
	public static final String NAME_LANGUAGE = "language";
	public static final String KEY_LANGUAGE = "language";

	public static final String NAME_LOGIN_INPUT = "login_input";// 記住帳號

    public static final String KEY_IS_PRIVACY_AGREEMENT = "is_privacy_agreement";	// 判斷是否同意條款
    public static final String KEY_IS_SERVICE_AGREEMENT = "is_service_agreement";
	public static final String KEY_IS_FIRST_OFFLINE = "is_first_offline";  // 判斷是否為首次設置離線檔案

	public static final String KEY_FORGET_PWD_URL = "forget_pwd_url";
    public static final String KEY_SHOW_NEW_USER_PROMOTE_DATE = "show_new_user_promote_date";

	public static final String KEY_ASUS_LOGIN_FLAG = "asus_login_flag";
	public static final String KEY_WIFI_LIMIT = "wifi_limit";
	public static final String KEY_BADGE_NUM = "badge_num";
	/**
	 * Its value is camel case, unlike the snake case of the other keys, and must be matched
	 * exactly as written.
	 */
	public static final String KEY_RECYCLERVIEW_MODE = "RecyclerViewMode";
    public static final String KEY_OXOFFICE_ENABLE = "oxoffice_enable";
	public static final String KEY_TASK_IS_COMPLETE = "task_is_complete";
	public static final String KEY_UPDATE_CAMERA_UPLOAD_PAGE = "update_camera_upload_page"; // 更新AutoUpload 頁面
	public static final String KEY_NOW_SEARCH_TEXT = "now_search_text";
	public static final String KEY_SG_VERSION = "sg_version"; // sg version
	public static final String KEY_HAS_UPLOAD = "has_upload"; // 有沒有上傳過
    public static final String KEY_SSO_SG_URL = "sso_sg_url";  // SSO Login URL

	public static final String KEY_FIRST_STAR = "first_star"; // 首次使用書籤

	/**
	 * Its value is in capitals, unlike the other store names.
	 */
	public static final String NAME_PREF_SESSION = "PREF_SESSION";
	public static final String KEY_CHECK_CTA = "check_cta";


	public static final String NAME_SEARCH_INPUT = "search_input";
}
