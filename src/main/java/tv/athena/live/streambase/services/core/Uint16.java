/*
 * Holds a value masked to its low 16 bits, so 70000 becomes 4464 and -1 becomes 65535.
 */
package tv.athena.live.streambase.services.core;

/**
 * An unsigned 16-bit value of the service protocol.
 */
public final class Uint16 extends Number {
    private final int value;

    public Uint16(int value) {
        this.value = value & 0xFFFF;
    }

    @Override
    public int intValue() {
        return value;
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

    /**
     * Equality and hash use the masked value, so Uint16(65536) equals Uint16(0) as a map key. Only
     * another Uint16 can be equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Uint16 && ((Uint16) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
