/*
 * Lets AESCipher report every failure as one checked type, with the original failure kept as the
 * cause.
 */
package com.zallenor.utils.crypto;

/** An encryption or decryption failure. */
public class CryptoException extends Exception {

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
