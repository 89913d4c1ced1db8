/*
 * Encoding is delegated to commons-codec and decoding to java.util.Base64, so both directions use
 * the standard alphabet with padding.
 */
package com.zallenor.utils.codec;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648, no line breaks) on top of commons-codec, under the names the app
 * calls.
 */
public class Base64 {

	public static String encodeToString(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(data);
	}

	public static byte[] encodeToByte(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(data);
	}

	/** Base64 of the text's bytes in the platform charset (UTF-8 on Android). */
	public static String encodeToBase64String(String text) {
		return encodeToString(text.getBytes());
	}

	public static String encodeToBase64String(String text, String charsetName) throws UnsupportedEncodingException {
		return encodeToString(text.getBytes(charsetName));
	}

	/** Throws IllegalArgumentException for text that is not Base64: callers then use the text as it stands. */
	public static byte[] decode(String data) {
		// The basic decoder also rejects line breaks and URL-safe characters, so such text ends in
		// IllegalArgumentException too.
		return data == null ? null : java.util.Base64.getDecoder().decode(data);
	}

	public static byte[] decodeFast(String data) {
		// Gives the same result as decode; there is no separate fast path.
		return decode(data);
	}
}
