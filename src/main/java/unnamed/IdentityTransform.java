/*
 * A no-op image transform shared through a single instance, returning the input resource whatever
 * size is requested.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransform<T> implements ImageTransform<T> {
    public static final IdentityTransform instance = new IdentityTransform<>();

    @Override
    public final Resource transform(Context context, Resource resource, int i, int i2) {
        return resource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
