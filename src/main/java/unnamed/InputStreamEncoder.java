/*
 * Copies a stream to a file in 64 KiB reads, using a buffer borrowed from a byte array pool, and
 * reports the outcome as a boolean instead of throwing.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the original bytes of the {@link InputStream} to disk.
 */
public class InputStreamEncoder implements FileEncoder<InputStream> {
    private static final int BUFFER_SIZE = 64 * 1024;
    public final ByteArrayPool2 byteArrayPool;

    public InputStreamEncoder(ByteArrayPool2 byteArrayPool) {
        this.byteArrayPool = byteArrayPool;
    }


    @Override
    public boolean writeFile(Object streamData, File file, Options2 options) {
        InputStream data = (InputStream) streamData;
        OutputStream os = null;
        byte[] buffer = (byte[])byteArrayPool.get(byte[].class, BUFFER_SIZE);

        boolean success = false;
        try {
            os = new FileOutputStream(file);
            int read;
            // The input stream is not closed here; closing it stays with the caller.
            while ((read = data.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            // Closing inside try makes a failed final write or close count as failure; the later
            // close in finally then has no further effect.
            os.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
            // The buffer goes back to the pool on every path, so no reference to it may be kept
            // after this method returns.
            byteArrayPool.put(buffer);
        }
        return success;
    }
}
