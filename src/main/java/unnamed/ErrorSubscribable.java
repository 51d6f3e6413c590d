/*
 * Source whose subscribeActual catches the throwable raised in its body and, after the fatal
 * check, reports it to the subscriber through EmptyDisposable.error instead of throwing from
 * subscribe.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class ErrorSubscribable<T, R> extends Single<R> {
    @Override
    public final void subscribeActual(SingleObserver subscriber) {
        try {
            throw null;
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, subscriber);
        }
    }
}
