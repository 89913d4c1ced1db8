/*
 * Converts the bytes to a String with the platform default charset before AESEncryptUtility
 * decodes and decrypts them.
 */
package net.obmevia.utility;

import com.zallenor.asuswebstorage.utility.AESEncryptUtility;

/**
 * Reads the account payload another app of the family hands over: Base64 text of the account line,
 * encrypted with the app's own key.
 */
public class SimpleAES {
	public static String decodeFromBytes(byte[] data) {
		return AESEncryptUtility.AESBase64decode(new String(data));
	}
}
