/*
 * State for a Glide load path cache: an ArrayMap of cached entries, an AtomicReference for a key,
 * and a shared default entry.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class TranscodeCache {
    /**
     * Object-typed LoadPath with a single DecodePath that has no decoders and uses an identity
     * transcoder.
     */
    public static final LoadPath DEFAULT_ENTRY = new LoadPath<>(
            Object.class, Object.class, Object.class,
            Collections.singletonList(
                    new DecodePath<>(
                            Object.class,
                            Object.class,
                            Object.class,
                            Collections.emptyList(),
                            new UnitTranscoder<>(),
                            null)), null);
    public final ArrayMap cache = new ArrayMap<>();
    /**
     * An AtomicReference allows the key object to be swapped without locking.
     */
    public final AtomicReference keyRef = new AtomicReference<>();
}
