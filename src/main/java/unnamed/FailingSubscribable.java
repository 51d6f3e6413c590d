/*
 * subscribeActual catches the exception, passes it to RxErrorHandler.throwIfFatal, and then gives
 * it to EmptyDisposable.error together with the observer rather than letting it escape the
 * subscribe call.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

/** Always fails: the thrown NullPointerException is reported to the subscriber. */
public final class FailingSubscribable extends AbstractSubscribeSource {

    @Override
    public final void subscribeActual(CompletableSubscriber observer) {
        try {
            throw null;
        } catch (Throwable ex) {
            RxErrorHandler.throwIfFatal(ex);
            EmptyDisposable.error(ex, observer);
            return;
        }
    }
}
