/*
 * Boolean source built on AbstractSubscriber. Its BooleanSubscriber keeps to at most one terminal
 * event: once the done flag is set, later onNext, onError and onComplete calls do nothing, except
 * that a late error goes to RxErrors.report. Terminal events and dispose leave subscription set to
 * the CANCELLED sentinel, which isDisposed tests by identity.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class BooleanSingleSource<T> extends AbstractSubscriber<Boolean> implements BooleanSource<Boolean> {

    @Override
    public final void subscribeActual(SingleResultObserver observer) {
        throw null;
    }

    public static final class BooleanSubscriber<T> implements org.reactivestreams.Subscriber<T>, DisposableResource {

        public UpstreamSubscription subscription;

        /**
         * Set by the first terminal event and never cleared, so any event after that is ignored.
         */
        public boolean done;

        @Override
        public final void onSubscribe(UpstreamSubscription s) {
            // validate rejects a new subscription while one is already set, so only the first
            // upstream is kept.
            if (SubscriptionHelper.validate(this.subscription, s)) {
                this.subscription = s;

                throw null;
            }
        }

        @Override
        public final void onNext(T t) {
            if (done) {
                return;
            }

            try {
                throw null;
            } catch (Throwable throwable) {
                // Fatal errors are rethrown. Any other failure cancels upstream, marks it
                // cancelled and ends the stream through onError.
                RxErrorHandler.throwIfFatal(throwable);
                this.subscription.cancel();
                this.subscription = SubscriptionHelper.CANCELLED;
                onError(throwable);
            }
        }

        @Override
        public final void onError(Throwable t) {
            if (done) {
                RxErrors.report(t);
                return;
            }
            done = true;
            this.subscription = SubscriptionHelper.CANCELLED;

            throw null;
        }

        @Override
        public final void onComplete() {
            if (done) {
                return;
            }
            done = true;
            this.subscription = SubscriptionHelper.CANCELLED;

            throw null;
        }

        @Override
        public final void dispose() {
            this.subscription.cancel();
            this.subscription = SubscriptionHelper.CANCELLED;
        }

        @Override
        public final boolean isDisposed() {
            return subscription == SubscriptionHelper.CANCELLED;
        }
    }
}
