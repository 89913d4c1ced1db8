/*
 * Packs three numbers into one share code and unpacks them with NewURLtransfer digits: the share
 * ID, one digit giving how many digits the type has, the type digits, then firstN.
 */
package com.brireria.sharecode;

public class NewShortenURL {
	//data; first N chars + type; type + channel
		public static String shortenURLenc(long firstN, long type, long shareID)
		{
			String token = NewURLtransfer.encode(shareID);
			String sType = NewURLtransfer.encode(type);
			token += NewURLtransfer.encode((long)sType.length());
			token += sType;
			token += NewURLtransfer.encode(firstN);
			return token;
		}

		public static Long[] shortenURLdec(String shareCode)
		{
			// Null, too-short or malformed codes give this all-zero triple; a valid code gives
			// firstN, type and shareID, in that order.
			Long info[] = {0L, 0L, 0L};
			if (shareCode == null || shareCode.length() < 3)
				return info;
			
			shareCode = shareCode.toUpperCase();
			// Only the first character is read for shareID and only the second for the type
			// length, so a round trip needs each of those to encode to a single digit.
			long shareID = NewURLtransfer.decode(String.valueOf(shareCode.charAt(0)));
			// Adding 2 skips those two characters, so typeLen is the end index of the type digits;
			// a character not in the table yields -1, making typeLen 1, and the substring below
			// then throws and is caught.
			int typeLen = (int)NewURLtransfer.decode(String.valueOf(shareCode.charAt(1))).longValue() + 2;
			if (shareCode.length() < typeLen)
				return info;
			long type = 0;
			long inputNo = 0;
			
			try {
				type = NewURLtransfer.decode(shareCode.substring(2, typeLen));
				inputNo = NewURLtransfer.decode(shareCode.substring(typeLen));
			} catch (Exception e) {
				return info;
			}

			info[0] = new Long(inputNo);
			info[1] = new Long(type);
			
			info[2] = new Long(shareID);
			
			return info;
		}
}
