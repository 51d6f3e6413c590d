/*
 * ThrowingObserver keeps the Disposable it receives in onSubscribe as upstream and forwards
 * dispose and isDisposed to it. onNext ignores every item.
 */
package unnamed;

public final class ThrowingObservable2<T> extends AbstractSubscribeSource implements ObservableTransformer<T> {
    @Override
    public final void subscribeActual(CompletableObserver observer) {
        throw null;
    }

    public static final class ThrowingObserver<T> implements ResultObserver3<T>, Disposable {

        @Override
        public final void onComplete() {
            throw null;
        }

        @Override
        public final void onError(Throwable e) {
            throw null;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            this.upstream = d;
            throw null;
        }

        public Disposable upstream;

        /**
         * Relies on onSubscribe having stored upstream first.
         */
        @Override
        public final void dispose() {
            this.upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public final void onNext(T t) {
        }
    }
}
