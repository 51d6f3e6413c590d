/*
 * Stores long keys in an open-addressing table where 0 marks an empty slot, with hasZeroKey
 * standing in for the key 0 itself; resize allocates the array and sets the bounds, and rehash
 * reinserts old keys by linear probing.
 */
package unnamed

import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min

internal class LongHashSet {

    var mask = 0
    var threshold = 0
    var hasZeroKey: Boolean = false

    var keys: LongArray? = null

    var size: Int = 0

    fun resize(newBuckets: Int) {
        val currentKeys = keys
        try {
            // One slot more than newBuckets; if allocation fails the old array is put back before
            // throwRuntime is called.
            keys = LongArray(newBuckets + 1)
        } catch (e: OutOfMemoryError) {
            keys = currentKeys
            throwRuntime(
                String.format(
                    Locale.ROOT,
                    "Not enough memory to allocate buffers for rehashing: %,d -> %,d",
                    size + if (hasZeroKey) 1 else 0,
                    newBuckets
                ),
                e
            )
            return
        }

        // Example: 16 buckets give mask 15 and threshold min(15, 12) = 12; 2 buckets give mask 1
        // and threshold min(1, 2) = 1.
        mask = newBuckets - 1
        threshold = min(mask, ceil(newBuckets * 0.75).toInt())
    }

    fun rehash(oldKeys: LongArray) {
        val k = keys
        val mask = this.mask

        // The extra trailing slot of the old array is skipped.
        for (i in oldKeys.size - 2 downTo 0) {
            val key = oldKeys[i]
            if (key == 0.toLong()) continue

            // A colliding key moves to the next slot, wrapping through the mask, until an empty
            // one is found.
            var idx = (key.hashKey() and mask)
            while (k!![idx] != 0.toLong()) {
                idx = (idx + 1) and mask
            }
            k[idx] = key
        }
    }

}
