/*
 * Encrypts and decrypts strings with one key, salt and IV per instance. Both directions share the
 * lazily derived AES key, so text from encryptOrNull decrypts only through an instance built from
 * the same three inputs. Each call makes a new Cipher, so the instance keeps no cipher state
 * between calls.
 */
package com.landenia.bwi.softwarelaundry.fungsi;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding text encryption with a 256-bit key derived by PBKDF2WithHmacSHA1 from a
 * key and salt. Ciphertext is Base64 without line breaks. Any failure gives null.
 */
public class Encryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 256;

    private final String key;
    private final String salt;
    private final byte[] iv;
    private SecretKey secretKey;

    private Encryption(String key, String salt, byte[] iv) {
        this.key = key;
        this.salt = salt;
        // Cloned so that later changes to the caller's array cannot change the IV used in either
        // direction.
        this.iv = iv.clone();
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    /** Derives the AES key on first use and keeps it. */
    private synchronized SecretKey secretKey() throws Exception {
        // Runs once per instance; synchronized keeps two threads from deriving the key at the same
        // time and both setting the field.
        if (secretKey == null) {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            KeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), ITERATIONS, KEY_BITS);
            secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        }
        return secretKey;
    }

    public String encryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decryptOrNull(String data) {
        try {
            // Bad Base64, a wrong key or broken padding throws inside the try and ends as null,
            // the same result as a failed encryption.
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(iv));
            return new String(cipher.doFinal(in), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
