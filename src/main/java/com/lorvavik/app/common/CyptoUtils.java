/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding. The AES key is the MD5
 * digest of the given key text, and ciphertext is carried as lowercase hex. Both directions catch
 * every exception and return an empty string instead of throwing.
 */
package com.lorvavik.app.common;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密：AES（密钥取 key 的 MD5），密文以十六进制文本保存
 */
public class CyptoUtils {

    private static Cipher cipher(String key, int mode) throws Exception {
        // MD5 always yields 16 bytes, so the cipher is AES-128 whatever the length of the key
        // text.
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(raw, "AES"));
        return c;
    }

    /**
     * 加密，失败返回空串
     */
    public static String encode(String key, String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] out = cipher(key, Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // The 0xff mask stops negative bytes from sign-extending: byte -1 becomes "ff"
                // rather than "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密，失败返回空串
     */
    public static String decode(String key, String data) {
        // Input of odd length cannot split into whole hex pairs, so it is rejected before any
        // parsing.
        if (StringUtils.isEmpty(data) || data.length() % 2 != 0) {
            return "";
        }
        try {
            byte[] in = new byte[data.length() / 2];
            for (int i = 0; i < in.length; i++) {
                // Each pair of hex digits becomes one byte; values above 0x7f wrap to negative on
                // the cast, so "ff" becomes -1.
                in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
