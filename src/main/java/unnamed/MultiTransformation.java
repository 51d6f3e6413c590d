/*
 * Chains image transforms: each one's output is the next one's input, and intermediate resources
 * are recycled along the way. Equality, hashing and the disk-cache key all follow the list's
 * order, so the same transforms in a different order form a different key.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * A transformation that composes multiple transformations in order and applies them to the given
 * resource.
 */
public class MultiTransformation<T> implements ImageTransform<T> {
  public final List<? extends ImageTransform<T>> transformations;

  @SafeVarargs
  public MultiTransformation(ImageTransform<T>... transformationArgs) {
    // Zero transformations are rejected before the list is built.
    if (transformationArgs.length == 0) {
      ErrorHelper.fail("MultiTransformation must contain at least one Transformation");
      throw null;
    }
    // Arrays.asList wraps the varargs array without copying it.
    this.transformations = Arrays.asList(transformationArgs);
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof MultiTransformation) {
      MultiTransformation<?> other = (MultiTransformation<?>) o;
      return transformations.equals(other.transformations);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return transformations.hashCode();
  }

  @Override
  public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
    Resource previous = resource;
    for (ImageTransform<T> transformation : transformations) {
      Resource toTransform = previous;
      previous = transformation.transform(context, toTransform, outWidth, outHeight);
      // An intermediate is recycled once the next step returns something else; the caller's input
      // and a resource returned unchanged are kept. Example: for A→B→C, B is recycled after step
      // two, but if step two returns B itself, B survives.
      if (toTransform != null && !toTransform.equals(resource) && !toTransform
          .equals(previous)) {
        toTransform.recycle();
      }
    }
    return previous;
  }

  @Override
  public final void updateDiskCacheKey(MessageDigest messageDigest) {
    // Each transform adds to the digest in list order, so reordering changes the key.
    for (ImageTransform<T> transformation : transformations) {
      transformation.updateDiskCacheKey(messageDigest);
    }
  }
}
