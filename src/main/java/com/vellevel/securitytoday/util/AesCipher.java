/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using the class's
 * 16-byte initialization vector on every call. encrypt returns the ciphertext as URL-safe Base64
 * without line breaks, and decrypt expects exactly that form. The output of one is therefore the
 * input of the other when the same key is used.
 */
package com.vellevel.securitytoday.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static byte[] iv = { (byte) 0x26, (byte) 0x8D, (byte) 0x66, (byte) 0xA7, (byte) 0x35, (byte) 0xA8, (byte) 0x1A,
            (byte) 0x81, (byte) 0x6F, (byte) 0xBA, (byte) 0xD9, (byte) 0xFA, (byte) 0x36, (byte) 0x16, (byte) 0x25, (byte) 0x01 };

    /**
     * The key must be 16, 24 or 32 bytes long for AES. A wrong key length, bad Base64, a wrong key
     * or broken padding all end in null rather than an exception.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        byte[] decrypted = null;
        try {
            IvParameterSpec mIvParameterSpec = new IvParameterSpec(iv);
            SecretKey mSecretKey = new SecretKeySpec(key, "AES");
            Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKey, mIvParameterSpec);
            decrypted = mCipher.doFinal(Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP));
        } catch (Exception e) {
            SecurityLog.debug(e.toString());
            e.printStackTrace();
        }
        return decrypted;
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        byte[] encrypted = null;
        try {
            IvParameterSpec mIvParameterSpec = new IvParameterSpec(iv);
            SecretKey mSecretKey = new SecretKeySpec(key, "AES");
            Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey, mIvParameterSpec);
            encrypted = Base64.encode(mCipher.doFinal(data), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            SecurityLog.debug(e.toString());
            e.printStackTrace();
        }
        return encrypted;
    }
}
