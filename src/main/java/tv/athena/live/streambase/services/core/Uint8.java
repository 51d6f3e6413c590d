/*
 * Holds a value masked to its low 8 bits, so 256 becomes 0.
 */
package tv.athena.live.streambase.services.core;

/**
 * An unsigned 8-bit value of the service protocol.
 */
public final class Uint8 extends Number {
    private final int value;

    /**
     * Unpack.popUint8 passes a signed byte, and the mask turns -128 into 128 and -1 into 255.
     */
    public Uint8(int value) {
        this.value = value & 0xFF;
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

    @Override
    public boolean equals(Object o) {
        // Equality compares masked values, and only with another Uint8.
        return o instanceof Uint8 && ((Uint8) o).value == value;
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
