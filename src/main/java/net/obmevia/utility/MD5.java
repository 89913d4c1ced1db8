/*
 * Adds nothing itself: the digest and its hex formatting come from AESEncryptor.convertToMD5.
 */
package net.obmevia.utility;

import com.teltario.service.AccountAuthenticator.AESEncryptor;

/**
 * MD5 of a text as lowercase hex, e.g. the password hash the service expects.
 */
public class MD5 {

	public static String encode(String source) {
		return AESEncryptor.convertToMD5(source);
	}
}
