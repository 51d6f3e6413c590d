/*
 * A cache-keyed contract turning a Resource into another for a given output width and height.
 */
package unnamed;

import android.content.Context;

public interface ImageTransform<R> extends CacheKey {

    Resource transform(Context context, Resource resource, int outWidth, int outHeight);
}
