/*
 * Observable subclass whose nested UpstreamObserver keeps the Disposable received in onSubscribe
 * and swaps it for the DISPOSED marker once disposed or terminated.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class ObservableWrapper<T> extends Observable<T> implements HasUpstream {

    public static final class UpstreamObserver<T> implements CompletableObserver, Disposable {
        public Disposable upstream;

        @Override
        public final void dispose() {
            // Requires onSubscribe to have set upstream first; after disposal isDisposed reports
            // the DISPOSED marker's answer.
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public final boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public final void onError(Throwable t) {
            upstream = DisposableHelper.DISPOSED;
            throw null;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // validate accepts d only while no upstream is held; a second subscription is refused
            // and d is disposed.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                throw null;
            }
        }

        @Override
        public final void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            throw null;
        }
    }

    @Override
    public final void subscribeActual(Observer2 observer) {
        throw null;
    }
}
