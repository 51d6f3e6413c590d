/*
 * A set whose elements are themselves sets. contains returns false for any argument that is not a
 * Set and for any non-empty Set. It extends AbstractSet without overriding add, so adding an
 * element throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

class SetOfSets extends AbstractSet<Set<Object>> {

    @Override
    public final boolean contains(Object value) {
        if (value instanceof Set) {
            if (((Set) value).size() == 0) {
                throw null;
            }
            return false;
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        new SetCombinationIterator();
        throw null;
    }

    @Override
    public final int size() {
        throw null;
    }

    @Override
    public final String toString() {
        throw null;
    }
}
