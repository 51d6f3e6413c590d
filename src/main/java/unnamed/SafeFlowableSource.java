/*
 * Source whose subscribeActual ends in throw null. Its nested subscriber tracks one upstream
 * subscription and a done flag, and it marks itself disposed by storing
 * SubscriptionHelper.CANCELLED.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class SafeFlowableSource<T> extends AbstractSubscriber<T> implements BooleanSource<T> {

    @Override
    public final void subscribeActual(SingleResultObserver observer) {
        throw null;
    }

    public static final class UpstreamSubscriber<T> implements org.reactivestreams.Subscriber<T>, DisposeHandle {
        public boolean done;
        /**
         * Null until onSubscribe accepts one, and CANCELLED after dispose, completion or a first
         * error; isDisposed compares against that sentinel.
         */
        public UpstreamSubscription subscription;

        @Override
        public final void dispose() {
            this.subscription.cancel();
            this.subscription = SubscriptionHelper.CANCELLED;
        }

        @Override
        public final boolean isDisposed() {
            return this.subscription == SubscriptionHelper.CANCELLED;
        }

        /**
         * The subscription is marked cancelled on every call, but only the first completion sets
         * done.
         */
        @Override
        public final void onComplete() {
            this.subscription = SubscriptionHelper.CANCELLED;
            if (!this.done) {
                this.done = true;
                throw null;
            }
        }

        @Override
        public final void onError(Throwable e) {
            if (this.done) {
                RxErrors.onError(e);
                return;
            }
            this.done = true;
            this.subscription = SubscriptionHelper.CANCELLED;
            throw null;
        }

        @Override
        public final void onNext(Object obj) {
            if (this.done) {
                return;
            }
            throw null;
        }

        @Override
        public final void onSubscribe(UpstreamSubscription s) {
            if (SubscriptionHelper.validate(this.subscription, s)) {
                this.subscription = s;
                throw null;
            }
        }
    }
}
