/*
 * Names image cache files by an MD5 digest written in base 36. For URIs of resized photos, only
 * the last path segment is hashed. Such URIs then share a cache name whenever that segment
 * matches, whatever their host, earlier path or query. Every other URI is hashed whole.
 */
package com.brireria.webstorage.util;

import android.net.Uri;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.L;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generates MD5 hash for image file name
 */
public class UilMd5FileNameGenerator implements FileNameGenerator {

	private static final String HASH_ALGORITHM = "MD5";
	private static final int RADIX = 36;

	@Override
	public String generate(String imageUri) {
		if (imageUri.contains("/webrelay/getresizedphoto/")) {
			String fileName = Uri.parse(imageUri).getPath();
			// A path ending in "/getresizedphoto/abc/123" yields "123".
			String photoNumber = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
			byte[] md5 = getMD5(photoNumber.getBytes());
			// The digest is read as a signed number, so abs keeps the base-36 name free of a minus
			// sign.
			BigInteger bi = new BigInteger(md5).abs();
			return bi.toString(RADIX);
		}else {
			byte[] md5 = getMD5(imageUri.getBytes());
			BigInteger bi = new BigInteger(md5).abs();
			return bi.toString(RADIX);
		}
	}

	/**
	 * Logs and returns null when the MD5 algorithm is unavailable.
	 */
	private byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			L.e(e);
		}
		return hash;
	}
}
