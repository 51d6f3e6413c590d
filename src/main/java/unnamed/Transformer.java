/*
 * Maps one loaded resource to another under the given options; the type parameters Z and R do not
 * appear in the signature.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;

public interface Transformer<Z, R> {
    Resource transform(Resource dataWrapper, Options2 options);
}
