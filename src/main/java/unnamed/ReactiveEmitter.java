/*
 * Observer plumbing built on RxJava's DisposableHelper. The nested EmitterObserver holds the
 * upstream Disposable, and each terminal signal swaps it for the shared DISPOSED marker.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class ReactiveEmitter<T> extends AbstractSubscribeSource implements FusedSource<T> {

    @Override
    public final void subscribeActual(CompletionObserver observer) {
        throw null;
    }

    public static final class EmitterObserver<T> implements Observer2<T>, Disposable {
        public Disposable upstream;

        @Override
        public final void onSubscribe(Disposable gy) {
            // validate accepts the new Disposable only while upstream is still unset. Otherwise it
            // disposes the newcomer and reports a protocol violation through RxJava.
            if (DisposableHelper.validate(upstream, gy)) {
                upstream = gy;
                throw null;
            }
        }

        @Override
        public final void onSuccess(Object t) {
            upstream = DisposableHelper.DISPOSED;
            throw null;
        }

        @Override
        public final void onError(Throwable e) {
            upstream = DisposableHelper.DISPOSED;
            throw null;
        }

        @Override
        public final void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            throw null;
        }

        @Override
        public final void dispose() {
            // onSubscribe must have set upstream first. It is disposed before being replaced by
            // DISPOSED.
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public final boolean isDisposed() {
            // After any terminal signal this reads the DISPOSED marker, which always reports true.
            return upstream.isDisposed();
        }
    }
}
