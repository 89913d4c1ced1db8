package com.zallenor.asuswebstorage.handler.udphandler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class UDPDatagramUtil {
	/**
	 * Packet layout: "BrireRia", flag byte, 2-byte little-endian header fields, a 4-byte field,
	 * then the strings. Offsets 32, 39 and 46 assume 7-byte "HomeBox" and "GetHost" strings;
	 * changing either shifts every later offset.
	 */
	public static byte[] udpClientHeader(String areaguid) throws IOException{
		
		Log.e("areaguid", areaguid);
		//function flag
		byte[] functionFlag = new byte[1];
		functionFlag[0] = 0x13;
		
		byte[] lengthHeader = parseIntTo2Bytes(30);
		
		// offset and length of "HomeBox"
		byte[] userDataFlagData = parseIntTo2Bytes(32);
		byte[] lengthAddress = parseIntTo2Bytes(7);
		
		// offset and length of "GetHost"
		byte[] UUID = parseIntTo2Bytes(39);
		byte[] lengthOption = parseIntTo2Bytes(7);
		
		// offset and length of the area guid
		byte[] UUIDoffset = parseIntTo2Bytes(46);
		// Uses the character count, which matches the byte count written below only for
		// single-byte characters.
		byte[] UUIDsize = parseIntTo2Bytes(areaguid.length());
		
		// The buffer is 8 bytes but putInt fills only the first 4, so this writes 8 zero bytes
		// big-endian.
		byte[] timeout = parseIntToBytes(8,0);
		
		byte[] requestAddressData = "HomeBox".getBytes();
		
		byte[] optionData = "GetHost".getBytes();
		
		byte[] dataUUID = areaguid.getBytes();
		
		byte[] dataPassword = "123456789012345678901234567890".getBytes();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write("BrireRia".getBytes());
			
			baos.write(functionFlag);
			
			baos.write(lengthHeader);
			
			baos.write(userDataFlagData);
			
			baos.write(lengthAddress);
			baos.write(UUID);	

			baos.write(lengthOption);

			baos.write(UUIDoffset);
			baos.write(UUIDsize);
			
			baos.write(timeout);
			
			baos.write(requestAddressData);
						
			baos.write(optionData);
			
			baos.write(dataUUID);
			
			baos.write(dataPassword);
			
		} catch (IOException e) {
			throw e;
		}

		return baos.toByteArray();
	}
	
	private static byte[] parseIntToBytes(int bytecnt, int data) {
		ByteBuffer bb = ByteBuffer.allocate(bytecnt);
		bb.putInt(data);
		return bb.array();
	}

	// little-endian, lowest two bytes only
	private static byte[] parseIntTo2Bytes(int length) throws IOException{
		byte[] bltan = new byte[2];
		bltan[0] = (byte) (length & 0xFF);
		bltan[1] = (byte) ((length >> 8) & 0xFF);
		return bltan;
	}
}
