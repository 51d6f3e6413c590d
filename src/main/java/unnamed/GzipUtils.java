/*
 * Gzip-compresses an in-memory byte array in one call, copying it through a 2 KB buffer and
 * returning the whole compressed result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {

    public static byte[] compress(byte[] bytes) throws IOException {
        // A null array throws NullPointerException. An empty one still yields a complete gzip
        // stream holding only the header and trailer.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        byte[] buffer = new byte[2048];
        int length;
        while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
            gzipOutputStream.write(buffer, 0, length);
        }
        gzipOutputStream.flush();
        gzipOutputStream.finish();
        gzipOutputStream.close();
        // finish and close write the remaining deflated data and the trailer, so the bytes are
        // read only after them.
        byte[] result = outputStream.toByteArray();
        outputStream.flush();
        outputStream.close();
        inputStream.close();
        return result;
    }
}
