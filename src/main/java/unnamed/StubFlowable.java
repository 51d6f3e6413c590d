/*
 * A source with a nested adapter that receives a reactive-streams subscription and exposes it as a
 * disposable resource.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class StubFlowable<T> extends AbstractSubscribeSource {

  @Override public final void subscribeActual(CompletionObserver observer) {
    throw null;
  }

  public static final class SubscriberAdapter<T> implements org.reactivestreams.Subscriber<T>, DisposableResource {
    public UpstreamSubscription upstream;
    @Override public final void onSubscribe(UpstreamSubscription d) {
      // validate rejects a second subscription and cancels the new one, so upstream is set only
      // once.
      if (SubscriptionHelper.validate(upstream, d)) {
        upstream = d;
        throw null;
      }
    }
    /**
     * Items are dropped; the adapter reacts only to subscription and terminal signals.
     */
    @Override public final void onNext(T t) {}
    @Override public final void onError(Throwable t) {
      throw null;
    }
    @Override public final void onComplete() {
      throw null;
    }
    @Override public final void dispose() {
      upstream.cancel();
      // Setting upstream to CANCELLED after cancelling is what makes isDisposed return true.
      upstream = SubscriptionHelper.CANCELLED;
    }
    @Override public final boolean isDisposed() {
      return upstream == SubscriptionHelper.CANCELLED;
    }
  }
}
