/*
 * An encoder for loaded resources that also reports which Glide EncodeStrategy to use for a given
 * set of options.
 */
package unnamed;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface EncodeStrategyProvider<T> extends FileEncoder<Resource<T>> {
    EncodeStrategy getEncodeStrategy(Options options);
}
