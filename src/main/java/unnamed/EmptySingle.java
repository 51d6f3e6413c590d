/*
 * Subscribes the observer with the shared no-op disposable and then at once signals success with a
 * null value.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

public final class EmptySingle<T> extends Single<T> {

    @Override
    public final void subscribeActual(SingleObserver observer) {
        observer.onSubscribe(EmptyDisposable.INSTANCE);
        observer.onSuccess(null);
    }
}
