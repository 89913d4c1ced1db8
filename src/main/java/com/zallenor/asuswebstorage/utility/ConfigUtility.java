/*
 * Reads each build setting straight from the app's resources on every call through the given
 * Context, with nothing cached, so a value follows the Context's current configuration. Boolean
 * flags come from bool resources and numbers from integer resources. Strings are read either raw
 * through getString or through getOptionalString, which trims them and turns blank into null.
 * Callers must null-check the optional strings, while the raw ones come back as stored.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;

import com.zallenor.asuswebstorage.R;

/**
 * The build's feature flags and fixed values, read from resources (res/values bools, strings and
 * integers). A string flag left empty means "not set" and is returned as null.
 */
public class ConfigUtility {

	/**
	 * Trims before both the length check and the return, so "  abc " gives "abc" and a value of
	 * only spaces gives null. A missing resource id makes getString throw
	 * Resources.NotFoundException rather than return null.
	 */
	private static String getOptionalString(Context context, int resId) {
		String value = context.getString(resId);
		return value.trim().length() > 0 ? value.trim() : null;
	}

	/** Whether user ids are kept encrypted in the local database. */
	public static boolean isSecurityApp(Context context) {
		return context.getResources().getBoolean(R.bool.config_security_app);
	}

	/** Whether this build is for a private cloud installation. */
	public static boolean isPrivateCloud(Context context) {
		return context.getResources().getBoolean(R.bool.privatecloudmode);
	}

	/** Whether this build talks to a home-cloud box (through the NAT tunnel) instead of the public cloud. */
	public static boolean isHomeBox(Context context) {
		return context.getResources().getBoolean(R.bool.is_home_box);
	}

	/** Whether the app signs in through the device's vendor account manager. */
	public static boolean isUseASUSAccountManager(Context context) {
		return context.getResources().getBoolean(R.bool.use_asus_account_manager);
	}

	/** Whether the settings screen hides the video, FAQ and feedback links. */
	public static boolean shouldHideHelpLinks(Context context) {
		return context.getResources().getBoolean(R.bool.config_hide_help_links);
	}

