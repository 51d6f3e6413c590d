/*
 * Holds option values keyed by Option in an ArrayMap. getValue falls back to the option's default
 * when its key is absent. Equality and hashing come from the map alone, and updateDiskCacheKey
 * feeds each key's bytes and its value to a MessageDigest through that option's own updater.
 */
package unnamed;

import java.security.MessageDigest;

public final class Options2 implements DiskCacheKeyable {
    public final ArrayMap<Option<?>, Object> values = new ArrayMap<>();

    public final <T> T getValue(Option<T> option) {
        // Testing containsKey rather than checking for null means an option explicitly mapped to
        // null yields null, not its default.
        return this.values.containsKey(option)
                ? (T) this.values.get(option)
                : (T) option.value;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Options2) {
            Options2 other = (Options2) o;
            return this.values.equals(other.values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "Options{values=" + this.values + '}';
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {
        for (int i = 0; i < this.values.size(); i++) {
            Option key = this.values.keyAt(i);
            Object value = this.values.valueAt(i);
            Option.CacheKeyUpdater updater = key.updater;
            // The key bytes are computed once and cached on the option
            if (key.keyBytes == null) {
                key.keyBytes = key.key.getBytes(DiskCacheKeyable.CHARSET);
            }
            updater.update(key.keyBytes, value, digest);
        }
    }
}
