/*
 * Stores a value masked to its low 32 bits in a long, so -1 becomes 4294967295.
 */
package tv.athena.live.streambase.services.core;

/**
 * An unsigned 32-bit value of the service protocol.
 */
public final class Uint32 extends Number {
    private final long value;

    public Uint32(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    /**
     * The int cast makes values above 2147483647 negative; Pack writes these same bits.
     */
    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Only another Uint32 with the same masked value is equal.
        return o instanceof Uint32 && ((Uint32) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
