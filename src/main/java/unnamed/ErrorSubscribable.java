/*
 * Source whose subscribeActual catches the throwable raised in its body and, after the fatal
 * check, reports it to the subscriber through EmptyDisposable.error instead of throwing from
 * subscribe.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

public final class ErrorSubscribable<T, R> extends AbstractSubscriber<R> {
    @Override
    public final void subscribeActual(SourceObserver subscriber) {
        try {
            throw null;
        } catch (Throwable ex) {
            RxErrorHandler.throwIfFatal(ex);
            EmptyDisposable.error(ex, subscriber);
        }
    }
}
