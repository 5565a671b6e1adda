/*
 * Stores string values under keys in an in-memory map, optionally encrypting each one with AES
 * under the device key. The encrypted flag is read on every put, so setEncrypted must be called
 * before a value is stored for that value to be kept as ciphertext.
 */
package com.vellevel.securitytoday.base.preference;

import android.content.Context;

import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.securitytoday.util.AesCipher;

import java.io.Serializable;
import java.util.HashMap;

public class EncryptedPreferences implements Serializable {

    private HashMap<String,Object> map;
    private boolean encrypted;
    private static EncryptedPreferences instance;
    private Context context;


    public EncryptedPreferences(Context context) {
        if(map == null) {
            map = new HashMap<>();
        }
        this.context = context;
    }

    /**
     * Returns the first instance ever created; the context passed on later calls is ignored.
     */
    public static EncryptedPreferences getInstance(Context context){
        if(instance == null){
            instance = new EncryptedPreferences(context);
        }
        return instance;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void put(String key, String value) {
        if(isEncrypted()){
            String secret = DeviceKeyProvider.getInstance(context).getDeviceKey();
            byte[] cipher = AesCipher.encrypt(value.getBytes(), secret.getBytes());
            // The ciphertext bytes are turned into a String with the platform default charset
            // before storing.
            map.put(key,new String(cipher));
        }
        else{
            map.put(key,value);
        }
    }
}
