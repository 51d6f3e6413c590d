/*
 * Keeps an ordered list of transcoders keyed by source and target class and answers lookups
 * against it. getTranscoder returns the shared identity transformer when no conversion is needed;
 * otherwise it returns the first entry whose source accepts the given class and whose target fits
 * the request. getTranscodeClasses lists the distinct target classes such a lookup could reach.
 * All methods synchronize on the registry.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A class for storing and retrieving {@link Transformer}s.
 */
public class TranscoderRegistry {

  public final ArrayList<TranscoderEntry<?, ?>> transcoders =
      new ArrayList<>();

  public final synchronized <Z, R> Transformer<Z, R> getTranscoder(
      Class<Z> decodedClass, Class<R> transcodedClass) {
    // Avoid calls for identity transformations.
    if (transcodedClass.isAssignableFrom(decodedClass)) {
      return (Transformer<Z, R>) IdentityTranscoder.instance;
    }
    // Matching is by subtype, so an entry for a supertype of decodedClass also matches. The
    // earliest registered match wins even when a later entry is more specific.
    for (TranscoderEntry<?, ?> entry : transcoders) {
      if (entry.decodedClass.isAssignableFrom(decodedClass)
          && transcodedClass.isAssignableFrom(entry.transcodedClass)) {
        return (Transformer<Z, R>) entry.transcoder;
      }
    }
    // Reached only when neither the identity shortcut nor any entry applies.
    throw new IllegalArgumentException("No transcoder registered to transcode from "
        + decodedClass + " to " + transcodedClass);
  }

  public final synchronized <Z, R> ArrayList<Class<R>> getTranscodeClasses(
      Class<Z> decodedClass, Class<R> resourceClass) {
    ArrayList<Class<R>> transcodeClasses = new ArrayList<>();
    // When no conversion is needed, the result is just resourceClass, even if entries would also
    // match.
    if (resourceClass.isAssignableFrom(decodedClass)) {
      transcodeClasses.add(resourceClass);
      return transcodeClasses;
    }
    for (TranscoderEntry<?, ?> entry : transcoders) {
      if (entry.decodedClass.isAssignableFrom(decodedClass)
          && resourceClass.isAssignableFrom(entry.transcodedClass)
          && !transcodeClasses.contains(entry.transcodedClass)) {
        transcodeClasses.add((Class<R>) entry.transcodedClass);
      }
    }
    return transcodeClasses;
  }

  /**
   * Adds the given transcoder to the registry.
   */
  public final synchronized <Z, R> void register(Class<Z> decodedClass,
      Class<R> transcodedClass, Transformer<Z, R> transcoder) {
    // Duplicates are not checked, and getTranscoder never reaches a later entry for a pair already
    // registered.
    transcoders.add(new TranscoderEntry<>(decodedClass, transcodedClass, transcoder));
  }

  public static final class TranscoderEntry<Z, R> {
    public final Class<Z> decodedClass;
    public final Class<R> transcodedClass;
    public final Transformer<Z, R> transcoder;

    public TranscoderEntry(Class<Z> decodedClass,
        Class<R> transcodedClass, Transformer<Z, R> transcoder) {
      this.decodedClass = decodedClass;
      this.transcodedClass = transcodedClass;
      this.transcoder = transcoder;
    }
  }
}
