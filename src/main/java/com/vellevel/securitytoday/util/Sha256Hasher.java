/*
 * Returns the SHA-256 of raw bytes, or of a string encoded with the platform default charset, as
 * 64 lowercase hex digits; any exception is logged via SecurityLog.debug and yields an empty
 * string.
 */
package com.vellevel.securitytoday.util;

import java.security.MessageDigest;

public class Sha256Hasher {

	public static String getSha256(String value) {
		return getSha256Bytes(value.getBytes());
	}
	
	public static String getSha256Bytes(byte[] value) {
		String result = "";

		try{
			MessageDigest sh = MessageDigest.getInstance("SHA-256");
			sh.reset();
			sh.update(value);
			byte[] digest = sh.digest();

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                buf.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));
            }
			result = buf.toString();
		}catch(Exception e){
			SecurityLog.debug(e.toString());
		}

		return result;
	}
}
