/*
 * AbstractSubscriber subclass whose subscribeActual ends by throwing for every observer.
 */
package unnamed;

public final class GenericObservable<T> extends AbstractSubscriber<T> {
    @Override
    public final void subscribeActual(SingleResultObserver observer) {
        throw null;
    }
}
