package unnamed;

/**
 * Wraps a byte array in a final field; the reference is fixed, but the array contents can still
 * change.
 */
public class ByteArrayHolder {
    public final byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = data;
    }
}
