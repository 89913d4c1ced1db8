/*
 * Wraps commons-codec's Hex so callers can turn byte arrays into text.
 */
package com.zallenor.utils;

import org.apache.commons.codec.binary.Hex;

public class ByteUtils {

	/** The bytes as lower-case hexadecimal text. */
	public static String getHexString(byte[] bytes) {
		return Hex.encodeHexString(bytes);
	}
}
