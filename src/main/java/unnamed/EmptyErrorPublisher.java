/*
 * Flowable source whose subscribe step ends each subscription with an error signal instead of
 * items.
 */
package unnamed;

import io.reactivex.internal.subscriptions.EmptySubscription;

public final class EmptyErrorPublisher<T> extends FlowableHolder<T> {

    @Override
    public final void subscribeActual(org.reactivestreams.Subscriber subscriber) {
        // Any failure here is handed to the subscriber as an error signal
        try {
            throw null;
        } catch (Throwable e) {
            // Only errors that rethrowIfFatal lets through reach the observer.
            ErrorChecks.rethrowIfFatal(e);
            EmptySubscription.error(e, subscriber);
            return;
        }
    }
}
