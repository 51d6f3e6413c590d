/*
 * A Runnable that opens a file for writing, named by OutputPaths.filePrefix() followed by
 * "_rbg.jpg". If the file cannot be opened, it logs the path and the exception as a warning
 * through MediaExportLog and returns without writing.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

class SaveBitmapTask implements Runnable {
    @Override
    public final void run() {
        String path = OutputPaths.filePrefix().concat("_rbg.jpg");
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            Locale.getDefault();
            MediaExportLog.logWarning(path + " not found, exception:" + e.toString());
            stream = null;
        }

        if (stream != null) {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            throw null;
        }
    }
}
