/*
 * Joins byte arrays into one, putting each array's length in front of it as a zero-padded
 * five-digit decimal string. The enabled and name fields are not used by the packing method.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public final class BytePacker {
    public boolean enabled;
    public String name;

    public static byte[] packLengthPrefixed(byte[]... buffers) {
        // Calling with no arguments returns null rather than an empty array.
        if (buffers.length == 0)
            return null;
        byte[] result = null;
        ByteArrayOutputStream outputStream = null;
        DataOutputStream outputStream1 = null;
        try {
            outputStream = new ByteArrayOutputStream();
            outputStream1 = new DataOutputStream(outputStream);
            for (byte[] buffer : buffers) {
                // For example, a 3-byte array is written as "00003" followed by its 3 bytes.
                // Lengths over 99999 take more than five digits, and the digits follow the default
                // locale and charset.
                outputStream1.write(String.format(Locale.getDefault(), "%05d", buffer.length).getBytes());
                outputStream1.write(buffer);
            }
            outputStream1.flush();
            result = outputStream.toByteArray();
        } catch (Exception e) {
            // On any failure the error is logged and null is returned.
            ErrorLogger.log(e);
        } finally {
            if (outputStream1 != null) {
                try {
                    outputStream1.close();
                } catch (Exception e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

}
