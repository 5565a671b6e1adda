/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding, using a fixed 16-byte IV.
 * encrypt returns Base64 text and decrypt expects the same Base64 form, so the output of one feeds
 * straight into the other. Both return null on any failure, such as a key that is not 16, 24 or 32
 * bytes long.
 */
package com.vellevel.fileutil;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * AES CBC 암호화 모드
 * CBC모드의 경우 초기화벡터 값을 가져야한다
 *
 */
public class AesCipher {
	
	private static byte[] IV = new byte[] {0x26, (byte)0x8D, 0x66, (byte)0xA7, 0x35, (byte)0xA8, 0x1A, (byte)0x81, 0x6F, (byte)0xBA, (byte)0xD9, (byte)0xFA, 0x36, 0x16, 0x25, 0x01};
	
	/**
	 * 
	 * @param encryptedValue
	 * @param aesKeyArray
	 * @return
	 */
	public static byte[] decrypt(byte[] encryptedValue, byte[] aesKeyArray) {

		byte[] decryptedValue = null;
		try {
			IvParameterSpec ivSpec = new IvParameterSpec(IV);
			// 키와 초기화 벡터를 이용해 암호를 푼다.
			SecretKeySpec sKeySpec = new SecretKeySpec(aesKeyArray, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, sKeySpec, ivSpec);
	            
			// Flag 10 is Base64.URL_SAFE (8) plus NO_WRAP (2), the same flags encrypt uses.
			decryptedValue = cipher.doFinal(Base64.decode(encryptedValue, 10));
			
		} catch (Exception e) {
			Logger.logDebug(e.toString());
			e.printStackTrace();
		}
		
		return decryptedValue;
		
	}
	
	/**
	 * 
	 * @param value
	 * @param aesKeyArray
	 * @return
	 */
	public static byte[] encrypt(byte[] value, byte[] aesKeyArray)  {

		byte[] encryptedValue = null;
		
	    try {

			IvParameterSpec ivSpec = new IvParameterSpec(IV);
			// 키, 초기화 벡터를 이용해 AES로 암호화
			SecretKeySpec sKeySpec = new SecretKeySpec(aesKeyArray, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			
			cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, ivSpec);
			// The ciphertext is Base64-encoded with URL_SAFE and NO_WRAP before it is returned.
			encryptedValue = Base64.encode(cipher.doFinal(value), 10);
			
		} catch (Exception e) {
			Logger.logDebug(e.toString());
			e.printStackTrace();
		}
	    
	    return encryptedValue;
	}
}
