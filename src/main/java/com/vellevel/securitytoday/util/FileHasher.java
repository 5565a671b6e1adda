/*
 * Produces lowercase or uppercase hexadecimal SHA-1 digests of a string, of a file, or of the APK
 * an installed package was loaded from. sha1OfInstalledApp looks up the package's sourceDir and
 * passes that file to getFileSha1, which feeds it to the digest in 16 KiB blocks. Failures usually
 * come back as an empty string; the exception is getFileSha1 itself, which lets I/O errors other
 * than a missing file propagate after closing the file.
 */
package com.vellevel.securitytoday.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {
	
	// Read block size in bytes.
	private final static int BLOCK_SIZE = 1024 * 16;

	public static String getSha1String(final String str, boolean uppercase) {
		String sha1 = "";
		try {
			// create SHA-1 hash
			MessageDigest crypt = MessageDigest.getInstance("SHA1");
			crypt.reset();
			// The string's bytes come from the platform default charset.
			crypt.update(str.getBytes());
			byte[] digest = crypt.digest();

			// make result string
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
				// each byte becomes exactly two digits: 0x0A gives 266, then "10a", then "0a".
				buf.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));
			}

			sha1 = uppercase ? buf.toString().toUpperCase() : buf.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return sha1;
	}

	public static String getFileSha1(File f, boolean uppercase) throws IOException,
			NoSuchAlgorithmException {
		RandomAccessFile file = null;
		String result = "";
		try {
			file = new RandomAccessFile(f, "r");
			MessageDigest hashTool = MessageDigest.getInstance("SHA1");
			byte[] block = new byte[BLOCK_SIZE];
			int bytesRead = 0;
			long remain = file.length();
			// remain counts down from the file length, and only the last block is short: a
			// 40,000-byte file reads 16384, 16384, then 7232. An empty file skips the loop and
			// yields the digest of no input.
			while (remain > 0) {
				if(remain >= BLOCK_SIZE) {
					bytesRead = BLOCK_SIZE;
				} else {
					bytesRead = (int) remain;
				}
				file.read(block, 0, bytesRead);
				hashTool.update(block, 0, bytesRead);
				remain -= bytesRead;
			}
			byte[] digest = hashTool.digest();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                buf.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));
            }
			return result = uppercase ? buf.toString().toUpperCase() : buf.toString();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if(file != null) file.close();
		}
		return result;
	}

	/**
	 * SHA-1 of the installed APK of a package (the app key sent to the server); "" when the
	 * package or its file cannot be read.
	 */
	public static String sha1OfInstalledApp(Context context, String packageName, boolean uppercase) {
		try {
			return getFileSha1(new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir), uppercase);
		} catch (Exception e) {
			return "";
		}
	}
}
