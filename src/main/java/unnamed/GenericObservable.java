/*
 * Single subclass whose subscribeActual ends by throwing for every observer.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

public final class GenericObservable<T> extends Single<T> {
    @Override
    public final void subscribeActual(SingleObserver observer) {
        throw null;
    }
}
