/*
 * Reads the keypad code digit by digit into a long, most significant first, and hands that number
 * to URLtransfer.encode.
 */
package com.brireria.sharecode;

/**
 * Converts a share code typed on a phone keypad (base 12: the digits, then '*' and '#', most
 * significant first) into the same number written in the share-code alphabet of URLtransfer.
 */
public class ShareCodeTransfer {
	private static final String sb12Table = "0123456789*#";

	public String sb12ToSb65(String code) {
		long number = 0;
		for (int i = 0; i < code.length(); i++) {
			// One step per digit: for "1#" this gives 0*12+1 = 1, then 1*12+11 = 23.
			number = number * sb12Table.length() + sb12Table.indexOf(code.charAt(i));
		}
		return URLtransfer.encode(number);
	}
}
