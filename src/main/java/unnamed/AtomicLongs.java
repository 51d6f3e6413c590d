/*
 * Lock-free helpers for a request counter held in an AtomicLong, where Long.MAX_VALUE means
 * unbounded. Additions saturate at Long.MAX_VALUE instead of wrapping. produced and producedAndGet
 * subtract delivered items, report over-delivery through RxJavaPlugins.onError and clamp the result to
 * zero. Every update is a compareAndSet loop that rereads the value when another thread changed
 * it.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicLong;

/** Utility methods over AtomicLong. */
public final class AtomicLongs {

    /**
     * Returns the value seen before the addition. For example, current 5 and delta 3 store 8 and
     * return 5. An unbounded counter is returned unchanged.
     */
    public static long getAndAddCapped(AtomicLong atomicLong, long delta) {
        long current;
        do {
            current = atomicLong.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!atomicLong.compareAndSet(current, saturatedAdd(current, delta)));
        return current;
    }

    /**
     * Long.MIN_VALUE is also left unchanged.
     */
    public static void addCapped(AtomicLong atomicLong, long delta) {
        long r;
        do {
            r = atomicLong.get();
            if (r == Long.MIN_VALUE || r == Long.MAX_VALUE) {
                return;
            }
        } while (!atomicLong.compareAndSet(r, saturatedAdd(r, delta)));
    }

    /**
     * Assumes non-negative arguments, since any negative sum is taken as overflow. For example,
     * MAX_VALUE + 1 wraps negative and yields MAX_VALUE.
     */
    public static long saturatedAdd(long a, long b) {
        long u = a + b;
        if (u < 0) {
            return Long.MAX_VALUE;
        }
        return u;
    }

    public static long saturatedMultiply(long a, long b) {
        long productLow = a * b;
        // When neither operand uses bits above 31, the product fits in 64 bits and needs no check.
        // Otherwise, dividing back by a detects overflow.
        if ((a | b) >>> 31 != 0) {
            if (a != 0 && productLow / a != b) {
                return Long.MAX_VALUE;
            }
        }
        return productLow;
    }

    public static void produced(AtomicLong atomicLong, long n) {
        for (; ; ) {
            long current = atomicLong.get();
            if (current == Long.MAX_VALUE) {
                return;
            }
            // For example, current 5 and n 7 give -2, which is reported and then stored as 0.
            long u = current - n;
            if (u < 0) {
                RxJavaPlugins.onError(
                        new IllegalStateException(
                                "More produced than requested: " + u));
                u = 0;
            }
            if (atomicLong.compareAndSet(current, u)) {
                return;
            }
        }
    }

    public static long producedAndGet(AtomicLong atomicLong, long n) {
        long u;
        for (; ; ) {
            long current = atomicLong.get();
            // Long.MIN_VALUE and Long.MAX_VALUE come back unchanged. Any other value returns the
            // new remaining count.
            if (current == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            u = current - n;
            if (u < 0) {
                RxJavaPlugins.onError(
                        new IllegalStateException(
                                "More produced than requested: " + u));
                u = 0;
            }
            if (atomicLong.compareAndSet(current, u)) {
                return u;
            }
        }
    }
}
