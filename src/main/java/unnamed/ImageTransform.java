/*
 * A cache-keyed contract turning a Resource into another for a given output width and height.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface ImageTransform<R> extends Key {

    Resource transform(Context context, Resource resource, int outWidth, int outHeight);
}