	/** Whether the screens register the signed-in user for push messages. */
	public static boolean isPushEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.config_push_enabled);
	}

	/** Whether the PIN screen shows the launcher icon as its logo. */
	public static boolean useLauncherLogo(Context context) {
		return context.getResources().getBoolean(R.bool.config_use_launcher_logo);
	}

	/** The client's service id and program key, sent with every API call (ApiCookies). */
	public static String getSid(Context context) {
		// Returned as stored, without the trim and null mapping that getOptionalString applies.
		return context.getString(R.string.config_sid);
	}

	/**
	 * Same raw read as getSid, so spaces around the resource value are kept.
	 */
	public static String getProgKey(Context context) {
		return context.getString(R.string.config_prog_key);
	}

	/** Skip the SSL certificate check (ApiConfig.isPrivate). */
	public static boolean bypassSSL(Context context) {
		return context.getResources().getBoolean(R.bool.bypass_ssl);
	}

	/** The service gateway fixed by this build, or null when it is looked up at the service portal. */
	public static String getConfigServiceGateway(Context context) {
		// A non-blank value is trimmed first, and null means the resource held only whitespace or
		// nothing.
		return getOptionalString(context, R.string.staticServiceGateway);
	}

	/**
	 * Read apart from getConfigServiceGateway, so a build can fix a gateway and still return true
	 * here.
	 */
	public static boolean showSGInput(Context context) {
		return context.getResources().getBoolean(R.bool.show_sg_input);
	}

	public static boolean isDemoApp(Context context) {
		return context.getResources().getBoolean(R.bool.is_demo_app);
	}

	/**
	 * The use_open_id and use_origin_login resources are separate, and nothing here stops both
	 * from being true or both false.
	 */
	public static boolean usedOpenIdLogin(Context context) {
		return context.getResources().getBoolean(R.bool.use_open_id);
	}

	public static boolean usedOriginalLogin(Context context) {
		return context.getResources().getBoolean(R.bool.use_origin_login);
	}

	/**
	 * The button flag and its link are read separately, so getSAMLButtonLink can return null while
	 * this returns true.
	 */
	public static boolean usedSAMLLoginButton(Context context) {
		return context.getResources().getBoolean(R.bool.config_use_saml_login_button);
	}

	public static String getSAMLButtonLink(Context context) {
		return getOptionalString(context, R.string.config_saml_button_link);
	}

	/**
	 * Trimmed and null when blank, the same as the SAML link.
	 */
	public static String getOpenIDLink(Context context) {
		return getOptionalString(context, R.string.config_open_id_link);
	}

	public static boolean isProjectMode(Context context) {
		return context.getResources().getBoolean(R.bool.config_project_mode);
	}

	/** Account type of the app's own accounts in the Android account manager. */
	public static String getAccountType(Context context) {
		// Returned as stored, like the action and token type below, with no trim.
		return context.getString(R.string.account_type);
	}

	/** Intent action of the screen that adds an account of that type. */
	public static String getActionAccountType(Context context) {
		return context.getString(R.string.config_action_account_type);
	}

	/** Auth token type kept with the account. */
	public static String getTokenType(Context context) {
		return context.getString(R.string.config_token_type);
	}

	/** Domain appended to user ids ("user@domain"), or null. */
	public static String getAccountRegular(Context context) {
		return getOptionalString(context, R.string.account_regular);
	}

	/**
	 * Each of these three is trimmed and returned as null when blank, in the same way as
	 * getAccountRegular.
	 */
	public static String getAuthDomain(Context context) {
		return getOptionalString(context, R.string.config_auth_domain);
	}

	public static String getDomain(Context context) {
		return getOptionalString(context, R.string.config_domain);
	}

	public static String getBrand(Context context) {
		return getOptionalString(context, R.string.config_brand);
	}

	/** Prefix of shared links, or null for the service's own. */
	public static String getShareLink(Context context) {
		return getOptionalString(context, R.string.sharelink);
	}

	public static boolean openIbonPrint(Context context) {
		return context.getResources().getBoolean(R.bool.ibonmsg);
	}

	public static boolean defaultOpenMyBackupFolder(Context context) {
		return context.getResources().getBoolean(R.bool.default_backup_flag);
	}

	public static boolean defaultOpenMyCollectionFolder(Context context) {
		return context.getResources().getBoolean(R.bool.default_coll_flag);
	}

	public static boolean isUnlimitedCollaboration(Context context) {
		// Returns the disable_unlimit_collaboration resource as it is, without negation, so true
		// here means that bool is true.
		return context.getResources().getBoolean(R.bool.disable_unlimit_collaboration);
	}

	public static boolean isEnableSearchMember(Context context) {
		return context.getResources().getBoolean(R.bool.config_enable_search_member);
	}

	public static boolean showShareEditOption(Context context) {
		return context.getResources().getBoolean(R.bool.config_show_share_edit_option);
	}

	public static boolean showShareReadOnlyOption(Context context) {
		return context.getResources().getBoolean(R.bool.config_show_share_read_only_option);
	}

	public static boolean showShareUploadOnlyOption(Context context) {
		return context.getResources().getBoolean(R.bool.config_show_share_upload_only_option);
	}

	public static boolean showSharePrivateEditOption(Context context) {
		return context.getResources().getBoolean(R.bool.config_show_share_private_edit_option);
	}

	/** Entity modes of a share member (the ACL's entitymodecontributor / entitymodeteammember). */
	public static String getCanEditPermission(Context context) {
		return context.getString(R.string.config_entity_mode_can_edit);
	}

	/**
	 * Like the other entity-mode getters, this returns the raw resource string with no trim or
	 * null mapping.
	 */
	public static String getCanEditNotSharePermission(Context context) {
		return context.getString(R.string.config_entity_mode_can_edit_not_share);
	}

	public static String getCanDownloadPermission(Context context) {
		return context.getString(R.string.config_entity_mode_can_download);
	}

	public static String getReadOnlyPermission(Context context) {
		return context.getString(R.string.config_entity_mode_read_only);
	}

	public static String getUploadOnlyPermission(Context context) {
		return context.getString(R.string.config_entity_mode_upload_only);
	}

	public static String getCanNotDoAnythingPermission(Context context) {
		return context.getString(R.string.config_entity_mode_can_not_do_anything);
	}

	/** How often, and how many seconds apart, a file format conversion is polled. */
	public static int convertFormatCount(Context context) {
		// Returned as stored with no range check, so a zero or negative value reaches the caller
		// unchanged, and the same holds for convertFormatTime.
		return context.getResources().getInteger(R.integer.config_convert_format_count);
	}

	public static int convertFormatTime(Context context) {
		return context.getResources().getInteger(R.integer.config_convert_format_time);
	}
}
