/*
 * Latch-based subscriber base that requests everything when it subscribes and counts down when the
 * stream completes.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.CountDownLatch;

public abstract class BlockingSubscriber<T> extends CountDownLatch implements Subscriber<T> {
    public Subscription subscription;
    public Object value;

    @Override
    public final void onComplete() {
        this.countDown();
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // Only the first subscription is kept; validate rejects later ones.
        if (SubscriptionHelper.validate(this.subscription, s)) {
            this.subscription = s;
            // Long.MAX_VALUE is unbounded demand, so upstream may emit without any further
            // requests.
            s.request(Long.MAX_VALUE);
        }
    }

    protected BlockingSubscriber() {
        super(1);
    }
}
