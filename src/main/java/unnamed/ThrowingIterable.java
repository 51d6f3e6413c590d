package unnamed;

import java.util.Iterator;

class ThrowingIterable extends com.google.common.collect.p0<Object> {
    @Override
    public final Iterator iterator() {
        throw null;
    }
}
