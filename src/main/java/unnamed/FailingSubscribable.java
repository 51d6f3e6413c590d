/*
 * subscribeActual catches the exception, passes it to Exceptions.throwIfFatal, and then gives
 * it to EmptyDisposable.error together with the observer rather than letting it escape the
 * subscribe call.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;

/** Always fails: the thrown NullPointerException is reported to the subscriber. */
public final class FailingSubscribable extends Completable {

    @Override
    public final void subscribeActual(CompletableObserver observer) {
        try {
            throw null;
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, observer);
            return;
        }
    }
}
