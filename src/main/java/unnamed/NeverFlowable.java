/*
 * A flowable that holds a subscriber type which keeps the disposable it gets when subscribed. Its
 * demand requests are ignored, and cancelling it disposes that stored disposable.
 */
package unnamed;

public final class NeverFlowable<T>
        extends FlowableHolder<T> {

    public static class NeverSubscriber<T> implements ResultObserver3<T>, Subscription {

        public Disposable d;

        @Override
        public final void onSubscribe(Disposable s) {
            // The disposable is stored before anything else runs, so cancel can reach it later.
            this.d = s;
            throw null;
        }

        @Override
        public final void onNext(T t) {
            throw null;
        }

        @Override
        public final void onError(Throwable t) {
            throw null;
        }

        @Override
        public final void onComplete() {
            throw null;
        }

        /**
         * Demand is ignored, so any n has no effect.
         */
        @Override
        public final void request(long n) {
        }

        @Override
        public final void cancel() {
            // cancel needs onSubscribe to have run first; otherwise d is null.
            d.dispose();
        }
    }

    @Override
    public final void subscribeActual(org.reactivestreams.Subscriber s) {
        throw null;
    }
}
