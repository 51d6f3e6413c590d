/*
 * AbstractSet whose size is always zero and whose iterator is a new SourceIterator built on this
 * set on every call.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

class EmptySet extends AbstractSet<Object> {

    @Override
    public final Iterator iterator() {
        return new SourceIterator(this);
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final boolean contains(Object obj) {
        return false;
    }
}
