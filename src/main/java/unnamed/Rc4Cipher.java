/*
 * Runs the RC4 key schedule and keystream over the data and also XORs each output byte with a
 * fixed constant. Both steps are XORs, so calling crypt again with the same key restores the
 * input.
 */
package unnamed;

/**
 * RC4 加密类
 */
public class Rc4Cipher {

    public static byte[] crypt(byte[] data, byte[] key) {
        int x = 0, y = 0, xorIndex;
        byte[] result, s = new byte[256];
        for (x = 0; x < 256; x++) {
            s[x] = (byte) x;
        }
        for (x = 0, y = 0; x < 256; x++) {
            // With a null or empty key the state array is dropped. Empty data still yields an
            // empty array, but any non-empty data raises NullPointerException in the keystream
            // loop.
            if (null == key || key.length == 0) {
                s = null;
                break;
            }
            // Masking with 0xFF turns the signed bytes into 0..255, so the index wraps within the
            // 256-entry table.
            y = (y + (s[x] & 0xFF) + ((key[x % key.length]) & 0xFF)) & 0xFF;
            byte tmp = s[x];
            s[x] = s[y];
            s[y] = tmp;
        }
        xorIndex = 0;
        x = y = 0;
        result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            x = (x + 1) & 0xFF;
            y = (y + (s[x] & 0xFF)) & 0xFF;
            byte tmp = s[x];
            s[x] = s[y];
            s[y] = tmp;
            xorIndex = ((s[x] & 0xFF) + (s[y] & 0xFF)) & 0xFF;
            result[i] = data[i];
            result[i] ^= s[xorIndex];
            //xor
            result[i] ^= 42;
        }
        return result;
    }
}
