/*
 * Holds one static decrypt routine. It builds a key from the key text, decrypts the Base64-decoded
 * input, and reads the result as UTF-8. Every expected failure is logged under TAG and reported as
 * null rather than thrown.
 */
package net.obmevia.utility;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES (DESede, ECB mode, PKCS5 padding) with a text key, as the DPM server uses for the
 * link password it returns: the text is Base64 of the cipher bytes, the key the UTF-8 bytes of the
 * key text (its first 24 bytes are used).
 */
public class DESedeEncoder {

	private static final String TAG = "DESedeEncoder";

	/**
	 * The plain text of src, or null when src or key cannot be used (key shorter than 24 bytes,
	 * src not Base64 or not made with this key).
	 */
	public static String decryptThreeDESECB(String src, String key) {
		try {
			// Multibyte characters count by their UTF-8 bytes, so eight characters of three bytes
			// each already make the 24 bytes the spec reads; a null key throws
			// NullPointerException, which is not in the catch list.
			DESedeKeySpec keySpec = new DESedeKeySpec(key.getBytes("UTF-8"));
			SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// Bad Base64 makes decode throw IllegalArgumentException, which is why that type is
			// caught; a wrong key or corrupt data fails at doFinal instead.
			byte[] plain = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
			return new String(plain, "UTF-8");
		} catch (GeneralSecurityException | UnsupportedEncodingException | IllegalArgumentException e) {
			Log.w(TAG, "cannot decrypt: " + e.getMessage());
			return null;
		}
	}
}
