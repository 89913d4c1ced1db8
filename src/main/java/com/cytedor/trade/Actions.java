/*
 * String constants shared by the offer-wall code: a broadcast action name, keys for request and
 * report parameters, dotted action names, status words and result keys. Nothing here holds state;
 * callers put these strings into bundles or JSON and compare against them.
 */
package com.cytedor.trade;

public interface Actions {
	
	public static final String USER_ACTIVITIES_ACTION = "com.cytedor.user.activities";
	
	/**
	 * Keys for paging, locale and channel of offer-wall data requests.
	 */
	public static final String PARAM_OFFERWALL_PAGENO = "pageno";
	public static final String PARAM_OFFERWALL_PAGESIZE = "pagesize";
	public static final String PARAM_OFFERWALL_LOCALE = "locale";
	public static final String PARAM_OFFERWALL_CHANNEL = "channel";
	public static final String PARAM_OFFERWALL_APP_CONTENT_ID = "offerwall_app_cid";
	public static final String PARAM_OFFERWALL_APP_URL = "offerwall.app.url";
	public static final String PARAM_OFFERWALL_APP_STATUS = "offerwall.status";
	
	
	/**
	 * Keys for the action name and for the app and offer identifiers carried with it.
	 */
	public static final String PARAM_ACTION = "action";
	public static final String PARAM_APP_CYTEDOR_ID = "app_cytedor_id";
	public static final String PARAM_GOOGLE_ID = "googleid";
	public static final String PARAM_OFFERWALL_APP_ID = "offerwall_app_id";
	public static final String PARAM_OFFERWALL_APP_DATA = "offerwall_app_data";
	/**
	 * Same value "path" as RESULT_OFFERWALL_APP_PATH, so the two cannot be told apart if they
	 * share one bundle.
	 */
	public static final String PARAM_OFFERWALL_PATH = "path";
	public static final String PARAM_OFFERWALL_TYPE = "type";
	public static final String PARAM_OFFERWALL_TAG = "tag";
	public static final String PARAM_OFFERWALL_DOWNLOAD_AUTOINSTALL = "offerwall.download.autoinstall";
	public static final String PARAM_OFFERWALL_DOWNLOAD_WIFIONLY = "offerwall.download.wifionly";
	/**
	 * Short keys used in event reports: "app", "event", "id" and "ch".
	 */
	public static final String PARAM_OFFERWALL_REPORT_APP_ID = "app";
	public static final String PARAM_OFFERWALL_REPORT_EVENT = "event";
	public static final String PARAM_OFFERWALL_REPORT_CYTEDOR_CID = "id";
	public static final String PARAM_OFFERWALL_REPORT_CHANNEL = "ch";
	
	/**
	 * Dotted action names for fetching offer data and details and for reporting it.
	 */
	public static final String OFFERWALL_GET_APP_DATA = "offerwall.get.data";
	public static final String OFFERWALL_APP_DETAIL_DATA = "offerwall.app.detail";
	public static final String OFFERWALL_APP_REPORT_DATA = "offerwall.app.data.report";
	
	/**
	 * Dotted action names for store navigation, downloads and progress queries.
	 */
	public static final String OFFERWALL_GOTO_GP = "offerwall.goto.gp";
	public static final String OFFERWALL_APP_DOWNLOAD = "offerwall.app.download";
	public static final String OFFERWALL_APP_STOP_DOWNLOAD = "offerwall.app.stopdownload";
	public static final String OFFERWALL_APP_REPORT_STATUS = "offerwall.app.report";
	public static final String OFFERWALL_APP_PERCENT = "offerwall.app.percent";
	public static final String OFFERWALL_APP_FILE_PATH = "offerwall.app.filepath";
	public static final String OFFERWALL_APP_CID_DOWNLOAD = "offerwall.app.cid.download";
	/**
	 * Status values, plain words rather than dotted keys, paired with PARAM_OFFERWALL_APP_STATUS.
	 */
	public static final String OFFERWALL_APP_STATUS_LAUNCH = "launch";
	public static final String OFFERWALL_APP_STATUS_INSTALL = "install";
	public static final String OFFERWALL_APP_STATUS_DOWNLOAD = "download";
	
	/**
	 * Keys under which results come back: offer data, download percent and file path.
	 */
	public static final String RESULT_OFFERWALL_DATA = "offerwall_data";
	public static final String RESULT_OFFERWALL_APP_PERCENT = "percent";
	public static final String RESULT_OFFERWALL_APP_PATH = "path";
	
}
