/*
 * A value type with an empty nested Marker class. Its equals returns false for any object that is
 * not a ValueHolder2.
 */
package unnamed;

public class ValueHolder2 {
    public static class Marker {
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ValueHolder2) {
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public final String toString() {
        throw null;
    }
}
