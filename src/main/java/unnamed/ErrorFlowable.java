/*
 * Flowable whose subscribeActual reports the throwable it catches through EmptySubscription.error,
 * which sends onSubscribe with an empty subscription and then onError. The nested UntilSubscriber
 * passes request and cancel to its upstream and uses done so only the first terminal event is
 * handled.
 */
package unnamed;

import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class ErrorFlowable<T, U, V> extends FlowableHolder<V> {

    @Override
    public final void subscribeActual(org.reactivestreams.Subscriber subscriber) {
        try {
            throw null;
        } catch (Throwable ex) {
            RxErrorHandler.throwIfFatal(ex);
            EmptySubscription.error(ex, subscriber);
        }
    }

    public static final class UntilSubscriber<T, U, V> implements org.reactivestreams.Subscriber<T>, Subscription {
        /**
         * Set before the first terminal callback goes on, so a later onComplete is ignored and a
         * later onError takes the else path.
         */
        public boolean done;

        @Override
        public final void cancel() {
            // cancel and request assume onSubscribe has already stored upstream.
            upstream.cancel();
        }

        @Override
        public final void onComplete() {
            if (!done) {
                done = true;
                throw null;
            }
        }

        @Override
        public final void onError(Throwable throwable) {
            if (!done) {
                done = true;
                throw null;
            } else {
                // An onError after termination goes to RxErrors.onError rather than downstream, so
                // the error is not silently lost.
                RxErrors.onError(throwable);
            }
        }

        @Override
        public final void onNext(Object obj) {
            throw null;
        }

        @Override
        public final void onSubscribe(Subscription subscription) {
            // validate accepts only the first subscription; a second one is cancelled and upstream
            // keeps the first.
            if (SubscriptionHelper.validate(upstream, subscription)) {
                upstream = subscription;
                throw null;
            }
        }

        @Override
        public final void request(long j) {
            upstream.request(j);
        }

        public Subscription upstream;
    }
}
