/*
 * Keeps the identity in public static fields shared by the whole process, so every later call sees
 * the latest value; all start as empty strings except the client type, which starts as "0".
 */
package net.obmevia.aws.api.entity;

/**
 * The client's identity, sent with every call in the Cookie header (sid, c, v, EEE_MANU, EEE_PROD)
 * and in form fields. Set once at start-up by the Application class (sid and progKey from the app
 * settings, version, MAC address, brand and product from the device) and by the login screens
 * (deviceId).
 */
public class ApiCookies {
	public static String sid = "";
	public static String progKey = "";
	public static String c_ClientType = "0";
	public static String v_ClientVersion = "";
	public static String EEE_MANU_Maunfactory = "";
	public static String EEE_PROD_ProductModal = "";
	public static String macaddr = "";
	public static String deviceId = "";
}
