/*
 * Wraps one AES key, and encrypt and decrypt each run through a fresh Cipher, with every failure
 * turned into CryptoException.
 */
package com.zallenor.utils.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the given key (javax.crypto "AES", i.e. ECB with PKCS#5 padding).
 */
public class AESCipher {

	private final SecretKeySpec key;

	private AESCipher(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public static AESCipher getInstance(byte[] key) throws CryptoException {
		try {
			return new AESCipher(key);
		} catch (IllegalArgumentException e) {
			throw new CryptoException(e);
		}
	}

	public byte[] encrypt(byte[] data) throws CryptoException {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws CryptoException {
		try {
			// A new Cipher on each call means no cipher state is shared between calls or threads.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}
}
