/*
 * Guava iterator whose computeNext ends in throw null, so the first hasNext or next call raises a
 * NullPointerException.
 */
package unnamed;

import com.google.common.collect.AbstractIterator;

import java.util.Set;

class SetCombinationIterator extends AbstractIterator<Set<Object>> {
    @Override
    public final Set<Object> computeNext() {
        throw null;
    }

    public SetCombinationIterator() {
    }
}
