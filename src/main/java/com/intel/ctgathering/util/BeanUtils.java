/*
 * Derives an event identifier by concatenating build id, device id, event, type and date, then
 * hashing that text with SHA-1 together with freshly generated random bytes.
 */
package com.intel.ctgathering.util;

import com.intel.ctgathering.bean.Event;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

public class BeanUtils {

	public static String makeId(Event ev) {
		StringBuilder SB = new StringBuilder();
		SB.append(ev.getBuild().getBuildId());
		SB.append(ev.getDevice().getDeviceId());
		SB.append(ev.getEvent());
		SB.append(ev.getType());
		SB.append(ev.getDate());
		return sha1Hash(SB.toString());
	}

	public static String sha1Hash(String toHash) {
		final byte[] soupArray = new byte[20];
		new Random().nextBytes(soupArray);
		String salted = toHash + soupArray.toString();
		String hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(salted.getBytes(), 0, salted.length());
			byte[] sha1hash = md.digest();
			// The digest is turned into unsigned hex and cut to 20 characters; on any exception
			// the trace is printed and null is returned.
			hash = (new BigInteger(1, sha1hash)).toString(16).substring(0, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

}
