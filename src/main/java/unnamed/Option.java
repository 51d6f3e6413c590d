/*
 * Describes a named option that carries a default value and an updater for cache-key digests.
 * Equality and hashing use the key alone, so options named the same always collide; e.g. two
 * options keyed "size" with defaults 1 and 2 are equal.
 */
package unnamed;

import android.text.TextUtils;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * Shared updater that leaves the digest untouched; memory() assigns it.
     */
    public static final CacheKeyUpdater NO_OP_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public final void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    };
    public final String key;
    public final CacheKeyUpdater updater;
    public final Object value;
    /**
     * Not set by the constructor; volatile so a value written by one thread is visible to others.
     */
    public volatile byte[] keyBytes;

    public Option(String key, Object value, CacheKeyUpdater updater) {
        // A null or empty key never yields an instance: InsetsApplier.fail is called and the constructor
        // throws.
        if (TextUtils.isEmpty(key)) {
            InsetsApplier.fail("Must not be null or empty");
            throw null;
        }
        this.key = key;
        this.value = value;
        this.updater = updater;
    }

    /**
     * Takes the default value before the key, which is the reverse of the constructor's order.
     */
    public static Option memory(Object defaultValue, String key) {
        return new Option<>(key, defaultValue, NO_OP_UPDATER);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Option) {
            return this.key.equals(((Option) o).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }

    @Override
    public final String toString() {
        return LogFormatter.concat(new StringBuilder("Option{key='"), key, "'}");
    }

    public interface CacheKeyUpdater<T> {
        void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }
}
