/*
 * Returns the same resource object it receives. One shared instance serves every type, and
 * TranscoderRegistry returns it when no conversion is needed.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * Transcodes the converted resource, unchanged.
 *
 * @param <Z> The type of the converted resource.
 */
public class IdentityTranscoder<Z> implements Transformer<Z, Z> {
  public static final IdentityTranscoder<?> instance = new IdentityTranscoder<>();

  @Override
  public final Resource<Z> transform(Resource<Z> toTranscode, Options options) {
    return toTranscode;
  }
}
