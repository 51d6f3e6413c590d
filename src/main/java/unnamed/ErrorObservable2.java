/*
 * A source that never emits a value: every subscription ends by sending a caught exception to the
 * subscriber as an error. A nested emitter type only tracks whether it has been disposed.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

public final class ErrorObservable2<T, S> extends BaseCallableSource2<T> {

    public static final class DisposableEmitter<T, S> implements ResultObserver2<T>, Disposable {

        @Override
        public final boolean isDisposed() {
            return disposed;
        }

        /**
         * The volatile field lets a dispose on one thread be seen by isDisposed on another.
         */
        public volatile boolean disposed;
        @Override
        public final void dispose() {
            disposed = true;
        }
    }

    @Override
    public final void subscribeActual(ResultObserver3 subscriber) {
        // Always fails; the error is handed to the subscriber.
        try {
            throw null;
        } catch (Throwable ex) {
            // Fatal throwables go through this check before the error reaches the subscriber.
            FatalExceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, subscriber);
            return;
        }
    }
}
