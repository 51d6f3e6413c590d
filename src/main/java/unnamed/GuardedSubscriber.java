/*
 * Subscriber that keeps a volatile cancelled flag and checks it before handling each subscription,
 * item or error signal.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.NotificationLite;

public final class GuardedSubscriber<T> extends SubscriberBase implements SubscriptionHandle {
    /**
     * Set once by cancel and never cleared; volatile so that a cancel on one thread is seen by
     * signal calls on another.
     */
    public volatile boolean cancelled;
    public static final Object emptyValue = null;
    public static final SubscriptionHandle emptySubscription = null;


    public boolean onSubscribe(SubscriptionHandle subscription) {
        // Once cancelled, a newly offered subscription is cancelled at once, and false tells the
        // caller it was not taken.
        if (cancelled) {
            if (subscription != null) {
                subscription.cancel();
            }

            return false;
        } else {
            NullChecks.requireNonNull(subscription, "s is null");
            NotificationLite.subscription(subscription);
            throw null;
        }

    }

    public boolean onNext(Object value, SubscriptionHandle subscription) {
        if (!cancelled) {

            NotificationLite.next(value);
            throw null;
        }
        return false;
    }

    public void onError(Throwable t, SubscriptionHandle subscription) {
        if (!cancelled) {
            NotificationLite.error(t);
            throw null;
        } else {
            // After cancel, errors go to RxErrors.onError instead of being dropped.
            RxErrors.onError(t);
        }
    }

    @Override
    public void cancel() {
        if (!cancelled) {
            cancelled = true;
        }
    }

    @Override
    public void request(long n) {
        // SubscriptionHelper.validate rejects non-positive amounts, so only n > 0 goes further.
        if (SubscriptionHelper.validate(n)) {

            AtomicLongs.getAndAddCapped(null, n);
            throw null;
        }
    }
}
