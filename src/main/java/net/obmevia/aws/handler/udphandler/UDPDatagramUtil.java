/*
 * Builds the discovery request datagram: an ASCII maker tag, a signature byte, seven two-byte
 * little-endian length and offset fields, eight reserved zero bytes, then the target name, command
 * name, area GUID and a 30-character filler.
 */
package net.obmevia.aws.handler.udphandler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class UDPDatagramUtil {

	public static byte[] udpClientHeader(String mAreaGuid) throws IOException {

		Log.e("areaguid", mAreaGuid);

		String manufacture = "BrireRia";

		String aregGuid = mAreaGuid;

		byte[] signature = { (byte) 0x13 };

		byte[] contentLength = parseIntTo2Bytes(30);

		byte[] targetNamePos = parseIntTo2Bytes(32);
		byte[] targetLength = parseIntTo2Bytes(7);

		// Offsets advance by the preceding field's length: target at 32 for 7 bytes, command at 32
		// + 7 = 39, GUID at 39 + 7 = 46.
		byte[] cmdNamePos = parseIntTo2Bytes(39);
		byte[] cmdLength = parseIntTo2Bytes(7);

		byte[] areaGuidPos = parseIntTo2Bytes(46);
		// This counts characters, which matches the bytes written below only when the GUID encodes
		// one byte per character in the default charset.
		byte[] areaGuidLength = parseIntTo2Bytes(aregGuid.length());

		byte[] reserves = parseIntToBytes(8, 0x00);

		byte[] homebox = "HomeBox".getBytes();
		byte[] gethost = "GetHost".getBytes();

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			outputStream.write(manufacture.getBytes());
			outputStream.write(signature);
			outputStream.write(contentLength);
			outputStream.write(targetNamePos);
			outputStream.write(targetLength);
			outputStream.write(cmdNamePos);
			outputStream.write(cmdLength);
			outputStream.write(areaGuidPos);
			outputStream.write(areaGuidLength);
			outputStream.write(reserves);
			outputStream.write(homebox);
			outputStream.write(gethost);
			outputStream.write(aregGuid.getBytes());
			outputStream.write("123456789012345678901234567890".getBytes());
		} catch (IOException e) {
			throw e;
		}

		return outputStream.toByteArray();
	}

	/**
	 * Low byte first, e.g. 300 becomes 0x2C then 0x01; values above 65535 lose their high bits.
	 */
	private static byte[] parseIntTo2Bytes(int number) throws IOException {
		byte[] bArray = new byte[2];

		bArray[0] = (byte) ((number) & 0x000000FF);
		bArray[1] = (byte) ((number >> 8) & 0x000000FF);

		return bArray;
	}

	/**
	 * putInt fills the first four bytes big-endian and the rest stay zero; with len 8 and number 0
	 * all eight bytes are zero.
	 */
	private static byte[] parseIntToBytes(int len, int number) {
		return ByteBuffer.allocate(len).putInt(number).array();
	}
}
