/*
 * A ValueSource paired with SafeObserver, which keeps the upstream Disposable and replaces it with
 * the shared DISPOSED marker once the stream ends or is disposed, so isDisposed then reports true.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class ExceptionSingle<T> extends ValueSource<T> implements UpstreamHolder<T> {
    @Override
    public final void subscribeActual(Observer2 observer2) {
        throw null;
    }

    public static final class SafeObserver<T> implements ResultObserver<T>, Disposable {
        public Disposable upstream;

        @Override
        public final void dispose() {
            // onSubscribe must have run before dispose, because upstream starts out null; the real
            // subscription is released before the marker takes its place.
            this.upstream.dispose();
            this.upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public final boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public final void onError(Throwable e) {
            this.upstream = DisposableHelper.DISPOSED;
            throw null;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // validate accepts d only when no upstream is held yet; RxJava disposes and reports a
            // second subscription instead of letting it replace the first.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                throw null;
            }
        }

        @Override
        public final void onSuccess(Object t) {
            this.upstream = DisposableHelper.DISPOSED;
            throw null;
        }
    }
}
