/*
 * Turns any non-null object into a cache key. Equality and hashing defer to the wrapped object,
 * and the disk key is a digest of its toString text.
 */
package unnamed;

import java.security.MessageDigest;

public final class ObjectKey2 implements CacheKey {

    public final Object object;

    public ObjectKey2(Object object) {
        Checks.checkNotNull(object, "Argument must not be null");
        this.object = object;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ObjectKey2) {
            ObjectKey2 other = (ObjectKey2) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return object.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The digest sees only the object's toString output, encoded with CHARSET, so that text
        // must stay stable for a disk entry to match again later.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }
}
