/*
 * Two-step decoder contract: handles checks a model, and decode builds a sized resource.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {
	boolean handles(T model, Options options) throws IOException;
	Resource<Z> decode(T model, int width, int height, Options options) throws IOException;
}
