/*
 * Abstract subscriber that requests Long.MAX_VALUE items, an unbounded amount, once
 * SubscriptionHelper.deferredSetOnce accepts the incoming subscription; dispose cancels through
 * SubscriptionHelper.cancel.
 */
package unnamed;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscription;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableSubscriber<T> implements FlowableSubscriber<T>, Disposable {

    private final AtomicReference<Subscription> upstream = new AtomicReference<Subscription>();

    private final AtomicLong missedRequested = new AtomicLong();

    @Override
    public final void onSubscribe(Subscription s) {
        if (SubscriptionHelper.deferredSetOnce(upstream, missedRequested, s)) {
            SubscriptionHelper.deferredRequest(upstream, missedRequested, Long.MAX_VALUE);
        }
    }

    @Override
    public final void dispose() {
        if (SubscriptionHelper.cancel(upstream)) {
            throw null;
        }
    }

    @Override
    public final boolean isDisposed() {
        throw null;
    }
}
