/*
 * Converts non-negative longs to and from strings over sbTable in a base equal to its length, most
 * significant digit first. ShortenURL relies on this order when it reads the last character as the
 * low digit.
 */
package com.brireria.sharecode;

public class URLtransfer {
	static final String sbTable="3D_8CTtRmHiekpybgUunMJEhVc1OFrlvKW.9I6S2jN7wZdLYsaBGQ-f4qX50AzoxP";
	private static final int bts = sbTable.length();

		public static String encode(Long number)
		{
			String shortedURL = "";
			long value;
				// Zero or negative input skips the loop and gives an empty string, which decode
				// turns back into 0.
				value=number;
			while(value > 0) {
				shortedURL = sbTable.charAt((int)(value % bts)) + shortedURL;
				value /= bts;
			}
			return shortedURL;
		}

		public static Long decode(String word)
		{
			int length = word.length();
			long number=0;
			int cnt = 0;
			while (length > 0) {
				// From the ninth digit counting from the right, the place value bts^cnt is
				// computed as the product of two powers.
				if (cnt > 7)
					number += sbTable.indexOf(word.charAt(length-1)) * ((long)Math.pow(bts, 7)*(long)Math.pow(bts, cnt-7)); 
				else
					number += sbTable.indexOf(word.charAt(length-1)) * (long)Math.pow(bts, cnt);
				length--;
				cnt++;
			}
			return number;
		}
}
