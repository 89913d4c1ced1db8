/*
 * Offers two overloads: the one-argument Encrypt delegates entirely to AESEncryptUtility, while
 * the keyed one derives its key and encrypts by itself, returning an empty string on any failure.
 */
package net.obmevia.utility;

import com.zallenor.asuswebstorage.utility.AESEncryptUtility;
import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;

/**
 * Encrypts the parameters handed to a partner web app: AES under the named key (its MD5 digest as
 * the 16-byte key), then Base64. Without a key name the app's own key is used.
 */
public class AESEncrypt {
	public static String Encrypt(String text) {
		return AESEncryptUtility.AESBase64encode(text);
	}

	public static String Encrypt(String text, String keyName) {
		try {
			// A null keyName throws here, and the catch turns that into an empty string as well.
			byte[] key = java.security.MessageDigest.getInstance("MD5").digest(keyName.getBytes("UTF-8"));
			return Base64.encodeToString(AESCipher.getInstance(key).encrypt(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
