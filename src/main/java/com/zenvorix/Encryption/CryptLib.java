package com.zenvorix.Encryption;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's request and response envelope: AES in CBC mode with PKCS5 padding, the key and IV
 * given as 16-character strings (their UTF-8 bytes), the cipher text as Base64 text without line
 * breaks so that it fits a JSON field. The server uses the same scheme.
 */
public class CryptLib {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public String encrypt(String text, String key, String iv) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String text, String key, String iv) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }

    private Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }

    /**
     * The first length hex characters of the SHA-256 digest of text.
     */
    public static String SHA256(String text, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, length);
    }

    /**
     * A random string of letters and digits of the given length.
     */
    public static String generateRandomIV(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < length; i++) {
            iv.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return iv.toString();
    }
}
