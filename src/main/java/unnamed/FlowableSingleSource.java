/*
 * Observable whose inner DisposableSubscriber bridges a Subscription to a Disposable. upstream
 * holds the current subscription and doubles as the disposed flag once it is set to
 * SubscriptionHelper.CANCELLED, while done makes terminal signals one-shot.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.Observable;

public final class FlowableSingleSource<T> extends Observable<T> implements BooleanSource<T> {

    @Override
    public final void subscribeActual(DownstreamObserver observer) {
        throw null;
    }

    public static final class DisposableSubscriber<T> implements org.reactivestreams.Subscriber<T>, Disposable {
        /**
         * Null until onSubscribe accepts a subscription, and CANCELLED after dispose or a terminal
         * event.
         */
        public Subscription upstream;

        public boolean done;

        @Override
        public final void dispose() {
            // Cancels before swapping in the sentinel so the real subscription is told to stop;
            // isDisposed then reports true.
            this.upstream.cancel();
            this.upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public final boolean isDisposed() {
            return this.upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public final void onComplete() {
            this.upstream = SubscriptionHelper.CANCELLED;
            if (!this.done) {
                this.done = true;
                throw null;
            }
        }

        @Override
        public final void onError(Throwable th) {
            // An error arriving after termination is not delivered again but passed to
            // RxErrors.report.
            if (this.done) {
                RxErrors.report(th);
                return;
            }
            this.done = true;
            this.upstream = SubscriptionHelper.CANCELLED;
            throw null;
        }

        @Override
        public final void onNext(T t) {
            // Items arriving after a terminal event are ignored.
            if (!this.done) {
                throw null;
            }
        }

        @Override
        public final void onSubscribe(Subscription subscription) {
            // In RxJava, validate rejects a subscription when one is already set and cancels the
            // newcomer, so upstream is assigned only once.
            if (SubscriptionHelper.validate(this.upstream, subscription)) {
                this.upstream = subscription;
                throw null;
            }
        }
    }
}
