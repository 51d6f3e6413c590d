/*
 * Single source typed to Boolean whose subscribeActual first hands each observer a new
 * DisposableGroup through onSubscribe.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicSingle<T> extends AbstractSubscriber<Boolean> {

    @Override
    public final void subscribeActual(SingleObserver singleObserver) {
        new AtomicInteger();
        singleObserver.onSubscribe(new DisposableGroup());
        throw null;
    }
}
