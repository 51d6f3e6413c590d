/*
 * Wraps a string or byte payload in a 16-byte header and encrypts header plus payload with
 * AES/CBC/PKCS5Padding; the string form is returned as Base64 with no line breaks. The header
 * holds the version constant, a 32-bit hash, the payload length and a zero word. Each key string
 * is turned into an AES key and IV by expandKey and then createKeyPair, and keyCache keeps the
 * pair for later calls. Decryption goes the other way and checks version, then hash, then length,
 * and reports the first mismatch in a DecryptResult.
 */
package com.yy.yfile.utils;

import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.yy.yfile.KLogImpl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.KeyCharTable;

public class Encrypt {

    public static Encrypt instance;
    public SecretKeySpec key;
    public IvParameterSpec iv;
    /**
     * Written as the first header int; a decrypted header with any other value gives WrongVersion.
     */
    public static final int version = 1499017265;
    /**
     * Four ints of 4 bytes each, written in ByteBuffer's default big-endian order.
     */
    public static final int headerLength = 16;
    /**
     * Entries are never removed, so the map gains one entry for each distinct key string passed to
     * encrypt, encryptBytes or decryptWithKey.
     */
    public final ConcurrentHashMap<String, Pair<SecretKeySpec, IvParameterSpec>> keyCache = new ConcurrentHashMap<>();

    public enum DecryptErrorType {
        None,
        WrongVersion,
        WrongHash,
        WrongLength,
        AscDecryptError
    }

    /**
     * Every failure built in this class pairs success false with empty text and an error other
     * than None.
     */
    public static class DecryptResult {
        public final boolean success;
        public final String text;
        public final DecryptErrorType errorType;

        public DecryptResult(boolean success, String text, DecryptErrorType errorType) {
            this.success = success;
            this.text = text;
            this.errorType = errorType;
        }

        @Override
        public final String toString() {
            return "DecryptResult{" +
                    "result=" + success +
                    ", text='" + text + '\'' +
                    ", errorType=" + errorType +
                    '}';
        }
    }

    // Built but never kept or read.
    static {
        HashMap<DecryptErrorType, String> errorMap = new HashMap<>();
        errorMap.put(DecryptErrorType.AscDecryptError, "asc decrypt error");
        errorMap.put(DecryptErrorType.WrongVersion, "wrong version");
        errorMap.put(DecryptErrorType.WrongHash, "wrong hash");
        errorMap.put(DecryptErrorType.WrongLength, "wrong length");
    }

    /**
     * Being synchronized on the class means two threads calling this first at the same time still
     * share one instance.
     */
    public synchronized static Encrypt getInstance() {
        if (Encrypt.instance == null) {
            Encrypt.instance = new Encrypt();
        }
        return Encrypt.instance;
    }

