/*
 * Encrypts and decrypts text with AESCipher, using the UTF-8 bytes of the key text as the key.
 * Cipher text travels as Base64, so decryptByAES takes exactly what encryptByAES returned.
 */
package com.zallenor.asuswebstorage.utility;

import com.zallenor.utils.codec.Base64;
import com.zallenor.utils.crypto.AESCipher;

/**
 * AES with a text key (the local database key), the cipher text carried as Base64. A failure is
 * logged and gives null.
 */
public class EncryptUtility {

	public static final String TAG = "EncryptUtility";

	public String encryptByAES(String key, String text) {
		if (text == null) {
			return null;
		}
		// A null key also fails inside the try, so it is logged and gives null like any other
		// failure.
		try {
			return Base64.encodeToString(AESCipher.getInstance(key.getBytes("UTF-8")).encrypt(text.getBytes("UTF-8")));
		} catch (Exception e) {
			AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
			return null;
		}
	}

	public String decryptByAES(String key, String text) {
		if (text == null) {
			return null;
		}
		try {
			return new String(AESCipher.getInstance(key.getBytes("UTF-8")).decrypt(Base64.decode(text)), "UTF-8");
		} catch (Exception e) {
			AccessLogUtility.showErrorMessage(false, TAG, e.getMessage(), e);
			return null;
		}
	}
}
