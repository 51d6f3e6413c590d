/*
 * Computes MD5 digests as 32-character lower-case hex strings, either of a file's contents or of a
 * string's bytes. Both entry points return null for null, empty or missing input. The string
 * variant encodes through toHex, while the file variant uses its own character table for the same
 * result.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class Md5Utils {
    public static final String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String md5OfFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        String md5;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                digester.update(buffer, 0, read);
            }
            byte[] digest = digester.digest();
            char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            char[] hexOut = new char[digest.length * 2];
            int pos = 0;
            for (byte b : digest) {
                // Writes two characters per byte and advances pos by two: for byte 0xA5 (-91), the
                // sign-extended int shifted right by four and masked gives 0xA, so 'a' is written
                // and then '5'.
                int next = pos + 1;
                hexOut[pos] = hexChars[(b >>> 4) & 0xf];
                pos = next + 1;
                hexOut[next] = hexChars[b & 0xf];
            }
            md5 = new String(hexOut);
        } catch (Throwable e) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        try {
            fileInputStream.close();
        } catch (IOException ignored) {
        }
        return md5;
    }

    public static String md5OfString(String text) {
        String copy = null;
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            copy = new String(text);
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on that charset.
            return toHex(MessageDigest.getInstance("MD5").digest(copy.getBytes()));
        } catch (Throwable e) {
            return copy;
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < bytes.length; index++) {
            int value = bytes[index];
            // Bytes are signed, so negative values are lifted into 0..255: -1 becomes 255, which
            // splits into high 15 and low 15 and is written as "ff".
            if (value < 0) {
                value += 256;
            }
            int high = value / 16;
            int low = value % 16;
            String[] digits = hexDigits;
            stringBuffer.append(digits[high] + digits[low]);
        }
        return stringBuffer.toString();
    }
}
