/*
 * Declares an observable whose inner ElementObserver holds the upstream Disposable and a done
 * flag. Disposal and isDisposed delegate to the upstream, and once done is set, later onNext and
 * onComplete calls are ignored while a late onError is handed to RxErrors.onError.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class UnsupportedObservable<T> extends LongCompositeObserver<T> implements FusedObservableSource<T> {

    public static final class ElementObserver<T> implements ResultObserver3<T>, Disposable {

        /**
         * Assigned only when DisposableHelper.validate accepts the incoming disposable, which
         * rejects a second subscription; dispose and isDisposed dereference it, so they assume
         * onSubscribe already ran.
         */
        public Disposable upstream;

        /**
         * Latch set by the first onComplete or onError, so at most one terminal event gets
         * through.
         */
        public boolean done;

        @Override
        public final void dispose() {
            this.upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public final void onComplete() {
            if (this.done) {
                return;
            }
            this.done = true;
            throw null;
        }

        @Override
        public final void onError(Throwable th) {
            if (this.done) {
                RxErrors.onError(th);
            } else {
                this.done = true;
                throw null;
            }
        }

        @Override
        public final void onNext(Object obj) {
            if (this.done) {
                return;
            }
            throw null;
        }

        @Override
        public final void onSubscribe(Disposable disposable) {
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                throw null;
            }
        }
    }

    @Override
    public final void subscribeActual(SingleValueObserver observer) {
        throw null;
    }
}
