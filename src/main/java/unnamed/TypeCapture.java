/*
 * Identical instances are equal, any other TypeCapture comparison is left to TypeEquality.isEqual,
 * and objects of other types are never equal.
 */
package unnamed;

import java.lang.reflect.TypeVariable;

public abstract class TypeCapture<T> implements Capture<T> {

    static {
        TypeVariable<Class<TypeCapture>> variable = TypeCapture.class.getTypeParameters()[0];
    }

    @Override public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TypeCapture) {
            return TypeEquality.isEqual(null, null);
        }
        return false;
    }

    @Override public final int hashCode() {
        throw null;
    }

    @Override public final String toString() {
        return null;
    }
}
