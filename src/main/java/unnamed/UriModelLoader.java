/*
 * Model loader for MediaStore image URIs whose path has no "video" segment. It builds thumbnail
 * load data only for requests that fit within 512×384 and declines every other size by returning
 * null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

/**
 * A class for loading {@link java.io.InputStream}s from {@link android.net.Uri}s.
 */
public class UriModelLoader implements ModelLoader<Uri, InputStream> {

    public final Context appContext;

    /**
     * Factory for loading {@link InputStream}s from {@link Uri}s.
     */
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public final ModelLoader build(LoaderFactoryRegistry components) {
            return new UriModelLoader(context);
        }
    }

    public UriModelLoader(Context context) {
        // Keeps the application context, so the loader does not hold on to a shorter-lived context
        // it was given.
        appContext = context.getApplicationContext();
    }

    @Override
    public final boolean handles(Object model) {
        Uri uri = (Uri) model;
        return MediaStoreUriHelper.isMediaStoreUri(uri) && !uri.getPathSegments().contains("video");
    }

    @Override
    public final ModelLoader.LoadData<InputStream> buildLoadData(Object model, int width, int height,
                                        Options2 options) {
        Uri uri = (Uri) model;
        // Both dimensions must be known (not Integer.MIN_VALUE) and fit the thumbnail bounds.
        // 256×256 qualifies, while 600×300 fails on width and falls through to null.
        if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE
                && width <= 512 && height <= 384) {
            Object projection = ThumbnailFetcher.ImageQuery.PROJECTION;
            ContentResolver contentResolver = appContext.getContentResolver();
            // The cache key wraps the URI itself, so the same URI at different qualifying sizes
            // shares a key.
            return new ModelLoader.LoadData<>(
                    new ObjectKey2(uri),
                    ThumbnailFetcher.build(
                            appContext, uri, new ThumbnailFetcher.ImageQuery(contentResolver)));
        }
        return null;
    }

}
