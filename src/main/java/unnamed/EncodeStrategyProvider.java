/*
 * An encoder for loaded resources that also reports which Glide EncodeStrategy to use for a given
 * set of options.
 */
package unnamed;

import com.bumptech.glide.load.EncodeStrategy;

public interface EncodeStrategyProvider<T> extends FileEncoder<LoadedResource<T>> {
    EncodeStrategy getEncodeStrategy(Options2 options);
}
