/*
 * Writes bitmaps as PNG files named by key under directory and records each key in savedKeys once
 * its file has been written and flushed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

class BitmapFileSaver implements BitmapSaveTarget {
    // 已保存过的图片key，缓存
    public HashMap savedKeys;
    public SaveCallback callback;
    public String directory;
    public int width;
    public int height;

    /**
     * Joins directory, a slash, the key and the .png suffix into the file path.
     */
    public final String pathFor(String key) {
        return StringConcat.concat(new StringBuilder(), directory, "/", key, ".png");
    }

    public final void saveBitmap(Bitmap bitmap, String key) {
        File file = new File(pathFor(key));
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        // Any existing file is deleted first, so every save writes a fresh file rather than
        // appending to an old one.
        if (file.exists()) {
            file.delete();
        }
        OutputStream os = null;
        try {
            file.createNewFile();
            os = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            // Reached only after compress and flush return without throwing; any exception is
            // logged and swallowed, and the key is not recorded.
            savedKeys.put(key, 1);
            // 添加缓存k：v
        } catch (Exception e) {
            Log.e(BitmapFileSaver.class.getSimpleName(), e.toString());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public BitmapFileSaver() {}
}
