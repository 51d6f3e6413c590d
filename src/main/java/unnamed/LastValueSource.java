/*
 * Reactive source whose observer remembers only the most recent item it receives, overwriting
 * lastValue on each onNext. The observer tracks disposal by swapping its upstream for the shared
 * DISPOSED marker.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class LastValueSource<T> extends ReactiveSource<T> {

    public static final class LastValueObserver<T> implements ResultObserver3<T>, Disposable {
        public Disposable upstream;
        public Object lastValue;

        @Override // unnamed.ResultObserver3
        public final void onComplete() {
            throw null;
        }

        @Override // unnamed.ResultObserver3
        public final void onError(Throwable th) {
            // On error the upstream is replaced by DISPOSED, so isDisposed reports true, and the
            // stored value is cleared so no stale item stays referenced.
            this.upstream = DisposableHelper.DISPOSED;
            this.lastValue = null;
            throw null;
        }

        @Override // unnamed.ResultObserver3
        public final void onNext(Object obj) {
            this.lastValue = obj;
        }

        @Override // unnamed.ResultObserver3
        public final void onSubscribe(Disposable disposable) {
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                throw null;
            }
        }

        @Override // unnamed.Disposable
        public final void dispose() {
            // Disposes the real upstream before replacing it with DISPOSED. isDisposed then tests
            // by identity against that marker.
            this.upstream.dispose();
            this.upstream = DisposableHelper.DISPOSED;
        }

        @Override // unnamed.Disposable
        public final boolean isDisposed() {
            return this.upstream == DisposableHelper.DISPOSED;
        }
    }

    @Override // unnamed.ReactiveSource
    public final void subscribeActual(Observer2 observer) {
        throw null;
    }
}
