/*
 * FlowableHolder whose subscribeActual throws a NullPointerException for every subscriber.
 */
package unnamed;

public final class StubPublisher<T> extends FlowableHolder<T> {
    @Override
    public final void subscribeActual(org.reactivestreams.Subscriber subscriber) {
        throw null;
    }
}
