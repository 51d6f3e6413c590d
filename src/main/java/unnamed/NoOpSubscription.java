/*
 * Fills any place where a SubscriptionHandle must be supplied but no demand or cancellation needs
 * tracking.
 */
package unnamed;

/**
 * Represents a Subscription that does nothing.
 */
final class NoOpSubscription implements org.reactivestreams.Subscription {
    @Override
    public void request(long n) {
        // deliberately no op
    }

    @Override
    public void cancel() {
        // deliberately no op
    }
}
