/*
 * FluentIterable whose iterator() always throws NullPointerException through throw null.
 */
package unnamed;

import java.util.Iterator;

class ThrowingIterable extends com.google.common.collect.FluentIterable<Object> {
    @Override
    public final Iterator iterator() {
        throw null;
    }
}
