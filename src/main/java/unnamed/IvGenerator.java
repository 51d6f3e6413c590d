/*
 * Returns one cipher block of bytes. Random bytes are drawn, then overwritten by the second half
 * of a two-block buffer built from the text, or from a random double's string when the text is
 * empty.
 */
package unnamed;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;

public class IvGenerator {
    private static final int GEN_MASK = 0x7f;

    public static byte[] generateIv(Cipher cipher, String text) {
        SecureRandom random = new SecureRandom();
        int blockSize = cipher.getBlockSize();
        byte[] data = new byte[blockSize * 2];
        if (TextUtils.isEmpty(text)) {
            text = String.valueOf(random.nextDouble());
        }

        byte[] keys = new byte[blockSize];
        random.nextBytes(keys);
        for (int i = 0; i < data.length; i++) {
            // Indexes wrap around the text, and only each code point's low seven bits are kept.
            data[i] = (byte) (text.codePointAt(i % text.length()) & GEN_MASK);
            if (i >= blockSize) {
                data[i] &= data[0];
            }
        }
        System.arraycopy(data, blockSize, keys, 0, blockSize);
        return keys;
    }
}
