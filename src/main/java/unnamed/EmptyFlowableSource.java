/*
 * Flowable source whose subscribe sends any throwable to RxErrorHandler.handle and then to the
 * subscriber through EmptySubscription.error, which sets an empty subscription before calling
 * onError.
 */
package unnamed;

import io.reactivex.internal.subscriptions.EmptySubscription;

final class EmptyFlowableSource implements FlowableResult<Object> {

    @Override
    public final void subscribe(org.reactivestreams.Subscriber subscriber) {
        try {
            throw null;
        } catch (Throwable th) {
            RxErrorHandler.handle(th);
            EmptySubscription.error(th, subscriber);
        }
    }
}
