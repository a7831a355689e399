/*
 * Hashes text into a 32-character lower-case hex MD5 string, the form the pay signing compares
 * against.
 */
package com.lanmerix.wxpay;

import java.security.MessageDigest;

public class MD5Util {
	/** The MD5 of the text's bytes in charsetName, in lower-case hex. */
	public static String MD5Encode(String text, String charsetName) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0 to 255, so -1 prints as ff, and %02x pads
				// 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown charset surfaces as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}
}
