/*
 * Maps one loaded resource of Z to a resource of R under the given options.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface Transformer<Z, R> {
    Resource<R> transform(Resource<Z> dataWrapper, Options options);
}
