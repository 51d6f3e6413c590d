/*
 * Converts between bytes and uppercase hexadecimal text, and wraps AES in "AES/ECB/PKCS5Padding"
 * mode. Encryption returns hex ciphertext, and decryption takes hex ciphertext back to a UTF-8
 * string. The one-argument aesEncrypt and aesDecrypt use a built-in key; on any exception they log
 * and return their input instead of throwing.
 */
package com.yy.pushsvc.util;

import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.MultiListener;
import unnamed.MultiplexAdapter;

public class AesUtils {
    private static final String ENCODE_ALGROTHN = "AES";

    /**
     * Each pair of characters becomes one byte, high nibble first. For example, "3F" gives (3 <<
     * 4) | 15 = 63. An odd length is rejected before any byte is decoded.
     */
    public static byte[] decodeHex(char[] array) throws IllegalArgumentException {
        int length = array.length;
        if ((length & 1) != 0) {
            MultiListener.throwIllegalArgument("Odd number of characters.");
            return null;
        } else {
            byte[] bytes = new byte[length >> 1];
            int out = 0;
            for (int i = 0; i < length; i += 2) {
                int next = i + 1;
                byte value = (byte) ((toDigit(array[i], i) << 4) | toDigit(array[next], next));
                bytes[out] = value;
                out++;
            }
            return bytes;
        }
    }

    /**
     * Writes two digits per byte at pos and pos + 1. Masking with 240 and 15 handles negative
     * bytes, e.g. byte -1 gives "FF". The result is always twice the input length.
     */
    public static String encodeHexString(byte[] array) {
        int length = array.length;
        char[] hexs = new char[length << 1];
        char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int index = 0;
        for (int pos = 0; index < length; ++index) {
            int value = array[index];
            int next = pos + 1;
            hexs[pos] = digits[(value & 240) >>> 4];
            pos = next + 1;
            hexs[next] = digits[value & 15];
        }
        return new String(hexs);
    }

    public static int toDigit(char c, int index) throws IllegalArgumentException {
        // Character.digit accepts both cases and returns -1 for anything that is not a hex digit;
        // index is used only in the error message.
        int digit = Character.digit(c, 16);
        if (digit == -1) {
            MultiplexAdapter.throwIllegalArgument(" at index ", c, "Illegal hexadecimal character ", index);
            return 0;
        } else {
            return digit;
        }
    }

    /**
     * 用默认密钥加密 str，结果为十六进制字符串
     */
    public static String aesEncrypt(String str) {
        try {
            return aesEncrypt(str, "YOUR_AES_KEY_16B");
        } catch (Exception e){
            Log.e("AesUtils", "AesUtils.aesEncrypt fail@encryptStr:{} error:"+str);
            // On failure the plaintext itself is returned, so callers cannot tell it apart from
            // ciphertext by the return value.
            return str.isEmpty() ? "" : str;
        }
    }

    public static String aesEncrypt(String str, String key) throws Exception {
        return encodeHexString(aesEncryptToBytes(str, key));
    }

    public static byte[] aesEncryptToBytes(String encryptStr, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE. The key bytes come from the default charset, and AES
        // accepts only 16, 24 or 32 of them.
        cipher.init(1, new SecretKeySpec(key.getBytes(), "AES"));
        // The plaintext is encoded as UTF-8 to match the decoding in aesDecryptByBytes.
        return cipher.doFinal(encryptStr.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * 用默认密钥解密十六进制密文 encryptStr
     */
    public static String aesDecrypt(String encryptStr) {
        try {
            return aesDecrypt(encryptStr, "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            Log.e("AesUtils", "AesUtils.aesDecrypt fail@encryptStr:{} error:"+encryptStr);
            return encryptStr.isEmpty() ? "" : encryptStr;
        }
    }

    public static String aesDecrypt(String encryptStr, String key) throws Exception {
        // Null or empty ciphertext returns null; otherwise the text is hex-decoded and then
        // decrypted.
        return encryptStr != null && encryptStr.length() != 0 ? aesDecryptByBytes(decodeHex(encryptStr.toCharArray()), key) : null;
    }

    public static String aesDecryptByBytes(byte[] encryptBytes, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Mode 2 is Cipher.DECRYPT_MODE. A wrong key or altered ciphertext usually fails in
        // doFinal with an exception instead of producing garbage.
        cipher.init(2, new SecretKeySpec(key.getBytes(), "AES"));
        byte[] decrypted = cipher.doFinal(encryptBytes);
        return new String(decrypted, Charset.forName("UTF-8"));
    }
}
