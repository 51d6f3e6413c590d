/*
 * Source whose subscribeActual delivers an error to the observer instead of any items, plus a
 * fusable queue stub. The stub reports itself empty once cleared and tracks disposal with a
 * volatile flag, so another thread can read that flag.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

public final class ErrorObservable<T> extends BaseCallableSource<T> {

    @Override
    public final void subscribeActual(ResultObserver3 observer) {
        try {
            throw null;
        } catch (Throwable e) {
            FatalErrors.throwIfFatal(e);
            // EmptyDisposable.error gives the observer an empty disposable through onSubscribe and
            // then calls onError with the caught throwable.
            EmptyDisposable.error(e, observer);
            return;
        }
    }

    public static final class ErrorDisposable<T> extends NoOfferQueue<T> {
        public boolean complete;
        public volatile boolean disposed;
        public boolean polled;

        @Override
        public final void clear() {
            this.complete = true;
        }

        @Override
        public final void dispose() {
            this.disposed = true;
        }

        @Override
        public final boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public final boolean isEmpty() {
            return this.complete;
        }

        @Override
        public final int requestFusion(int i) {
            // Grants only synchronous fusion: a requested mode with bit 1 set returns 1, and
            // anything else returns 0, meaning no fusion.
            return (i & 1) != 0 ? 1 : 0;
        }

        @Override
        public final T poll() {
            // After clear, poll returns null, which is how a fused queue signals that it is empty.
            if (this.complete) {
                return null;
            }
            if (this.polled) {
                throw null;
            }
            this.polled = true;
            throw null;
        }
    }
}
