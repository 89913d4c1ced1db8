/*
 * Builds and reads share codes with URLtransfer digits, packing the type and a one-bit inputNo
 * into the trailing digit or digits. Decoding sends any code whose last character is outside
 * sbTable0_7 to NewShortenURL, which returns its fields in its own order; the code here returns
 * shareID, type and inputNo.
 */
package com.brireria.sharecode;

public class ShortenURL {
	//data; first five chars + type; type + channel
	private final static String sbTable0_7 = "3D_8CTtR";
		public static String shortenURLenc(String shareID, String sType, String inputNo)
		{
			String res = URLtransfer.encode(new Long(shareID));
			// Types below 10 share one value, (type<<1)+inputNo: type 3 with input 1 gives 7.
			// inputNo must be 0 or 1, since decoding keeps only bit 0.
			if (Integer.parseInt(sType) < 10) {
				String cellCode = URLtransfer.encode(new Long("" + ((Integer.valueOf(sType) << 1) + Integer.valueOf(inputNo))));
				// URLtransfer encodes 0 as an empty string, so the first character of sbTable0_7,
				// which is also URLtransfer's zero digit, is used instead.
				res += cellCode.length() > 0 ? cellCode : sbTable0_7.substring(0, 1);
			}
			else {
				String typeCode = URLtransfer.encode(new Long(Integer.valueOf(sType)));
				res += typeCode;
				// The trailing value keeps the type's digit count in bits 1 to 3 and adds 32 as a
				// flag: type 100 takes two digits, so it gives 36 or 37.
				res += URLtransfer.encode(new Long("" + ((typeCode.length() << 1) + 32 + Integer.valueOf(inputNo))));
			}
			
			return res;
		}
		/**
		 * sbTable0_7 holds the first eight characters of URLtransfer's table, so this tests
		 * whether the last digit's value is 0 to 7; null and empty codes count as old.
		 */
		private static boolean isOldSharecode(String shareCode) {
			int digit = -1;
			if (shareCode != null && shareCode.length() > 0)
				digit = sbTable0_7.indexOf(shareCode.charAt(shareCode.length()-1));
			return (shareCode == null || shareCode.length() == 0 || digit >= 0);
		}
		public static Long[] shortenURLdec(String shareCode)
		{
			if (isOldSharecode(shareCode) == false)
				return NewShortenURL.shortenURLdec(shareCode);
			Long info[] = new Long[3];
			
			int inputNo, type, digit;
			Long cell;	
			cell = URLtransfer.decode("" + shareCode.charAt(shareCode.length()-1));
			inputNo = cell.intValue() & 0x01;
			// Bit 5 marks the long form and bits 1 to 3 give the type's digit count: 37 gives
			// inputNo 1, digit 2, type 1.
			type = cell.intValue() >> 5;
			digit = (cell.intValue() >> 1) & 0x07;
			if (type == 1) {
				info[0] = URLtransfer.decode(shareCode.substring(0, shareCode.length() - digit - 1));
				info[1] = URLtransfer.decode(shareCode.substring(shareCode.length() - digit - 1, shareCode.length()-1));
				info[2] = new Long(inputNo);
			}
			else {
				// In the short form every character except the last is the share ID, and the last
				// one carries both type and inputNo.
				info[0] = URLtransfer.decode(shareCode.substring(0, shareCode.length() - 1));
				info[1] = URLtransfer.decode("" + shareCode.charAt(shareCode.length()-1));
				type = info[1].intValue() >> 1;
				inputNo = info[1].intValue() & 0x01;
				info[1] = new Long(type);  // type
				info[2] = new Long(inputNo);    // inputNo
			}
			return info;
		}
}
