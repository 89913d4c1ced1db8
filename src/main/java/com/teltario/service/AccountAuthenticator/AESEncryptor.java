/*
 * Encrypts strings with AES under a key derived from the device's Wi-Fi MAC address, wraps the
 * ciphertext in Base64, and decrypts such text back. The constructor must run first, because it
 * fills the static key that both encryption and decryption read. Every instance shares that one
 * key, and a later construction replaces it. Failures never throw: encryption returns its input
 * unchanged, and decryption reports the failure through DecryptInfo.
 */
package com.teltario.service.AccountAuthenticator;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptor
{
	/**
	 * Result of a decryption: isDecryptOk becomes true only when Base64 decoding and AES
	 * decryption both succeed; otherwise decryptText stays empty.
	 */
	public static class DecryptInfo
	{
		public boolean isDecryptOk = false;
		public String encryptText = "";
		public String decryptText = "";
	}

	private static final String TAG = "AESEncryptor";
	private static byte[] mMACAddress_MD5Bytes = null;

	public AESEncryptor(Context context)
	{
		WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        String macAddress = wifiInfo == null ? null : wifiInfo.getMacAddress();
        // When there is no Wi-Fi info or MAC address, a fixed address is hashed instead, so the
        // key is still the 16 bytes of an MD5 digest.
        if(macAddress == null)
        {
        	macAddress = "04:16:65:22:51:20";
        }
        // The AES key is the MD5 digest of the device MAC address.
        mMACAddress_MD5Bytes = getMd5Digest(macAddress);
	}

	public String encryption(String strMake)
	{//Encrypt.
		try
		{
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mMACAddress_MD5Bytes, "AES"));
			
			// getBytes uses the platform default charset, so decryption gets the same text back
			// only under the same charset.
			byte[] byteEncrypt = cipher.doFinal(strMake.getBytes());//Get encryptor data.
			byte[] byteEncryptEncodeBase64 = Base64.encode(byteEncrypt, Base64.DEFAULT);//Make data to encodeBase64 format.
			
			String strEncrypt = new String(byteEncryptEncodeBase64);
			return strEncrypt;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// On any failure, including a null key before any instance was built, the plain input
			// is returned as if it were the result.
			return strMake;
		}
	}
	public DecryptInfo decryption(String encryptText)
	{//Decrypt.
		DecryptInfo encryptInfo = new DecryptInfo();
		encryptInfo.encryptText = encryptText;
		try
		{
			byte[] byteEncryptDecodeBase64 = Base64.decode(encryptText, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mMACAddress_MD5Bytes, "AES"));
			
			byte [] byteDecrypt = cipher.doFinal(byteEncryptDecodeBase64);
			encryptInfo.isDecryptOk = true;
			encryptInfo.decryptText = new String(byteDecrypt);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return encryptInfo;
	}

	private static byte[] getMd5Digest(String strSource)
	{//Get MD5 digest of the string.
		MessageDigest digester = null;
        try
        {
            digester = MessageDigest.getInstance("MD5");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
		byte[] byteSrc = strSource.getBytes();
		return digester!=null ? digester.digest(byteSrc) : null;
		
	}
	public static String convertToMD5(String strSource)
	{//Get the hex string of the MD5 digest.
		byte[] digest = getMd5Digest(strSource);
		StringBuilder sb = new StringBuilder();
		// Each byte is masked to 0–255 and written as two lowercase hex digits: 0x0A gives "a",
		// padded to "0a", and -1 gives "ff", so a 16-byte digest becomes 32 characters.
		for(byte b : digest)
		{
			int i = b & 0xFF;
			if(i<0x10) 
			{
				sb.append("0");
			}
			sb.append(Integer.toHexString(i));
		}
		return sb.toString();
	}
}
