/*
 * Abstract subscriber that requests Long.MAX_VALUE items, an unbounded amount, once
 * SubscriptionHelper.deferredSetOnce accepts the incoming subscription; dispose cancels through
 * SubscriptionHelper.cancel.
 */
package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscription;

public abstract class DisposableSubscriber<T> implements FlowableSubscriber<T>, Disposable {

    @Override
    public final void onSubscribe(Subscription s) {
        if (SubscriptionHelper.deferredSetOnce(null, null, s)) {
            SubscriptionHelper.deferredRequest(null, null, Long.MAX_VALUE);
        }
    }

    @Override
    public final void dispose() {
        if (SubscriptionHelper.cancel(null)) {
            throw null;
        }
    }

    @Override
    public final boolean isDisposed() {
        throw null;
    }
}
