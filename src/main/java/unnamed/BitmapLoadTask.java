/*
 * Loads a bitmap for a path from a file cache and falls back to decoding from a Uri when that
 * fails. doInBackground decodes the cached file off the main thread and counts loads per path.
 * onPostExecute, on the main thread, sends a decoded bitmap to the callback or else starts a
 * UriBitmapTask for the uri. The params passed to execute are not read; path and uri come from the
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

    public final BitmapLoader owner;
    public final String path;
    public final UriBitmapTask.Callback callback;
    public final Context context;
    public final Uri uri;

    public BitmapLoadTask(BitmapLoader owner, String path, UriBitmapTask.Callback callback, Context context, Uri uri) {
        this.owner = owner;
        this.path = path;
        this.callback = callback;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final Bitmap doInBackground(String... params) {
        BitmapFileSaver pic = owner.saver;

        // Only an existing cache file is decoded; a missing file returns null, which triggers the
        // Uri fallback.
        boolean isFileSaved = new File(pic.pathFor(path)).exists();

        if (isFileSaved) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image bounds so the sample size can be computed from
            // pic.height before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pic.pathFor(path), options);
            options.inSampleSize = UriBitmapTask.calculateInSampleSize(options, pic.height);
            options.inJustDecodeBounds = false;

            Bitmap cachedBitmap = BitmapFactory.decodeFile(pic.pathFor(path), options);
            if (cachedBitmap != null) {
                // The count starts at 0 for a path not yet seen.
                Integer count = null == pic.savedKeys.get(path) ? 0 : (Integer) pic.savedKeys.get(path);

                // Hands the bitmap over once it has been loaded often enough; otherwise counts this load.
                if (count + 1 >= pic.width && pic.callback != null) {
                    pic.callback.put(cachedBitmap, path);
                    pic.savedKeys.remove(path);
                } else {
                    pic.savedKeys.put(path, count + 1);
                }
                return cachedBitmap;
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (null != bitmap) {
            callback.onComplete(bitmap);
        } else {
            // The fallback listener wraps this task, so the Uri result can reach the same
            // callback.
            UriLoadListener listener = new UriLoadListener(this);

            new UriBitmapTask(context, listener).execute(uri);
        }
    }
}
