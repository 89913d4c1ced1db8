/*
 * Converts longs to and from strings of sbTable characters in a base equal to the table's length,
 * least significant digit first.
 */
package com.brireria.sharecode;

public class NewURLtransfer {
	private final static String sbTable="GY4LIW7NAX6BFPM5HQSUJ9KV";
	private static final int bts = sbTable.length();
	
		public static String encode(Long number)
		{
			StringBuilder shortedURL= new StringBuilder("");
			long value;
			// Zero gets one digit so the result is never empty, while negative numbers skip the
			// loop and give an empty string.
			if(number==0)
				return String.valueOf(sbTable.charAt(0));
			else
				value=number;
			while(value>0){
				shortedURL.append(sbTable.charAt((int)(value%bts)));
				value/=bts;
			}
			return shortedURL.toString();
		}

		public static Long decode(String word)
		{
			long number=0;
			for(int i = 0; i< word.length(); i++){
				// Position i weighs bts^i, which matches encode's low-digit-first order.
				number += sbTable.indexOf(word.charAt(i)) * (long)Math.pow(bts, i);
			}
			return number;
		}
}
