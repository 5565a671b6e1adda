/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lower-case hex digits, or an empty
 * string when MD5 is not available.
 */
package com.vellevel.securitytoday.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	public static final String md5(final String toEncrypt) {
		
		try {
	    final MessageDigest digest = MessageDigest.getInstance("MD5");
	    digest.update(toEncrypt.getBytes());
	    final byte[] bytes = digest.digest();
	    final StringBuilder sb = new StringBuilder();
	    
	    for (byte _byte: bytes) {
	        // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"), and the loop
	        // pads a single digit such as "a" to "0a", so each byte takes two characters.
	        String s = Integer.toHexString(_byte & 0xFF);
	        
	        while (s.length() < 2)
	        	s = "0"+s;
	        	
	        sb.append(s);
	    }
	    return sb.toString();
		}
		catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
	    
	    return "";
	}
}