    /**
     * Computes hash = 31 * hash + c over the UTF-16 chars, because (hash << 5) - hash is 31 *
     * hash, and int overflow wraps. For "ab": 0*31+97 = 97, then 97*31+98 = 3105.
     */
    public static int hashString(String input) {
        int hash = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            hash = (hash << 5) - hash + c;
        }
        return hash;
    }

    // Reverses the key and appends four check characters taken from the lookup table.
    public static String expandKey(String key) {
        char[] keyArray = key.toCharArray();
        int ll = key.length();

        // Reverses in place, so "abc" becomes "cba" before any check character is derived.
        for (int i = 0, j = ll - 1; i < j; i++, j--) {
            char temp = keyArray[i];
            keyArray[i] = keyArray[j];
            keyArray[j] = temp;
        }
        // Copies the reversed key and leaves four extra slots, so the result is key length plus 4
        // chars.
        char[] newKeyArray = Arrays.copyOf(keyArray, keyArray.length + 4);
        char[] originalKey = KeyCharTable.chars;
        int ll2 = 0;
        // The sum of chars does not depend on the reversal. For "cba" it is 99+98+97 = 294, and
        // the table index is 294 modulo the table length.
        for (int ii = 0; ii < ll; ii++) {
            ll2 += keyArray[ii];
        }
        int lastIndex = ll2 % originalKey.length;
        newKeyArray[ll] = originalKey[lastIndex];
        newKeyArray[ll + 1] = KeyCharTable.checkChar(keyArray, ll, 0);
        newKeyArray[ll + 2] = KeyCharTable.checkChar(keyArray, ll, 1);

        int ll3 = 0;
        for (int ii = 0; ii < ll; ii++) {
            // Each char is XORed with its 1-based position in the reversed order, so the result
            // depends on order, unlike the sum above. XOR of non-negative ints stays non-negative,
            // so the modulo gives a valid index.
            ll3 ^= keyArray[ii] ^ (ii + 1);
        }
        int lastIndex2 = ll3 % originalKey.length;
        newKeyArray[ll + 3] = originalKey[lastIndex2];
        return new String(newKeyArray);
    }

    /**
     * AES accepts only 16-, 24- or 32-byte keys, so the UTF-8 form of the expanded key must have
     * one of those lengths. For example, a 12-char ASCII key expands to 16 chars and 16 bytes;
     * other lengths make cipher.init throw in the callers.
     */
    public static Pair<SecretKeySpec, IvParameterSpec> createKeyPair(String key) {
        String tempKey = expandKey(key);
        // The IV is the first 16 characters of the expanded key.
        String tempIV = tempKey.substring(0, 16);
        Log.d("Encrypt", "setInnerAuthKey");
        // substring above throws if the expanded key is under 16 chars (key under 12 chars). The
        // 16 chars must also encode to exactly 16 bytes, the AES block size, for CBC to accept the
        // IV.
        byte[] bKey = tempKey.getBytes(StandardCharsets.UTF_8);
        byte[] bIV = tempIV.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec key2 = new SecretKeySpec(bKey, "AES");
        IvParameterSpec iv2 = new IvParameterSpec(bIV);
        return new Pair<>(key2, iv2);
    }

    // Header: version, hash, payload length, reserved zero; then the UTF-8 payload.
    public final String encrypt(String iKey, String plaintext) {
        Pair<SecretKeySpec, IvParameterSpec> keyPair;
        SecretKeySpec bKey;
        if (keyCache.containsKey(iKey)) {
            keyPair = keyCache.get(iKey);
        } else {
            keyPair = createKeyPair(iKey);
            keyCache.put(iKey, keyPair);
        }
        if (keyPair == null) {
            return null;
        }
        bKey = keyPair.first;
        IvParameterSpec iv = keyPair.second;
        try {
            // The length field counts UTF-8 bytes, while the hash runs over UTF-16 chars. For "é"
            // the length is 2 and the hash is 233.
            byte[] b = plaintext.getBytes(StandardCharsets.UTF_8);
            ByteBuffer header = ByteBuffer.allocate(headerLength);
            header.putInt(version);
            header.putInt(Encrypt.hashString(plaintext));
            header.putInt(b.length);
            // Reserved word; the decrypt methods read it and discard it.
            header.putInt(0);
            byte[] headerBytes = header.array();
            byte[] combined = new byte[headerBytes.length + b.length];
            System.arraycopy(headerBytes, 0, combined, 0, headerBytes.length);
            System.arraycopy(b, 0, combined, headerBytes.length, b.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, bKey, iv);
            // Padding rounds up to the next 16-byte block, so a 5-byte payload gives 16+5 = 21
            // bytes and 32 bytes of ciphertext.
            byte[] encrypted = cipher.doFinal(combined);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Throwable e) {
            KLogImpl.LogE("Encrypt", "YYPEncrypt4Head fail-" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns raw ciphertext with no Base64 step.
     */
    public final byte[] encryptBytes(String iKey, byte[] bIn) {
        Pair<SecretKeySpec, IvParameterSpec> keyPair;
        SecretKeySpec bKey;
        if (keyCache.containsKey(iKey)) {
            keyPair = keyCache.get(iKey);
        } else {
            keyPair = createKeyPair(iKey);
            keyCache.put(iKey, keyPair);
        }
        if (keyPair == null) {
            return null;
        }
        bKey = keyPair.first;
        IvParameterSpec iv = keyPair.second;
        try {
            ByteBuffer header = ByteBuffer.allocate(headerLength);
            header.putInt(version);
            int hashValue = 0;
            for (int i = 0; i < bIn.length; i++) {
                // This hash works on signed bytes, so 0xFF adds -1. For multi-byte text it differs
                // from hashString, which the decrypt methods use for their check.
                hashValue = 31 * hashValue + bIn[i];
            }
            header.putInt(hashValue);
            header.putInt(bIn.length);
            header.putInt(0);
            byte[] headerBytes = header.array();
            byte[] combined = new byte[headerBytes.length + bIn.length];
            System.arraycopy(headerBytes, 0, combined, 0, headerBytes.length);
            System.arraycopy(bIn, 0, combined, headerBytes.length, bIn.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, bKey, iv);
            return cipher.doFinal(combined);
        } catch (Throwable e) {
            KLogImpl.LogE("Encrypt", "YYPEncrypt4Head fail-" + e.getMessage());
            return null;
        }
    }

    /**
     * Decrypts with this instance's key and iv fields instead of a cached per-string pair; the
     * parsing and checks match decryptWithKey.
     */
    public final DecryptResult decrypt(String s) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
            byte[] decoded = Base64.decode(s, Base64.NO_WRAP);
            // A wrong key usually makes doFinal throw a padding exception, and the catch turns
            // that into AscDecryptError.
            byte[] decrypted = cipher.doFinal(decoded);
            ByteBuffer buffer = ByteBuffer.wrap(decrypted);
            // Plaintext shorter than 16 bytes makes getInt throw BufferUnderflowException, which
            // is also reported as AscDecryptError.
            int ver = buffer.getInt();
            int hash = buffer.getInt();
            int length = buffer.getInt();
            buffer.getInt();
            byte[] ls = new byte[(decrypted.length - headerLength)];
            ((Buffer) buffer).position(headerLength);
            buffer.get(ls);
            String text = new String(ls, StandardCharsets.UTF_8);
            // The text is decoded before any check, but the error order is fixed: version, then
            // hash, then length.
            if (ver != version) {
                return new DecryptResult(false, "", DecryptErrorType.WrongVersion);
            }
            if (hash != Encrypt.hashString(text)) {
                return new DecryptResult(false, "", DecryptErrorType.WrongHash);
            }
            // Compares the header's byte count with the bytes actually left after the header, so
            // truncated or padded payloads are caught even when the hash matches.
            if (length != decrypted.length - headerLength) {
                return new DecryptResult(false, "", DecryptErrorType.WrongLength);
            }
            return new DecryptResult(true, text, DecryptErrorType.None);
        } catch (Exception e) {
            KLogImpl.LogE("Encrypt", "YYPDecrypt4Head fail-" + e.getMessage());
            return new DecryptResult(false, "", DecryptErrorType.AscDecryptError);
        }
    }

    public final DecryptResult decryptWithKey(String iKey, String s) {
        Pair<SecretKeySpec, IvParameterSpec> keyPair;
        SecretKeySpec bKey;
        IvParameterSpec iv;
        // createKeyPair runs outside the try, so a key string too short for the IV substring
        // throws to the caller instead of returning a DecryptResult.
        if (keyCache.containsKey(iKey)) {
            keyPair = keyCache.get(iKey);
        } else {
            keyPair = createKeyPair(iKey);
            keyCache.put(iKey, keyPair);
        }
        if (keyPair == null) {
            // Reported as WrongHash because this path has no error type of its own.
            return new DecryptResult(false, "", DecryptErrorType.WrongHash);
        }
        bKey = keyPair.first;
        iv = keyPair.second;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, bKey, iv);
            byte[] decoded = Base64.decode(s, Base64.NO_WRAP);
            // Expects the Base64 output of encrypt; raw bytes from encryptBytes must be
            // Base64-encoded first, and their byte hash may still fail the hashString check below.
            byte[] decrypted = cipher.doFinal(decoded);
            ByteBuffer buffer = ByteBuffer.wrap(decrypted);
            int ver = buffer.getInt();
            int hash = buffer.getInt();
            int length = buffer.getInt();
            buffer.getInt();
            byte[] ls = new byte[(decrypted.length - headerLength)];
            ((Buffer) buffer).position(headerLength);
            buffer.get(ls);
            String text = new String(ls, StandardCharsets.UTF_8);
            if (ver != version) {
                return new DecryptResult(false, "", DecryptErrorType.WrongVersion);
            }
            if (hash != Encrypt.hashString(text)) {
                return new DecryptResult(false, "", DecryptErrorType.WrongHash);
            }
            if (length != decrypted.length - headerLength) {
                return new DecryptResult(false, "", DecryptErrorType.WrongLength);
            }
            return new DecryptResult(true, text, DecryptErrorType.None);
        } catch (Exception e) {
            KLogImpl.LogE("Encrypt", "YYPDecrypt4Head fail-" + e.getMessage());
            return new DecryptResult(false, "", DecryptErrorType.AscDecryptError);
        }
    }
}
