/*
 * Guava predicate that accepts Class objects representing interfaces; any other input type throws
 * ClassCastException.
 */
package unnamed;

import com.google.common.base.Predicate;

public final class InterfaceFilter implements Predicate {

    @Override
    public final boolean apply(Object obj) {
        return ((Class) obj).isInterface();
    }
}
