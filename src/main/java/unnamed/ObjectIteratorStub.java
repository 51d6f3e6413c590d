/*
 * Subclass of com.google.common.collect.s6 over Object that overrides hasNext and next.
 */
package unnamed;

class ObjectIteratorStub extends com.google.common.collect.s6<Object> {
    @Override
    public final boolean hasNext() {
        throw null;
    }

    @Override
    public final Object next() {
        throw null;
    }
}
